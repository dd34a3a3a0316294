/*
 * Drives the get-captcha text view through a resend countdown. start disables and selects the view
 * and shows the remaining seconds on each tick. When the countdown finishes, it restores the
 * label, re-enables the view and notifies an optional listener. The view's selected state serves
 * as the running flag, and cancel stops the timer without restoring the view.
 */
package com.norvarel.open.biz.login.ui.widget;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.norvarel.open.biz.login.ui.R;
import com.norvarel.open.biz.login.ui.base.LoginBaseActivity;
import com.norvarel.framework.core.utils.SpUtils;

public class SmsCaptchaCountdown {

    private LoginBaseActivity activity;

    private TextView textView;

    private CountDownTimer timer;

    private String cacheKey;

    private CountdownFinishListener listener;

    public interface CountdownFinishListener {
        void onSmsCaptchaCountdownFinish();
    }

    public SmsCaptchaCountdown(LoginBaseActivity activity, TextView textView, String cacheKey, CountdownFinishListener listener) {
        this.activity = activity;
        this.textView = textView;
        this.cacheKey = cacheKey;
        this.listener = listener;
    }

    /**
     * With recordTime set, the start time is stored under cacheKey in the prefs SendCodeThrottle
     * reads, so the countdown can be resumed later.
     */
    public void start(long duration, boolean recordTime) {
        if (recordTime) {
            SpUtils.putValue(activity.getApplicationContext(), cacheKey, System.currentTimeMillis());
        }

        // A selected view means a countdown is already running, so a second start only records the
        // time and creates no new timer.
        if (textView != null && !textView.isSelected()) {
            textView.setSelected(true);
            textView.setEnabled(false);

            timer = new CountDownTimer(duration, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division truncates, so 59999 ms left shows 59, not 60.
                    long second = millisUntilFinished / 1000;
                    // Text updates are skipped while the activity is not shown; onFinish still
                    // restores the view regardless.
                    if (activity.getActivityShow()) {
                        textView.setText(second + "s后重发");
                    }
                }

                @Override
                public void onFinish() {
                    textView.setSelected(false);
                    textView.setEnabled(true);
                    textView.setText(R.string.login_get_captcha);

                    if (listener != null) {
                        listener.onSmsCaptchaCountdownFinish();
                    }

                    // Cleared so that a cancel after the countdown finishes does nothing.
                    timer = null;
                }
            };

            timer.start();
        }
    }

    public void cancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
