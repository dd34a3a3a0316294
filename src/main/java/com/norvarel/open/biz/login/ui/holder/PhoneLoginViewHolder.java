/*
 * Runs the phone-and-SMS-code login page. Text changes drive updateButtonStates, which caches
 * phoneValid for getCaptcha and enables the confirm and get-code controls. A code request
 * registers an SMS receiver, calls the captcha API and on success starts a SmsCaptchaCountdown.
 * The cooldown is kept by SendCodeThrottle under one shared key, so onViewShown resumes a
 * countdown left running earlier. The receiver is released on autofill, on request failure, when
 * the countdown finishes and in unbindViews. Login itself is posted on EventBus as a LoginOption
 * rather than sent to the listener. The context must be a JFLoginActivity, since it is cast in
 * several places.
 */
package com.norvarel.open.biz.login.ui.holder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnFocusChange;
import butterknife.OnTextChanged;

import com.norvarel.framework.core.common.App;
import com.norvarel.framework.core.utils.ClickUtil;
import com.norvarel.framework.core.utils.KeyboardUtils;
import com.norvarel.framework.core.utils.PermissionUtil;
import com.norvarel.framework.core.utils.PhoneUtils;
import com.norvarel.framework.core.utils.SpUtils;
import com.norvarel.open.biz.login.LoginApi;
import com.norvarel.open.biz.login.callback.ApiCallback;
import com.norvarel.open.biz.login.model.SmsCaptchaModel;
import com.norvarel.open.biz.login.repository.ApiResponse;
import com.norvarel.open.biz.login.repository.LoginApiException;
import com.norvarel.open.biz.login.ui.R;
import com.norvarel.open.biz.login.ui.activity.GraphVerifyDialog;
import com.norvarel.open.biz.login.ui.activity.JFLoginActivity;
import com.norvarel.open.biz.login.ui.activity.LoginPopupDialog;
import com.norvarel.open.biz.login.ui.helper.LoginHelper;
import com.norvarel.open.biz.login.ui.helper.LoginStats;
import com.norvarel.open.biz.login.ui.helper.LoginViewHelper;
import com.norvarel.open.biz.login.ui.helper.SendCodeThrottle;
import com.norvarel.open.biz.login.ui.model.LoginOption;
import com.norvarel.open.biz.login.ui.receiver.LoginSmsReceiver;
import com.norvarel.open.biz.login.ui.tracker.PageTracker;
import com.norvarel.open.biz.login.ui.widget.ClearEditText;
import com.norvarel.open.biz.login.ui.widget.SmsCaptchaCountdown;
import com.norvarel.qukan.pop.PopManager;

import java.lang.reflect.Field;

import org.greenrobot.eventbus.EventBus;

/**
 * 手机号登录
 * 特性：自定义按钮背景、游标样式、隐藏标题、登录文案替换
 */
public class PhoneLoginViewHolder extends V2BaseLoginViewHolder implements SmsCaptchaCountdown.CountdownFinishListener {

    @BindView(R.id.edt_login_phone)
    ClearEditText edtLoginPhone;
    @BindView(R.id.edt_login_captcha)
    ClearEditText edtLoginCaptcha;
    @BindView(R.id.tv_get_captcha)
    TextView tvGetCaptcha;
    @BindView(R.id.btn_confirm)
    Button btnConfirm;
    @BindView(R.id.tv_to_pwd_login)
    TextView tvToPwdLogin;
    @BindView(R.id.tv_not_get_captcha)
    TextView tvNotGetCaptcha;
    @BindView(R.id.btn_other_login)
    Button btnOtherLogin;
    @BindView(R.id.view_line_1)
    View viewLine1;
    @BindView(R.id.view_line_2)
    View viewLine2;
    @BindView(R.id.login_title)
    TextView loginTitle;

    /**
     * Written only by updateButtonStates and read by getCaptcha, so it stays false until the page
     * is shown and a text change happens.
     */
    private boolean phoneValid = false;
    /**
     * Created lazily in both onViewShown and startCountdown, with the same cooldown key, and
     * cancelled in unbindViews.
     */
    private SmsCaptchaCountdown countdownTimer;
    /**
     * Non-null only while a receiver is registered; register and unregister both use this to avoid
     * doing the work twice.
     */
    private LoginSmsReceiver smsReceiver;
    private LoginPopupDialog loginDialog;
    private GraphVerifyDialog graphVerifyDialog;


