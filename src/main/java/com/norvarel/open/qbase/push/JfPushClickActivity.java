/*
 * Target of a push notification tap: it reads the "extra" string that PushNotifier.handleMessage
 * put in the intent, reports it to the registered listener as a click, records a push_click
 * tracking event, and then closes itself at once.
 */
package com.norvarel.open.qbase.push;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.norvarel.open.qbase.R;
import com.norvarel.framework.core.log.Logger;

public class JfPushClickActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jfpush_click);
        handleIntent();
        finish();
    }

    private void handleIntent() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            String extra = getIntent().getExtras().getString("extra");
            Logger.info("JFPush", "个推extra" + extra);
            // An empty or missing extra skips both the listener call and the tracking event.
            if (!TextUtils.isEmpty(extra)) {
                PushRegistry.getCallback().onClickNotification(this, true, extra);
                PushNotifier.trackPushEvent(this, "push_click", extra, "");
            }
        }
    }
}
