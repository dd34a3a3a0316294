/*
 * Fills a caller-supplied route table with four path keys, each mapped to an activity class. Under
 * the Map contract, a key that is already present gets its class replaced.
 */
package com.norvarel.framework.router;

import com.norvarel.framework.router.template.RouteTable;
import com.norvarel.game.words.main.MainActivity;
import com.norvarel.game.words.ui.LauncherActivity;
import com.norvarel.game.words.ui.WebViewActivity;
import com.norvarel.game.words.ui.X5WebViewActivity;

import java.util.Map;

public class AppRouteTable implements RouteTable {
    @Override
    public void handle(Map<String, Class<?>> routeTable) {
        routeTable.put("/Game/WebViewActivity", WebViewActivity.class);
        routeTable.put("/Game/X5WebViewActivity", X5WebViewActivity.class);
        routeTable.put("/Game/LaunchActivity", LauncherActivity.class);
        routeTable.put("/Game/MainActivity", MainActivity.class);
    }
}
