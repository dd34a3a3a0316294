package com.norvarel.qukan.ui.common;

import android.content.Context;
import android.widget.Toast;

import com.norvarel.framework.ui.toast.ToastHelper;

/**
 * Short messages to the user, shown as the app's toast.
 */
public class MsgUtils {

    public enum Type {
        ERROR
    }

    /**
     * The type is not read; every message shows as the same short toast.
     */
    public static void show(Context context, String msg, Type type) {
        ToastHelper.showToast(context, msg, null, Toast.LENGTH_SHORT);
    }
}
