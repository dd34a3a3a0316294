/*
 * Names the video_cache subdirectory of the app's cache directory without creating it.
 */
package com.norvarel.open.qbase.videoplayer.cache;

import android.content.Context;

import java.io.File;

/**
 * Where the player caches video.
 */
public class VideoCache {

    public static File getCacheDir(Context context) {
        return new File(context.getCacheDir(), "video_cache");
    }
}
