/*
 * Reads the channel and version from the manifest, maps the active network to NetworkUtil's codes,
 * and checks the SMS resend cooldown from a stored send time. Network states are set through the
 * ConnectivityManager shadow, and the cooldown state through SpUtils.
 */
package com.norvarel.framework.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.norvarel.framework.core.common.App;
import com.norvarel.open.biz.login.ui.helper.SendCodeThrottle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class AppInfoTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void readsChannelAndVersionFromTheManifest() {
        // The version getters take no context, so App must hold the application before they are
        // called.
        App.setApplicationContext(app);

        assertEquals("10000", ApkInstaller.getChannel(app));
        assertEquals("1.2.1.000.0220.1638", ApkInstaller.getVersionName());
        assertEquals(10201000, ApkInstaller.getVersionCode());
    }

    @Test
    public void networkTypeCodesFollowTheActiveNetwork() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // An active Wi-Fi network maps to 1.
        assertEquals(1, NetworkUtil.getNetworkType(app));

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        // A mobile network of LTE type maps to 4.
        assertEquals(4, NetworkUtil.getNetworkType(app));
        assertTrue(NetworkUtil.isNetworkConnected(app));

        // With no active network, the code is 0 and the device counts as not connected.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(0, NetworkUtil.getNetworkType(app));
        assertFalse(NetworkUtil.isNetworkConnected(app));
    }

    @Test
    public void resendCooldownReadsTheStoredSendTime() {
        long[] left = new long[1];
        // Nothing is stored under the key yet, so there is no cooldown.
        assertFalse(SendCodeThrottle.isInCooldown(app, "key_sms_bind", left));

        // Records a send 15 s in the past.
        SpUtils.putValue(app, "key_sms_bind", System.currentTimeMillis() - 15000L);

        assertTrue(SendCodeThrottle.isInCooldown(app, "key_sms_bind", left));
        // 45000 ms left after 15 s implies a 60 s cooldown (60000 - 15000); the 44000 lower bound
        // allows for time passing between the write and the check.
        assertTrue(left[0] > 44000L && left[0] <= 45000L);
    }
}
