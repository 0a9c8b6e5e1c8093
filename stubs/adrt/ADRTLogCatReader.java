/*
 * Stand-in for AIDE's ADRT log bridge, which forwards the app's logcat to the AIDE IDE. That IDE is
 * not here, so the bridge has nothing to connect to and onContext does nothing.
 */
package adrt;

import android.content.Context;

public class ADRTLogCatReader {

    public static void onContext(Context context, String idePackage) {
    }
}
