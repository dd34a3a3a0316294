/*
 * Closes a resource when there is one, swallowing any exception its close throws.
 */
package com.norvarel.framework.http.napi.util;

import java.io.Closeable;

public class IOUtils {

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
