package com.norvarel.game.words.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import com.norvarel.game.words.DtuManager;
import com.norvarel.game.words.R;
import com.norvarel.game.words.main.MainActivity;
import com.norvarel.game.words.ui.X5WebViewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        JSONObject info = page.call("getGAppInfo", "null").getJSONObject("payload");
        assertEquals("YOUR_APP_ID", info.getString("appId"));
        assertEquals("game_ktccy", info.getString("appName"));
        assertEquals(DtuManager.getDtuType(app), info.getInt("dtuType"));
        assertEquals(2, info.getInt("infoVersion"));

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
        game.setSelected(false);
        main.view(R.id.game_container).setVisibility(View.GONE);
        main.call("goToGamePage", "null");
        assertTrue(game.isSelected());
        assertEquals(View.VISIBLE, main.view(R.id.game_container).getVisibility());
    }
}
