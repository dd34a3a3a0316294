/*
 * Detects the carrier and network type, fetches the phone number and obtains a one-tap login token
 * through a CMCC or a CUCC client, reporting each step to PageEventTracker. fetchMobile, which
 * init also runs, creates both clients, sets operatorType and asks the matching client for the
 * number. Its callback fills mobileNumber and mobileFetched, which hasMobile and getMobile read.
 * login branches on operatorType again, so fetchMobile must run first. Otherwise operatorType is
 * still operatorTypes[0], not "cucc", and the CMCC path is taken.
 */
package com.norvarel.open.biz.login.fastlogin;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.cucc.sdk.auth.CuccAuthClient;
import com.cucc.sdk.auth.CuccResultListener;
import com.norvarel.open.biz.login.config.LoginConfig;
import com.norvarel.open.biz.login.fastlogin.callback.MobileCallback;
import com.norvarel.open.biz.login.fastlogin.callback.TokenCallback;
import com.norvarel.open.biz.login.tracking.PageEventTracker;
import com.norvarel.open.biz.login.util.LoginUtils;

import org.json.JSONObject;

public class FastLoginManager implements FastLoginService {

    private static final String TAG = FastLoginManager.class.getSimpleName();



    private static final String[] operatorCodes = new String[]{"", "", "", "",};
    private static final String[] networkCodes = new String[]{"", "", "", "",};
    private static final String[] operatorNames = new String[]{"unknown", "chinamobile", "chinaunicom", "chinatelecom",};
    /**
     * Indexed by the numeric operatortype read in collectNetworkInfo. For example "2" selects
     * "cucc", which routes both fetchMobile and login to the CUCC client, while any other entry
     * leads to the CMCC path.
     */
    private static final String[] operatorTypes = new String[]{"", "cmcc", "cucc", "ctcc",};
    /**
     * Indexed by the numeric networktype read in collectNetworkInfo; indexes outside 0 to 3 leave
     * networkType unchanged.
     */
    private static final String[] networkTypes = new String[]{"unknown", "mobile", "wifi", "mobile + wifi",};

    /**
     * Written from the fetch listeners and read by getMobile and hasMobile; they hold an empty
     * string and false until a listener writes them.
     */
    private String mobileNumber = "";
    /**
     * These keep the first entries until collectNetworkInfo reads a valid index. They go into
     * every tracking event and most callbacks.
     */
    private String operatorType = operatorTypes[0];
    private String networkType = networkTypes[0];
    private boolean mobileFetched;

    private com.cmic.sso.sdk.b.a cmccClient;
    private CuccAuthClient cuccClient;

    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile FastLoginService instance;

    private FastLoginManager() {
    }

