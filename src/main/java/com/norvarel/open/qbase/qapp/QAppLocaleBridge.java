/*
 * Implements the host side of the H5 bridge. Each override answers a page request using one of
 * these sources: the current UserSession, the login UI and API, the share API, the data tracker or
 * an HTTP call. Asynchronous results come back through a Callback carrying a response object,
 * where a code of 1 or a set errorInfo marks failure. The appId given at construction is placed on
 * the app, business and page OAuth results, and it is sent as app_id in the page token request.
 * Constructing an instance also registers QAppApi, the JavaScript-facing handler class that calls
 * into the bridge QApp holds.
 */
package com.norvarel.open.qbase.qapp;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.norvarel.framework.core.callback.Callback;
import com.norvarel.framework.core.service.ServiceManager;
import com.norvarel.framework.core.utils.JSONUtils;
import com.norvarel.framework.http.napi.HttpClient;
import com.norvarel.framework.http.napi.HttpRequest;
import com.norvarel.framework.http.napi.handler.ResponseHandler;
import com.norvarel.open.biz.account.UserModel;
import com.norvarel.open.biz.login.LoginApi;
import com.norvarel.open.biz.login.callback.ApiCallback;
import com.norvarel.open.biz.login.callback.LoginErrorException;
import com.norvarel.open.biz.login.config.SdkLoginConfig;
import com.norvarel.open.biz.login.model.LoginModel;
import com.norvarel.open.biz.login.ui.LoginUiManager;
import com.norvarel.open.manager.JFIdentifierManager;
import com.norvarel.open.qbase.account.UserSession;
import com.norvarel.open.qbase.openid.OpenIdManager;
import com.norvarel.open.qbase.servicefacade.ChannelProvider;
import com.norvarel.platform.datatracker.DataTracker;
import com.norvarel.platform.datatracker.IDataTrackerProvider;
import com.norvarel.framework.core.log.Logger;
import com.norvarel.qu.open.IH5LocaleBridge;
import com.norvarel.qu.open.api.model.ApiRequest;
import com.norvarel.qu.open.api.model.ApiResponse;
import com.norvarel.qu.open.share.QShareApi;
import com.norvarel.qu.open.share.QShareCallback;
import com.norvarel.qu.open.web.HybridContext;
import com.norvarel.qu.open.web.bridge.JSApiResolver;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * H5 与宿主之间的桥接实现
 */
public class QAppLocaleBridge extends IH5LocaleBridge {

    /**
     * Where getQAppOAuth asks for the page's access token.
     */
    public static String OAUTH_URL = "https://oauth2-api.example/qapptoken";

    /**
     * Stays empty when the no-argument constructor is used. It is read by getAppOAuth,
     * getAppBuToken and getQAppOAuth, so those results then carry an empty appId.
     */
    private String appId = "";

    /**
     * Registration happens in the constructor, so building the bridge is what makes the QAppApi
     * handlers callable from pages.
     */
    public QAppLocaleBridge(String appId) {
        this.appId = appId;
        JSApiResolver.registerApiHandler(QAppApi.class);
    }

    public QAppLocaleBridge() {
        this("");
    }

    @Override
    public void login(Context context) {
        LoginUiManager.startLogin(context);
    }

    /**
     * Returns the session user's token; getOauthToken answers with it as well.
     */
    @Override
    public String getToken(Context context) {
        return UserSession.getCurrentUser().getToken();
    }

    /**
     * Combines device identifiers from OpenIdManager and JFIdentifierManager with fields of the
     * session user into a single UserInfo, which is returned at once rather than through a
     * callback.
     */
    @Override
    public ApiResponse.UserInfo getUserInfo(HybridContext hybridContext) {
        ApiResponse.UserInfo userInfo = new ApiResponse.UserInfo();
        UserModel userModel = UserSession.getCurrentUser();

        userInfo.tk = OpenIdManager.getDeviceInfo();
        userInfo.tuid = OpenIdManager.getTuid();
        userInfo.oaid = JFIdentifierManager.getInstance().getOaid();
        userInfo.token = userModel.getToken();
        userInfo.memberId = userModel.getMemberId();
        userInfo.mobile = userModel.getPhone();
        userInfo.nickname = userModel.getNickname();
        userInfo.avatar = userModel.getAvatar();
        // For example, a user with a token who logged in by mobile gets 0, a user with a token who
        // used another route gets 1, and an empty token gives -1.
        userInfo.loginMode = userModel == null || TextUtils.isEmpty(userModel.getToken()) ? -1 : (userModel.isMobileLogin() ? 0 : 1);

        //tuid,tk,token,memberid
        if (TextUtils.isEmpty(userInfo.tuid)
                || TextUtils.isEmpty(userInfo.tk)
                || TextUtils.isEmpty(userInfo.memberId)
                || TextUtils.isEmpty(userInfo.token)) {
            // The fields gathered above stay filled in. errorInfo (code -1) only signals that one
            // of tuid, tk, memberId or token is empty, so a user with an empty memberId still gets
            // a token and a nickname back.
            userInfo.errorInfo = new ApiResponse.ErrorInfo();
            userInfo.errorInfo.errorCode = -1;
            userInfo.errorInfo.errorMsg = "invalid user info";
        }

        if (ServiceManager.getService(IDataTrackerProvider.class) != null) {
        }
        return userInfo;
    }

