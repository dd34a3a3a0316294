/*
 * Exercises PangolinAdManager's banner and rewarded-video flows under Robolectric. Events is both
 * the ad callback and a list of what it heard, written as "kind adType" plus a code or reward
 * flag, so a whole sequence can be compared as one string. setUp initialises the SDK and gives the
 * activity a FrameLayout. The callback hands that layout back as the banner's host.
 */
package com.norvarel.game.words.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.core.AdView;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PangolinAdManagerTest {
    private Activity activity;
    private FrameLayout container;
    private Events events;

    @Before
    public void setUp() {
        PangolinAdManager.init(RuntimeEnvironment.getApplication());
        assertTrue(PangolinAdManager.isInitialized());
        activity = Robolectric.setupActivity(Activity.class);
        container = new FrameLayout(activity);
        activity.setContentView(container);
        events = new Events(container);
    }

    @Test
    public void bannerShowsRotatesAndGoes() {
        // param builds the request from JSON through Gson, so only adType and codeId are set.
        PangolinAdManager.loadAd(activity, param("banner", "901"), events);
        ShadowLooper.idleMainLooper();
        View first = container.getChildAt(0);
        first.performClick();
        // Moving the clock 30 seconds triggers a rotation, which puts a new banner view in place
        // and reports another show.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertNotSame(first, container.getChildAt(0));
        assertEquals("[load banner, show banner, click banner, show banner]", events.toString());

        // a dislike reason removes the banner and tells the page
        ((AdView) container.getChildAt(0)).getCloseView().performClick();
        // Picking the first dislike reason from the dialog removes the banner and reports a close
        // with reward false.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(0, container.getChildCount());
        assertTrue(events.toString().endsWith("close banner false]"));

        // hiding removes it, and it does not come back on the next rotation
        PangolinAdManager.loadAd(activity, param("banner", "901"), events);
        ShadowLooper.idleMainLooper();
        // After destroyAd, the 30-second advance finds no banner to rotate, so the container stays
        // empty.
        PangolinAdManager.destroyAd(activity, param("banner", "901"), events);
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertEquals(0, container.getChildCount());

        events.clear();
        // Three bad requests follow. The first uses the application context instead of an
        // activity. The second has no banner host, and anything it reports goes to its own Events
        // list, not this one. The third has an empty code id. Only codes 1 and 40001 reach this
        // list.
        PangolinAdManager.loadAd(RuntimeEnvironment.getApplication(), param("banner", "901"), events);
        PangolinAdManager.loadAd(activity, param("banner", "901"), new Events(null));
        PangolinAdManager.loadAd(activity, param("banner", ""), events);
        ShadowLooper.idleMainLooper();
        assertEquals("[error banner 1, error banner 40001]", events.toString());
    }

    @Test
    public void rewardVideoVerifiesTheRewardOnClose() {
        PangolinAdManager.loadAd(activity, param("reward", "902"), events);
        // a second request while one loads is refused
        PangolinAdManager.loadAd(activity, param("reward", "902"), events);
        ShadowLooper.idleMainLooper();
        // Fifteen seconds lets the video play to its end, so the close that follows verifies the
        // reward.
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        closeLatestDialog();
        assertEquals("[error reward 2, load reward, show reward, close reward true]", events.toString());

        // closed before the end: no reward; then errors are reported as "reward"
        events.clear();
        PangolinAdManager.loadAd(activity, param("reward", "902"), events);
        ShadowLooper.idleMainLooper();
        // Closing at once, before the video ends, reports the close with no reward.
        closeLatestDialog();
        PangolinAdManager.loadAd(RuntimeEnvironment.getApplication(), param("reward", "902"), events);
        PangolinAdManager.loadAd(activity, param("reward", ""), events);
        ShadowLooper.idleMainLooper();
        assertEquals("[load reward, show reward, close reward false, error reward 1, error reward 40001]",
                events.toString());
    }

    private static void closeLatestDialog() {
        // The ad view is the first child of the video dialog's content frame. Its close view is
        // clicked as a user would.
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ((AdView) content.getChildAt(0)).getCloseView().performClick();
        ShadowLooper.idleMainLooper();
    }

    private static PangolinAdParam param(String adType, String codeId) {
        return new Gson().fromJson("{\"adType\":\"" + adType + "\",\"codeId\":\"" + codeId + "\"}",
                PangolinAdParam.class);
    }

    /**
     * The list records each callback in the order the SDK makes it. bannerView may be null to test
     * a request with no host.
     */
    private static class Events extends ArrayList<String> implements AdCallback {
        private final ViewGroup bannerView;

        Events(ViewGroup bannerView) {
            this.bannerView = bannerView;
        }

        @Override
        public ViewGroup getBannerView() {
            return bannerView;
        }

        @Override
        public void onShow(String adType) {
            add("show " + adType);
        }

        @Override
        public void onError(String adType, int code, String message) {
            add("error " + adType + " " + code);
        }

        @Override
        public void onClose(String adType, boolean rewardVerify) {
            add("close " + adType + " " + rewardVerify);
        }

        @Override
        public void onClick(String adType) {
            add("click " + adType);
        }

        @Override
        public void onLoaded(String adType) {
            add("load " + adType);
        }
    }
}