    public PhoneLoginViewHolder(Context context, View rootView, LoginActionListener listener) {
        pageName = "/login/phone";
        super.bindView(context, rootView, listener);
    }



    @Override
    public void showLoginOptions() {
        super.showLoginOptions();
        applyStyles(); // 样式加载 , 全局的统一设置
        //支持账号密码登录时显示入口
        if (LoginHelper.getUiConfig().getMainLoginTypes().contains("account_login")) {
            tvToPwdLogin.setVisibility(View.VISIBLE);
        }

        // When the stored flag is set, the other login ways are hidden behind btnOtherLogin, and
        // showOtherLogin brings them back.
        if (SpUtils.getBoolean(context, "is_hide_other", false)) {
            btnOtherLogin.setVisibility(View.VISIBLE);
            hideOtherWay();
        }
        // 底部协议
        LoginViewHelper.setLoginProtocolText(tvProtocol, "tel_login");
        //电话输入框内容大小
        LoginViewHelper.watchTextSize(edtLoginPhone, 16, 20);
        //验证码输入框内容大小
        LoginViewHelper.watchTextSize(edtLoginCaptcha, 16, 20);

        LoginViewHelper.watchPhoneFormat(edtLoginPhone);

        edtLoginPhone.setTypeface(Typeface.createFromAsset(App.get().getAssets(), "fonts/qtt_num_typeface.ttf"));

        edtLoginCaptcha.setTypeface(Typeface.createFromAsset(App.get().getAssets(), "fonts/qtt_num_typeface.ttf"));
    }

    /**
     * 样式改造
     */
    private void applyStyles() {
        if (buttonBackground != 0) {
            btnConfirm.setBackgroundResource(buttonBackground);
        }
        if (cursorDrawable != 0) {
            try {
                Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
                mCursorDrawableRes.setAccessible(true);
                mCursorDrawableRes.set(edtLoginPhone, cursorDrawable);
                mCursorDrawableRes.set(edtLoginCaptcha, cursorDrawable);
            } catch (Exception e) {}
        }
        if (showLastLogin) {
            loginTitle.setVisibility(View.GONE);
        }
        if (loginStyle != 0) {
            btnConfirm.setText(loginStyle);
        }
    }

    @OnTextChanged(value = {
            R.id.edt_login_captcha, R.id.edt_login_phone
    },
            callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED
    )
    public void afterTextChanged(Editable editable) {
        updateButtonStates();
    }

