/*
 * Turns each sign-in call into a map of string parameters and passes it to one private request
 * method. That method joins the path onto HttpConfig's base URL, sends the request through
 * SdkLoginConfig and parses the body with Gson into an ApiResponse of the call's data type. It
 * then updates UserSession before it calls back. One-tap login first gets a carrier token from
 * FastLoginManager and then calls /login/fast. wxLogin asks WeChat for consent when it has no code
 * and calls itself again with the code WeChat gives.
 */
package com.norvarel.open.biz.login;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norvarel.framework.core.service.ServiceManager;
import com.norvarel.framework.http.basic.HttpConfig;
import com.norvarel.open.biz.account.UserModel;
import com.norvarel.open.biz.login.callback.ApiCallback;
import com.norvarel.open.biz.login.callback.LoginErrorException;
import com.norvarel.open.biz.login.config.SdkLoginConfig;
import com.norvarel.open.biz.login.fastlogin.FastLoginManager;
import com.norvarel.open.biz.login.fastlogin.callback.TokenCallback;
import com.norvarel.open.biz.login.model.ImageCaptchaModel;
import com.norvarel.open.biz.login.model.LoginModel;
import com.norvarel.open.biz.login.model.SmsCaptchaModel;
import com.norvarel.open.biz.login.repository.ApiResponse;
import com.norvarel.open.biz.login.repository.LoginApiException;
import com.norvarel.open.biz.login.util.LoginUtils;
import com.norvarel.open.qbase.account.UserSession;
import com.tencent.mm.opensdk.WeChat;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * The sign-in back end's calls. Each goes through the app's SdkLoginConfig.requestLogin to the
 * base URL; an answer with code 0 reaches onSuccess, any other code onFailed as LoginApiException.
 * A sign-in that succeeds becomes the current user of UserSession; logout clears it.
 */
public class LoginApi {

    /**
     * Created eagerly. appContext stays null until init runs.
     */
    private static final LoginApi instance = new LoginApi();
    /**
     * request also compares against this path to recognise a logout, so only this call clears the
     * session.
     */
    private static final String LOGOUT = "/login/logout";

    /**
     * Shared by every response. The type to parse into is built on each call from dataType.
     */
    private final Gson gson = new Gson();
    private Context appContext;

    public static LoginApi getInstance() {
        return instance;
    }

    public void init(Context context) {
        // Keeps the application context rather than the one passed in, so device() never holds an
        // activity.
        appContext = context.getApplicationContext();
    }

    /**
     * Needs READ_PHONE_STATE: asks the carrier for this SIM's masked number for one-tap login.
     */
    public void initPhoneInfo(Context context) {
        FastLoginManager.getInstance().init(context);
    }

    /**
     * The user last signed in on this device, if any.
     */
    public void fetchUser(Context context, ApiCallback<? super ApiResponse<UserModel>> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("device", device(context));
        // signIn is true, so the user in a successful answer becomes UserSession's current user.
        request("/login/device", params, null, UserModel.class, callback, true);
    }

    /**
     * One-tap login with the carrier's token for the number fetched by initPhoneInfo.
     */
    public void login(Context context, ApiCallback<? super ApiResponse<UserModel>> callback) {
        // The phone sent is whatever FastLoginManager.getMobile returns at this moment.
        login(context, FastLoginManager.getInstance().getMobile(), callback);
    }

    /**
     * One-tap login: the carrier's token for this SIM, for the masked phone shown to the user.
     */
    public void login(final Context context, final String phone, final ApiCallback<? super ApiResponse<UserModel>> callback) {
        FastLoginManager.getInstance().login(context, new TokenCallback() {
            @Override
            public void onResult(int resultCode, String token, String operatorType, String message) {
                // A null or empty token means the carrier step failed. Its code and message reach
                // onFailed as a LoginErrorException, and no request is sent.
                if (TextUtils.isEmpty(token)) {
                    callback.onFailed(new LoginErrorException(resultCode, message));
                    return;
                }
                Map<String, String> params = new HashMap<>();
                params.put("token", token);
                params.put("phone", phone);
                params.put("device", device(context));
                // The carrier's token, the masked phone and the device info go together. On
                // success the answer's user replaces the session user.
                request("/login/fast", params, null, UserModel.class, callback, true);
            }
        });
    }

    public void loginBySmsCode(Context context, String phone, String smsCode, ApiCallback<? super ApiResponse<UserModel>> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", smsCode);
        params.put("device", device(context));
        request("/login/sms", params, null, UserModel.class, callback, true);
    }

    public void loginByPassword(Context context, String phone, String password, ApiCallback<? super ApiResponse<UserModel>> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("password", password);
        params.put("device", device(context));
        // The password is put into the map as given; this method does not encode it.
        request("/login/password", params, null, UserModel.class, callback, true);
    }

    /**
     * Sends an SMS code of the given type (7 login, 6 bind, 2 find and 3 change password). After
     * error 40171 it needs the image code typed and its id.
     */
    public void requestSmsCaptcha(Context context, String phone, int type, String imageCode, int imageId, ApiCallback<? super ApiResponse<SmsCaptchaModel>> callback) {
        // Both image-check fields are always put. imageId is sent as its decimal string, so 0
        // becomes "0".
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("type", String.valueOf(type));
        params.put("imgCode", imageCode);
        params.put("captchaId", String.valueOf(imageId));
        // signIn is false, so the session is left unchanged whatever the answer is.
        request("/login/sms/send", params, null, SmsCaptchaModel.class, callback, false);
    }

