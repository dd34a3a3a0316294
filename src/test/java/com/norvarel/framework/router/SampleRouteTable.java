package com.norvarel.framework.router;

import android.app.Activity;

import com.norvarel.framework.router.template.RouteTable;

import java.util.Map;

/**
 * The route table of the test module "sample": a path and a scheme url, both to SampleActivity.
 */
public class SampleRouteTable implements RouteTable {

    public static class SampleActivity extends Activity {
    }

    @Override
    public void handle(Map<String, Class<?>> routeTable) {
        // Both keys lead to one activity, so RouterTest reaches it by path and by scheme url.
        routeTable.put("/Sample/SampleActivity", SampleActivity.class);
        routeTable.put("words://game/detail", SampleActivity.class);
    }
}
