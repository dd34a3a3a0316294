/*
 * Decides whether a verification-code send is still inside a 60-second cooldown. It compares now
 * with a timestamp saved in SpUtils under the caller's key and reports the time left through a
 * one-element array. This class only reads the timestamp.
 */
package com.norvarel.open.biz.login.ui.helper;

import android.content.Context;

import com.norvarel.framework.core.utils.SpUtils;

public class SendCodeThrottle {

    // 冷却时长(毫秒数)
    public static final long COUNTDOWN_INTERVAL = 60 * 1000L;

    /**
     * 判断距 key 所存时间是否仍在冷却时长内
     *
     * @param context
     * @param key            存放上次时间的键
     * @param remainingMillis 写入剩余毫秒数
     */
    public static boolean isInCooldown(Context context, String key, long[] remainingMillis) {
        // A missing key reads as 0, so diff is huge and there is no cooldown. A saved time in the
        // future is clamped to diff 0, which gives a full cooldown. remainingMillis must have at
        // least one slot, and outside cooldown it gets 0 or a negative value. For example, a send
        // 15 s ago gives diff 15000, remaining 45000, and true.
        long lastSendTime = (long) SpUtils.getValue(context.getApplicationContext(), key, 0L);
        long now = System.currentTimeMillis();
        long diff = Math.max(0, now - lastSendTime);
        remainingMillis[0] = COUNTDOWN_INTERVAL - diff;
        return diff < COUNTDOWN_INTERVAL;
    }

}
