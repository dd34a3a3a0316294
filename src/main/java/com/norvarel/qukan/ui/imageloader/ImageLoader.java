/*
 * Static entry points for an image request: each with() call returns a new options builder tied to
 * either a Context or a Fragment.
 */
package com.norvarel.qukan.ui.imageloader;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.norvarel.qukan.ui.imageloader.options.ImageLoaderOptions;

public class ImageLoader {

    public static ImageLoaderOptions.Builder with(Context context){
        return new ImageLoaderOptions.Builder(context);
    }

    public static ImageLoaderOptions.Builder with(Fragment fragment){
        return new ImageLoaderOptions.Builder(fragment);
    }

}
