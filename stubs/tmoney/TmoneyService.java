// Stand-in for the Tmoney app's AIDL service interface (tmoney.TmoneyService) and its binder Stub (same-process binders only).
package tmoney;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface TmoneyService extends IInterface {
    String DESCRIPTOR = "tmoney.TmoneyService";

    boolean registerCallback(TmoneyCallback callback) throws RemoteException;

    void unregisterCallback(TmoneyCallback callback) throws RemoteException;

    void request(Bundle bundle) throws RemoteException;

    abstract class TmoneyServiceStub extends Binder implements TmoneyService {
        public TmoneyServiceStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a remote binder, where an AIDL-generated asInterface would wrap it in a
         * proxy.
         */
        public static TmoneyService asInterface(IBinder binder) {
            return binder == null ? null : (TmoneyService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
