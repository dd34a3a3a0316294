/*
 * Manages files in the app's cache and files areas on Android. It finds the base folders from a
 * Context saved by setContext, makes named subfolders and empty files under them, and copies,
 * zips, unzips, deletes, reads, writes, sizes and trims those paths. setContext must run before
 * any method that reaches getCacheDir, getCachePath, getFilesDir or getFilesPath, because those
 * read the shared static appContext. The creating methods check both isStorageReady and
 * isExternalStorageMounted and return null unless external storage is mounted writable. Most
 * failures are swallowed and come back as false, null, 0 or an early return rather than an
 * exception.
 */
package com.bytedance.sdk.openadsdk.case1.byte12;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class FileCacheUtils {
    public static final String UNIT_KB = "unit_kb";
    public static final String UNIT_MB = "unit_mb";
    /**
     * Buffer length for zipFile.
     */
    private static final int BUFFER_SIZE = 2028;
    private static final String UNIT_B = "unit_b";
    /**
     * Shared Context that getCacheDir, getCachePath, getFilesDir and getFilesPath resolve against;
     * it stays null until setContext runs, and those methods then fail when they call through it.
     */
    static Context appContext;

    /**
     * Rejects null at once, so a missing context shows up here and not later inside a directory
     * lookup.
     */
    public static void setContext(Context context) {
        if (context == null) {
            throw new NullPointerException();
        } else {
            appContext = context;
        }
    }

    /**
     * 保证文件夹存在
     */

    public static void ensureDir(File dir) {
        // Uses mkdirs, so missing parent folders are made too; the result is not checked, and the
        // caller may still get a path that does not exist.
        if (!dir.exists()) {
            dir.mkdirs();
        }

    }

    /**
     * Prefers the app's external cache folder and falls back to the internal cache folder when the
     * external one is unavailable, so the result is non-null whenever the context gives an
     * internal cache dir.
     */
    public static File getCacheDirectory(Context context) {
        File appCacheDir = context.getExternalCacheDir();//获取到的是/storage/emulated/0/Android/data/apk包名/cache文件夹
        if (appCacheDir == null) {
            appCacheDir = context.getCacheDir();
        }

        return appCacheDir;
    }

    public static File getFilesDirectory(Context context) {
        File appFilesDir = null;
        // When external storage is emulated the internal files folder is used directly; only real
        // external storage is tried through getExternalFilesDir.
        if (Environment.isExternalStorageEmulated()) {
            appFilesDir = context.getFilesDir();
        } else {
            File externalFilesDir = context.getExternalFilesDir(null);

            // getExternalFilesDir(null) returns null when that storage cannot be used, so the
            // internal files folder stands in for it.
            if (externalFilesDir != null) {
                appFilesDir = externalFilesDir;
                ensureDir(externalFilesDir);
            } else {
                appFilesDir = context.getFilesDir();
            }
            return appFilesDir;
        }
        return appFilesDir;
    }

    /**
     * 指定路径的文件是否存在且字节数等于size
     */
    public static boolean hasFileOfSize(String path, long size) {
        // A directory never counts, even if its reported length matches; an empty or null path
        // returns false without touching the file system.
        if (!TextUtils.isEmpty(path)) {
            File f = new File(path);
            return f.exists() && !f.isDirectory() && f.length() == size;
        }
        return false;
    }

    /**
     * 在dir目录（为null时为cache目录）下创建一新的目录
     */
    public static File createFileIn(File dir, String name) {
        File f = null;
        // A null or empty name gives null, as does storage that is not mounted writable; the same
        // guard recurs in the other create methods.
        if (isStorageReady() && isExternalStorageMounted() && !TextUtils.isEmpty(name)) {
            if (dir == null) {
                // A null dir means the cache folder from appContext.
                dir = getCacheDir();
            }

            f = new File(dir, name);
            // This one makes a directory; the createXxxFile methods below make an empty file.
            ensureDir(f);
        }

        return f;
    }

    /**
     * 创建文件在缓存目录下
     */
    public static File createCacheFile(String name) {
        File f = null;
        if (isStorageReady() && isExternalStorageMounted() && !TextUtils.isEmpty(name)) {
            // Makes an empty file under the cache folder; createFileIn, by contrast, makes a
            // folder with the same kind of name.
            f = new File(getCacheDir(), name);
            ensureFile(f.getPath(), true);
        }

        return f;
    }

    /**
     * 创建文件到应用的files目录或子文件夹下
     */
    public static File createFileInFilesDir(File dir, String name) {
        File f = null;
        if (isStorageReady() && isExternalStorageMounted() && !TextUtils.isEmpty(name)) {
            if (dir == null) {
                // A null dir means the files folder, which matches createFilesFile when dir is
                // left out.
                dir = getFilesDir();
            }

            f = new File(dir, name);
            ensureFile(f.getPath(), true);
        }

        return f;
    }

    /**
     * 创建文件到应用的files目录名称
     */
    public static File createFilesFile(String name) {
        File f = null;
        if (isStorageReady() && isExternalStorageMounted() && !TextUtils.isEmpty(name)) {
            f = new File(getFilesDir(), name);
            ensureFile(f.getPath(), true);
        }

        return f;
    }

    /**
     * 在filesDir/dirName下 创建name的文件
     */
    public static File createFileInDir(String dirName, String name) {
        File f = null;
        // Builds the folder first through createFileIn, so dirName must be non-empty and storage
        // mounted; otherwise this returns null without making the file.
        File dir = createFileIn(getFilesDir(), dirName);
        if (dir == null) {
            f = null;
        } else {
            f = new File(dir, name);
            ensureFile(f.getPath(), true);
        }
        return f;
    }

    /**
     * Finds a file in videoDir whose name reads videoId, then full, then a decimal size, then
     * sizeStart, and whose real length equals that size.
     */
    public static File findMatchingFile(String videoDir, String videoId, String full, String sizeStart) {
        try {
            File dir = new File(videoDir);
            if (dir.exists() && dir.isDirectory()) {
                File[] fList = dir.listFiles();
                if (fList != null) {

                    for (File f : fList) {
                        if (f != null && f.exists() && f.isFile()) {
                            String filename = f.getName();

                            if (!TextUtils.isEmpty(filename)) {
                                // full is found from the end and sizeStart from the start. For
                                // example, with videoId "abc", full "-f-" and sizeStart ".s", the
                                // name "abc-f-1024.s" gives end 3 and sizeIndex 10. The prefix is
                                // "abc", and the size text is "1024", so the file matches only if
                                // it is 1024 bytes long.
                                int end = filename.lastIndexOf(full);
                                int sizeIndex = filename.indexOf(sizeStart);
                                // end must be above 0, so a name that starts with full never
                                // matches, even when videoId is empty.
                                if (end > 0 && sizeIndex > end && TextUtils.equals(videoId, filename.substring(0, end))) {
                                    long size = f.length();
                                    // The size text lies between full and sizeStart.
                                    String sizeText = filename.substring(end + full.length(), sizeIndex);
                                    // A size text that is not a number throws
                                    // NumberFormatException, which leaves the loop, so the whole
                                    // search returns null even if a later file would have matched.
                                    if (size == Long.parseLong(sizeText)) {
                                        return f;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            return null;
        } catch (NumberFormatException e) {
        }
        return null;
    }

    /**
     * 确保文件已经创建
     *
     * @param createFromFile true 当path对应的文件不存在时，创建文件；否则创建文件夹
     */
    public static File ensureFile(String path, boolean createFromFile) {
        // Returns the File for any non-empty path even when creation fails; callers that need the
        // file to exist must check exists() themselves.
        File f = null;
        if (!TextUtils.isEmpty(path)) {
            f = new File(path);
            if (!f.exists()) {
                // false makes the path itself a folder chain; true makes only the parent folders
                // and then an empty file at the path.
                if (!createFromFile) {
                    f.mkdirs();
                } else {
                    try {
                        File parentFile = f.getParentFile();
                        if (!parentFile.exists()) {
                            parentFile.mkdirs();
                        }

                        // createNewFile does nothing to a file that already exists, and the
                        // exists() check above already skips that case.
                        f.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return f;
    }

    /**
     * 将目录的大小控制到指定范围内, 本方法执行完毕可能仍会有部分文件存在于目录中，并不是完全的空目录
     *
     * @param totalSize      指定目录的总大小，当总大小大于指定大小时，将按最后修改时间排序，最后修改时间小的文件将被删除（区间为半开半闭），直到指定大小之内
     * @param cacheDir       目录路径
     * @param fileNameFilter 只删除文件名不包含该字符串的文件；为空时不删除任何文件
     */
    public static void trimDirectory(long totalSize, String cacheDir, String fileNameFilter) {
        // Removes the oldest top-level entries first until the measured size of cacheDir is at or
        // below totalSize. Only entries whose name does not contain fileNameFilter are deleted.
        if (isExternalStorageMounted() && !TextUtils.isEmpty(cacheDir)) {
            File dir = new File(cacheDir);
            if (dir.exists() && dir.isDirectory()) {
                File[] fileList = dir.listFiles();
                if (fileList != null) {
                    // The size is measured recursively, so nested folders count toward the total
                    // even though only direct entries of cacheDir are deleted below.
                    long dataSize = getDirectorySize(cacheDir);
                    if (dataSize > totalSize) {
                        // Sorts by lastModified, oldest first, so the oldest eligible entries go
                        // first; equal times keep no set order.
                        Arrays.sort(fileList, new Comparator() {
                            public int compareByLastModified(File lhs, File rhs) {
                                long lhsModified = lhs.lastModified();
                                long rhsModified = rhs.lastModified();
                                return lhsModified < rhsModified ? -1 : (lhsModified == rhsModified ? 0 : 1);
                            }

                            @Override
                            public int compare(Object o1, Object o2) {
                                return compareByLastModified((File) o1, (File) o2);
                            }
                        });

                        int len = fileList.length;

                        // Example: totalSize 100 and a size of 150, with entries oldest first of A
                        // at 40 bytes, B at 30 bytes containing the filter, and C at 50 bytes. A
                        // is deleted, leaving 110. B is kept. C is deleted, leaving 60, and the
                        // method returns.
                        for (int i = 0; i < len; ++i) {
                            File f = fileList[i];
                            long singleLength = f.length();
                            // An empty filter makes this test false for every file, so nothing is
                            // deleted and the loop only runs to its end.
                            if (!TextUtils.isEmpty(fileNameFilter) && !f.getName().contains(fileNameFilter)) {
                                boolean delete = f.delete();
                                // The total only drops when delete reports success, so a file that
                                // cannot be removed still counts and later files are tried.
                                if (delete) {
                                    dataSize -= singleLength;
                                }
                            }

                            if (dataSize <= totalSize) {
                                return;
                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * 将目录的大小控制到指定范围内, 本方法执行完毕可能仍会有部分文件存在于目录中，并不是完全的空目录
     *
     * @param totalSize          指定目录的总大小，当总大小大于指定大小时，将按最后修改时间排序，最后修改时间小的文件将被删除（区间为半开半闭），直到指定大小之内
     * @param cacheDir           目录路径
     * @param listWhiteFileNames 文件key列表，文件名包含其中任一key的文件不会被删除
     */
    public static void trimDirectoryExcept(long totalSize, String cacheDir, List<String> listWhiteFileNames) {
        // Works like trimDirectory, but it keeps a file when its name contains any non-empty key
        // in listWhiteFileNames and deletes the rest oldest first.
        if (isExternalStorageMounted() && !TextUtils.isEmpty(cacheDir)) {
            File dir = new File(cacheDir);
            if (dir.exists() && dir.isDirectory()) {
                File[] fileList = dir.listFiles();
                if (fileList != null) {
                    long dataSize = getDirectorySize(cacheDir);
                    if (dataSize > totalSize) {
                        Arrays.sort(fileList, new Comparator() {
                            public int compareByLastModified(File lhs, File rhs) {
                                long lhsModified = lhs.lastModified();
                                long rhsModified = rhs.lastModified();
                                return lhsModified < rhsModified ? -1 : (lhsModified == rhsModified ? 0 : 1);
                            }

                            @Override
                            public int compare(Object o1, Object o2) {
                                return compareByLastModified((File) o1, (File) o2);
                            }
                        });

                        int len = fileList.length;

                        for (int i = 0; i < len; ++i) {
                            File f = fileList[i];
                            long singleLength = f.length();
                            boolean isExist = false;
                            // listWhiteFileNames is iterated for every file, so it must not be
                            // null; an empty list protects nothing, and every file may be deleted.
                            for (String key : listWhiteFileNames) {
                                if (!TextUtils.isEmpty(key) && f.getName().contains(key)) {
                                    isExist = true;
                                    break;
                                }
                            }
                            if (!isExist) {
                                boolean delete = f.delete();
                                if (delete) {
                                    dataSize -= singleLength;
                                }
                            }

                            if (dataSize <= totalSize) {
                                return;
                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * 在files目录的video文件夹下面创建文件
     */
    public static File createVideoFile(String name) {
        File f = null;
        // getFilesVideoDir returns null when storage is not mounted writable, and then no file is
        // made.
        File dir = getFilesVideoDir();
        if (dir == null) {
            f = null;
        } else {
            f = new File(dir, name);
            ensureFile(f.getPath(), true);
        }
        return f;
    }

    /**
     * 在files目录的picture文件夹下面创建文件
     */
    public static File createPictureFile(String name) {
        File f = null;
        // The picture folder is under the files folder, not the cache folder; getPictureCacheDir
        // is the cache one.
        File dir = getPictureFilesDir();
        if (dir == null) {
            f = null;
        } else {
            f = new File(dir, name);
            ensureFile(f.getPath(), true);
        }
        return f;
    }

    /**
     * 复制文件
     */
    public static boolean copyFile(String oldPath, String newPath) {
        boolean isSuccess = false;
        // The copy needs external storage to be mounted writable, even when both paths are on
        // internal storage; otherwise it returns false without trying.
        if (isExternalStorageMounted()) {
            FileInputStream in = null;
            FileOutputStream out = null;
            FileChannel inChannel = null;
            FileChannel outChannel = null;

            try {

                in = new FileInputStream(oldPath);
                // FileOutputStream truncates newPath, so an existing target is replaced, not
                // appended to; a missing parent folder makes this throw, and the method returns
                // false.
                out = new FileOutputStream(newPath);

                inChannel = in.getChannel();
                outChannel = out.getChannel();

                // A single transferTo call covers the whole source size, and success is set as
                // soon as it returns.
                inChannel.transferTo(0, inChannel.size(), outChannel);
                isSuccess = true;

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Every stream and channel that was opened is closed here whatever the copy did;
                // an IOException while closing is only printed and does not change the result.
                try {
                    if (in != null) {
                        in.close();
                    }

                    if (inChannel != null) {
                        inChannel.close();
                    }

                    if (out != null) {
                        out.close();
                    }

                    if (outChannel != null) {
                        outChannel.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }


        return isSuccess;
    }

    /**
     * 复制文件，目标文件不存在时先创建
     */
    public static boolean copyFileTo(String oldPath, String newPath) {
        boolean isSuccess = false;
        if (!TextUtils.isEmpty(oldPath) && !TextUtils.isEmpty(newPath)) {
            File f = new File(oldPath);
            if (f.exists()) {
                // Makes the target's parent folders and an empty target first, so copyFile can
                // open a path whose folders did not exist before.
                ensureFile(newPath, true);
                isSuccess = copyFile(oldPath, newPath);
            }
        }

        return isSuccess;
    }

    /**
     * Adds up the lengths of all files below cacheDir, going into subfolders recursively. It
     * returns 0 when storage is not mounted writable or the path is not a folder.
     */
    public static long getDirectorySize(String cacheDir) {
        long dataSize = 0L;

        try {
            if (isExternalStorageMounted() && !TextUtils.isEmpty(cacheDir)) {
                File dir = new File(cacheDir);
                if (dir.exists() && dir.isDirectory()) {
                    File[] fList = dir.listFiles();
                    if (fList != null) {
                        int count = fList.length;

                        for (int i = 0; i < count; ++i) {
                            File f = fList[i];
                            if (f.isFile()) {
                                dataSize += f.length();
                            } else if (f.isDirectory()) {
                                dataSize += getDirectorySize(f.getAbsolutePath());
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dataSize;
    }

    /**
     * The "picture" subfolder of the files folder is made on demand; it is null when storage is
     * not mounted writable.
     */
    public static File getPictureFilesDir() {
        File dir = null;
        if (isStorageReady() && isExternalStorageMounted()) {
            dir = new File(getFilesDir(), "picture");
            ensureDir(dir);
        }

        return dir;
    }

    /**
     * Same as getPictureFilesDir, but under the cache folder.
     */
    public static File getPictureCacheDir() {
        File dir = null;
        if (isStorageReady() && isExternalStorageMounted()) {
            dir = new File(getCacheDir(), "picture");
            ensureDir(dir);
        }

        return dir;
    }

    /**
     * Zips each direct entry of oldPath into its own archive in newPath. An empty or missing
     * source folder does nothing, and newPath is only created when there is something to zip.
     */
    public static void zipEachFile(String oldPath, String newPath) {
        if (!TextUtils.isEmpty(oldPath) && !TextUtils.isEmpty(newPath)) {
            File dir = new File(oldPath);
            if (dir.exists() && dir.isDirectory()) {
                File[] fList = dir.listFiles();
                if (fList != null && fList.length != 0) {
                    int count = fList.length;
                    ensureDir(new File(newPath));

                    for (int i = 0; i < count; ++i) {
                        File temp = fList[i];
                        // Each entry becomes a ".zip" in newPath; the original is deleted only once
                        // its zip is written.
                        if (zipFile(temp.getPath(), new File(newPath, temp.getName() + ".zip").getPath())) {
                            deleteFile(temp.getPath());
                        }
                    }
                }
            }
        }

    }

    /**
     * 利用zip压缩单个文件
     */
    public static boolean zipFile(String resFileName, String zipFileName) {
        // Writes one archive that holds one entry, the source file, and returns true only when
        // both copying and closing succeed.
        boolean isSuccess = false;
        BufferedInputStream bis = null;
        ZipOutputStream zos = null;
        FileInputStream fis = null;

        try {

            // The archive is opened first and truncates any existing zipFileName; if the source
            // then fails to open, an empty or partial archive may be left behind.
            zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFileName)));
            byte data[] = new byte[BUFFER_SIZE];
            fis = new FileInputStream(resFileName);
            bis = new BufferedInputStream(fis);
            // The entry name is the part after the last "/". For "a/b/c.txt" it is "c.txt", and a
            // name with no "/" gives lastIndexOf -1 and start 0, which keeps the whole name.
            String tempStr = resFileName.substring(resFileName.lastIndexOf("/") + 1);
            zos.putNextEntry(new ZipEntry(tempStr));

            int count;
            while ((count = bis.read(data, 0, BUFFER_SIZE)) != -1) {
                zos.write(data, 0, count);
            }
            isSuccess = true;

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (zos != null) {
                    // Closing zos finishes the zip entry and writes the archive's central
                    // directory, so a failure here makes the result false even though all the data
                    // was written.
                    zos.close();
                }

                if (bis != null) {
                    bis.close();
                }

                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                isSuccess = false;
                e.printStackTrace();
            }

        }

        return isSuccess;
    }

    /**
     * Extracts every entry of zipFileName into savePath, making folders as needed. Any failure at
     * all ends the method silently, and entries already written stay on disk.
     */
    public static void unzipFile(String zipFileName, String savePath) {
        try {
            ZipInputStream inZip = null;
            String desDirPath = null;

            try {
                File desDir = new File(savePath);
                if (!desDir.isDirectory()) {
                    desDir.mkdirs();
                }

                // The canonical path with a trailing separator is the prefix that every extracted
                // path must start with. Without the separator, a sibling folder like "out2" would
                // pass a check for "out".
                desDirPath = desDir.getCanonicalPath() + File.separator;
                inZip = new ZipInputStream(new FileInputStream(zipFileName));
            } catch (Exception e) {
                // If the destination cannot be resolved or the archive cannot be opened, nothing
                // is extracted.
                return;
            }

            try {
                FileOutputStream out = null;

                try {
                    while (true) {
                        ZipEntry zipEntry = inZip.getNextEntry();
                        if (zipEntry == null) {
                            break;
                        }

                        // 跳过指向解压目录之外的条目
                        if (zipEntry.getName().contains("../")) {
                            continue;
                        }

                        // Entry paths are built from the canonical destination, which ends in a
                        // separator.
                        String szName = desDirPath + zipEntry.getName();
                        // Resolving the joined path catches other ways out of the destination that
                        // the text check misses, and such entries are skipped.
                        if (!new File(szName).getCanonicalPath().startsWith(desDirPath)) {
                            continue;
                        }
                        if (zipEntry.isDirectory()) {
                            File fileUnZip = new File(szName);
                            if (!fileUnZip.isDirectory()) {
                                fileUnZip.mkdirs();
                            }
                            continue;
                        }

                        // Each entry is copied one byte at a time; existing files with the same
                        // name are overwritten, not appended. Its folder may have no entry of its
                        // own, so it is made here.
                        new File(szName).getParentFile().mkdirs();
                        out = new FileOutputStream(szName, false);
                        int cont = inZip.read();
                        while (cont != -1) {
                            out.write(cont);
                            cont = inZip.read();
                        }
                        // Closing the entry moves the stream to the next entry, and the file is
                        // closed before the next one is opened.
                        inZip.closeEntry();
                        out.close();
                    }
                } finally {
                    if (out != null) {
                        out.close();
                    }
                }
            } finally {
                // inZip is non-null here because a failed open returned earlier.
                inZip.close();
            }
        } catch (Exception e) {
            return;
        }

    }

    public static boolean deleteFile(String path) {
        boolean isSuccess = false;
        // Needs external storage mounted writable; File.delete removes a file or an empty folder
        // only, so a non-empty folder returns false.
        if (!TextUtils.isEmpty(path) && isExternalStorageMounted()) {
            File f = new File(path);
            if (f.exists()) {
                boolean delete = f.delete();
                if (delete) {
                    isSuccess = true;
                }
            }
        }

        return isSuccess;
    }

    public static void copyDirectory(String oldPath, String newPath) {
        if (!TextUtils.isEmpty(oldPath) && !TextUtils.isEmpty(newPath)) {
            File dir = new File(oldPath);
            // Copies only the direct entries of oldPath into newPath, which is made when missing;
            // an empty or missing source does nothing, and no result is reported.
            if (dir.exists()) {
                if (dir.isDirectory()) {
                    File[] files = dir.listFiles();
                    if (files != null && files.length != 0) {
                        File dirNew = new File(newPath);
                        if (!dirNew.exists() || !dirNew.isDirectory()) {
                            dirNew.mkdirs();
                        }

                        int count = files.length;

                        for (int i = 0; i < count; ++i) {
                            File itf = files[i];
                            // Subdirectories are passed to copyFile and fail there.
                            copyFile(itf.getPath(), new File(newPath, itf.getName()).getPath());
                        }
                    }
                }
            }
        }
    }

    @Deprecated
    public static File getCacheDir() {
        // Needs setContext to have run; with appContext still null, getCacheDirectory fails when
        // it calls through it.
        return getCacheDirectory(appContext);
    }

    @Deprecated
    public static String getCachePath() {
        // Same as getCacheDir but gives the path as a String.
        return getCacheDirectory(appContext).getPath();
    }

    public static File getFilesVideoDir() {
        File dir = null;
        if (isStorageReady() && isExternalStorageMounted()) {
            // The "video" subfolder of the files folder is made on demand; it is null when storage
            // is not mounted writable.
            dir = new File(getFilesDir(), "video");
            ensureDir(dir);
        }

        return dir;
    }

    public static String getSdkLogDir() {
        // Gives the absolute path of the "SDKLog" folder in the files folder, making it if needed,
        // or null when storage is not mounted writable.
        if (isStorageReady() && isExternalStorageMounted()) {
            File dir = new File(getFilesDir(), "SDKLog");
            ensureDir(dir);
            return dir.getAbsolutePath();
        } else {
            return null;
        }
    }

    public static boolean renameFile(String oldPath, String newPath) {
        boolean renamed = false;
        if (!TextUtils.isEmpty(oldPath) && !TextUtils.isEmpty(newPath)) {
            File oldFile = new File(oldPath);
            File newFile = new File(newPath);
            if (oldFile.exists()) {
                // renameTo gives false when the move cannot be done, for example across file
                // systems, and the old file then stays in place.
                renamed = oldFile.renameTo(newFile);
            }
        }

        return renamed;
    }

    @Deprecated
    public static File getFilesDir() {
        // Needs setContext to have run, just like getCacheDir.
        return getFilesDirectory(appContext);
    }

    public static String getFilesPath() {
        // Gives the files folder as a String path; it needs setContext to have run, like
        // getFilesDir.
        return getFilesDirectory(appContext).getPath();

    }

    public static boolean isStorageReady() {
        try {
            String state = Environment.getExternalStorageState();
            // Read-only media counts as ready here, unlike isExternalStorageMounted, which needs a
            // writable mount.
            return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
        } catch (Exception e) {
        }
        // The value from CacheSettings is used only when reading the storage state throws.
        return CacheSettings.getInstance().isExternalStorageAvailable();
    }

    public static String getUploadLogDir() {
        if (isStorageReady() && isExternalStorageMounted()) {
            // Like getSdkLogDir, but for the "UploadSDKLog" folder.
            File dir = new File(getFilesDir(), "UploadSDKLog");
            ensureDir(dir);
            return dir.getAbsolutePath();
        } else {
            return null;
        }
    }

    public static File getTempDir() {

        File dir = null;
        if (isStorageReady() && isExternalStorageMounted()) {
            // The "temp" folder is under the files folder, not the cache folder.
            dir = new File(getFilesDir(), "temp");
            ensureDir(dir);
        }

        return dir;
    }

    public static File getVideoCacheDir() {
        File dir = null;
        if (isStorageReady() && isExternalStorageMounted()) {
            // Like getFilesVideoDir, but under the cache folder.
            dir = new File(getCacheDir(), "video");
            ensureDir(dir);
        }

        return dir;
    }

    public static boolean isExternalStorageMounted() {
        boolean isExternalStorageMounted;
        try {
            // Only MEDIA_MOUNTED counts, so read-only media gives false; an exception while
            // reading the state also gives false.
            isExternalStorageMounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        } catch (Exception e) {
            return false;
        }
        return isExternalStorageMounted;
    }

    public static long getAvailableStorageBytes() {
        // Gives 0 when storage is not ready, so callers cannot tell an unready device from a full
        // one.
        if (!isStorageReady()) {
            return 0L;
        }
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long availableBytes;
        // getAvailableBytes exists from API 18; older versions multiply the free block count by
        // the block size, for example 1000 blocks of 4096 bytes give 4,096,000. The block count is
        // a long, so the product is computed as a long.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            availableBytes = stat.getAvailableBytes();
        } else {
            long availableBlocks = stat.getAvailableBlocks();
            availableBytes = stat.getBlockSize() * availableBlocks;
        }

        return availableBytes;
    }

    public static String readFileToString(String filePath) {
        String returnStr = null;

        FileReader fr = null;
        try {
            if (!TextUtils.isEmpty(filePath)) {
                // FileReader decodes with the platform's default charset. An empty path gives
                // null, and so does any read failure, through the catch.
                fr = new FileReader(filePath);
                StringBuilder sb = new StringBuilder();
                char[] buffer = new char[1024];

                int len;
                while ((len = fr.read(buffer)) != -1) {
                    sb.append(buffer, 0, len);
                }

                returnStr = sb.toString();
                return returnStr;
            }
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (fr != null) {
                    // The reader is closed on every path, and an error while closing is ignored so
                    // that it does not change the result.
                    fr.close();
                }
            } catch (IOException e) {
            }

        }

        return returnStr;
    }

    public static boolean writeStringToFile(String filePath, String data) {
        // Starts as true, so an empty data or path writes nothing and still reports success.
        boolean isSuccess = true;
        if (!TextUtils.isEmpty(data) && !TextUtils.isEmpty(filePath)) {
            FileWriter fw = null;

            try {
                // false means overwrite: the file is cut to zero length before data is written,
                // and it is created if missing when its parent folder exists.
                fw = new FileWriter(filePath, false);
                fw.write(data);
                fw.flush();
                isSuccess = true;
            } catch (Exception e) {
                isSuccess = false;
            } finally {
                try {
                    if (fw != null) {
                        fw.close();
                    }
                } catch (Throwable e) {
                }

            }
        }

        return isSuccess;
    }

    /**
     * Gives null for an empty path, a missing path or a non-folder, and otherwise whatever
     * listFiles returns.
     */
    public static File[] listFiles(String filePath) {
        File[] files = null;
        if (!TextUtils.isEmpty(filePath)) {
            File dir = new File(filePath);
            if (dir.exists() && dir.isDirectory()) {
                files = dir.listFiles();
            }
        }

        return files;
    }

    /**
     * Deletes the files directly in filePath and hands each subfolder to deleteRecursively;
     * filePath itself remains.
     */
    public static void clearDirectory(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            File dir = new File(filePath);
            if (dir.exists() && dir.isDirectory()) {
                File[] files = dir.listFiles();
                if (files != null) {
                    int count = files.length;

                    for (int i = 0; i < count; ++i) {
                        File f = files[i];
                        if (f.isDirectory()) {
                            deleteRecursively(f);
                        } else {
                            f.delete();
                        }
                    }
                }
            }
        }

    }

    /**
     * Walks the tree under f and deletes every file at each level. Only files are deleted, so f
     * and its subfolders remain as empty folders.
     */
    public static void deleteRecursively(File f) {
        if (f != null && f.exists() && f.isDirectory()) {
            File[] files = f.listFiles();
            if (files != null) {
                int count = files.length;

                for (int i = 0; i < count; ++i) {
                    File child = files[i];
                    if (child.isDirectory()) {
                        deleteRecursively(child);
                    } else {
                        child.delete();
                    }
                }
            }
        }

    }

    public static boolean fileExists(String url) {
        // An empty or null path gives false without touching the file system; a folder also counts
        // as existing.
        return TextUtils.isEmpty(url) ? false : (new File(url)).exists();
    }
}
