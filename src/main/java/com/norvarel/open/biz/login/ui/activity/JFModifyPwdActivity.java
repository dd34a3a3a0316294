/*
 * Lets a signed-in user set a new login password by confirming an SMS code sent to their known
 * phone number. doBeforeInit finds that number and closes the screen if none is valid. The
 * get-code button registers an SMS receiver and requests a code; ModifyPwdSendCodeCallback then
 * stores captchaId and starts a countdown, which doAfterInit resumes from the time left under the
 * same preference key. Confirming sends phone, new password, user token, SMS code and captchaId to
 * resetPassword, and on success logs in again with the new password. The receiver is removed when
 * a code is auto-filled, the countdown finishes, a code request fails or the screen stops.
 */
package com.norvarel.open.biz.login.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.inno.innosdk.pb.InnoMain;
import com.norvarel.framework.core.log.Logger;
import com.norvarel.framework.core.utils.KeyboardUtils;
import com.norvarel.framework.core.utils.NetworkUtil;
import com.norvarel.framework.core.utils.PhoneUtils;
import com.norvarel.framework.core.utils.SpUtils;
import com.norvarel.open.biz.account.UserModel;
import com.norvarel.open.biz.login.LoginApi;
import com.norvarel.open.biz.login.callback.ApiCallback;
import com.norvarel.open.biz.login.callback.LoginErrorException;
import com.norvarel.open.biz.login.repository.ApiResponse;
import com.norvarel.open.biz.login.repository.LoginApiException;
import com.norvarel.open.biz.login.ui.R;
import com.norvarel.open.biz.login.ui.base.LoginBaseActivity;
import com.norvarel.open.biz.login.ui.common.LoginActions;
import com.norvarel.open.biz.login.ui.error.LoginErrorHandler;
import com.norvarel.open.biz.login.ui.helper.LoginHelper;
import com.norvarel.open.biz.login.ui.helper.SendCodeThrottle;
import com.norvarel.open.biz.login.ui.receiver.LoginSmsReceiver;
import com.norvarel.open.biz.login.ui.tracker.PageTracker;
import com.norvarel.open.biz.login.ui.widget.ClearEditText;
import com.norvarel.open.biz.login.ui.widget.SmsCaptchaCountdown;

import java.util.HashMap;

/**
 * Acts as the countdown-finish listener so that the SMS receiver is dropped once the resend
 * countdown runs out.
 */
public class JFModifyPwdActivity extends LoginBaseActivity implements SmsCaptchaCountdown.CountdownFinishListener {

    private static final String logTag = JFModifyPwdActivity.class.getSimpleName();
    /**
     * Number that codes are sent to and whose password is reset; it is set in doBeforeInit and
     * checked for emptiness before every request.
     */
    private String telephone;

    @BindView(R.id.fl_modify_tel)
    LinearLayout flContainerTelephone;

    @BindView(R.id.et_modify_pwd_sms_captcha)
    ClearEditText edtModifySmsCaptcha;

    @BindView(R.id.tv_modify_pwd_get_captcha)
    TextView tvGetCaptcha;

    @BindView(R.id.edt_modify_pwd)
    ClearEditText edtModifyNewPwd;

    @BindView(R.id.tv_modify_pwd_show_pwd)
    TextView tvShowPwd;

    @BindView(R.id.btn_login)
    Button btnConfirm;

    @BindView(R.id.tv_modify_pwd_tel)
    TextView tvTel;

    /**
     * Package-visible so that ModifyPwdSendCodeCallback can store the graphic verification dialog
     * it opens.
     */
    GraphVerifyDialog graphVerifyDialog;
    private SmsCaptchaCountdown captchaCountdown;
    /**
     * Non-null only while registered; unregisterSmsReceiver relies on this to avoid unregistering
     * twice.
     */
    private LoginSmsReceiver smsReceiver;
    /**
     * Kept from the last modifyPassword call so that the success callback can log in with the same
     * password.
     */
    private String newPassword;
    /**
     * Set by ModifyPwdSendCodeCallback from a successful code request or graphic check, and sent
     * with resetPassword; it stays 0 until one of those happens.
     */
    int captchaId;

    public static void start(Context context) {
        Intent intent = new Intent(context, JFModifyPwdActivity.class);
        context.startActivity(intent);
    }

