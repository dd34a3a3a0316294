/*
 * Crops an image to a circle with Glide's circleCrop, then strokes a ring of borderColor around
 * the edge of that same bitmap and returns it.
 */
package com.norvarel.qukan.ui.imageloader.delegate.impl.transform;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

/**
 * Crops the image to a circle and rings it with a border.
 */
public class CircleBorderTransformation extends BitmapTransformation {

    private static final String ID = "com.norvarel.qukan.ui.CircleBorderTransformation.";

    private final int borderColor;
    private final int borderWidth;

    public CircleBorderTransformation(int borderColor, int borderWidth) {
        this.borderColor = borderColor;
        this.borderWidth = borderWidth;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap circle = TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(borderColor);
        paint.setStrokeWidth(borderWidth);
        // The stroke is centred on the circle's path, so a radius of (size - borderWidth) / 2
        // keeps its outer edge at the bitmap's edge. Size 100 and border 6 give radius 47, and the
        // paint covers 44 to 50 from the centre, over the image's outermost pixels.
        float size = Math.min(circle.getWidth(), circle.getHeight());
        new Canvas(circle).drawCircle(circle.getWidth() / 2f, circle.getHeight() / 2f, (size - borderWidth) / 2f, paint);
        return circle;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Colour and width both go into the cache key and into equals and hashCode, so rings that
        // differ in either one are cached apart.
        messageDigest.update((ID + borderColor + "." + borderWidth).getBytes(CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CircleBorderTransformation && ((CircleBorderTransformation) o).borderColor == borderColor
                && ((CircleBorderTransformation) o).borderWidth == borderWidth;
    }

    @Override
    public int hashCode() {
        return (ID + borderColor + "." + borderWidth).hashCode();
    }
}
