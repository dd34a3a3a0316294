/*
 * Inflates its layout into itself and forwards clicks on the refresh button to the listener from
 * setListener; a click while no listener is set does nothing.
 */
package com.norvarel.qu.open.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.norvarel.qu.open.R;

/**
 * Covers a game page that failed to load, with a refresh button.
 */
public class GameErrorView extends LinearLayout {

    public interface ErrorClickListener {
        void onRefreshClick();
    }

    private ErrorClickListener listener;

    public GameErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing this as root makes the layout's views children of this LinearLayout, which the
        // findViewById below relies on.
        LayoutInflater.from(context).inflate(R.layout.q_game_error_view, this);
        findViewById(R.id.game_error_refresh).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRefreshClick();
                }
            }
        });
    }

    public void setListener(ErrorClickListener listener) {
        this.listener = listener;
    }
}
