/*
 * Edit text with a right-side clear icon that appears only while the field is focused and
 * non-empty. It listens to its own focus and text changes to toggle the icon. When a touch is
 * released inside the icon's horizontal band, it reports the old text to an optional listener and
 * empties the field. The icon comes from the layout's right compound drawable or, when there is
 * none, from a bundled mipmap.
 */
package com.norvarel.open.biz.login.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.norvarel.open.biz.login.ui.R;

public class ClearEditText extends EditText implements TextWatcher, View.OnFocusChangeListener {

    private Drawable clearDrawable;

    /**
     * Mirrors focus so that text changes show the icon only while the field is focused.
     */
    private boolean focused;

    private ClearEditTextListener clearListener;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void setOnClearListener(ClearEditTextListener listener) {
        this.clearListener = listener;
    }

    private void initView() {
        // Index 2 of the compound drawables is the right one; it is captured here before
        // setClearIconVisible(false) removes it.
        clearDrawable = getCompoundDrawables()[2];
        if (clearDrawable == null) {
            clearDrawable = getResources().getDrawable(R.mipmap.icon_edt_clean);
        }

        if (clearDrawable != null) {
            // setCompoundDrawables, unlike the intrinsic-bounds variant, draws a drawable with
            // whatever bounds it already has, so bounds must be set here.
            clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        }

        setClearIconVisible(false);
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The right drawable is present only while the icon is visible, so taps on the hidden
            // icon's area are ignored.
            if (getCompoundDrawables()[2] != null) {
                // The hit band runs from the start of the total right padding to the inner edge of
                // the plain padding; with width 300, total right padding 60 and plain padding 10,
                // x must lie between 240 and 290.
                boolean clicked = event.getX() > getWidth() - getTotalPaddingRight() && (event.getX() < getWidth() - getPaddingRight());
                if (clicked) {
                    if (clearListener != null) {
                        clearListener.onTextCleared(getText().toString());
                    }
                    setText("");
                }
            }
        }

        // The event still reaches EditText, so cursor placement and focus keep working.
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        focused = hasFocus;
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0);
            // The listener hears only focus gains; losing focus just hides the icon.
            if (clearListener != null) {
                clearListener.onFocusChanged(hasFocus);
            }
        } else {
            setClearIconVisible(false);
        }
    }

    protected void setClearIconVisible(boolean visible) {
        Drawable right = visible ? clearDrawable : null;
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1],
                right,
                getCompoundDrawables()[3]);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (focused) {
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public interface ClearEditTextListener {
        void onFocusChanged(boolean focused);

        void onTextCleared(String content);
    }
}
