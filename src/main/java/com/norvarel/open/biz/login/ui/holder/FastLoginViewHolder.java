/*
 * Runs the one-tap login page. It shows the masked number from FastLoginManager and the logo and
 * slogan from the UI config, and the confirm tap is reported through listener.onCmccLogin.
 * showLoginOptions applies the styles and fills the phone text. onViewShown hides the keyboard.
 * The other-login button switches the host to type 0.
 */
package com.norvarel.open.biz.login.ui.holder;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.norvarel.framework.core.utils.ClickUtil;
import com.norvarel.framework.core.utils.KeyboardUtils;
import com.norvarel.open.biz.login.fastlogin.FastLoginManager;
import com.norvarel.open.biz.login.ui.R;
import com.norvarel.open.biz.login.ui.helper.LoginHelper;
import com.norvarel.open.biz.login.ui.helper.LoginStats;
import com.norvarel.open.biz.login.ui.helper.LoginViewHelper;
import com.norvarel.open.biz.login.ui.widget.touch.ButtonTouchListener;
import com.norvarel.qukan.utils.NumberTypefaceHelper;

/**
 * 一键登录
 */
public class FastLoginViewHolder extends V2BaseLoginViewHolder {

    @BindView(R.id.img_app_icon)
    ImageView imgAppIcon;
    @BindView(R.id.tv_phone)
    TextView tvPhone;
    @BindView(R.id.tv_cmcc_login)
    Button tvCmccLogin;
    @BindView(R.id.tv_other_login)
    Button tvOtherLogin;
    @BindView(R.id.fast_login_title)
    TextView fastLoginTitle;
    @BindView(R.id.fast_login_img)
    ImageView fastLoginImg;

    public FastLoginViewHolder(Context context, View layout, LoginActionListener listener) {
        // Assigned before bindView so the base class and LoginStats use this page's name.
        pageName = "/login/fast";
        super.bindView(context, layout, listener);
    }

    @Override
    public void showLoginOptions() {
        super.showLoginOptions();
        tvOtherLogin.setOnTouchListener(new ButtonTouchListener());
        applyStyles(); // 样式改造
        String phone = FastLoginManager.getInstance().getMobile();
        // The number is masked only when it is exactly 11 chars; a null or shorter number leaves
        // tvPhone unchanged.
        if (phone != null && phone.length() == 11) {
            // Example: "12345678901" becomes "123 **** 8901", which is 13 chars, keeping the first
            // 3 and the last 4 digits.
            String maskedPhone = phone.substring(0, 3).concat(" **** ").concat(phone.substring(7));
            SpannableStringBuilder builder = new SpannableStringBuilder(maskedPhone);
            builder.setSpan(NumberTypefaceHelper.getInstance(context).createSpan(), 0, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // Index 9 is where the last four digits start in the masked text, so the number
            // typeface covers "123" and "8901" but not the stars.
            builder.setSpan(NumberTypefaceHelper.getInstance(context).createSpan(), 9, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            tvPhone.setText(builder);
        }
        LoginViewHelper.setCarrierProtocolText(tvProtocol, "fast_login");
    }

    /**
     * 样式改造
     */
    private void applyStyles() {
        //logo
        int logoResId = LoginHelper.getUiConfig().getLogoRes();
        if (logoResId == 0) {
            // A logo resource of 0 means none is configured, so the built-in logo is used.
            logoResId = R.mipmap.icon_login_logo;
        }
        imgAppIcon.setImageResource(logoResId);
        // 标语
        String slogan = LoginHelper.getUiConfig().getSubtitle();
        // The slogan view is made visible only for a non-empty slogan; otherwise it keeps its
        // layout visibility.
        if (slogan != null && !slogan.equals("")) {
            LoginViewHelper.setHtmlText(fastLoginTitle, slogan);
            fastLoginTitle.setVisibility(View.VISIBLE);
        }
        // 标语图片
        int imgResId = LoginHelper.getUiConfig().getSloganImageResId();
        if (imgResId != 0) {
            fastLoginImg.setImageResource(imgResId);
            fastLoginImg.setVisibility(View.VISIBLE);
        }
        //登录按钮背景
        if (buttonBackground != 0) {
            tvCmccLogin.setBackgroundResource(buttonBackground);
        }
        //隐藏LOGO 以及 标题
        if (showLastLogin) {
            imgAppIcon.setVisibility(View.GONE);
            fastLoginTitle.setVisibility(View.GONE);
            fastLoginImg.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewShown() {
        super.onViewShown();
        if (tvCmccLogin != null) {
            KeyboardUtils.hideKeyboard(tvCmccLogin);
        }
    }

    /**
     * 一键登录
     */
    @OnClick(R.id.tv_cmcc_login)
    public void loginByCmcc(View view) {
        // Unlike the account page, the double-click check comes before the click is logged, so
        // suppressed taps are not counted.
        if (ClickUtil.isFastDoubleClick(view.getId())) {
            return;
        }
        LoginStats.click(pageName, "login_click");
        if (listener != null) {
            listener.onCmccLogin();
        }
    }

    /**
     * 其他方式登录 --> 切换到手机号登录
     */
    @OnClick(R.id.tv_other_login)
    public void toOtherLogin() {
        LoginStats.click(pageName, "to_other_click");
        if (listener != null) {
            listener.onSwitchLoginType(0);
        }
    }

}
