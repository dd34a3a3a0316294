/*
 * Starts the Inno SDK once per process and hands the open ID it reports to waiting callers. start
 * configures the SDK with channel, member name and OAID, then registers a callback. When the SDK
 * answers, the ID, new-user flag and remark are stored in static fields and the ready flag is set.
 * The start callback and every callback queued by requestOpenId are then notified. Callers that
 * arrive after that are answered straight from the stored fields.
 */
package com.norvarel.open.qbase.openid;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.inno.innosdk.pb.InnoMain;
import com.inno.innosdk.pb.Option;
import com.norvarel.framework.core.utils.ApkInstaller;
import com.norvarel.open.manager.JFIdentifierManager;
import com.norvarel.open.qbase.servicefacade.ChannelProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class OpenIdManager {

    private static String openId;
    private static int isNew;
    private static String remark;
    private static Context appContext;

    /**
     * Set only after the SDK callback has stored openId, isNew and remark, so a true value means
     * those fields can be read.
     */
    private static final AtomicBoolean openIdReady = new AtomicBoolean(false);
    private static final AtomicBoolean started = new AtomicBoolean(false);
    private static final List<OpenIdCallback> pendingCallbacks =
            Collections.synchronizedList(new ArrayList<OpenIdCallback>());

    public static void start(@NonNull Context context,
                             @Nullable String userName,
                             @Nullable OpenIdCallback callback,
                             InnoMain.SubChannelReturn subChannelReturn) {
        // Refreshed on every call, even when the SDK is already started; on later calls the
        // callback and subChannelReturn are ignored.
        appContext = context.getApplicationContext();

        if (!started.get()) {
            started.set(true);
            openIdReady.set(false);

            InnoMain.setJSReturnCallback(subChannelReturn);
            InnoMain.setValueMap("ch", ApkInstaller.getChannel(appContext));
            InnoMain.setValueMap("member_id", userName);
            InnoMain.setValueMap("oaid", JFIdentifierManager.getInstance().getOaid());
            Option option = new Option();
            option.setbReportJSData(true);
            InnoMain.startInno(appContext, ChannelProvider.getUserChannel(), option, new InnoMain.CallBack() {
                @Override
                public void getOpenid(String id, int isnew, String msg) {
                    com.norvarel.framework.core.log.Logger.info("openid_dev","openId = "+id);
                    com.norvarel.framework.core.log.Logger.info("Push","openId = "+id+", isNew = "+isnew+",remark = "+msg);
                    openId = id;
                    isNew = isnew;
                    remark = msg;
                    openIdReady.set(true);
                    notifyCallback(callback);
                    for (OpenIdCallback cb : pendingCallbacks) {
                        notifyCallback(cb);
                    }
                    // Clearing drops the callbacks once they are notified; later requests see
                    // isReady() true and are answered directly instead of being queued.
                    pendingCallbacks.clear();
                    // After the ID arrives, the current OAID is pushed to the SDK again through
                    // changeValueMap, tagged with action "oaid".
                    Map<String, Object> map = new HashMap<>();
                    map.put("action", "oaid");
                    map.put("oaid",JFIdentifierManager.getInstance().getOaid());
                    InnoMain.changeValueMap(map);
                }
            });
        }
    }

    public static void requestOpenId(OpenIdCallback callback) {
        if (isReady()) {
            notifyCallback(callback);
        } else {
            pendingCallbacks.add(callback);
        }
    }

    /**
     * getDeviceInfo and getTuid pass appContext, which is assigned only in start, so before start
     * runs they pass null.
     */
    public static String getDeviceInfo() {
        return InnoMain.loadInfo(appContext);
    }

    @Nullable
    public static String getTuid() {
        return InnoMain.loadTuid(appContext);
    }

    public static boolean isReady() {
        return openIdReady.get();
    }

    private static void notifyCallback(OpenIdCallback callback) {
        if (null != callback) callback.onOpenId(openId, isNew, remark);
    }

    public interface OpenIdCallback {

        void onOpenId(String openId, int isNew, String remark);
    }
}
