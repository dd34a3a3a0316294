/*
 * Implements the login module's service callbacks: it opens agreement pages, stores and reads the
 * signed-in user through UserSession, and drives the path from login to the game. After login
 * succeeds it closes the login screens, broadcasts a UserEvent and refreshes profile fields from
 * the server. enterGame runs two chained requests, first a game token for the session's user id
 * and then the game info for that token. Each result is saved through TokenStore before the game
 * page opens. Logout clears the session, broadcasts its own UserEvent and restarts at the
 * launcher. Request failures are not acted on, so a failed step simply stops the chain.
 */
package com.norvarel.game.words.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.norvarel.framework.core.common.App;
import com.norvarel.game.common.stats.RuntimeConfig;
import com.norvarel.game.words.RequestConfigHolder;
import com.norvarel.game.words.main.MainActivity;
import com.norvarel.game.words.request.GameApiException;
import com.norvarel.game.words.request.GameResponse;
import com.norvarel.game.words.request.LoginRequest;
import com.norvarel.game.words.request.ResponseCallback;
import com.norvarel.game.words.request.model.GameInfo;
import com.norvarel.game.words.request.model.GameToken;
import com.norvarel.game.words.store.TokenStore;
import com.norvarel.game.words.ui.LauncherActivity;
import com.norvarel.game.words.ui.WebViewActivity;
import com.norvarel.game.words.ui.X5WebViewActivity;
import com.norvarel.open.biz.account.UserModel;
import com.norvarel.open.biz.login.LoginApi;
import com.norvarel.open.biz.login.callback.ApiCallback;
import com.norvarel.open.biz.login.repository.ApiResponse;
import com.norvarel.open.biz.login.ui.LoginService;
import com.norvarel.open.qbase.account.UserEvent;
import com.norvarel.open.qbase.account.UserSession;
import com.norvarel.qu.open.Const;
import com.norvarel.qu.open.api.model.ApiRequest;
import com.norvarel.qu.open.single.stack.StackManager;
import com.norvarel.qu.open.single.utils.QueryUtil;
import com.norvarel.qu.open.utlis.AppUtils;

import org.greenrobot.eventbus.EventBus;

public class LoginUiImpl implements LoginService {

    /**
     * Types 2, 3 and 4 replace the given url with a fixed agreement page, and a type outside 1 to
     * 5 keeps the caller's url. A page opens through AppUtils with WebViewOptions only when the
     * final url is non-empty.
     */
    @Override
    public void openProtocolPage(Context context, int type, String url) {
        switch (type) {
            case 1:
                url = "";
                break;
            case 2:
                url = "https://wap.cmpassport.com/resources/html/contract.html";
                break;
            case 3:
                url = "https://opencloud.wostore.cn/authz/resource/html/disclaimer.html?fromsdk=true";
                break;
            case 4:
                url = "https://e.189.cn/sdk/agreement/detail.do";
                break;
            case 5:
                url = "";
                break;
        }
        if (!TextUtils.isEmpty(url)) {
            ApiRequest.WebViewOptions options = new ApiRequest.WebViewOptions();
            options.url = url;
            AppUtils.openActivity(context, options);
        }
    }

    /**
     * Shows only a short toast with a fixed text; no service screen is opened.
     */
    @Override
    public void openCustomerService(Context context) {
        Toast.makeText(context, "\u5ba2\u670d", Toast.LENGTH_SHORT).show();
    }

    /**
     * Stores the model as the session's current user. getUserModel reads the same value back, so
     * later token requests and profile updates see it.
     */
    @Override
    public void saveUser(Context context, UserModel model) {

        UserSession.setCurrentUser(model);
    }

    @Override
    public UserModel getUserModel() {
        return UserSession.getCurrentUser();
    }

