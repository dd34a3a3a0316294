package com.norvarel.open.biz.login.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.inno.innosdk.pb.InnoMain;
import com.norvarel.framework.core.utils.SpUtils;
import com.norvarel.open.biz.account.UserModel;
import com.norvarel.open.biz.login.LoginApi;
import com.norvarel.open.biz.login.callback.ApiCallback;
import com.norvarel.open.biz.login.callback.LoginErrorException;
import com.norvarel.open.biz.login.fastlogin.FastLoginManager;
import com.norvarel.open.biz.login.model.LoginModel;
import com.norvarel.open.biz.login.repository.ApiResponse;
import com.norvarel.open.biz.login.repository.LoginApiException;
import com.norvarel.open.biz.login.ui.LoginUiManager;
import com.norvarel.open.biz.login.ui.R;
import com.norvarel.open.biz.login.ui.R2;
import com.norvarel.open.biz.login.ui.adapter.LoginPagerAdapter;
import com.norvarel.open.biz.login.ui.base.LoginBaseActivity;
import com.norvarel.open.biz.login.ui.common.LoginActions;
import com.norvarel.open.biz.login.ui.error.LoginErrorHandler;
import com.norvarel.open.biz.login.ui.helper.LoginHelper;
import com.norvarel.open.biz.login.ui.holder.LoginActionListener;
import com.norvarel.open.biz.login.ui.model.LoginOption;
import com.norvarel.qukan.pop.PopManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Arrays;
import java.util.HashMap;

/**
 * 登录页: the four login pages (phone and code, password, one-tap, WeChat) in a pager. A login
 * saves the user, tells LoginService, hands the user to the listener of the request code it was
 * started with, and opens the game when asked to.
 */
public class JFLoginActivity extends LoginBaseActivity implements LoginActionListener {

    @BindView(R2.id.login_view_pager)
    ViewPager viewPager;

    @BindView(R2.id.iv_close)
    ImageView ivClose;

    private LoginPagerAdapter pagerAdapter;
    /**
     * -1 when started without a request code, and then no result is dispatched.
     */
    private int callbackCode;
    private String mode;
    private boolean forceLogin;
    private boolean enterGame;
    /**
     * The code WeChat gives for the user's consent, delivered to this screen as "wechat_code".
     */
    private String wechatCode;
    /**
     * The page (LoginPagerAdapter.tabKeys) of the login under way, kept as the last login type.
     */
    private int loginType;

    /**
     * The login the app starts with: the configured page, and the game opens afterwards.
     */
    public static void start(Context context) {
        start(context, "normal", false, true);
    }

    /**
     * The user goes to LoginUiManager.dispatchResult(requestCode, user).
     */
    public static void start(Context context, int requestCode) {
        // Carries only the request code, so the close button shows, the configured page opens and
        // the game does not start afterwards.
        Intent intent = new Intent(context, JFLoginActivity.class);
        intent.putExtra("callback_code", requestCode);
        // No FLAG_ACTIVITY_NEW_TASK is added, so context should be an Activity.
        context.startActivity(intent);
    }

    /**
     * @param mode       the page to open (a LoginPagerAdapter.tabKeys entry), or "normal" for the
     *                   configured one
     * @param forceLogin no close button
     * @param enterGame  open the game after the login
     */
    public static void start(Context context, String mode, boolean forceLogin, boolean enterGame) {
        Intent intent = new Intent(context, JFLoginActivity.class);
        intent.putExtra("key_login_mode", mode);
        intent.putExtra("key_force_login", forceLogin);
        intent.putExtra("key_enter_game", enterGame);
        context.startActivity(intent);
    }

    @Override
    public void doBeforeInit() {
        super.doBeforeInit();
        Intent intent = getIntent();
        callbackCode = intent.getIntExtra("callback_code", -1);
        mode = intent.getStringExtra("key_login_mode");
        forceLogin = intent.getBooleanExtra("key_force_login", false);
        enterGame = intent.getBooleanExtra("key_enter_game", false);
        wechatCode = intent.getStringExtra("wechat_code");
        // Registered here so onLoginOption receives the LoginOption the phone page posts.
        EventBus.getDefault().register(this);
    }

    @Override
    public int getLayoutView() {
        return R.layout.activity_jf_login;
    }

    @Override
    public void initWidgets() {
        super.initWidgets();
        ivClose.setVisibility(forceLogin ? View.GONE : View.VISIBLE);
        pagerAdapter = new LoginPagerAdapter(this).setListener(this);
        // All four pages stay alive, each with its own input and countdown.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount() - 1);
        viewPager.setAdapter(pagerAdapter);
        // indexOf gives -1 for a mode absent from tabKeys, including null, and that selects the
        // configured default page.
        int page = Arrays.asList(LoginPagerAdapter.tabKeys).indexOf(mode);
        viewPager.setCurrentItem(page >= 0 ? page : LoginHelper.getUiConfig().getDefaultLoginIndex(), false);
    }

