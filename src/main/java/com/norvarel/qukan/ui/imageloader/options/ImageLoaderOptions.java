/*
 * Holds all settings for one image request, from the source and target view to placeholders,
 * shape, border, size, blur and GIF looping. A Builder gathers them through chained calls. into()
 * checks for a context and a view, snapshots the builder into an options object, and passes that
 * object to the shared dispatcher, which hands it to the loading delegate. Apart from
 * getContext(), which can fill in a missing context from the fragment, the options object only
 * exposes getters.
 */
package com.norvarel.qukan.ui.imageloader.options;

import android.content.Context;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.norvarel.qukan.ui.imageloader.ImageLoaderDispatcher;
import com.norvarel.qukan.ui.round.RoundCornersTransformation;

import java.io.File;

public class ImageLoaderOptions {

    private Context context;
    private Fragment fragment;
    private View targetView;

    /**
     * The load() overloads keep only one of these three sources, or resId, meaningful at a time;
     * the others hold null, 0 or an empty url.
     */
    private File file;
    private Uri uri;
    private String url;

    private int resId = 0;
    private int placeholderResId = 0;
    private int errorResId = 0;
    private boolean crossFade;
    private boolean gif;
    private boolean bitmap;
    private boolean circle;
    /**
     * This -1 default, like gifLoopCount's, is always overwritten because the constructor copies the
     * builder's value, which is 0 unless set.
     */
    private int borderWidth = -1;
    private int borderColor;
    private int width;
    private int height;

    private int roundingRadius;
    private ImageLoadListener listener;
    private ImageLoadCallback callback;
    private int gifLoopCount = -1;
    private boolean blur;

    private BitmapTransformation transformation;
    private RoundCornersTransformation.CornerType cornerType;

    /**
     * Copies each builder field except the builder's own cached options. References such as the
     * view, callback, transformation, Uri and File are shared with the builder, not cloned.
     */
    public ImageLoaderOptions(Builder builder) {
        this.context = builder.context;
        this.fragment = builder.fragment;
        this.targetView = builder.targetView;
        this.url = builder.url;
        this.resId = builder.resId;
        this.uri = builder.uri;
        this.file = builder.file;

        this.placeholderResId = builder.placeholderResId;
        this.errorResId = builder.errorResId;
        this.crossFade = builder.crossFade;
        this.listener = builder.listener;
        this.callback = builder.callback;
        this.gif = builder.gif;
        this.bitmap = builder.bitmap;
        this.circle = builder.circle;
        this.roundingRadius = builder.roundingRadius;
        this.width = builder.width;
        this.height = builder.height;
        this.borderWidth = builder.borderWidth;
        this.borderColor = builder.borderColor;
        this.blur = builder.blur;
        this.gifLoopCount = builder.gifLoopCount;
        this.transformation = builder.transformation;
        this.cornerType = builder.cornerType;
    }

