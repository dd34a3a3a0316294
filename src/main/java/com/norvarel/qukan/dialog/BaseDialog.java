/*
 * A Dialog that also serves as a Pop for PopManager. The constructor installs one permanent
 * framework dismiss listener, which calls the caller's listener and then each pop listener.
 * onPopEvent hides or cancels the dialog on the queue's command. showIn shows it here or rebuilds
 * it for another page. hidden follows show and hide and starts true.
 */
package com.norvarel.qukan.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;

import com.norvarel.qukan.pop.Pop;
import com.norvarel.qukan.pop.PopManager;
import com.norvarel.qukan.pop.model.PopData;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog that takes its turn in the pop-up queue (PopManager). By default it shows beside the
 * pops already on screen, any other pop may cancel it, and it stays on its own page.
 */
public class BaseDialog extends Dialog implements Pop {

    protected final Context context;
    protected OnDismissListener dismissListener;
    private final List<OnPopDismissListener> popListeners = new ArrayList<>();
    private boolean hidden = true;

    public BaseDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.context = context;
        // The framework keeps this listener; the caller's one is called from it.
        super.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dismissListener != null) {
                    dismissListener.onDismiss(dialog);
                }
                // Iterates over a copy, so a pop listener may remove itself during the callback
                // without a ConcurrentModificationException.
                for (OnPopDismissListener listener : new ArrayList<>(popListeners)) {
                    listener.onPopDismiss(getOwnerActivity(), BaseDialog.this);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initData();
    }

    protected void initViews() {
    }

    protected void initData() {
    }

    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        // Stored instead of passed on, so the framework listener set in the constructor stays in
        // place and the pop listeners still fire.
        dismissListener = listener;
    }

    @Override
    public Pop buildPop(Context context) {
        // Null means the dialog cannot move to another page, so showIn leaves it unshown there.
        return null;
    }

    @Override
    public boolean accept(PopData data) {
        return true;
    }

    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public int getInterferenceLevel() {
        return 1;
    }

    @Override
    public int resolveConflict(Pop pop) {
        return 2;
    }

    @Override
    public void onPopEvent(int type) {
        // Event 1 hides the dialog, which fires no dismiss listeners, so it can be shown again.
        // Event 3 cancels it, which runs them. Other events, and a dialog that is not showing, are
        // ignored.
        if (type == 1 && isShowing()) {
            hide();
        } else if (type == 3 && isShowing()) {
            cancel();
        }
    }

    @Override
    public void addOnPopDismissListener(OnPopDismissListener listener) {
        if (!popListeners.contains(listener)) {
            popListeners.add(listener);
        }
    }

    @Override
    public void removeOnPopDismissListener(OnPopDismissListener listener) {
        popListeners.remove(listener);
    }

    @Override
    public boolean isHidden() {
        return hidden;
    }

    /**
     * On another page the dialog is built again for it and queued there.
     */
    @Override
    public void showIn(Context host) {
        // Compares by identity with the Context the dialog was built with.
        if (host == context) {
            show();
        } else {
            Pop pop = buildPop(host);
            if (pop != null) {
                // Removes this dialog from the queue before queuing its copy, so it is not shown
                // twice; the host must be an Activity for the cast.
                PopManager.getInstance().remove(this);
                PopManager.show((Activity) host, pop);
            }
        }
    }

    @Override
    public void show() {
        hidden = false;
        super.show();
    }

    @Override
    public void hide() {
        super.hide();
        hidden = true;
    }
}