    public void getImageCaptcha(Context context, String phone, int type, ApiCallback<? super ApiResponse<ImageCaptchaModel>> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("type", String.valueOf(type));
        request("/login/captcha/image", params, null, ImageCaptchaModel.class, callback, false);
    }

    public void bindTelephone(Context context, String token, String phone, int captchaId, String smsCode, ApiCallback<? super ApiResponse> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("captchaId", String.valueOf(captchaId));
        params.put("code", smsCode);
        // Object.class as the data type means Gson turns an object in data into a map.
        request("/login/phone/bind", params, token, Object.class, callback, false);
    }

    /**
     * Sets a new password with the SMS code; token is the user's when changing it, null when
     * finding it.
     */
    public void resetPassword(Context context, String phone, String password, String token, String smsCode, int captchaId, ApiCallback<? super ApiResponse> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("password", password);
        params.put("code", smsCode);
        params.put("captchaId", String.valueOf(captchaId));
        // A null token is the find-password case; the user's token is the change-password case.
        request("/login/password/reset", params, token, Object.class, callback, false);
    }

    public void getUserInfo(Context context, String token, ApiCallback<? super ApiResponse<UserModel>> callback) {
        // Only the token identifies the user. This is not a sign-in, so the fetched user does not
        // become the current user.
        request("/login/user", new HashMap<String, String>(), token, UserModel.class, callback, false);
    }

    /**
     * The WeChat profile bound to the signed-in user.
     */
    public void requestWxAuth(Context context, ApiCallback<? super ApiResponse<LoginModel>> callback) {
        // Needs a signed-in user. With UserModel.EMPTY the token is null, because that instance's
        // fields are never set.
        request("/login/wx/auth", new HashMap<String, String>(), UserSession.getCurrentUser().getToken(), LoginModel.class, callback, false);
    }

    /**
     * Signs in with the code WeChat gave for the user's consent; with no code, asks WeChat for
     * the consent first (1002 not installed, 1004 cancelled, 1005 refused).
     */
    public void wxLogin(Context context, String code, ApiCallback<? super ApiResponse<LoginModel>> callback) {
        // Works in two passes: with no code, WeChat's auth callback re-enters this method with the
        // code it gave, and that pass takes the request path below.
        if (TextUtils.isEmpty(code)) {
            WeChat.auth((errCode, given) -> {
                if (errCode == WeChat.ERR_OK) {
                    wxLogin(context, given, callback);
                } else {
                    // Any WeChat error other than not-installed or user-cancel is reported as
                    // 1005.
                    callback.onFailed(errCode == WeChat.ERR_NOT_INSTALLED ? new LoginErrorException(1002, "你还没有安装微信")
                            : errCode == WeChat.ERR_USER_CANCEL ? new LoginErrorException(1004, "你已取消微信授权")
                            : new LoginErrorException(1005, "你拒绝了微信授权"));
                }
            });
            // Returns so that nothing is sent before WeChat's answer arrives.
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("code", code);
        params.put("device", device(context));
        // The answer is a LoginModel, so request takes the session user from its getUser.
        request("/login/wx", params, null, LoginModel.class, callback, true);
    }

    public void logout(Context context, String token, ApiCallback<? super ApiResponse> callback) {
        // request recognises this path and sets the session to EMPTY once the back end answers
        // code 0.
        request(LOGOUT, new HashMap<String, String>(), token, Object.class, callback, false);
    }

    private String device(Context context) {
        // Uses the caller's context if init has not been called.
        return LoginUtils.getDeviceInfo(appContext != null ? appContext : context);
    }

    /**
     * signIn: a successful answer's user (or LoginModel's) becomes the session's current user;
     * a successful logout clears it.
     */
    @SuppressWarnings("unchecked")
    private <T> void request(String path, Map<String, String> params, String token, final Type dataType,
                             final ApiCallback<? super ApiResponse<T>> callback, final boolean signIn) {
        final boolean logout = LOGOUT.equals(path);
        // SdkLoginConfig must already be registered with ServiceManager.
        SdkLoginConfig config = ServiceManager.getService(SdkLoginConfig.class);
        config.requestLogin(HttpConfig.getInstance().baseUrl + path, params, token, new ApiCallback<String>() {
            @Override
            public void onSuccess(String text) {
                ApiResponse<T> response;
                try {
                    // Builds ApiResponse of dataType at runtime because T is erased. For example,
                    // /login/sms parses as ApiResponse of UserModel.
                    response = gson.fromJson(text, TypeToken.getParameterized(ApiResponse.class, dataType).getType());
                } catch (RuntimeException e) {
                    callback.onFailed(e);
                    return;
                }
                // Gson gives null for an empty body, which becomes LoginApiException(-1, the raw
                // text). A non-zero code such as 40171 keeps the back end's code and message.
                if (response == null || response.code != 0) {
                    callback.onFailed(response == null ? new LoginApiException(-1, text)
                            : new LoginApiException(response.code, response.message));
                    return;
                }
                if (signIn) {
                    Object data = response.data;
                    // WeChat sign-in answers a LoginModel, so its user is taken. Every other
                    // sign-in's data is cast to UserModel.
                    UserSession.setCurrentUser(data instanceof LoginModel ? ((LoginModel) data).getUser() : (UserModel) data);
                } else if (logout) {
                    // Uses the shared EMPTY instance rather than null.
                    UserSession.setCurrentUser(UserModel.EMPTY);
                }
                // Runs after the session update, so the callback already sees the new current
                // user.
                callback.onSuccess(response);
            }

            @Override
            public void onFailed(Throwable error) {
                // Connection errors from requestLogin are passed on unchanged.
                callback.onFailed(error);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }
        });
    }
}
