/*
 * Stand-in for the OpenVPN library's ProfileManager: profiles by UUID, each saved as a file in the
 * app's private storage, with the list of UUIDs and the connected profile in its preferences.
 */
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.SharedPreferences;

import de.blinkt.openvpn.VpnProfile;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Loads profiles once, on the first getInstance, from each UUID in the vpnlist preference and its
 * serialized uuid.vp file, skipping unreadable ones with a log line. addProfile changes memory
 * only: saveProfile writes the file and saveProfileList the UUID set, so a new profile needs both
 * to persist.
 */
public class ProfileManager {

    private static final String PREFS_NAME = "VPNList";
    private static final String LAST_CONNECTED_PROFILE = "lastConnectedProfile";
    private static ProfileManager instance;

    private final HashMap<String, VpnProfile> profiles = new HashMap<>();

    public static synchronized ProfileManager getInstance(Context context) {
        if (instance == null) {
            instance = new ProfileManager();
            instance.loadVPNList(context);
        }
        return instance;
    }

    public static VpnProfile get(Context context, String uuid) {
        return getInstance(context).profiles.get(uuid);
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private void loadVPNList(Context context) {
        for (String uuid : getPrefs(context).getStringSet("vpnlist", new HashSet<String>())) {
            try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(uuid + ".vp"))) {
                VpnProfile profile = (VpnProfile) in.readObject();
                profiles.put(profile.getUUIDString(), profile);
            } catch (Exception e) {
                VpnStatus.logInfo("Loading VPN profile " + uuid + " failed: " + e.getMessage());
            }
        }
    }

    public Collection<VpnProfile> getProfiles() {
        return profiles.values();
    }

    public VpnProfile getProfileByName(String name) {
        for (VpnProfile profile : profiles.values()) {
            if (profile.mName.equals(name)) return profile;
        }
        return null;
    }

    public void addProfile(VpnProfile profile) {
        profiles.put(profile.getUUIDString(), profile);
    }

    public void saveProfile(Context context, VpnProfile profile) {
        try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(profile.getUUIDString() + ".vp", Context.MODE_PRIVATE))) {
            out.writeObject(profile);
        } catch (Exception e) {
            VpnStatus.logInfo("Saving VPN profile " + profile.mName + " failed: " + e.getMessage());
        }
    }

    public void saveProfileList(Context context) {
        getPrefs(context).edit().putStringSet("vpnlist", new HashSet<>(profiles.keySet())).apply();
    }

    public void removeProfile(Context context, VpnProfile profile) {
        profiles.remove(profile.getUUIDString());
        context.deleteFile(profile.getUUIDString() + ".vp");
        saveProfileList(context);
    }

    public static void setConnectedVpnProfile(Context context, VpnProfile profile) {
        getPrefs(context).edit().putString(LAST_CONNECTED_PROFILE, profile.getUUIDString()).apply();
    }

    public static void setConntectedVpnProfileDisconnected(Context context) {
        getPrefs(context).edit().remove(LAST_CONNECTED_PROFILE).apply();
    }
}
