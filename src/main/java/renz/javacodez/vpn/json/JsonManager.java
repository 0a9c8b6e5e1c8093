/*
 * Checks a remote server list against the one the app uses and replaces the local copy when their
 * versions differ. start runs check on a new thread. check downloads the body and reads its
 * Version. It then reads the Version of Servers.js in the files directory, or of the bundled raw
 * list when that file is absent, and either overwrites Servers.js or leaves it. Every outcome,
 * exceptions included, is posted through a main-looper Handler to the listener, so the URL and
 * listener must be set before start.
 */
package renz.javacodez.vpn.json;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import nxt.lvl.vpn.R;

import org.json.JSONObject;

import renz.javacodez.vpn.util.FileUtil;

public class JsonManager {

    /**
     * Fetches a server list from the update URL off the main thread. A Version other than that of
     * the list in use is saved as Servers.js in the files directory and offered through
     * onShowUpdate. The listener is always called on the main thread.
     */
    public static class ServerUpdate {

        public interface OnUpdateListener {
            void onShowUpdate(String version);

            void onNoUpdateAvailable(String version);

            void onError(String message);
        }

        private final Context mContext;
        /**
         * Bound to the main looper, so callbacks run on the UI thread even though check runs on a
         * worker thread.
         */
        private final Handler mHandler = new Handler(Looper.getMainLooper());
        /**
         * Read only inside check on the worker thread, so it has to be set before start is called.
         */
        private String mURL;
        private OnUpdateListener mListener;

        public ServerUpdate(Context context) {
            mContext = context;
        }

        public void setURL(String url) {
            mURL = url;
        }

        public void setUpdateListener(OnUpdateListener listener) {
            mListener = listener;
        }

        public void start() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    check();
                }
            }).start();
        }

        private void check() {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(mURL).openConnection();
                // A connect or read that takes longer than 10 seconds throws, and the outer catch
                // turns that into onError.
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                String body;
                try {
                    // The whole body is read before disconnect, and the finally block disconnects
                    // even when reading throws.
                    body = FileUtil.readObject(mContext, conn.getInputStream());
                } finally {
                    conn.disconnect();
                }
                // A body that lacks Version throws here, so nothing is written and onError is
                // called.
                final String version = new JSONObject(body).getString("Version");

                // The list in use is Servers.js when it exists, else the bundled list.
                File serverFile = new File(mContext.getFilesDir(), "Servers.js");
                // readObject takes either a File or an InputStream, so one call covers both
                // sources.
                Object current = serverFile.exists() ? serverFile : mContext.getResources().openRawResource(R.raw.servers);
                // optString gives an empty string when the list in use has no Version, so any
                // downloaded version then counts as new.
                String currentVersion = new JSONObject(FileUtil.readObject(mContext, current)).optString("Version");

                // Example: the list in use says "9" and the download says "9", so the file is left
                // alone; a download saying "10" replaces it.
                if (version.equals(currentVersion)) {
                    mHandler.post(new Runnable() {
                        public void run() {
                            mListener.onNoUpdateAvailable(version);
                        }
                    });
                } else {
                    // The raw downloaded body is written as UTF-8 over the whole file before the
                    // listener hears of it, so the next check compares against this version.
                    try (FileOutputStream out = new FileOutputStream(serverFile)) {
                        out.write(body.getBytes("UTF-8"));
                    }
                    mHandler.post(new Runnable() {
                        public void run() {
                            mListener.onShowUpdate(version);
                        }
                    });
                }
            } catch (final Exception e) {
                mHandler.post(new Runnable() {
                    public void run() {
                        // String.valueOf turns a null message into the text "null" instead of
                        // passing null on.
                        mListener.onError(String.valueOf(e.getMessage()));
                    }
                });
            }
        }
    }
}
