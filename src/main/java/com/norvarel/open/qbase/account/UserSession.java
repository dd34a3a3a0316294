/*
 * A process-wide static holder of the logged-in user, read from shared preferences as JSON in init
 * and written back on each setCurrentUser. init must run first: before it, setCurrentUser does
 * nothing and the string getters return "".
 */
package com.norvarel.open.qbase.account;

import android.content.Context;
import android.text.TextUtils;

import com.norvarel.framework.core.utils.JSONUtils;
import com.norvarel.framework.core.utils.SpUtils;
import com.norvarel.open.biz.account.UserModel;

public class UserSession {

    private static UserModel currentUser;
    private static Context appContext;

    public static void init(Context context) {
        appContext = context;
        // Reads the JSON saved under "user_info"; logging out stores an empty string there.
        currentUser = JSONUtils.fromJson(SpUtils.getString(appContext, "user_info", ""), UserModel.class);
    }

    public static boolean isLoggedIn() {
        // A user counts as logged in only with a non-empty user id.
        return currentUser != null && !TextUtils.isEmpty(currentUser.getUserId());
    }

    public static UserModel getCurrentUser() {
        // Callers get the shared EMPTY model instead of null.
        return isLoggedIn() ? currentUser : UserModel.EMPTY;
    }

    public static void setCurrentUser(UserModel user) {
        if (appContext != null) {
            // null means logout: the user is cleared both in memory and in storage.
            if (user == null) {
                currentUser = null;
                SpUtils.putValue(appContext, "user_info", "");
            } else {
                currentUser = user;
                SpUtils.putValue(appContext, "user_info", JSONUtils.toJson(currentUser));
            }
        }
    }

    public static String getUserId() {
        return appContext == null ? "" : currentUser == null ? "" : TextUtils.isEmpty(currentUser.getUserId()) ? "" : currentUser.getUserId();
    }

    public static String getUserName() {
        // Unlike getCurrentUser, this does not require a user id, so a stored user without an id
        // still yields its name.
        return appContext == null ? "" : currentUser == null ? "" : TextUtils.isEmpty(currentUser.getUserName()) ? "" : currentUser.getUserName();
    }
}
