/*
 * Loads the digit font once into a lazily created singleton and hands out spans that apply it.
 */
package com.norvarel.qukan.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Gives spans that draw text in the app's digit font (assets fonts/qtt_num_typeface.ttf).
 */
public class NumberTypefaceHelper {

    private static NumberTypefaceHelper instance;

    private final Typeface typeface;

    private NumberTypefaceHelper(Context context) {
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/qtt_num_typeface.ttf");
    }

    public static synchronized NumberTypefaceHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is kept instead of the caller's, so the singleton never
            // holds on to an activity.
            instance = new NumberTypefaceHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Each call gives a new span, but all of them share one typeface. Setting it for both
     * measuring and drawing keeps the laid-out width matched to the glyphs drawn.
     */
    public MetricAffectingSpan createSpan() {
        return new MetricAffectingSpan() {
            @Override
            public void updateMeasureState(TextPaint paint) {
                paint.setTypeface(typeface);
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                paint.setTypeface(typeface);
            }
        };
    }
}