    @Override public void doBeforeInit() {
        super.doBeforeInit();

        String telephone = "";
        // The phone from the current user model is tried first; only when it is empty is the value
        // saved under key_telephone used.
        UserModel userModel = LoginHelper.getLoginService().getUserModel();
        if (userModel != null) {
            telephone = userModel.getPhone();
        }
        if (TextUtils.isEmpty(telephone)) {
            telephone = (String) SpUtils.getValue(this, "key_telephone", "");
        }
        // An empty number and one that PhoneUtils rejects are handled the same way: a toast is
        // shown and the screen is finished. The field still receives the rejected value.
        if (TextUtils.isEmpty(telephone) || !PhoneUtils.isValidPhone(telephone)) {
            Logger.debug(logTag, "无法获取当前用户手机号,或获取的手机号格式不正确");
            this.telephone = telephone;
            LoginHelper.showToast(this, "您还未绑定手机");
            finish();
            return;
        }
        this.telephone = telephone;
    }

    /**
     * Toggles between plain and masked input, then restores the selection range that was read
     * before the switch.
     */
    @OnClick(R.id.tv_modify_pwd_show_pwd)
    public void togglePwdVisibility(View view) {
        int selectionStart = edtModifyNewPwd.getSelectionStart();
        int selectionEnd = edtModifyNewPwd.getSelectionEnd();

        // The label text doubles as the state: showing the "show password" label means the input
        // is currently masked.
        if ("显示密码".equals(tvShowPwd.getText().toString())) {
            PageTracker.trackClick("/page/alter_code", "showcode.click");
            edtModifyNewPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            tvShowPwd.setText("隐藏密码");
        } else {
            PageTracker.trackClick("/page/alter_code", "hidecode.click");
            edtModifyNewPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            tvShowPwd.setText("显示密码");
        }

        // 重新设置光标位置
        android.text.Editable editable = edtModifyNewPwd.getText();
        // With no text or a negative selection there is nothing to restore, since setSelection
        // cannot take negative positions, so only focus is requested.
        if (editable == null || editable.length() <= 0 || selectionStart < 0 || selectionEnd < 0) {
            if (!edtModifyNewPwd.hasFocus()) {
                edtModifyNewPwd.requestFocus();
            }
            return;
        }
        edtModifyNewPwd.setSelection(selectionStart, selectionEnd);
        if (!edtModifyNewPwd.hasFocus()) {
            edtModifyNewPwd.requestFocus();
        }
    }

    @Override public int getLayoutView() {
        return R.layout.account_activity_modify_pwd;
    }

    @Override public void initWidgets() {
        super.initWidgets();
        String maskedTel = "";
        if (!TextUtils.isEmpty(this.telephone)) {
            // The mask is only applied to a non-empty number, so an unknown number leaves the
            // label blank.
            maskedTel = maskTelephone(telephone);
        }
        this.tvTel.setText(!TextUtils.isEmpty(maskedTel) ? String.format("%1$s", maskedTel) : "");
    }

    private String maskTelephone(String telephone) {
        // Keeps the first three digits and the last four and replaces everything between them with
        // four asterisks; for example, 12345678901 becomes 123****8901.
        return telephone.replaceFirst("(?<=\\b[0-9]{3}).*(?=[0-9]{4})", "****");
    }

    @Override public void setListener() {
        super.setListener();
    }

