/*
 * Checks the push path from registration to the listener: a client id arrives, data messages
 * arrive, a shown notification is tapped, and the badge is cleared. Started services and stored
 * push preferences are cleared first so that init runs as on a fresh install. Services recorded by
 * Robolectric are then started by hand: the intent service's first start delivers the client id,
 * and deliver sends each payload through it. The events list records listener calls in order, so
 * the final assertion also checks that silent and shown messages both reach onReceiveData and that
 * the tap reaches onClickNotification with the message's extra.
 */
package com.norvarel.open.qbase.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final List<String> events = new ArrayList<>();

    @Test
    public void clientIdMessagesAndTapsReachTheListener() {
        Application app = RuntimeEnvironment.getApplication();
        // the app's start has registered push already: start over as a fresh install
        shadowOf(app).clearStartedServices();
        // Without this, the client id saved by the app's start would already be present and
        // bindAlias would succeed early.
        app.getSharedPreferences("getui_stand_in", Context.MODE_PRIVATE).edit().clear().commit();
        PushInitializer.init(app, new PushListener() {
            @Override
            public void onReceiveClientId(Context context, String clientId) {
                events.add("cid " + clientId);
            }

            @Override
            public void onClickNotification(Context context, boolean isOL, String msg) {
                events.add("click " + msg);
            }

            @Override
            public void onReceiveData(Context context, String msg) {
                events.add("data");
            }
        });
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // init creates the notification channel.
        assertNotNull(manager.getNotificationChannel("jf_push"));
        assertFalse(PushInitializer.bindAlias(app, "ann")); // no client id yet

        PushInitializer.registerServices(app);
        ShadowApplication shadowApp = shadowOf(app);
        // registerServices starts the core service first, then the intent service carrying the
        // client id.
        assertEquals(JfPushCoreService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
        Intent clientId = shadowApp.getNextStartedService();
        assertEquals(JfPushIntentService.class.getName(), clientId.getComponent().getClassName());
        // Running that start delivers the client id to the listener, after which an alias can be
        // bound.
        Robolectric.buildService(JfPushIntentService.class, clientId).create().startCommand(0, 1);
        assertTrue(PushInitializer.bindAlias(app, "ann"));

        // The silent message is reported as data but shows no notification, so only the second
        // message is shown.
        deliver("{\"title\":\"Hi\",\"content\":\"quiet\",\"extra\":\"e1\",\"silent\":true}");
        deliver("{\"title\":\"Hi\",\"content\":\"new level\",\"extra\":\"e2\"}");
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("new level", shown.get(0).extras.getString(Notification.EXTRA_TEXT));

        // The tap is simulated by launching JfPushClickActivity with the intent saved in the
        // notification's PendingIntent.
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        Robolectric.buildActivity(JfPushClickActivity.class, tap).create();
        // Order matters: client id, two data events, then the click carrying e2, the extra of the
        // shown message.
        assertEquals(Arrays.asList("cid " + PushManager.getInstance().getClientid(app), "data", "data", "click e2"), events);

        // The test makes the device match the launcher whose provider is registered on the next
        // line, then expects clearBadge to call that provider with a count of 0.
        ShadowBuild.setManufacturer("HUAWEI");
        ShadowSystemProperties.override("ro.build.hw_emui_api_level", "14");
        Robolectric.setupContentProvider(BadgeProvider.class, "com.huawei.android.launcher.settings");
        PushNotifier.clearBadge(app);
        assertEquals("change_badge " + app.getPackageName() + " 0", BadgeProvider.call);
    }

    public static class BadgeProvider extends ContentProvider {
        /**
         * Last call received, as "method package badgenumber". It is static because Robolectric
         * creates the provider instance.
         */
        static String call;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // badgenumber defaults to -1, so a call that leaves it out shows up as -1 rather than
            // 0.
            call = method + " " + extras.getString("package") + " " + extras.getInt("badgenumber", -1);
            return null;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private static void deliver(String message) {
        // The payload travels as the bytes of the JSON text under the SDK's payload extra.
        Intent intent = new Intent().putExtra(GTIntentService.EXTRA_PAYLOAD, message.getBytes());
        Robolectric.buildService(JfPushIntentService.class, intent).create().startCommand(0, 1);
    }
}
