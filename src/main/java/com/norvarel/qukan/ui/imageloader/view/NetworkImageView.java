/*
 * An ImageView that holds one image source (a URL string, resource id, File or Uri) plus display
 * options, and hands them to ImageLoader's options builder, which loads into this view. Most
 * option setters only record a value and return this for chaining. The source setters and the
 * border setters go through initLoadImage, which starts a load only if some source is set. Options
 * therefore need to be set before the source call to take part in that load. The XML constructor
 * can supply the layout size, flags and a resource id that loads at once. The rest controls GIF
 * playback through the current drawable and applies a top-crop matrix in setFrame.
 */
package com.norvarel.qukan.ui.imageloader.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.norvarel.qukan.ui.R;
import com.norvarel.qukan.ui.imageloader.ImageLoader;
import com.norvarel.qukan.ui.imageloader.options.ImageLoadCallback;
import com.norvarel.qukan.ui.imageloader.options.ImageLoaderOptions;
import com.norvarel.qukan.ui.round.RoundCornersTransformation;

import java.io.File;
import java.io.InputStream;

public class NetworkImageView extends ImageView {

    /**
     * When true, loadImage writes the default color ids into any zero placeholder or error field.
     * Once written they stay, even if noDefaultLoadImage is called later.
     */
    private boolean hasDefaultLoadImage = true;
    private final int defaultPlaceHolderId = R.color.color_image_loading, defaultErrorId = R.color.color_image_load_error;
    /**
     * Used for ImageLoader.with whenever no fragment is set.
     */
    private Context context;

    /**
     * May hold "empty": setImage(String) stores it for a null or empty URL so that initLoadImage
     * still loads, and getImageBuilder turns it back into "" before the load.
     */
    private String imageUrl;//图片Url--网络、本地、File、Uri

    private int placeHolderResourceId;//占位符

    private int errorResourceId;//错误占位符

    private int imageResourceId;//图片地址--资源文件--R文件地址

    private File imageFile;//本地完整File文件

    private Uri imageUri;//图片Uri

    private boolean isCrossFade;//过渡动画

    private boolean isGif;//是否是GIf

    /**
     * When set, the builder is taken from the fragment rather than the context.
     */
    private Fragment fragment;

    /**
     * asGif and asBitmap clear each other, and loadImage checks isGif first.
     */
    private boolean isBitmap;

    private BitmapTransformation transformation;

    private boolean isBlur;//模糊效果

    private RoundCornersTransformation.CornerType cornerType;

    private boolean isCircle = false;//圆形

    private int borderColor;//边线颜色 非0时有边线

    /**
     * -1 means unset, because only values above -1 are passed on; 0 is therefore sent as a real
     * width.
     */
    private int borderWidth = -1;//边线线宽

    /**
     * WRAP_CONTENT until set; it also marks a size not taken from layout attributes.
     * (asCircle treats it as wrap.)
     */
    private int imageWidth = ViewGroup.LayoutParams.WRAP_CONTENT, imageHeight = ViewGroup.LayoutParams.WRAP_CONTENT;//图片大小

    /**
     * Only values above 0 reach the builder.
     */
    private int gifLoopCount = -1;//Gif循环次数

    /**
     * Only a positive radius is passed on.
     */
    private int roundingRadius;//圆角半径

    private ImageLoadCallback imageLoadCallback;

    /**
     * Any non-empty key switches to MATRIX scaling, but only SCALE_TYPE_TOP_CROP changes the
     * matrix in setFrame.
     */
    private String mCustomScaleType;
    public static final String SCALE_TYPE_TOP_CROP = "scale_type_top_crop";

    public NetworkImageView(Context context) {
        this(context, null);
    }