    @Override public void doAfterInit() {
        // 恢复发送验证码的短信倒计时
        final long[] remainedMs = new long[1];
        // isInCooldown fills the one-element array with the milliseconds left, which lets a
        // countdown started before a restart continue instead of allowing an immediate resend.
        if (SendCodeThrottle.isInCooldown(this, "key_modify_pwd_countdown_tel",
                remainedMs)) {
            // Reuses an existing countdown object rather than creating a second one on the same
            // view.
            if (this.captchaCountdown == null) {
                this.captchaCountdown =
                        new SmsCaptchaCountdown(this, this.tvGetCaptcha, "key_modify_pwd_countdown_tel",
                                this);
            }
            // Resumes with only the remaining time, unlike startCountdown, which begins a full
            // interval.
            this.captchaCountdown.start(remainedMs[0], false);
        }

        edtModifySmsCaptcha.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    PageTracker.trackClick("/page/alter_code", "inputsms.click");
                }
            }
        });

        edtModifyNewPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    PageTracker.trackClick("/page/alter_code", "changecode.click");
                }
            }
        });

        // 键盘
        edtModifySmsCaptcha.post(new Runnable() {
            // Posted to the captcha field so the keyboard opens after the current layout pass; the
            // null check covers the field being gone by the time the posted work runs.
            @Override public void run() {
                if (edtModifySmsCaptcha != null) {
                    KeyboardUtils.showKeyboard(edtModifySmsCaptcha);
                }
            }
        });

        applyThemeColors();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PageTracker.trackShow("/page/alter_code", "alter_code.show");
    }

    private void applyThemeColors() {
        this.tvGetCaptcha.setTextColor(ContextCompat.getColor(tvGetCaptcha.getContext(),
                LoginHelper.getUiConfig().getThemeColor()));
        this.tvShowPwd.setTextColor(ContextCompat.getColor(tvShowPwd.getContext(),
                LoginHelper.getUiConfig().getThemeColor()));

        this.btnConfirm.setBackgroundResource(LoginHelper.getUiConfig().getButtonBackground());
        this.btnConfirm.setTextColor(
                ContextCompat.getColor(btnConfirm.getContext(), LoginHelper.getUiConfig().getButtonColor()));
    }

    /**
     * Validates in order, first the SMS code and then the password, and stops at the first
     * problem; nothing is sent unless both pass.
     */
    @OnClick(R.id.btn_login)
    public void clickLogin(View view) {
        PageTracker.trackClick("/page/alter_code", "confirm.click");
        // 短信验证码
        String smsCaptcha = edtModifySmsCaptcha.getText().toString();
        if (TextUtils.isEmpty(smsCaptcha)) {
            LoginHelper.showToast(this, "验证码不能为空");
            return;
        }
        // 密码
        String newPwd = edtModifyNewPwd.getText().toString();
        // When checkPassword returns false, this method simply returns, so any message the user
        // sees comes from that helper.
        if (!LoginHelper.checkPassword(this, newPwd, true)) {
            return;
        }

        // An empty number at this point means the screen is in an inconsistent state, so a toast
        // is shown and the screen is closed instead of sending.
        if (!TextUtils.isEmpty(this.telephone)) {
            modifyPassword(this.telephone, smsCaptcha, newPwd);
        } else {
            LoginHelper.showToast(this, "状态异常");
            finish();
        }
    }

    /**
     * 通过验证码修改登录密码
     */
    private void modifyPassword(final String phone, final String smsCode, String newPwd) {
        // Both values are stored in fields so that the anonymous callback can reuse them for the
        // follow-up login.
        this.telephone = phone;
        this.newPassword = newPwd;
        // The token comes from the current user model, so this call expects a logged-in user to be
        // present.
        final String token = LoginHelper.getLoginService().getUserModel().getToken();
        LoginApi.getInstance()
                .resetPassword(this, phone, newPassword, token, smsCode, this.captchaId,
                        new ApiCallback<ApiResponse>() {
                            @Override public void onSuccess(ApiResponse data) {
                                LoginHelper.showToast(JFModifyPwdActivity.this, "密码修改成功");
                                // 用新密码登录
                                verifyAndLogin(phone, newPassword);
                            }

                            @Override public void onFailed(Throwable t) {
                                if (t instanceof LoginApiException) {
                                    // On error code -126 the login service is told to log out, and
                                    // the error is still shown afterwards.
                                    if (((LoginApiException) t).code == -126) {
                                        LoginHelper.getLoginService().onLogout(JFModifyPwdActivity.this);
                                    }
                                    LoginHelper.showError(JFModifyPwdActivity.this, t);
                                } else {
                                    LoginHelper.showToast(JFModifyPwdActivity.this, "连接失败，请稍后重试");
                                }
                                // Every failure clears the entered code, so the next attempt needs
                                // the code typed or filled again.
                                if (edtModifySmsCaptcha != null) {
                                    edtModifySmsCaptcha.setText("");
                                }
                            }

                            @Override public void onCancel() {

                            }
                        });
    }

    /**
     * Logs in with the phone and new password; success and failure both pass event index 1, which
     * selects LoginActions.actions[1].
     */
    private void verifyAndLogin(final String phone, String newPwd) {
        LoginApi.getInstance().loginByPassword(this, phone, newPwd, new ApiCallback<ApiResponse<UserModel>>() {
            @Override public void onSuccess(ApiResponse<UserModel> data) {
                UserModel userModel = data.data;
                onLoginSuccess(userModel, 1);
            }

            @Override public void onFailed(Throwable t) {
                handleLoginError(t, phone, 1);
            }

            @Override public void onCancel() {

            }
        });
    }

    private void onLoginSuccess(UserModel userModel, int event) {
        // The user is saved before the tracking map is sent and before the login service navigates
        // to the target action.
        LoginHelper.getLoginService().saveUser(this, userModel);
        // 埋点
        HashMap<String, Object> map = new HashMap<String, Object>(16);
        map.put("member_id", userModel.getMemberId());
        // The event doubles as an index into LoginActions.actions, so it must lie within that
        // array.
        map.put("action", LoginActions.actions[event]);
        InnoMain.changeValueMap(map);

        // login导航到目标action
        LoginHelper.getLoginService().onLoginSuccess(this, LoginActions.actions[event]);
    }

    /**
     * With no network, only a generic toast is shown. Otherwise, known login error types show
     * their own message and other errors get the generic toast; then, if the shared error handler
     * returns true for a LoginApiException, handleNetworkError runs.
     */
    private void handleLoginError(Throwable t, String phone, int event) {
        if (!NetworkUtil.isNetworkConnected(getApplicationContext())) {
            LoginHelper.showToast(this, "连接失败，请稍后重试");
        } else {
            if (t instanceof LoginApiException || t instanceof LoginErrorException) {
                LoginHelper.showError(this, t);
            } else {
                // 其它类型错误
                LoginHelper.showToast(this, "连接失败，请稍后重试");
            }
            // 处理下通用错误:
            if (LoginErrorHandler.handleApiError(this, t)) {
                // 处理特殊错误码
                if (t instanceof LoginApiException) {
                    handleNetworkError(t, phone);
                }
            }
        }
    }

    /**
     * Checks connectivity again: without a network a "not connected" toast appears, and with one
     * the keyboard is hidden.
     */
    private void handleNetworkError(Throwable t, String phone) {
        if (!NetworkUtil.isNetworkConnected(getApplicationContext())) {
            LoginHelper.showToast(this, "网络尚未连接");
        } else {
            onPauseInternal();
            KeyboardUtils.hideKeyboard(findViewById(android.R.id.content));
        }
    }

    private void onPauseInternal() {
    }

    /**
     * The receiver is registered before the request goes out, so a message arriving right after
     * sending can still be caught.
     */
    @OnClick(R.id.tv_modify_pwd_get_captcha)
    public void getSmsCaptcha(View view) {
        PageTracker.trackClick("/page/alter_code", "getsms.click");
        if (!TextUtils.isEmpty(this.telephone)) {
            registerSmsReceiver();
            requestSmsCaptcha(this.telephone);
        } else {
            LoginHelper.showToast(this, "状态异常");
            finish();
        }
    }

    /**
     * The receiver is released whenever the screen stops; it is registered again on the next
     * get-code click.
     */
    @Override protected void onStop() {
        super.onStop();
        // 取消监听
        unregisterSmsReceiver();
    }

    /**
     * The countdown is cancelled so that it stops updating the get-code view once the activity is
     * being destroyed.
     */
    @Override protected void onDestroy() {
        if (this.captchaCountdown != null) {
            this.captchaCountdown.cancel();
        }
        super.onDestroy();
    }

    /**
     * 请求修改密码的短信验证码，sourceType 为 3
     */
    private void requestSmsCaptcha(final String phone) {
        // Each request gets a new callback that carries the phone, which the graphic verification
        // dialog needs if the server asks for one.
        LoginApi.getInstance()
                .requestSmsCaptcha(this, phone, 3, "", 0, new ModifyPwdSendCodeCallback(this, phone));
    }

    /**
     * Package-visible for ModifyPwdSendCodeCallback; it starts a full interval under the same
     * preference key that doAfterInit reads, so leaving and reopening the screen keeps the
     * cooldown.
     */
    final void startCountdown() {
        if (this.captchaCountdown == null) {
            this.captchaCountdown = new SmsCaptchaCountdown(JFModifyPwdActivity.this, tvGetCaptcha,
                    "key_modify_pwd_countdown_tel", JFModifyPwdActivity.this);
        }
        this.captchaCountdown.start(SendCodeThrottle.COUNTDOWN_INTERVAL, true);
    }

    /**
     * 自动识别短信功能
     */
    private void registerSmsReceiver() {
        // The null check prevents registering a second receiver when the get-code button is
        // clicked again.
        if (this.smsReceiver == null) {
            this.smsReceiver = new LoginSmsReceiver(ModifyPwdSmsListener.create(this));
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.provider.Telephony.SMS_RECEIVED");
            registerReceiver(this.smsReceiver, filter);
        }
    }

    /**
     * Empty codes are ignored; after the first fill the receiver is dropped, so later messages
     * cannot overwrite the field.
     */
    final void fillSmsCaptcha(String captcha) {
        if (!TextUtils.isEmpty(captcha)) {
            edtModifySmsCaptcha.setText(captcha);
            LoginHelper.showToast(this, "已为您自动填写验证码");
            unregisterSmsReceiver();
        }
    }

    /**
     * Shared by onStop, countdown finish, auto-fill and failed code requests; clearing the field
     * after unregistering makes repeated calls harmless.
     */
    final void unregisterSmsReceiver() {
        if (this.smsReceiver != null) {
            unregisterReceiver(this.smsReceiver);
            this.smsReceiver = null;
        }
    }

    @Override public void onSmsCaptchaCountdownFinish() {
        unregisterSmsReceiver();
    }
}