    /**
     * Private, but reachable from the nested Builder, where into() is its only caller. The
     * dispatcher loads at once on the main thread or posts the request there otherwise.
     */
    private void dispatch() {
        ImageLoaderDispatcher.getInstance().load(this);
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public ImageLoadListener getListener() {
        return listener;
    }

    public ImageLoadCallback getCallback() {
        return callback;
    }

    /**
     * When only a fragment was given, the fragment's context is looked up on the first call and
     * cached. If the fragment is not attached, that lookup gives null, so null is returned and a
     * later call tries again.
     */
    public Context getContext() {
        if (context == null && fragment != null) {
            context = fragment.getContext();
        }
        return context;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public View getTargetView() {
        return targetView;
    }

    public String getUrl() {
        return url;
    }

    public int getResId() {
        return resId;
    }

    public Uri getUri() {
        return uri;
    }

    public File getFile() {
        return file;
    }

    public int getPlaceholderResId() {
        return placeholderResId;
    }

    public int getErrorResId() {
        return errorResId;
    }

    public boolean isCrossFade() {
        return crossFade;
    }

    public boolean isGif() {
        return gif;
    }

    public boolean isBitmap() {
        return bitmap;
    }

    public boolean isCircle() {
        return circle;
    }

    public int getRoundingRadius() {
        return roundingRadius;
    }

    public boolean isBlur() {
        return blur;
    }

    public int getGifLoopCount() {
        return gifLoopCount;
    }

    public BitmapTransformation getTransformation() {
        return transformation;
    }

    public RoundCornersTransformation.CornerType getCornerType() {
        return cornerType;
    }

    /**
     * Mutable collector for a single request: setters return this for chaining, and nothing loads
     * until into() is called.
     */
    public static final class Builder {

        private Context context;
        private Fragment fragment;
        private View targetView;

        /**
         * These are written together by setSource(); if no load() overload is called, url stays
         * null and resId stays 0.
         */
        private String url;
        private int resId;
        private Uri uri;
        private File file;

        /**
         * Once asGif(), asBitmap(), asCircle() or asBlur() sets one of these to true, nothing on
         * this builder sets it back to false.
         */
        private boolean gif;
        private boolean bitmap;
        private boolean circle;
        private boolean crossFade;
        private int placeholderResId;
        private int errorResId;
        private ImageLoadListener listener;
        private ImageLoadCallback callback;
        private int borderWidth;
        private int borderColor;
        private int roundingRadius;
        private int width;
        private int height;
        private boolean blur;
        private int gifLoopCount;

        private BitmapTransformation transformation;
        private RoundCornersTransformation.CornerType cornerType;

        /**
         * Holds the built snapshot. Once created, it is reused by every later into() call on this
         * builder with the same view.
         */
        private ImageLoaderOptions options = null;

        public Builder(Context context) {
            this.context = context;

            this.gif = false;
            this.placeholderResId = 0;
            this.errorResId = 0;
            this.crossFade = false;
            this.circle = false;

            this.options = null;
        }

        /**
         * Only the fragment is stored, so context stays null. into() therefore checks the
         * fragment's activity instead, and the built options resolve their context lazily through
         * getContext().
         */
        public Builder(Fragment fragment) {
            this.fragment = fragment;

            this.gif = false;
            this.placeholderResId = 0;
            this.errorResId = 0;
            this.crossFade = false;
            this.circle = false;

            this.options = null;
        }

        /**
         * Each load() overload replaces all four source fields, so the last call wins.
         */
        public Builder load(String imageUrl) {
            setSource(imageUrl, 0, null, null);
            return this;
        }

        public Builder load(int resourceId) {
            setSource("", resourceId, null, null);
            return this;
        }

        public Builder load(Uri uri) {
            setSource("", 0, null, uri);
            return this;
        }

        public Builder load(File file) {
            setSource("", 0, file, null);
            return this;
        }

        /**
         * Example: load(12) then load("x.png") leaves url "x.png" and resId 0, while load(file)
         * after load("x.png") leaves url as "" rather than null.
         */
        private void setSource(String url, int resId, File file, Uri uri) {
            this.url = url;
            this.resId = resId;
            this.file = file;
            this.uri = uri;
        }

        /**
         * An argument of 0 is ignored rather than clearing the placeholder, so
         * placeholder(7).placeholder(0) keeps 7.
         */
        public Builder placeholder(int resourceId) {
            if (resourceId != 0) {
                this.placeholderResId = resourceId;
            }
            return this;
        }

        /**
         * Same rule as placeholder(): 0 leaves any earlier error image in place.
         */
        public Builder error(int resourceId) {
            if (resourceId != 0) {
                this.errorResId = resourceId;
            }
            return this;
        }

        public Builder crossFade(boolean crossFade) {
            this.crossFade = crossFade;
            return this;
        }

        public Builder setCallback(ImageLoadCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder asGif() {
            this.gif = true;
            return this;
        }

        public Builder asBitmap() {
            this.bitmap = true;
            return this;
        }

        public Builder asCircle() {
            this.circle = true;
            return this;
        }

        public Builder borderWidth(int borderWidth) {
            this.borderWidth = borderWidth;
            return this;
        }

        public Builder borderColor(int borderColor) {
            this.borderColor = borderColor;
            return this;
        }

        public Builder roundingRadius(int roundingRadius) {
            this.roundingRadius = roundingRadius;
            return this;
        }

        public Builder transformation(BitmapTransformation transformation) {
            this.transformation = transformation;
            return this;
        }

        public Builder cornerType(RoundCornersTransformation.CornerType cornerType) {
            this.cornerType = cornerType;
            return this;
        }

        /**
         * The size Glide loads the image at when both are positive; a circle placeholder takes
         * half the smaller side as its radius.
         */
        public Builder size(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder asBlur() {
            this.blur = true;
            return this;
        }

        public Builder gifLoopCount(int gifLoopCount) {
            this.gifLoopCount = gifLoopCount;
            return this;
        }

        /**
         * Loading starts here: once both checks pass, the view is recorded, the snapshot is built
         * or reused, and it is sent to the dispatcher.
         */
        public void into(View v) {
            // When context is set, the fragment is not read. With the Fragment constructor, a
            // fragment not attached to an activity stops the request here and nothing is loaded.
            if (context == null && fragment.getActivity() == null) {
                Log.i("ImageLoaderOptions", "context 不能为 null");
                return;
            }
            if (v == null) {
                Log.i("ImageLoaderOptions", "targetView 不能为 null");
                return;
            }
            // Recorded before build() so that build() can tell whether this view differs from the
            // one in the last snapshot.
            this.targetView = v;
            build();
            // The snapshot may be one built by an earlier into(), so the same options object can
            // be dispatched more than once.
            options.dispatch();
        }

        /**
         * Builds again only when into() is given another view than the snapshot's, so setters
         * called after into() with the same view do not affect the options that get dispatched.
         */
        private void build() {
            // Views are compared by identity: into(a) then into(a) reuses the first snapshot,
            // while into(a), into(b), into(a) builds three times.
            if (options == null || options.targetView != targetView) {
                options = new ImageLoaderOptions(this);
            }
        }
    }

}
