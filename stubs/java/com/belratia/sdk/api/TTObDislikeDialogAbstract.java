// Stand-in for the ad SDK's TTObDislikeDialogAbstract (app-made dislike dialog layout); no
// registry serves the SDK.
package com.belratia.sdk.api;

import android.content.Context;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.x;

/**
 * The app's own dislike layout: the core's custom dialog type, read through the public names.
 */
public abstract class TTObDislikeDialogAbstract extends x {

    public TTObDislikeDialogAbstract(Context context) {
        super(context);
    }

    public abstract int getLayoutId();

    public abstract int[] getTTDislikeListViewIds();

    public abstract ViewGroup.LayoutParams getLayoutParams();

    @Override
    public int a() {
        return getLayoutId();
    }

    @Override
    public int[] b() {
        return getTTDislikeListViewIds();
    }

    @Override
    public ViewGroup.LayoutParams c() {
        return getLayoutParams();
    }
}
