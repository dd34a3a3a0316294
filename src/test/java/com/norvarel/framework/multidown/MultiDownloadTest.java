/*
 * Checks DownloadHub under Robolectric against a local BackendServer that each test starts, then
 * stops in a finally block. The first test serves the same 1500000 random bytes from a
 * range-capable path and from a plain one. For each download it waits on a latch, compares the
 * file byte for byte and checks the GET requests: three Range parts for the ranged path and one
 * request without Range for the plain path. The second test makes every content request fail and
 * expects onError with no target file left behind.
 */
package com.norvarel.framework.multidown;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norvarel.backend.BackendServer;
import com.norvarel.framework.core.common.App;
import com.norvarel.framework.multidown.real.DownloadCallback;
import com.norvarel.framework.multidown.real.DownloadRequest;
import com.norvarel.framework.multidown.real.internal.DownloadHub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MultiDownloadTest {

    @Test
    public void aServerWithRangesGetsThreePartsAndOneWithoutAPlainGet() throws Exception {
        App.setApplicationContext(RuntimeEnvironment.getApplication());
        BackendServer server = BackendServer.start();
        // 1500000 bytes, split into the three 500000-byte ranges asserted at the end.
        byte[] data = new byte[1500000];
        new Random(3).nextBytes(data);
        List<String> gets = new CopyOnWriteArrayList<>();
        for (String path : new String[]{"/ranged", "/plain"}) {
            // Each route lambda captures its own path from the loop, so both routes share one
            // handler body.
            server.route(path, ex -> {
                // Only GETs are recorded, so any HEAD probe stays out of the list.
                if ("GET".equals(ex.getRequestMethod())) {
                    gets.add(path + " " + ex.getRequestHeaders().getFirst("Range"));
                }
                // Range support is on only for /ranged; the final assertion shows the ranged path
                // fetched in three parts and the plain path in one.
                BackendServer.sendFile(ex, data, "application/octet-stream", path.equals("/ranged"));
            });
        }
        try {
            for (String path : new String[]{"/ranged", "/plain"}) {
                File target = new File(RuntimeEnvironment.getApplication().getFilesDir(), "down" + path + ".bin");
                List<String> heard = new CopyOnWriteArrayList<>();
                // Counted down by either outcome, so a failure ends the wait instead of running
                // into the timeout.
                CountDownLatch finished = new CountDownLatch(1);
                DownloadHub.submit(new DownloadRequest(server.url(path), target.getPath()), new DownloadCallback() {
                    @Override
                    public void onProgress(long loaded, long total) {
                        // Only the final event is kept: loaded equals total once all 1500000 bytes
                        // are in.
                        if (loaded == total) {
                            heard.add("progress " + loaded);
                        }
                    }

                    @Override
                    public void onComplete(String p) {
                        heard.add("complete " + p);
                        finished.countDown();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        heard.add("error " + throwable);
                        finished.countDown();
                    }
                });
                // Fails the test if neither callback fires within 20 seconds.
                assertTrue(finished.await(20, TimeUnit.SECONDS));
                // Exactly one final progress event, then completion with the target path, and no
                // error.
                assertEquals("[progress 1500000, complete " + target.getPath() + "]", heard.toString());
                assertArrayEquals(data, Files.readAllBytes(target.toPath()));
            }
        } finally {
            server.stop();
        }
        // The parts are fetched concurrently, so their arrival order varies; sort(null) uses
        // String order, which is lexical, so bytes=1000000-1499999 sorts before
        // bytes=500000-999999 because '1' comes before '5'.
        gets.sort(null);
        assertEquals("[/plain null, /ranged bytes=0-499999, /ranged bytes=1000000-1499999, /ranged bytes=500000-999999]", gets.toString());
    }

    @Test
    public void anErrorStatusEndsInAnErrorAndNoFile() throws Exception {
        App.setApplicationContext(RuntimeEnvironment.getApplication());
        BackendServer server = BackendServer.start();
        // /ranged offers ranges on HEAD, then fails each range
        for (String path : new String[]{"/ranged", "/plain"}) {
            server.route(path, ex -> {
                if (path.equals("/ranged") && "HEAD".equals(ex.getRequestMethod())) {
                    BackendServer.sendFile(ex, new byte[1500000], "application/octet-stream", true);
                } else {
                    // 503 for the ranged parts and 404 for /plain, so both the split path and the
                    // single-request path meet an error status.
                    BackendServer.send(ex, path.equals("/ranged") ? 503 : 404, "text/plain", "failed".getBytes());
                }
            });
        }
        try {
            for (String path : new String[]{"/ranged", "/plain"}) {
                File target = new File(RuntimeEnvironment.getApplication().getFilesDir(), "fail" + path + ".bin");
                // Holds the outcome; the latch has a count of one, so the first callback releases
                // the wait.
                String[] heard = new String[1];
                CountDownLatch finished = new CountDownLatch(1);
                DownloadHub.submit(new DownloadRequest(server.url(path), target.getPath()), new DownloadCallback() {
                    @Override
                    public void onProgress(long loaded, long total) {
                    }

                    @Override
                    public void onComplete(String p) {
                        heard[0] = "complete";
                        finished.countDown();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        heard[0] = "error";
                        finished.countDown();
                    }
                });
                assertTrue(finished.await(20, TimeUnit.SECONDS));
                // The path is the assertion message, so a failure names the route that went wrong.
                assertEquals(path, "error", heard[0]);
                // No file may remain at the target after the error, whether partial or whole.
                assertFalse(target.exists());
            }
        } finally {
            server.stop();
        }
    }
}