    public NetworkImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NetworkImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Without attributes, as for a view created in code, both sizes stay WRAP_CONTENT.
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs,
                    new int[]{android.R.attr.id, android.R.attr.background, android.R.attr.layout_width, android.R.attr.layout_height});
            // Indexes 2 and 3 point into the attribute array built just above, that is
            // layout_width and layout_height. A missing attribute reads as -1, the MATCH_PARENT
            // value.
            this.imageWidth = array.getLayoutDimension(2, -1);
            this.imageHeight = array.getLayoutDimension(3, -1);
            array.recycle();
        }
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.NetworkImageView);
        this.imageResourceId = array.getResourceId(R.styleable.NetworkImageView_imageResourceId, 0);
        this.placeHolderResourceId = array.getResourceId(R.styleable.NetworkImageView_placeHolderResourceId, 0);
        this.errorResourceId = array.getResourceId(R.styleable.NetworkImageView_errorResourceId, 0);
        this.isCrossFade = array.getBoolean(R.styleable.NetworkImageView_isCrossFade, false);
        this.isGif = array.getBoolean(R.styleable.NetworkImageView_isGif, false);
        this.hasDefaultLoadImage = array.getBoolean(R.styleable.NetworkImageView_showDefaultImage, hasDefaultLoadImage);
        this.isCircle = array.getBoolean(R.styleable.NetworkImageView_isCircle, false);
        array.recycle();
        // A resource id from XML loads during construction. Options set later in code need another
        // source or border call before they apply.
        if (this.imageResourceId != 0) {
            setImageSource("", imageResourceId, null, null);
        }
    }

    private Bitmap decodeRawBitmap(Resources resources, int rawId) {
        InputStream is = resources.openRawResource(rawId);
        Bitmap bmp = BitmapFactory.decodeStream(is);
        return bmp;
    }

    public NetworkImageView setFragment(Fragment fragment) {
        this.fragment = fragment;
        return this;
    }

    public NetworkImageView setBitmapTransformation(BitmapTransformation transformation) {
        this.transformation = transformation;
        return this;
    }

    /**
     * Gate for every load: with no URL, resource, file or Uri set, nothing is requested.
     */
    private void initLoadImage() {
        if (!TextUtils.isEmpty(imageUrl)
                || imageResourceId != 0
                || imageFile != null
                || imageUri != null) {
            loadImage();
        }
    }

    /**
     * Builds the request from the current fields in a fixed order, with the source, type,
     * callback, shape, border, blur, GIF loops, size and transformation, and finishes with
     * placeholder, error and crossfade before into(this). A zero placeholder or error id is passed
     * as 0 when defaults are off.
     */
    private void loadImage() {
        ImageLoaderOptions.Builder imageBuilder = getImageBuilder();
        if (isGif) {
            imageBuilder.asGif();
        } else if (isBitmap) {
            imageBuilder.asBitmap();
        }
        if (imageLoadCallback != null) {
            imageBuilder.setCallback(imageLoadCallback);
        }
        if (hasDefaultLoadImage) {
            if (placeHolderResourceId == 0) {
                placeHolderResourceId = defaultPlaceHolderId;
            }
            if (errorResourceId == 0) {
                errorResourceId = defaultErrorId;
            }
        }
        if (roundingRadius > 0) {
            imageBuilder.roundingRadius(roundingRadius);
        }
        if (cornerType != null) {
            imageBuilder.cornerType(cornerType);
        }
        if (isCircle) {
            imageBuilder.asCircle();
        }
        if (borderColor != 0) {
            imageBuilder.borderColor(borderColor);
        }
        if (borderWidth > -1) {
            imageBuilder.borderWidth(borderWidth);
        }
        if (isBlur) {
            imageBuilder.asBlur();
        }
        if (gifLoopCount > 0) {
            imageBuilder.gifLoopCount(gifLoopCount);
        }
        // Sizes are passed even when they are still WRAP_CONTENT, so a view not inflated from XML sends the
        // wrap value.
        imageBuilder.size(imageWidth, imageHeight);
        if (transformation != null) {
            imageBuilder.transformation(transformation);
        }
        imageBuilder.placeholder(placeHolderResourceId)
                .error(errorResourceId)
                .crossFade(isCrossFade)
                .into(this);
    }

    /**
     * Picks a single source by priority: URL, then resource id, then file, then Uri. If none
     * applies, the builder is returned with no load call. It is public, so callers can extend a
     * builder that already carries the current source.
     */
    public ImageLoaderOptions.Builder getImageBuilder() {
        ImageLoaderOptions.Builder builder;
        if (fragment != null) {
            builder = ImageLoader.with(fragment);
        } else {
            builder = ImageLoader.with(context);
        }
        if (!TextUtils.isEmpty(imageUrl)) {
            // Converts the "empty" marker back to an empty string; the field itself is rewritten
            // as well.
            if (TextUtils.equals(imageUrl, "empty")) {
                imageUrl = "";
            }
            builder = builder.load(imageUrl);
        } else if (imageResourceId != 0) {
            builder = builder.load(imageResourceId);
        } else if (imageFile != null && imageFile.exists()) {
            builder = builder.load(imageFile);
        } else if (imageUri != null) {
            builder = builder.load(imageUri);
        }
        return builder;
    }

    public void setImage(String imageUrl) {
        // A null or empty URL becomes the "empty" marker. Without it, initLoadImage would skip the
        // load instead of requesting one.
        setImageSource(TextUtils.isEmpty(imageUrl) ? "empty" : imageUrl, 0, null, null);
    }

    public void setImage(@DrawableRes int imageResourceId) {
        setImageSource("", imageResourceId, null, null);
    }

    public void setImageFilePath(String imageFilePath) {
        setImageSource("", 0, new File(imageFilePath), null);
    }

    public void setImage(File imageFile) {
        setImageSource("", 0, imageFile, null);
    }

    public void setImage(Uri imageUri) {
        setImageSource("", 0, null, imageUri);
    }

    /**
     * Overwrites all four source fields, so the previous source is always cleared. Each caller
     * passes at most one real source, with "" and 0 as the empty values.
     */
    private void setImageSource(String imageUrl, int imageResourceId, File imageFile, Uri imageUri) {
        this.imageUrl = imageUrl;
        this.imageResourceId = imageResourceId;
        this.imageFile = imageFile;
        this.imageUri = imageUri;
        initLoadImage();
    }

    public NetworkImageView setPlaceHolder(@DrawableRes int placeHolderResourceId) {
        this.placeHolderResourceId = placeHolderResourceId;
        return this;
    }

    public NetworkImageView setError(@DrawableRes int errorResourceId) {
        this.errorResourceId = errorResourceId;
        return this;
    }

    public NetworkImageView setIsCrossFade(boolean isCrossFade) {
        this.isCrossFade = isCrossFade;
        return this;
    }

    public NetworkImageView setPlaceHolderAndError(@DrawableRes int placeHolderAndError) {
        placeHolderResourceId = placeHolderAndError;
        this.errorResourceId = placeHolderAndError;
        return this;
    }

    public NetworkImageView setRoundingRadius(int roundingRadius) {
        this.roundingRadius = roundingRadius;
        return this;
    }

    public NetworkImageView setCornerType(RoundCornersTransformation.CornerType cornerType) {
        this.cornerType = cornerType;
        return this;
    }

    /**
     * GIF and bitmap modes exclude each other; each call cancels the other.
     */
    public NetworkImageView asGif() {
        isGif = true;
        isBitmap = false;
        return this;
    }

    public NetworkImageView asBitmap() {
        isBitmap = true;
        isGif = false;
        return this;
    }

    /**
     * 不加载默认图片
     */
    public NetworkImageView noDefaultLoadImage() {
        hasDefaultLoadImage = false;
        return this;
    }

    public NetworkImageView setImageLoadListener(ImageLoadCallback imageLoadCallback) {
        this.imageLoadCallback = imageLoadCallback;
        return this;
    }

    /**
     * 设置成圆形图（宽高不能同时为 wrap）
     */
    public NetworkImageView asCircle() {
        if (imageWidth == ViewGroup.LayoutParams.WRAP_CONTENT && imageHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
            Log.i("image", "宽高不能同时为 wrap");
            isCircle = false;
        } else if (getLayoutParams() != null) {
            if (getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT && getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                Log.i("image", "宽高不能同时为 wrap");
                isCircle = false;
            } else {
                isCircle = true;
            }
        } else {
            isCircle = true;
        }
        return this;
    }

    /**
     * Unlike the other option setters, the border setters reload at once when a source is already
     * set.
     */
    public NetworkImageView setBorder(int borderWidth, int borderColor) {
        this.borderColor = borderColor;
        this.borderWidth = borderWidth;
        initLoadImage();
        return this;
    }

    public NetworkImageView setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        initLoadImage();
        return this;
    }

    public NetworkImageView setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        initLoadImage();
        return this;
    }

    /**
     * Only records the size; it takes effect at the next load.
     */
    public NetworkImageView setImageWidthAndHeight(int width, int height) {
        imageWidth = width;
        imageHeight = height;
        return this;
    }

    public NetworkImageView asBlur() {
        isBlur = true;
        return this;
    }

    /**
     * Gif循环次数
     */
    public NetworkImageView setGifLoopCount(int gifLoopCount) {
        this.gifLoopCount = gifLoopCount;
        return this;
    }

    /**
     * Does nothing when the current drawable is not a GifDrawable or is already running.
     * startFromBegin restarts from the first frame; otherwise playback resumes.
     */
    public void startGif(boolean startFromBegin) {
        GifDrawable gifDrawable = getGifDrawable();
        if (gifDrawable != null) {
            if (!gifDrawable.isRunning()) {
                if (startFromBegin) {
                    gifDrawable.startFromFirstFrame();
                } else {
                    gifDrawable.start();
                }
            }
        }
    }

    public void stopGif() {
        GifDrawable gifDrawable = getGifDrawable();
        if (gifDrawable != null) {
            if (gifDrawable.isRunning()) {
                gifDrawable.stop();
            }
        }
    }

    /**
     * False when the drawable is not a GIF.
     */
    public boolean isGifRunning() {
        boolean isGifRunning = false;
        GifDrawable gifDrawable = getGifDrawable();
        if (gifDrawable != null) {
            isGifRunning = gifDrawable.isRunning();
        }
        return isGifRunning;
    }

    /**
     * Returns null for any drawable that is not a GifDrawable, including none.
     */
    private GifDrawable getGifDrawable() {
        GifDrawable gifDrawable = null;
        if (getDrawable() instanceof GifDrawable) {
            gifDrawable = ((GifDrawable) getDrawable());
        }
        return gifDrawable;
    }

    public void setCustomScaleType(String key) {
        mCustomScaleType = key;
        // A null or empty key leaves the current scale type as it is.
        if (!TextUtils.isEmpty(mCustomScaleType)) {
            this.setScaleType(ScaleType.MATRIX);
        }
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        if (TextUtils.equals(mCustomScaleType, SCALE_TYPE_TOP_CROP)) {
            final Drawable d = getDrawable();
            // With no drawable there is nothing to scale, so the normal frame handling runs.
            if (null == d) {
                return super.setFrame(l, t, r, b);
            }

            Matrix matrix = getImageMatrix();
            float scaleFactor;

            // The new frame's width: getWidth() still holds the old one, 0 at the first layout.
            final int viewWidth = r - l - this.getPaddingLeft() - this.getPaddingRight();
            final int drawableWidth = d.getIntrinsicWidth();

            // Scales to fill the width and keeps the top. For example, a 100x50 content area with a
            // 200x200 drawable gives scale 0.5 and scaled height 100, so the top 50 show.
            scaleFactor = (float) viewWidth / (float) drawableWidth;

            // Zero offsets keep the top-left corner fixed, so any overflow is cut from the bottom.
            float dx = 0, dy = 0;

            matrix.setScale(scaleFactor, scaleFactor, 0, 0);
            matrix.postTranslate(dx, dy);

            setImageMatrix(matrix);

            // Redraws with the new matrix.
            invalidate();
        }

        return super.setFrame(l, t, r, b);
    }
}
