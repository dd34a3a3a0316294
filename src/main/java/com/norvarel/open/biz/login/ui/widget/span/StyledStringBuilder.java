/*
 * A SpannableStringBuilder whose appends return this subclass so styled pieces can be chained. The
 * nested Builder keeps one pending StyledString. text() starts a new piece, the style setters
 * apply to that piece, and the piece is added to the result at the next text() or at build().
 * Styling must come after text(), because spans cover the pending piece's current length.
 */
package com.norvarel.open.biz.login.ui.widget.span;

import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.widget.TextView;

public class StyledStringBuilder extends SpannableStringBuilder {

    @Override
    public SpannableStringBuilder append(CharSequence text, Object what, int flags) {
        // Routes through appendStyled so the three-argument append is also chainable.
        return appendStyled(text, what, flags);
    }

    @Override
    public StyledStringBuilder append(CharSequence text) {
        super.append(text);
        return this;
    }

    @Override
    public StyledStringBuilder append(char text) {
        super.append(text);
        return this;
    }

    public StyledStringBuilder appendStyled(CharSequence text, int textSizeDp, int textColor) {
        // Wrapping the text means the size and color spans cover exactly this appended segment.
        super.append(new StyledString(text, textSizeDp, textColor));
        return this;
    }

    public StyledStringBuilder appendStyled(CharSequence text, Object what, int flags) {
        super.append(text, what, flags);
        return this;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder{

        /**
         * Starts empty, so styling set before the first text() is applied to an empty piece and
         * then dropped.
         */
        private StyledString current ;
        private StyledStringBuilder result ;

        public Builder(){
            current = new StyledString();
            result = new StyledStringBuilder();
        }

        public Builder text(CharSequence text) {
            flushPending();
            current = new StyledString(text);
            return this;
        }

        /**
         * Adds the last pending piece and returns the result that all earlier pieces were appended
         * to.
         */
        public StyledStringBuilder build() {
            flushPending();
            return result;
        }

        private void flushPending(){
            // Empty pieces are skipped, so text("") adds nothing.
            if (current.length() != 0) {
                result.append(current);
            }
        }

        public Builder setTextSize(int textSizeDp) {
            current.setTextSize(textSizeDp);
            return this;
        }

        public Builder setTextColor(int textColor) {
            current.setTextColor(textColor);
            return this;
        }


        public Builder setClickable(TextView textView, ClickableSpan clickableSpan) {
            current.setClickable(textView, clickableSpan);
            return this;
        }
    }


}
