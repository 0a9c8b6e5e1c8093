package renz.javacodez.vpn;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import nxt.lvl.vpn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android would and prints its home screen. Run it with the README's start
 * command; it is not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenExample {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        Main main = host.startMain().get();
        Spinner servers = main.findViewById(R.id.server_list);
        for (int i = 0; i < servers.getCount(); i++) {
            View row = servers.getAdapter().getView(i, null, servers);
            System.out.println("server: " + ((TextView) row.findViewById(R.id.server_item_text)).getText());
        }
        System.out.println("status: " + ((TextView) main.findViewById(R.id.status)).getText());
        System.out.println("Connect shown: " + (main.findViewById(R.id.connect).getVisibility() == View.VISIBLE));
        System.out.println("Disconnect shown: " + (main.findViewById(R.id.disconnect).getVisibility() == View.VISIBLE));
    }
}
