/*
 * Serves cached H5 resource files to WebView requests. intercept() for the platform WebView and
 * interceptX5() for the X5 WebView share resolveCacheFile(), which turns a URL with a recognized
 * file extension into a path under H5CacheManager's cache root, with an inside subdirectory as a
 * fallback. When the file exists, the result is a response that streams it, with a MIME type from
 * its extension and fixed headers; otherwise the result is null.
 */
package com.norvarel.open.offline;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Pair;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;

import com.norvarel.open.offline.data.CacheEntry;
import com.norvarel.open.h5cache.CacheManager;
import com.norvarel.framework.core.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class OfflineInterceptor {

    private static final String TAG = OfflineInterceptor.class.getSimpleName();

    /**
     * The path must end in one of these extensions in all-lower or all-upper case, so mixed case
     * such as .Js fails. The '.' is a regex wildcard, so any character before the extension
     * letters matches.
     */
    private static Pattern URL_PATTERN = Pattern.compile(".*(.html|.HTML|.css|.CSS|.js|.JS|.gif|.GIF|.png|.PNG|.jpg|.JPG|.webp|.WEBP|.svg|.SVG|.woff|.WOFF|.json|.JSON|.mp3|.MP3|.atlas|.ATLAS|.swf|.SWF|.ani|.ANI|.sk|.SK|.webm|.WEBM|.ZIP|.zip)$");


    /**
     * 根据特定的链接找到缓存文件，并返回一个打包好指定格式的响应对象
     */
    public static WebResourceResponse intercept(Context context, String uriStr) {
        // When CacheManager is initialized and reports the URL ready, no file lookup is done and
        // null is returned.
        if (CacheManager.isInitialized() && CacheManager.getInstance().isReady(uriStr)) {//不再使用原始方式
            return null;
        }
        WebResourceResponse resourceResponse = null;
        Pair<File, Boolean> pair = resolveCacheFile(context, uriStr);
        Logger.debug(TAG, "intercept url = " + uriStr + " checkOfflineValid = " + pair.second);
        // A missing file, an unmatched URL or a failed open all end in null, which the WebView
        // treats as a miss and loads normally.
        if (pair.second) {
            resourceResponse = buildResponse(pair.first, uriStr);
            if (resourceResponse != null) {
                return resourceResponse;
            }
        }
        return resourceResponse;
    }


    /**
     * 根据特定的链接找到缓存文件，并返回一个打包好指定格式的响应对象
     */
    public static com.tencent.smtt.export.external.interfaces.WebResourceResponse interceptX5(Context context, String uriStr) {
        // Same flow as intercept(), with the X5 response type.
        if (CacheManager.isInitialized() && CacheManager.getInstance().isReady(uriStr)) {//不再使用原始方式
            return null;
        }
        com.tencent.smtt.export.external.interfaces.WebResourceResponse resourceResponse = null;
        Pair<File, Boolean> pair = resolveCacheFile(context, uriStr);
        Logger.debug(TAG, "intercept url = " + uriStr + " checkOfflineValid = " + pair.second);
        if (pair.second) {
            resourceResponse = buildX5Response(pair.first, uriStr);
            if (resourceResponse != null) {
                return resourceResponse;
            }
        }
        return resourceResponse;
    }


    public static Pair<File, Boolean> resolveCacheFile(Context context, String uriStr) {
        try {
            Uri uri = Uri.parse(uriStr);
            String pathStr = uri.getHost() + uri.getPath();
            if (pathStr == null) {
                return new Pair<>(null, false);
            }
            //设定之外的资源不拦截
            if (!URL_PATTERN.matcher(pathStr).matches()) {
                return new Pair<>(null, false);
            }
            String cachePath = H5CacheManager.resolvePath(context, pathStr);
            File cacheFile = new File(cachePath);
            boolean inside;
            // The inside fallback is tried only when the main file is missing and both managers
            // are initialized. The entry's own inside flag wins, and the config's flag applies
            // when no entry matches.
            if (!cacheFile.exists() && H5CacheManager.isReady() && CacheManager.isInitialized()) {
                CacheEntry cacheEntry = CacheManager.getInstance().findEntry(uriStr);
                inside = cacheEntry != null ? cacheEntry.isInside() : H5CacheManager.getInstance().getConfig().isInside();
                if (inside) {
                    // For an inside resource, the result reports only the inside path, such as
                    // <cacheRoot>/inside/cdn.x/g/a.png, and never the main one.
                    String pathInside = H5CacheManager.resolvePath(context, "inside" + File.separator + pathStr);
                    cacheFile = new File(pathInside);
                    return new Pair<>(cacheFile, cacheFile.exists());
                }
            }

            // Reached when the main file exists, when the managers are not ready, or when the
            // resource is not inside; the boolean is the file's existence.
            return new Pair<>(cacheFile, cacheFile.exists());

        } catch (Exception e) {
            // Any parsing or file error is treated as not cached.
            e.printStackTrace();
        }
        return new Pair<>(null, false);
    }


    /**
     * Checks the main location, then the inside fallback the interceptor serves from.
     */
    public static boolean isCached(Context context, String uriStr) {
        try {
            Uri uri = Uri.parse(uriStr);
            String pathStr = uri.getHost() + uri.getPath();
            if (pathStr == null) {
                return false;
            }
            //设定之外的资源不拦截
            if (!URL_PATTERN.matcher(pathStr).matches()) {
                return false;
            }
            String cachePath = H5CacheManager.resolvePath(context, pathStr);
            File cacheFile = new File(cachePath);
            // The second check matters only when the main file is absent; it repeats the pattern
            // check before looking in the inside path.
            return cacheFile.exists() || resolveCacheFile(context, uriStr).second;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    private static WebResourceResponse buildResponse(File cache, String uriStr) {
        WebResourceResponse res = null;
        try {
            // The stream stays open and goes to the WebView inside the response. Existence was
            // checked earlier, so a file removed since then ends in the catch block and returns
            // null.
            FileInputStream fis = new FileInputStream(cache);
            String extension = MimeTypeMap.getFileExtensionFromUrl(uriStr);
            // MimeTypeMap returns null for extensions it does not know.
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            res = new WebResourceResponse(mimeType, "utf-8", fis);
            // setResponseHeaders exists only from API 21, so older devices get the body without
            // these headers.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Map<String, String> headers = new HashMap<>();
                // Responses may be cached for 10800 s (3 hours), can be read from any origin, and
                // carry Load-Type: offline to mark them as served locally.
                headers.put("Cache-Control", "public,max-age=10800");
                headers.put("Access-Control-Allow-Origin", "*");
                headers.put("Load-Type", "offline");
                res.setResponseHeaders(headers);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }


    /**
     * Same as buildResponse(), but builds the X5 response type.
     */
    private static com.tencent.smtt.export.external.interfaces.WebResourceResponse buildX5Response(File cache, String uriStr) {
        com.tencent.smtt.export.external.interfaces.WebResourceResponse res = null;
        try {
            FileInputStream fis = new FileInputStream(cache);
            String extension = MimeTypeMap.getFileExtensionFromUrl(uriStr);
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            res = new com.tencent.smtt.export.external.interfaces.WebResourceResponse(mimeType, "utf-8", fis);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Map<String, String> headers = new HashMap<>();
                headers.put("Cache-Control", "public,max-age=10800");
                headers.put("Access-Control-Allow-Origin", "*");
                headers.put("Load-Type", "offline");
                res.setResponseHeaders(headers);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }
}
