/*
 * Shows a loading dialog whose title cycles through four strings once per second, taken from
 * altTexts in mode 3 and from texts in the other modes. show() starts the cycle only in modes 0, 2
 * and 3. dismiss, cancel and detaching from the window all stop it. As a pop, it accepts every
 * event and reports priority and interference level 1; on a conflict it sends event 2 to the other
 * pop and returns 3.
 */
package com.norvarel.open.biz.login.ui.base;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.Menu;
import android.widget.TextView;

import com.norvarel.qukan.dialog.BaseDialog;
import com.norvarel.qukan.pop.Pop;
import com.norvarel.qukan.pop.model.PopData;

public class LoadingDialog extends BaseDialog {

    private String[] altTexts;
    private String[] texts;
    private ValueAnimator animator;
    private TextView titleView;
    private int mode;

    private void startAnimation() {
        // Any running animator is cancelled first, so a second show() never leaves two animators
        // writing to titleView.
        stopAnimation();
        // The value runs from 0 to 4 each second; value % 4 maps the end value 4 back to index 0,
        // so the index always stays in 0..3.
        this.animator = ValueAnimator.ofInt(0, 4);
        this.animator.setRepeatCount(ValueAnimator.INFINITE);
        this.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer)valueAnimator.getAnimatedValue();
                if(LoadingDialog.this.mode == 3) {
                    LoadingDialog.this.titleView.setText(LoadingDialog.this.altTexts[value % 4]);
                } else {
                    LoadingDialog.this.titleView.setText(LoadingDialog.this.texts[value % 4]);
                }

            }
        });
        this.animator.setDuration(1000L);
        this.animator.start();
    }

    private void stopAnimation() {
        if(this.animator != null) {
            this.animator.cancel();
            // Clearing the reference makes stopAnimation a no-op on later calls, so it can run
            // from dismiss, cancel and detach in any order.
            this.animator = null;
        }

    }

    @Override
    public void show() {
        // In mode 1 and any other mode, the dialog is shown with its title left unchanged.
        if(this.mode == 0 || this.mode == 2 || this.mode == 3) {
            this.startAnimation();
        }

        super.show();
    }

    @Override
    public void dismiss() {
        this.stopAnimation();
        super.dismiss();
    }

    @Override
    public void cancel() {
        this.stopAnimation();
        super.cancel();
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initData() {
    }

    @Override
    public Pop buildPop(Context context) {
        return null;
    }

    @Override
    public boolean accept(PopData event) {
        return true;
    }

    @Override
    public int getPriority() {
        return 1;
    }

    @Override
    public int getInterferenceLevel() {
        return 1;
    }

    @Override
    public int resolveConflict(Pop pop) {
        pop.onPopEvent(2);
        return 3;
    }


    @Override
    public void onDetachedFromWindow() {
        this.stopAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        super.onPanelClosed(featureId, menu);
    }

    protected LoadingDialog(Context context) {
        super(context, 0);
    }
}
