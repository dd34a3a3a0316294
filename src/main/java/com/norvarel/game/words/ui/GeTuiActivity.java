package com.norvarel.game.words.ui;

import android.app.Activity;
import android.os.Bundle;

/**
 * The push SDK starts this when it wakes the app, to keep its process alive; it shows nothing and
 * closes at once.
 */
public class GeTuiActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishing in onCreate closes the activity before it is shown.
        finish();
    }
}
