/*
 * Serves JavaScript bridge calls from the hybrid web pages. Each bridge method reads or changes
 * native state and ends by answering through the given CompletionHandler, with its payload wrapped
 * by getResp. App identity comes from fixed values plus the channel type from DtuManager. Cache
 * size and clearing go through FileUtil on the application context. The bottom-tab calls act only
 * when the hosting activity implements TabsVisibilityController.
 */
package com.norvarel.game.words;

import android.app.Activity;

import com.google.gson.Gson;
import com.norvarel.framework.core.common.App;
import com.norvarel.framework.core.utils.FileUtil;
import com.norvarel.game.words.main.StatusBean;
import com.norvarel.game.words.main.TabsVisibilityController;
import com.norvarel.game.words.model.CacheItem;
import com.norvarel.game.words.model.GAppInfo;
import com.norvarel.game.words.model.TabsInfo;
import com.norvarel.qu.open.web.annotation.JavascriptApi;
import com.norvarel.qu.open.web.bridge.AbstractApiHandler;
import com.norvarel.qu.open.web.bridge.basic.CompletionHandler;

import org.json.JSONObject;

public class GAppApi extends AbstractApiHandler {

    /***
     * 获取GAppInfo
     */
    @JavascriptApi
    public void getGAppInfo(Object params, CompletionHandler completionHandler) {
        // DtuManager caches the type after its first resolution, so this returns the same value
        // each time the page asks.
        int dtuType = DtuManager.getDtuType(getHybridContext().getActivity());
        GAppInfo gAppInfo = new GAppInfo();
        gAppInfo.dtuType = dtuType;
        gAppInfo.appId = "YOUR_APP_ID";
        gAppInfo.appName = "game_ktccy";
        gAppInfo.userUrl = "";
        gAppInfo.privateUrl = "";
        gAppInfo.coinAppId = "64";
        gAppInfo.userAppName = "Gc.game_ktccy";
        gAppInfo.appNameCn = "\u753b\u56fe\u731c\u6210\u8bed";
        gAppInfo.appNameEn = "game_ktccy";
        gAppInfo.appAccountId = "Gc.game_ktccy";
        gAppInfo.antiSpyId = "gmktccy";
        gAppInfo.infoVersion = 2;
        completionHandler.complete(getResp(gAppInfo));
    }

    /***
     * 清除缓存
     */
    @JavascriptApi
    public void clearCache(Object params, CompletionHandler completionHandler) {
        FileUtil.clearAllCache(App.get());
        completionHandler.complete(getResp());
    }

    /***
     * 获取总缓存
     */
    @JavascriptApi
    public void getCache(Object params, CompletionHandler completionHandler) {
        String totalSizeCache = "";
        try {
            // If reading the size fails, the page still gets an answer, with an empty size string.
            totalSizeCache = FileUtil.getTotalCacheSize(App.get());
        } catch (Exception e) {
            e.printStackTrace();
        }
        completionHandler.complete(getResp(new CacheItem(totalSizeCache)));
    }

    /***
     * 设置底部导航栏是否显示
     */
    @JavascriptApi
    public void setBottomTabsVisible(Object params, CompletionHandler completionHandler) {
        if (params != null) {
            try {
                // Params must arrive as a JSONObject. Any other type fails the cast and is caught
                // below, so nothing changes but the call still completes.
                JSONObject jsonObject = (JSONObject) params;
                // Gson maps the JSON onto StatusBean, and its status field is passed on as the
                // wanted visibility.
                StatusBean statusBean = new Gson().fromJson(jsonObject.toString(), StatusBean.class);
                if (statusBean != null) {
                    Activity activity = getHybridContext().getActivity();
                    if (activity instanceof TabsVisibilityController) {
                        // The change is posted to the main thread, where views may be changed. The
                        // page gets its answer right away, before the change runs.
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                ((TabsVisibilityController) activity).setTabsVisibility(statusBean.status);
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // This completes in every case, including null params and parse errors, so the page always
        // gets a response.
        completionHandler.complete(getResp());
    }

    /***
     * 底部导航栏是否显示
     */
    @JavascriptApi
    public void getBottomTabsVisible(Object params, CompletionHandler completionHandler) {
        // The answer is false whenever the host activity cannot control tabs.
        boolean isVisibility = false;
        Activity activity = getHybridContext().getActivity();
        if (activity instanceof TabsVisibilityController) {
            isVisibility = ((TabsVisibilityController) activity).getTabsVisibility();
        }
        completionHandler.complete(getResp(new TabsInfo(isVisibility)));
    }

    /***
     * 切换到游戏页
     */
    @JavascriptApi
    public void goToGamePage(Object params, CompletionHandler completionHandler) {

        Activity activity = getHybridContext().getActivity();
        if (activity instanceof TabsVisibilityController) {
            // The switch to the tab flagged "game" runs on the main thread, and the response is
            // sent without waiting for it.
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    ((TabsVisibilityController) activity).switchTabByFlag("game");
                }
            });
        }
        completionHandler.complete(getResp());
    }
}
