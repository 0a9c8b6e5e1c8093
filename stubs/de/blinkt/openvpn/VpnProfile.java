/*
 * Stand-in for the OpenVPN library's VpnProfile: only the fields and calls that the app uses.
 */
package de.blinkt.openvpn;

import de.blinkt.openvpn.core.Connection;

import java.io.Serializable;
import java.util.UUID;

public class VpnProfile implements Serializable {

    public String mName;
    public Connection[] mConnections = new Connection[0];
    public String mUsername;
    public String mPassword;
    public boolean mNobind;

    private UUID mUuid = UUID.randomUUID();

    public UUID getUUID() {
        return mUuid;
    }

    public void setUUID(UUID uuid) {
        mUuid = uuid;
    }

    public String getUUIDString() {
        return mUuid.toString();
    }
}
