/*
 * Sets up an EditText as a masked, single-line box that holds at most LENGTH characters, and turns
 * edits into listener calls. A TextWatcher passes every change to the PasswordChangeListener, and
 * adds a completion call when the text reaches LENGTH. The IME delete fix sends the delete key to
 * a handler that trims the last character. Nothing is reported until setOnPasswordChangedListener
 * has been called.
 */
package com.norvarel.open.biz.login.ui.widget.roundPwdView;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.norvarel.open.biz.login.ui.R;
import com.norvarel.open.biz.login.ui.widget.roundPwdView.imebugfixer.ImeDelBugFixedEditText;

/**
 * A rounded box for a short code (the image code): reports each change and the code once all its
 * characters are typed. Deletes go through the IME fix, one character at a time.
 */
public class RoundPwdView extends ImeDelBugFixedEditText {

    /**
     * Both the input cap and the completion test use this value, so the box never holds more than
     * four characters and completion fires at exactly four.
     */
    private static final int LENGTH = 4;

    private PasswordChangeListener passwordListener;

    public RoundPwdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.login_code_box);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        setLetterSpacing(0.5f);
        setTextSize(22);
        setTransformationMethod(PasswordTransformationMethod.getInstance());
        // The delete key always removes the last character, wherever the cursor is; on an empty
        // box it does nothing.
        setDelKeyEventListener(() -> {
            Editable text = getText();
            if (text.length() > 0) {
                text.delete(text.length() - 1, text.length());
            }
        });
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // With no listener set, edits pass silently. After each edit the listener first
                // gets the whole text, then the completion call when the text is exactly four
                // long. Typing the fourth character after "ab1" gives onTextChanged("ab1x") and
                // then onPasswordComplete("ab1x"). Any later edit that again leaves four
                // characters fires completion again.
                if (passwordListener != null) {
                    passwordListener.onTextChanged(s.toString());
                    if (s.length() == LENGTH) {
                        passwordListener.onPasswordComplete(s.toString());
                    }
                }
            }
        });
    }

    public void setPasswordVisibility(boolean visible) {
        // A null transformation shows the characters as typed; otherwise they are masked.
        setTransformationMethod(visible ? null : PasswordTransformationMethod.getInstance());
    }

    /**
     * Hears taps on the box.
     */
    public void setOuterClickListener(View.OnClickListener listener) {
        setOnClickListener(listener);
    }

    public void setOnPasswordChangedListener(PasswordChangeListener listener) {
        this.passwordListener = listener;
    }

    public void clearPassword() {
        // This goes through the TextWatcher, so a set listener hears onTextChanged with an empty
        // string.
        setText("");
    }

    public interface PasswordChangeListener {
        void onTextChanged(String text);

        void onPasswordComplete(String password);
    }
}
