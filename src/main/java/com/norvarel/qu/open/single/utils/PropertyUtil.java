package com.norvarel.qu.open.single.utils;

import android.content.Context;

/**
 * Properties kept in groups (one preferences file a group), e.g. one group per game task.
 */
public class PropertyUtil {

    public static String getProperty(Context context, String group, String key) {
        // Null when the group has no such key.
        return context.getSharedPreferences(group, Context.MODE_PRIVATE).getString(key, null);
    }
}
