/*
 * Shows a centered result dialog with a title icon, an optional title and description, and
 * confirm, cancel and close controls. The constructor inflates the layout and binds the views, so
 * the chained setters, each of which returns the dialog, can be used right after construction. A
 * click reports 0 for confirm or 1 for cancel or close to the ResultClickListener and then cancels
 * the dialog. Back presses and outside taps don't dismiss it.
 */
package com.norvarel.open.biz.login.ui.activity;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norvarel.open.biz.login.ui.R;
import com.norvarel.open.biz.login.ui.R2;
import com.norvarel.open.biz.login.ui.base.PopDialog;

public class ConfirmResultDialog extends PopDialog {

    protected @BindView(R2.id.dcr_img_close) ImageView mDcrImgClose;
    protected @BindView(R2.id.dcr_img_title) ImageView mDcrImgTitle;
            @BindView(R2.id.dcr_text_title) TextView mDcrTextTitle;
    protected @BindView(R2.id.dcr_text_desc) TextView mDcrTextDesc;
    protected @BindView(R2.id.du_view_btn_top_diving) View mDuViewBtnTopDiving;
            @BindView(R2.id.du_btn_cancel) Button mDuBtnCancel;
            @BindView(R2.id.du_view_btn_diving) View mDuViewBtnDiving;
            @BindView(R2.id.du_btn_confirm) Button mDuBtnConfirm;

    private ResultClickListener resultListener;

    public void setResultListener(ResultClickListener resultListener) {
        this.resultListener = resultListener;
    }

    public ConfirmResultDialog(Context context) {
        this(context, R.style.AlphaDialog);
    }

    /**
     * Binds the views before any setter can run; setCancelable(false) leaves the three buttons as
     * the only way out.
     */
    public ConfirmResultDialog(Context context, int theme) {
        super(context, theme);
        initViews();
        this.setCancelable(false);
    }

    void initViews() {
        this.setContentView(R.layout.account_dialog_confirm_result);
        ButterKnife.bind(this);
    }

    /**
     * Applies the centered gravity and the -0.05 vertical margin to the window after it is shown.
     */
    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.CENTER;
            params.verticalMargin = -0.05f;
            window.setAttributes(params);
        }
    }

    /**
     * An empty or null text hides the confirm button and its divider, and gives the cancel button
     * the single-button background.
     */
    @Deprecated
    public ConfirmResultDialog setConfirmText(String confirmText) {
        if (TextUtils.isEmpty(confirmText)) {
            mDuBtnConfirm.setVisibility(View.GONE);
            mDuViewBtnDiving.setVisibility(View.GONE);
            mDuBtnCancel.setBackgroundResource(R.drawable.account_selector_confirm_result);
        }
        mDuBtnConfirm.setText(confirmText);
        return this;
    }

    /**
     * The mirror of setConfirmText: empty text hides cancel and the divider and restyles confirm.
     */
    @Deprecated
    public ConfirmResultDialog setCancelText(String cancelText) {
        if (TextUtils.isEmpty(cancelText)) {
            mDuBtnCancel.setVisibility(View.GONE);
            mDuViewBtnDiving.setVisibility(View.GONE);
            mDuBtnConfirm.setBackgroundResource(R.drawable.account_selector_confirm_result);
        }
        mDuBtnCancel.setText(cancelText);
        return this;
    }

    /**
     * 设置标题文字。
     */
    public ConfirmResultDialog setTitle(String titleText) {
        // An empty or null title hides the title view instead of leaving a blank line.
        if (!TextUtils.isEmpty(titleText)) {
            mDcrTextTitle.setVisibility(View.VISIBLE);
        } else {
            mDcrTextTitle.setVisibility(View.GONE);
        }
        mDcrTextTitle.setText(titleText);
        return this;
    }

    /**
     * 设置标题图片。
     */
    public ConfirmResultDialog setTitleIcon(@DrawableRes int iconResId) {
        mDcrImgTitle.setImageResource(iconResId);
        return this;
    }

    /**
     * 设置描述文字。
     */
    public ConfirmResultDialog setDescription(String descText) {
        // An empty or null description hides the description view.
        if (!TextUtils.isEmpty(descText)) {
            mDcrTextDesc.setVisibility(View.VISIBLE);
        } else {
            mDcrTextDesc.setVisibility(View.GONE);
        }
        mDcrTextDesc.setText(descText);
        return this;
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    @OnClick({R2.id.du_btn_confirm, R2.id.du_btn_cancel, R2.id.dcr_img_close})
    public void onClick(View v) {
        // Starts at 1, so any view other than the confirm button reports 1.
        int index = 1;
        int viewId = v.getId();
        if (viewId == R.id.du_btn_confirm) {
            index = 0;
        } else if (viewId == R.id.dcr_img_close) {
            index = 1;
        } else if (viewId == R.id.du_btn_cancel) {
            index = 1;
        }
        if (resultListener != null) {
            resultListener.onButtonClick(index);
        }
        // Cancels only after the listener has run, so the listener sees the dialog still open.
        cancel();
    }

    public interface ResultClickListener {
        void onButtonClick(int index);
    }

}
