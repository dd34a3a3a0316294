/*
 * Checks how QkTextureRenderView sizes itself for each aspect ratio setting and rotation, and
 * which calls its surface texture listener makes on registered render callbacks. Every measurement
 * uses the same AT_MOST specs of 1080 by 1920, so only the video size, ratio setting and rotation
 * differ between checks. The callback part replays the texture's available, size change, destroyed
 * and available events and checks the recorded calls in order, along with the texture the holder
 * reports afterwards.
 */
package com.norvarel.open.qbase.videoplayer.ijk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.SurfaceTexture;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QkTextureRenderViewTest {

    @Test
    public void measuresPerAspectModeAndTellsCallbacksOfTheSurface() {
        QkTextureRenderView view = new QkTextureRenderView(RuntimeEnvironment.getApplication(), null);
        view.setVideoSize(1920, 1080);
        int width = MeasureSpec.makeMeasureSpec(1080, MeasureSpec.AT_MOST);
        int height = MeasureSpec.makeMeasureSpec(1920, MeasureSpec.AT_MOST);
        // 1920x1080 fitted into 1080 wide gives a height of 1080 × 1080 / 1920 = 607.5, kept as
        // 607.
        assertSize(view, width, height, 1080, 607); // fit
        view.setAspectRatio(1);
        // Filling the 1920 height gives a width of 1920 × 1920 / 1080 ≈ 3413.3, kept as 3413,
        // which is wider than the spec allows.
        assertSize(view, width, height, 3413, 1920); // fill
        view.setAspectRatio(4);
        view.setVideoSize(1440, 1080);
        // A 1440x1080 video still measures as 1080 by 607, the same as the 1920x1080 fit.
        assertSize(view, width, height, 1080, 607); // 16:9 whatever the video
        view.setAspectRatio(0);
        view.setVideoSize(1920, 1080);
        view.setVideoRotation(90);
        // With a rotation of 90 the width and height specs are swapped, so the 1920x1080 video
        // fits its 1920 by 1080 space exactly.
        assertSize(view, width, height, 1920, 1080); // the specs are swapped

        List<String> calls = new ArrayList<>();
        SurfaceTexture texture = new SurfaceTexture(0);
        view.addRenderCallback(new RenderView.RenderCallback() {
            @Override
            public void onSurfaceDestroyed(RenderView.SurfaceHolder holder) {
                calls.add("destroyed");
            }

            @Override
            public void onSurfaceChanged(RenderView.SurfaceHolder holder, int w, int h) {
                // This overload adds " elsewhere" when the holder does not report the first
                // texture, so the expected list also shows which texture each size change refers
                // to.
                calls.add("changed " + w + "x" + h + (holder.getSurfaceTexture() == texture ? "" : " elsewhere"));
            }

            @Override
            public void onSurfaceChanged(RenderView.SurfaceHolder holder, int format, int w, int h) {
                calls.add("changed " + w + "x" + h);
            }

            @Override
            public void onSurfaceAvailable(RenderView.SurfaceHolder holder) {
                calls.add("available");
            }
        });
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 320, 180);
        view.getSurfaceTextureListener().onSurfaceTextureSizeChanged(texture, 640, 360);
        // attached again, the view shows the texture it kept
        view.getSurfaceTextureListener().onSurfaceTextureDestroyed(texture);
        // The second availability, with a new texture, yields only a size change: no second
        // "available" entry, and the holder keeps the first texture.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(1), 640, 360);
        assertEquals(Arrays.asList("available", "changed 320x180", "changed 640x360", "destroyed", "changed 640x360"), calls);
        assertSame(texture, view.getSurfaceHolder().getSurfaceTexture());
    }

    /**
     * Measures with the given specs and compares both measured sizes as one "WxH" string, so a
     * failure shows both values.
     */
    private static void assertSize(QkTextureRenderView view, int widthSpec, int heightSpec, int width, int height) {
        view.measure(widthSpec, heightSpec);
        assertEquals(width + "x" + height, view.getMeasuredWidth() + "x" + view.getMeasuredHeight());
    }
}