    @Override
    public void setListener() {
        super.setListener();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                pagerAdapter.recordSelection(position);
            }
        });
        // The first page is shown once the pager has made its pages.
        viewPager.post(() -> pagerAdapter.recordSelection(viewPager.getCurrentItem()));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the intent so later getIntent calls see WeChat's extras.
        setIntent(intent);
        // WeChat's consent comes back with its code: log in with it.
        wechatCode = intent.getStringExtra("wechat_code");
        // An empty or missing code leaves the screen as it is.
        if (!TextUtils.isEmpty(wechatCode)) {
            onWechatLogin();
        }
    }

    @Override
    protected void onDestroy() {
        // Null when onDestroy runs without initWidgets having made the adapter.
        if (pagerAdapter != null) {
            pagerAdapter.destroyHolders();
        }
        super.onDestroy();
    }

    @OnClick(R2.id.iv_close)
    public void closePage(View v) {
        finish();
    }

    /**
     * 手机号 + 验证码登录, posted by the phone page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginOption(LoginOption option) {
        // Set before the request, because onLoginSuccess stores tabKeys[loginType] as the last
        // login type.
        loginType = 0;
        // label carries the phone number and value carries the SMS code.
        LoginApi.getInstance().loginBySmsCode(this, option.label, option.value, new LoginCallback());
    }

    @Override
    public void onAccountLogin(String phone, String pwd) {
        loginType = 1;
        LoginApi.getInstance().loginByPassword(this, phone, pwd, new LoginCallback());
    }

    @Override
    public void onCmccLogin() {
        loginType = 2;
        // The number is read from FastLoginManager at the tap, then sent with the carrier's token.
        LoginApi.getInstance().login(this, FastLoginManager.getInstance().getMobile(), new LoginCallback());
    }

    @Override
    public void onWechatLogin() {
        // With no code yet, wxLogin first asks WeChat for consent.
        loginType = 3;
        LoginApi.getInstance().wxLogin(this, wechatCode, new ApiCallback<ApiResponse<LoginModel>>() {
            @Override
            public void onSuccess(ApiResponse<LoginModel> result) {
                onLoginSuccess(result.data.getUser());
            }

            @Override
            public void onFailed(Throwable error) {
                onLoginFailed(error);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    @Override
    public void onSwitchLoginType(int type) {
        viewPager.setCurrentItem(type);
    }

    private void onLoginSuccess(UserModel user) {
        // loginType must be a valid index into tabKeys.
        SpUtils.putValue(this, "key_login_type", LoginPagerAdapter.tabKeys[loginType]);
        LoginHelper.getLoginService().saveUser(this, user);
        // actions[0] is for a new user and actions[1] for a returning one.
        String action = LoginActions.actions[user.isNewUser() ? 0 : 1];
        // 16 is HashMap's default capacity, so the two entries fit without resizing.
        HashMap<String, Object> map = new HashMap<>(16);
        map.put("member_id", user.getMemberId());
        map.put("action", action);
        InnoMain.changeValueMap(map);
        // The order is save, report, hand to the requester, then open the game; the activity
        // itself is not finished here.
        LoginHelper.getLoginService().onLoginSuccess(this, action);
        if (callbackCode != -1) {
            LoginUiManager.getInstance().dispatchResult(callbackCode, user);
        }
        if (enterGame) {
            LoginHelper.getLoginService().enterGame(this);
        }
    }

    private void onLoginFailed(Throwable e) {
        // Only back-end refusals reach the dialog below.
        if (!(e instanceof LoginApiException)) {
            // The carrier or WeChat step on the device failed, or the connection did.
            if (e instanceof LoginErrorException) {
                LoginHelper.showError(this, e);
            } else {
                LoginHelper.showToast(this, "连接失败，请稍后重试");
            }
            return;
        }
        // -126 only closes the loading; other refusals are shown in a dialog.
        if (LoginErrorHandler.handleApiError(this, e) && !isFinishing()) {
            ConfirmResultDialog dialog = new ConfirmResultDialog(this);
            dialog.setTitle("登录失败");
            dialog.setDescription(e.getMessage());
            dialog.setConfirmText("确定");
            dialog.setCancelText("联系客服");
            dialog.setResultListener(LoginConfirmListener.create(this, (LoginApiException) e, e.getMessage()));
            PopManager.show(this, dialog);
        }
    }

    /**
     * The login failure dialog closed: 0 confirm, 1 the customer service button or close.
     */
    void onConfirmResult(LoginApiException e, String message, int index) {
        // Any index other than 1 does nothing here.
        if (index == 1) {
            LoginHelper.getLoginService().openCustomerService(this);
        }
    }

    /**
     * A new instance is made per request, and it calls back into this activity.
     */
    private class LoginCallback implements ApiCallback<ApiResponse<UserModel>> {

        @Override
        public void onSuccess(ApiResponse<UserModel> result) {
            onLoginSuccess(result.data);
        }

        @Override
        public void onFailed(Throwable error) {
            onLoginFailed(error);
        }

        @Override
        public void onCancel() {
        }
    }
}
