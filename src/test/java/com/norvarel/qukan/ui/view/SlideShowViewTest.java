/*
 * Builds a SlideShowView with a three-item adapter whose pages are NetworkImageViews, then checks
 * the pager and dot row it creates, the auto-play timing, that turning auto-play off holds the
 * current page, and that the selected dot is drawn as a full-width rounded rect. Auto-play runs on
 * main-looper delays, so the test moves Robolectric's clock forward with idleMainLooper, and the
 * finally block turns auto-play off so no delayed step outlives the test.
 */
package com.norvarel.qukan.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.norvarel.qukan.ui.R;
import com.norvarel.qukan.ui.imageloader.view.NetworkImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SlideShowViewTest {

    /**
     * Minimal holder; createHolder fills its image and itemView fields.
     */
    static class Holder extends SlideShowView.PageHolder {
    }

    @Test
    public void showsItsPagesCyclesThemAndStops() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A separate view given a null adapter must not throw before the real one is built.
        new SlideShowView(activity, null).setSlideAdapter(null);
        SlideShowView slides = new SlideShowView(activity, null);
        activity.setContentView(slides);
        slides.setSlideItemStyle(1);
        SlideShowView.SlideViewAdapter<Integer, Holder> adapter = new SlideShowView.SlideViewAdapter<Integer, Holder>() {
            @Override
            public Holder createHolder(int pos, ViewGroup root) {
                Holder holder = new Holder();
                holder.image = new NetworkImageView(activity);
                holder.image.setImage(R.color.white);
                holder.itemView = holder.image;
                return holder;
            }

            @Override
            public boolean isAdapterCompatible(SlideShowView.SlideViewAdapter adapter) {
                return true;
            }
        };
        // Three items give three pager pages and three dots, as asserted below.
        adapter.items = Arrays.asList(1, 2, 3);
        slides.setSlideAdapter(adapter);
        ShadowLooper.idleMainLooper();

        ViewPager pager = slides.findViewById(R.id.vslideview_viewpager);
        LinearLayout dots = slides.findViewById(R.id.vslideview_lin_dots);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());
        assertTrue(dots.getChildAt(0) instanceof SlideItemView);
        try {
            slides.setAutoPlay(true);
            // Five seconds of clock move the pager from page 0 to 1 and select dot 1; ten more
            // seconds take two more steps, 1 to 2 and 2 back to 0.
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            assertEquals(1, pager.getCurrentItem());
            assertTrue(dots.getChildAt(1).isSelected());
            ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
            assertEquals(0, slides.getCurrentItem());

            // the delayed form stops when told too
            slides.setAutoPlayAndStart(true);
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            assertEquals(1, pager.getCurrentItem());
            // After this, 20 more seconds must leave the page at 1.
            slides.setAutoPlay(false);
            ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
            assertEquals(1, pager.getCurrentItem());

            // with auto-play off, neither a lifted finger nor a new period starts it
            pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
            // A shorter period would move several pages in 20 seconds if the cycle were running;
            // the page must still be 1.
            slides.setTimePeriod(2);
            ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
            assertEquals(1, pager.getCurrentItem());

            // the selected dot is a pill from edge to edge, after a new layout too
            View dot = dots.getChildAt(1);
            for (int layout = 0; layout < 2; layout++) {
                final RectF[] pill = new RectF[1];
                // A Canvas that only records the rect passed to drawRoundRect; the dot must draw
                // one from 0 to its width, and the loop checks it again after requestLayout and an
                // idle.
                dot.draw(new Canvas() {
                    @Override
                    public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
                        pill[0] = rect;
                    }
                });
                assertEquals(0, pill[0].left, 0);
                assertEquals(dot.getWidth(), pill[0].right, 0);
                dot.requestLayout();
                ShadowLooper.idleMainLooper();
            }
        } finally {
            // Auto-play is switched off even when an assertion fails, so no delayed step is left
            // on the looper.
            slides.setAutoPlay(false);
        }
    }
}
