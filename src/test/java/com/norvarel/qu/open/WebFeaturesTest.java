/*
 * More Robolectric tests of the same bridge, all on the system page of a QWebViewActivity, using
 * WebBridgeTest's send and answer. They cover the image viewer, album uploads to a local backend
 * that need a signed-in user, share and openApp intents, DownloadManager progress and install, and
 * TodayStepCounter's saved baseline. jpeg writes random-noise JPEG temp files, fetch reads back
 * what a URL serves, and pickFromAlbum plays the user's choice in the album a page upload opens.
 */
package com.norvarel.qu.open;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.norvarel.backend.BackendServer;
import com.norvarel.backend.LoginEndpoints;
import com.norvarel.framework.core.utils.SpUtils;
import com.norvarel.open.biz.login.LoginApi;
import com.norvarel.open.biz.login.callback.ApiCallback;
import com.norvarel.open.qbase.account.UserSession;
import com.norvarel.qu.open.stepcounter.TodayStepCounter;
import com.norvarel.qu.open.ui.QWebImageActivity;
import com.norvarel.qu.open.utlis.UploadFileManager;
import com.norvarel.qu.open.web.bridge.BaseBridgeManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.norvarel.qu.open.WebBridgeTest.answer;
import static com.norvarel.TestWait.await;
import static com.norvarel.qu.open.WebBridgeTest.send;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode lets Bitmap compress and BitmapFactory decode real pixel data, which jpeg
 * and the scaled-width check rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebFeaturesTest {

    private QWebViewActivity activity;
    private WebView page;

    @Before
    public void setUp() {
        Intent intent = new Intent().putExtra(Const.WEBVIEW_URL, "https://127.0.0.1/page.html");
        activity = Robolectric.buildActivity(QWebViewActivity.class, intent).setup().get();
        page = activity.webView;
    }

    /**
     * Direct access to the page's bridge, for APIs that answer synchronously.
     */
    private BaseBridgeManager bridge() {
        return (BaseBridgeManager) shadowOf(page).getJavascriptInterface(BaseBridgeManager.BRIDGE_NAME);
    }

    @Test
    public void showImagesOpensTheViewer() throws Exception {
        String links = "[\"\",\"http://127.0.0.1:9/a.jpg\",\"http://127.0.0.1:9/b.jpg\"]";
        // position 2 points at the third link.
        assertEquals(0, answer(page, send(page, "showImages", "{\"links\":" + links + ",\"position\":2}")).getInt("errcode"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        QWebImageActivity viewer = Robolectric.buildActivity(QWebImageActivity.class, intent).setup().get();
        TextView title = viewer.findViewById(R.id.text_title);
        // the empty link gets no page, so the third link is the second of two pages
        assertEquals("2/2", title.getText().toString());
        ((ViewPager) viewer.findViewById(R.id.aip_viewpager)).setCurrentItem(0);
        // Swiping to the first page shows it as 1 of 2.
        assertEquals("1/2", title.getText().toString());
        // nothing answers on port 9: the page shows its failure panel
        View failed = viewer.findViewById(R.id.ll_download_fail);
        await(() -> failed.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, failed.getVisibility());
        // The back action finishes the viewer.
        viewer.onBack(title);
        assertTrue(viewer.isFinishing());
        // a viewer the system recreates (a rotation) still shows its image
        send(page, "showImages", "{\"links\":[\"" + Uri.fromFile(jpeg(40, 30)) + "\"]}");
        // recreate() destroys and rebuilds the viewer as a rotation would; it must still load the
        // image from its intent.
        QWebImageActivity rotated = Robolectric.buildActivity(QWebImageActivity.class, shadowOf(activity).getNextStartedActivity()).setup().recreate().get();
        View loading = rotated.findViewById(R.id.ll_loading);
        // The loading panel hides and the failure panel stays hidden, so the local file loaded.
        await(() -> loading.getVisibility() == View.GONE);
        assertEquals(View.GONE, rotated.findViewById(R.id.ll_download_fail).getVisibility());
        // no links, or a page whose activity is gone: an error answers the page
        assertEquals(1001, answer(page, send(page, "showImages", "{\"position\":1}")).getInt("errcode"));
        activity.finish();
        // Once the activity is finishing, the same valid request answers 1002.
        assertEquals(1002, answer(page, send(page, "showImages", "{\"links\":" + links + "}")).getInt("errcode"));
    }

    @Test
    public void albumImageIsUploadedAndItsUrlAnswersThePage() throws Exception {
        BackendServer server = BackendServer.start();
        try {
            // With no data at all the call answers 1000.
            assertEquals(1000, answer(page, send(page, "uploadImageToServices", "null")).getInt("errcode"));
            String[] permission = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            String denied = send(page, "uploadImageToServices", "{\"biz\":\"avatar\"}");
            // A denial for request code 100 answers the waiting upload with errcode 100.
            activity.onRequestPermissionsResult(100, permission, new int[]{PackageManager.PERMISSION_DENIED});
            assertEquals(100, answer(page, denied).getInt("errcode"));

            // not signed in: no token, and the waiting file is dropped
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
            File photo = jpeg(800, 600);
            // The photo is picked but there is no token, so the upload answers 5.
            assertEquals(5, answer(page, pickFromAlbum(photo)).getInt("errcode"));

            // two uploads waiting for one token: each manager hears about its own file only
            LoginApi.getInstance().wxLogin(activity, LoginEndpoints.wxConsent("wx-upload", "Bo"), new ApiCallback<Object>() {
                public void onSuccess(Object result) {}
                public void onFailed(Throwable error) {}
                public void onCancel() {}
            });
            await(UserSession::isLoggedIn);
            // A thread-safe list, since the test thread reads it while the upload callbacks add to
            // it.
            List<String> results = new CopyOnWriteArrayList<>();
            File[] files = {jpeg(40, 30), jpeg(30, 40)};
            for (File file : files) {
                // Each file gets its own manager, so each callback must report only its own file.
                UploadFileManager manager = new UploadFileManager();
                manager.setBiz("feed");
                manager.setCallback((url, code) -> results.add(file.getName() + " " + code + " " + url));
                manager.uploadFiles(file.getPath(), 100);
            }
            await(() -> results.size() >= 2);
            assertEquals(2, results.size());
            for (File file : files) {
                String[] result = results.get(results.get(0).startsWith(file.getName()) ? 0 : 1).split(" ");
                assertEquals(file.getName() + " 0", result[0] + " " + result[1]);
                // These small files come back byte for byte as written.
                assertArrayEquals(Files.readAllBytes(file.toPath()), fetch(result[2]));
            }

            // the page's photo, over 150 KB, is scaled down before the upload
            String url = answer(page, pickFromAlbum(photo)).getJSONObject("payload").getString("url");
            // Stored images are served under /qapp-image/image/<native id>/ on the backend.
            assertTrue(url, url.startsWith(server.url("/qapp-image/image/" + QApp.getNativeId() + "/")));
            byte[] stored = fetch(url);
            // The 800-pixel-wide photo comes back narrower, so it was scaled before the upload.
            assertTrue(BitmapFactory.decodeByteArray(stored, 0, stored.length).getWidth() < 800);
        } finally {
            server.stop();
        }
    }

    /** The page asks for an upload and the user picks the photo in the album. */
    private String pickFromAlbum(File photo) {
        String callback = send(page, "uploadImageToServices", "{\"biz\":\"avatar\"}");
        // The upload opens the album for a result with request code 1000.
        ShadowActivity.IntentForResult album = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1000, album.requestCode);
        // RESULT_OK with the photo's file URI as data plays the user's pick.
        shadowOf(activity).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        return callback;
    }

    private static File jpeg(int width, int height) throws Exception {
        int[] pixels = new int[width * height];
        // Seeded by the width, so equal sizes give equal pixels, and 40x30 and 30x40 still differ.
        // Random noise compresses poorly, which keeps the 800x600 photo large.
        Random random = new Random(width);
        for (int i = 0; i < pixels.length; i++) {
            // The high byte sets full alpha; the random 24 bits fill red, green and blue.
            pixels[i] = 0xFF000000 | random.nextInt(0xFFFFFF);
        }
        File file = File.createTempFile("album", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 keeps the JPEG as large as it gets.
            Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    private static byte[] fetch(String url) throws Exception {
        // Reads the whole response in 8 KB chunks until read returns -1.
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    @Test
    public void shareAndOpenAppGoOutAsIntents() throws Exception {
        JSONObject shared = answer(page, send(page, "share", "{\"title\":\"Words\",\"link\":\"https://127.0.0.1/s\",\"target\":2}")).getJSONObject("payload");
        // The target comes back as the payload's type, along with the shared object.
        assertEquals(2, shared.getInt("type"));
        assertEquals(0, shared.getInt("code"));
        assertEquals("Words", shared.getJSONObject("object").getString("title"));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The share leaves as a chooser wrapping an ACTION_SEND whose text is the title, a
        // newline, then the link.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Words\nhttps://127.0.0.1/s", send.getStringExtra(Intent.EXTRA_TEXT));

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.reader");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.reader";
        info.activityInfo.name = "com.example.reader.Main";
        // Teaches the shadow package manager a launcher activity for the package, which openApp
        // then starts.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(launcher, info);
        assertEquals(0, answer(page, send(page, "openApp", "{\"packageName\":\"com.example.reader\"}")).getInt("errcode"));
        assertEquals("com.example.reader.Main", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void downloadReportsProgressAndInstallsTheFinishedFile() throws Exception {
        File apk = new File(activity.getExternalFilesDir(null), "game.apk");
        JSONObject started = new JSONObject(bridge().call("downloadFile",
                "{\"data\":{\"url\":\"http://127.0.0.1/game.apk\",\"filePath\":\"" + apk.getPath() + "\"}}"));
        // The downloadId is the DownloadManager request id, so it parses as a long.
        String id = started.getJSONObject("data").getJSONObject("payload").getString("downloadId");
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(Long.parseLong(id)));
        // the system's download, a quarter through
        request.setTotalSize(2000);
        request.setBytesSoFar(500);
        JSONObject progress = answer(page, send(page, "downloadFileAsync", "{\"action\":\"progress\",\"downloadId\":\"" + id + "\"}"));
        assertEquals(25, progress.getJSONObject("payload").getInt("progress"));

        // The file must exist with its full size before the system reports the download complete.
        Files.write(apk.toPath(), new byte[2000]);
        request.setBytesSoFar(2000);
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The completion broadcast, handled once the main looper is idle, starts the install.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, Long.parseLong(id)));
        ShadowLooper.idleMainLooper();
        // The installer is started from the application context, so it is read from the
        // application's shadow.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void todaysStepsKeepTheirBaselineAcrossARebootAndARestart() {
        Context context = RuntimeEnvironment.getApplication();
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        // a baseline from the same day of last month is not today's
        SpUtils.putValue(context, "key_record_step_date", (long) TodayStepCounter.getCurrentDay() - 100);
        // A baseline of 100 saved under a stale date.
        SpUtils.putValue(context, "key_record_step_counter", 100);
        TodayStepCounter counter = new TodayStepCounter(context);
        // On a stale date the first reading, 150, becomes today's baseline, so the count is 0.
        counter.onSensorChanged(SensorEventBuilder.newBuilder(sensor, new float[]{150}).build());
        assertEquals(0, counter.getTodayStepCount());
        // a reboot restarts the sensor from 0; a new process goes on from the same baseline
        counter.onSensorChanged(SensorEventBuilder.newBuilder(sensor, new float[]{30}).build());
        // 30 is below the baseline of 150, so it is taken as a restart from 0 and counts fully.
        assertEquals(30, counter.getTodayStepCount());
        TodayStepCounter restarted = new TodayStepCounter(context);
        restarted.onSensorChanged(SensorEventBuilder.newBuilder(sensor, new float[]{45}).build());
        // A new counter reads the saved state and continues: 45 steps after the reboot.
        assertEquals(45, restarted.getTodayStepCount());
    }
}
