package com.norvarel.framework.ui.toast;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvarel.framework.core.common.App;
import com.norvarel.framework.core.utils.ScreenUtil;
import com.norvarel.framework.ui.R;

/**
 * <p/>
 * 提示工具类。封装了Toast的各种操作.
 * </p>
 */
public class ToastHelper {

    private static Context getContext() {
        return App.get();
    }

    public static void showText(CharSequence text) {
        showToast(getContext(), text, null, 3000);
    }

    public static void showToast(Context context, CharSequence text, Drawable drawable, int duration) {
        if (!TextUtils.isEmpty(text)) {
            Toast toast = new Toast(context);
            toast.setDuration(duration);
            Drawable bg = ContextCompat.getDrawable(context, R.drawable.msg_toast_bg);
            toast.setGravity(Gravity.CENTER, 0, 0);

            // 窗口
            LinearLayout windowLayout = new LinearLayout(context);
            windowLayout.setOrientation(LinearLayout.VERTICAL);

            // Toast背景布局
            LinearLayout backgroundLayout = new LinearLayout(context);
            backgroundLayout.setBackgroundDrawable(bg);
            backgroundLayout.setOrientation(LinearLayout.VERTICAL);


            //文字描述
            int textMargin;
            LinearLayout.LayoutParams textParam;

            TextView tv;
            tv = new TextView(context);
            tv.setTextColor(0xffffffff);
            tv.setTextSize(17);
            tv.setText(text);
            tv.setSingleLine(false);
            tv.setPadding(2, 2, 2, 2);
            tv.setGravity(Gravity.CENTER);
            textParam = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            textParam.gravity = Gravity.CENTER;
            if (drawable == null) {
                textMargin = ScreenUtil.dp2px(getContext(), 12);
                int textMarginSide = ScreenUtil.dp2px(getContext(), 24);
                textParam.setMargins(textMarginSide, textMargin, textMarginSide, textMargin);
                backgroundLayout.addView(tv, textParam);
            } else {
                // 图片区域
                int marginTop = ScreenUtil.dp2px(getContext(), 18);
                int margin = ScreenUtil.dp2px(getContext(), 12);
                int marginSide = ScreenUtil.dp2px(getContext(), 24);
                int imageSize = ScreenUtil.dp2px(getContext(), 28);

                ImageView imageView = new ImageView(context);
                imageView.setImageDrawable(drawable);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(imageSize,
                        imageSize);
                param.gravity = Gravity.CENTER;
                param.setMargins(marginSide, marginTop, marginSide, margin); //嵌入布局，偏移
                backgroundLayout.addView(imageView, param);

                textParam.setMargins(marginSide, 0, marginSide, marginTop);
                backgroundLayout.addView(tv, textParam);
            }
            int margin = ScreenUtil.dp2px(getContext(), 22);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            param.gravity = Gravity.CENTER;
            param.setMargins(margin, 0, margin, 0);
            windowLayout.addView(backgroundLayout, param);
            toast.setView(windowLayout);
            toast.show();
        }
    }
}
