package com.norvarel.qu.open.single.download;

import android.content.Context;

import com.norvarel.framework.core.crypto.FileHashUtil;
import com.norvarel.framework.http.RequestUtils;
import com.norvarel.framework.http.callback.HttpCallback;

import java.io.File;

/**
 * Downloads a file (e.g. a game's icon) into the cache folder, one file per URL.
 */
public class DownManager {

    public interface OnSuccessListener {
        /**
         * On the main thread; fromCache: the file was there from an earlier download.
         */
        void onSuccess(File file, boolean fromCache);
    }

    private final Context context;
    private final String url;
    private boolean useCache;
    private boolean useUpdate;
    private OnSuccessListener listener;

    private DownManager(Context context, String url) {
        // The application context is kept, so a pending download holds on to no activity.
        this.context = context.getApplicationContext();
        this.url = url;
    }

    public static DownManager with(Context context, String url) {
        return new DownManager(context, url);
    }

    /**
     * Hand over a file downloaded before, without downloading.
     */
    public DownManager useCache(boolean useCache) {
        this.useCache = useCache;
        return this;
    }

    /**
     * With useCache: download again after handing over the cached file, and hand over the new one.
     */
    public DownManager useUpdate(boolean useUpdate) {
        this.useUpdate = useUpdate;
        return this;
    }

    public DownManager onSuccess(OnSuccessListener listener) {
        this.listener = listener;
        return this;
    }

    public void request() {
        // The name is the MD5 of the url: the same url always maps to the same file, and different
        // urls get different files.
        final File file = new File(new File(context.getCacheDir(), "down"), FileHashUtil.getStringMd5(url));
        if (useCache && file.exists()) {
            if (listener != null) {
                // This is called on the thread that called request(), not posted to the main
                // thread.
                listener.onSuccess(file, true);
            }
            // With useUpdate the listener can be called twice: first with the cached file, then
            // with the new one.
            if (!useUpdate) {
                return;
            }
        }
        // Downloaded beside the file, so a cached copy stays whole until the new one is complete.
        final File part = new File(file.getPath() + ".part");
        new RequestUtils.Builder(url).callback(new HttpCallback<File>() {
            @Override
            public void onSuccess(File data) {
                // If the rename fails, the listener hears nothing and the .part file is left in
                // place.
                if (part.renameTo(file) && listener != null) {
                    listener.onSuccess(file, false);
                }
            }
        }).download(part);
    }
}
