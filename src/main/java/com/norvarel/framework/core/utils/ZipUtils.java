/*
 * Streams each entry of the archive into a file under the destination directory, creating folders
 * as needed, and reports the outcome as a boolean instead of throwing.
 */
package com.norvarel.framework.core.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts a zip archive into a directory.
 */
public class ZipUtils {

    /**
     * Returns false when the archive cannot be read or a file cannot be written.
     */
    public static boolean unzip(String zipPath, String destDir) {
        ZipInputStream zin = null;
        try {
            zin = new ZipInputStream(new FileInputStream(zipPath));
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                File target = new File(destDir, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // A file entry may come without a directory entry before it, so its parent folders
                // are made here too.
                target.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(target);
                try {
                    int len;
                    // read returns -1 at the end of the current entry, not of the archive, so each
                    // file gets only its own bytes.
                    while ((len = zin.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    out.close();
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            // Runs on every path, including when opening the archive failed and zin is still null.
            FileUtil.closeQuietly(zin);
        }
    }
}
