/*
 * Shows a bottom-anchored, full-width dialog that asks the user to turn on system notifications,
 * with a close button and an open-settings button. Each button dismisses the dialog and reports a
 * click event; the settings button then also calls the listener given to the constructor. show
 * reports a display event and records the time. dismiss uses that time to ignore requests that
 * arrive within 500 ms of the last show.
 */
package com.norvarel.game.words.notification;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.norvarel.game.common.util.EventReporter;
import com.norvarel.game.words.R;

import java.util.HashMap;

/**
 * 开启系统通知的引导弹窗
 */
public class NotificationDialog extends Dialog {

    /**
     * Time in milliseconds of the last show or accepted dismiss, which dismiss compares against.
     */
    private long lastShowTime = 0;
    private OpenSettingListener openSettingListener = null;

    public interface OpenSettingListener {
        void onSettingClick(View v);
    }

    public NotificationDialog(Context context, OpenSettingListener openSettingListener) {
        super(context, R.style.q_AlphaDialog);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.q_runtime_dialog_theme);
        }
        // The context is cast to Activity, so the constructor must be given an Activity; any other
        // Context throws ClassCastException.
        setOwnerActivity((Activity) context);
        // Back presses and outside touches cannot close it; only the buttons or code calling
        // dismiss do.
        setCancelable(false);
        this.openSettingListener = openSettingListener;
        setContentView(R.layout.dlg_notification);

        try {
            String tips = "";
            if (!TextUtils.isEmpty(tips)) {
                TextView textView = findViewById(R.id.tv_notification_tips);
                textView.setText(tips);
            }
        } catch (Exception e) {
        }

        try {
            String title = "\u522b\u9519\u8fc7\u91d1\u5e01";
            if (!TextUtils.isEmpty(title)) {
                TextView textView = findViewById(R.id.tv_notification_title);
                textView.setText(title);
            }
        } catch (Exception e) {
        }

        findViewById(R.id.btn_open_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                EventReporter.report("Game/NotificationDialog", "click", "close", new HashMap<>());
            }
        });

        findViewById(R.id.btn_open_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                EventReporter.report("Game/NotificationDialog", "click", "open", new HashMap<>());
                // The event is reported and the listener runs even when dismiss was ignored by the
                // 500 ms guard.
                if (openSettingListener != null) {
                    openSettingListener.onSettingClick(v);
                }
            }
        });
    }

    @Override
    public void show() {
        EventReporter.report("Game/NotificationDialog", "dialog", "show", new HashMap<>());
        lastShowTime = System.currentTimeMillis();
        super.show();
    }

    @Override
    public void dismiss() {
        long current = System.currentTimeMillis();
        // Example: shown at time 1000, a dismiss at 1300 is 300 ms later and is ignored, so the
        // dialog stays on screen; one at 1600 is 600 ms later and closes it.
        if (current - lastShowTime >= 500) {
            lastShowTime = System.currentTimeMillis();
            super.dismiss();
        }
    }
}
