package com.norvarel.qu.open.utlis;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Local files behind the Uris that a picker answers with.
 */
public class FileUtils {

    /**
     * The file a file Uri names, or the one the media store keeps for a content Uri; null if none.
     */
    public static String getPathFromUri(Uri uri, Context context) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            // A file Uri's path is returned as it is, without checking that it can be read.
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            // Asks the provider for the media store's DATA column; an exception or a null cursor
            // both end in null.
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    String path = cursor.getString(0);
                    // A path that cannot be read counts as no path.
                    if (path != null && new File(path).canRead()) {
                        return path;
                    }
                }
            } catch (Exception ignore) {
            }
        }
        return null;
    }

    /**
     * A readable copy, in the cache folder, of the image a content Uri opens; null if it cannot be
     * read.
     */
    public static String getImageAbsolutePath(Uri uri, Context context) {
        if (uri == null) {
            return null;
        }
        // Named by the current time in ms; the .jpg suffix is used whatever the content is.
        File file = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            // A partial copy is removed; a null stream from the resolver also lands here and gives
            // null.
            file.delete();
            return null;
        }
    }
}
