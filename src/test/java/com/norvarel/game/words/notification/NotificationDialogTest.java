/*
 * Shows NotificationDialog twice and checks its close and open-settings buttons. It checks that a
 * close within 500 ms of showing is ignored, that back is ignored, and that the listener runs only
 * for settings. It also checks that every show and click lands in the DataTracker queue under the
 * page "Game/NotificationDialog".
 */
package com.norvarel.game.words.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.norvarel.game.words.R;
import com.norvarel.platform.datatracker.DataTracker;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationDialogTest {

    @Test
    public void closesThroughCloseOrOpenSettings_andReportsEach() throws Exception {
        // The tracker's static queue is read in place and emptied, so only this test's events are
        // counted.
        List<JSONObject> queue = ReflectionHelpers.getStaticField(DataTracker.class, "queue");
        queue.clear();
        Activity activity = Robolectric.setupActivity(Activity.class);
        final List<View> settingClicks = new ArrayList<>();
        NotificationDialog.OpenSettingListener listener = new NotificationDialog.OpenSettingListener() {
            @Override
            public void onSettingClick(View v) {
                settingClicks.add(v);
            }
        };
        ShadowLooper.idleMainLooper();
        NotificationDialog dialog = new NotificationDialog(activity, listener);
        dialog.show();
        // a dismiss within 500 ms of showing is ignored
        dialog.findViewById(R.id.btn_open_close).performClick();
        assertTrue(dialog.isShowing());
        assertEquals("别错过金币", ((TextView) dialog.findViewById(R.id.tv_notification_title)).getText().toString());

        // back does not close it
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());

        // The test waits out the 500 ms in real time with Thread.sleep.
        Thread.sleep(500);
        dialog.findViewById(R.id.btn_open_close).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(0, settingClicks.size());

        dialog = new NotificationDialog(activity, listener);
        dialog.show();
        Thread.sleep(500);
        dialog.findViewById(R.id.btn_open_setting).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, settingClicks.size());

        List<String> reported = new ArrayList<>();
        for (JSONObject event : queue) {
            if ("Game/NotificationDialog".equals(event.optString("page"))) {
                reported.add(event.getString("event") + "/" + event.getString("action"));
            }
        }
        // The early close that was ignored is still reported, so "click/close" appears twice for
        // the first dialog.
        assertEquals("[dialog/show, click/close, click/close, dialog/show, click/open]", reported.toString());
    }
}
