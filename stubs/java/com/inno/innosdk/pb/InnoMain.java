// Stand-in for the Inno device-fingerprint / open-id SDK (com.inno.innosdk.pb), which no registry
// serves. The device's tuid is made once and kept in the "inno_stand_in" preferences; the open id
// is the md5 of the app key and the tuid, new (isNew 1) the first time it is handed out for that
// key. tk (loadInfo) is the Base64 of the JSON of the value map and the tuid. Callbacks run on the
// main thread, after startInno returns.
package com.inno.innosdk.pb;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class InnoMain {

    public interface SubChannelReturn {
        void getResult(String token);
    }

    public interface CallBack {
        void getOpenid(String id, int isNew, String msg);
    }

    private static final Map<String, Object> values = new HashMap<>();
    private static SubChannelReturn jsReturn;

    public static void setJSReturnCallback(SubChannelReturn callback) {
        jsReturn = callback;
    }

    public static synchronized void setValueMap(String key, String value) {
        values.put(key, value);
    }

    public static synchronized void changeValueMap(Map<String, Object> map) {
        values.putAll(map);
    }

    public static void startInno(final Context context, String key, final Option option, final CallBack callBack) {
        SharedPreferences prefs = prefs(context);
        final String openId = md5(key + loadTuid(context));
        final int isNew = prefs.getBoolean("issued_" + key, false) ? 0 : 1;
        prefs.edit().putBoolean("issued_" + key, true).apply();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.getOpenid(openId, isNew, "");
                }
                if (option != null && option.reportJSData && jsReturn != null) {
                    jsReturn.getResult(loadInfo(context));
                }
            }
        });
    }

    public static synchronized String loadInfo(Context context) {
        JSONObject json = new JSONObject(values);
        try {
            json.put("tuid", loadTuid(context));
        } catch (Exception e) {
            return "";
        }
        return Base64.encodeToString(json.toString().getBytes(), Base64.NO_WRAP);
    }

    public static String loadTuid(Context context) {
        SharedPreferences prefs = prefs(context);
        String tuid = prefs.getString("tuid", null);
        if (tuid == null) {
            tuid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("tuid", tuid).apply();
        }
        return tuid;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("inno_stand_in", Context.MODE_PRIVATE);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            return "";
        }
    }
}
