package com.norvarel.qu.open;

import android.os.Environment;

/**
 * Extra keys of the web activities and fixed values of the bridge.
 */
public class Const {

    /**
     * These extras are read in AbstractWebViewActivity.onCreate, so the keys must match what
     * AppUtils.openActivity puts in the intent.
     */
    public static final String WEBVIEW_URL = "webview_url";
    public static final String WEBVIEW_MODE = "webview_mode";
    public static final String WEBVIEW_SUPPORT_CUSTOM_STATUS_BAR = "webview_support_custom_status_bar";
    public static final String WEBVIEW_SUPPORT_TRANSLUCENT_STATUS_BAR = "webview_support_translucent_status_bar";
    public static final String WEBVIEW_CUSTOM_STATUS_BAR_TINT_RESOURCE = "webview_custom_status_bar_tint_resource";
    /**
     * This tint is read only on M and later; below M the key above is used instead.
     */
    public static final String WEBVIEW_CUSTOM_STATUS_BAR_TINT_RESOURCE_M = "webview_custom_status_bar_tint_resource_m";

    /** Deeplinks into the host app; pages treat this scheme as external. */
    public static final String QAPP_DEEPLINK_SCHEME = "qruntime://";

    /** Where scaled images wait for their upload. */
    public static final String PATH_IMAGE_TEMP = Environment.getExternalStorageDirectory().getPath() + "/qapp/image_temp";

    /** Version of the page bridge, for getNativeBridgeVersion. */
    public static final String NATIVE_BRIDGE_VERSION = "1.0.0";
}