    /**
     * Copies every TrackerData field onto a new DataTracker event. A null trackerData is ignored.
     * Any Throwable from building or sending the event is printed and not rethrown, so the page
     * call itself still returns normally.
     */
    @Override
    public void track(HybridContext hybridContext, ApiRequest.TrackerData trackerData) {
        if (trackerData != null) {
            try {
                DataTracker.DataTrackerRequest request = DataTracker.newEvent()
                        .app(trackerData.app)
                        .page(trackerData.page)
                        .module(trackerData.module)
                        .event(trackerData.event)
                        .element(trackerData.element)
                        .action(trackerData.action)
                        .topic(trackerData.topic)
                        .referer(trackerData.referer)
                        .platform(trackerData.platform)
                        .extendInfo(trackerData.extend_info);

                // In debug mode the event goes out through trackImmediate; otherwise it goes
                // through track().
                if (ChannelProvider.isDebugMode()) {
                    request.trackImmediate();
                } else {
                    request.track();
                }

            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Answers synchronously on the calling thread with the token that getToken returns.
     */
    @Override
    public void getOauthToken(HybridContext hybridContext, Callback<String> callback) {
        callback.action(getToken(hybridContext.getContext()));
    }

    /**
     * Runs LoginApi's requestWxAuth. On success, WxInfo is filled from the returned user plus the
     * app id configured in SdkLoginConfig. sex is turned into a string by concatenation, so a
     * value of 1 becomes "1".
     */
    @Override
    public void getWxInfo(HybridContext hybridContext, ApiRequest.GetWxInfoItem getWxInfoItem, Callback<ApiResponse.WxInfo> callback) {
        LoginApi.getInstance().requestWxAuth(hybridContext.getContext(), new ApiCallback<com.norvarel.open.biz.login.repository.ApiResponse<LoginModel>>() {
            @Override
            public void onSuccess(com.norvarel.open.biz.login.repository.ApiResponse<LoginModel> result) {
                ApiResponse.WxInfo wxInfo = new ApiResponse.WxInfo();
                wxInfo.wxAppId = ServiceManager.getService(SdkLoginConfig.class).getWxAppId();
                wxInfo.openId = result.data.getWxUser().getOpenId();
                wxInfo.nickName = result.data.getWxUser().getNickName();
                wxInfo.unionId = result.data.getWxUser().getUnionId();
                wxInfo.headImgUrl = result.data.getWxUser().getHeadImgUrl();
                wxInfo.sex = result.data.getWxUser().getSex() + "";
                if (callback != null) {
                    callback.action(wxInfo);
                }
            }

            // Failures are reported with errorCode 2. The message starts as a generic one and is
            // replaced only for a LoginErrorException with code 1002, 1004 or 1005; code 1003, for
            // example, keeps the generic text. A null error sends nothing to the callback.
            @Override
            public void onFailed(Throwable error) {
                if (error != null && callback != null) {
                    ApiResponse.WxInfo wxInfo = new ApiResponse.WxInfo();
                    wxInfo.errorInfo = new ApiResponse.ErrorInfo();
                    wxInfo.errorInfo.errorCode = 2;
                    String errorMsg = "获取微信信息失败";
                    if (error instanceof LoginErrorException) {
                        LoginErrorException e = (LoginErrorException) error;
                        switch (e.errorCode) {
                            case 1002://app未安装微信
                                errorMsg = "你还没有安装微信";
                                break;
                            case 1004://用户取消微信授权
                                errorMsg = "你已取消微信授权";
                                break;
                            case 1005://用户拒绝微信授权
                                errorMsg = "你拒绝了微信授权";
                                break;
                        }
                    }
                    wxInfo.errorInfo.errorMsg = errorMsg;
                    callback.action(wxInfo);
                }
            }

            // A cancelled authorization sends no response to the callback.
            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * code is 0 when the login screen's listener receives a non-null result and 1 when it receives
     * null.
     */
    @Override
    public void login(HybridContext hybridContext, Callback<ApiResponse.LoginInfo> callback) {
        LoginUiManager.getInstance().startLoginWithListener(hybridContext.getContext(), result -> {
            ApiResponse.LoginInfo loginInfo = new ApiResponse.LoginInfo();
            loginInfo.code = result != null ? 0 : 1;
            if (callback != null) {
                callback.action(loginInfo);
            }
        });
    }

    /**
     * super.logout runs first. If a user is logged in, their token goes to LoginUiManager.logout.
     * Success maps to code 0, and failure or cancel map to 1. All three paths fill the single
     * logoutInfo created here.
     */
    @Override
    public void logout(HybridContext hybridContext, Callback<ApiResponse.LogoutInfo> callback) {
        super.logout(hybridContext, callback);
        ApiResponse.LogoutInfo logoutInfo = new ApiResponse.LogoutInfo();
        if (UserSession.isLoggedIn()) {
            LoginUiManager.logout(hybridContext.getContext(), UserSession.getCurrentUser().getToken(), new ApiCallback<com.norvarel.open.biz.login.repository.ApiResponse>() {
                @Override
                public void onSuccess(com.norvarel.open.biz.login.repository.ApiResponse result) {
                    logoutInfo.code = 0;
                    if (callback != null) {
                        callback.action(logoutInfo);
                    }
                }

                @Override
                public void onFailed(Throwable error) {
                    logoutInfo.code = 1;
                    if (callback != null) {
                        callback.action(logoutInfo);
                    }
                }

                @Override
                public void onCancel() {
                    logoutInfo.code = 1;
                    if (callback != null) {
                        callback.action(logoutInfo);
                    }
                }
            });
        } else {
            // With no logged-in user, a toast is shown and code 1 is sent at once, without any
            // network call.
            Toast.makeText(hybridContext.getContext(), "用户账号尚未登录", Toast.LENGTH_SHORT).show();
            logoutInfo.code = 1;
            if (callback != null) {
                callback.action(logoutInfo);
            }
        }
    }

    /**
     * Uses the same mapping as login: a non-null result from the bind-phone screen gives code 0,
     * and null gives 1.
     */
    @Override
    public void bindPhone(HybridContext hybridContext, Callback<ApiResponse.BindPhoneInfo> callback) {
        LoginUiManager.getInstance().startBindTel(hybridContext.getContext(), result -> {
            ApiResponse.BindPhoneInfo bindPhoneInfo = new ApiResponse.BindPhoneInfo();
            bindPhoneInfo.code = result != null ? 0 : 1;
            if (callback != null) {
                callback.action(bindPhoneInfo);
            }
        });
    }


    /**
     * Only the "weixin" type starts a login, through LoginApi.wxLogin with an empty second
     * argument. Success gives code 0, and failure or cancel give 1.
     */
    @Override
    public void socialLogin(HybridContext hybridContext, String type, Callback<ApiResponse.LoginInfo> callback) {
        Logger.debug("Lumo: ", type);
        ApiResponse.LoginInfo loginInfo = new ApiResponse.LoginInfo();
        switch (type) {
            case "weixin":
                LoginApi.getInstance().wxLogin(hybridContext.getContext(), "", new ApiCallback<com.norvarel.open.biz.login.repository.ApiResponse<LoginModel>>() {
                    @Override
                    public void onSuccess(com.norvarel.open.biz.login.repository.ApiResponse<LoginModel> result) {
                        loginInfo.code = 0;
                        if (callback != null) {
                            callback.action(loginInfo);
                        }
                    }

                    @Override
                    public void onFailed(Throwable error) {
                        loginInfo.code = 1;
                        if (callback != null) {
                            callback.action(loginInfo);
                        }
                    }

                    @Override
                    public void onCancel() {
                        loginInfo.code = 1;
                        if (callback != null) {
                            callback.action(loginInfo);
                        }
                    }
                });
                break;
            // Any other type, such as "qq", is answered immediately with code 1 and no login
            // attempt.
            default:
                loginInfo.code = 1;
                if (callback != null) {
                    callback.action(loginInfo);
                }
                break;
        }
    }

    /**
     * The ShareItem is serialized to JSON with Gson and handed to QShareApi together with the
     * hosting activity. shareResult passes platform, status and the result JSON through unchanged
     * as type, code and object. shareError reports code 1 with the exception's message in
     * errorInfo.
     */
    @Override
    public void share(HybridContext hybridContext, ApiRequest.ShareItem shareItem, Callback<ApiResponse.ShareInfo> callback) {
        String json = new Gson().toJson(shareItem);
        QShareApi.sendReqByBridge(hybridContext.getActivity(), json, new QShareCallback() {
            @Override
            public void shareResult(int platform, int status, JSONObject res) {
                ApiResponse.ShareInfo shareInfo = new ApiResponse.ShareInfo();
                shareInfo.object = res;
                shareInfo.type = platform;
                shareInfo.code = status;
                if (callback != null) {
                    callback.action(shareInfo);
                }
            }

            @Override
            public void shareError(int platform, Exception e) {
                ApiResponse.ShareInfo shareInfo = new ApiResponse.ShareInfo();
                ApiResponse.ErrorInfo errorInfo = new ApiResponse.ErrorInfo();
                errorInfo.errorMsg = e.getMessage();
                shareInfo.errorInfo = errorInfo;
                shareInfo.type = platform;
                shareInfo.code = 1;
                if (callback != null) {
                    callback.action(shareInfo);
                }
            }
        });
    }

    /**
     * Only the url is copied into fresh WebViewOptions, so every other option keeps its default.
     * The callback gets an empty OpenNativePageInfo right after openWebView returns.
     */
    @Override
    public void openHostWebview(HybridContext hybridContext, ApiRequest.OpenHostWebViewItem openHostWebViewItem, Callback<ApiResponse.OpenNativePageInfo> callback) {
        ApiRequest.WebViewOptions options = new ApiRequest.WebViewOptions();
        options.url = openHostWebViewItem.url;
        openWebView(hybridContext, options);
        if (callback != null) {
            callback.action(new ApiResponse.OpenNativePageInfo());
        }
    }

    /**
     * Answers at once with the constructor's appId and the session token, and sets no errorInfo.
     */
    @Override
    public void getAppOAuth(HybridContext hybridContext, Callback<ApiResponse.OAuthData> callback) {
        ApiResponse.OAuthData authData = new ApiResponse.OAuthData();
        authData.appId = appId;
        authData.token = UserSession.getCurrentUser().getToken();
        if (callback != null) {
            callback.action(authData);
        }
    }

    /**
     * Returns the same appId and token pair as getAppOAuth, but wrapped in an AppBuTokenData.
     */
    @Override
    public void getAppBuToken(HybridContext hybridContext, Callback<ApiResponse.AppBuTokenData> callback) {
        ApiResponse.AppBuTokenData data = new ApiResponse.AppBuTokenData();
        data.appId = appId;
        data.token = UserSession.getCurrentUser().getToken();
        if (callback != null) {
            callback.action(data);
        }
    }

    /**
     * Posts app_id, scope and the session token to OAUTH_URL as a JSON body. A reply is accepted
     * only when it parses and carries data.access_token. An unparsable body, a failed request and
     * a cancelled request all give an empty QAppOAuthData, so the page sees these three cases the
     * same way.
     */
    @Override
    public void getQAppOAuth(HybridContext hybridContext, ApiRequest.QAppOAuthItem qAppOAuthItem, Callback<ApiResponse.QAppOAuthData> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("app_id", appId);
        params.put("scope", qAppOAuthItem.scope);
        //get user token
        params.put("token", UserSession.getCurrentUser().getToken());

        HttpClient.getInstance().post(OAUTH_URL, null, JSONUtils.toJson(params), new ResponseHandler<String>() {
            @Override
            public void onSuccess(@Nullable HttpRequest request, int status, String text) {
                if (text != null) {
                    ApiResponse.QAppOAuthData res = JSONUtils.fromJson(text, ApiResponse.QAppOAuthData.class);
                    // For a body whose data has access_token "abc", the callback gets token "abc"
                    // with appId set. A body that has data but no access_token falls through to
                    // the empty result below.
                    if (res != null && res.data != null && res.data.access_token != null) {
                        res.appId = appId;
                        res.token = res.data.access_token;
                        if (callback != null) {
                            callback.action(res);
                        }
                        return;
                    }
                }
                if (callback != null) {
                    callback.action(new ApiResponse.QAppOAuthData());
                }
            }

            @Override
            public void onFailed(@Nullable HttpRequest request, String message, Throwable e) {
                if (callback != null) {
                    callback.action(new ApiResponse.QAppOAuthData());
                }
            }

            @Override
            public void onCancel(@Nullable HttpRequest request) {
                if (callback != null) {
                    callback.action(new ApiResponse.QAppOAuthData());
                }
            }
        });
    }

    /**
     * Keeps the AppInfo built by the base class and replaces only its id, using ChannelProvider's
     * app name.
     */
    @Override
    public ApiResponse.AppInfo getAppInfo(HybridContext hybridContext) {
        ApiResponse.AppInfo appInfo = super.getAppInfo(hybridContext);
        appInfo.id = ChannelProvider.getAppName();
        return appInfo;
    }
}
