/*
 * Keeps the app's login and tunnel settings in the default SharedPreferences and shares them
 * through one lazily built instance. Each setter writes a single key and applies it, and each
 * getter reads that key back with a fixed default, so values survive restarts. prefs and editor
 * are static, so every constructor call rebinds them for all holders. The connection type holds
 * TUNNEL_DIRECT or TUNNEL_INJECT.
 */
package renz.javacodez.vpn.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class ConfigUtil {

    public static final int LOCAL_PORT = 8989;
    public static final int TUNNEL_DIRECT = 0;
    public static final int TUNNEL_INJECT = 1;


    private static ConfigUtil instance;
    private Context context;
    /**
     * Static, so a later constructor call with another Context replaces the store that the
     * existing instance reads and writes.
     */
    private static SharedPreferences prefs;
    /**
     * One editor is reused for every write, and each apply commits only the key just put.
     */
    private static SharedPreferences.Editor editor;

    public ConfigUtil(Context context) {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        editor = prefs.edit();
    }

    /**
     * Keeps the first Context passed; Contexts passed on later calls are ignored once the instance
     * exists.
     */
    public static ConfigUtil getInstance(Context c) {
        if (instance == null) {
            instance = new ConfigUtil(c);
        }
        return instance;
    }

    public void setUsername(String username) {
        // apply updates memory at once and writes to disk in the background, so the matching
        // getter sees the new value immediately.
        editor.putString("USERNAME", username).apply();
    }

    public void setPassword(String password) {
        editor.putString("PASSWORD", password).apply();
    }

    public void setKeepLogin(boolean b) {
        editor.putBoolean("keep", b).apply();
    }

    public void setServerName(String s) {
        editor.putString("SERVER_NAME", s).apply();
    }

    public void setIsCustomPayload(boolean b) {
        editor.putBoolean("isVPNCustomPayload", b).apply();
    }

    public boolean isCustomPayload() {
        return prefs.getBoolean("isVPNCustomPayload", false);
    }

    public void setSni(String sni) {
        editor.putString("ovpn_sni", sni).apply();
    }

    public void setSslPort(String sslPort) {
        editor.putString("ssl_port", sslPort).apply();
    }

    public void setSshPort(String sshPort) {
        editor.putString("ssh_port", sshPort).apply();
    }

    public String getUsername() {
        return prefs.getString("USERNAME", "");
    }

    public String getPassword() {
        return prefs.getString("PASSWORD", "");
    }

    public String getServerName() {
        return prefs.getString("SERVER_NAME", "");
    }

    public String getSshPort() {
        // Ports are stored as strings; "22" is returned until setSshPort has written a value.
        return prefs.getString("ssh_port", "22");
    }

    public String getSslPort() {
        return prefs.getString("ssl_port", "443");
    }

    public void setProxy(String proxy){
        editor.putString("ovpn_proxy",proxy).apply();
    }

    public boolean getKeepLogin() {
        return prefs.getBoolean("keep",false);
    }
    
    public void setProxyPort(String proxyPort){
        editor.putString("ovpn_proxyPort",proxyPort).apply();
    }

    public void setPayload(String payload) {
        editor.putString("ovpn_payload", payload).apply();
    }

    public String getSni() {
        return prefs.getString("ovpn_sni", "m.facebook.com");
    }

    public String getProxy() {
        return prefs.getString("ovpn_proxy", "");
    }

    /**
     * Reads the key written by setProxyPort, returning "8080" when it has never been set.
     */
    public String getPort() {
        return prefs.getString("ovpn_proxyPort", "8080");
    }

    public String getPayload() {
        return prefs.getString("ovpn_payload", "");
    }

    public void setConnectionType(int type) {
        editor.putInt("CONNECT_TYPE", type).apply();
    }
    
    public int getConnectionType(){
        // Falls back to TUNNEL_DIRECT when no type has been saved.
        return prefs.getInt("CONNECT_TYPE",TUNNEL_DIRECT);
    }

    public Context getContext() {
        return context;
    }

    /**
     * Masks a value by length only: "abc" gives "***" and an empty string gives an empty string,
     * while null throws NullPointerException.
     */
    public static String hide(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            sb.append("*");
        }
        return sb.toString();
    }
}
