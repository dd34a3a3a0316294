package com.norvarel.game.common.utils;

import android.content.Context;

import com.norvarel.framework.core.utils.FileUtil;
import com.norvarel.framework.core.utils.ZipUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Extracts a zip bundled in the app's assets.
 */
public class ZipExtractor {

    /**
     * The zip is copied to the cache folder, unpacked into destDir and the copy deleted.
     */
    public static boolean extract(Context context, String zipFileName, String destDir) {
        // The copy is named after the asset, and FileOutputStream truncates, so a leftover copy
        // with the same name is overwritten.
        File copy = new File(context.getCacheDir(), zipFileName);
        try (InputStream in = context.getAssets().open(zipFileName); OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            // A missing asset or failed copy returns false before anything is unzipped.
            return false;
        }
        boolean result = ZipUtils.unzip(copy.getAbsolutePath(), destDir);
        // The copy is deleted whatever the unzip result, and that result is then returned.
        FileUtil.deleteFile(copy);
        return result;
    }
}
