/*
 * A SpannableString whose setters attach size, color or click spans across the whole text and
 * return this, so calls can be chained. Each span covers the range from 0 to the text's length at
 * the moment of the call, with exclusive-exclusive flags.
 */
package com.norvarel.open.biz.login.ui.widget.span;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

public class StyledString extends SpannableString {

    public StyledString(CharSequence text) {
        super(text);
    }

    public StyledString(CharSequence source, int textSize, int textColor) {
        super(source);
        setTextSize(textSize);
        setTextColor(textColor);
    }

    public StyledString() {
        super("");
    }

    /**
     * The true argument makes AbsoluteSizeSpan read the size as dp, so 14 means 14dp.
     */
    public StyledString setTextSize(int textSizeDp) {
        applySpans(new AbsoluteSizeSpan(textSizeDp, true));
        return this;
    }

    public StyledString setTextColor(int textColor) {
        applySpans(new ForegroundColorSpan(textColor));
        return this;
    }

    /**
     * A ClickableSpan gets taps only with LinkMovementMethod on the TextView, and the transparent
     * highlight hides the tap highlight. The span is still applied when textView is null.
     */
    public StyledString setClickable(TextView textView, ClickableSpan clickableSpan) {
        if (textView != null) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setHighlightColor(Color.TRANSPARENT);
        }
        applySpans(clickableSpan);
        return this;
    }

    public StyledString applySpans(Object... spanObjects) {
        // On an empty string the range is 0 to 0.
        return applySpans(0, this.length(), spanObjects);
    }

    public StyledString applySpans(int start, int end, Object... spanObjects) {
        // A reversed range or no spans leaves the text unchanged, and null entries are skipped one
        // by one. Bounds beyond the text are not checked here.
        if (start > end || spanObjects == null || spanObjects.length == 0) {
            return this;
        }
        for (Object spanObject : spanObjects) {
            if (spanObject != null) {
                super.setSpan(spanObject, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return this;
    }
}
