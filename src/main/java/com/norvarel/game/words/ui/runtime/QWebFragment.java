/*
 * Adds a white title bar to the base web fragment: after the base view setup it finds the toolbar
 * in the toolbar layout, routes its back action to this fragment and shows each new page title in
 * it.
 */
package com.norvarel.game.words.ui.runtime;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;

import com.norvarel.game.words.R;
import com.norvarel.qu.open.ui.toolbar.QToolBar;

/**
 * 带标题栏的WebFragment
 */

public class QWebFragment extends AbstractWebViewFragment {

    /**
     * 标题栏
     */
    private QToolBar toolBar;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initToolbar();
    }

    private void initToolbar() {
        RelativeLayout layout = getToolbarLayout();
        if (layout != null) {
            // Both the layout and the toolbar may be absent; then no listener is set and
            // onTitleChanged does nothing.
            toolBar = layout.findViewById(R.id.q_toolbar);
            if (toolBar != null) {
                toolBar.setBackActionClickListener(this);
                toolBar.setBackgroundColor(getResources().getColor(R.color.q_white));
            }
        }
    }

    @Override
    protected int getToolbarLayoutId() {
        return R.layout.q_toolbar_layout;
    }

    /**
     * Title被改变后执行
     */
    @Override
    public void onTitleChanged(String title) {
        if (null != toolBar) {
            toolBar.setMainTitle(title);
        }
    }

}
