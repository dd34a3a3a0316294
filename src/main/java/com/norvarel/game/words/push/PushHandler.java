package com.norvarel.game.words.push;

import android.content.Context;
import android.content.Intent;

import com.norvarel.framework.core.log.Logger;
import com.norvarel.open.qbase.account.UserSession;
import com.norvarel.open.qbase.push.PushInitializer;
import com.norvarel.open.qbase.push.PushListener;

/**
 * The app's side of push: once the device has a client id, the signed-in user is bound to it as
 * the alias; a tapped notification brings the app to the front.
 */
public class PushHandler implements PushListener {

    private static final String TAG = "PushHandler";

    @Override
    public void onReceiveClientId(Context context, String clientId) {
        Logger.info(TAG, "clientId = " + clientId);
        // Only a signed-in user is bound, with the user name as the alias. A sign-in after the id
        // arrives is not bound here.
        if (UserSession.isLoggedIn()) {
            PushInitializer.bindAlias(context, UserSession.getUserName());
        }
    }

    @Override
    public void onClickNotification(Context context, boolean isOL, String msg) {
        // getLaunchIntentForPackage can return null, hence the check. NEW_TASK is needed because
        // the context need not be an Activity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public void onReceiveData(Context context, String msg) {
        Logger.info(TAG, "data = " + msg);
    }
}
