/*
 * EditText that reports cut, copy and paste choices from its text context menu to an optional
 * listener, then lets EditText carry out the action. The listener always receives null as its
 * argument.
 */
package com.norvarel.open.biz.login.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class ListenEditText extends EditText {

    public interface ContextMenuListener {
        void onCut(Object arg);

        void onCopy(Object arg);

        void onPaste(Object arg);
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public ListenEditText setMenuListener(ContextMenuListener menuListener) {
        this.menuListener = menuListener;
        return this;
    }

    private ContextMenuListener menuListener;

    public ListenEditText(Context context) {
        super(context);
    }

    public ListenEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        switch (id) {
            case android.R.id.cut:
                if (menuListener != null) {
                    menuListener.onCut(null);
                }
                break;
            case android.R.id.copy:
                if (menuListener != null) {
                    menuListener.onCopy(null);
                }
                break;
            case android.R.id.paste:
                if (menuListener != null) {
                    menuListener.onPaste(null);
                }
                break;
        }

        // Every id, including the three handled above, goes on to EditText, so the menu action
        // still happens and its result is returned.
        return super.onTextContextMenuItem(id);
    }
}
