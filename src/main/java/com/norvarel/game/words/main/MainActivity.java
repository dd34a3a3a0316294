/*
 * Adds a row of bottom tabs to the web view host. At creation it records itself in a static slot,
 * wires each tab's click to switchTabByFlag with that tab's tag, and selects "game".
 * switchTabByFlag marks only the matching tab selected and shows the game container only for
 * "game". finishPage closes whichever instance is recorded.
 */
package com.norvarel.game.words.main;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.norvarel.game.words.R;
import com.norvarel.game.words.ui.X5WebViewActivity;

/**
 * The game page above the bottom tabs; each tab's tag is its flag ("game"). finishPage closes it,
 * e.g. when the user signs in again or out.
 */
public class MainActivity extends X5WebViewActivity implements TabsVisibilityController {

    private static MainActivity current;

    private ViewGroup tabs;

    public static void finishPage() {
        if (current != null) {
            current.finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A later instance replaces an earlier one in the slot, so finishPage acts on the most
        // recently created page.
        current = this;
        tabs = (ViewGroup) findViewById(R.id.main_tabs);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            final View tab = tabs.getChildAt(i);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchTabByFlag((String) tab.getTag());
                }
            });
        }
        switchTabByFlag("game");
    }

    @Override
    public void setTabsVisibility(boolean visible) {
        tabs.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean getTabsVisibility() {
        return tabs.getVisibility() == View.VISIBLE;
    }

    @Override
    public void switchTabByFlag(String flag) {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            View tab = tabs.getChildAt(i);
            tab.setSelected(flag.equals(tab.getTag()));
        }
        findViewById(R.id.game_container).setVisibility("game".equals(flag) ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        // A newer MainActivity may already hold the slot; clearing it without this check would
        // make finishPage miss that instance.
        if (current == this) {
            current = null;
        }
        super.onDestroy();
    }
}
