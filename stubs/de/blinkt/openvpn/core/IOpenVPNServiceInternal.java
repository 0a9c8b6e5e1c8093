/*
 * Stand-in for the OpenVPN library's IOpenVPNServiceInternal: the call that stops the VPN, and the
 * Stub that the service binds and that asInterface finds again.
 */
package de.blinkt.openvpn.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IOpenVPNServiceInternal extends IInterface {

    boolean stopVPN(boolean replaceConnection) throws RemoteException;

    abstract class Stub extends Binder implements IOpenVPNServiceInternal {

        private static final String DESCRIPTOR = "de.blinkt.openvpn.core.IOpenVPNServiceInternal";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IOpenVPNServiceInternal asInterface(IBinder binder) {
            if (binder == null) return null;
            return (IOpenVPNServiceInternal) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
