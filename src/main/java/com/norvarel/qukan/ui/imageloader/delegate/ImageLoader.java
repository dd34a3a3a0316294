/*
 * The calls a loader has to answer: run one load from its options, and resume or pause loading for
 * a context.
 */
package com.norvarel.qukan.ui.imageloader.delegate;

import android.content.Context;

import com.norvarel.qukan.ui.imageloader.options.ImageLoaderOptions;

/**
 * What does the loading behind ImageLoaderDispatcher.
 */
public interface ImageLoader {

    void load(ImageLoaderOptions options);

    void resume(Context context);

    void pause(Context context);
}
