/*
 * Inflates the toolbar layout into itself and keeps its title view; the back button is looked up
 * again on each setBackActionClickListener call.
 */
package com.norvarel.qu.open.ui.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvarel.qu.open.R;

/**
 * The web pages' title bar: a back button (id btn_back) and the title.
 */
public class QToolBar extends RelativeLayout {

    private final TextView titleView;

    public QToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must run before the lookups, since both views come from this layout.
        LayoutInflater.from(context).inflate(R.layout.q_toolbar_content, this);
        titleView = findViewById(R.id.q_toolbar_title);
    }

    public void setBackActionClickListener(View.OnClickListener listener) {
        findViewById(R.id.btn_back).setOnClickListener(listener);
    }

    public void setMainTitle(String title) {
        titleView.setText(title);
    }
}
