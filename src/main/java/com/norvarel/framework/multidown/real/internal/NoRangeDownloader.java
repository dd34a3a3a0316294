/*
 * Fetches a whole file with one plain GET and no resume. An existing target is deleted and
 * recreated first. The body is streamed to the file in reads of up to 8192 bytes, and each read's
 * size is added to DownloadRegistry under taskId. A missing body or a non-2xx status fails before
 * any body bytes are written.
 */
package com.norvarel.framework.multidown.real.internal;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

import com.norvarel.framework.multidown.real.registry.DownloadRegistry;
import com.norvarel.framework.multidown.tools.DownloadFileUtils;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class NoRangeDownloader extends AbstractDownloader implements Callable {

    public NoRangeDownloader(String taskId, String url, TaskInfo taskInfo) {
        super(taskId, url, taskInfo);
    }

    @Override
    public Object call() throws Exception {
        return download();
    }

    public File download() throws Exception {
        File target = task.file;
        // An absent target is not created here; Okio.sink creates it when it opens the file.
        if (target.exists()) {
            DownloadFileUtils.deleteFile(target, "NoRange:Error delete decayed download file");
            DownloadFileUtils.createFile(target, "NoRange:Error create download file");
        }

        Request request = new Request.Builder()
                .url(url)
                .build();

        Response response = DownloadExecutors.getInstance().getHttpClient().newCall(request).execute();
        ResponseBody body = response.body();

        if (body == null) {
            throw new RuntimeException("NoRange:empty response body!!!");
        }
        // An error status carries an error page, not the file.
        if (!response.isSuccessful()) {
            body.close();
            throw new IOException("NoRange:unexpected response " + response.code());
        }
        Source source = Okio.source(body.byteStream());
        BufferedSink sink = Okio.buffer(Okio.sink(target));
        long current;
        try {
            // Flushing after every read pushes the bytes to the file before their count is
            // reported, so reported progress does not run ahead of the written data.
            while ((current = source.read(sink.buffer(), 8192)) != -1) {
                sink.flush();
                DownloadRegistry.advance(taskId, current);
            }
        } finally {
            // The streams, and with the source the response, are closed even when a read or
            // write fails.
            source.close();
            sink.close();
        }
        return target;
    }

}
