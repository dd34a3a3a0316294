/*
 * Static access point for the login module's services and shared UI checks. It looks up
 * LoginService and LoginUiConfig through ServiceManager on every call and keeps no state of its
 * own. The login state, the password check and both login-type lists are built from those lookups.
 * The error helpers send every message, including validation failures, to a short Toast.
 */
package com.norvarel.open.biz.login.ui.helper;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.norvarel.framework.core.service.ServiceManager;
import com.norvarel.open.biz.login.ui.LoginService;
import com.norvarel.open.biz.login.ui.LoginUiConfig;
import com.norvarel.open.biz.login.util.LoginUtils;

import java.util.ArrayList;
import java.util.List;

public class LoginHelper {
    public static LoginService getLoginService() {
        return ServiceManager.getService(LoginService.class);
    }

    public static LoginUiConfig getUiConfig() {
        return ServiceManager.getService(LoginUiConfig.class);
    }

    /**
     * The user counts as logged in only when the user model's token is non-empty, so a null or ""
     * token means logged out.
     */
    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty(getLoginService().getUserModel().getToken());
    }

    /**
     * Checks run in a fixed order and stop at the first failure, which shows one toast and returns
     * false. The order is: empty, then shorter than 6 (only when checkMin6 is true), then
     * whitespace. For example, "ab c" with checkMin6 true fails the length check (4 < 6) before
     * the whitespace check runs.
     */
    public static boolean checkPassword(Activity activity, String password, boolean checkMin6) {
        if (TextUtils.isEmpty(password)) {
            showToast(activity, "密码不能为空");
            return false;
        } else if (checkMin6 && password.length() < 6) {
            showToast(activity, "密码长度太短，至少6位");
            return false;
        } else if (LoginUtils.containsWhitespace(password)) {
            showToast(activity, "密码不能包含空格");
            return false;
        }

        return true;
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showError(Context context, Throwable throwable) {
        showErrorMessage(context, throwable, "连接失败，请稍后重试");
    }

    /**
     * Falls back to defaultMessage when throwable is null or its message is null or empty, so the
     * toast never shows blank text.
     */
    public static void showErrorMessage(Context context, Throwable throwable, String defaultMessage) {
        if (throwable == null || TextUtils.isEmpty(throwable.getMessage())) {
            showToast(context, defaultMessage);
        } else {
            showToast(context, throwable.getMessage());
        }
    }

    /**
     * A null list from the config becomes a new empty list, so callers can iterate without a null
     * check. A non-null list is returned as it is.
     */
    public static List<String> getMainLoginTypes() {
        ArrayList<String> list = getUiConfig().getMainLoginTypes();
        return list == null ? new ArrayList<>() : list;
    }

    /**
     * Same null handling as getMainLoginTypes, applied to the third-party login types.
     */
    public static List<String> getThirdPartyLoginTypes() {
        ArrayList<String> list = getUiConfig().getThirdPartyLoginTypes();
        return list == null ? new ArrayList<>() : list;
    }
}
