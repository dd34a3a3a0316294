/*
 * Requests device identifiers through MdidSdkHelper and reports them through IdentifierCallback.
 * start() initializes the SDK with this object as listener and reports how long the init call
 * took, and OnSupport() forwards the three ids when the SDK supplies them.
 */
package com.norvarel.open.identifier;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;

public class IdentifierListener implements IIdentifierListener {

    public interface IdentifierCallback {
        void onIdTime(long time);

        void onIdsResult(String oaid,String vaid,String aaid);
    }

    private IdentifierCallback callback;

    public IdentifierListener(IdentifierCallback callback) {
        this.callback = callback;
    }

    /**
     * onIdTime receives the time the SDK init took, which also goes to the log.
     */
    public void start(Context ctx) {
        long start = System.currentTimeMillis();
        initSdk(ctx);
        // Only the InitSdk call itself is timed; the ids come separately through OnSupport.
        long time = System.currentTimeMillis() - start;
        Log.e("identifierTime", "" + time);
        if (callback != null) {
            callback.onIdTime(time);
        }
    }

    private int initSdk(Context ctx) {
        return MdidSdkHelper.InitSdk(ctx, true, this);
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier supplier) {
        // A null supplier gives no callback. The supplier is shut down after its ids are read and
        // before the callback runs.
        if (supplier != null) {
            String oaid = supplier.getOAID();
            String vaid = supplier.getVAID();
            String aaid = supplier.getAAID();
            supplier.shutDown();
            if (callback != null) {
                callback.onIdsResult(oaid, vaid, aaid);
            }
        }
    }
}
