/*
 * Dialog base that also acts as a Pop for PopManager. Every dismissal goes through
 * internalDismissListener, which first calls the caller's dismiss listener and then each
 * registered pop listener with the host activity. show and dismiss catch and print exceptions
 * instead of throwing. A hidden flag is cleared by show and set by hide. showIn shows the dialog
 * directly in its own context; for any other host it asks buildPop for a new pop and hands that to
 * PopManager.
 */
package com.norvarel.open.biz.login.ui.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;

import com.norvarel.framework.core.log.Logger;
import com.norvarel.qukan.pop.Pop;
import com.norvarel.qukan.pop.PopManager;

import java.util.ArrayList;
import java.util.List;

public abstract class LoginBaseDialog extends Dialog implements Pop {

    public Callback callback;
    /**
     * Starts as true, so isHidden reports hidden until show() is first called.
     */
    private boolean hidden = true;
    public Context context;
    /**
     * Created on the first addOnPopDismissListener call; null means no pop listener was ever
     * added.
     */
    private List<Pop.OnPopDismissListener> popListeners;
    protected OnDismissListener userDismissListener;

    public LoginBaseDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    protected OnDismissListener internalDismissListener = new OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (userDismissListener != null) {
                userDismissListener.onDismiss(dialog);
            }
            if (popListeners != null && !popListeners.isEmpty()) {
                if (dialog instanceof Pop) {
                    for (int i = 0; i < popListeners.size(); i++) {
                        // context is cast to Activity here, so a dialog with pop listeners must be
                        // built with an Activity context.
                        popListeners.get(i).onPopDismiss((Activity) context, (Pop) dialog);
                    }
                }
            }
        }
    };

    @Override
    public void addOnPopDismissListener(@Nullable Pop.OnPopDismissListener listener) {
        if (popListeners == null) {
            popListeners = new ArrayList<>();
        }
        // Adding the same listener twice keeps only one entry.
        if (!popListeners.contains(listener)) {
            popListeners.add(listener);
        }
        // Reinstalls the internal listener while keeping the current caller listener, so pop
        // listeners fire even if setOnDismissListener was never called.
        setOnDismissListener(userDismissListener);
    }

    @Override
    public void removeOnPopDismissListener(@Nullable Pop.OnPopDismissListener listener) {
        if (popListeners != null)
            popListeners.remove(listener);
    }

    @Override
    public void setOnDismissListener(@Nullable OnDismissListener listener) {
        // The framework always holds the internal wrapper; the caller's listener is stored and
        // called first from inside it.
        super.setOnDismissListener(internalDismissListener);
        userDismissListener = listener;
    }

    @Override
    public void hide() {
        super.hide();
        hidden = true;
    }

    @Override
    public boolean isHidden() {
        return hidden;
    }

    @Override
    public void showIn(Context host) {
        if (host == context) {
            show();
        } else {
            Pop pop = this.buildPop(host);
            if (pop == null) {
                Logger.warn("************build news one failed************");
            } else {
                // This dialog is removed from PopManager before the rebuilt pop is shown, so the
                // manager does not track both.
                PopManager.getInstance().remove(this);
                PopManager.show((Activity) host, pop);
            }
        }
    }

    @Deprecated
    @Override
    public void show() {
        // Cleared before super.show, so the flag stays false even if showing throws.
        hidden = false;
        try {
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPopEvent(int type) {
        // Event 1 hides and event 3 cancels, each only while the dialog is showing; any other type
        // is ignored.
        switch (type) {
            case 1:
                if (isShowing()) {
                    hide();
                }
                break;
            case 3:
                if (isShowing()) {
                    cancel();
                }
                break;
            default:
                break;
        }
    }

    public interface Callback {
        void onShow();

        void onHide();
    }
}
