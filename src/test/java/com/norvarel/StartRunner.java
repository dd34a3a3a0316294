/*
 * Drives the app's start flow end to end. It starts BackendServer, points the update and OAuth
 * URLs at it, gives the phone a SIM, and resolves the launcher activity from the manifest. A loop
 * then launches each activity the app starts, answering permission requests and pumping the main
 * looper. The loop ends when no launch is pending and either 20 s have passed since the last
 * launch or 60 s since the loop began. Every screen is drawn to a PNG named by its order and
 * class.
 */
package com.norvarel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.telephony.TelephonyManager;
import android.view.View;

import com.norvarel.backend.BackendServer;
import com.norvarel.backend.LoginEndpoints;
import com.norvarel.backend.UpdateEndpoints;
import com.norvarel.game.common.upgrade.UpgradeUrls;
import com.norvarel.open.qbase.qapp.QAppLocaleBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the app as Android would, on Robolectric, against the stand-in back end: the manifest's
 * application has started; the manifest's launcher activity is launched on a phone with a SIM;
 * the permissions it asks for are granted; each activity the app starts is launched in turn. Each
 * screen is saved to target/screens/ and the screens reached are printed.
 * Run: mvn -q test -Dtest=StartRunner
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartRunner {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BackendServer server = BackendServer.start();
        // These static URLs are set before any activity launches, so the very first requests
        // already reach the local server.
        UpgradeUrls.UPDATE_URL = server.url(UpdateEndpoints.CHECK_PATH);
        QAppLocaleBridge.OAUTH_URL = server.url(LoginEndpoints.OAUTH_PATH);
        // The server's latest version is the installed versionName, read from the package info.
        UpdateEndpoints.latestVersion = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Giving the telephony shadow an operator and a line number makes the device look like a
        // phone with a SIM.
        shadowOf(telephony).setSimOperator("46001");
        shadowOf(telephony).setLine1Number("13800138000");

        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Takes the first MAIN/LAUNCHER activity in this package; if the manifest declares none,
        // get(0) throws.
        intent.setClassName(app, app.getPackageManager().queryIntentActivities(intent, 0).get(0).activityInfo.name);
        File dir = new File("target/screens");
        dir.mkdirs();
        List<String> reached = new ArrayList<>();
        long quietUntil = 0;
        Activity activity = null;
        ShadowActivity.PermissionsRequest answered = null;
        // Example: a launch at 5 s sets quietUntil to 25 s, so the loop stops at 25 s unless
        // another activity starts first; a pending intent keeps it running even past the 60 s
        // limit.
        for (long end = System.currentTimeMillis() + 60000; intent != null || System.currentTimeMillis() < Math.min(end, quietUntil); ) {
            if (intent != null) {
                if (activity != null) {
                    // Saves the outgoing screen before it is replaced; with reached = [A],
                    // launching B saves "1-A.png", and B later becomes "2-B.png".
                    save(activity, new File(dir, reached.size() + "-" + activity.getClass().getSimpleName() + ".png"));
                }
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                // setup runs create, start and resume and makes the activity visible, so it can be
                // drawn.
                activity = Robolectric.buildActivity(type, intent).setup().get();
                reached.add(type.getSimpleName());
                // Every launch restarts the 20 s quiet window.
                quietUntil = System.currentTimeMillis() + 20000;
            }
            // Runs what is due now, sleeps so other threads can post results, then advances the
            // looper clock 50 ms so that short delayed work also runs.
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
            // The shadow keeps returning its last request, so the identity check answers each
            // request only once.
            if (asked != null && asked != answered) {
                answered = asked;
                // Permissions are granted app-wide, so later permission checks agree, and the
                // activity then gets an all-granted result for every permission it asked for.
                shadowOf(app).grantPermissions(asked.requestedPermissions);
                int[] granted = new int[asked.requestedPermissions.length];
                java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
            }
            intent = shadowOf(app).getNextStartedActivity();
            // An intent with no component names no class, and Class.forName would fail on it.
            if (intent != null && intent.getComponent() == null) {
                // an outside app's page (a view intent): not this app's screen
                intent = null;
            }
        }
        // The launcher intent guarantees at least one pass through the loop, so activity is
        // non-null when the last screen is saved.
        save(activity, new File(dir, reached.size() + "-" + activity.getClass().getSimpleName() + ".png"));
        System.out.println("Screens reached: " + String.join(" -> ", reached));
        server.stop();
    }

    /**
     * Draws the decor view into a bitmap of its own size; a zero width or height would make
     * createBitmap throw.
     */
    private static void save(Activity activity, File file) throws Exception {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
