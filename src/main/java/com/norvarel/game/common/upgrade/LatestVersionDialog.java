/*
 * A one-button dialog saying the app is up to date, built on the upgrade check layout. The
 * package, description, divider and cancel views are hidden, and the confirm button is relabelled
 * to only close the dialog.
 */
package com.norvarel.game.common.upgrade;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.norvarel.game.common.R;
import com.norvarel.qukan.dialog.BaseDialog;

/**
 * Answer of a manual check that finds no update; shown in the upgrade dialog's layout.
 */
public class LatestVersionDialog extends BaseDialog {

    public LatestVersionDialog(Activity activity) {
        super(activity, R.style.UpgradeDialog);
        // Android requires the window feature to be requested before setContentView, so this order
        // must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_upgrade_check);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.upgrade_latest_version);
        // Hiding these leaves only the title and a single button.
        findViewById(R.id.tv_pkg).setVisibility(View.GONE);
        findViewById(R.id.tv_desc).setVisibility(View.GONE);
        findViewById(R.id.v_divider).setVisibility(View.GONE);
        findViewById(R.id.tv_upgrade_cancel).setVisibility(View.GONE);
        TextView confirm = (TextView) findViewById(R.id.btn_upgrade);
        confirm.setText(R.string.upgrade_got_it);
        // Dismissing is all the button does; no upgrade starts from here.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
