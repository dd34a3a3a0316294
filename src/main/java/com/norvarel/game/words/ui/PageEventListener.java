package com.norvarel.game.words.ui;

import android.content.Intent;
import android.view.KeyEvent;

/**
 * Activity events a page fragment hears from its host activity.
 */
public interface PageEventListener {
    void onNewIntent(Intent intent);

    /**
     * WebViewActivity calls this on window focus changes, so a dialog on top also counts as not
     * visible.
     */
    void onVisibilityChanged(boolean visible);

    /**
     * true when the fragment used the key.
     */
    boolean onKeyDown(int keyCode, KeyEvent event);
}
