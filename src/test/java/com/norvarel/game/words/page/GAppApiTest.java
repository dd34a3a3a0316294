/*
 * Opens game pages in their host activities through GamePage and calls GAppApi methods by name
 * with JSON strings, as the page would. The tests check each answer's payload or errcode and the
 * effect on the host. They cover app info, cache size and clearing, bottom tab visibility and
 * switching to the game on MainActivity, and an image upload from the album permission through the
 * album result to a local BackendServer.
 */
package com.norvarel.game.words.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.norvarel.backend.BackendServer;
import com.norvarel.framework.core.utils.JSONUtils;
import com.norvarel.game.words.DtuManager;
import com.norvarel.game.words.R;
import com.norvarel.game.words.main.MainActivity;
import com.norvarel.game.words.ui.X5WebViewActivity;
import com.norvarel.open.biz.account.UserModel;
import com.norvarel.open.qbase.account.UserSession;
import com.norvarel.qu.open.QApp;
import com.norvarel.qu.open.WebBridgeTest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The page's app APIs (GAppApi), called from the game page as the page calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class GAppApiTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void appInfoAndCache() throws Exception {
        GamePage page = GamePage.open(X5WebViewActivity.class);
        // "null" is the params string, and each answer carries its result under payload.
        JSONObject info = page.call("getGAppInfo", "null").getJSONObject("payload");
        assertEquals("YOUR_APP_ID", info.getString("appId"));
        assertEquals("game_ktccy", info.getString("appName"));
        assertEquals(DtuManager.getDtuType(app), info.getInt("dtuType"));
        assertEquals(2, info.getInt("infoVersion"));

        // A 4096-byte file in the cache directory makes the reported size nonzero, and clearCache
        // must delete it.
        File junk = new File(app.getCacheDir(), "junk");
        try (FileOutputStream out = new FileOutputStream(junk)) {
            out.write(new byte[4096]);
        }
        assertTrue(page.call("getCache", "null").getJSONObject("payload").getString("totalSize").endsWith("KB"));
        page.call("clearCache", "null");
        assertFalse(junk.exists());

        // this host has no bottom tabs
        assertFalse(page.call("getBottomTabsVisible", "null").getJSONObject("payload").getBoolean("status"));
    }

    @Test
    public void bottomTabsOnTheMainPage() throws Exception {
        GamePage main = GamePage.open(MainActivity.class, "mode", "single", "disable_stack", "true");
        View tabs = main.view(R.id.main_tabs);
        assertTrue(main.call("getBottomTabsVisible", "null").getJSONObject("payload").getBoolean("status"));
        main.call("setBottomTabsVisible", "{\"status\":false}");
        assertEquals(View.GONE, tabs.getVisibility());
        assertFalse(main.call("getBottomTabsVisible", "null").getJSONObject("payload").getBoolean("status"));
        // no params: still answered, nothing changes
        assertEquals(0, main.call("setBottomTabsVisible", "null").getInt("errcode"));
        main.call("setBottomTabsVisible", "{\"status\":true}");
        assertEquals(View.VISIBLE, tabs.getVisibility());

        View game = ((ViewGroup) tabs).getChildAt(0);
        // The game tab is deselected and its container hidden first, so goToGamePage has to
        // reselect and show them.
        game.setSelected(false);
        main.view(R.id.game_container).setVisibility(View.GONE);
        main.call("goToGamePage", "null");
        assertTrue(game.isSelected());
        assertEquals(View.VISIBLE, main.view(R.id.game_container).getVisibility());
    }

    /** The page's image upload: the host hands back the album permission and the album's photo. */
    @Test
    public void imageUploadAnswersThePage() throws Exception {
        BackendServer server = BackendServer.start();
        try {
            UserSession.setCurrentUser(JSONUtils.fromJson("{\"userId\":\"u1\",\"token\":\"t1\"}", UserModel.class));
            GamePage page = GamePage.open(X5WebViewActivity.class);
            String[] permission = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            // send returns the request's id. The host then gets a denied result for request code
            // 100, and the answer to that id carries errcode 100.
            String denied = WebBridgeTest.send(page.web, "uploadImageToServices", "{\"biz\":\"avatar\"}");
            page.activity.onRequestPermissionsResult(100, permission, new int[]{PackageManager.PERMISSION_DENIED});
            assertEquals(100, WebBridgeTest.answer(page.web, denied).getInt("errcode"));

            // With the permission granted, the second call goes straight to the album, whose
            // result is fed back as the chosen file's Uri.
            shadowOf(app).grantPermissions(permission);
            File photo = File.createTempFile("album", ".png");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                // A real 40×30 PNG, so the picked file decodes as an image.
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            String picked = WebBridgeTest.send(page.web, "uploadImageToServices", "{\"biz\":\"avatar\"}");
            ShadowActivity.IntentForResult album = shadowOf(page.activity).getNextStartedActivityForResult();
            shadowOf(page.activity).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
            String url = WebBridgeTest.answer(page.web, picked).getJSONObject("payload").getString("url");
            // The answered URL lies under the server's qapp-image path for this app's native id.
            assertTrue(url, url.startsWith(server.url("/qapp-image/image/" + QApp.getNativeId() + "/")));
        } finally {
            server.stop();
        }
    }
}
