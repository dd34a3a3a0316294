/*
 * Exposes a JavaScript bridge call that asks the activity hosting the web page to hide its splash
 * view on the UI thread, when that activity implements SplashHost.
 */
package com.norvarel.game.words.apis;

import android.app.Activity;

import com.norvarel.game.words.splash.SplashHost;
import com.norvarel.qu.open.web.annotation.JavascriptApi;
import com.norvarel.qu.open.web.bridge.AbstractApiHandler;
import com.norvarel.qu.open.web.bridge.basic.CompletionHandler;

public class SplashViewApi extends AbstractApiHandler {


    @JavascriptApi
    public void hideSplashView(Object params, CompletionHandler<String> handler){


        try {
            final Activity activity = getHybridContext().getActivity();
            if (activity instanceof SplashHost){
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((SplashHost) activity).hideSplashView();
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Completes with getResp() in every case, including when no SplashHost hosts the page or
        // an exception was printed, and before the posted hide has run.
        handler.complete(getResp());

    }

}
