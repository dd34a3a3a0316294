// Stand-in for the China Mobile one-tap login SDK's helper (com.cmic.sso.sdk.b.a, an obfuscated
// name), which no registry serves. It reads this SIM's carrier and number from the phone: b(Context)
// tells the carrier and network, b(appId, appKey, ..) the masked number, a(appId, appKey, ..) the
// token the sign-in back end trades for the number ("CM" + base64 of it). An empty app id or key,
// or no SIM number, answers an error instead. Listeners are called at once.
package com.cmic.sso.sdk.b;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

public class a {

    private final Context context;

    private a(Context context) {
        this.context = context;
    }

    public static a a(Context context) {
        return new a(context);
    }

    /**
     * operatortype: 0 unknown, 1 China Mobile, 2 China Unicom, 3 China Telecom; networktype: 0 none,
     * 1 mobile data, 2 wifi.
     */
    public JSONObject b(Context context) {
        String sim = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
        int operator = 0;
        if (sim != null && sim.matches("460(00|02|04|07|08)")) {
            operator = 1;
        } else if (sim != null && sim.matches("460(01|06|09)")) {
            operator = 2;
        } else if (sim != null && sim.matches("460(03|05|11)")) {
            operator = 3;
        }
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        int network = info == null || !info.isConnected() ? 0 : info.getType() == ConnectivityManager.TYPE_WIFI ? 2 : 1;
        JSONObject obj = new JSONObject();
        try {
            obj.put("operatortype", String.valueOf(operator));
            obj.put("networktype", String.valueOf(network));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return obj;
    }

    public void b(String appId, String appKey, b listener) {
        String phone = phone(appId, appKey);
        JSONObject obj = new JSONObject();
        try {
            if (phone == null) {
                obj.put("resultCode", 200010);
                obj.put("desc", TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey) ? "appId or appKey missing" : "no SIM number");
            } else {
                obj.put("resultCode", 103000);
                obj.put("desc", "success");
                obj.put("securityphone", phone.substring(0, 3) + "****" + phone.substring(7));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        listener.a(obj);
    }

    public void a(String appId, String appKey, b listener) {
        String phone = phone(appId, appKey);
        JSONObject obj = new JSONObject();
        try {
            if (phone == null) {
                obj.put("resultCode", 200010);
                obj.put("resultDesc", TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey) ? "appId or appKey missing" : "no SIM number");
            } else {
                obj.put("resultCode", 103000);
                obj.put("resultDesc", "success");
                // Unlike the real SDK, whose token is issued by the carrier's server, this stub
                // builds the token on the phone from the SIM number, so the back end must decode
                // it to match.
                obj.put("token", "CM" + Base64.encodeToString(phone.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        listener.a(obj);
    }

    /**
     * The SIM's 11-digit number, or null without one or without the app's id and key.
     */
    private String phone(String appId, String appKey) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            return null;
        }
        // The real SDK gets the number through the carrier's network. This stub reads the SIM
        // record instead, which many SIMs leave empty, and then answers "no SIM number".
        String line = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
        String digits = line == null ? "" : line.replaceAll("\\D", "");
        return digits.length() < 11 ? null : digits.substring(digits.length() - 11);
    }
}
