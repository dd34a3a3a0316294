package com.norvarel.game.words.ui;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's screens: a support FragmentActivity, so fragments and permission requests
 * work.
 */
public class BaseActivity extends FragmentActivity {
}
