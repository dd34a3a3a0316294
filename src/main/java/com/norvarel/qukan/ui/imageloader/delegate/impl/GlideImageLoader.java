/*
 * Loads images into views through Glide, driven by an ImageLoaderOptions object, and sets local
 * non-GIF resources directly without Glide. load picks a request type, and buildRequest gets a
 * builder from createRequestBuilder, which resolves a RequestManager only while the owning
 * activity is alive. buildRequest then adds placeholders, rounding, circle, size, blur and the
 * transition to RequestOptions and attaches a listener. That listener notifies the caller's
 * callback, removes the URL's listener from ImageCache, and passes an ImageRecord to
 * ImageReporter, tagged with an activity and fragment path found by walking the view tree. pause
 * and resume switch the request manager for a context.
 */
package com.norvarel.qukan.ui.imageloader.delegate.impl;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.norvarel.framework.core.common.App;
import com.norvarel.qukan.ui.imageloader.delegate.ImageLoader;
import com.norvarel.qukan.ui.imageloader.delegate.impl.monitor.cache.ImageCache;
import com.norvarel.qukan.ui.imageloader.delegate.impl.transform.BlurTransformation;
import com.norvarel.qukan.ui.imageloader.delegate.impl.transform.CircleBorderTransformation;
import com.norvarel.qukan.ui.imageloader.report.ImageReporter;
import com.norvarel.qukan.ui.imageloader.options.ImageLoadListener;
import com.norvarel.qukan.ui.imageloader.options.ImageLoaderOptions;
import com.norvarel.qukan.ui.imageloader.options.ImageRecord;
import com.norvarel.qukan.ui.imageloader.options.ResourceUtils;
import com.norvarel.qukan.ui.round.RoundCornersTransformation;

import java.util.Collection;
import java.util.Map;

/**
 * Holds no per-request state of its own: every load call builds its request from the options
 * alone, apart from what ImageCache stores under the URL.
 */
public class GlideImageLoader implements ImageLoader {

    public static boolean enabled = false;