    /**
     * Needs a current user with a token already in the session, because the profile request at the
     * end reads it through getUserModel. The login screens are finished and UserEvent(1) is posted
     * before that request, so listeners see the login before the profile fields are refreshed.
     */
    @Override
    public void onLoginSuccess(Context context, String callback) {
        MainActivity.finishPage();
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
        EventBus.getDefault().post(new UserEvent(1));

        LoginApi.getInstance().getUserInfo(context, getUserModel().getToken(), new ApiCallback<ApiResponse<UserModel>>() {
            @Override
            public void onSuccess(ApiResponse<UserModel> response) {
                UserModel user = response.data;
                // Copies the fetched fields onto the session's existing model instead of swapping
                // in the response, so fields not copied here, such as the token, stay as they
                // were; the two booleans are stored as 1 or 0.
                UserModel last = getUserModel();
                last.setWechatBound(user.isWechatBound() ? 1 : 0);
                last.setPhoneBound(user.isPhoneBound() ? 1 : 0);
                last.setAccount(user.getAccount());
                last.setAvatar(user.getAvatar());
                last.setPhone(user.getPhone());
                last.setNickname(user.getNickname());

                // Saving the updated model keeps the session's current user in step with the
                // fetched profile.
                saveUser(context, last);

                com.ss.android.common.applog.b.a(user.getMemberId());
            }

            @Override
            public void onFailed(Throwable error) {
                // A failed profile fetch only logs, and the session keeps the fields it had at
                // login.
                Log.d("bridge", "onFailed");
            }

            @Override
            public void onCancel() {

            }
        });

    }

    /**
     * The app shows no loading of its own while the login screens work.
     */
    @Override
    public void dismissLoading(Context context) {
    }

    /**
     * Starts the token-then-game-info chain, using the session's user id as the open id.
     */
    @Override
    public void enterGame(Context context) {
        loadGameToken(context, UserSession.getUserId());
    }

    private String extractQuery(String url) {
        if (!TextUtils.isEmpty("")) {
            int index = url.indexOf("?");
            if (index == -1) {
                return "";
            } else {
                url = "?" + url.substring(index + 1);
            }
        }
        return url;
    }


    @Override
    public void onLogout(Context context) {
        MainActivity.finishPage();

        // The session is reset to UserModel.EMPTY before UserEvent(2) is posted, so listeners
        // reacting to the logout already see no user.
        UserSession.setCurrentUser(UserModel.EMPTY);
        com.ss.android.common.applog.b.a((String) null);
        EventBus.getDefault().post(new UserEvent(2));
        // Any exception while recycling the activity stack or starting the launcher is swallowed.
        // The session has already been cleared by then, so the logout holds even if the relaunch
        // fails.
        try {
            StackManager.recycleAll();
            Intent intent = new Intent(context, LauncherActivity.class);
            // NEW_TASK lets the launcher start from a context that may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
        }

    }

