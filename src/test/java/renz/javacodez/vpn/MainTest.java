/*
 * Robolectric tests for Main's home screen, server list loading, drawer actions, the login screen,
 * the network row adapter, and ConfigUtil and FileUtil. Each test starts from a fresh AppHost, so
 * singletons and VPN state listeners from earlier tests do not carry over. The helpers read text,
 * check which drawable resource an ImageView was created from, fetch the drawer menu and assert
 * the class of the next started activity.
 */
package renz.javacodez.vpn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.*;

import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.VpnStatus;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.List;

import nxt.lvl.vpn.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import renz.javacodez.vpn.helper.AdapterHelper;
import renz.javacodez.vpn.util.ConfigUtil;
import renz.javacodez.vpn.util.FileUtil;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static void assertIcon(View row, int iconId, int res) {
        ImageView img = row.findViewById(iconId);
        // 0 means the row must have no icon at all.
        if (res == 0) assertNull(img.getDrawable());
        else assertEquals(res, shadowOf(img.getDrawable()).getCreatedFromResId());
    }

    private static Menu drawerMenu(Main main) {
        return ((NavigationView) main.findViewById(R.id.navigation)).getMenu();
    }

    private Intent nextStarted(String cls) {
        Intent i = shadowOf(host.app).getNextStartedActivity();
        assertEquals(cls, i.getComponent().getClassName());
        return i;
    }

    @Test
    public void homeScreen() {
        Main main = host.startMain().get();
        DrawerLayout drawer = main.findViewById(R.id.drawer);
        Toolbar bar = main.findViewById(R.id.toolbar);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The toolbar's navigation button is an ImageButton child, and clicking it should open the
        // drawer.
        for (int i = 0; i < bar.getChildCount(); i++)
            if (bar.getChildAt(i) instanceof ImageButton) bar.getChildAt(i).performClick();
        // Advancing the clock by one second and calling computeScroll lets the drawer finish
        // opening before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        AppHost.idle();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        assertTrue(main.findViewById(R.id.server_list) instanceof Spinner);
        assertEquals("Disconnected", text(main.findViewById(R.id.status)));
        assertEquals(View.VISIBLE, main.findViewById(R.id.connect).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.disconnect).getVisibility());
    }

    @Test
    public void bundledServerRows() {
        Spinner s = host.startMain().get().findViewById(R.id.server_list);
        // Each row reads SubName, a comma, then Name, as the written list later shows with "A,
        // Japan".
        String[] labels = {"Premium, Singapore", "Free, Poland", "Test, Atlantis"};
        int[] icons = {R.drawable.sg, 2130837738, R.drawable.ic_server_unknown};
        assertEquals(3, s.getCount());
        for (int i = 0; i < 3; i++) {
            View row = s.getAdapter().getView(i, null, s);
            assertEquals(labels[i], text(row.findViewById(R.id.server_item_text)));
            assertIcon(row, R.id.server_item_icon, icons[i]);
        }
    }

    @Test
    public void brokenServerEntryToastsAndKeepsEarlierOnes() throws Exception {
        // The second entry has no IP. Loading stops there: the first entry stays, the third is
        // dropped, and a toast naming IP is shown.
        host.writeServers("{\"Servers\":[{\"Name\":\"Japan\",\"SubName\":\"A\",\"IP\":\"j\",\"Port\":\"1\"},"
                + "{\"Name\":\"Korea\",\"SubName\":\"B\",\"Port\":\"1\"},{\"Name\":\"C\",\"SubName\":\"C\",\"IP\":\"c\",\"Port\":\"1\"}]}");
        Spinner s = host.startMain().get().findViewById(R.id.server_list);
        assertEquals(1, s.getCount());
        assertEquals("A, Japan", text(s.getAdapter().getView(0, null, s).findViewById(R.id.server_item_text)));
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith("Loading Config Error: ") && toast.contains("IP"));
    }

    @Test
    public void selectedServerRemembered() {
        ActivityController<Main> first = host.startMain();
        Spinner s = first.get().findViewById(R.id.server_list);
        s.setSelection(2);
        AppHost.idle();
        // The selection is stored in the default preferences under selected_server as soon as it
        // changes.
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(host.app).getInt("selected_server", -1));
        first.pause().stop().destroy();
        // After the activity is destroyed, a CONNECTED update must leave its status unchanged,
        // which shows it no longer listens to state changes.
        VpnStatus.updateStateString("CONNECTED", "", 0, ConnectionStatus.LEVEL_CONNECTED);
        AppHost.idle();
        assertEquals("Disconnected", text(first.get().findViewById(R.id.status)));
        Spinner again = host.startMain().get().findViewById(R.id.server_list);
        // A newly started Main restores the stored position 2.
        assertEquals(2, again.getSelectedItemPosition());
    }

    @Test
    public void loginFromDrawerValidatesAndSaves() {
        Main main = host.startMain().get();
        main.onNavigationItemSelected(drawerMenu(main).findItem(R.id.menu_login));
        Intent i = nextStarted(LoginActivity.class.getName());
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class, i).setup().get();
        TextView user = a.findViewById(R.id.username), pass = a.findViewById(R.id.password);
        View login = a.findViewById(R.id.login);
        // With both fields empty, only the username error is set, because the username is checked
        // first.
        login.performClick();
        assertEquals("Username is empty", String.valueOf(user.getError()));
        assertNull(pass.getError());
        user.setText("bob");
        login.performClick();
        assertEquals("Password is empty", String.valueOf(pass.getError()));
        // No activity starts while validation fails.
        assertNull(shadowOf(host.app).getNextStartedActivity());
        pass.setText("pw");
        login.performClick();
        ConfigUtil config = ConfigUtil.getInstance(a);
        assertEquals("bob", config.getUsername());
        assertEquals("pw", config.getPassword());
        // A valid login opens Main and finishes the login screen.
        nextStarted(Main.class.getName());
        assertTrue(a.isFinishing());
    }

    private LoginActivity login(String user, String pass, boolean keep) {
        // Submits on one instance, then returns a new LoginActivity so the caller sees what a
        // later start shows.
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) a.findViewById(R.id.username)).setText(user);
        ((TextView) a.findViewById(R.id.password)).setText(pass);
        ((CheckBox) a.findViewById(R.id.keep_login)).setChecked(keep);
        a.findViewById(R.id.login).performClick();
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static String shown(LoginActivity a) {
        return text(a.findViewById(R.id.username)) + "/" + text(a.findViewById(R.id.password)) + "/"
                + ((CheckBox) a.findViewById(R.id.keep_login)).isChecked();
    }

    @Test
    public void loginPrefillsOnlyWhenKept() {
        // Without keep the fields come back blank and unchecked. With keep the username, password
        // and checkbox are restored.
        assertEquals("//false", shown(login("ann", "x", false)));
        assertEquals("bob/pw/true", shown(login("bob", "pw", true)));
    }

    @Test
    public void drawerContactsAndClear() {
        Main main = host.startMain().get();
        main.onNavigationItemSelected(drawerMenu(main).findItem(R.id.menu_contacts));
        Intent view = shadowOf(host.app).getNextStartedActivity();
        // Contacts opens a VIEW intent for the support page.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.support.example/", view.getDataString());
        main.onNavigationItemSelected(drawerMenu(main).findItem(R.id.menu_clear));
        ActivityManager am = (ActivityManager) host.app.getSystemService(Context.ACTIVITY_SERVICE);
        // Clear wipes the app's user data through ActivityManager, then restarts Main and finishes
        // this one.
        assertTrue(shadowOf(am).isApplicationUserDataCleared());
        nextStarted(Main.class.getName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void networkRowIcons() {
        // "Globe Switch" gets the Globe icon but lowercase "globe" gets none, so matching is
        // case-sensitive and not limited to whole names.
        List<String> names = List.of("Globe Switch", "SMART", "TNT", "Sun", "globe");
        int[] icons = {R.drawable.ic_globe, R.drawable.ic_smart, R.drawable.ic_tnt, R.drawable.ic_sun, 0};
        AdapterHelper.NetworkAdapter adapter = new AdapterHelper.NetworkAdapter(host.app, names);
        for (int i = 0; i < icons.length; i++) {
            View row = adapter.getView(i, null, new FrameLayout(host.app));
            assertEquals(names.get(i), text(row.findViewById(R.id.network_item_title)));
            assertIcon(row, R.id.network_item_icon, icons[i]);
        }
    }

    @Test
    public void configAndFileUtil() throws Exception {
        // Each character becomes an asterisk: 3 characters give "***".
        assertEquals("***", ConfigUtil.hide("abc"));
        File f = new File(host.app.getFilesDir(), "t.txt");
        try (FileWriter w = new FileWriter(f)) {
            w.write("hello");
        }
        // A path String, a File, a file Uri and an InputStream must all give the same content.
        for (Object src : new Object[] {f.getPath(), f, Uri.fromFile(f), new ByteArrayInputStream("hello".getBytes())})
            assertEquals("hello", FileUtil.readObject(host.app, src));
        // The .ovpn check ignores case, and any other extension fails.
        assertTrue(FileUtil.isValid("a.ovpn") && FileUtil.isValid("A.OVPN"));
        assertFalse(FileUtil.isValid("a.txt"));
        // stripName drops the extension and keeps the base name.
        assertEquals("a", FileUtil.stripName("a.ovpn"));
    }
}
