/*
 * Stand-in for the OpenVPN library's OpenVPNService, the VPN engine. No tunnel or openvpn process is
 * built: for a profile it opens a TCP connection to the profile's server and port and reports each
 * state through VpnStatus; stopVPN closes that connection.
 */
package de.blinkt.openvpn.core;

import android.content.Intent;
import android.net.VpnService;
import android.os.IBinder;

import de.blinkt.openvpn.LaunchVPN;
import de.blinkt.openvpn.VpnProfile;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Connects a plain socket to the first remote of the profile named by the UUID extra, on a new
 * thread with a ten-second timeout, and reports each state through VpnStatus. The synchronized
 * closeSocket keeps one current socket, so a failed attempt that a newer start replaced reports
 * nothing.
 */
public class OpenVPNService extends VpnService {

    public static final String START_SERVICE = "de.blinkt.openvpn.START_SERVICE";

    private Socket mSocket;

    private final IBinder mBinder = new IOpenVPNServiceInternal.Stub() {
        @Override
        public boolean stopVPN(boolean replaceConnection) {
            return OpenVPNService.this.stopVPN();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        if (START_SERVICE.equals(intent.getAction())) return mBinder;
        return super.onBind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final VpnProfile profile = ProfileManager.get(this, intent.getStringExtra(LaunchVPN.EXTRA_KEY));
        if (profile == null) {
            VpnStatus.updateStateString("NOPROCESS", "No VPN profile to start", 0, ConnectionStatus.LEVEL_NOTCONNECTED);
            return START_NOT_STICKY;
        }
        closeSocket();
        final Socket socket = new Socket();
        synchronized (this) {
            mSocket = socket;
        }
        VpnStatus.updateStateString("CONNECTING", "", 0, ConnectionStatus.LEVEL_START);
        new Thread(new Runnable() {
            @Override
            public void run() {
                connect(socket, profile);
            }
        }).start();
        return START_NOT_STICKY;
    }

    private void connect(Socket socket, VpnProfile profile) {
        Connection connection = profile.mConnections[0];
        try {
            socket.connect(new InetSocketAddress(connection.mServerName, Integer.parseInt(connection.mServerPort)), 10000);
            ProfileManager.setConnectedVpnProfile(this, profile);
            VpnStatus.updateStateString("CONNECTED", "Connected to " + connection.mServerName + ":" + connection.mServerPort, 0, ConnectionStatus.LEVEL_CONNECTED);
            VpnStatus.setConnectedVPN(profile.getUUIDString());
        } catch (IOException | RuntimeException e) {
            if (closeSocket() == socket) {
                VpnStatus.updateStateString("NOPROCESS", String.valueOf(e.getMessage()), 0, ConnectionStatus.LEVEL_NOTCONNECTED);
            }
        }
    }

    /** Closes the current connection and returns it, or null when there was none. */
    private synchronized Socket closeSocket() {
        Socket socket = mSocket;
        mSocket = null;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
        return socket;
    }

    private boolean stopVPN() {
        closeSocket();
        VpnStatus.updateStateString("NOPROCESS", "Disconnected", 0, ConnectionStatus.LEVEL_NOTCONNECTED);
        stopSelf();
        return true;
    }
}
