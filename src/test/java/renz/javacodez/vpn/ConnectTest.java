/*
 * Robolectric tests that drive Main through connect, disconnect and state changes, with a real
 * local ServerSocket as the server. Each test gets a fresh AppHost and a listener on a free port.
 * start stores login details when asked and writes a one-server list that points at that port,
 * then starts Main. ui folds the status text, the visible button and the spinner state into one
 * string, so each assertion checks all three together.
 */
package renz.javacodez.vpn;

import static de.blinkt.openvpn.core.ConnectionStatus.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VpnStatus;
import java.net.ServerSocket;
import java.net.Socket;
import nxt.lvl.vpn.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import renz.javacodez.vpn.util.ConfigUtil;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    private AppHost host;
    private ServerSocket ss;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        // Port 0 takes any free port, and its number becomes the Port of the written server entry.
        ss = new ServerSocket(0);
    }

    @After
    public void tearDown() throws Exception {
        // The closed-port test has already closed it, and a second close does nothing.
        ss.close();
    }

    private Main start(boolean login, int port) throws Exception {
        if (login) {
            ConfigUtil.getInstance(host.app).setUsername("bob");
            ConfigUtil.getInstance(host.app).setPassword("pw");
        }
        host.writeServers("{\"Version\":\"9\",\"Servers\":[{\"Name\":\"Local\",\"SubName\":\"Test\",\"IP\":\"127.0.0.1\",\"Port\":\"" + port + "\"}]}");
        return host.startMain().get();
    }

    /** Status text, then C/D for the visible button, then spinner enabled. */
    private static String ui(Main m) {
        // Example: "Connected|D|false" means connected, only Disconnect shown, and server choice
        // locked.
        return ((TextView) m.findViewById(R.id.status)).getText().toString().trim() + "|"
                + (m.findViewById(R.id.connect).getVisibility() == View.VISIBLE ? "C" : "")
                + (m.findViewById(R.id.disconnect).getVisibility() == View.VISIBLE ? "D" : "") + "|"
                + m.findViewById(R.id.server_list).isEnabled();
    }

    private static String connect(AppHost host, Main m) throws Exception {
        host.clickConnect(m);
        // Polls for up to 50 × 100 ms, which is 5 seconds, and idles the main looper each time so
        // posted state changes reach the UI. It stops as soon as the status leaves Connecting.
        for (int i = 0; i < 50 && ui(m).startsWith("Connecting"); i++) {
            Thread.sleep(100);
            AppHost.idle();
        }
        return ui(m);
    }

    @Test
    public void connectReachesServerWithCredentials() throws Exception {
        Main m = start(true, ss.getLocalPort());
        assertEquals("Connected|D|false", connect(host, m));
        ss.setSoTimeout(5000);
        // A successful accept proves a TCP connection reached the port. The 5-second timeout makes
        // the test fail instead of hanging.
        ss.accept().close();
        // The profile named after the server entry must carry the stored credentials.
        VpnProfile p = ProfileManager.getInstance(host.app).getProfileByName("Local");
        assertEquals("bob", p.mUsername);
        assertEquals("pw", p.mPassword);
        assertFalse(p.mNobind);
    }

    @Test
    public void connectToClosedPortEndsDisconnected() throws Exception {
        // Closing first leaves the port number with nothing listening, so the connect attempt is
        // refused.
        ss.close();
        Main m = start(true, ss.getLocalPort());
        assertEquals("Disconnected|C|true", connect(host, m));
        assertTrue(VpnStatus.getLastCleanLogMessage(m).contains("refused"));
    }

    @Test
    public void connectWithoutCredentialsOpensLogin() throws Exception {
        Main m = start(false, ss.getLocalPort());
        // Without credentials, deliver keeps the started Login intent in others and the state
        // stays disconnected.
        host.clickConnect(m);
        assertTrue(host.others.stream().anyMatch(i -> i.getComponent() != null
                && i.getComponent().getClassName().equals(LoginActivity.class.getName())));
        assertEquals("Disconnected|C|true", ui(m));
    }

    @Test
    public void disconnectClosesConnection() throws Exception {
        Main m = start(true, ss.getLocalPort());
        assertEquals("Connected|D|false", connect(host, m));
        ss.setSoTimeout(5000);
        try (Socket s = ss.accept()) {
            s.setSoTimeout(5000);
            m.findViewById(R.id.disconnect).performClick();
            AppHost.idle();
            assertEquals("Disconnected|C|true", ui(m));
            // A read of -1 shows the connection to the server was closed by the disconnect.
            assertEquals(-1, s.getInputStream().read());
        }
    }

    @Test
    public void statusFollowsLevels() throws Exception {
        Main m = start(false, ss.getLocalPort());
        for (ConnectionStatus l : new ConnectionStatus[] {LEVEL_START, LEVEL_CONNECTING_NO_SERVER_REPLY_YET,
                LEVEL_CONNECTING_SERVER_REPLIED, LEVEL_VPNPAUSED, LEVEL_WAITING_FOR_USER_INPUT}) {
            set(m, LEVEL_NOTCONNECTED);
            assertEquals("Disconnected|C|true", ui(m));
            set(m, l);
            // The level name is the failure message, which shows which level broke.
            assertEquals(l.name(), "Connecting|D|false", ui(m));
        }
        set(m, LEVEL_AUTH_FAILED);
        assertEquals("Authentication Failed|D|false", ui(m));
        set(m, LEVEL_NOTCONNECTED);
        set(m, LEVEL_AUTH_FAILED);
        // The text is the same both times, but the buttons keep the previous state: after a
        // connecting level it is D and false, after NOTCONNECTED it is C and true.
        assertEquals("Authentication Failed|C|true", ui(m));
    }

    private static void set(Main m, ConnectionStatus l) {
        // Calls Main's state listener directly, then idles so anything it posted runs before the
        // assertion.
        m.updateState("S", "", 0, l);
        AppHost.idle();
    }

    @Test
    public void aboutFromDrawerShowsVersionAndGoesUp() throws Exception {
        Main m = start(false, ss.getLocalPort());
        m.onNavigationItemSelected(((NavigationView) m.findViewById(R.id.navigation)).getMenu().findItem(R.id.menu_about));
        Intent i = shadowOf(host.app).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), i.getComponent().getClassName());
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class, i).setup().get();
        assertEquals("About", ((Toolbar) a.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals("1.0", ((TextView) a.findViewById(R.id.app_version)).getText().toString());
        shadowOf(a).clickMenuItem(android.R.id.home);
        // Up starts Main and finishes About.
        assertEquals(Main.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}
