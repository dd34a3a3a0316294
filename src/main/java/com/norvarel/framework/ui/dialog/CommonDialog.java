/*
 * Supplies the concrete layout for a dialog builder: it picks a vertical or horizontal layout from
 * the inherited orientation mode, then binds the inherited icon, text, button and close-view
 * fields to that layout's views.
 */
package com.norvarel.framework.ui.dialog;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvarel.framework.ui.R;
import com.norvarel.framework.ui.view.CircleImageView;
import com.norvarel.qukan.ui.imageloader.view.NetworkImageView;

public class CommonDialog extends AbstractDialogBuilder {

    public CommonDialog(Context context) {
        super(context, R.style.common_dialog_transparent_bg);
    }

    @Override
    protected void initViews() {
        // Any orientation other than VERTICAL uses the default layout, so both layouts need every
        // id looked up below; findViewById returns null for an id that is absent.
        if (orientationMode == OrientationMode.VERTICAL) {
            contentView = inflater.inflate(R.layout.common_dialog_layout_vertical, null);
        } else {
            contentView = inflater.inflate(R.layout.common_dialog_layout, null);
        }
        // Each cast assumes its id is that view type in both layouts; a mismatch throws
        // ClassCastException here.
        circleIconView = (CircleImageView) contentView.findViewById(R.id.circle_big_icon_image_view);
        iconView = (NetworkImageView) contentView.findViewById(R.id.icon_image_view);
        titleView = (TextView) contentView.findViewById(R.id.title_text_view);
        messageView = (TextView) contentView.findViewById(R.id.message_text_view);
        negativeButton = (TextView) contentView.findViewById(R.id.negative_button);
        positiveButton = (TextView) contentView.findViewById(R.id.positive_button);
        buttonGap = (TextView) contentView.findViewById(R.id.dialog_button_gap);
        closeTopButton = (ImageView) contentView.findViewById(R.id.close_top_button);
        closeBottomButton = (ImageView) contentView.findViewById(R.id.close_bottom_button);
        closeBottomLayout = (LinearLayout) contentView.findViewById(R.id.close_bottom_button_layout);
    }
}
