/*
 * Draws the source, as a bitmap shader, through a rounded-rectangle path into a transparent bitmap
 * of the same size. Pixels outside the path, including the margin strip, stay clear.
 */
package com.norvarel.qukan.ui.round;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * Rounds the corners that the corner type names, inside a margin.
 */
public class RoundCornersTransformation extends BitmapTransformation {

    private static final String ID = "com.norvarel.qukan.ui.round.RoundCornersTransformation.";

    public enum CornerType {
        ALL, LEFT, RIGHT, TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT
    }

    private final int radius;
    private final int margin;
    private final CornerType cornerType;

    public RoundCornersTransformation(int radius, int margin, CornerType cornerType) {
        this.radius = radius;
        this.margin = margin;
        this.cornerType = cornerType;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        // The pooled bitmap may come without alpha, and then the cut-away corners would not come
        // out transparent.
        bitmap.setHasAlpha(true);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // With CLAMP and no matrix, each source pixel lands at its own position, so the path only
        // decides which pixels are kept.
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // A corner gets the radius when the type is ALL, its side, or the corner itself. LEFT
        // rounds the top-left and bottom-left corners; TOP_RIGHT rounds only the top-right one.
        float topLeft = corner(CornerType.LEFT, CornerType.TOP_LEFT);
        float topRight = corner(CornerType.RIGHT, CornerType.TOP_RIGHT);
        float bottomRight = corner(CornerType.RIGHT, CornerType.BOTTOM_RIGHT);
        float bottomLeft = corner(CornerType.LEFT, CornerType.BOTTOM_LEFT);
        Path path = new Path();
        // The rect is inset by margin on every side: 200x100 with margin 10 gives 10,10 to 190,90.
        // The array holds an x and a y radius for each corner, clockwise from top-left.
        path.addRoundRect(new RectF(margin, margin, width - margin, height - margin),
                new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft},
                Path.Direction.CW);
        new Canvas(bitmap).drawPath(path, paint);
        return bitmap;
    }

    private float corner(CornerType side, CornerType single) {
        return cornerType == CornerType.ALL || cornerType == side || cornerType == single ? radius : 0;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The enum's name goes into the key, and equals and hashCode compare the same three
        // values, so a change in any of them gives a separate cache entry.
        messageDigest.update((ID + radius + "." + margin + "." + cornerType).getBytes(CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RoundCornersTransformation && ((RoundCornersTransformation) o).radius == radius
                && ((RoundCornersTransformation) o).margin == margin
                && ((RoundCornersTransformation) o).cornerType == cornerType;
    }

    @Override
    public int hashCode() {
        return (ID + radius + "." + margin + "." + cornerType).hashCode();
    }
}
