/*
 * Wraps a ProgressDialog so it can take part in PopManager as a LoginBaseDialog. Title, message,
 * cancel behaviour, show, dismiss, hide and the showing state are all forwarded to the inner
 * dialog, while this outer object serves as the pop identity. The inner dialog's dismissal comes
 * back through progressDismissListener into internalDismissListener, which receives this wrapper.
 * showProgress configures a dialog and passes it to PopManager instead of showing it directly. The
 * conflict policy matches PopDialog's.
 */
package com.norvarel.open.biz.login.ui.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.norvarel.qukan.pop.Pop;
import com.norvarel.qukan.pop.PopManager;
import com.norvarel.qukan.pop.model.PopData;

public class ProgressLoginDialog extends LoginBaseDialog {

    private ProgressDialog progressDialog;

    public static ProgressLoginDialog showProgress(Context context, CharSequence title, CharSequence message,
                                                   boolean indeterminate, boolean cancelable) {
        // Same as the full overload, with no cancel listener.
        return ProgressLoginDialog.showProgress(context, title, message, indeterminate, cancelable, null);
    }

    public static ProgressLoginDialog showProgress(Context context, CharSequence title, CharSequence message,
                                                   boolean indeterminate, boolean cancelable, OnCancelListener cancelListener) {
        // The context must be an Activity, because it is cast when the dialog is handed to
        // PopManager.
        ProgressLoginDialog dialog = new ProgressLoginDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        // Whether the dialog appears right away depends on PopManager.
        PopManager.show((Activity) context, dialog);
        return dialog;
    }

    public ProgressLoginDialog(@NonNull Context context){
        this(context, 0);
    }
    public ProgressLoginDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        // The inner dialog uses the same context and theme as this wrapper.
        progressDialog = new ProgressDialog(context, themeResId);
    }

    public void setIndeterminate(boolean indeterminate) {
        progressDialog.setIndeterminate(indeterminate);
    }

    @Override
    public void setOnKeyListener(OnKeyListener onKeyListener) {
        progressDialog.setOnKeyListener(onKeyListener);
    }

    @Override
    public void setTitle(CharSequence title) {
        progressDialog.setTitle(title);
    }

    public void setMessage(CharSequence msg) {
        progressDialog.setMessage(msg);
    }

    @Override
    public void show() {
        progressDialog.show();
    }

    @Override
    public void cancel() {
        progressDialog.cancel();
    }

    @Override
    public void dismiss() {
        progressDialog.dismiss();
    }

    @Override
    public void hide() {
        // super.hide sets the hidden flag and hides the outer dialog; then the visible inner
        // dialog is hidden too.
        super.hide();
        progressDialog.hide();
    }

    @Override
    public boolean isShowing() {
        // The showing state comes from the inner dialog, so onPopEvent's hide and cancel act on
        // what the user actually sees.
        return progressDialog.isShowing();
    }

    @Override
    public void setOnDismissListener(@Nullable OnDismissListener listener) {
        // The wrapped dialog reports dismissal through progressDismissListener, so pop listeners
        // still receive this wrapper rather than the inner dialog.
        progressDialog.setOnDismissListener(progressDismissListener);
        // The stored listener runs first when internalDismissListener fires.
        userDismissListener = listener;
    }

    @Override
    public void setOnCancelListener(@Nullable OnCancelListener listener) {
        progressDialog.setOnCancelListener(listener);
    }

    @Override
    public void setCanceledOnTouchOutside(boolean flag) {
        progressDialog.setCanceledOnTouchOutside(flag);
    }

    @Override
    public void setCancelable(boolean flag) {
        progressDialog.setCancelable(flag);
    }

    private void onInternalDismiss(DialogInterface dialog) {
        // The dialog argument is ignored, and this wrapper is passed so the Pop check in
        // internalDismissListener passes.
        internalDismissListener.onDismiss(this);
    }

    // Forwards the wrapped ProgressDialog's dismissal to the shared dismiss handling
    private OnDismissListener progressDismissListener = dialog -> onInternalDismiss(dialog);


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
        return 1048577;
    }

    @Override
    public int getInterferenceLevel() {
        return 5;
    }

    @Override
    public int resolveConflict(Pop pop) {
        int state = 2;
        // Uses the same conflict table as PopDialog: same class cancelled, levels 1 to 2
        // cancelled, levels 3 to 5 hidden, Integer.MAX_VALUE sent event 2 with a return of 1.
        if (pop.getClass().equals(getClass())) {
            pop.onPopEvent(3);
        } else {
            switch (pop.getInterferenceLevel()) {
                case 1:
                case 2:
                    pop.onPopEvent(3);
                    break;
                case 3:
                case 4:
                case 5:
                    pop.onPopEvent(1);
                    break;
                case Integer.MAX_VALUE:
                    pop.onPopEvent(2);
                    state = 1;
                    break;
                default:
                    break;
            }
        }
        return state;

    }
}
