package renz.javacodez.vpn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import de.blinkt.openvpn.LaunchVPN;
import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VpnStatus;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import nxt.lvl.vpn.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import renz.javacodez.vpn.service.InjectorService;
import renz.javacodez.vpn.util.ConfigUtil;

/**
 * Plays Android's part for tests and the README example: binds the services that Main binds, and
 * hands on the activity and service intents that Android would deliver.
 */
public class AppHost {

    public final Application app = RuntimeEnvironment.getApplication();
    public final OpenVPNService openVpn;
    public final InjectorService injector;
    public final List<Intent> others = new ArrayList<>();

    public AppHost() throws Exception {
        // Statics live on from one test to the next: start each from a fresh app.
        clear(ConfigUtil.class, "instance");
        clear(ProfileManager.class, "instance");
        ((List<?>) field(VpnStatus.class, "stateListeners").get(null)).clear();
        VpnStatus.updateStateString("NOPROCESS", "", 0, ConnectionStatus.LEVEL_NOTCONNECTED);
        InjectorService.isRunning = false;

        openVpn = Robolectric.setupService(OpenVPNService.class);
        bind(openVpn, new Intent(app, OpenVPNService.class).setAction(OpenVPNService.START_SERVICE));
        injector = Robolectric.setupService(InjectorService.class);
        bind(injector, new Intent(app, InjectorService.class));
    }

    private void bind(Service service, Intent intent) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
    }

    private static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static void clear(Class<?> c, String name) throws Exception {
        field(c, name).set(null, null);
    }

    /** Writes the server list that Main reads before the bundled one. */
    public void writeServers(String json) throws Exception {
        try (FileWriter w = new FileWriter(new File(app.getFilesDir(), "Servers.js"))) {
            w.write(json);
        }
    }

    public ActivityController<Main> startMain() {
        ActivityController<Main> main = Robolectric.buildActivity(Main.class).setup();
        idle();
        return main;
    }

    /** Clicks Connect, answers the VPN permission request with OK and delivers what follows. */
    public void clickConnect(Main main) {
        main.findViewById(R.id.connect).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        if (request != null) shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
        deliver();
    }

    /**
     * Hands every started activity and service intent on as Android would, then runs what was
     * posted to the main thread. Activity intents that it does not hand on are kept in others.
     */
    public void deliver() {
        idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(LaunchVPN.class.getName())) {
                Robolectric.buildActivity(LaunchVPN.class, intent).setup();
            } else {
                others.add(intent);
            }
        }
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String cls = intent.getComponent().getClassName();
            if (cls.equals(OpenVPNService.class.getName())) openVpn.onStartCommand(intent, 0, 1);
            else if (cls.equals(InjectorService.class.getName())) injector.onStartCommand(intent, 0, 1);
        }
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
