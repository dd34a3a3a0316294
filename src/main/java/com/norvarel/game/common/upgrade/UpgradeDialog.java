/*
 * Update prompt that shows the version, size and notes, and lets the user download, install,
 * postpone, or move a running download to the background through the shared UpdateBuilder. Two
 * flags, noPackage and downloading, together choose the button labels and what each click does,
 * while forced hides cancel and ignores back. As a pop it reports its dialog type as its priority
 * and decides in resolveConflict how to treat a competing pop. buildPop copies its texts and flags
 * into a new dialog for another context.
 */
package com.norvarel.game.common.upgrade;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.norvarel.framework.update.UpdateBuilder;
import com.norvarel.game.common.R;
import com.norvarel.qukan.dialog.BasePopDialog;
import com.norvarel.qukan.pop.Pop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpgradeDialog extends BasePopDialog implements View.OnClickListener {

    private static final String TAG = UpgradeDialog.class.getSimpleName();

    /**
     * Shared with the checker; when it is null, confirm and cancel only close the dialog.
     */
    private final UpdateBuilder updater;
    private boolean forced;
    private boolean noPackage;
    private final boolean manual;
    private final long updateId;

    private final TextView titleView;
    private final TextView packageView;
    private final TextView descView;
    private final Button confirmButton;
    private final TextView cancelButton;
    private final UpgradeProgressBar progressBar;
    private final View dividerView;

    /**
     * One static span shared by all instances, used to colour the version name in the package
     * line.
     */
    private static final ForegroundColorSpan highlightSpan = new ForegroundColorSpan(Color.parseColor("#FF48C371"));
    private boolean downloading;

    public UpgradeDialog(@NonNull Context context, UpdateBuilder updater, boolean manual, long updateId) {
        super(context, R.style.UpgradeDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_upgrade_check);
        setCanceledOnTouchOutside(false);

        this.updater = updater;
        this.manual = manual;
        this.updateId = updateId;

        titleView = (TextView) findViewById(R.id.tv_title);
        packageView = (TextView) findViewById(R.id.tv_pkg);
        descView = (TextView) findViewById(R.id.tv_desc);
        confirmButton = (Button) findViewById(R.id.btn_upgrade);
        cancelButton = (TextView) findViewById(R.id.tv_upgrade_cancel);
        progressBar = (UpgradeProgressBar) findViewById(R.id.upb_progress);
        dividerView = findViewById(R.id.v_divider);

        bindClicks(confirmButton, cancelButton);
    }

    /**
     * Stays 0 until set, and is returned as this pop's priority.
     */
    private int dialogType;

    /**
     * 设置对话框类型
     */
    public void setDialogType(int dialogType) {
        this.dialogType = dialogType;
    }

    @Override
    protected List<String> getScopes() {
        List<String> list = new ArrayList<>();
        list.add("global");
        return list;
    }

    @Override
    public int getPriority() {
        return dialogType;
    }


    @Override
    public int getInterferenceLevel() {
        // Fixed at 5 whatever the dialog type.
        return 5;
    }

    @Override
    public Pop buildPop(Context context) {
        // Texts are copied from the views, so empty ones stay hidden in the copy; dialogType and
        // downloading are not set here, and onRetry sets both on the copy.
        UpgradeDialog dialog = new UpgradeDialog(context, updater, manual, updateId);
        dialog.setTitleText(titleView.getText());
        dialog.setPackageText(packageView.getText());
        dialog.setDescription(descView.getText());
        dialog.setForced(forced);
        dialog.setNoPackage(noPackage);
        dialog.copyFrom(this);
        return dialog;
    }

    @Override
    public int resolveConflict(Pop qkdialog) {
        // Another pop of this same class is sent event 3, and 2 is returned.
        if (qkdialog.getClass().equals(this.getClass())) {
            qkdialog.onPopEvent(3);
            return 2;
        }

        // Depends on dialogType alone, not on the forced field.
        boolean isForced = dialogType == 65538;
        // Example: a competing pop at level 3 gets event 1 and the result is 2; at level 4 against
        // a non-forced dialog it gets event 2 and the result is 1.
        switch (qkdialog.getInterferenceLevel()) {
            case 1:
            case 2:
                qkdialog.onPopEvent(3);
                break;
            case 3:
                qkdialog.onPopEvent(1);
                break;
            case 4:
            case 5: {
                if (isForced) {
                    qkdialog.onPopEvent(1);
                    return 2;
                }
            }
            // non-forced priorities 4 and 5 fall through to the top-priority handling
            case Integer.MAX_VALUE:
                qkdialog.onPopEvent(2);
                return 1;
        }
        // Any other level, e.g. 0, leaves the competing pop untouched and returns 2.
        return 2;
    }

    /**
     * 设置标题
     */
    public void setTitleText(CharSequence title) {
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
    }

    /**
     * 包的信息
     */
    public void setPackageText(CharSequence packageText) {
        if (TextUtils.isEmpty(packageText)) {
            packageView.setVisibility(View.GONE);
        } else {
            packageView.setVisibility(View.VISIBLE);
            packageView.setText(packageText);
        }
    }

    /**
     * 设置包信息
     */
    public void setPackageInfo(String packageName, String packageSize) {
        // Both values are needed; if either is empty the line is hidden and its old text is kept.
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(packageSize)) {
            packageView.setVisibility(View.GONE);
            return;
        }
        packageView.setVisibility(View.VISIBLE);
        packageView.setText(buildPackageSpan(packageName, packageSize));
    }

    /**
     * 创造一个包的信息，添加高亮
     */
    @NonNull
    private SpannableString buildPackageSpan(String packageName, String packageSize) {
        SpannableString spannableString;
        Context ctx = getContext();
        // Without a context the package line is empty.
        if (ctx == null) {
            spannableString = new SpannableString("");
        } else {
            String text = ctx.getString(R.string.upgrade_pkg_info_format,
                    packageName, packageSize);
            spannableString = new SpannableString(text);
            // The highlight covers the first place the version name appears in the formatted text.
            int start = text.indexOf(packageName);
            int end = start + packageName.length();
            spannableString.setSpan(highlightSpan, start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * 设置进度条
     */
    public void setProgress(long downloaded, long total) {
        // A total of zero or less is skipped to avoid dividing by it; e.g. 512 of 2048 bytes gives
        // 0.25.
        if (total > 0) {
            double rate = (double) downloaded / total;
            progressBar.setProgress(rate);
        }
    }

    /**
     * 升级的描述
     */
    public void setDescription(CharSequence description) {
        if (TextUtils.isEmpty(description)) {
            descView.setVisibility(View.GONE);
        } else {
            descView.setVisibility(View.VISIBLE);
            descView.setText(description);
        }
    }

    /**
     * 绑定动作
     */
    private void bindClicks(Button confirmButton, TextView cancelButton) {
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    /**
     * 是否强制升级
     */
    public void setForced(boolean forced) {
        // Passing false does not show the cancel button again once it has been hidden.
        this.forced = forced;
        if (forced) {
            cancelButton.setVisibility(View.GONE);
        }
    }

    /**
     * 是否还没有安装包
     */
    public void setNoPackage(boolean noPackage) {
        // setDownloading overwrites the cancel label while downloading, so calling it after this
        // keeps the background label, as the re-entry path does.
        this.noPackage = noPackage;
        if (noPackage) {
            confirmButton.setText(R.string.upgrade_no_pkg_confirm);
            cancelButton.setText(R.string.upgrade_no_pkg_delay);
        } else {
            confirmButton.setText(R.string.upgrade_has_pkg_confirm);
            cancelButton.setText(R.string.upgrade_has_pkg_delay);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the dialog only when it is not forced.
        if (!forced) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        int vId = view.getId();

        Map<String, Object> downMap = new HashMap<>();
        if (vId == R.id.btn_upgrade) {
            onConfirmClick(view);
            downMap.put("channel", "check");
            downMap.put("status", manual ? 1 : 0);
            downMap.put("selectedId", updateId);
        } else if (vId == R.id.tv_upgrade_cancel) {
            onCancelClick(view);
            downMap.put("channel", "check");
            downMap.put("status", manual ? 1 : 0);
            downMap.put("selectedId", updateId);
        }
    }

    /**
     * 当点击取消按钮
     */
    private void onCancelClick(View view) {
        UpdateBuilder builder = this.updater;
        // Cancel without a package starts a silent preload if nothing is downloading, or asks for
        // install on exit if a download is running; with a package it only closes.
        if (isUpdaterAvailable(builder) && noPackage) {
            if (!downloading) {
                /*开始静默下载*/
                builder.preloadUpdate();
            } else {
                builder.markInstallOnExit();
            }
        }
        cancel();
    }

    /**
     * 当点击下载或安装按钮
     */
    private void onConfirmClick(View view) {
        UpdateBuilder builder = this.updater;
        if (isUpdaterAvailable(builder)) {
            // Without a package, confirm starts the download and switches to the progress view;
            // with one it installs, and a forced dialog stays open after install starts.
            if (noPackage) {
                builder.startDownload();
                setDownloading(true);
            } else {
                this.updater.install();
                if (!forced) {
                    cancel();
                }
            }
        } else {
            cancel();
        }
    }

    /**
     * 是否还在下载中
     */
    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
        // INVISIBLE rather than GONE keeps the layout size while the button and the progress bar
        // swap.
        progressBar.setVisibility(downloading ? View.VISIBLE : View.INVISIBLE);
        confirmButton.setVisibility(downloading ? View.INVISIBLE : View.VISIBLE);
        dividerView.setVisibility(downloading ? View.INVISIBLE : View.VISIBLE);
        cancelButton.setText(downloading ? R.string.upgrade_move_download_background :
                noPackage ? R.string.upgrade_no_pkg_delay : R.string.upgrade_has_pkg_delay);
    }

    /**
     * 更新的下载器是否存在
     */
    private boolean isUpdaterAvailable(UpdateBuilder builder) {
        return builder != null;
    }

}
