/*
 * Entry point for opening the login and phone-binding screens and for calling the login and logout
 * APIs. A lazily created single instance keeps one listener per flow. startLoginWithListener and
 * startBindTel store their listener, then launch the activity with request code 2 or 1.
 * dispatchResult later maps that code back to the stored listener. Listeners stay stored after
 * dispatch until the next start call replaces them. The static methods work without the instance.
 */
package com.norvarel.open.biz.login.ui;

import android.content.Context;

import com.norvarel.open.biz.login.LoginApi;
import com.norvarel.open.biz.login.callback.ApiCallback;
import com.norvarel.open.biz.login.repository.ApiResponse;
import com.norvarel.open.biz.login.ui.activity.JFBindTelActivity;
import com.norvarel.open.biz.login.ui.activity.JFLoginActivity;
import com.norvarel.open.biz.login.ui.helper.LoginHelper;

/**
 * 登录模块暴露到外部的统一入口
 */
public class LoginUiManager {

    private static LoginUiManager instance;

    private LoginResultListener loginListener;

    private LoginResultListener bindTelListener;

    public static LoginUiManager getInstance() {
        if (instance == null) {
            instance = new LoginUiManager();
        }
        return instance;
    }

    /**
     * Code 1 selects the bind-tel listener and 2 the login listener. Any other code, or an unset
     * listener, drops the data without notice.
     */
    public void dispatchResult(int requestCode, Object data) {
        LoginResultListener resultListener = null;
        switch (requestCode) {
            case 1:
                resultListener = bindTelListener;
                break;
            case 2:
                resultListener = loginListener;
                break;
        }
        if (resultListener != null) {
            resultListener.onResult(data);
        }
    }

    /**
     * 供外部统一调用
     */
    public void startLoginWithListener(Context context, LoginResultListener listener) {
        // The listener is stored before the activity starts, so a result dispatched with code 2
        // finds it.
        this.loginListener = listener;
        JFLoginActivity.start(context, 2);
    }

    public static void startLogin(Context context) {
        JFLoginActivity.start(context);
    }

    public static void startNormalLogin(Context context) {
        JFLoginActivity.start(context, "normal", false, true);
    }

    public void startBindTel(Context context, LoginResultListener listener){
        this.bindTelListener = listener;
        JFBindTelActivity.start(context, 1);
    }

    public static void logout(Context context, String token, ApiCallback<ApiResponse> callback) {
        LoginApi.getInstance().logout(context, token, callback);
    }

    /**
     * Wraps the caller's callback so the loading indicator is dismissed before success or failure
     * is forwarded. Cancel forwards without dismissing. A null callback is allowed.
     */
    public static void loginWithCallback(Context context, String phone, ApiCallback<ApiResponse> callback){
        LoginApi.getInstance().login(context, phone, new ApiCallback<ApiResponse>() {
            @Override
            public void onSuccess(ApiResponse result) {
                LoginHelper.getLoginService().dismissLoading(context);
                if(callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailed(Throwable error) {
                LoginHelper.getLoginService().dismissLoading(context);
                if(callback != null) {
                    callback.onFailed(error);
                }
            }

            @Override
            public void onCancel() {
                if(callback != null) {
                    callback.onCancel();
                }
            }
        });
    }

}
