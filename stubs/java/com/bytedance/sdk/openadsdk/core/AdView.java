// Part of the ad SDK stand-in: the placeholder ad view, a plain box that shows "Ad", with a close
// mark once something handles closing.
package com.bytedance.sdk.openadsdk.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private final TextView closeView;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
        TextView label = new TextView(context);
        label.setText("Ad");
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        closeView = new TextView(context);
        closeView.setText("×");
        closeView.setVisibility(GONE);
        addView(closeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END));
    }

    public View getCloseView() {
        return closeView;
    }

    public void setOnCloseListener(OnClickListener listener) {
        closeView.setOnClickListener(listener);
        closeView.setVisibility(VISIBLE);
    }

    /**
     * Shows this view as a dialog over the activity; the close mark dismisses it.
     */
    public Dialog showIn(Activity activity, int theme) {
        final Dialog dialog = new Dialog(activity, theme);
        dialog.setContentView(this);
        setOnCloseListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }
}
