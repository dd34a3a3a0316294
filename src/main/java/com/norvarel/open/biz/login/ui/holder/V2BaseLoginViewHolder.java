/*
 * Shared base for the login page holders. bindView binds the annotated views to a layout and
 * caches the listener, theme color, third-party login types and other styling from LoginHelper's
 * UI config. showLoginOptions reveals the WeChat and Alipay rows whose type strings appear in the
 * cached list. onViewShown logs a page view, marks the row of the login type stored under
 * key_login_type, and sets shown. bindView must run before these two methods because they read the
 * fields it fills; unbindViews releases the ButterKnife bindings.
 */
package com.norvarel.open.biz.login.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.norvarel.framework.core.utils.ClickUtil;
import com.norvarel.framework.core.utils.SpUtils;
import com.norvarel.open.biz.login.ui.R;
import com.norvarel.open.biz.login.ui.R2;
import com.norvarel.open.biz.login.ui.helper.LoginHelper;
import com.norvarel.open.biz.login.ui.helper.LoginStats;
import com.norvarel.open.biz.login.ui.widget.touch.ButtonTouchListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Base holder for the login pages: binds the shared third-party login rows and reads its styling
 * and login types from the UI config once, in bindView.
 */
public class V2BaseLoginViewHolder implements LoginViewHolder {
    @BindView(R2.id.tv_other_way_wechat)
    TextView tvOtherWayWechat;
    @BindView(R2.id.tv_last_login_wechat)
    TextView tvLastLoginWechat;
    @BindView(R2.id.rl_wechat)
    RelativeLayout rlWechat;
    @BindView(R2.id.rl_alipay)
    RelativeLayout rlAlipay;
    @BindView(R2.id.tv_other_way_alipay)
    TextView tvOtherWayAlipay;
    @BindView(R2.id.tv_last_login_alipay)
    TextView tvLastLoginAlipay;
    @BindView(R2.id.ll_other_way)
    LinearLayout llOtherWay;
    @BindView(R2.id.tv_protocol)
    TextView tvProtocol;

    /**
     * Stats page name sent with every event this class tracks; subclasses set it before calling
     * bindView.
     */
    protected String pageName = "";

    /**
     * Third-party login type strings from the UI config; bindView makes it non-null, so the
     * contains checks need no null guard.
     */
    private List<String> loginTypes;

    protected Context context;

    private Unbinder unbinder;

    protected LoginActionListener listener;

    /**
     * True from onViewShown until unbindViews.
     */
    protected boolean shown = false;

    protected int themeColor;

    /**
     * True when the UI config's show-last-login value is nonzero.
     */
    protected boolean showLastLogin;
    protected int cursorDrawable;

    protected int loginStyle;

    protected int buttonBackground;

    public void bindView(Context context, View layout, LoginActionListener listener) {
        this.context = context;
        this.listener = listener;
        unbinder = ButterKnife.bind(this, layout);

        themeColor = LoginHelper.getUiConfig().getThemeColor();

        // Zero means the UI config set no theme color, so the light login color resource is
        // used instead.
        if (themeColor == 0) {
            themeColor = R.color.login_light_color;
        }

        loginTypes = LoginHelper.getUiConfig().getThirdPartyLoginTypes();

        // A missing list becomes an empty one, so showLoginOptions then reveals neither row.
        if (loginTypes == null) {
            loginTypes = new ArrayList<>();
        }

        buttonBackground = LoginHelper.getUiConfig().getButtonBackground();

        cursorDrawable = LoginHelper.getUiConfig().getCursorDrawable();

        loginStyle = LoginHelper.getUiConfig().getLoginStyle();

        showLastLogin = LoginHelper.getUiConfig().getShowLastLogin() != 0;
    }



    /**
     * Rows are only ever made visible here; a type absent from the list leaves its row with
     * whatever visibility the layout gave it.
     */
    @Override
    public void showLoginOptions() {
        tvOtherWayWechat.setOnTouchListener(new ButtonTouchListener());

        if (loginTypes.contains("wechat_login")) {
            rlWechat.setVisibility(View.VISIBLE);
        }

        if (loginTypes.contains("alipay_login")) {
            rlAlipay.setVisibility(View.VISIBLE);
        }
    }

    protected void hideOtherWay() {
        llOtherWay.setVisibility(View.GONE);
    }

    protected void showOtherWay() {
        llOtherWay.setVisibility(View.VISIBLE);
    }

    @Override
    public void onViewShown() {
        LoginStats.track(pageName, "view_page");

        // The empty default stands for no previous login and matches neither type, so no
        // last-login tag is shown.
        String lastLogin = SpUtils.getString(context, "key_login_type", "");
        if (lastLogin.equals("wechat_login")) {
            tvLastLoginWechat.setVisibility(View.VISIBLE);
        }

        if (lastLogin.equals("alipay_login")) {
            tvLastLoginAlipay.setVisibility(View.VISIBLE);
        }

        shown = true;
    }

    @Override
    public void unbindViews() {
        shown = false;

        // Unbinding clears the ButterKnife fields, so the view methods must not run again until
        // bindView binds a layout.
        unbinder.unbind();

        shown = false;
    }

    @OnClick(R2.id.tv_other_way_wechat)
    public void loginByOtherWayWechat(View v) {
        // Repeated taps on the same view id within ClickUtil's interval are dropped before either
        // the listener or the stats see them.
        if (ClickUtil.isFastDoubleClick(v.getId())) return;
        if (listener != null) {
            listener.onWechatLogin();
        }

        LoginStats.track(pageName, "wechat_login_click");
    }
}
