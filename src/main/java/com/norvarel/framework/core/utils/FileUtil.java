/*
 * Recursive delete, move, read and cache-size helpers over java.io.File. deleteFile and
 * deleteDirectory call each other to walk a tree depth first, and getFolderSize walks it the same
 * way for the cache total that formatSize renders.
 */
package com.norvarel.framework.core.utils;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Locale;

/**
 * File helpers; none throws a checked exception.
 */
public class FileUtil {

    /**
     * Deletes a file, or a directory with all it holds.
     */
    public static boolean deleteFile(File file) {
        // A file that is already gone counts as deleted, so null and missing paths return true.
        if (file == null || !file.exists()) {
            return true;
        }
        if (file.isDirectory()) {
            // A directory must be empty before File.delete succeeds, so its contents go first;
            // deleteSelf is false because the directory itself is removed on the next line.
            deleteDirectory(file.getAbsolutePath(), false);
        }
        return file.delete();
    }

    /**
     * Deletes what the directory holds, and the directory itself when deleteSelf is true.
     */
    public static boolean deleteDirectory(String path, boolean deleteSelf) {
        File dir = new File(path);
        // listFiles gives null for a missing path or a non-directory, which leaves ok true.
        File[] children = dir.listFiles();
        boolean ok = true;
        if (children != null) {
            for (File child : children) {
                // &= keeps going after a failure, so one undeletable child leaves ok false while
                // the others are still tried.
                ok &= deleteFile(child);
            }
        }
        if (deleteSelf) {
            ok &= dir.delete();
        }
        return ok;
    }

    public static boolean moveFile(String src, String dest) {
        // renameTo reports failure by returning false, not by throwing, for example when moving
        // across file systems.
        return new File(src).renameTo(new File(dest));
    }

    public static String readFileToString(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Bytes are collected first and decoded once, so a UTF-8 character split across two 4
            // KB reads stays intact.
            return out.toString("UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Empties the internal cache directory and, when external storage is mounted, the external
     * one.
     */
    public static void clearAllCache(Context context) {
        deleteDirectory(context.getCacheDir().getAbsolutePath(), false);
        File external = externalCacheDir(context);
        if (external != null) {
            deleteDirectory(external.getAbsolutePath(), false);
        }
    }

    /**
     * Size of both cache directories, formatted ("0B", "12.50KB", "3.20MB", ...).
     */
    public static String getTotalCacheSize(Context context) throws Exception {
        long size = getFolderSize(context.getCacheDir());
        File external = externalCacheDir(context);
        if (external != null) {
            size += getFolderSize(external);
        }
        return formatSize(size);
    }

    private static File externalCacheDir(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return context.getExternalCacheDir();
        }
        return null;
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    private static String formatSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        // Example: 3,355,443 bytes gives 3276.8 KB, and one more division gives "3.20MB"; the loop
        // stops at TB, so larger sizes print as big TB values.
        double value = size / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.US keeps a dot as the decimal separator whatever the device language.
        return String.format(Locale.US, "%.2f%s", value, units[unit]);
    }
}
