/*
 * A top-bar view that inflates its icon layout into itself during construction. Once it is given a
 * non-zero drawable id, it shows that image and passes each click to the registered callback with
 * a null argument.
 */
package com.norvarel.framework.ui.topbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.norvarel.framework.ui.R;
import com.norvarel.framework.ui.callback.ResultCallback;

public class IconView extends TopBaseView {

    private View rootView;
    private ImageView iconView;
    private int iconId;
    private ResultCallback iconCallback;

    public IconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context);
    }

    public IconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    public void inflateLayout(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the layout to the view and returns this view, so later
        // lookups search its children.
        rootView = layoutInflater.inflate(R.layout.fu_inc_top_icon, this);
    }

    public void setCallback(ResultCallback iconCallback) {
        this.iconCallback = iconCallback;
    }

    public void setIconId(int id) {
        // Zero is ignored, which leaves any earlier icon and click listener in place.
        if (id != 0) {
            this.iconId = id;

            iconView = (ImageView)rootView.findViewById(R.id.iv_web_top_icon);
            iconView.setImageResource(id);
            iconView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The callback is read at click time, so setCallback may come before or after
                    // setIconId.
                    if (iconCallback != null) {
                        iconCallback.accept(null);
                    }
                }
            });

        }

    }

}
