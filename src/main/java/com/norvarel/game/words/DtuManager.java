/*
 * Maps the install channel string to a small numeric channel type, which decides which ad-report
 * SDKs start. getDtuType resolves the type once through resolveDtuType and keeps it in a static
 * cache, so later calls return the first result without reading the channel again. getDtuString
 * reads the channel again on every call.
 */
package com.norvarel.game.words;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.norvarel.framework.core.utils.ApkInstaller;

public class DtuManager {
    /**
     * -1 means not yet resolved. Every resolved value, including the fallback 0, is at least 0, so
     * resolution runs only once per process.
     */
    private static int cachedDtuType = -1;

    public static String getDtuString(Context context) {
        return ApkInstaller.getChannel(context);
    }

    public static int getDtuType(Context context) {
        if (cachedDtuType != -1) {
            return cachedDtuType;
        } else {
            cachedDtuType = resolveDtuType(context);
            return cachedDtuType;
        }
    }

    private static int resolveDtuType(Context context) {
        try {
            String dtuString = getDtuString(context);
            // A non-numeric channel throws here and ends in the catch below, giving type 0.
            int dtu = Integer.parseInt(dtuString);
            if (dtu < 20000) {
                Resources resources = context.getResources();
                if ("YOUR_WORDS_APP_ID".equals("YOUR_APP_ID")) {
                    String[] dtu001 = resources.getStringArray(R.array.words_dtu001);
                    for (String dtuInRes : dtu001) {
                        if (dtuInRes.equals(dtuString)) {
                            return 1;
                        }
                    }
                    String[] dtu002 = resources.getStringArray(R.array.words_dtu002);
                    for (String dtuInRes : dtu002) {
                        if (dtuInRes.equals(dtuString)) {
                            return 2;
                        }
                    }
                    String[] dtu003 = resources.getStringArray(R.array.words_dtu003);
                    for (String dtuInRes : dtu003) {
                        if (dtuInRes.equals(dtuString)) {
                            return 3;
                        }
                    }
                } else if ("YOUR_KXXNC_APP_ID".equals("YOUR_APP_ID")) {
                    String[] dtu002 = resources.getStringArray(R.array.kxxnc_dtu002);
                    for (String dtuInRes : dtu002) {
                        if (dtuInRes.equals(dtuString)) {
                            return 2;
                        }
                    }
                    String[] dtu003 = resources.getStringArray(R.array.kxxnc_dtu003);
                    for (String dtuInRes : dtu003) {
                        if (dtuInRes.equals(dtuString)) {
                            return 3;
                        }
                    }
                }
            }
            // Numeric ranges decide the type: 10000–199999 gives 0, 300000–399999 gives 3,
            // 400000–499999 gives 1, and 500000–699999 gives 2. For example, channel "452000"
            // gives 1, while "250000" or "9999" match no range and fall through to 0.
            if (dtu >= 10000 && dtu <= 199999) {
                return 0;
            } else if (dtu >= 300000 && dtu <= 399999) {
                return 3;
            } else if (dtu >= 400000 && dtu <= 499999) {
                return 1;
            } else if (dtu >= 500000 && dtu <= 699999) {
                return 2;
            }
        } catch (Exception e) {
            Log.d("DTUManager", "获取映射DTU失败", e);
        }
        return 0;
    }
}
