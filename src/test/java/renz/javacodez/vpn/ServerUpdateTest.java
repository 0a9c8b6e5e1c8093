/*
 * Robolectric tests of the server-list update check. Each test starts Main through AppHost, serves
 * a chosen body and status from a local HttpServer, and runs JsonManager.ServerUpdate against it.
 * check() records which listener callback fired, passes each callback on to Main, and waits until
 * one arrives. The tests then inspect the dialog, the toasts, the Servers.js file in the app's
 * files directory, the server spinner and the profile list.
 */
package renz.javacodez.vpn;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.widget.Spinner;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import nxt.lvl.vpn.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import renz.javacodez.vpn.json.JsonManager;

@RunWith(RobolectricTestRunner.class)
public class ServerUpdateTest {
    /**
     * Version 1 gives "none" in versionOfListInUseIsNoUpdate, so this version 2 body with its one
     * Tokyo server is the list the tests expect to be offered.
     */
    static final String NEW = "{\"Version\":\"2\",\"Servers\":[{\"Name\":\"Tokyo\",\"SubName\":\"New\",\"IP\":\"127.0.0.1\",\"Port\":\"1\"}]}";
    AppHost host;
    Main main;
    HttpServer http;
    /**
     * The server's handler thread reads body and status, and callbacks set got while the test
     * thread polls it, so all three are volatile for visibility across threads.
     */
    volatile String body;
    volatile int status = 200;
    volatile String got;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        main = host.startMain().get();
        // Port 0 lets the system choose a free port, which local() reads back from getAddress().
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            // Each test sets body before it points check() at local().
            byte[] b = body.getBytes("UTF-8");
            // The exact length gives a fixed-length response, and status lets a test pair a valid
            // body with an error code.
            ex.sendResponseHeaders(status, b.length);
            try (OutputStream o = ex.getResponseBody()) { o.write(b); }
        });
        http.start();
    }

    /**
     * stop(0) closes the server at once without waiting for open exchanges.
     */
    @After
    public void tearDown() { http.stop(0); }

    /** Runs an update against url; Main gets every callback, got records which one came. */
    String check(String url) throws Exception {
        // got is reset so the loop below waits for this run's callback and not an earlier one.
        got = null;
        JsonManager.ServerUpdate u = new JsonManager.ServerUpdate(main);
        u.setURL(url);
        u.setUpdateListener(new JsonManager.ServerUpdate.OnUpdateListener() {
            public void onShowUpdate(String v) { got = "show"; main.onShowUpdate(v); }
            public void onNoUpdateAvailable(String v) { got = "none"; main.onNoUpdateAvailable(v); }
            public void onError(String m) { got = "error"; main.onError(m); }
        });
        u.start();
        // Polls every 20 ms for at most 5 seconds and calls AppHost.idle() on each pass; on
        // timeout it returns null, which fails the caller's assertEquals.
        for (long end = System.currentTimeMillis() + 5000; got == null && System.currentTimeMillis() < end; Thread.sleep(20))
            AppHost.idle();
        return got;
    }

    String local() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }

    /**
     * After an offer, the tests expect the downloaded body in this file; after a cancel or a
     * failure, they expect it to be absent.
     */
    File saved() { return new File(host.app.getFilesDir(), "Servers.js"); }

    Spinner list() { return main.findViewById(R.id.server_list); }

    /**
     * This is the shared first half of the update tests: it serves NEW, expects "show", and
     * asserts that an AlertDialog is showing and that Servers.js already holds the body byte for
     * byte before the user answers.
     */
    AlertDialog offerUpdate() throws Exception {
        body = NEW;
        assertEquals("show", check(local()));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof AlertDialog && d.isShowing());
        assertEquals(NEW, new String(java.nio.file.Files.readAllBytes(saved().toPath()), "UTF-8"));
        return (AlertDialog) d;
    }

    @Test
    public void newVersionOffersUpdateAndUpdateReplacesServers() throws Exception {
        // The positive button accepts the update, after which the spinner and ProfileManager each
        // hold only the Tokyo entry from NEW.
        offerUpdate().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertEquals(1, list().getCount());
        assertEquals("Tokyo", ((JSONObject) list().getItemAtPosition(0)).getString("Name"));
        assertEquals(1, main.getPM().getProfiles().size());
        assertEquals("Tokyo", main.getPM().getProfiles().iterator().next().mName);
        assertEquals("Update Success!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelKeepsServersAndDeletesDownload() throws Exception {
        // The negative button must remove the saved download and leave the three starting servers,
        // with Singapore1 first.
        offerUpdate().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHost.idle();
        assertFalse(saved().exists());
        assertEquals(3, list().getCount());
        assertEquals("Singapore1", ((JSONObject) list().getItemAtPosition(0)).getString("Name"));
    }

    @Test
    public void versionOfListInUseIsNoUpdate() throws Exception {
        body = "{\"Version\":\"1\",\"Servers\":[]}";
        assertEquals("none", check(local()));
        assertEquals("No Update Available!", ShadowToast.getTextOfLatestToast());
        assertFalse(saved().exists());
        // Once Servers.js is in use, its Version counts, not the bundled one.
        host.writeServers(NEW);
        body = NEW;
        // The same version 2 is now the version in use, so no dialog appears and the toast count
        // reaches 2, one for each check.
        assertEquals("none", check(local()));
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void failuresEndInOnErrorWithoutChanges() throws Exception {
        int closed;
        // A socket is bound and closed at once, which leaves a port with nothing listening, so the
        // request cannot connect.
        try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) { closed = s.getLocalPort(); }
        assertEquals("error", check("http://127.0.0.1:" + closed + "/"));
        body = "<html>not json</html>";
        assertEquals("error", check(local()));
        body = NEW;
        // A valid body sent with status 500 must still end in onError.
        status = 500;
        assertEquals("error", check(local()));
        // None of the three failures may show a dialog, write Servers.js or change the three-entry
        // spinner.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(saved().exists());
        assertEquals(3, list().getCount());
    }
}
