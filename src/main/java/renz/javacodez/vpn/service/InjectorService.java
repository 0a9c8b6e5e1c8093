/*
 * Runs a local TCP relay as an Android service. A START intent builds the target from ConfigUtil
 * or from the VPN profile named by the UUID extra, binds the listener and starts an accept thread.
 * Each client gets a thread running relay, which opens the remote socket and one more thread for
 * the client-to-remote direction. Every socket goes into a shared list through synchronized track
 * and close, so stopInjector can close the listener and all live sockets, which unblocks every
 * thread. Callers read the static isRunning flag to see whether the relay is up.
 */
package renz.javacodez.vpn.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VpnStatus;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import renz.javacodez.vpn.util.ConfigUtil;

/**
 * Listens on 127.0.0.1:LOCAL_PORT and relays each client, both ways, to the proxy in ConfigUtil,
 * or to the profile's server when no proxy is set. With custom payload on, the payload is sent to
 * that side before anything from the client.
 */
public class InjectorService extends Service {

    /**
     * Set true only after the bind succeeds and false in stopInjector. It also stops a second
     * START from binding the port again.
     */
    public static boolean isRunning = false;

    private final IBinder mBinder = new MyBinder();
    private final List<Closeable> mOpen = new ArrayList<>();
    private ServerSocket mServer;

    public class MyBinder extends Binder {
        public InjectorService getService() {
            return InjectorService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, any other action, or a START while already running does nothing.
        if (intent != null && "START".equals(intent.getAction()) && !isRunning) {
            try {
                startInjector(intent.getStringExtra("UUID"));
            } catch (Exception e) {
                VpnStatus.logInfo("Injector failed to start: " + e.getMessage());
                // For example, when the port is taken and bind throws, this closes whatever was
                // opened, clears the flag and stops the service.
                stopInjector();
            }
        }
        return START_NOT_STICKY;
    }

    private void startInjector(String uuid) throws IOException {
        ConfigUtil config = ConfigUtil.getInstance(this);
        final String host;
        final int port;
        // An empty proxy selects the profile's first connection. A missing profile or a
        // non-numeric port throws, and onStartCommand catches it.
        if (config.getProxy().isEmpty()) {
            VpnProfile profile = ProfileManager.get(this, uuid);
            host = profile.mConnections[0].mServerName;
            port = Integer.parseInt(profile.mConnections[0].mServerPort);
        } else {
            host = config.getProxy();
            port = Integer.parseInt(config.getPort());
        }
        // The payload is read once per start, so changing the config afterwards does not affect a
        // relay that is already running.
        final byte[] payload = config.isCustomPayload() ? config.getPayload().getBytes("UTF-8") : null;

        final ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        // Bound to loopback only, so only local clients can connect.
        server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), ConfigUtil.LOCAL_PORT));
        mServer = server;
        isRunning = true;

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        // Blocks until a client connects. Closing the listener makes accept throw,
                        // which ends this loop.
                        final Socket client = server.accept();
                        // The client is tracked before its thread starts, so a stop that comes in
                        // between still closes it.
                        track(client);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                relay(client, host, port, payload);
                            }
                        }).start();
                    }
                } catch (IOException e) {
                    // The listener was closed by stopInjector.
                }
            }
        }).start();
    }

    private void relay(final Socket client, String host, int port, byte[] payload) {
        try {
            final Socket remote = new Socket(host, port);
            track(remote);
            final OutputStream out = remote.getOutputStream();
            // The payload is written before the client-to-remote pipe starts, so it always comes
            // before any client byte.
            if (payload != null) {
                out.write(payload);
                out.flush();
            }
            final InputStream in = client.getInputStream();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    pipe(in, out);
                    // When the client side ends, closing remote also breaks the remote read below,
                    // so neither thread is left waiting.
                    close(remote);
                }
            }).start();
            // Remote-to-client runs on this thread. When it ends, remote is closed here and client
            // in the finally, which ends the other pipe.
            pipe(remote.getInputStream(), client.getOutputStream());
            close(remote);
        } catch (IOException e) {
            VpnStatus.logInfo("Injector relay failed: " + e.getMessage());
        } finally {
            close(client);
        }
    }

    /** Copies until either side ends or is closed. */
    private void pipe(InputStream in, OutputStream out) {
        byte[] buf = new byte[8192];
        int n;
        try {
            // read returns -1 at end of stream, which stops the loop. A closed socket throws
            // instead, which the empty catch absorbs.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                // Flushing each chunk forwards bytes at once instead of holding them.
                out.flush();
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * Synchronized because the accept and relay threads add entries while stopInjector may be
     * iterating.
     */
    private synchronized void track(Closeable c) {
        mOpen.add(c);
    }

    private synchronized void close(Closeable c) {
        mOpen.remove(c);
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    public synchronized void stopInjector() {
        isRunning = false;
        if (mServer != null) close(mServer);
        mServer = null;
        // The loop iterates over a copy because close removes entries from mOpen.
        for (Closeable c : new ArrayList<>(mOpen)) close(c);
        stopSelf();
    }
}
