/*
 * One app-wide instance starts an IdentifierListener with the application context and, when the
 * listener calls back, saves the three identifiers through IdentifierStore. getOaid reads the
 * saved value back. It needs initIdentifier to have run first, because the context is only set
 * there.
 */
package com.norvarel.open.manager;

import android.content.Context;
import android.util.Log;

import com.norvarel.open.identifier.IdentifierListener;
import com.norvarel.open.identifier.IdentifierStore;

/**
 * Reads the device identifiers through the identifier SDK and keeps them in IdentifierStore.
 */
public class JFIdentifierManager implements IdentifierListener.IdentifierCallback {

    private static final JFIdentifierManager instance = new JFIdentifierManager();

    private Context context;

    public static JFIdentifierManager getInstance() {
        return instance;
    }

    public void initIdentifier(Context context) {
        // The application context is kept so that the long-lived singleton does not hold on to an
        // activity passed in.
        this.context = context.getApplicationContext();
        new IdentifierListener(this).start(this.context);
    }

    @Override
    public void onIdTime(long time) {
        Log.d("JFIdentifierManager", "ids read in " + time + " ms");
    }

    @Override
    public void onIdsResult(String oaid, String vaid, String aaid) {
        // Each value is saved as delivered, replacing whatever was stored before.
        IdentifierStore.saveOaid(context, oaid);
        IdentifierStore.saveVaid(context, vaid);
        IdentifierStore.saveAaid(context, aaid);
    }

    /**
     * The stored OAID, or "" before one was read.
     */
    public String getOaid() {
        return context == null ? "" : IdentifierStore.getOaid(context);
    }
}
