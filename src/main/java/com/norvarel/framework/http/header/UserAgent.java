/*
 * Builds the User-Agent header as semicolon-separated segments. It starts with an optional
 * configured short agent, then adds the OkHttp version, the OS release with device brand and
 * model, the device id and the app version. The channel is appended only when App.debug is false.
 */
package com.norvarel.framework.http.header;

import android.os.Build;
import android.text.TextUtils;

import com.norvarel.framework.core.common.App;
import com.norvarel.framework.core.utils.ApkInstaller;
import com.norvarel.framework.core.utils.DeviceUtils;
import com.norvarel.framework.http.basic.HttpConfig;

import okhttp3.internal.Version;

public class UserAgent {

    public static String build() {
        StringBuilder builder = new StringBuilder();
        String shortUserAgent = HttpConfig.getInstance().shortUserAgent;
        if (!TextUtils.isEmpty(shortUserAgent)) {
            builder.append(shortUserAgent).append(";");
        }
        // The Retrofit version is a fixed literal, not read from the library.
        builder.append("retrofit/2.4.0 " + Version.userAgent()).append(";");
        builder.append("os/" + Build.VERSION.RELEASE + " " + DeviceUtils.getBrand() + " " + DeviceUtils.getModel()).append(";");
        builder.append("device/" + DeviceUtils.getDeviceId(App.get())).append(";");
        builder.append("version/" + ApkInstaller.getVersionName()).append(";");
        if (!App.debug) {
            builder.append("channel/" + ApkInstaller.getChannel(App.get()));
        }
        // Removes runs of CJK ideographs in the range U+4E00 to U+9FA5. For example, a brand
        // segment "os/9 X型号 M" becomes "os/9 X M". Characters outside that range are left
        // unchanged.
        return builder.toString().replaceAll("[\\u4e00-\\u9fa5]+", "");
    }
}
