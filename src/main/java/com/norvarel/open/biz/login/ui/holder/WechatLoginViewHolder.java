/*
 * Login page built around a single WeChat button. The constructor sets the page name and binds
 * through the base class. showLoginOptions adds the configured button background and the protocol
 * text and hides the shared other-way section, and onViewShown highlights the WeChat button. Taps
 * are forwarded to the LoginActionListener either as a WeChat login or as a switch of login type.
 */
package com.norvarel.open.biz.login.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.OnClick;

import com.norvarel.framework.core.utils.ClickUtil;
import com.norvarel.framework.core.utils.DialogUtil;
import com.norvarel.open.biz.login.ui.R2;
import com.norvarel.open.biz.login.ui.helper.LoginStats;
import com.norvarel.open.biz.login.ui.helper.LoginViewHelper;
import com.norvarel.open.biz.login.ui.widget.touch.ButtonTouchListener;

public class WechatLoginViewHolder extends V2BaseLoginViewHolder {

    @BindView(R2.id.tv_wechat_login)
    Button tvWechatLogin;

    @BindView(R2.id.tv_other_login)
    Button tvOtherLogin;

    public WechatLoginViewHolder(Context context, View layout, LoginActionListener listener) {
        // Set before binding so that every event tracked later, starting with the page view in
        // onViewShown, carries this page name.
        pageName = "/login/wechat";
        super.bindView(context, layout, listener);
    }

    @Override
    public void showLoginOptions() {
        super.showLoginOptions();

        tvOtherLogin.setOnTouchListener(new ButtonTouchListener());

        applyButtonBackground();

        hideOtherWay();
        LoginViewHelper.setLoginProtocolText(tvProtocol, "wechat_login");
    }

    private void applyButtonBackground() {
        // Zero means the UI config gave no background, so the layout's own background stays.
        if (buttonBackground != 0) {
            tvWechatLogin.setBackgroundResource(buttonBackground);
        }
    }

    @Override
    public void onViewShown() {
        super.onViewShown();

        if (tvWechatLogin != null) {
            DialogUtil.highlightView(tvWechatLogin);
        }
    }

    @OnClick(R2.id.tv_wechat_login)
    public void loginByWechat(View v) {
        if (ClickUtil.isFastDoubleClick(v.getId())) return;

        LoginStats.track(pageName, "login_click");

        if (listener != null) {
            listener.onWechatLogin();
        }
    }

    /**
     * Unlike the WeChat button, this handler has no fast double click guard, so each tap is
     * tracked and forwarded.
     */
    @OnClick(R2.id.tv_other_login)
    public void toOtherLogin() {
        LoginStats.track(pageName, "to_other_click");

        if (listener != null) {
            listener.onSwitchLoginType(0);
        }
    }
}
