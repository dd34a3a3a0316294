/*
 * Exercises back presses, resumes and new intents on both host activities. Each test opens a page
 * through GamePage and then drives it with key events, toolbar clicks, lifecycle calls or new
 * intents. Checks read the last script evaluated into the web view (through GamePage.sent) and the
 * shadow web view's history, URL and reload count. Steps within a test build on one another, so
 * their order matters.
 */
package com.norvarel.game.words.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.norvarel.game.words.R;
import com.norvarel.game.words.ui.WebViewActivity;
import com.norvarel.game.words.ui.X5WebViewActivity;
import com.norvarel.qu.open.Const;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppTask;

import java.util.Collections;

/**
 * Leaving the game page and coming back to it.
 */
@RunWith(RobolectricTestRunner.class)
public class GamePageBackTest {

    /**
     * Differs from URL only by its fragment, which gives the shadow history a second, distinct
     * entry to step back from.
     */
    private static final String LEVEL2 = GamePage.URL + "#level2";

    @Test
    public void systemPageBacksToTheOtherTask_thenThroughItsHistory_thenCloses() throws Exception {
        GamePage page = GamePage.open(WebViewActivity.class);
        // The fake task's id is this activity's task id plus one, so the host sees a task other
        // than its own and moves that task to the front instead of finishing.
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.AppTask other = ShadowAppTask.newInstance();
        ActivityManager.RecentTaskInfo info = new ActivityManager.RecentTaskInfo();
        info.taskId = page.activity.getTaskId() + 1;
        info.numActivities = 1;
        shadowOf(other).setTaskInfo(info);
        shadowOf(am).setAppTasks(Collections.singletonList(other));
        // A back press with another task present still tells the page (miniGameBackClick), but it
        // keeps the activity open.
        page.back(0);
        assertEquals("miniGameBackClick []", page.sent());
        assertTrue(shadowOf(other).hasMovedToFront());
        assertFalse(page.activity.isFinishing());

        // the same page twice in the history counts as one step back
        shadowOf(am).setAppTasks(Collections.<ActivityManager.AppTask>emptyList());
        // The history is URL, LEVEL2, LEVEL2, with the current page last.
        shadowOf(page.web).pushEntryToHistory(GamePage.URL);
        shadowOf(page.web).pushEntryToHistory(LEVEL2);
        shadowOf(page.web).pushEntryToHistory(LEVEL2);
        // One press lands on URL rather than on the earlier LEVEL2 entry, which is what the
        // comment above means by one step.
        page.back(0);
        assertEquals(GamePage.URL, page.web.getUrl());
        assertFalse(page.activity.isFinishing());

        // The history is at its first entry and there is no other task, so this press finishes the
        // activity.
        page.back(0);
        assertTrue(page.activity.isFinishing());
    }

    @Test
    public void x5PageClosesOnASecondBackWithin2s_aHeldBackGoesThroughItsHistory() throws Exception {
        GamePage page = GamePage.open(X5WebViewActivity.class);
        shadowOf(page.web).pushEntryToHistory(GamePage.URL);
        shadowOf(page.web).pushEntryToHistory(LEVEL2);
        // A repeat count of 1 marks the key as held. The held press walks back one history entry
        // instead of counting towards closing.
        page.back(1);
        assertEquals("miniGameBackClick []", page.sent());
        assertEquals(GamePage.URL, page.web.getUrl());

        // The first plain press only arms the close. The 2100 ms real-time sleep outlasts the 2 s
        // window, so the press after it arms the close again, and only the next press within the
        // window finishes.
        page.back(0);
        assertFalse(page.activity.isFinishing());
        Thread.sleep(2100);
        page.back(0);
        assertFalse(page.activity.isFinishing());
        page.back(0);
        assertTrue(page.activity.isFinishing());
    }

    @Test
    public void eachResumeTellsThePage_aNewIntentLoadsItsPage() throws Exception {
        GamePage page = GamePage.open(X5WebViewActivity.class);
        // Opening the activity resumes it, so webviewShow is already the latest native call before
        // any lifecycle step.
        assertEquals("webviewShow []", page.sent());
        String first = shadowOf(page.web).getLastEvaluatedJavascript();
        page.controller.pause().resume();
        assertEquals("webviewShow []", page.sent());
        // Both scripts decode to the same call, but their text differs. The inequality proves the
        // resume evaluated a second script rather than leaving the first one last.
        assertNotEquals(first, shadowOf(page.web).getLastEvaluatedJavascript());

        page.controller.newIntent(GamePage.intent(X5WebViewActivity.class).putExtra(Const.WEBVIEW_URL, LEVEL2));
        assertEquals(LEVEL2, shadowOf(page.web).getLastLoadedUrl());
        // the same page again keeps it as it is
        int reloads = shadowOf(page.web).getReloadInvocations();
        page.controller.newIntent(GamePage.intent(X5WebViewActivity.class).putExtra(Const.WEBVIEW_URL, GamePage.URL));
        page.controller.newIntent(GamePage.intent(X5WebViewActivity.class).putExtra(Const.WEBVIEW_URL, GamePage.URL));
        assertEquals(GamePage.URL, shadowOf(page.web).getLastLoadedUrl());
        assertEquals(reloads, shadowOf(page.web).getReloadInvocations());

        // the system page sets itself up again for another task, with that task's page
        page = GamePage.open(WebViewActivity.class);
        // A different task_id and URL reach the existing system host through onNewIntent, and the
        // host loads that URL.
        page.controller.newIntent(GamePage.intent(WebViewActivity.class, "task_id", "level2").putExtra(Const.WEBVIEW_URL, LEVEL2));
        assertEquals(LEVEL2, shadowOf(page.web).getLastLoadedUrl());
    }

    @Test
    public void toolbarPageTitleFollowsThePage_backGoesThroughItsHistory() throws Exception {
        // Query extras are put after the launcher's defaults, so this "true" overrides the default
        // "false" for show_bar.
        GamePage page = GamePage.open(WebViewActivity.class, "show_bar", "true");
        assertEquals(View.VISIBLE, page.view(R.id.q_toolbar_layout).getVisibility());
        // The title is fed straight to the web chrome client, as the page's own title would
        // arrive.
        shadowOf(page.web).getWebChromeClient().onReceivedTitle(page.web, "Level 1");
        assertEquals("Level 1", ((TextView) page.view(R.id.q_toolbar_title)).getText().toString());
        shadowOf(page.web).pushEntryToHistory(GamePage.URL);
        shadowOf(page.web).pushEntryToHistory(LEVEL2);
        // The toolbar's back button walks the history first and finishes only once no earlier
        // entry is left.
        page.view(R.id.btn_back).performClick();
        assertEquals(GamePage.URL, page.web.getUrl());
        assertFalse(page.activity.isFinishing());
        page.view(R.id.btn_back).performClick();
        assertTrue(page.activity.isFinishing());

        // the X5 page keeps its toolbar hidden
        page = GamePage.open(X5WebViewActivity.class, "show_bar", "true");
        // The system host checks q_toolbar_layout but the X5 host checks q_toolbar, and there it
        // stays GONE despite show_bar.
        assertEquals(View.GONE, page.view(R.id.q_toolbar).getVisibility());
    }
}
