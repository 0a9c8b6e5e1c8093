/*
 * Robolectric tests that run InjectorService for real on LOCAL_PORT, between a client socket and a
 * loopback ServerSocket on a free port. relay starts the injector through Main, sends bytes from
 * the client, returns what the far end got and checks a reply travels back. tearDown stops the
 * injector if it is still running and waits until the port refuses connections, so the next test
 * can bind LOCAL_PORT again.
 */
package renz.javacodez.vpn;

import static org.junit.Assert.*;
import static renz.javacodez.vpn.util.ConfigUtil.LOCAL_PORT;

import android.view.View;

import de.blinkt.openvpn.core.ProfileManager;

import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import nxt.lvl.vpn.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import renz.javacodez.vpn.service.InjectorService;
import renz.javacodez.vpn.util.ConfigUtil;

@RunWith(RobolectricTestRunner.class)
public class InjectorTest {
    AppHost host;
    ConfigUtil cfg;
    ServerSocket remote;
    Socket client, far;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        cfg = ConfigUtil.getInstance(host.app);
        // Backlog 5, bound to loopback. The 5-second accept timeout makes a relay that never
        // connects fail instead of hanging.
        remote = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        remote.setSoTimeout(5000);
    }

    @After
    public void tearDown() throws Exception {
        if (InjectorService.isRunning) host.injector.stopInjector();
        portFree();
        // Null fields are skipped, since a test can fail before opening them.
        for (AutoCloseable c : new AutoCloseable[] {client, far, remote}) if (c != null) c.close();
    }

    /** The JDK frees a listener blocked in accept() a moment after close(): poll, bounded. */
    static boolean portFree() throws Exception {
        // Tries every 50 ms for up to 5 seconds. A refused connect means nothing is listening, so
        // it returns true; an accepted one is closed and tried again.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(50))
            try (Socket s = new Socket("127.0.0.1", LOCAL_PORT)) {
            } catch (ConnectException refused) {
                return true;
            }
        return false;
    }

    /** Starts the injector for Main's first profile, connects a client, sends out, returns what the far end got. */
    String relay(Main main, String out, int n) throws Exception {
        main.startInject(ProfileManager.getInstance(host.app).getProfiles().iterator().next());
        // deliver hands the started service intent to onStartCommand, which binds the relay.
        host.deliver();
        assertTrue(InjectorService.isRunning);
        client = new Socket("127.0.0.1", LOCAL_PORT);
        client.setSoTimeout(5000);
        client.getOutputStream().write(out.getBytes());
        far = remote.accept();
        far.setSoTimeout(5000);
        // readNBytes blocks until exactly n bytes arrive or the stream ends, so n must equal the
        // expected length. For example, the 18-byte payload plus "ping" gives 22.
        String got = new String(far.getInputStream().readNBytes(n));
        far.getOutputStream().write("pong".getBytes());
        // Checks the remote-to-client direction.
        assertEquals("pong", new String(client.getInputStream().readNBytes(4)));
        return got;
    }

    @Test
    public void relaysPayloadThenClientToProxyUntilDisconnect() throws Exception {
        Main main = host.startMain().get();
        cfg.setProxy("127.0.0.1");
        cfg.setProxyPort(String.valueOf(remote.getLocalPort()));
        cfg.setIsCustomPayload(true);
        cfg.setPayload("GET / HTTP/1.1\r\n\r\n");
        // The payload must arrive in full before the client's bytes.
        assertEquals("GET / HTTP/1.1\r\n\r\nping", relay(main, "ping", 22));
        main.findViewById(R.id.disconnect).performClick();
        assertFalse(InjectorService.isRunning);
        // -1 shows the injector closed the client socket.
        assertEquals(-1, client.getInputStream().read());
        assertTrue("injector still listening", portFree());
    }

    @Test
    public void noProxyRelaysToProfileServerAndResumeSyncsButtons() throws Exception {
        host.writeServers("{\"Version\":\"1\",\"Servers\":[{\"Name\":\"Local\",\"SubName\":\"T\",\"IP\":\"127.0.0.1\",\"Port\":\""
                + remote.getLocalPort() + "\"}]}");
        // No proxy is set, so the target is the profile server at the remote port. Only "ping" is
        // expected in 4 bytes, so "XX" must not be sent.
        cfg.setConnectionType(ConfigUtil.TUNNEL_INJECT);
        cfg.setPayload("XX");
        ActivityController<Main> c = host.startMain();
        Main main = c.get();
        assertEquals("ping", relay(main, "ping", 4));
        // Resuming must show Disconnect while the injector runs and Connect after it is stopped
        // directly.
        c.pause().resume();
        assertEquals(View.VISIBLE, main.findViewById(R.id.disconnect).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.connect).getVisibility());
        host.injector.stopInjector();
        c.pause().resume();
        assertEquals(View.VISIBLE, main.findViewById(R.id.connect).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.disconnect).getVisibility());
    }
}
