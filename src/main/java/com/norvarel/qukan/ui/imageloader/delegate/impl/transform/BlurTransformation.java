/*
 * Blurs a bitmap for Glide. The source is drawn shrunk into a pooled bitmap, and then two
 * box-average passes run over its pixel array, rows first and columns second. The result keeps the
 * reduced size rather than outWidth by outHeight.
 */
package com.norvarel.qukan.ui.imageloader.delegate.impl.transform;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * Blurs the image: it is scaled down by sampling, then each pixel is averaged with its
 * neighbours up to radius away, across and then down.
 */
public class BlurTransformation extends BitmapTransformation {

    private static final String ID = "com.norvarel.qukan.ui.BlurTransformation.";

    private final int radius;
    private final int sampling;

    public BlurTransformation(int radius, int sampling) {
        this.radius = radius;
        this.sampling = sampling;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Integer division with a floor of 1: a 1080x720 image with sampling 4 gives 270x180, so
        // the blur works on 1/16 of the pixels.
        int width = Math.max(1, toTransform.getWidth() / sampling);
        int height = Math.max(1, toTransform.getHeight() / sampling);
        Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The canvas scale makes the full-size draw below land inside the small bitmap, and the
        // filter flag smooths the reduction.
        canvas.scale(1f / sampling, 1f / sampling);
        canvas.drawBitmap(toTransform, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
        int[] pixels = new int[width * height];
        int[] rows = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // In the first pass, each of the height lines starts at row * width and steps by 1, and
        // the row averages go into rows. The second pass reads rows, walks each of the width
        // columns in steps of width, and writes back into pixels.
        average(pixels, rows, height, width, width, 1);
        average(rows, pixels, width, height, 1, width);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * One pass over lines of length pixels; line n starts at n * lineStep, its pixels are step
     * apart.
     */
    private void average(int[] in, int[] out, int lines, int length, int lineStep, int step) {
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the ends, so n varies. With radius 2 and length 5, i =
                // 0 averages pixels 0 to 2 (n = 3), while i = 2 averages all five.
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++, n++) {
                    int c = in[start + k * step];
                    // The unsigned shift keeps alpha between 0 and 255 even when the top bit is
                    // set. Each channel is summed and averaged on its own.
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                }
                out[start + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // This key, equals and hashCode all use radius and sampling. A new parameter has to go
        // into all three, or different blurs will share cached results.
        messageDigest.update((ID + radius + "." + sampling).getBytes(CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlurTransformation && ((BlurTransformation) o).radius == radius
                && ((BlurTransformation) o).sampling == sampling;
    }

    @Override
    public int hashCode() {
        return (ID + radius + "." + sampling).hashCode();
    }
}
