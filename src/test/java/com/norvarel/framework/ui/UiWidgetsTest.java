/*
 * Robolectric tests of three framework widgets. A click on an IconView's inner icon must call its
 * ResultCallback once. ToastHelper must show a centred toast whose background holds only the text,
 * or the icon and then the text when an icon is given, and must show nothing for empty text.
 * CommonDialog, in every OrientationMode, must show its title, hide the unset message, lay out its
 * buttons in the matching orientation and dismiss after passing BUTTON_POSITIVE to the positive
 * listener.
 */
package com.norvarel.framework.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvarel.framework.core.common.App;
import com.norvarel.framework.ui.callback.ResultCallback;
import com.norvarel.framework.ui.dialog.AbstractDialogBuilder.OrientationMode;
import com.norvarel.framework.ui.dialog.CommonDialog;
import com.norvarel.framework.ui.toast.ToastHelper;
import com.norvarel.framework.ui.topbar.IconView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UiWidgetsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void iconViewClickReachesItsCallback() {
        // Built from the application with no attribute set.
        IconView iconView = new IconView(app, null);
        final int[] calls = {0};
        iconView.setCallback(new ResultCallback<Object>() {
            @Override
            public void accept(Object o) {
                calls[0]++;
            }
        });
        iconView.setIconId(android.R.drawable.ic_menu_close_clear_cancel);

        // The click lands on the inner image view iv_web_top_icon, not on the IconView itself, and
        // one click must give exactly one callback.
        iconView.findViewById(R.id.iv_web_top_icon).performClick();
        assertEquals(1, calls[0]);
    }

    @Test
    public void toastShowsItsTextAloneOrUnderItsIcon() {
        // showText takes no Context, so App's context is set first.
        App.setApplicationContext(app);
        ToastHelper.showText("saved");
        Toast toast = ShadowToast.getLatestToast();
        // The toast's root view wraps a background group, and the assertions count that group's
        // children.
        ViewGroup background = (ViewGroup) ((ViewGroup) toast.getView()).getChildAt(0);
        assertEquals(Gravity.CENTER, toast.getGravity());
        assertEquals(1, background.getChildCount());
        assertEquals("saved", ((TextView) background.getChildAt(0)).getText().toString());

        Drawable icon = new ColorDrawable(0xffff0000);
        ToastHelper.showToast(app, "done", icon, Toast.LENGTH_LONG);
        background = (ViewGroup) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0);
        // With an icon the background holds two children: the ImageView at index 0 and the
        // TextView at index 1.
        assertEquals(2, background.getChildCount());
        assertSame(icon, ((ImageView) background.getChildAt(0)).getDrawable());
        assertEquals("done", ((TextView) background.getChildAt(1)).getText().toString());

        ToastHelper.showText("");
        // Empty text shows no toast, so the count stays at the two shown above.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void commonDialogShowsItsButtonsStackedOrSideBySide() {
        // The dialog is built on an Activity that Robolectric has created, started and resumed.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (OrientationMode mode : OrientationMode.values()) {
            final int[] clicked = {0};
            // The negative button has a null listener; the positive listener stores which, so the
            // click below can be checked.
            Dialog dialog = new CommonDialog(activity).setOrientationMode(mode).setTitle("Title")
                    .setNegativeButton("No", null)
                    .setPositiveButton("Yes", (d, which) -> clicked[0] = which)
                    .show();
            assertTrue(dialog.isShowing());
            assertEquals("Title", ((TextView) dialog.findViewById(R.id.title_text_view)).getText().toString());
            // No message was set, so its view is not shown.
            assertFalse(dialog.findViewById(R.id.message_text_view).isShown());
            // The positive button's parent is the row whose orientation follows the mode.
            LinearLayout buttons = (LinearLayout) dialog.findViewById(R.id.positive_button).getParent();
            assertEquals(mode == OrientationMode.VERTICAL ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL, buttons.getOrientation());

            dialog.findViewById(R.id.positive_button).performClick();
            assertEquals(DialogInterface.BUTTON_POSITIVE, clicked[0]);
            // Clicking a button also dismisses the dialog.
            assertFalse(dialog.isShowing());
        }
    }
}
