/*
 * Drives PopManager through one activity's sequence of dialogs and checks which are showing,
 * hidden or cancelled as each new pop arrives and as dismissed ones free the screen. The steps
 * depend on each other: each assertion reads the state left by the show or dismiss before it, so
 * reordering them changes what PopManager finds on screen.
 */
package com.norvarel.qukan.pop;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.norvarel.open.biz.login.ui.base.PopDialog;
import com.norvarel.qukan.dialog.BaseDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PopManagerTest {

    /**
     * Two separate PopDialog subclasses, so the manager meets two different pops of the same kind;
     * the test's comments call them login pops.
     */
    static class NoticeDialog extends PopDialog {
        NoticeDialog(Context context) {
            super(context, 0);
        }
    }

    static class VerifyDialog extends PopDialog {
        VerifyDialog(Context context) {
            super(context, 0);
        }
    }

    @Test
    public void popsAreShownHiddenAndReplacedByPriority() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        BaseDialog plain = new BaseDialog(activity, 0);
        PopManager.show(activity, plain);
        assertTrue(plain.isShowing());

        // a login pop (level 5) cancels a plain dialog (level 1)
        NoticeDialog notice = new NoticeDialog(activity);
        PopManager.show(activity, notice);
        // Runs the posted main-looper work before checking that the plain dialog has gone and the
        // notice is up.
        ShadowLooper.idleMainLooper();
        assertFalse(plain.isShowing());
        assertTrue(notice.isShowing());

        // another login pop hides it
        VerifyDialog verify = new VerifyDialog(activity);
        PopManager.show(activity, verify);
        // No looper idle here: hiding the notice and showing verify are checked straight after the
        // call.
        assertTrue(notice.isHidden());
        assertTrue(verify.isShowing());

        // a pop that waits for the one on screen, with a lower priority than the hidden one
        BaseDialog waiting = new BaseDialog(activity, 0) {
            // resolveConflict receives the pop it clashes with; this one sends that pop event 2
            // and returns 1, and the assertions below show the result: it is not shown and verify
            // stays up.
            @Override
            public int resolveConflict(Pop pop) {
                pop.onPopEvent(2);
                return 1;
            }
        };
        PopManager.show(activity, waiting);
        assertFalse(waiting.isShowing());
        assertTrue(verify.isShowing());

        // Dismissing verify brings back the hidden notice first, while the waiting pop still stays
        // off screen.
        verify.dismiss();
        ShadowLooper.idleMainLooper();
        assertTrue(notice.isShowing());
        assertFalse(waiting.isShowing());

        // Only once notice is dismissed as well does the waiting pop reach the screen.
        notice.dismiss();
        ShadowLooper.idleMainLooper();
        assertTrue(waiting.isShowing());
    }
}
