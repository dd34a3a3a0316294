package com.norvarel.qukan.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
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

    static class Holder extends SlideShowView.PageHolder {
    }

    @Test
    public void showsItsPagesCyclesThemAndStops() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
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
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            assertEquals(1, pager.getCurrentItem());
            assertTrue(dots.getChildAt(1).isSelected());
            ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
            assertEquals(0, slides.getCurrentItem());

            // the delayed form stops when told too
            slides.setAutoPlayAndStart(true);
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            assertEquals(1, pager.getCurrentItem());
            slides.setAutoPlay(false);
            ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
            assertEquals(1, pager.getCurrentItem());
        } finally {
            slides.setAutoPlay(false);
        }
    }
}
