/*
 * Runs the main VPN screen: it turns a server list into stored OpenVPN profiles, lets the user
 * pick one, and starts or stops the connection. loadServers builds one profile per server entry
 * from the raw cert config, saves it through getPM() and fills listProfile, which backs the
 * spinner. Connect goes through VpnService.prepare, then onActivityResult, startVPN and LaunchVPN.
 * VpnStatus state callbacks switch the status text and the Connect/Disconnect buttons on the UI
 * thread. A background update check can replace every profile and reload the list.
 */
package renz.javacodez.vpn;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.net.VpnService;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import de.blinkt.openvpn.LaunchVPN;
import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.ConfigParser;
import de.blinkt.openvpn.core.Connection;
import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.VpnStatus;

import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;

import nxt.lvl.vpn.R;

import org.json.JSONArray;
import org.json.JSONObject;

import renz.javacodez.vpn.helper.AdapterHelper;
import renz.javacodez.vpn.json.JsonManager;
import renz.javacodez.vpn.service.InjectorService;
import renz.javacodez.vpn.util.ConfigUtil;

public class Main extends MainBase implements VpnStatus.StateListener,View.OnClickListener, AdapterView.OnItemSelectedListener, NavigationView.OnNavigationItemSelectedListener, JsonManager.ServerUpdate.OnUpdateListener {

    private Spinner server_list;
    private AdapterHelper.ServerAdapter mServerAdapter;

    private TextView mStatusView;

    /**
     * Holds the JSON server entries in spinner order. The adapter holds this same list, so it is
     * cleared and refilled in place rather than replaced.
     */
    private ArrayList<JSONObject> listProfile;

    private NavigationView mNavigation;
    private DrawerLayout drawer;
    private Toolbar mToolbar;
    private ConfigUtil config;

