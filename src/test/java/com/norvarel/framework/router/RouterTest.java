/*
 * Initializes Router with three module names, then routes four kinds of target from the
 * application context and reads each started Intent from Robolectric's shadow. The targets are a
 * registered path with a Bundle of extras, a scheme URL whose query becomes extras, and an
 * implicit market Uri that a registered ResolveInfo can handle. Two URLs with no route must make
 * go return false. SampleExtends and SampleRouteTable supply the sample module.
 */
package com.norvarel.framework.router;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RouterTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void initializeLoadsTheModulesThenAPathASchemeUrlAndAnImplicitUriOpenWithTheirExtras() {
        // the modules MultiDexApplication registers, and the test module
        Router.initialize(new Configuration.Builder().registerModules("module_allspark", "app", "sample").build());
        // inits is 1, so initialize ran the sample module's init exactly once.
        assertEquals(1, SampleExtends.inits);

        RouteRequest request = Router.build("/Sample/SampleActivity");
        Bundle extras = new Bundle();
        extras.putString("from", "test");
        request.setExtras(extras);
        assertTrue(request.go(app));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(SampleRouteTable.SampleActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("test", intent.getStringExtra("from"));
        // The intent is started from an Application, not an Activity, and Android needs
        // FLAG_ACTIVITY_NEW_TASK for that.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        assertTrue(Router.build("words://game/detail/?id=7&tag=a&tag=b").go(app));
        intent = shadowOf(app).getNextStartedActivity();
        assertEquals(SampleRouteTable.SampleActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("7", intent.getStringExtra("id"));
        assertArrayEquals(new String[]{"a", "b"}, intent.getStringArrayExtra("tag"));

        Uri market = Uri.parse("market://details?id=words");
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store";
        store.activityInfo.name = "store.Details";
        // Without this resolve entry, the VIEW intent for the market Uri would have no handler in
        // the shadow package manager.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, market), store);
        assertTrue(Router.build(market.toString()).go(app));
        intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(market, intent.getData());
        assertEquals("words", intent.getStringExtra("id"));

        // This https URL has no table entry and no resolver, so go returns false; the next URL has
        // the scheme but an unknown path.
        assertFalse(Router.build("https://example.com/?id=1").go(app));
        assertFalse(Router.build("words://game/other").go(app));
    }
}
