/*
 * Exposes two JavaScript bridge calls that show or remove an ad in the activity hosting the web
 * page. Each call converts its JSONObject argument to a string and parses it with Gson into a
 * PangolinAdParam. When the hosting activity implements AdListenerProvider, the work is posted to
 * the UI thread, where PangolinAdManager loads or destroys the ad with that activity's listener.
 */
package com.norvarel.game.words.apis;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.norvarel.game.words.ad.AdListenerProvider;
import com.norvarel.game.words.ad.PangolinAdManager;
import com.norvarel.game.words.ad.PangolinAdParam;
import com.norvarel.qu.open.web.annotation.JavascriptApi;
import com.norvarel.qu.open.web.bridge.AbstractApiHandler;
import com.norvarel.qu.open.web.bridge.basic.CompletionHandler;

import org.json.JSONObject;

public class PangolinAdApi extends AbstractApiHandler {
    @JavascriptApi
    public void loadPanolinAd(Object params,final CompletionHandler<String> handler){
        // The handler completes with no value right after the UI work is posted. It also completes
        // at once when params is null, when the cast fails or when the activity provides no
        // listener, so the ad's outcome reaches only the activity's listener.
        if (params != null){
            try {
                JSONObject jsonObject = (JSONObject) params;
                final PangolinAdParam param = new Gson().fromJson(jsonObject.toString(), PangolinAdParam.class);
                if (param != null){
                    final Activity activity = getHybridContext().getActivity();
                    if (activity instanceof AdListenerProvider){
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showAd(activity,param,(AdListenerProvider) activity);
                            }
                        });
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        handler.complete();
    }

    @JavascriptApi
    public void hidePanolinAd(Object params,final CompletionHandler<String> handler){
        if (params != null){
            try {
                JSONObject jsonObject = (JSONObject) params;
                final PangolinAdParam param = new Gson().fromJson(jsonObject.toString(), PangolinAdParam.class);
                if (param != null){
                    final Activity activity = getHybridContext().getActivity();
                    if (activity instanceof AdListenerProvider){
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideAd(activity,param,(AdListenerProvider) activity);
                            }
                        });
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        handler.complete();
    }

    /**
     * Both helpers take the listener from the same provider, so the load and destroy calls for one
     * activity share one listener.
     */
    private static void showAd(Context context,PangolinAdParam param,AdListenerProvider provider){
        if (provider != null){
            PangolinAdManager.loadAd(context,param,provider.getAdListener());
        }
    }

    private static void hideAd(Context context,PangolinAdParam param,AdListenerProvider provider){
        if (provider != null){
            PangolinAdManager.destroyAd(context,param,provider.getAdListener());
        }
    }
}