    /**
     * Default preferences store the selected spinner position under selected_server. It is written
     * in onItemSelected and read back in onCreate.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    private Button mConnect,mDisconnect;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

	    ADRTLogCatReader.onContext(this, "com.aide.ui");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.home);

        config = ConfigUtil.getInstance(this);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();

        drawer = findViewById(R.id.drawer);
        mToolbar = findViewById(R.id.toolbar);
        mNavigation = findViewById(R.id.navigation);

        server_list = findViewById(R.id.server_list);

        mStatusView = findViewById(R.id.status);

        mConnect = findViewById(R.id.connect);
        mDisconnect = findViewById(R.id.disconnect);

        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this,drawer,mToolbar,R.string.app,R.string.app);
        toggle.setHomeAsUpIndicator(R.drawable.ic_menu_24dp);
        // The drawer icon is turned off and a custom menu icon is shown, so a toolbar tap goes to
        // DrawerToggleClickListener, which opens the drawer.
        toggle.setDrawerIndicatorEnabled(false);
        toggle.setToolbarNavigationClickListener(new DrawerToggleClickListener());
        toggle.syncState();
        drawer.setDrawerListener(toggle);

        listProfile = new ArrayList<>();
        mServerAdapter = new AdapterHelper.ServerAdapter(this,listProfile);
        server_list.setAdapter(mServerAdapter);

        // Servers load before the saved position is applied, so the index refers to entries
        // already in the adapter.
        loadServers();

        server_list.setSelection(prefs.getInt("selected_server",0));
        server_list.setOnItemSelectedListener(this);

        mConnect.setOnClickListener(this);
        mDisconnect.setOnClickListener(this);

        mNavigation.setNavigationItemSelectedListener(this);

        VpnStatus.addStateListener(this);

        doBind();
	    checkUpdate();
    }

    /**
     * Each entry needs Name, IP and Port. getString throws when one is missing; the catch then
     * shows a toast, and entries read before the failure stay listed. For example, with entries A
     * and B where B lacks Port, A is listed and B is not.
     */
    private void loadServers() {
        if(listProfile.size() > 0){
            listProfile.clear();
            mServerAdapter.notifyDataSetChanged();
        }
        try {
            JSONArray jArray = getServersArray();

            for(int i= 0; i<jArray.length();i++){
                // A fresh parser for each entry gives each server its own VpnProfile built from
                // the raw cert config. Only the name and the first connection's host and port
                // differ.
                ConfigParser cp = new ConfigParser();
                InputStreamReader is = new InputStreamReader(getResources().openRawResource(R.raw.cert));
                cp.parseConfig(is);
                is.close();
                VpnProfile vpn = cp.convertProfile();

                JSONObject o = jArray.getJSONObject(i);
                String name = o.getString("Name");
                String ip_address = o.getString("IP");
                String port_server = o.getString("Port");
                vpn.mName = name;
                vpn.mConnections[0].mServerName = ip_address;
                vpn.mConnections[0].mServerPort = port_server;

                // Profiles are keyed by name. A new name is added and the profile list saved. An
                // existing name keeps its UUID, and the new profile replaces the old one.
                if(getPM().getProfileByName(vpn.mName) == null){
                    getPM().saveProfile(this,vpn);
                    getPM().addProfile(vpn);
                    getPM().saveProfileList(this);
                } else {
                    vpn.setUUID(getPM().getProfileByName(vpn.mName).getUUID());
                    getPM().addProfile(vpn);
                    getPM().saveProfile(this,vpn);
                }

                listProfile.add(o);
                mServerAdapter.notifyDataSetChanged();
            }

        } catch (Exception e){
            showToast("Loading Config Error: " + e.getMessage(), Toast.LENGTH_LONG);
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        switch(menuItem.getItemId()){
                case R.id.menu_login:
                    goLoginPage();
                    break;
                case R.id.menu_update:
                    showToast("Checking Updates", Toast.LENGTH_LONG);
                    checkUpdate();
                    break;
                case R.id.menu_contacts:
                    doContactsSupport();
                    break;
                case R.id.menu_clear:
                    doClearData();
                    break;
                case R.id.menu_about:
                    showAbout();
                    break;
        }
        // The drawer closes after any item, including ids not handled above.
        drawer.closeDrawers();

        return true;
    }

    private void doClearData() {
        ActivityManager am = (ActivityManager)this.getSystemService(Context.ACTIVITY_SERVICE);
        // Main is restarted only when the clear request returns true. A false result leaves the
        // screen as it is.
        if (am.clearApplicationUserData()) {

            Intent intentmain = new Intent(Main.this, Main.class);
	        intentmain.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	        startActivity(intentmain);
	        finish();
        }
    }

    private void doContactsSupport() {
        // Opens the support page in whatever app handles ACTION_VIEW for that URI.
        Intent telegram = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.support.example/"));      
        startActivity(telegram);
    }

    /**
     * Each call builds a new ServerUpdate with this activity as listener. The result comes back
     * through onShowUpdate, onNoUpdateAvailable or onError. It runs from onCreate and from the
     * Update menu item.
     */
    public void checkUpdate() {
	    JsonManager.ServerUpdate checkupdate = new JsonManager.ServerUpdate(this);
	    checkupdate.setURL("https://updates.example/vpn/api/api.php?tag=serverupdate");
	    checkupdate.setUpdateListener(this);
	    checkupdate.start();
    }

    /**
     * The dialog's Update button reloads servers through UpdateClickListener, and Cancel deletes
     * the downloaded file.
     */
    public void onShowUpdate(String version_new) {
        AlertDialog.Builder update = new AlertDialog.Builder(this);
        update.setTitle("Update Available");
        update.setMessage("New Server Update Available" + " Version: " + version_new + " do you want to update this?");
        update.setPositiveButton("Update", new UpdateClickListener());
        update.setNegativeButton("Cancel",new CancelClickListener());
        update.show();
    }
    
    class CancelClickListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int which) {
            // Cancel only deletes the downloaded Servers.js in the app's files directory. Listed
            // servers stay as they are.
            File serverfile = new File(getFilesDir(), "Servers.js");
            serverfile.delete();
        }
    }

    @Override
    public void onNoUpdateAvailable(String version_new) {
        Toast.makeText(this,"No Update Available!",Toast.LENGTH_SHORT).show();
    }
    
    /**
     * Removes every stored profile, so the following loadServers takes the new-name branch for
     * each entry and saves a fresh profile list.
     */
    class UpdateClickListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int which) {
            /* Clear Listview */
            if(listProfile.size() > 0){
                listProfile.clear();
            }
            /* Clear profiles */
            if(getPM().getProfiles().size() > 0){
                for(Iterator<VpnProfile> iter = getPM().getProfiles().iterator(); iter.hasNext();){
                    VpnProfile p = iter.next();
                    iter.remove();
                    getPM().removeProfile(Main.this,p);
                }
            }

            loadServers();

            Toast.makeText(Main.this,"Update Success!",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onError(String message) {}

    @Override
    public void setConnectedVPN(String uuid) {}

    private void goLoginPage() {
        Intent intentlogin = new Intent(Main.this, LoginActivity.class);
	    intentlogin.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	    startActivity(intentlogin);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.connect: 
                prepareVPN();
                break;
            case R.id.disconnect: 
                disconnectVPN();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch(parent.getId()){
            case R.id.server_list:
                // The position is saved with apply, so the write happens in the background and the
                // choice survives a restart.
                editor.putInt("selected_server",position).apply();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}

    /**
     * VpnService.prepare returns null once the user has already granted VPN permission. In that
     * case onActivityResult is called directly with request 0 and RESULT_OK, the same path the
     * permission dialog takes when accepted.
     */
    private void prepareVPN() {
        Intent intent = VpnService.prepare(this);
        if (intent != null) {
            startActivityForResult(intent, 0);
        } else
            onActivityResult(0, Activity.RESULT_OK, null);
    }

    private void disconnectVPN(){
        stopOpenVPN();
        // Buttons are re-enabled right away instead of waiting for the NOTCONNECTED state from
        // updateState.
        getPM().setConntectedVpnProfileDisconnected(this);
        enabledWidgets(true);
    }

    @Override
    public void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level) {
        // State callbacks may come from another thread, so the view update is posted to the UI
        // thread. The runnable reads the last log message when it runs and ignores the state and
        // log message passed here.
        runOnUiThread(new StatusRunnable(level));
    }

    class StatusRunnable implements Runnable {

        private ConnectionStatus level;

        StatusRunnable(ConnectionStatus level){
            this.level = level;
        }

        @Override
        public void run(){
            updateStatus(VpnStatus.getLastCleanLogMessage(Main.this),level);
        }
    }

    private void updateStatus(String m, ConnectionStatus level){
        // Connecting levels lock the spinner and show Disconnect. Auth failure only changes the
        // text and leaves the buttons as they were. Any level not listed here leaves the view
        // untouched.
        if(level == ConnectionStatus.LEVEL_START || level == ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET || 
           level == ConnectionStatus.LEVEL_CONNECTING_SERVER_REPLIED || level == ConnectionStatus.LEVEL_VPNPAUSED || 
           level == ConnectionStatus.LEVEL_WAITING_FOR_USER_INPUT){
            mStatusView.setText(" Connecting");
            mStatusView.setTextColor(Color.RED);
            enabledWidgets(false);
        } else if(level == ConnectionStatus.LEVEL_CONNECTED){
            mStatusView.setText(" Connected");
            mStatusView.setTextColor(Color.parseColor("#898b8f"));
            enabledWidgets(false);
        } else if(level == ConnectionStatus.LEVEL_AUTH_FAILED){
            mStatusView.setText("Authentication Failed");
            mStatusView.setTextColor(Color.RED);
        } else if(level == ConnectionStatus.LEVEL_NOTCONNECTED){
            mStatusView.setText("Disconnected");
            mStatusView.setTextColor(Color.RED);
            enabledWidgets(true);
        } 
    }

    /**
     * true means idle: the spinner can change and only Connect shows. false locks the spinner and
     * shows only Disconnect.
     */
    private void enabledWidgets(boolean enabled){
        server_list.setEnabled(enabled);

        if(enabled){
            mConnect.setVisibility(View.VISIBLE);
            mDisconnect.setVisibility(View.GONE);
        } else {
            mConnect.setVisibility(View.GONE);
            mDisconnect.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onActivityResult(int request, int result, Intent data) {
        switch(request){
            case 0:
                if(result == Activity.RESULT_OK){
                    try {
                        startVPN();
                    } catch(Exception e){
                        showToast("Connect Error: " + e.getMessage(), Toast.LENGTH_LONG);
                    }
                } else {
                    // A refused permission only writes an info line to the VPN log, and nothing is
                    // shown on screen.
                    VpnStatus.logInfo("VpnService Request permission canceled");
                }
        }
        super.onActivityResult(request,result,data);
    }

    @Override
    public void onRequestPermissionsResult(int request, String[] permission, int[] result) {
        super.onRequestPermissionsResult(request,permission,result);    
    }

    private void startVPN() throws Exception{
        String username = config.getUsername();
        String password = config.getPassword();

        // A missing username or password sends the user to the login screen, and nothing is
        // launched.
        if(username.isEmpty()) {
            goLoginPage();
        } else if(password.isEmpty()) {
            goLoginPage();
        } else {
            // The selected entry's Name must match a profile saved by loadServers, since
            // getProfileByName returns null otherwise. The field access below then throws into the
            // catch in onActivityResult.
            JSONObject o = (JSONObject) server_list.getSelectedItem();
            String profile_name = o.getString("Name");
            VpnProfile profile = getPM().getProfileByName(profile_name);
            // Credentials come from ConfigUtil on each connect. The proxy is forced off and
            // binding enabled, overriding anything in the cert config.
            profile.mUsername = username;
            profile.mPassword = password;
            profile.mConnections[0].mProxyType = Connection.ProxyType.NONE;
            profile.mNobind = false;

            launchVPN(profile);

            // The profile is saved after LaunchVPN is started, so the stored copy also holds these
            // credentials.
            getPM().saveProfile(this,profile);
        }
    }

    public void launchVPN(VpnProfile profile) {
        // LaunchVPN finds the profile by its UUID string, and the log window is suppressed.
        Intent intent = new Intent(Main.this, LaunchVPN.class);
        intent.putExtra("de.blinkt.openvpn.showNoLogWindow", true);
        intent.putExtra("de.blinkt.openvpn.shortcutProfileUUID", profile.getUUIDString());
        intent.setAction(Intent.ACTION_MAIN);
        startActivity(intent);
    }

    public void startInject(VpnProfile profile) {
        // Hands the profile to InjectorService by UUID under the START action, instead of through
        // LaunchVPN.
        Intent intent = new Intent(this, InjectorService.class).setAction("START").putExtra("UUID",profile.getUUIDString());
        startService(intent);
    }

    @Override
    protected void onResume() {
        // Only for the inject connection type are the buttons synced from
        // InjectorService.isRunning. Other types rely on updateState.
        if (config.getConnectionType() == ConfigUtil.TUNNEL_INJECT) {
            enabledWidgets(!InjectorService.isRunning);
        }
	    super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Paired with addStateListener and doBind in onCreate.
        VpnStatus.removeStateListener(this);
        doUnbind();
        super.onDestroy();
    }

    private void showAbout(){
        startActivity(new Intent(this, AboutActivity.class));
    }
	
	class DrawerToggleClickListener implements View.OnClickListener  {
        @Override
        public void onClick(View view) {
            // Opens the navigation drawer from the start edge, in place of the disabled drawer
            // indicator.
            drawer.openDrawer(Gravity.START);
        }

    }
}