    public static FastLoginService getInstance() {
        if (instance == null) {
            synchronized (FastLoginManager.class) {
                if (instance == null) {
                    instance = new FastLoginManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void init(Context context) {
        fetchMobile(context, null);
    }

    /**
     * Clients are created and the carrier detected before the branch, because the branch reads the
     * operatorType that collectNetworkInfo has just set. A null context does nothing and never
     * calls the callback.
     */
    public void fetchMobile(Context context, MobileCallback callback) {
        if (context != null) {
            cmccClient = com.cmic.sso.sdk.b.a.a(context.getApplicationContext());
            cuccClient = CuccAuthClient.getInstance(context.getApplicationContext());
            collectNetworkInfo(context.getApplicationContext());
            PageEventTracker.trackPageEvent("/page/fast_login", "fast_login_init", operatorType, networkType, "");
            if (operatorTypes[2].equals(operatorType)) {
                fetchCuccMobile(context.getApplicationContext(), callback);
            } else {
                fetchCmccMobile(context.getApplicationContext(), callback);
            }
        }
    }

    /**
     * Only keys that are present and parse to an in-range index change the fields: operatortype
     * "3" sets "ctcc", while "7" is ignored. Any exception is printed and swallowed, leaving both
     * fields at their previous values.
     */
    private void collectNetworkInfo(Context context) {
        try {
            if (cmccClient != null && context != null) {
                JSONObject obj = cmccClient.b(context);
                if (obj != null) {
                    if (LoginConfig.getInstance().isLogEnabled()) {
                        Log.d(TAG, "getNetAndOprate obj :" + (obj == null ? "null" : obj.toString()));
                    }
                    if (obj.has("operatortype")) {
                        int i = LoginUtils.parseIntOrDefault(obj.optString("operatortype"));
                        if (i >= 0 && i < operatorTypes.length) {
                            operatorType = operatorTypes[i];
                        }
                    }
                    if (obj.has("networktype")) {
                        int i = LoginUtils.parseIntOrDefault(obj.optString("networktype"));
                        if (i >= 0 && i < networkTypes.length) {
                            networkType = networkTypes[i];
                        }
                    }
                    if (LoginConfig.getInstance().isLogEnabled()) {
                        Log.d(TAG, "operatortype:" + operatorType + ",networktype:" + networkType);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void fetchCuccMobile(Context context, final MobileCallback callback) {
        if (context != null) {
            if (cuccClient == null) {
                cuccClient = CuccAuthClient.getInstance(context.getApplicationContext());
            }
            // From API 23 on, the fetch is refused unless READ_PHONE_STATE is granted, and the
            // callback is answered at once with 200005 and an empty number. Below API 23 the check
            // is skipped and the client is called.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)) {
                if (callback != null) {
                    callback.onResult(operatorType, 200005, "用户未授权READ_PHONE_STATE权限", "");
                }
            } else {
                if (LoginConfig.getInstance().isLogEnabled()) {
                    Log.d(TAG, "cuccGetMobile appid :" + LoginConfig.getInstance().getCuccAppId());
                }
                // The listener ends by calling a non-null callback once, whatever the outcome, and
                // code 0 means success.
                cuccClient.getMobile(LoginConfig.getInstance().getCuccAppId(), LoginConfig.getInstance().getCuccAppKey(), new CuccResultListener() {

                    @Override
                    public void onResult(String s) {
                        int resultCode = -1;
                        String resultMsg = "";
                        String mobile = "";
                        if (LoginConfig.getInstance().isLogEnabled()) {
                            Log.d(TAG, "cuccGetMobile :" + (s == null ? "null" : s));
                        }
                        try {
                            JSONObject obj = new JSONObject(s);
                            resultCode = LoginUtils.parseIntOrDefault(obj.optString("resultCode"));
                            resultMsg = obj.optString("resultMsg");
                            String resultData = obj.optString("resultData");
                            // mobileNumber is overwritten whenever the code is 0 and resultData is
                            // present, even if the data holds no mobile, so such a reply clears
                            // the stored number.
                            if (resultCode == 0 && !TextUtils.isEmpty(resultData)) {
                                JSONObject dataJson = new JSONObject(resultData);
                                mobile = dataJson.optString("mobile");
                                mobileNumber = mobile;
                            }

                            // Success needs code 0 and a non-empty number. Code 0 with an empty
                            // mobile is tracked as a failure and sets mobileFetched to false.
                            if (resultCode == 0 && !TextUtils.isEmpty(mobile)) {
                                mobileFetched = true;
                                PageEventTracker.trackPageEvent("/page/fast_login", "get_mobile", operatorType, networkType, "success");
                            } else {
                                mobileFetched = false;
                                PageEventTracker.trackPageEventWithMessage("/page/fast_login", "get_mobile", operatorType, networkType, "failure", resultCode + "", resultMsg);
                            }
                        } catch (Exception e) {
                            // A parse failure reports -1 with empty strings. If the exception came
                            // before mobileFetched was assigned, that flag keeps its earlier
                            // value.
                            e.printStackTrace();
                            resultCode = -1;
                            resultMsg = "";
                            mobile = "";
                        }

                        if (callback != null) {
                            callback.onResult(operatorType, resultCode, resultMsg, mobile);
                        }
                    }
                });
            }
        }
    }

    public void fetchCmccMobile(Context context, final MobileCallback callback) {
        if (context != null) {
            if (cmccClient == null) {
                cmccClient = com.cmic.sso.sdk.b.a.a(context.getApplicationContext());
            }
            // Same permission gate and 200005 reply as the CUCC fetch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)) {
                if (callback != null) {
                    callback.onResult(operatorType, 200005, "用户未授权READ_PHONE_STATE权限", "");
                }
            } else {
                if (LoginConfig.getInstance().isLogEnabled()) {
                    Log.d(TAG, "cmccGetMobile appid :" + LoginConfig.getInstance().getCmccAppId());
                }
                cmccClient.b(LoginConfig.getInstance().getCmccAppId(), LoginConfig.getInstance().getCmccAppKey(), new com.cmic.sso.sdk.b.b() {

                    @Override
                    public void a(JSONObject obj) {
                        int resultCode = -1;
                        String desc = "";
                        String mobile = "";
                        if (LoginConfig.getInstance().isLogEnabled()) {
                            Log.d(TAG, "cmccGetMobile :" + (obj == null ? "null" : obj.toString()));
                        }
                        // A null result skips parsing and tracking: the callback receives -1 with
                        // an empty description and number, and mobileFetched is unchanged.
                        if (obj != null) {
                            try {
                                resultCode = obj.optInt("resultCode", -1);
                                desc = obj.optString("desc");
                                mobile = obj.optString("securityphone", "");
                                // Here only 103000 with a non-empty number counts as success, and
                                // only then is mobileNumber written. A failure leaves the stored
                                // number in place, unlike the CUCC path.
                                if (resultCode == 103000 && !TextUtils.isEmpty(mobile)) {
                                    mobileFetched = true;
                                    mobileNumber = mobile;
                                    PageEventTracker.trackPageEvent("/page/fast_login", "get_mobile", operatorType, networkType, "success");
                                } else {
                                    mobileFetched = false;
                                    PageEventTracker.trackPageEventWithMessage("/page/fast_login", "get_mobile", operatorType, networkType, "failure", resultCode + "", desc);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                desc = "";
                                mobile = "";
                                resultCode = -1;
                            }

                            // Map the CMCC success code 103000 to 0 and a raw 0 to 103000
                            if (resultCode == 103000) {
                                // This makes 0 the success code callers see from either carrier,
                                // so a 103000 reply reaches the callback as 0.
                                resultCode = 0;
                            } else if (resultCode == 0) {
                                resultCode = 103000;
                            }
                        }
                        // Runs for null results too, so a non-null callback is answered once per
                        // client reply.
                        if (callback != null) {
                            callback.onResult(operatorType, resultCode, desc, mobile);
                        }
                    }
                });
            }
        }
    }

    /**
     * False until a fetch succeeds, and set back to false by a later fetch that reports failure.
     */
    @Override
    public boolean hasMobile() {
        return mobileFetched;
    }

    @Override
    public String getMobile() {
        return mobileNumber;
    }

    @Override
    public String getOperatorType() {
        return operatorType;
    }

    @Override
    public String getNetworkType() {
        return networkType;
    }

    @Override
    public void login(Context context, TokenCallback callback) {
        if (context != null && callback != null) {
            if (operatorTypes[2].equals(operatorType)) {
                loginCuccToken(context, callback);
            } else {
                loginCmccToken(context, callback);
            }
        } else if (callback != null) {
            callback.onResult(-1, "", operatorType, "context is null");
        }
    }

    private void loginCuccToken(Context context, final TokenCallback callback) {
        if (cuccClient == null) {
            cuccClient = CuccAuthClient.getInstance(context.getApplicationContext());
        }
        // A permission refusal here replies with -1, not the 200005 used by the mobile fetches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)) {
            if (callback != null) {
                callback.onResult(-1, "", operatorTypes[2], "用户未授权READ_PHONE_STATE权限");
            }
        } else {
            // Every reply from this method names operatorTypes[2] as the operator instead of
            // reading the operatorType field.
            cuccClient.getAccessToken(LoginConfig.getInstance().getCuccAppId(), LoginConfig.getInstance().getCuccAppKey(), new CuccResultListener() {
                @Override
                public void onResult(String s) {
                    if (LoginConfig.getInstance().isLogEnabled()) {
                        Log.d(TAG, "cuccLogin result :" + s);
                    }
                    try {
                        JSONObject obj = new JSONObject(s);
                        String resultCode = obj.optString("resultCode");
                        String resultMsg = obj.optString("resultMsg");
                        String resultData = obj.optString("resultData");
                        String token = "";
                        // A missing resultData still produces a reply, with an empty token.
                        if (!TextUtils.isEmpty(resultData)) {
                            JSONObject dataJson = new JSONObject(resultData);
                            token = dataJson.optString("access_token");
                        }
                        if (callback != null) {
                            // Integer.valueOf throws NumberFormatException for an empty or
                            // non-numeric resultCode, and the catch then falls through to the -1
                            // reply below. The return keeps that fallback from answering a second
                            // time.
                            callback.onResult(Integer.valueOf(resultCode), token, operatorTypes[2], resultMsg);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Reached only when parsing or the code conversion throws.
                    if (callback != null) {
                        callback.onResult(-1, "", operatorTypes[2], "");
                    }
                }
            });
        }
    }

    private void loginCmccToken(Context context, final TokenCallback callback) {
        if (cmccClient == null) {
            cmccClient = com.cmic.sso.sdk.b.a.a(context.getApplicationContext());
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)) {
            if (callback != null) {
                callback.onResult(-1, "", operatorType, "用户未授权READ_PHONE_STATE权限");
            }
        } else {
            cmccClient.a(LoginConfig.getInstance().getCmccAppId(), LoginConfig.getInstance().getCmccAppKey(), new com.cmic.sso.sdk.b.b() {
                @Override
                public void a(JSONObject obj) {
                    if (LoginConfig.getInstance().isLogEnabled()) {
                        Log.d(TAG, "" + (obj == null ? "null" : obj.toString()));
                    }
                    if (obj != null) {
                        try {
                            // The raw code is passed on without the 103000-to-0 swap that
                            // fetchCmccMobile applies.
                            int resultCode = obj.optInt("resultCode", -1);
                            String resultDesc = obj.optString("resultDesc", "");
                            String token = obj.optString("token", "");
                            if (callback != null) {
                                callback.onResult(resultCode, token, operatorType, resultDesc);
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Reached when the result is null or parsing throws; the reply is -1 with an
                    // empty token and a fixed failure message.
                    if (callback != null) {
                        callback.onResult(-1, "", operatorType, "移动授权失败");
                    }
                }
            });
        }
    }

}
