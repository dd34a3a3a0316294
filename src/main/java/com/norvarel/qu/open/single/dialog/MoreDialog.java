/*
 * Builds a bottom sheet listing the game's menu items followed by two fixed system items, restart
 * and kefu, with one inflated text row each. A row click dismisses the dialog, then calls the
 * listener with that row's view and model; cancel only dismisses.
 */
package com.norvarel.qu.open.single.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.norvarel.qu.open.R;
import com.norvarel.qu.open.single.model.GameConfigModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The runtime's "more" menu, a sheet at the bottom: the game's own items, then restart and
 * customer service. A click closes it and goes to the listener.
 */
public class MoreDialog extends Dialog {

    public interface Listener {
        void onClick(View view, GameConfigModel.MoreModel model);
    }

    public MoreDialog(Activity activity, GameConfigModel config, final Listener listener) {
        super(activity, R.style.q_AlphaDialog);
        setContentView(R.layout.q_dialog_more);
        // getWindow can return null, and then the sheet keeps the style's default size, gravity
        // and animation.
        Window window = getWindow();
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.q_runtime_dialog_theme);
        }
        // A new list, so the two system items are appended without changing the config's own list.
        List<GameConfigModel.MoreModel> items = new ArrayList<>();
        // A null config or a null more list leaves only the two system items.
        if (config != null && config.getMore() != null) {
            items.addAll(config.getMore());
        }
        items.add(new GameConfigModel.MoreModel("system", "restart", activity.getString(R.string.q_more_restart)));
        items.add(new GameConfigModel.MoreModel("system", "kefu", activity.getString(R.string.q_more_kefu)));

        ViewGroup list = findViewById(R.id.q_more_items);
        // The item is final per iteration, so each row's click handler captures its own model.
        for (final GameConfigModel.MoreModel item : items) {
            TextView itemView = (TextView) LayoutInflater.from(activity).inflate(R.layout.q_dialog_more_item, list, false);
            itemView.setText(item.getTitle());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog closes before the listener runs, so the listener sees the menu
                    // already gone.
                    dismiss();
                    listener.onClick(v, item);
                }
            });
            list.addView(itemView);
        }
        findViewById(R.id.q_more_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
