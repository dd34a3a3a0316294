/*
 * Exercises ImageLoader and NetworkImageView against a local HTTP server that serves a generated
 * PNG and GIF, checking the drawable each option leaves in the view and the result the callback
 * reports. setUp starts the server on a free port, builds an activity with a FrameLayout root, and
 * registers a data-tracker provider whose postString records each posted batch in posted. Loads
 * finish on Glide's threads, so each step starts a load and then calls awaitResult, which pumps
 * the main looper until the shared callback has appended ok or failed to results.
 */
package com.norvarel.qukan.ui.imageloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.norvarel.framework.core.service.ServiceManager;
import com.norvarel.platform.datatracker.DataTracker;
import com.norvarel.platform.datatracker.HttpRequestCallback;
import com.norvarel.platform.datatracker.IDataTrackerProvider;
import com.norvarel.platform.datatracker.IStrategy;
import com.norvarel.qukan.ui.R;
import com.norvarel.qukan.ui.imageloader.options.ImageLoadCallback;
import com.norvarel.qukan.ui.imageloader.options.ImageLoaderOptions;
import com.norvarel.qukan.ui.imageloader.view.NetworkImageView;
import com.norvarel.qukan.ui.round.RoundCornersTransformation;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    private HttpServer server;
    private String base;
    private FragmentActivity activity;
    private FrameLayout root;
    /**
     * Gets one entry per finished load from callback; awaitResult compares its size before and
     * after a load, so a load awaited that way must use this callback or the wait fails.
     */
    private final List<String> results = new ArrayList<>();
    /**
     * The content string of each batch the tracker posts, in order; the failure check reads the
     * last one.
     */
    private final List<String> posted = new ArrayList<>();

    private final ImageLoadCallback callback = new ImageLoadCallback() {
        @Override
        public void onSuccess() {
            results.add("ok");
        }

        @Override
        public void onFailed(String message) {
            results.add("failed");
        }
    };

    @Before
    public void setUp() throws Exception {
        final byte[] png = image("png");
        final byte[] gif = image("gif");
        // Port 0 lets the system pick a free port; base is built from the bound address once the
        // server has started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // A path ending in .png or .gif gets the matching bytes; any other path, and any path
            // under /missing, answers 404 with no body (length -1), so /missing.png fails even
            // though it ends in .png.
            byte[] body = path.endsWith(".png") ? png : path.endsWith(".gif") ? gif : null;
            if (path.startsWith("/missing") || body == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();

        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        root = new FrameLayout(activity);
        activity.setContentView(root);
        // The provider's tracker URL points at the test server, but its postString only records
        // the content it is given.
        DataTracker.init(activity);
        ServiceManager.register(IDataTrackerProvider.class, new IDataTrackerProvider() {
            public boolean isDebugMode() { return false; }
            public String getMemberId() { return "m1"; }
            public long getGlobalTimestamp() { return 1L; }
            public String getVestName() { return "words"; }
            public String getTrackerUrl() { return base + "/track"; }
            public IStrategy getTrackerStrategy() {
                return new IStrategy() {
                    public int getPostMaxEventCount() { return 10; }
                    public long getPostPeriodSeconds() { return 1; }
                    public int getBatchEventCount() { return 1; }
                };
            }
            public void postString(String url, Map<String, String> headers, String content, HttpRequestCallback cb) {
                posted.add(content);
            }
        });
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Draws a 24 by 16 image, red where x is 0 to 11 and blue from 12 to 23, and encodes it with
     * ImageIO in the given format, so both served files are 24 wide.
     */
    private static byte[] image(String format) throws Exception {
        BufferedImage image = new BufferedImage(24, 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 24; x++) {
            for (int y = 0; y < 16; y++) {
                image.setRGB(x, y, x < 12 ? 0xff0000 : 0x0000ff);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }

    /**
     * Every view gets a fixed 40 by 40 layout in root; the width check on the rounded view expects
     * 40, the view's width, not the image's 24.
     */
    private <V extends ImageView> V view(V view) {
        root.addView(view, new FrameLayout.LayoutParams(40, 40));
        return view;
    }

    /** Runs main-looper work until a load ends (Glide decodes on its own threads). */
    private String awaitResult() throws InterruptedException {
        // Polls up to 500 times with 10 ms sleeps, about five seconds, stopping as soon as results
        // grows; the final idle runs any work posted along with the last result, and the newest
        // entry is returned.
        int before = results.size();
        for (int i = 0; i < 500 && results.size() == before; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
        assertTrue("load did not end", results.size() > before);
        return results.get(results.size() - 1);
    }

    @Test
    public void loadsFromTheServerWithEachOption() throws Exception {
        // plain ImageView: placeholder, error, cross fade, callback
        ImageView plain = view(new ImageView(activity));
        // Cross fade must leave a TransitionDrawable in the view once the load succeeds.
        ImageLoader.with(activity).load(base + "/a.png").placeholder(R.color.color_image_loading)
                .error(R.color.color_image_load_error).crossFade(true).setCallback(callback).into(plain);
        assertEquals("ok", awaitResult());
        assertTrue(plain.getDrawable() instanceof TransitionDrawable);

        // rounded corners of one side, with the rounded placeholder as thumbnail
        ImageView corners = view(new ImageView(activity));
        corners.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // With CENTER_CROP and rounding of the left side, the drawable is expected at the view's
        // 40 width rather than the source's 24, so the result is scaled to the view.
        ImageLoader.with(activity).load(base + "/b.png").roundingRadius(6)
                .cornerType(RoundCornersTransformation.CornerType.LEFT)
                .placeholder(R.color.color_image_loading).setCallback(callback).into(corners);
        assertEquals("ok", awaitResult());
        assertEquals(40, corners.getDrawable().getIntrinsicWidth());

        // NetworkImageView: circle with border, blur, rounding, gif with a loop count
        NetworkImageView circle = view(new NetworkImageView(activity));
        // Circle with a white 2 px border, sized 40 by 40, is expected to end as a plain
        // BitmapDrawable with no transition.
        circle.setImageWidthAndHeight(40, 40).asCircle().setImageLoadListener(callback);
        circle.setBorder(2, 0xffffffff);
        circle.setImage(base + "/c.png");
        assertEquals("ok", awaitResult());
        assertTrue(circle.getDrawable() instanceof BitmapDrawable);

        NetworkImageView blur = view(new NetworkImageView(activity));
        blur.asBlur().setRoundingRadius(4).setImageLoadListener(callback);
        blur.setImage(base + "/d.png");
        assertEquals("ok", awaitResult());
        assertNotNull(blur.getDrawable());

        NetworkImageView gif = view(new NetworkImageView(activity));
        // The GIF must come back as Glide's GifDrawable, here with a loop count of 2.
        gif.asGif().setGifLoopCount(2).setImageLoadListener(callback);
        gif.setImage(base + "/e.gif");
        assertEquals("ok", awaitResult());
        Drawable drawable = gif.getDrawable();
        assertTrue(drawable instanceof GifDrawable);

        // a failed load shows the error colour and is reported as statistic 10005
        NetworkImageView missing = view(new NetworkImageView(activity));
        missing.setImageLoadListener(callback);
        // The server answers 404 for /missing paths, so this load fails and the callback reports
        // failed.
        missing.setImage(base + "/missing.png");
        assertEquals("failed", awaitResult());
        // the app's own page events may share the post: the failure is the last event
        JSONArray batch = new JSONArray(posted.get(posted.size() - 1));
        // status is compared as the string "0", and unique must be the full URL the view was
        // given.
        JSONObject event = batch.getJSONObject(batch.length() - 1);
        assertEquals(10005, event.getInt("cmd"));
        assertEquals("0", event.getString("status"));
        assertEquals(base + "/missing.png", event.getString("unique"));
    }

    @Test
    public void eachViewGivenShowsItsImage() throws Exception {
        // one builder into a second view loads into that view
        ImageView first = view(new ImageView(activity));
        ImageView second = view(new ImageView(activity));
        // One builder holding the URL and callback is reused for two views; the second into is not
        // awaited, so a single main-looper idle must be enough for its drawable to be set.
        ImageLoaderOptions.Builder builder = ImageLoader.with(activity).load(base + "/f.png").setCallback(callback);
        builder.into(first);
        assertEquals("ok", awaitResult());
        builder.into(second); // from the memory cache, at once
        ShadowLooper.idleMainLooper();
        assertNotNull(second.getDrawable());

        // a bitmap load with rounded corners into a view that is not an ImageView
        // becomes its background
        View plain = new View(activity);
        root.addView(plain, new FrameLayout.LayoutParams(40, 40));
        // asBitmap with corners on all sides into a plain View: the result is expected as the
        // view's background, a BitmapDrawable.
        ImageLoader.with(activity).load(base + "/g.png").asBitmap().cornerType(RoundCornersTransformation.CornerType.ALL)
                .setCallback(callback).into(plain);
        assertEquals("ok", awaitResult());
        assertTrue(plain.getBackground() instanceof BitmapDrawable);

        // top crop fills the width and keeps the top of an image taller than the view, set
        // before the view's first layout
        NetworkImageView top = new NetworkImageView(activity);
        // Scale type and image are set before the view is added, so the matrix must already be
        // right at its first layout in a 40 by 10 frame.
        top.setCustomScaleType(NetworkImageView.SCALE_TYPE_TOP_CROP);
        top.setImage(R.drawable.login_icon_close);
        root.addView(top, new FrameLayout.LayoutParams(40, 10));
        ShadowLooper.idleMainLooper();
        float[] values = new float[9];
        top.getImageMatrix().getValues(values);
        // Top crop scales by view width over drawable width, e.g. 40 over an intrinsic width of 20
        // gives 2, and leaves the vertical translation at 0 so the image's top edge stays at the
        // view's top.
        assertEquals(40f / top.getDrawable().getIntrinsicWidth(), values[Matrix.MSCALE_X], 0.01);
        assertEquals(0, values[Matrix.MTRANS_Y], 0.01);
    }
}
