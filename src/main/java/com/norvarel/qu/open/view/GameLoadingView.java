/*
 * Inflates its layout and keeps a self-reposting Runnable that shows the next tip every two
 * seconds. show starts the cycle at once and hide cancels it. setLabels replaces the tip list and
 * restarts from its first entry.
 */
package com.norvarel.qu.open.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvarel.qu.open.R;

import java.util.List;

/**
 * Covers a game page while it loads: the game's icon and name, and its loading tips in turn.
 */
public class GameLoadingView extends RelativeLayout {

    private static final long TIP_MILLIS = 2000;

    private final ImageView iconView;
    private final TextView labelView;
    private final TextView tipView;
    private List<String> labels;
    private int tipIndex;

    private final Runnable nextTip = new Runnable() {
        @Override
        public void run() {
            // With no tips the runnable returns without reposting, so the cycle stays stopped
            // until show is called again.
            if (labels == null || labels.isEmpty()) {
                return;
            }
            // The modulo wraps the index: with three tips, tipIndex 0, 1, 2, 3 shows tips 0, 1, 2,
            // 0. The post-increment moves on for the next run.
            tipView.setText(labels.get(tipIndex++ % labels.size()));
            postDelayed(this, TIP_MILLIS);
        }
    };

    public GameLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.q_game_loading_view, this);
        iconView = findViewById(R.id.game_loading_icon);
        labelView = findViewById(R.id.game_loading_label);
        tipView = findViewById(R.id.game_loading_tip);
    }

    public void show() {
        setVisibility(VISIBLE);
        // Clearing pending posts first keeps repeated show calls from running two cycles at once,
        // which would halve the interval.
        removeCallbacks(nextTip);
        nextTip.run();
    }

    public void hide() {
        setVisibility(GONE);
        removeCallbacks(nextTip);
    }

    /**
     * The icon is kept while no bitmap is given (iconUrl: where it comes from).
     */
    public void setInfo(String iconUrl, Bitmap icon, String label) {
        if (icon != null) {
            iconView.setImageBitmap(icon);
        }
        labelView.setText(label);
    }

    public void setLabels(List<String> labels) {
        this.labels = labels;
        tipIndex = 0;
    }
}
