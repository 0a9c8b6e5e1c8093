/*
 * Binds an activity to the OpenVPN service and an injector service, keeps the handles their
 * connections deliver, and gives subclasses helpers to stop both, list bundled configs and read a
 * server list. doBind starts both bindings. When the VPN connection arrives, its callback calls
 * the post_bind hook, so subclasses can override it to act once the VPN interface is usable.
 * doUnbind releases only the bindings that succeeded and clears the matching handles, which makes
 * stopOpenVPN skip any service that is no longer connected.
 */
package renz.javacodez.vpn;

import adrt.ADRTLogCatReader;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import de.blinkt.openvpn.core.IOpenVPNServiceInternal;
import de.blinkt.openvpn.core.ProfileManager;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import nxt.lvl.vpn.R;

import org.json.JSONArray;
import org.json.JSONObject;

import renz.javacodez.vpn.service.InjectorService;
import renz.javacodez.vpn.util.FileUtil;

public class MainBase extends AppCompatActivity
{
	
	private IOpenVPNServiceInternal mIOpenVPNService;
	private InjectorService mInjector;
	private ServiceConnection mVPNServiceConnection = new VpnServiceConnection();
	private ServiceConnection mInjectorServiceCon = new InjectorServiceConnection();
	/**
	 * Holds the results of bindService, so doUnbind only unbinds connections whose binding request
	 * succeeded.
	 */
	private boolean mVPNBound, mInjectorBound;
	
	
	class VpnServiceConnection implements ServiceConnection 
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			// The raw binder is wrapped in the AIDL proxy before post_bind runs, so an override
			// already sees a usable handle.
			mIOpenVPNService = IOpenVPNServiceInternal.Stub.asInterface(service); 
			post_bind();
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			mIOpenVPNService = null;	
		}
	}
	
	class InjectorServiceConnection implements ServiceConnection
	{

		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			// This cast only succeeds when the injector service runs in the same process and
			// returns its MyBinder.
			InjectorService.MyBinder binder = (InjectorService.MyBinder) service;
			mInjector = binder.getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			mInjector = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		ADRTLogCatReader.onContext(this, "com.aide.ui");
		super.onCreate(savedInstanceState);
	}
	
	protected void post_bind(){
			
		}
	
	protected void doBind()
	{
		Intent vpnIntent = new Intent(this, de.blinkt.openvpn.core.OpenVPNService.class);
		vpnIntent.setAction("de.blinkt.openvpn.START_SERVICE");
		mVPNBound = bindService(vpnIntent, mVPNServiceConnection, Context.BIND_AUTO_CREATE);
		
		
		Intent i = new Intent(this, InjectorService.class);
		mInjectorBound = bindService(i, mInjectorServiceCon, Context.BIND_AUTO_CREATE);
		
		
	}
	
	protected void doUnbind()
	{
		if (mVPNBound){
			unbindService(mVPNServiceConnection);
			mVPNBound = false;
			mIOpenVPNService = null;
		}
		if (mInjectorBound){
			unbindService(mInjectorServiceCon);
			mInjectorBound = false;
			mInjector = null;
		}
			
	}
	
	protected void stopOpenVPN()
	{
		// The injector is stopped before the VPN, and only when it is both connected and reports
		// that it is running.
		if (mInjector != null && InjectorService.isRunning)
		mInjector.stopInjector();
		
		
		if (mIOpenVPNService != null)
		{
			try
			{
				mIOpenVPNService.stopVPN(false);
			}
			catch (RemoteException e)
			{}
		}
		
	}

	protected ProfileManager getPM()
	{
		return ProfileManager.getInstance(this);
	}

	protected void showToast(String msg, int duration)
	{
		Toast.makeText(this, msg, duration).show();
	}
	
	protected ArrayList<String> getListConfigs()
	{
		ArrayList<String> allConfigs = new ArrayList<String>();
		try
		{
			String[] configs =  getAssets().list("configs");
			for (int i = 0; i < configs.length; i++)
			{
				String name = configs[i];
				// Entries rejected by FileUtil.isValid are skipped, and kept names are stored
				// after FileUtil.stripName. On any exception a toast is shown and the names
				// gathered so far are returned, possibly none.
				if (FileUtil.isValid(name))
				{
					allConfigs.add(FileUtil.stripName(name));

				}
			}
		}
		catch (Exception e)
		{
			showToast("Loading Config Error: " + e.getMessage(), Toast.LENGTH_LONG);
		}
		  return allConfigs;
	}
	
	protected JSONObject getJSONObject() throws Exception{
		JSONObject jso;
		// A Servers.js file in the app's files directory takes precedence over the bundled raw
		// servers resource, and either one is parsed as a single JSON object.
		File ser = new File(getFilesDir(), "Servers.js");
		if (ser.exists()){
			jso = new JSONObject(FileUtil.readObject(this, new FileInputStream(ser)));
		}else{
			jso = new JSONObject(FileUtil.readObject(this, getResources().openRawResource(R.raw.servers)));
		}
		return jso;
	}
	
	protected JSONArray getServersArray() throws Exception{
		// This throws if the object has no "Servers" array.
		return getJSONObject().getJSONArray("Servers");
	}

}
