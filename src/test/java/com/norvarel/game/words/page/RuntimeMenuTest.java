/*
 * Checks the runtime's menu, loading and error views and its window settings on both hosts by
 * looping over HOSTS in each test. setUp writes the task's config into shared preferences before
 * any page opens, and one test also writes a description that the loading view shows. Touches,
 * clicks in the more dialog and web view client callbacks drive the runtime. Results are read
 * through GamePage.sent, shadow reload counts, started intents and the window's attributes.
 */
package com.norvarel.game.words.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvarel.backend.BackendServer;
import com.norvarel.game.words.R;
import com.norvarel.game.words.ui.WebViewActivity;
import com.norvarel.game.words.ui.X5WebViewActivity;
import com.norvarel.qu.open.Const;
import com.norvarel.qu.open.QWebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * The runtime around the game page, on both hosts the launcher opens (X5 and system web view).
 */
@RunWith(RobolectricTestRunner.class)
public class RuntimeMenuTest {

    /**
     * X5 host first, then the system host. A failing assertion does not say which host it was on.
     */
    private static final List<Class<? extends WebViewActivity>> HOSTS = Arrays.asList(X5WebViewActivity.class, WebViewActivity.class);

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // the game's settings for its task
        app.getSharedPreferences("task_words", Context.MODE_PRIVATE).edit()
                .putString("config", "{\"giftId\":\"g1\",\"more\":[{\"type\":\"game\",\"event\":\"share\",\"title\":\"Share\"}]}")
                .commit();
    }

    @Test
    public void menuButtonsTellThePage_moreRestartsAndOpensFeedback() throws Exception {
        for (Class<? extends WebViewActivity> host : HOSTS) {
            // show_menu "1" shows the floating menu (q_runtime_menu). The loading test uses "2",
            // which shows the side menu instead.
            GamePage page = GamePage.open(host, "show_menu", "1");
            assertEquals(View.VISIBLE, page.view(R.id.q_runtime_menu).getVisibility());

            // a tap on the floating button is the gift; a drag only moves it
            View drag = page.view(R.id.q_runtime_menu_drag);
            // Down and up at the same point with no move between count as a tap, which sends the
            // gift click with the config's "g1".
            touch(drag, MotionEvent.ACTION_DOWN, 0);
            touch(drag, MotionEvent.ACTION_UP, 0);
            assertEquals("miniGameGiftMenuClick [\"g1\"]", page.sent());
            // Kept so the drag below can be shown to evaluate no new script.
            String before = shadowOf(page.web).getLastEvaluatedJavascript();
            touch(drag, MotionEvent.ACTION_DOWN, 0);
            // Moves 100 px along x between down and up, which makes the gesture a drag and not a
            // tap.
            touch(drag, MotionEvent.ACTION_MOVE, 100);
            touch(drag, MotionEvent.ACTION_UP, 100);
            assertEquals(before, shadowOf(page.web).getLastEvaluatedJavascript());

            // more: the game's own item, restart, customer service
            assertEquals(3, more(page).getChildCount());
            // Each more() call clicks the more button again and reads the newest dialog, so every
            // item is clicked on a freshly opened dialog.
            more(page).getChildAt(0).performClick();
            // The sent call doubles as the failure message, so a mismatch shows what the page
            // actually received.
            assertTrue(page.sent(), page.sent().startsWith("miniGameMenuClick") && page.sent().contains("share"));

            int reloads = shadowOf(page.web).getReloadInvocations();
            more(page).getChildAt(1).performClick();
            assertTrue(page.sent(), page.sent().contains("restart"));
            // Restart both tells the page and reloads the web view exactly once.
            assertEquals(reloads + 1, shadowOf(page.web).getReloadInvocations());

            more(page).getChildAt(2).performClick();
            Intent feedback = shadowOf(page.activity).getNextStartedActivity();
            assertEquals(QWebViewActivity.class.getName(), feedback.getComponent().getClassName());
            // Only the URL's prefix is checked, because the rest of the URL varies.
            assertTrue(feedback.getStringExtra(Const.WEBVIEW_URL).startsWith("https://feedback.example/inapp/feedback/"));

            // close with no other task to go back to: the system page closes, the X5 page only
            // goes back in its history
            page.view(R.id.q_runtime_menu_close_btn).performClick();
            assertEquals("miniGameMenuCloseClick []", page.sent());
            // The close is asserted to finish only the system host. The X5 host stays open after
            // the same click.
            assertEquals(host == WebViewActivity.class, page.activity.isFinishing());
        }
    }

    @Test
    public void loadingViewShowsLabelAndIconUntilTheTimeout_errorViewRefreshes() throws Exception {
        // A local server is started so the icon is fetched over HTTP as a real one would be.
        // Stopping it in finally keeps a failure from leaving it running.
        BackendServer server = BackendServer.start();
        try {
            // An 8×8 PNG. Its width is checked later to prove this exact image reached the icon
            // view.
            Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            server.route("/icon.png", exchange -> BackendServer.send(exchange, 200, "image/png", png.toByteArray()));
            // The description sits in the same task file as the config, with the label, the icon
            // URL on the local server and one loading tip.
            app.getSharedPreferences("task_words", Context.MODE_PRIVATE).edit()
                    .putString("description", "{\"label\":\"Words\",\"icon\":\"" + server.url("/icon.png")
                            + "\",\"loadings\":[\"Shuffling letters\"]}")
                    .commit();
            for (Class<? extends WebViewActivity> host : HOSTS) {
                // loading_timeout "3000" is in ms and drives the looper advance below. show_menu
                // "2" keeps q_runtime_menu hidden and shows q_runtime_menu_l once loading ends.
                GamePage page = GamePage.open(host, "show_loading", "true", "loading_timeout", "3000", "show_menu", "2");
                View loading = page.view(R.id.game_loading_view);
                assertEquals(View.VISIBLE, loading.getVisibility());
                assertEquals("Words", ((TextView) page.view(R.id.game_loading_label)).getText().toString());
                assertEquals("Shuffling letters", ((TextView) page.view(R.id.game_loading_tip)).getText().toString());
                ImageView icon = (ImageView) page.view(R.id.game_loading_icon);
                // The icon arrives asynchronously. The loop polls up to 100 times, 50 ms of real
                // sleep each (about 5 s), idling the main looper so a posted result can be set on
                // the view.
                for (int i = 0; i < 100 && !(icon.getDrawable() instanceof BitmapDrawable); i++) {
                    Thread.sleep(50);
                    ShadowLooper.idleMainLooper();
                }
                assertEquals(8, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());

                // the page fails while loading: the error view, whose refresh reloads it
                shadowOf(page.web).getWebViewClient().onReceivedError(page.web, WebViewClient.ERROR_HOST_LOOKUP, "failed", GamePage.URL);
                assertEquals(View.VISIBLE, page.view(R.id.game_error_view).getVisibility());
                int reloads = shadowOf(page.web).getReloadInvocations();
                page.view(R.id.game_error_refresh).performClick();
                assertEquals(reloads + 1, shadowOf(page.web).getReloadInvocations());

                // the page never says it has loaded: the timeout ends the loading, the side menu shows
                assertEquals(View.GONE, page.view(R.id.q_runtime_menu_l).getVisibility());
                // Advances the looper clock by the full 3000 ms with no page-loaded signal, so
                // only the timeout can end the loading.
                ShadowLooper.idleMainLooper(3000, java.util.concurrent.TimeUnit.MILLISECONDS);
                assertEquals(View.GONE, loading.getVisibility());
                assertEquals(View.VISIBLE, page.view(R.id.q_runtime_menu_l).getVisibility());
                assertEquals(View.GONE, page.view(R.id.q_runtime_menu).getVisibility());
            }
        } finally {
            server.stop();
        }
    }

    @Test
    public void windowFollowsTheArguments() {
        for (Class<? extends WebViewActivity> host : HOSTS) {
            // full_screen stays "1" from the launcher defaults. With it, the window gets
            // FLAG_FULLSCREEN and short-edge cutout mode.
            GamePage page = GamePage.open(host, "orientation", "landscape", "keep_screen", "1");
            // The window is checked after focus is gained, so the assertions also cover anything
            // the host sets at that point.
            page.controller.windowFocusChanged(true);
            WindowManager.LayoutParams window = page.activity.getWindow().getAttributes();
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.activity.getRequestedOrientation());
            assertTrue((window.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
            assertTrue((window.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
            assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, window.layoutInDisplayCutoutMode);

            // "2": full screen only without a notch, as this screen is
            page = GamePage.open(host, "full_screen", "2");
            page.controller.windowFocusChanged(true);
            window = page.activity.getWindow().getAttributes();
            // Without an orientation argument the host asks for portrait. Without keep_screen the
            // keep-screen-on flag stays clear.
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.activity.getRequestedOrientation());
            assertEquals(0, window.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            assertTrue((window.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        }
    }

    /**
     * Opens the more dialog anew on every call and returns its item list from the latest dialog,
     * so views from an earlier dialog are never reused.
     */
    private static ViewGroup more(GamePage page) {
        page.view(R.id.q_runtime_menu_more_btn).performClick();
        return (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.q_more_items);
    }

    private static void touch(View view, int action, float dx) {
        // Down time and event time are the same instant. The point is (10 + dx, 10), so a dx of
        // 100 moves only along x.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 10 + dx, 10, 0);
        view.dispatchTouchEvent(event);
        // Recycled after dispatch, so the event must not be touched after this call.
        event.recycle();
    }
}
