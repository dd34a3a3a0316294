package com.norvarel.open.qbase.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The push SDK's core service, run in the app's own process so the SDK keeps its connection.
 */
public class JfPushCoreService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // null means no client can bind; the service runs only when started.
        return null;
    }
}
