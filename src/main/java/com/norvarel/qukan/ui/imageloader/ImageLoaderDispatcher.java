/*
 * Routes every image load, resume and pause request to one shared loader delegate, which it
 * creates as a Glide-based loader on first use. Each method checks whether it is running on the
 * main looper's thread. If so, it calls the delegate at once; otherwise it wraps the call in a
 * Runnable and hands it to ThreadUtil.runOnUiThread.
 */
package com.norvarel.qukan.ui.imageloader;

import android.content.Context;
import android.os.Looper;

import com.norvarel.framework.core.utils.ThreadUtil;
import com.norvarel.qukan.ui.imageloader.delegate.ImageLoader;
import com.norvarel.qukan.ui.imageloader.delegate.impl.GlideImageLoader;
import com.norvarel.qukan.ui.imageloader.options.ImageLoaderOptions;

public class ImageLoaderDispatcher implements ImageLoader{

    private ImageLoader delegate;

    private static final ImageLoaderDispatcher instance = new ImageLoaderDispatcher();

    public static ImageLoaderDispatcher getInstance(){
        return instance;
    }

	/**
	 * Each public method calls this before choosing a thread, so delegate is already set when a
	 * posted Runnable reads it.
	 */
	private void ensureDelegate(){
		if (delegate == null){
			delegate = new GlideImageLoader();
		}
	}

	@Override
	public void load(final ImageLoaderOptions options) {
		ensureDelegate();
		// myLooper() is null on a thread with no looper, and null never equals the main looper, so
		// calls from such threads are posted too.
		if(Looper.getMainLooper() == Looper.myLooper()){
			if (delegate != null) {
				delegate.load(options);
			}
		}else{
			postLoad(options);
		}
	}

	private void postLoad(final ImageLoaderOptions options) {
		ThreadUtil.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (delegate != null) {
					delegate.load(options);
				}
			}
		});
	}

	@Override
	public void resume(final Context context) {
		ensureDelegate();
		if(Looper.getMainLooper() == Looper.myLooper()){
			if (delegate != null) {
				delegate.resume(context);
			}
		}else{
			ThreadUtil.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (delegate != null) {
						delegate.resume(context);
					}
				}
			});
		}

	}

	@Override
	public void pause(final Context context) {
		ensureDelegate();
		if(Looper.getMainLooper() == Looper.myLooper()){
			if (delegate != null) {
				delegate.pause(context);
			}
		} else{
			ThreadUtil.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (delegate != null) {
						delegate.pause(context);
					}
				}
			});
		}
	}

}
