/*
 * Downloads one inclusive byte range of a file, from task.start to task.end, and can resume it. A
 * small memory-mapped meta file holds a magic header followed by the next offset to fetch. Each
 * attempt reads that offset, requests only the rest of the range, writes the body into a mapped
 * window of the data file, and saves the new offset after every chunk. Chunk sizes, plus once the
 * bytes found already on disk, are added to DownloadRegistry under taskId. An IOException is
 * retried up to maxRetries more times, each time resuming from the saved offset.
 */
package com.norvarel.framework.multidown.real.internal;

import android.os.SystemClock;
import android.util.Log;

import com.norvarel.framework.multidown.real.registry.DownloadRegistry;
import com.norvarel.framework.multidown.tools.DownloadLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.concurrent.Callable;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class MappedRangeDownloader extends AbstractDownloader implements Callable<File> {


    /**
     * The number of extra attempts after the first: with 2, downloadSegment runs at most three
     * times. It is static, so changing it affects every instance.
     */
    public static int maxRetries = 2;

    @Override
    public File call() throws Exception {
        return download();
    }

    private final long fileLength;
    /**
     * Marks that the bytes found on disk have been reported, so retries by this instance do not
     * count them again.
     */
    private boolean resumeCounted;

    MappedRangeDownloader(String taskId, TaskInfo info, String url, long fileLength) {
        super(taskId, url, info);
        this.fileLength = fileLength;
    }

    private String metaFileMode() {
        return "rwd";
    }

    private String dataFileMode() {
        return "rwd";
    }

    /**
     * These are fixed switches: mapped writing is on, so the seek-based copy is not taken, and
     * per-chunk timing logs are off.
     */
    private boolean isMappedWrite() {
        return true;
    }

    private boolean isTimingEnabled() {
        return false;
    }

    private MappedByteBuffer adaptBuffer(MappedByteBuffer buffer) {
        return buffer;
    }

    public File download() throws Exception {

        DownloadLog.log("QDown", "task " + task.name + " running in " + Thread.currentThread().getName());

        File downloadFile = task.file;

        downloadWithRetry(downloadFile, maxRetries);
        return downloadFile;
    }

    /**
     * Each IOException counts as one retry. The loop ends on success or once retry exceeds
     * maxRetries, and then the last IOException is rethrown. Any other exception, such as the
     * RuntimeException for a null body, leaves at once without a retry.
     */
    private void downloadWithRetry(File downloadFile, int maxRetries) throws IOException {
        IOException ioe = null;
        int retry = 0;
        boolean success;
        do {
            success = false;
            try {
                downloadSegment(downloadFile);
                success = true;
            } catch (IOException e) {
                retry++;
                ioe = e;
            }
        } while (retry <= maxRetries && !success);

        if (!success && ioe != null) {
            throw ioe;
        }
    }

    private void downloadSegment(File downloadFile) throws IOException {
        long offset = task.start;
        DownloadLog.log("QDown", "executeInternal: 1");
        String fileMode = metaFileMode();
        Log.d("QDown", "metaFileMode: " + fileMode);
        RandomAccessFile ras = new RandomAccessFile(task.metaFile, fileMode);

        // meta file layout: [magic header][8-byte resume offset]
        int capacity = headerLength + Long.SIZE / Byte.SIZE/* resume offset */;
        DownloadLog.log("QDown", "executeInternal: 2");
        // Sizing the file to the header plus one long lets the whole layout be mapped in one go.
        // Unless the header holds the magic, readResumePoint falls back to the range start.
        ras.setLength(capacity);
        DownloadLog.log("QDown", "executeInternal: 3");
        MappedByteBuffer mbb = ras.getChannel()
                .map(FileChannel.MapMode.READ_WRITE, 0, capacity);
        DownloadLog.log("QDown", "executeInternal: 4");
        long indexedOffset = readResumePoint(mbb, offset);
        DownloadLog.log("QDown", "executeInternal: 5");
        long rangeEnd = task.end;

        // Bytes already on disk from an earlier run are counted first, so totals stay correct
        // after resuming; a retry's bytes were counted chunk by chunk in the failed attempt.
        if (!resumeCounted) {
            // Reports bytes kept from an earlier run. For example, range 1000..1999 resumed at
            // 1400 adds 400, and a fresh start adds 0.
            DownloadRegistry.advance(taskId, indexedOffset - offset);
            resumeCounted = true;
        }
        // A resume offset one past the range end means the whole range is on disk, for example end
        // 1999 with a stored 2000, so nothing is fetched.
        if (indexedOffset - 1 == rangeEnd) {
            DownloadLog.log("QDown", "call: loaded in " + task.name);
            ras.close();
        } else {
            // On a fresh start, clear() rewinds the buffer that readResumePoint advanced, so the
            // magic lands at byte 0. A resumed run keeps the existing header.
            if (indexedOffset == offset) { //not resumed from break-point
                mbb.clear();
                mbb.put(magic);
            }
            DownloadLog.log("QDown", "executeInternal: 6");
            // resumed-from-broken-point offset relative to the beginning of original range
            long originOffset = indexedOffset - offset;
            // The Range header is inclusive at both ends: bytes=1400-1999 asks for 600 bytes.
            Request request = new Request.Builder()
                    .url(url)
                    .header("Range", String.format("bytes=%s-%s", indexedOffset, rangeEnd))
                    .build();

            Response response;
            try {
                response = DownloadExecutors.getInstance().getHttpClient().newCall(request).execute();
            } catch (IOException e) {
                // The meta file is closed before the failure reaches downloadWithRetry, which
                // opens it again on the next attempt.
                ras.close();
                throw e;
            }
            // Only a 206 holds this range; a 200 holds the file from byte 0, so it fits a range
            // that starts there, and an error status holds no file bytes at all.
            if (response.code() != 206 && (response.code() != 200 || indexedOffset != 0)) {
                response.close();
                ras.close();
                throw new IOException("Range:unexpected response " + response.code());
            }
            ResponseBody body = response.body();
            if (body == null) {
                throw new RuntimeException("NoRange:empty response body!!!");
            }
            InputStream inputStream = body.byteStream();
            DownloadLog.log("QDown", "executeInternal: 7" + " file->" + downloadFile.length());
            String dmode = dataFileMode();
            Log.d("QDown", "dataFileMode: " + dmode);
            RandomAccessFile dataFile = new RandomAccessFile(downloadFile, dmode);

            try {
                mbb.position(0);
                if (isMappedWrite()) {
                    // write through a mapped region of the data file covering this range
                    dataFile.setLength(fileLength);
                    MappedByteBuffer mappedWriteBuffer = dataFile.getChannel()
                            .map(FileChannel.MapMode.READ_WRITE, offset, task.getSize());
                    // The window begins at offset, so the position is relative to the range. For
                    // example, resuming at 1400 in range 1000..1999 starts writing at 400. A
                    // single mapping holds at most Integer.MAX_VALUE bytes, which bounds the range
                    // size.
                    mappedWriteBuffer.position((int) originOffset);

                    writeMapped(mbb, indexedOffset, inputStream, mappedWriteBuffer);
                } else {
                    dataFile.seek(offset + originOffset);
                    writeWithSeek(mbb, indexedOffset, inputStream, dataFile);
                }
            } finally {
                // All three handles are closed whether the copy finishes or throws, so a retry
                // opens new ones. The mapped buffers stay valid after their channels close.
                ras.close();
                dataFile.close();
                inputStream.close();
            }
        }
    }

    /**
     * Copies the body in chunks of up to 8192 bytes at the file pointer. After each chunk it
     * stores the new resume offset and reports the chunk size. The timing bookkeeping runs only
     * when timing is enabled.
     */
    private void writeWithSeek(MappedByteBuffer mbb, long indexedOffset, InputStream inputStream, RandomAccessFile dataFile) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        long totalRead = 0;
        long totalMetaWriteCost = 0;
        long totalFileWriteCost = 0;
        long currentTimestamp = 0;
        long writeStart = 0;
        DownloadLog.log("QDown", "executeInternal: 9");
        boolean timingEnabled = isTimingEnabled();
        while ((read = inputStream.read(buffer)) != -1) {
            if (timingEnabled) {
                writeStart = SystemClock.elapsedRealtime();
                DownloadLog.log("QDown", "loadData: data pos" + task.name + "-->" + dataFile.getFilePointer());
            }
            dataFile.write(buffer, 0, read);
            if (timingEnabled) {
                currentTimestamp = SystemClock.elapsedRealtime();
                totalFileWriteCost += currentTimestamp - writeStart;
            }
            totalRead += read;
            if (timingEnabled) {
                DownloadLog.log("QDown", "loadData: data pos" + task.name + "222");
            }
            // The offset is saved after its chunk is written, so a retry resumes after the last
            // complete chunk. For example, 1400 plus an 8192-byte chunk stores 9592.
            writeResumePoint(mbb, addOffset(indexedOffset, totalRead));
            if (timingEnabled) {
                totalMetaWriteCost += SystemClock.elapsedRealtime() - currentTimestamp;
            }
            DownloadRegistry.advance(taskId, read);
        }
        if (timingEnabled) {
            DownloadLog.log("QDown", "totalFileWriteCost " + task.name + " :" + totalFileWriteCost);
            DownloadLog.log("QDown", "totalMetaWriteCost " + task.name + " :" + totalMetaWriteCost);
        }
    }

    /**
     * Works like writeWithSeek, but puts chunks into the mapped window. A body longer than the
     * window makes put throw BufferOverflowException, which is not an IOException and so is not
     * retried.
     */
    private void writeMapped(MappedByteBuffer mbb, long indexedOffset, InputStream inputStream, MappedByteBuffer mappedWriteBuffer) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        long totalRead = 0;
        long totalMetaWriteCost = 0;
        long totalFileWriteCost = 0;
        long currentTimestamp = 0;
        long writeStart = 0;
        DownloadLog.log("QDown", "executeInternal: 9");
        MappedByteBuffer mappedBB = adaptBuffer(mappedWriteBuffer);
        boolean timingEnabled = isTimingEnabled();

        while ((read = inputStream.read(buffer)) != -1) {
            if (timingEnabled) {
                writeStart = SystemClock.elapsedRealtime();
                DownloadLog.log("QDown", "loadData: data pos" + task.name + "-->" + mappedBB.position());
            }
            mappedBB.put(buffer, 0, read);
            if (timingEnabled) {
                currentTimestamp = SystemClock.elapsedRealtime();
                totalFileWriteCost += currentTimestamp - writeStart;
            }
            totalRead += read;
            if (timingEnabled) {
                DownloadLog.log("QDown", "loadData: data pos" + task.name + "222");
            }
            writeResumePoint(mbb, addOffset(indexedOffset, totalRead));
            if (timingEnabled) {
                totalMetaWriteCost += SystemClock.elapsedRealtime() - currentTimestamp;
            }
            DownloadRegistry.advance(taskId, read);
        }
        if (timingEnabled) {
            DownloadLog.log("QDown", "totalFileWriteCost " + task.name + " :" + totalFileWriteCost);
            DownloadLog.log("QDown", "totalMetaWriteCost " + task.name + " :" + totalMetaWriteCost);
        }
    }

    private long addOffset(long indexedOffset, long totalRead) {
        return totalRead + indexedOffset;
    }


    /**
     * Returns the stored resume offset when the meta header carries the magic
     * and the offset lies beyond originOffset; otherwise originOffset.
     */
    private long readResumePoint(MappedByteBuffer mbb, long originOffset) {
        long indexedOffset = originOffset;
        try {
            byte[] header = new byte[headerLength];
            // The reads advance the buffer: first the header, then the long stored right after it
            // at index headerLength, where writeResumePoint puts it.
            mbb.get(header, 0, header.length);
            if (Arrays.equals(magic, header)) { //has range-resume marked
                long markOffset = mbb.getLong();
                // A stored offset at or below the range start is ignored. With start 1000, a
                // stored 900 keeps 1000, while a stored 1400 resumes from there.
                if (markOffset > originOffset) {
                    indexedOffset = markOffset;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return indexedOffset;
    }

    /**
     * Writes at an absolute index, leaving the buffer position and the magic header unchanged.
     */
    private static void writeResumePoint(MappedByteBuffer mbb, long indexedOffset) throws IOException {
        mbb.putLong(headerLength, indexedOffset);
    }

}