    @Override
    public void load(final ImageLoaderOptions imageOptions) {
        // A local resource that is not loaded as a GIF is set straight on the view without going
        // through Glide. If this throws, for example on a missing target view or context, the code
        // falls through to the Glide path.
        try {
            //本地资源直接设置Drawable
            if (imageOptions.getResId() != 0 && !imageOptions.isGif()) {
                Drawable drawable = imageOptions.getContext().getResources().getDrawable(imageOptions.getResId());
                if (imageOptions.getTargetView() instanceof ImageView) {
                    ((ImageView) imageOptions.getTargetView()).setImageDrawable(drawable);
                } else {
                    // Views that are not ImageViews get the drawable as their background, the same
                    // way the SimpleTarget below handles Glide results.
                    imageOptions.getTargetView().setBackgroundDrawable(drawable);
                }
                // Returning here skips Glide entirely, so this path creates no listener, callback,
                // ImageCache entry or report.
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestBuilder requestBuilder = null;
        // The type codes map to the builder kinds in createRequestBuilder: 3 is gif, 0 is bitmap,
        // 2 is drawable. GIF takes priority over bitmap.
        if (imageOptions.isGif()) {
            requestBuilder = buildRequest(imageOptions, 3);
        } else if (imageOptions.isBitmap()) {
            requestBuilder = buildRequest(imageOptions, 0);
        } else {
            requestBuilder = buildRequest(imageOptions, 2);
        }
        // A null builder means no RequestManager could be resolved, for example when the activity
        // is no longer alive or there is no fragment or context, and the load is dropped without
        // notice.
        if (requestBuilder == null) {
            return;
        }
        final View targetView = imageOptions.getTargetView();
        if (targetView == null) {
            return;
        }
        if (targetView instanceof ImageView) {
            // Glide sizes the request from the ImageView and replaces any earlier request still
            // tied to that view.
            requestBuilder.into((ImageView) imageOptions.getTargetView());
        } else {
            // A view that is not an ImageView cannot take a Glide ImageView target, so the result
            // is set as the view's background instead; a bitmap request's Bitmap is wrapped first.
            requestBuilder.into(new SimpleTarget() {
                @Override
                public void onResourceReady(Object resource, Transition transition) {
                    // A bitmap request gives a Bitmap, which needs the view's Resources to become
                    // a drawable; drawable and GIF requests already give a Drawable.
                    applyDrawable(resource instanceof Bitmap ? new BitmapDrawable(targetView.getResources(), (Bitmap) resource) : (Drawable) resource, transition);
                }

                // The transition argument is not applied here, so a cross-fade only takes effect
                // on ImageView targets.
                public void applyDrawable(Drawable drawable, Transition transition) {
                    targetView.setBackgroundDrawable(drawable);
                }
            });
        }
    }

    @Override
    public void pause(Context context) {
        // Only pauses a manager that is not already paused; a null manager, returned for an
        // activity that is not alive, leaves things as they are.
        RequestManager manager = getRequestManager(context);
        if (manager != null && !manager.isPaused()) {
            manager.pauseRequests();
        }
    }

    @Override
    public void resume(Context context) {
        // Mirrors pause: resumes only a paused manager and does nothing when getRequestManager
        // returns null.
        RequestManager manager = getRequestManager(context);
        if (manager != null && manager.isPaused()) {
            manager.resumeRequests();
        }
    }


    /**
     * Returns null only when createRequestBuilder does; otherwise returns the builder with
     * options, transition and listener applied. Each call also registers the caller's load
     * listener in ImageCache under the URL, before the request starts.
     */
    private RequestBuilder buildRequest(ImageLoaderOptions imageOptions, int type) {
        RequestBuilder requestBuilder = createRequestBuilder(imageOptions, type);
        if (requestBuilder == null) {
            return null;
        }
        // Each RequestOptions call returns the options object, so every step below reassigns the
        // result to keep the chain.
        RequestOptions options = new RequestOptions();
        final View targetView = imageOptions.getTargetView();
        ViewGroup.LayoutParams layoutParams = null;
        if (targetView != null) {
            layoutParams = targetView.getLayoutParams();
        }
        // Placeholders are applied here only when the view exists and already has layout params;
        // the corner-type branch further down sets placeholder and error on its own regardless.
        if (targetView != null && layoutParams != null) {
            // For wrap_content in either dimension, a placeholder that passes
            // ResourceUtils.isValidResource is left out. createPlaceholderDrawable uses the same
            // check to choose its colour branch.
            if ((layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT
                    || layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT)) {
                //宽高自适应时，仅在placeholder资源无效时设置
                if (!ResourceUtils.isValidResource(targetView.getContext(), imageOptions.getPlaceholderResId())) {
                    options = applyPlaceholders(options, imageOptions);
                }
            } else {
                //正常显示placeholder
                options = applyPlaceholders(options, imageOptions);
            }
        }
        //设置图片圆角角度
        if (imageOptions.getRoundingRadius() > 0) {
            // Setting any transformation stops into(ImageView) from adding Glide's own scale-type
            // crop. The matching CenterCrop or FitCenter therefore runs before RoundedCorners, so
            // the view's scaling is kept and the corners that stay visible are the ones rounded.
            if (imageOptions.getTargetView() instanceof ImageView) {
                ImageView imgView = (ImageView) imageOptions.getTargetView();
                if (imgView.getScaleType() == ImageView.ScaleType.CENTER ||
                        imgView.getScaleType() == ImageView.ScaleType.CENTER_CROP) {
                    options = options.transforms(new CenterCrop(), new RoundedCorners(imageOptions.getRoundingRadius()));
                } else if (imgView.getScaleType() == ImageView.ScaleType.FIT_CENTER ||
                        imgView.getScaleType() == ImageView.ScaleType.CENTER_INSIDE) {
                    options = options.transforms(new FitCenter(), new RoundedCorners(imageOptions.getRoundingRadius()));
                } else {
                    // Other scale types, such as FIT_XY or MATRIX, get rounding with no crop or
                    // fit step before it.
                    options = options.transform(new RoundedCorners(imageOptions.getRoundingRadius()));
                }
            } else {
                options = options.transform(new RoundedCorners(imageOptions.getRoundingRadius()));
            }
        }
        //Glide的图片转换
        if (imageOptions.getTransformation() != null) {
            options = options.transform(imageOptions.getTransformation());
        }
        //设置图片为圆形，有两种情况
        if (imageOptions.isCircle()) {
            // A border width of exactly 0 uses Glide's plain circle crop. Any other width,
            // negative included, goes through CircleBorderTransformation with the border colour.
            if (imageOptions.getBorderWidth() == 0) {
                options = options.transform(new CircleCrop());
            } else {
                options = options.transform(new CircleBorderTransformation(imageOptions.getBorderColor(), imageOptions.getBorderWidth()));
            }
        }
        //指定加载图片的大小
        if (imageOptions.getWidth() > 0 && imageOptions.getHeight() > 0) {
            // Both sizes must be positive. If one is positive and the other is 0, no override is
            // set and Glide sizes the image from the target.
            options = options.override(imageOptions.getWidth(), imageOptions.getHeight());
        }
        //模糊处理
        if (imageOptions.isBlur()) {
            options = options.transform(new BlurTransformation(10, 10));
        }
        TransitionOptions transitionOptions;
        // Cross-fade animates from the placeholder to the image; otherwise the image appears at
        // once.
        if (imageOptions.isCrossFade()) {
            transitionOptions = DrawableTransitionOptions.withCrossFade();
        } else {
            transitionOptions = new DrawableTransitionOptions().dontTransition();
        }
        // Registration runs before the request is built and started, so the listener created next
        // can find the entry by URL and remove it on success or failure.
        registerListener(imageOptions);
        RequestListener listener = createListener(imageOptions);
        RoundCornersTransformation.CornerType cornerType = imageOptions.getCornerType();
        if (cornerType == null) {
            // Without a corner type, the request keeps the placeholders and transformations set
            // above and gets no thumbnail.
            return requestBuilder.apply(options).transition(transitionOptions).listener(listener);

        } else {
            // A corner type with no positive rounding radius falls back to a radius of 10, and the
            // same radius feeds the rounded placeholder, the error drawable and the thumbnail,
            // so they all match the loaded image.
            int cornerRadius = imageOptions.getRoundingRadius() > 0 ? imageOptions.getRoundingRadius() : 10;
            RoundCornersTransformation cornersTransformation = new RoundCornersTransformation(cornerRadius, 0, imageOptions.getCornerType());
            int placeholderResId = imageOptions.getPlaceholderResId();
            int errorResId = imageOptions.getErrorResId();
            // These placeholder and error calls replace whatever applyPlaceholders set above, so
            // with a corner type these rules decide both drawables. Here the check uses the
            // application context, not the view's.
            if (ResourceUtils.isValidResource(App.get(), placeholderResId)) {
                //需要转化为圆角GradientDrawable
                options = options.placeholder(createRoundedPlaceholder(placeholderResId, cornerRadius, cornerType));
            } else {
                // A resource that fails the check is passed as a plain id; Glide treats id 0 as no
                // placeholder.
                options = options.placeholder(placeholderResId);
            }
            if (ResourceUtils.isValidResource(App.get(), errorResId)) {
                options = options.error(createRoundedPlaceholder(errorResId, cornerRadius, cornerType));
            } else {
                // Same fallback as the placeholder: the id goes to Glide unchanged.
                options = options.error(errorResId);
            }
            // A target that is not an ImageView has no scale type and is centre-cropped below.
            ImageView.ScaleType scaleType = imageOptions.getTargetView() instanceof ImageView ? ((ImageView) imageOptions.getTargetView()).getScaleType() : null;
            if (scaleType == ImageView.ScaleType.CENTER ||
                    scaleType == ImageView.ScaleType.CENTER_CROP) {
                // Cropping or fitting comes first, as in the radius branch above, so the rounded
                // corners match what the view shows.
                options = options.transforms(new CenterCrop(), cornersTransformation);
            } else if (scaleType == ImageView.ScaleType.FIT_CENTER ||
                    scaleType == ImageView.ScaleType.CENTER_INSIDE) {
                options = options.transforms(new FitCenter(), cornersTransformation);
            } else {
                options = options.centerCrop().transform(cornersTransformation);
            }
            // The rounded placeholder shows as the thumbnail while the image loads.
            return requestBuilder.apply(options)
                    .transition(transitionOptions)
                    .thumbnail(loadThumbnail(imageOptions.getContext(), cornersTransformation, placeholderResId, cornerRadius))
                    .listener(listener);
        }
    }

    /**
     * Loads the placeholder resource itself through Glide as a separate thumbnail request,
     * centre-cropped and rounded with the same transformation as the main image.
     */
    private RequestBuilder<Drawable> loadThumbnail(Context context, RoundCornersTransformation cornersTransformation, @DrawableRes int placeholderResId, int radius) {
        return Glide.with(context)
                .asDrawable()
                .load(placeholderResId)
                .apply(new RequestOptions().centerCrop().transform(cornersTransformation));
    }

    /**
     * Builds a flat-colour GradientDrawable from the resource read as a colour, with rounding only
     * on the corners the type names. Example: radius 10 with LEFT gives leftTop 10 and bottomLeft
     * 10, so the radii array is {10,10,0,0,0,0,10,10}. A corner type not listed here leaves all
     * four corners square.
     */
    private Drawable createRoundedPlaceholder(int placeholderResId, int radius, RoundCornersTransformation.CornerType cornerType) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        // ContextCompat.getColor reads the id as a colour resource, so both callers first check it
        // with ResourceUtils.isValidResource.
        gradientDrawable.setColor(ContextCompat.getColor(App.get(), placeholderResId));
        int leftTop = 0;
        int topRight = 0;
        int bottomRight = 0;
        int bottomLeft = 0;
        if (cornerType == RoundCornersTransformation.CornerType.ALL) {
            leftTop = radius;
            topRight = radius;
            bottomLeft = radius;
            bottomRight = radius;
        } else if (cornerType == RoundCornersTransformation.CornerType.LEFT) {
            leftTop = radius;
            topRight = 0;
            bottomLeft = radius;
            bottomRight = 0;
        } else if (cornerType == RoundCornersTransformation.CornerType.RIGHT) {
            leftTop = 0;
            topRight = radius;
            bottomLeft = 0;
            bottomRight = radius;
        } else if (cornerType == RoundCornersTransformation.CornerType.TOP_LEFT) {
            leftTop = radius;
            topRight = 0;
            bottomLeft = 0;
            bottomRight = 0;
        } else if (cornerType == RoundCornersTransformation.CornerType.TOP_RIGHT) {
            leftTop = 0;
            topRight = radius;
            bottomLeft = 0;
            bottomRight = 0;
        } else if (cornerType == RoundCornersTransformation.CornerType.BOTTOM_LEFT) {
            leftTop = 0;
            topRight = 0;
            bottomLeft = radius;
            bottomRight = 0;
        } else if (cornerType == RoundCornersTransformation.CornerType.BOTTOM_RIGHT) {
            leftTop = 0;
            topRight = 0;
            bottomLeft = 0;
            bottomRight = radius;
        }
        //顺序是左上，右上，右下，左下
        gradientDrawable.setCornerRadii(new float[]{leftTop, leftTop, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft});
        return gradientDrawable;
    }

    /**
     * 设置Placeholder和Error图
     */
    private RequestOptions applyPlaceholders(RequestOptions options, ImageLoaderOptions imageOptions) {
        //圆形或圆角时，使用处理过圆角的Drawable
        if (imageOptions.isCircle() || imageOptions.getRoundingRadius() > 0) {
            // Both the placeholder and the error image are built by the same method, so they share
            // the rounding or circle shape of the loaded image.
            Resources rs = imageOptions.getContext().getResources();
            options = options.placeholder(createPlaceholderDrawable(rs, imageOptions.getPlaceholderResId(), imageOptions))
                    .error(createPlaceholderDrawable(rs, imageOptions.getErrorResId(), imageOptions));
        } else {
            // Plain ids are passed straight through; Glide treats 0 as no placeholder or error
            // drawable.
            options = options.placeholder(imageOptions.getPlaceholderResId())
                    .error(imageOptions.getErrorResId());
        }
        return options;
    }

    /**
     * 创建Placeholder的Drawable，圆角与图片加载后的Drawable保持一致
     */
    private Drawable createPlaceholderDrawable(Resources rs, int resourceId, ImageLoaderOptions imageOptions) {
        Drawable placeholderDrawable;
        // An id that passes the check is read as a colour and drawn as a rounded GradientDrawable.
        // Any other id is decoded as a bitmap at half size and wrapped in a RoundedBitmapDrawable.
        if (ResourceUtils.isValidResource(imageOptions.getContext(), resourceId)) {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(rs.getColor(resourceId));
            int cornerRadius = 0;
            if (imageOptions.getRoundingRadius() > 0) {
                cornerRadius = imageOptions.getRoundingRadius();
            } else if (imageOptions.isCircle()) {
                // A circle uses half the shorter requested side: width 120 and height 80 give a
                // radius of 40. With no requested size the result is 0, so the colour placeholder
                // stays square.
                cornerRadius = Math.min(imageOptions.getWidth(), imageOptions.getHeight()) / 2;
            }
            // The eight values are x and y radii for each of the four corners, all set equal here.
            gradientDrawable.setCornerRadii(new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius,
                    cornerRadius, cornerRadius, cornerRadius, cornerRadius});
            placeholderDrawable = gradientDrawable;
        } else {
            RoundedBitmapDrawable ovalDrawable = RoundedBitmapDrawableFactory.create(rs,
                    decodeSampledBitmap(rs, resourceId));
            if (imageOptions.getRoundingRadius() > 0) {
                ovalDrawable.setCornerRadius(imageOptions.getRoundingRadius());
            }
            if (imageOptions.isCircle()) {
                // setCircular sets the corner radius from the bitmap's shorter side, so for a
                // circle it overrides the radius set just above.
                ovalDrawable.setCircular(true);
            }
            placeholderDrawable = ovalDrawable;
        }
        return placeholderDrawable;
    }


