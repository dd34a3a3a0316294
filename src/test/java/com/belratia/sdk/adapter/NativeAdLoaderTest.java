/*
 * Loads every ad format through one TTObNative created from TTObSdk.init, with a single Recorder
 * collecting each loaded ad and each error message, then counts the arrived ads by exact runtime
 * class to check which adapter each format returns. The slot asks for two ads: the four list
 * formats must deliver two each, and the single-ad formats one each. A reward-video request with
 * an empty slot checks the refusal path. Afterwards, a loaded feed ad shows that reads and click
 * callbacks pass through the adapter.
 */
package com.belratia.sdk.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.belratia.sdk.api.TTBannerOb;
import com.belratia.sdk.api.TTDrawFeedOb;
import com.belratia.sdk.api.TTFeedOb;
import com.belratia.sdk.api.TTFullScreenVideoOb;
import com.belratia.sdk.api.TTInteractionOb;
import com.belratia.sdk.api.TTNativeExpressOb;
import com.belratia.sdk.api.TTNativeOb;
import com.belratia.sdk.api.TTObNative;
import com.belratia.sdk.api.TTSplashOb;
import com.belratia.sdk.api.config.TTObConfig;
import com.belratia.sdk.api.config.TTObSdk;
import com.belratia.sdk.api.model.TTObSlot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeAdLoaderTest {

    @Test
    public void everyFormatLoadsThroughItsAdapter() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        TTObNative loader = TTObSdk.init(activity, new TTObConfig.Builder().appId("5000001").build())
                .createObNative(activity);
        // The count of 2 is why the native, feed, draw feed and express assertions expect two ads
        // each.
        TTObSlot slot = new TTObSlot.Builder().setCodeId("901").setObCount(2).build();
        Recorder recorder = new Recorder();
        loader.loadNativeOb(slot, recorder);
        loader.loadFeedOb(slot, recorder);
        loader.loadDrawFeedOb(slot, recorder);
        loader.loadNativeExpressOb(slot, recorder);
        loader.loadInteractionOb(slot, recorder);
        loader.loadFullScreenVideoOb(slot, recorder);
        // The Recorder's onTimeout does nothing, so a splash timeout would show up only as a
        // missing splash ad in the counts.
        loader.loadSplashOb(slot, recorder, 3000);
        loader.loadBannerOb(slot, recorder);
        // This slot has no code id, so the request must fail; its listener writes into the same
        // errors list the Recorder uses.
        loader.loadRewardVideoOb(new TTObSlot.Builder().build(), new TTObNative.RewardVideoObListener() {
            @Override
            public void onError(int code, String message) {
                recorder.errors.add(message);
            }

            @Override
            public void onRewardVideoObLoad(com.belratia.sdk.api.TTRewardVideoOb ad) {
            }

            @Override
            public void onRewardVideoCached() {
            }
        });
        // Runs any load callbacks posted to the main looper, so every result is in the recorder
        // before the counts are checked.
        ShadowLooper.idleMainLooper();

        // count compares exact classes, so each assertion pins the concrete adapter type a format
        // produces, not merely a supertype.
        assertEquals(2, count(recorder.ads, NativeAdWrapper.class));
        assertEquals(2, count(recorder.ads, FeedObAdapter.class));
        assertEquals(2, count(recorder.ads, DrawFeedObAdapter.class));
        assertEquals(2, count(recorder.ads, ExpressObAdapter.class));
        assertEquals(1, count(recorder.ads, InteractionObAdapter.class));
        assertEquals(1, count(recorder.ads, FullScreenVideoObAdapter.class));
        assertEquals(1, count(recorder.ads, SplashObAdapter.class));
        assertEquals(1, count(recorder.ads, BannerObAdapter.class));
        // Beyond its type, the banner adapter must also supply a non-null view.
        assertNotNull(((TTBannerOb) find(recorder.ads, BannerObAdapter.class)).getBannerView());
        // a slot without a code id is refused
        assertEquals("[invalid code id]", recorder.errors.toString());

        // a feed ad forwards to the core ad its adapter was made with
        TTFeedOb feed = (TTFeedOb) find(recorder.ads, FeedObAdapter.class);
        // The title is read through the adapter, so this checks that a plain getter reaches the
        // core ad.
        assertEquals("Ad", feed.getTitle());
        FrameLayout container = new FrameLayout(activity);
        View button = new View(activity);
        final List<TTNativeOb> clicked = new ArrayList<>();
        // The container and button are new views, unattached to any window, so the click below is
        // delivered only by the listener wiring itself.
        feed.registerViewForInteraction(container, button, new TTNativeOb.ObInteractionListener() {
            @Override
            public void onObClicked(View view, TTNativeOb ad) {
                clicked.add(ad);
            }

            @Override
            public void onObCreativeClick(View view, TTNativeOb ad) {
            }

            @Override
            public void onObShow(TTNativeOb ad) {
            }
        });
        // The listener must receive an ad equal to the adapter itself, since contains compares
        // with equals.
        button.performClick();
        assertTrue(clicked.contains(feed));
    }

    /**
     * Uses getClass() ==, so an instance of a subclass of type is not counted.
     */
    private static int count(List<Object> ads, Class<?> type) {
        int n = 0;
        for (Object ad : ads) {
            if (ad.getClass() == type) n++;
        }
        return n;
    }

    /**
     * Returns the first ad of exactly that class, or null; the callers dereference the result, so
     * a missing ad fails as a NullPointerException.
     */
    private static Object find(List<Object> ads, Class<?> type) {
        for (Object ad : ads) {
            if (ad.getClass() == type) return ad;
        }
        return null;
    }

    /**
     * One listener for all eight format callbacks, keeping ads in arrival order; the cached and
     * timeout callbacks record nothing.
     */
    private static class Recorder implements TTObNative.NativeObListener, TTObNative.FeedObListener,
            TTObNative.DrawFeedObListener, TTObNative.NativeExpressObListener,
            TTObNative.InteractionObListener, TTObNative.FullScreenVideoObListener,
            TTObNative.SplashObListener, TTObNative.BannerObListener {
        final List<Object> ads = new ArrayList<>();
        final List<String> errors = new ArrayList<>();

        /**
         * Every format's errors end up in this single list, so the single-entry error assertion
         * also shows that no other format failed.
         */
        @Override
        public void onError(int code, String message) {
            errors.add(message);
        }

        @Override
        public void onNativeObLoad(List<TTNativeOb> list) {
            ads.addAll(list);
        }

        @Override
        public void onFeedObLoad(List<TTFeedOb> list) {
            ads.addAll(list);
        }

        @Override
        public void onDrawFeedObLoad(List<TTDrawFeedOb> list) {
            ads.addAll(list);
        }

        @Override
        public void onNativeExpressObLoad(List<TTNativeExpressOb> list) {
            ads.addAll(list);
        }

        @Override
        public void onInteractionObLoad(TTInteractionOb ad) {
            ads.add(ad);
        }

        @Override
        public void onFullScreenVideoObLoad(TTFullScreenVideoOb ad) {
            ads.add(ad);
        }

        @Override
        public void onFullScreenVideoCached() {
        }

        @Override
        public void onTimeout() {
        }

        @Override
        public void onSplashObLoad(TTSplashOb ad) {
            ads.add(ad);
        }

        @Override
        public void onBannerObLoad(TTBannerOb ad) {
            ads.add(ad);
        }
    }
}
