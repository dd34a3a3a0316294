/*
 * Saves a Bitmap as a JPEG file and creates the target directory when it is missing.
 */
package com.norvarel.framework.core.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

public class BitmapFileUtils {

    /**
     * Writes the bitmap as JPEG to dir/name; null when it cannot be written.
     */
    public static File saveBitmap(Bitmap bitmap, String dir, String name, int quality) {
        File folder = new File(dir);
        // If the directory cannot be made, opening the stream fails and the method returns null.
        folder.mkdirs();
        File file = new File(folder, name);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // quality runs from 0 to 100, as Bitmap.compress expects.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.flush();
            return file;
        } catch (Exception e) {
            return null;
        } finally {
            FileUtil.closeQuietly(out);
        }
    }
}
