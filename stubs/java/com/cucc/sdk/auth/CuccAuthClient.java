// Stand-in for the China Unicom auth SDK (com.cucc.sdk.auth), which no registry serves. It reads
// this SIM's number from the phone: getMobile answers the masked number, getAccessToken the token
// the sign-in back end trades for the number ("CU" + base64 of it), each as
// {resultCode:"0", resultMsg, resultData:"{..}"}. An empty app id or key, or no SIM number,
// answers resultCode "1". Listeners are called at once.
package com.cucc.sdk.auth;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

public class CuccAuthClient {

    private final Context context;

    private CuccAuthClient(Context context) {
        this.context = context;
    }

    public static CuccAuthClient getInstance(Context context) {
        return new CuccAuthClient(context);
    }

    public void getMobile(String appId, String appKey, CuccResultListener listener) {
        String phone = phone(appId, appKey);
        listener.onResult(answer(appId, appKey, phone, "mobile", phone == null ? null : phone.substring(0, 3) + "****" + phone.substring(7)));
    }

    public void getAccessToken(String appId, String appKey, CuccResultListener listener) {
        String phone = phone(appId, appKey);
        listener.onResult(answer(appId, appKey, phone, "access_token", phone == null ? null
                : "CU" + Base64.encodeToString(phone.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP)));
    }

    private static String answer(String appId, String appKey, String phone, String key, String value) {
        JSONObject obj = new JSONObject();
        try {
            if (phone == null) {
                obj.put("resultCode", "1");
                obj.put("resultMsg", TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey) ? "appId or appKey missing" : "no SIM number");
            } else {
                obj.put("resultCode", "0");
                obj.put("resultMsg", "success");
                obj.put("resultData", new JSONObject().put(key, value).toString());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return obj.toString();
    }

    /**
     * The SIM's 11-digit number, or null without one or without the app's id and key.
     */
    private String phone(String appId, String appKey) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            return null;
        }
        // The real SDK gets the number through the carrier's network. This stub reads the SIM
        // record instead, which many SIMs leave empty, and then answers resultCode "1".
        String line = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
        String digits = line == null ? "" : line.replaceAll("\\D", "");
        return digits.length() < 11 ? null : digits.substring(digits.length() - 11);
    }
}
