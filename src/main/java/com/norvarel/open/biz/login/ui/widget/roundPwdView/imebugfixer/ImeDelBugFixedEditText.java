/*
 * An EditText whose input connection reports delete-key presses to a registered listener. Key-down
 * events for the delete key go to the listener instead of the wrapped connection. A one-character
 * backward delete from the input method is turned into a delete key down/up pair, so it reaches
 * the listener the same way. Without a listener, every event passes through unchanged.
 */
package com.norvarel.open.biz.login.ui.widget.roundPwdView.imebugfixer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

/**
 * 此类用来处理输入法删除键事件
 */
public class ImeDelBugFixedEditText extends EditText {

    /**
     * Optional; while null, delete key events and deletions reach the wrapped connection
     * untouched.
     */
    private DelKeyListener delKeyListener;

    public ImeDelBugFixedEditText(Context context) {
        super(context);
    }

    public ImeDelBugFixedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public ImeDelBugFixedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @Override
    public InputConnection onCreateInputConnection(final EditorInfo outAttrs) {
        // Every connection the input method gets is wrapped, so all key events and deletions pass
        // through the interception below.
        return new DelKeyInputConnection(super.onCreateInputConnection(outAttrs), true);
    }

    public void setDelKeyEventListener(DelKeyListener listener) {
        this.delKeyListener = listener;
    }

    public interface DelKeyListener {

        void onDelKey();
    }

    /**
     * 重写InputConnection以便可以监听删除按钮
     */
    private class DelKeyInputConnection extends InputConnectionWrapper {

        public DelKeyInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            // Only the delete key-down is consumed when a listener is set; the matching key-up
            // still goes to the wrapped connection.
            boolean result;
            // 监听按下删除按钮
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL
                    && delKeyListener != null) {
                delKeyListener.onDelKey();
                result = true;
            } else {
                result = super.sendKeyEvent(event);
            }
            return result;
        }

        /**
         * 删除单个字符时转为删除键的按下和抬起事件
         */
        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // A single character before the cursor is re-sent as key events through this wrapper's
            // own sendKeyEvent, so the listener fires; any other lengths are deleted by the
            // wrapped connection directly.
            if (beforeLength == 1 && afterLength == 0) {
                // The && short-circuits: if the key-down returns false, the key-up is never sent.
                return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }
            return super.deleteSurroundingText(beforeLength, afterLength);
        }
    }
}
