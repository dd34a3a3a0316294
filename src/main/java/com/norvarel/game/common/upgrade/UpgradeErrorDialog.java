/*
 * Download error dialog with a retry button that calls the given RetryListener and a cancel button
 * that closes it; hiding cancel also makes back do nothing, so a forced update can only be
 * retried.
 */
package com.norvarel.game.common.upgrade;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.norvarel.game.common.R;
import com.norvarel.qukan.dialog.BaseDialog;

public class UpgradeErrorDialog extends BaseDialog {

    private final TextView cancelButton;
    private final Button retryButton;
    private final RetryListener listener;
    private boolean cancelHidden;

    public UpgradeErrorDialog(@NonNull Context context, RetryListener listener) {
        super(context, R.style.UpgradeDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_upgrade_download_err);
        setCanceledOnTouchOutside(false);

        this.listener = listener;
        retryButton = (Button) findViewById(R.id.btn_retry);
        cancelButton = (TextView) findViewById(R.id.tv_download_cancel);
        bindClicks(retryButton, cancelButton);
    }

    /**
     * The flag is kept for onBackPressed, so back and the cancel button are always allowed or
     * blocked together.
     */
    public void setCancelHidden(boolean cancelHidden) {
        this.cancelHidden = cancelHidden;
        cancelButton.setVisibility(cancelHidden ? View.GONE : View.VISIBLE);
    }

    private void bindClicks(Button retry, TextView cancel) {
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry does not close this dialog itself; the checker's listener cancels it only
                // when it actually restarts the download.
                listener.onRetry();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (!cancelHidden) {
            super.onBackPressed();
        }
    }

    interface RetryListener {
        void onRetry();
    }
}