    /**
     * The user id is passed as the open id. Inner users default to false when no session exists.
     */
    private void loadGameToken(final Context context, String openId) {
        boolean isInner = false;
        UserModel model = UserSession.getCurrentUser();
        if (model != null) {
            isInner = model.isInner();
        }
        LoginRequest.requestToken(context, openId, isInner, new ResponseCallback<GameResponse<GameToken>>() {
            @Override
            public void onSuccess(GameResponse<GameToken> response) {
                // Only a response with data and a non-empty gToken counts as success. Anything
                // else ends the chain without saving a token or opening a game page.
                if (response != null && response.data != null && !TextUtils.isEmpty(response.data.gToken)) {
                    // The token is stored before the game-info request, so it is kept even if that
                    // later request fails.
                    TokenStore.saveToken(context, response.data);
                    if (!TextUtils.isEmpty("")) {
                        openDefaultGame(context);
                    } else {
                        loadGameInfo(context, response.data);
                    }
                }
            }

            @Override
            public void onFailed(GameApiException ex) {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * 根据gToken 获取游戏对象
     */
    private void loadGameInfo(final Context context, GameToken gameToken) {
        // Passes null as the third argument. A game opens only when the response carries a
        // GameInfo, which is saved before openGame is called.
        LoginRequest.requestGameInfo(context, gameToken.gToken, null, new ResponseCallback<GameResponse<GameInfo>>() {
            @Override
            public void onSuccess(GameResponse<GameInfo> response) {
                GameInfo entity = response.data;
                if (entity != null) {
                    TokenStore.saveGameEntity(context, entity);
                    openGame(context, entity);
                }
            }

            @Override
            public void onFailed(GameApiException ex) {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * 以空地址打开游戏页面
     */
    private void openDefaultGame(Context context) {
        // When a request config is present and does not ask for MainActivity, a web view activity
        // hosts the game. Otherwise, including when no config exists, MainActivity hosts it.
        if (RequestConfigHolder.getInstance().hasRequestConfig() && !RequestConfigHolder.getInstance().getRequestConfig().useMainActivity) {
            Class target = WebViewActivity.class;
            // A GAME_RUNTIME value of x5, in any letter case, picks the X5 web view only in a
            // non-debug build; for example, "X5" in a debug build still opens WebViewActivity.
            if ("x5".equals(RuntimeConfig.getValue(context, "GAME_RUNTIME").toLowerCase())) {
                if (!App.isDebug()) {
                    target = X5WebViewActivity.class;
                } else {
                    target = WebViewActivity.class;
                }
            }

            Intent intent = new Intent(context, target);
            // Unlike openGame, this page is not full screen ("0"), and every extra is a fixed
            // string with nothing taken from a game url.
            intent.putExtra(Const.WEBVIEW_URL, "");
            intent.putExtra("show_bar", "false");
            intent.putExtra("full_screen", "0");
            intent.putExtra("mode", "single");
            intent.putExtra("disable_stack", "true");
            intent.putExtra("show_loading", "false");

            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra(Const.WEBVIEW_URL, "");
            intent.putExtra("show_bar", "false");
            intent.putExtra("full_screen", "0");
            intent.putExtra("mode", "single");
            intent.putExtra("disable_stack", "true");
            intent.putExtra("show_loading", "false");

            context.startActivity(intent);
        }
    }

    /**
     * 跳转游戏界面
     */
    private void openGame(Context context, GameInfo entity) {
        // Without a game url nothing opens, since both the page parameters and the url passed on
        // come from it.
        if (entity == null || TextUtils.isEmpty(entity.url)) {
            return;
        }
        if (RequestConfigHolder.getInstance().hasRequestConfig() && !RequestConfigHolder.getInstance().getRequestConfig().useMainActivity) {
            // Parses the game url's query parameters into a Bundle that is merged into the intent
            // after the fixed extras.
            Bundle extras = QueryUtil.parse(entity.url).getBundle();

            Class target = WebViewActivity.class;
            if ("x5".equals(RuntimeConfig.getValue(context, "GAME_RUNTIME").toLowerCase())) {
                if (!App.isDebug()) {
                    target = X5WebViewActivity.class;
                } else {
                    target = WebViewActivity.class;
                }
            }

            Intent intent = new Intent(context, target);
            intent.putExtra(Const.WEBVIEW_URL, extractQuery(entity.url));
            intent.putExtra("show_bar", "false");
            intent.putExtra("full_screen", "1");
            // This branch uses mode home and sets no disable_stack, whereas the MainActivity
            // branch uses single with disable_stack true.
            intent.putExtra("mode", "home");
            intent.putExtra("show_loading", "false");
            // Intent.putExtras replaces keys that already exist, so a game url carrying
            // show_bar=true would override the show_bar value of false set above.
            if (extras != null) {
                intent.putExtras(extras);
            }
            context.startActivity(intent);
        } else {
            Bundle extras = QueryUtil.parse(entity.url).getBundle();

            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("show_bar", "false");
            intent.putExtra("full_screen", "1");
            intent.putExtra("mode", "single");
            intent.putExtra("disable_stack", "true");
            intent.putExtra("show_loading", "false");

            intent.putExtra(Const.WEBVIEW_URL, extractQuery(entity.url));

            // As in the other branch, the query extras are merged last and win over any fixed
            // extra with the same key.
            if (extras != null) {
                intent.putExtras(extras);
            }
            context.startActivity(intent);
        }
    }

}
