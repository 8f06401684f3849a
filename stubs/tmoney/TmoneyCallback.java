// Stand-in for the Tmoney app's AIDL callback interface (tmoney.TmoneyCallback) and its binder Stub.
package tmoney;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

public interface TmoneyCallback extends IInterface {
    void onEvent(int resultCode, String msg, Bundle bundle);
    void onNotify(int resultCode, String msg, Bundle bundle);
    void onMessage(int resultCode, String msg, Bundle bundle);
    void onTmoneyResponse(int resultCode, String msg, Bundle bundle);
    void onUpdate(int resultCode, String msg, Bundle bundle);
    void onData(int resultCode, String msg, Bundle bundle);
    void onError(int resultCode, String msg, Bundle bundle);
    void onComplete(int resultCode, String msg, Bundle bundle);
    void onStatus(int resultCode, String msg, Bundle bundle);
    void onInfo(int resultCode, String msg, Bundle bundle);
    void onProgress(int resultCode, String msg, Bundle bundle);
    void onResult(int resultCode, String msg, Bundle bundle);

    /**
     * Unlike an AIDL-generated Stub, it has no onTransact and never calls attachInterface, so only
     * direct in-process calls reach it.
     */
    abstract class TmoneyCallbackStub extends Binder implements TmoneyCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
