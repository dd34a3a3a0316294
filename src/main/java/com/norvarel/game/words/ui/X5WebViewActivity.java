package com.norvarel.game.words.ui;

import android.support.v4.app.Fragment;

import com.norvarel.game.words.ad.AdCallback;
import com.norvarel.game.words.ad.AdListenerProvider;

/**
 * Hosts the game page in the X5 web view (GameX5Fragment), which also hears the page's ads.
 */
public class X5WebViewActivity extends WebViewActivity implements AdListenerProvider {

    @Override
    protected Fragment createPage() {
        return new GameX5Fragment();
    }

    @Override
    public AdCallback getAdListener() {
        // Casts the page to AdListenerProvider; a page that isn't one throws ClassCastException
        // here.
        return ((AdListenerProvider) page).getAdListener();
    }
}
