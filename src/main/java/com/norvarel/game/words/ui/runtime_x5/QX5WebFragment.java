/*
 * Adds a toolbar to the base X5 web fragment: once the base view is set up, it finds the toolbar
 * inside the layout from getToolbarLayoutId, routes the toolbar's back action to this fragment,
 * paints the toolbar white and copies page title changes into it.
 */
package com.norvarel.game.words.ui.runtime_x5;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;

import com.norvarel.game.words.R;
import com.norvarel.qu.open.ui.toolbar.QToolBar;

public class QX5WebFragment extends AbstractX5WebViewFragment {

    private QToolBar toolbar;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initToolbar();
    }

    /**
     * If the layout or the toolbar is missing, the field stays null and onTitleChanged does
     * nothing.
     */
    private void initToolbar() {
        RelativeLayout toolbarLayout = getToolbarLayout();
        if (toolbarLayout != null) {
            toolbar = toolbarLayout.findViewById(R.id.q_toolbar);
            if (toolbar != null) {
                toolbar.setBackActionClickListener(this);
                toolbar.setBackgroundColor(getResources().getColor(R.color.q_white));
            }
        }
    }

    @Override
    protected int getToolbarLayoutId() {
        return R.layout.q_toolbar_layout;
    }

    @Override
    public void onTitleChanged(String title) {
        if (toolbar != null) {
            toolbar.setMainTitle(title);
        }
    }
}
