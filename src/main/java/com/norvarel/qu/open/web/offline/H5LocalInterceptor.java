/*
 * Serves H5 resources from the local offline cache. A URL qualifies when its path ends with one of
 * the listed static-file suffixes and H5LocalManager maps it to a file that exists on disk. One
 * entry point returns a platform android.webkit response and the other the X5 WebResourceResponse;
 * both build a stream-backed response with a MIME type guessed from the URL extension. A null
 * result means no local copy is served.
 */
package com.norvarel.qu.open.web.offline;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Pair;
import android.webkit.MimeTypeMap;

import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class H5LocalInterceptor {

    private static final String DOWNLOAD_PATH = "h5_local_cache";
    /**
     * Matched against the URL path only, so query strings and fragments do not affect the check.
     * Lower- and upper-case forms are listed separately because the pattern is case-sensitive.
     */
    private static Pattern pattern = Pattern.compile(".*(.html|.HTML|.css|.CSS|.js|.JS|.gif|.GIF|.png|.PNG|.jpg|.JPG|.webp|.WEBP|.svg|.SVG|.woff|.WOFF|.json|.JSON|.mp3|.MP3|.atlas|.ATLAS|.swf|.SWF|.ani|.ANI|.sk|.SK)$");


    public static WebResourceResponse interceptX5(Context context, String url) {
        Pair<File, Boolean> filePair = checkOfflineValid(context, url);
        if (filePair.second) {

            WebResourceResponse response = getOfflineX5Response(filePair.first, url);
            if (response != null) {
                return response;
            }
        }

        return null;
    }

    public static android.webkit.WebResourceResponse intercept(Context context, String url) {
        Pair<File, Boolean> filePair = checkOfflineValid(context, url);
        if (filePair.second) {
            android.webkit.WebResourceResponse response = getOfflineResponse(filePair.first, url);
            if (response != null) {
                return response;
            }
        }
        return null;
    }

    /**
     * Returns (file, exists). The flag is false, with a null file, when the URL has no path, the
     * path does not match the pattern, or parsing throws.
     */
    private static Pair<File, Boolean> checkOfflineValid(Context context, String url) {
        try {
            Uri uri = Uri.parse(url);
            String path = uri.getPath();
            if (path == null) {
                return new Pair<>(null, false);
            }

            Matcher m = pattern.matcher(path);
            if (!m.matches()) {
                return new Pair<>(null, false);
            }

            // H5LocalManager decides where a path is stored, so this lookup must match the layout
            // the downloader unzips into.
            String savePath = H5LocalManager.getSavePath(context, path);
            File offlineFile = new File(savePath);
            return new Pair<>(offlineFile, offlineFile.exists());
        } catch (Exception e) {
            e.printStackTrace();
            return new Pair<>(null, false);
        }
    }

    /**
     * Opens the cached file as the response body and returns null if opening or building the
     * response throws. The MIME type can be null when the extension is unknown to MimeTypeMap.
     */
    private static android.webkit.WebResourceResponse getOfflineResponse(File offlineFile, String url) {
        android.webkit.WebResourceResponse response = null;
        try {

            InputStream localInputStream = new FileInputStream(offlineFile);
            String extensionName = MimeTypeMap.getFileExtensionFromUrl(url);
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extensionName);
            response = new android.webkit.WebResourceResponse(mimeType, "utf-8", localInputStream);
            // setResponseHeaders exists only from Lollipop (API 21), so older devices get the
            // response without headers.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Map<String, String> headers = new HashMap<>();
                // max-age is in seconds, so 10800 lets the resource be cached for three hours.
                headers.put("Cache-Control", "public,max-age=" + 10800);
                response.setResponseHeaders(headers);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return response;
    }

    /**
     * Same steps as getOfflineResponse, but builds the X5 WebResourceResponse type for the X5 web
     * view.
     */
    private static WebResourceResponse getOfflineX5Response(File offlineFile, String url) {
        WebResourceResponse response = null;

        try {
            InputStream localInputStream = new FileInputStream(offlineFile);
            String extensionName = MimeTypeMap.getFileExtensionFromUrl(url);
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extensionName);
            response = new WebResourceResponse(mimeType, "utf-8", localInputStream);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Map<String, String> headers = new HashMap<>();
                headers.put("Cache-Control", "public,max-age=" + 10800);
                response.setResponseHeaders(headers);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }
}
