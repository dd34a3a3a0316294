// Stand-in for WeChat as a sign-in service (its open SDK, the WeChat app on the phone and WeChat's
// server), which no registry serves. auth asks the phone's WeChat user to let the app sign in;
// the answer comes to the listener on the main thread, as WeChat's answer comes back to the app:
// ERR_OK with a fresh one-time code, or ERR_NOT_INSTALLED, ERR_USER_CANCEL or ERR_AUTH_DENIED.
// exchange is WeChat's server, as a back end asks it: the user a code was given for, once.
// A run sets the consenting user with setUser(openId, nickName) and what the user does on the
// consent screen with setChoice; reset() leaves WeChat not installed.
package com.tencent.mm.opensdk;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class WeChat {

    public static final int ERR_OK = 0;
    public static final int ERR_USER_CANCEL = -2;
    public static final int ERR_AUTH_DENIED = -4;
    public static final int ERR_NOT_INSTALLED = -100;

    public interface AuthListener {
        void onAuth(int errCode, String code);
    }

    private static Map<String, Object> user;
    private static int choice;
    private static final Map<String, Map<String, Object>> codes = new HashMap<>();

    public static synchronized void reset() {
        user = null;
        choice = ERR_OK;
        codes.clear();
    }

    /**
     * WeChat is installed and signed in as this user.
     */
    public static synchronized void setUser(String openId, String nickName) {
        user = new LinkedHashMap<>();
        user.put("openId", openId);
        user.put("nickName", nickName);
        // Here the unionId is derived from the openId; WeChat's unionId is not derived from the
        // openId.
        user.put("unionId", "union-" + openId);
        user.put("headImgUrl", "");
        user.put("sex", 0);
    }

    /**
     * ERR_OK agree, ERR_USER_CANCEL back out, ERR_AUTH_DENIED refuse.
     */
    public static synchronized void setChoice(int errCode) {
        choice = errCode;
    }

    /**
     * The user agrees on the consent screen: a code for them.
     */
    public static synchronized String consent() {
        String code = UUID.randomUUID().toString();
        codes.put(code, new LinkedHashMap<>(user));
        return code;
    }

    public static synchronized void auth(AuthListener listener) {
        int errCode = user == null ? ERR_NOT_INSTALLED : choice;
        String code = errCode == ERR_OK ? consent() : null;
        new Handler(Looper.getMainLooper()).post(() -> listener.onAuth(errCode, code));
    }

    /**
     * The user's openId, nickName, unionId, headImgUrl and sex, or null for an unknown or used code.
     */
    public static synchronized Map<String, Object> exchange(String code) {
        // A code here stays valid until it is used; WeChat's server also lets an unused code
        // expire after a few minutes.
        return codes.remove(code);
    }
}
