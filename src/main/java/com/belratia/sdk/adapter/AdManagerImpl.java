/*
 * Implements the manager interface by forwarding each setting to a core object built by reflection
 * in the constructor, and returns itself so that calls can be chained. If that reflective
 * construction fails, the exception is only printed and coreManager stays null. After that, every
 * call that forwards to it is skipped silently but still returns this. Native loaders are created
 * fresh for each call from the given Context. The permission request starts a delegate activity.
 * The playable check compares two fixed fields with values read from the wrapped library's global
 * state.
 */
package com.belratia.sdk.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.activity.TTDelegateActivity;
import com.bytedance.sdk.openadsdk.core.t;
import com.bytedance.sdk.openadsdk.downloadnew.core.ExitInstallListener;
import com.belratia.sdk.api.TTObNative;
import com.belratia.sdk.api.config.TTObManager;
import com.belratia.sdk.util.ActivityStarter;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class AdManagerImpl implements TTObManager {

    /**
     * Null when reflective construction failed; every forwarding method checks it before use, so a
     * null core turns each setter into a no-op.
     */
    private t coreManager;
    /**
     * Expected values used by onlyVerityPlayable; each must equal the value read at call time
     * exactly for the check to pass.
     */
    private String packageName = "com.union_test.toutiao";
    private String appId = "YOUR_APP_ID";

    public AdManagerImpl() {
        try {
            // Takes the first public constructor that getConstructors returns and calls it with no
            // arguments. The reflection API does not specify the order of that array, so this
            // depends on the class exposing a single no-argument public constructor.
            Class clazz = Class.forName("com.bytedance.sdk.openadsdk.core.t");
            Constructor constructor = clazz.getConstructors()[0];
            coreManager  = (t) constructor.newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public AdManagerImpl applyAppId(String value) {
        if(null != coreManager) coreManager.e(value);
        return this;
    }

    /**
     * applyAppId and applyPaid both call e on the core; the String overload and the boolean
     * overload are what tell them apart.
     */
    public AdManagerImpl applyPaid(boolean value) {
        if(null != coreManager) coreManager.e(value);
        return this;
    }

    public AdManagerImpl applyName(String value) {
        if(null != coreManager) coreManager.f(value);
        return this;
    }

    public AdManagerImpl applyKeywords(String value) {
        if(null != coreManager) coreManager.g(value);
        return this;
    }
    public AdManagerImpl applyData(String value) {
        if(null != coreManager) coreManager.h(value);
        return this;
    }

    @Override
    public TTObNative createObNative(Context context) {
        // A new loader is built on each call, with its own reflectively created core; it does not
        // share coreManager or any setting stored through it.
        return new NativeAdLoader(context);
    }

    @Override
    public String getSDKVersion() {
        return "2.7.5.3";
    }

    @Override
    public TTObManager isUseTextureView(boolean useTextureView) {
        if(null != coreManager) coreManager.d(useTextureView);
        return this;
    }

    /**
     * The condition short-circuits left to right, so the global app ID is read only when the
     * package name already matches. verityBundle must be non-empty, while verityInt and verityStr
     * play no part in the result.
     */
    @Override
    public boolean onlyVerityPlayable(String verityBundle, int verityInt, String verityStr) {
        // 仅在指定包名与应用 ID 下且参数非空时返回 true
        return packageName.equals(com.bytedance.sdk.openadsdk.core.m.a().getPackageName())
                && appId.equals(com.bytedance.sdk.openadsdk.core.g.b().c()) && !TextUtils.isEmpty(verityBundle);
    }

    @Override
    public TTObManager openDebugMode() {
        if(null != coreManager) coreManager.a();
        return this;
    }

    @Override
    public void requestPermissionIfNecessary(Context context) {
        // A null context returns at once, without starting anything.
        if (context == null) {
            return;
        }
        // NEW_TASK is added so that a non-Activity context, such as the application context, can
        // start the delegate activity; the extra "type" is set to 2.
        Intent intent = new Intent(context, TTDelegateActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("type", 2);
        if (context != null) {
            ActivityStarter.startActivity(context, intent, null);
        }
    }

    @Override
    public TTObManager setAllowLandingPageShowWhenScreenLock(boolean needShow) {
        if(null != coreManager) coreManager.c(needShow);
        return this;
    }

    @Override
    public TTObManager setAllowShowNotifiFromSDK(boolean allowShowNotify) {
        if(null != coreManager) coreManager.b(allowShowNotify);
        return this;
    }

    /**
     * The interface setters delegate to the apply* methods, so both entry points reach the same
     * null-checked forwarding code.
     */
    @Override
    public TTObManager setAppId(String appId) {
        return applyAppId(appId);
    }

    @Override
    public TTObManager setData(String data) {
        return applyData(data);
    }

    /**
     * The varargs array is passed on as is; a call with no arguments passes an empty array, not
     * null.
     */
    @Override
    public TTObManager setDirectDownloadNetworkType(int... netType) {
        if(null != coreManager) coreManager.a(netType);
        return this;
    }

    @Override
    public TTObManager setKeywords(String keywords) {
        return applyKeywords(keywords);
    }

    @Override
    public TTObManager setName(String name) {
        return applyName(name);
    }

    @Override
    public TTObManager setNeedClearTaskReset(String[] tag) {
        if(null != coreManager) coreManager.a(tag);
        return this;
    }

    @Override
    public TTObManager setPaid(boolean paid) {
        return applyPaid(paid);
    }

    @Override
    public TTObManager setTitleBarTheme(int themeStatus) {
        if(null != coreManager) coreManager.a(themeStatus);
        return this;
    }

    @Override
    public boolean tryShowInstallDialogWhenExit(Context context, ExitInstallListener listener) {
        // Does not use coreManager, so it works even when reflective construction failed; the
        // result comes straight from the static helper.
        return com.bytedance.sdk.openadsdk.downloadnew.a.a(context, listener);
    }
}