    /**
     * The bounds-only pass fills outWidth and outHeight without allocating pixels. The real decode
     * then uses a fixed inSampleSize of 2, so a 400x300 resource comes back as 200x150 in RGB_565,
     * which uses 2 bytes per pixel and has no alpha. decodeResource gives null when the resource
     * cannot be decoded as a bitmap.
     */
    private Bitmap decodeSampledBitmap(Resources resources, int resourceId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, resourceId, options);
        options.inSampleSize = 2;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(resources, resourceId, options);
    }

    /**
     * Maps the type code to a builder kind: 2 is drawable, 1 is file, 0 is bitmap, 3 is GIF, and
     * any other value is drawable. It then picks the image source, or returns null when
     * resolveManager finds no manager.
     */
    private RequestBuilder createRequestBuilder(ImageLoaderOptions imageOptions, int type) {
        Context context = null;
        if (imageOptions.getContext() != null) {
            context = imageOptions.getContext();
        }
        if (context == null) {
            if (imageOptions.getFragment() != null) {
                context = imageOptions.getFragment().getContext();
            }
        }
        RequestManager requestManager = resolveManager(imageOptions);
        if (requestManager == null) {
            return null;
        }
        RequestBuilder requestBuilder;
        if (type == 2) {
            requestBuilder = requestManager.asDrawable();
        } else if (type == 1) {
            requestBuilder = requestManager.asFile();
        } else if (type == 0) {
            requestBuilder = requestManager.asBitmap();
        } else if (type == 3) {
            requestBuilder = requestManager.asGif();
        } else {
            requestBuilder = requestManager.asDrawable();
        }
        // Sources are tried in this order: a non-empty URL, then a non-zero resource id, then a
        // file that exists on disk, then a Uri. If none is present, an empty string is passed as
        // the model.
        if (!TextUtils.isEmpty(imageOptions.getUrl())) {
            requestBuilder = requestBuilder.load(imageOptions.getUrl());
        } else if (imageOptions.getResId() != 0) {
            requestBuilder = requestBuilder.load(imageOptions.getResId());
        } else if (imageOptions.getFile() != null && imageOptions.getFile().exists()) {
            requestBuilder = requestBuilder.load(imageOptions.getFile());
        } else if (imageOptions.getUri() != null) {
            requestBuilder = requestBuilder.load(imageOptions.getUri());
        } else {
            requestBuilder = requestBuilder.load("");
        }
        return requestBuilder;
    }


    /**
     * A fragment is used only while its activity is alive, which ties the requests to the
     * fragment's lifecycle. Otherwise the options' context goes through getRequestManager. With no
     * live fragment and no context, the result is null.
     */
    private RequestManager resolveManager(ImageLoaderOptions imageOptions) {
        RequestManager requestManager = null;
        Fragment fragment = imageOptions.getFragment();
        if (fragment != null && com.norvarel.framework.core.utils.ActivityUtils.isActivityAlive(fragment.getActivity())) {
            requestManager = Glide.with(fragment);
        } else {
            Context context = imageOptions.getContext();
            if (context != null) {
                requestManager = getRequestManager(context);
            }
        }
        return requestManager;
    }

    private RequestManager getRequestManager(Context context) {
        RequestManager requestManager = null;
        if (context != null) {
            // An activity that ActivityUtils reports as not alive gets no manager, since
            // Glide.with rejects a destroyed activity.
            if ((context instanceof FragmentActivity
                    || context instanceof Activity)
                    && !com.norvarel.framework.core.utils.ActivityUtils.isActivityAlive((Activity) context)) {
                return null;
            }
            // A wrapped context, such as a theme wrapper around an activity, is checked one level
            // down only.
            if (context instanceof ContextWrapper) {
                Context baseContext = ((ContextWrapper) context).getBaseContext();
                if (baseContext instanceof Activity && !com.norvarel.framework.core.utils.ActivityUtils.isActivityAlive((Activity) baseContext)) {
                    return null;
                }
            }
            requestManager = Glide.with(context);
        }
        return requestManager;
    }

    /**
     * The key is the URL, so only URL loads register a listener; loads from a resource, file or
     * Uri never reach ImageCache here.
     */
    private void registerListener(ImageLoaderOptions imageOptions) {
        String url = imageOptions.getUrl();
        ImageLoadListener imgLoadListener = imageOptions.getListener();
        if (imgLoadListener != null && !TextUtils.isEmpty(url)) {
            ImageCache.addListener(url, imgLoadListener);
        }
    }

    /**
     * Both callbacks return false, so Glide still sets the resource, or the error drawable, on the
     * target itself.
     */
    private RequestListener createListener(final ImageLoaderOptions imageOptions) {
        final String url = imageOptions.getUrl();
        return new RequestListener() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                e.printStackTrace();
                if (imageOptions.getCallback() != null) {
                    imageOptions.getCallback().onFailed(e.getMessage());
                }
                if (!TextUtils.isEmpty(url)) {
                    ImageCache.removeListener(url);
                }
                // On failure a record is always reported: the stored one for the URL, or a new one
                // with load time 0 and source "0". Status "0" marks the failure.
                ImageRecord record = ImageCache.getRecord(url);
                if (record == null) {
                    record = new ImageRecord()
                            .setUrl(url)
                            .setLoadTime(0L)
                            .setSource("0");
                }
                record.setStatus("0");
                record.setErrorMessage(e.getMessage());
                // The record leaves the cache before reporting, so a later load of the same URL
                // starts without it.
                ImageCache.removeRecord(url);
                if (ImageReporter.reportEnabled) {
                    attachFragmentPath(target, record);
                }
                ImageReporter.report(record.setStep(11));
                return false;
            }

            @Override
            public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                if (resource instanceof GifDrawable) {
                    GifDrawable gifDrawable = (GifDrawable) resource;
                    // A loop count of 0 or less keeps the GIF's own loop setting; a positive one
                    // replaces it.
                    if (imageOptions.getGifLoopCount() > 0) {
                        //设置gif的播放次数
                        gifDrawable.setLoopCount(imageOptions.getGifLoopCount());
                    }
                }
                if (imageOptions.getCallback() != null) {
                    imageOptions.getCallback().onSuccess();
                }
                if (!TextUtils.isEmpty(url)) {
                    ImageCache.removeListener(url);
                }
                ImageRecord record = ImageCache.getRecord(url);
                // Success is reported only when a record already exists for the URL, while failure
                // always reports.
                if (record != null) {
                    if (resource instanceof Bitmap) {
                        Bitmap bitmap = (Bitmap) resource;
                        if (bitmap != null) {
                            record.setWidth(bitmap.getWidth())
                                    .setHeight(bitmap.getHeight())
                            ;
                        }
                    } else if (resource instanceof BitmapDrawable) {
                        BitmapDrawable drawable = (BitmapDrawable) resource;
                        // A BitmapDrawable reports its minimum size, which falls back to its
                        // intrinsic size. GIFs and other drawables leave width and height unset.
                        record.setWidth(drawable.getMinimumWidth())
                                .setHeight(drawable.getMinimumHeight());
                    }
                    record.setStatus("1");
                    if (ImageReporter.reportEnabled) {
                        attachFragmentPath(target, record);
                    }
                    ImageReporter.report(record.setStep(11));
                }
                // Removed even when no record existed, so the URL's cache entry is cleared after
                // every load.
                ImageCache.removeRecord(url);
                return false;
            }
        };
    }

    /**
     * 给图片上报记录添加所在Fragment信息
     */
    private void attachFragmentPath(Target target, ImageRecord record) {
        // Only a ViewTarget has a view to walk from. The SimpleTarget used for views that are not
        // ImageViews is not one, so those records get no page path.
        if (target != null && record != null && target instanceof ViewTarget) {
            View view = ((ViewTarget) target).getView();
            if (view != null) {
                Activity activity = findActivity(view);
                if (activity instanceof FragmentActivity) {
                    FragmentActivity fragmentActivity = (FragmentActivity) activity;
                    Fragment fragment = findFragmentForView(view, fragmentActivity);
                    //通过view的ownerFragment向上回溯所有Fragment
                    StringBuilder path = new StringBuilder();
                    // The path is built from the innermost fragment outward by prepending. For
                    // example, activity MainActivity with HomeFragment holding FeedFragment gives
                    // "MainActivity.HomeFragment.FeedFragment"; with no matching fragment the path
                    // is just the activity name.
                    while (fragment != null) {
                        path.insert(0, fragment.getClass().getSimpleName());
                        path.insert(0, ".");
                        Fragment parent = fragment.getParentFragment();
                        // Stops the walk if a fragment reports itself as its own parent, which
                        // would otherwise loop forever.
                        if (parent == fragment) {
                            parent = null;
                        }
                        fragment = parent;
                    }
                    path.insert(0, fragmentActivity.getClass().getSimpleName());
                    record.setPagePath(path.toString());
                }
            }
        }
    }


    /**
     * Tries the view's own context first, then recurses up the parent chain. The top of the tree
     * has a parent that is not a View, which ends the search with null.
     */
    private Activity findActivity(View view) {
        if (view == null) {
            return null;
        }
        Context context = view.getContext();
        Activity activity = unwrapActivity(context);
        if (activity == null) {
            //context不是Activity时，从父View查找
            ViewParent childParent = view.getParent();
            if (childParent instanceof View) {
                activity = findActivity((View) childParent);
            }
        }
        return activity;
    }

    private Activity unwrapActivity(Context context) {
        // Peels ContextWrapper layers until an Activity is found. A context that is neither one
        // nor the other, such as the application context, ends the loop with null.
        while (!(context instanceof Activity)) {
            if (context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            } else {
                return null;
            }
        }
        return (Activity) context;
    }

    /**
     * 获取该View所属的Fragment
     *
     * @param view  Target 对应的View
     * @param activity Activity
     * @return view所属的Fragment
     */
    @Nullable
    private Fragment findFragmentForView(View view, FragmentActivity activity) {
        if (view == null || activity == null) {
            return null;
        }
        Fragment ret = null;
        // The map is built fresh for each call, keyed by fragment root view, and emptied again
        // before returning.
        ArrayMap<View, Fragment> keyedByView = new ArrayMap<View, Fragment>();
        keyedByView.clear();
        collectFragments(activity.getSupportFragmentManager().getFragments(), keyedByView);
        View activityRoot = activity.findViewById(android.R.id.content);
        View currentView = view;
        // Climbs from the target view toward the content root and returns the first fragment whose
        // root view is on the way, which is the innermost fragment holding the view.
        while (!currentView.equals(activityRoot)) {
            ret = keyedByView.get(currentView);
            // Also stops at the top of the view tree, in case the content root is never met on the
            // way up.
            if (ret != null || !(currentView.getParent() instanceof View)) {
                break;
            }
            currentView = (View) currentView.getParent();
        }
        keyedByView.clear();
        return ret;
    }

    /**
     * 将所有的Fragment按照其根View为key索引
     *
     * @param fragments 所有fragment
     * @param result    结果
     */
    private static void collectFragments(@Nullable Collection<Fragment> fragments, Map<View, Fragment> result) {
        // Walks depth first, so child fragments are indexed as well as top-level ones. A fragment
        // with no view is skipped together with its children, since they cannot own any visible
        // view.
        if (fragments == null) {
            return;
        }
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment.getView() != null) {
                result.put(fragment.getView(), fragment);
                collectFragments(fragment.getChildFragmentManager().getFragments(), result);
            }
        }
    }

}
