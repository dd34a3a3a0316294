package com.norvarel.game.words.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.norvarel.game.words.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationDialogTest {

    @Test
    public void closesThroughOpenSettings() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        final List<View> settingClicks = new ArrayList<>();
        NotificationDialog dialog = new NotificationDialog(activity, new NotificationDialog.OpenSettingListener() {
            @Override
            public void onSettingClick(View v) {
                settingClicks.add(v);
            }
        });
        dialog.show();
        ShadowLooper.idleMainLooper();
        assertEquals("别错过金币", ((TextView) dialog.findViewById(R.id.tv_notification_title)).getText().toString());

        // back does not close it
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());

        // a dismiss within 500 ms of showing is ignored
        Thread.sleep(500);
        dialog.findViewById(R.id.btn_open_setting).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, settingClicks.size());
    }
}
