// Stands in for the Toutiao AppLog SDK's config builder (com.ss.android.common.applog.e), which no
// registry serves: a(Context) starts one, a(String) sets the app id, b(String) the channel, a(int)
// the aid, a() finishes it for b.a(e).
package com.ss.android.common.applog;

import android.content.Context;

public class e {

    final Context context;
    String appId;
    String channel;
    int aid;

    private e(Context context) {
        this.context = context.getApplicationContext();
    }

    public static e a(Context context) {
        return new e(context);
    }

    public e a(String appId) {
        this.appId = appId;
        return this;
    }

    public e b(String channel) {
        this.channel = channel;
        return this;
    }

    public e a(int aid) {
        this.aid = aid;
        return this;
    }

    public e a() {
        return this;
    }
}
