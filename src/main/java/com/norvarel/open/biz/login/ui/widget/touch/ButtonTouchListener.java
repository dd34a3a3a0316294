package com.norvarel.open.biz.login.ui.widget.touch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Dims a button while it is pressed; the click itself is left to the view.
 */
public class ButtonTouchListener implements View.OnTouchListener {

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                v.setAlpha(0.6f);
                break;
            case MotionEvent.ACTION_UP:
            // CANCEL undims too, so a gesture taken over by a parent ends undimmed.
            case MotionEvent.ACTION_CANCEL:
                v.setAlpha(1f);
                break;
            default:
                break;
        }
        // Not consumed, so the view still handles the touch and fires its click.
        return false;
    }
}
