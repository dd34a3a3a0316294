/*
 * One ad format's load and tear-down, both reporting through the given AdCallback.
 */
package com.norvarel.game.words.ad;

import android.content.Context;

public interface AdStrategy {
    void load(Context context, PangolinAdParam param, AdCallback callback);
    void destroy(Context context, PangolinAdParam param, AdCallback callback);
}
