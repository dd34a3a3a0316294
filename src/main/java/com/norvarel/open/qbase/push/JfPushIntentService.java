package com.norvarel.open.qbase.push;

import android.content.Context;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTTransmitMessage;

/**
 * Receives what the push SDK delivers: the client id goes to the listener, a message to the
 * listener and to PushNotifier, which shows it.
 */
public class JfPushIntentService extends GTIntentService {

    @Override
    public void onReceiveClientId(Context context, String clientId) {
        PushRegistry.getCallback().onReceiveClientId(context, clientId);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage message) {
        byte[] payload = message.getPayload();
        // Messages without a payload are dropped; neither the listener nor the notifier sees them.
        if (payload != null) {
            // Decoded with the default charset, which on Android is UTF-8.
            String content = new String(payload);
            // The listener hears the message before the notification is shown.
            PushRegistry.getCallback().onReceiveData(context, content);
            PushNotifier.handleMessage(context, content, null);
        }
    }
}
