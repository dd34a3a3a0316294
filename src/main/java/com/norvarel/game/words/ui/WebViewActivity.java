package com.norvarel.game.words.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import com.norvarel.game.words.R;
import com.norvarel.game.words.splash.SplashHost;
import com.norvarel.game.words.ui.runtime.QRuntimeWebFragment;
import com.norvarel.game.words.view.ADSplashView;

/**
 * Hosts the game page in the system web view. The intent's extras become the page fragment's
 * arguments; new intents, keys and visibility are handed to it; the splash ad covers it until the
 * page hides it.
 */
public class WebViewActivity extends BaseActivity implements SplashHost {

    protected Fragment page;
    protected ADSplashView splashView;

    protected int getLayoutId() {
        return R.layout.activity_game_host;
    }

    protected Fragment createPage() {
        return new QRuntimeWebFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        splashView = (ADSplashView) findViewById(R.id.game_splash);
        page = getSupportFragmentManager().findFragmentById(R.id.game_container);
        if (page == null) {
            page = createPage();
            Bundle args = getIntent().getExtras();
            page.setArguments(args != null ? new Bundle(args) : new Bundle());
            getSupportFragmentManager().beginTransaction().add(R.id.game_container, page).commitNow();
            splashView.show();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        ((PageEventListener) page).onNewIntent(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return ((PageEventListener) page).onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        ((PageEventListener) page).onVisibilityChanged(hasFocus);
    }

    @Override
    public void hideSplashView() {
        splashView.setVisibility(View.GONE);
    }
}
