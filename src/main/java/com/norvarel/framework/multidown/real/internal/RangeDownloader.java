/*
 * Downloads a resource as one or three byte ranges in parallel into a hidden temp directory beside
 * the destination, then moves the finished file onto the destination path. execute runs the steps
 * in order: it picks the range count from total, prepares the temp directory, a shared temp file
 * and one meta file per range, splits the byte span, and runs one MappedRangeDownloader per range
 * on the shared worker executor. The destination is replaced only after every task has finished.
 * Any failure surfaces as a RuntimeException before that point and leaves the temp files in place.
 */
package com.norvarel.framework.multidown.real.internal;

import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.util.Log;

import com.norvarel.framework.core.utils.FileUtil;
import com.norvarel.framework.multidown.tools.DownloadLog;
import com.norvarel.framework.multidown.tools.DownloadFileUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

public class RangeDownloader implements Downloader {
    private final InnerRequest request;
    /**
     * Filled by execute with one TaskInfo per inclusive byte range, in index order.
     */
    private List<TaskInfo> chunks = new ArrayList<>();
    private List<MappedRangeDownloader> tasks = new ArrayList<>();
    /**
     * Byte count used to choose the range count and to split ranges; each task is given the
     * request's content length separately.
     */
    private final long total;

    public RangeDownloader(InnerRequest request, long total) {
        this.request = request;
        this.total = total;
    }

    @Override
    public String getFileName() {
        return request.getId();
    }

    @Override
    public long getContentLength() {
        return request.getContentLength();
    }

    @Override
    public void execute() {
        int cnt = chooseThreadCount(total);
        String dest = request.getPath();
        File tmpDir = getTempDirectory(dest);

        File destF = createTempFile(tmpDir, request.getContentLength());
        DownloadLog.log("QDown", "exec: dest file len-->" + destF.length());

        // The meta files are prepared before splitting because the chunk count is taken from the
        // size of this map.
        Map<Integer, File> metaFiles = prepareMetaFiles(tmpDir, cnt);

        this.chunks = splitChunks(destF, metaFiles);

        for (TaskInfo chunk : chunks) {
            MappedRangeDownloader task = new MappedRangeDownloader(getFileName(),
                    chunk, request.url, request.getContentLength());
            tasks.add(task);
        }

        List<Future<File>> results = null;
        try {
            // invokeAll blocks until every task is done; get then rethrows a task failure as an
            // ExecutionException, which is wrapped and thrown before the destination is touched.
            results = DownloadExecutors.workerExecutor.invokeAll(tasks);
            for (Future<File> future : results) {
                future.get();
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }

        //write and clean
        long start = SystemClock.elapsedRealtime();
        FileUtil.deleteFile(new File(dest));
        FileUtil.moveFile(destF.getAbsolutePath(), dest);
        // Runs after the move because the temp file lives inside tmpDir and would be deleted with
        // it.
        FileUtil.deleteDirectory(tmpDir.getAbsolutePath(), true);
        long cost = SystemClock.elapsedRealtime() - start;
        DownloadLog.log("QDown", "write out cost--->" + cost);
    }

    @NonNull
    private File createTempFile(File tmpDir, long length) {
        File destF = new File(tmpDir, "temp.download");

        RandomAccessFile raf = null;
        try {
            if (!destF.exists()) {
                if (!destF.createNewFile()) {
                    throw new RuntimeException("failed create temp download file");
                }
            }
        } catch (IOException e) {
            throw new RuntimeException("failed create temp download file", e);
        } finally {
            if (null != raf) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return destF;
    }

    /**
     * Splits total into metaFiles.size() inclusive ranges of equal size, and the last range takes
     * the remainder: total 10 with three meta files gives chunk 3 and ranges 0-2, 3-5 and 6-9.
     */
    private List<TaskInfo> splitChunks(File destF, Map<Integer, File> metaFiles) {

        List<TaskInfo> chunks = new ArrayList<>();

        int cnt = metaFiles.size();
        long chunk = total / cnt;
        for (int i = 0; i < cnt; i++) {
            long nt = (i == cnt - 1) ? (total - chunk * i) : chunk;
            Log.d("QDown", "exec: dest file len 2-->" + destF.length());
            TaskInfo ti = new TaskInfo(i, chunk * i, chunk * i + nt - 1, destF, metaFiles.get(i));
            chunks.add(ti);
        }

        return chunks;
    }

    /**
     * Keeps the meta files only when the map is non-empty and every file already exists; otherwise
     * the temp directory is cleared and all files are created again, and a failed creation aborts
     * the download.
     */
    private Map<Integer, File> prepareMetaFiles(File tmpDir, int cnt) {

        Map<Integer, File> metaFiles = buildMetaFileMap(tmpDir, cnt);
        boolean meta_files_existed = false;
        int size = metaFiles.size();
        if (size > 0) {
            meta_files_existed = true;
            for (File value : metaFiles.values()) {
                if (!value.exists()) {
                    meta_files_existed = false;
                    break;
                }
            }
        }

        if (!meta_files_existed) {
            FileUtil.deleteDirectory(tmpDir.getAbsolutePath(), false);
            boolean res = createMetaFiles(metaFiles);
            if (!res) {
                throw new RuntimeException("filed create meta files");
            }
        }

        return metaFiles;
    }

    /**
     * createNewFile returns false for a file that already exists, and that counts as a failure
     * here, so this runs only after the directory has been cleared.
     */
    private boolean createMetaFiles(Map<Integer, File> metaFiles) {
        int size = metaFiles.size();
        File meta;
        for (int i = 0; i < size; i++) {
            meta = metaFiles.get(i);

            boolean res = false;
            try {
                res = meta.createNewFile();
                if (!res) {
                    throw new IOException("filed create meta file-->" + meta);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Maps index i to tmpDir/temp<i>.meta, so index 0 maps to temp0.meta.
     */
    private Map<Integer, File> buildMetaFileMap(File tmpDir, int cnt) {
        HashMap<Integer, File> files = new HashMap<>();

        String format = "%s";
        for (int i = 0; i < cnt; i++) {
            File meta_file = new File(tmpDir, String.format("temp%s.meta", String.format(format, i + "")));
            files.put(i, meta_file);
        }
        return files;
    }

    /**
     * Reuses the hidden directory named "." plus the request id inside the destination's
     * directory. A plain file with that name is deleted first, and mkdir creates no missing
     * parents.
     */
    public File getTempDirectory(String dest) {
        File destFold = DownloadFileUtils.getDirectory(dest);

        // check download directory of this file
        File tmpDir = new File(destFold, "." + request.getId());
        if (tmpDir.exists() && tmpDir.isDirectory()) {
            return tmpDir;
        }

        if (tmpDir.exists() && !tmpDir.isDirectory()) {
            FileUtil.deleteFile(tmpDir);
        }

        if (!tmpDir.exists()) {
            boolean mk = tmpDir.mkdir();
            if (!mk) {
                throw new RuntimeException("failed create tmp path-->" + tmpDir);
            }
        }

        return tmpDir;
    }

    /**
     * Returns three ranges when total passes the isLargeFile threshold and one range otherwise.
     */
    private int chooseThreadCount(long totalLen) {
        return isLargeFile(totalLen) ? 3 : 1;
    }

    private static boolean isLargeFile(long total) {
        return total > 1258291L;
    }
}