    /**
     * 显示其他登录方式
     */
    @OnClick(R.id.btn_other_login)
    public void showOtherLogin() {
        btnOtherLogin.setVisibility(View.GONE);
        showOtherWay();
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onViewShown() {
        super.onViewShown();
        int nums = SpUtils.getInt(context, "key_select_num", 0);
        // 显示最近一次登录的手机号
        LoginViewHelper.fillSavedPhone(context, edtLoginPhone, nums > 1);
        //是否有多个手机号码 ？ 延迟焦点
        if (nums <= 1) {
            edtLoginPhone.clearFocus();
        }
        // 倒计时计算
        long[] state = new long[1];
        // 发送短信的冷却时间
        boolean isSending = SendCodeThrottle.isInCooldown(context, "key_find_pwd_countdown_tel", state);
        if (isSending) {
            if (countdownTimer == null) {
                JFLoginActivity jfLoginActivity = (JFLoginActivity) context;
                countdownTimer = new SmsCaptchaCountdown(jfLoginActivity, tvGetCaptcha, "key_find_pwd_countdown_tel", this);
            }
            countdownTimer.start(state[0], false);// 显示剩余的时间
        }
    }

    /**
     * 开始倒计时 ..
     */
    private void startCountdown() {
        // A send that succeeds after the page is hidden starts no countdown here.
        if (!shown) {
            return;
        }
        if (countdownTimer == null) {
            JFLoginActivity jfLoginActivity = (JFLoginActivity) context;
            countdownTimer = new SmsCaptchaCountdown(jfLoginActivity, tvGetCaptcha, "key_find_pwd_countdown_tel", this);
        }
        countdownTimer.start(SendCodeThrottle.COUNTDOWN_INTERVAL, true);
    }

    @Override
    public void unbindViews() {
        super.unbindViews();
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        // Unregistering here keeps the activity from holding a receiver for views that are no
        // longer bound.
        unregisterSmsReceiver();
    }

    /**
     * 无验证码弹框
     */
    @OnClick(R.id.tv_not_get_captcha)
    public void showDialog() {
        LoginStats.click(pageName, "no_captcha_click");
        // The dialog is built once and reused on later taps.
        if (loginDialog == null) {
            loginDialog = new LoginPopupDialog(context);
        }
        PopManager.show((JFLoginActivity) context, loginDialog);
    }


    /**
     * 账号密码登录
     */
    @OnClick(R.id.tv_to_pwd_login)
    public void toPwdLogin() {
        LoginStats.click(pageName, "to_account_login");
        if (listener != null) {
            listener.onSwitchLoginType(1);
        }
    }

    /**
     * 短信登录
     */
    @OnClick(R.id.btn_confirm)
    public void loginByPhone() {
        LoginStats.click(pageName, "login_click");
        String phone = edtLoginPhone.getText().toString().replace(" ", "");
        // Unlike the account page, an invalid phone gets a toast here.
        if (!PhoneUtils.isValidPhone(phone)) {
            LoginHelper.showToast(context, "您输入的手机号不正确");
            return;
        }
        SpUtils.putValue(context, "key_telephone", phone);
        // The code length is not checked here; the button is only enabled once updateButtonStates
        // sees at least 4 chars.
        String captcha = edtLoginCaptcha.getText().toString();
        LoginOption loginOption = new LoginOption();
        loginOption.value = captcha;
        loginOption.label = phone;
        // The phone goes in label and the code in value, and whoever subscribes to LoginOption on
        // EventBus does the login.
        EventBus.getDefault().post(loginOption);
    }

    /**
     * 获取验证码
     */
    @OnClick(R.id.tv_get_captcha)
    public void getCaptcha() {
        LoginStats.click(pageName, "get_captcha_click");
        final String phone = edtLoginPhone.getText().toString().replace(" ", "");
        // phoneValid comes from the last updateButtonStates call, not from the phone just read.
        if (ClickUtil.isFastDoubleClick() || !phoneValid) {
            return;
        }

        long[] remains = new long[1];
        // The cooldown is checked again because the button can be enabled while a countdown runs;
        // only its colour shows the cooldown.
        if (SendCodeThrottle.isInCooldown(context, "key_find_pwd_countdown_tel", remains)) {
            LoginHelper.showToast(context, "请稍后再试");
            return;
        }

        //聚焦到短信输入框并唤起键盘
        edtLoginCaptcha.requestFocus();
        KeyboardUtils.showKeyboard(edtLoginCaptcha);

        // The receiver is registered before the request goes out so an SMS that arrives quickly is
        // still caught.
        registerSmsReceiver(); // 注册广播观察者
        sendCaptcha(phone); // 发送验证码
    }

    /**
     * 发送短信验证码
     */
    private void sendCaptcha(String phone) {
        LoginApi.getInstance().requestSmsCaptcha(context, phone, 7, "", 0, new ApiCallback<ApiResponse<SmsCaptchaModel>>() {
            @Override
            public void onSuccess(ApiResponse<SmsCaptchaModel> response) {
                LoginHelper.showToast(context, "验证码已发送");
                // The countdown starts before the button refresh, so the refresh already sees the
                // cooldown.
                startCountdown();
                updateButtonStates();
            }

            @Override
            public void onFailed(Throwable throwable) {
                // No SMS is expected after a failed request, so the receiver is released right
                // away.
                unregisterSmsReceiver(); //注销
                final JFLoginActivity activity = (JFLoginActivity) context;
                if (throwable instanceof LoginApiException) {
                    LoginApiException e = (LoginApiException) throwable;
                    // Error code 40171 opens a GraphVerifyDialog, but only if the activity reports
                    // it is showing; its callback starts the countdown the same way a direct
                    // success does.
                    if (e.code == 40171) {
                        if (!activity.getActivityShow()) {
                            return;
                        }
                        PageTracker.trackShow("/page/change_code", "picture.show");
                        graphVerifyDialog = new GraphVerifyDialog(activity, phone, 7, new GraphVerifyDialog.OnSmsCodeQueriedListener() {
                            @Override
                            public void onQueriedSmsCode(int captchaId) {
                                startCountdown();
                            }
                        });
                        PopManager.show(activity, graphVerifyDialog);
                    } else {
                        // Other API errors go to showError, and non-API failures get a generic
                        // connection toast.
                        LoginHelper.showError(context, e);
                    }
                } else {
                    LoginHelper.showToast(context, "连接失败，请稍后重试");
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    @OnFocusChange(value = {
            R.id.edt_login_captcha, R.id.edt_login_phone
    })
    public void focusChange(View view, boolean hasFocus) {
        if (view.getId() == R.id.edt_login_captcha) {
            edtLoginCaptcha.onFocusChange(view, hasFocus);
            if (hasFocus) {
                // Here the code field logs when it gains focus.
                LoginStats.focus(pageName, "captcha");
                viewLine2.setBackgroundColor(context.getResources().getColor(themeColor));
            } else {
                viewLine2.setBackgroundColor(context.getResources().getColor(R.color.login_line_color));
            }
        } else if (view.getId() == R.id.edt_login_phone) {
            edtLoginPhone.onFocusChange(view, hasFocus);
            if (hasFocus) {
                LoginStats.focus(pageName, "phone");
                viewLine1.setBackgroundColor(context.getResources().getColor(themeColor));
            } else {
                viewLine1.setBackgroundColor(context.getResources().getColor(R.color.login_line_color));
            }
        }
    }

    /**
     * 注册短信接收器
     */
    private void registerSmsReceiver() {
        if (smsReceiver != null) {
            return;
        }
        JFLoginActivity activity = (JFLoginActivity) context;
        // Without SMS permission, or once the code field is unbound, no receiver is registered and
        // the code must be typed by hand.
        if (!PermissionUtil.hasSmsPermission(activity)) {
            return;
        }
        if (edtLoginCaptcha == null) {
            return;
        }

        smsReceiver = new LoginSmsReceiver(this::fillCaptcha);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        activity.registerReceiver(smsReceiver, intentFilter);
    }

    /**
     * 填充验证码
     */
    final void fillCaptcha(String captcha) {
        // An empty result is ignored and the receiver stays registered for the next message.
        if (!TextUtils.isEmpty(captcha)) {
            // setText fires afterTextChanged, which re-runs updateButtonStates, so the confirm
            // button can turn on without any typing.
            edtLoginCaptcha.setText(captcha);
            LoginHelper.showToast(context, "已为您自动填写验证码");
            unregisterSmsReceiver();
        }
    }

    /**
     * 注销短信接收器
     */
    private void unregisterSmsReceiver() {
        JFLoginActivity activity = (JFLoginActivity) context;

        if (smsReceiver != null) {
            // The field is set to null after unregistering because unregistering the same receiver
            // twice throws IllegalArgumentException, and because registerSmsReceiver needs null to
            // register again.
            activity.unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
    }

    /**
     * 更新确定按钮和获取验证码按钮状态
     */
    private void updateButtonStates() {
        if (!shown) {
            return;
        }
        // Example: "138 1234 5678" has 11 digits once spaces are removed, so phoneValid is true,
        // and the code "1234" then enables confirm; "123" does not.
        phoneValid = edtLoginPhone.getText().toString().replace(" ", "").length() == 11;
        String captcha = edtLoginCaptcha.getText().toString();
        if (phoneValid && captcha.length() >= 4) {
            btnConfirm.setEnabled(true);
        } else {
            btnConfirm.setEnabled(false);
        }
        // The get-code control is enabled by phone validity alone, while its colour also reflects
        // the cooldown, so during a countdown it stays tappable but grey.
        tvGetCaptcha.setEnabled(phoneValid);
        long[] remains = new long[1];
        if (phoneValid && !SendCodeThrottle.isInCooldown(context, "key_find_pwd_countdown_tel", remains)) {
            tvGetCaptcha.setTextColor(context.getResources().getColor(themeColor)); // 可点击
        } else {
            tvGetCaptcha.setTextColor(context.getResources().getColor(R.color.login_input_hint_color)); // 不可点击
        }
    }

    /**
     * 倒计时完毕
     */
    @Override
    public void onSmsCaptchaCountdownFinish() {
        // When the countdown ends, no SMS is awaited any more, and the refresh turns the get-code
        // text back to the theme colour if the phone is still valid.
        unregisterSmsReceiver();
        updateButtonStates();
    }
}
