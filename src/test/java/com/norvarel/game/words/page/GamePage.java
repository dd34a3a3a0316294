package com.norvarel.game.words.page;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.norvarel.game.words.R;
import com.norvarel.game.words.ui.WebViewActivity;
import com.norvarel.game.words.ui.runtime.AbstractWebViewFragment;
import com.norvarel.game.words.ui.runtime_x5.AbstractX5WebViewFragment;
import com.norvarel.qu.open.Const;
import com.norvarel.qu.open.WebBridgeTest;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * A game page opened as the launcher opens it (its extras, then the game URL's query), and what
 * the page sees of it: the web view the page runs in (the X5 view's own) and its JS bridge.
 */
final class GamePage {

    /**
     * Tests compare the web view's URL and history entries against this value.
     */
    static final String URL = "http://127.0.0.1/game/page";

    final ActivityController<? extends WebViewActivity> controller;
    final WebViewActivity activity;
    final WebView web;

    private GamePage(ActivityController<? extends WebViewActivity> controller) {
        this.controller = controller;
        activity = controller.get();
        // Runs work posted during setup, so the game fragment is attached before it is looked up.
        ShadowLooper.idleMainLooper();
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.game_container);
        // The system host's fragment gives the WebView directly. The X5 one wraps it, and
        // getView() is the WebView Robolectric shadows.
        web = page instanceof AbstractWebViewFragment ? ((AbstractWebViewFragment) page).getWebView()
                : (WebView) ((AbstractX5WebViewFragment) page).getWebView().getView();
    }

    /** The launcher's extras for the page, then the given query extras (name, value, ...). */
    static Intent intent(Class<? extends WebViewActivity> host, String... query) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), host)
                .putExtra(Const.WEBVIEW_URL, URL)
                .putExtra("show_bar", "false")
                .putExtra("full_screen", "1")
                .putExtra("mode", "home")
                .putExtra("show_loading", "false")
                .putExtra("task_id", "words");
        // Query comes as name/value pairs, so an odd count throws. A name already set above is
        // replaced.
        for (int i = 0; i < query.length; i += 2) {
            intent.putExtra(query[i], query[i + 1]);
        }
        return intent;
    }

    static GamePage open(Class<? extends WebViewActivity> host, String... query) {
        return new GamePage(Robolectric.buildActivity(host, intent(host, query)).setup());
    }

    View view(int id) {
        return activity.findViewById(id);
    }

    /** The last native -> page call: its handler name and arguments. */
    String sent() throws Exception {
        String js = shadowOf(web).getLastEvaluatedJavascript();
        // 13 is the length of "onNativeCall(". The call's JSON runs from there to the last ')'.
        JSONObject call = new JSONObject(js.substring(js.indexOf("onNativeCall(") + 13, js.lastIndexOf(')')));
        return call.getString("handlerName") + " " + call.getJSONArray("data");
    }

    /** A back key press (repeat > 0: held down). */
    void back(int repeat) {
        // A repeat count above 0 on ACTION_DOWN marks a held key; the UP is always sent with 0.
        activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, repeat));
        activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
        // Back handling may be posted, so the looper is idled before callers assert.
        ShadowLooper.idleMainLooper();
    }

    /** Calls a page API as the page does; the payload of the answer evaluated back. */
    JSONObject call(String method, String data) throws Exception {
        return WebBridgeTest.call(web, method, data);
    }
}
