/*
 * Runs the forgotten-password screen: the user enters a phone number, gets an SMS captcha, sets a
 * new password and is then logged in with it. A tap on the captcha button validates the number,
 * registers an SMS receiver that can auto-fill the code, and requests the code; a graph
 * verification dialog may step in first. The captchaId from that step is kept and sent with the
 * reset, and a successful reset calls the password login, whose success saves the user and
 * notifies the login service. The resend countdown is stored under the key
 * "key_find_pwd_countdown_tel", so reopening the screen resumes it. The receiver is registered
 * only while it is needed and is dropped on stop, on auto-fill, on a send failure and when the
 * countdown ends.
 */
package com.norvarel.open.biz.login.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnFocusChange;
import butterknife.OnTextChanged;

import com.inno.innosdk.pb.InnoMain;
import com.norvarel.framework.core.common.App;
import com.norvarel.framework.core.utils.KeyboardUtils;
import com.norvarel.framework.core.utils.NetworkUtil;
import com.norvarel.framework.core.utils.PermissionUtil;
import com.norvarel.framework.core.utils.PhoneUtils;
import com.norvarel.open.biz.account.UserModel;
import com.norvarel.open.biz.login.LoginApi;
import com.norvarel.open.biz.login.callback.ApiCallback;
import com.norvarel.open.biz.login.callback.LoginErrorException;
import com.norvarel.open.biz.login.model.SmsCaptchaModel;
import com.norvarel.open.biz.login.repository.ApiResponse;
import com.norvarel.open.biz.login.repository.LoginApiException;
import com.norvarel.open.biz.login.ui.R;
import com.norvarel.open.biz.login.ui.R2;
import com.norvarel.open.biz.login.ui.base.LoginBaseActivity;
import com.norvarel.open.biz.login.ui.common.LoginActions;
import com.norvarel.open.biz.login.ui.error.LoginErrorHandler;
import com.norvarel.open.biz.login.ui.receiver.LoginSmsReceiver;
import com.norvarel.open.biz.login.ui.tracker.PageTracker;
import com.norvarel.open.biz.login.ui.helper.LoginViewHelper;
import com.norvarel.open.biz.login.ui.helper.LoginStats;
import com.norvarel.open.biz.login.ui.helper.LoginHelper;
import com.norvarel.open.biz.login.ui.helper.SendCodeThrottle;
import com.norvarel.open.biz.login.ui.widget.ClearEditText;
import com.norvarel.open.biz.login.ui.widget.SmsCaptchaCountdown;
import com.norvarel.qukan.pop.PopManager;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * 找回密码
 */

public class JFFindPwdActivity extends LoginBaseActivity implements SmsCaptchaCountdown.CountdownFinishListener {

  private static final String TAG = JFFindPwdActivity.class.getSimpleName();

  /**
   * Color resource id, not a color value: it is passed to getResources().getColor for focused
   * underlines and for the enabled captcha button text.
   */
  protected int themeColor;

  /********************************************************************************
   * 静态类 ----- 静态方法
   ********************************************************************************/
  // 启动该Activity的方法
  public static void start(Context ctx, String phone) {
    // The number goes under "_tel_key" and is read back in initWidgets, which leaves the field
    // blank when it is null or empty.
    Intent intent = new Intent(ctx, JFFindPwdActivity.class);
    intent.putExtra("_tel_key", phone);
    ctx.startActivity(intent);
  }

  /********************************************************************************
   * 绑定控件含有注解  ----- 可以直接获取
   ********************************************************************************/
  // 手机号输入框
  @BindView(R2.id.edt_login_phone)
  ClearEditText edtFindPhone;
  @BindView(R2.id.edt_find_captcha)
  ClearEditText edtFindCaptcha;
  @BindView(R2.id.edt_find_new_pwd)
  ClearEditText edtFindNewPwd;
  @BindView(R2.id.tv_show_pwd)
  TextView tvShowPwd;
  @BindView(R2.id.btn_confirm)
  Button btnConfirm;
  @BindView(R2.id.tv_get_captcha)
  TextView tvGetCaptcha;
  /**
   * The three underlines pair with phone, captcha and new password in that order; onFocusChange
   * colors them.
   */
  @BindView(R2.id.view_line0)
  View viewLine0;
  @BindView(R2.id.view_line1)
  View viewLine1;
  @BindView(R2.id.view_line2)
  View viewLine2;
  /********************************************************************************
   * Activity中的成员变量
   ********************************************************************************/
  // 短信验证读取广播
  private LoginSmsReceiver smsReceiver;
  private String password;
  /**
   * Starts as the number from the launching intent, then is replaced by the space-stripped number
   * in requestCaptcha and resetPassword; the reset success callback reads it to log in.
   */
  private String phone;
  /**
   * Created lazily, either when a saved cooldown is resumed in doAfterInit or on a fresh send in
   * startCountdown, and cancelled in onDestroy.
   */
  private SmsCaptchaCountdown countdownTimer;
  private GraphVerifyDialog graphVerifyDialog;
  private int captchaId;

  @Override
  public void doBeforeInit() {
    super.doBeforeInit();
    // Runs before initWidgets and doAfterInit, so every later color lookup sees the theme color or
    // the fallback used when the configured value is 0.
    themeColor = LoginHelper.getUiConfig().getThemeColor();
    if (themeColor == 0) {
      themeColor = R.color.login_light_color;
    }
  }

  @Override
  public int getLayoutView() {
    return R.layout.activity_find_pwd;
  }

  @Override
  public void initWidgets() {
    super.initWidgets();
    // Both numeric fields load the same asset font; each call builds its own Typeface from the
    // app's assets.
    edtFindPhone.setTypeface(Typeface.createFromAsset(App.get().getAssets(), "fonts/qtt_num_typeface.ttf"));
    edtFindCaptcha.setTypeface(Typeface.createFromAsset(App.get().getAssets(), "fonts/qtt_num_typeface.ttf"));
    Intent intent = getIntent();
    if (intent != null) {
      phone = intent.getStringExtra("_tel_key");
      // Moving the selection to the text length puts the cursor after the prefilled number.
      if (!TextUtils.isEmpty(phone)) {
        edtFindPhone.setText(phone);
        edtFindPhone.setSelection(edtFindPhone.length());
      }
    }
  }

  /********************************************************************************
   * 控件添加监听 ----- 注解
   ********************************************************************************/
  @OnTextChanged(value = R2.id.edt_login_phone, callback = OnTextChanged.Callback.TEXT_CHANGED)
  public void onPhoneTextChanged(CharSequence s) {
    // Every reader of this field strips spaces before checking it, so any spacing the helper adds
    // for display does not count toward the 11 digits.
    LoginViewHelper.formatPhoneInput(edtFindPhone, s);
    LoginViewHelper.setTextSizeByContent(edtFindPhone, s, 16, 20);
  }

  @OnTextChanged(value = R2.id.edt_find_captcha, callback = OnTextChanged.Callback.TEXT_CHANGED)
  public void onCaptchaTextChanged(CharSequence s) {
    LoginViewHelper.setTextSizeByContent(edtFindCaptcha, s, 16, 20);
  }

  @OnTextChanged(value = R2.id.edt_find_new_pwd, callback = OnTextChanged.Callback.TEXT_CHANGED)
  public void onPwdTextChanged(CharSequence s) {
    LoginViewHelper.setTextSizeByContent(edtFindNewPwd, s, 16, 20);
  }

  /**
   * Fires after an edit in any of the three fields, so every keystroke re-evaluates both buttons.
   */
  @OnTextChanged(value = {R2.id.edt_login_phone, R2.id.edt_find_captcha, R2.id.edt_find_new_pwd}, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
  public void afterTextChanged(Editable s) {
    updateButtonStates();
  }

  @OnFocusChange({R2.id.edt_login_phone, R2.id.edt_find_captcha, R2.id.edt_find_new_pwd})
  public void onFocusChange(View view, boolean hasFocus) {
    // Each field forwards focus to its own ClearEditText handler and recolors its underline with
    // the theme color while focused.
    if (view.getId() == R.id.edt_login_phone) {
      edtFindPhone.onFocusChange(view, hasFocus);
      if (hasFocus) {
        LoginStats.focus("/login/findPwd", "phone");
        viewLine0.setBackgroundColor(getResources().getColor(themeColor));
      } else {
        viewLine0.setBackgroundColor(getResources().getColor(R.color.login_line_color));
      }
    } else if (view.getId() == R.id.edt_find_new_pwd) {
      edtFindNewPwd.onFocusChange(view, hasFocus);
      if (hasFocus) {
        LoginStats.focus("/login/findPwd", "newPWD");
        viewLine2.setBackgroundColor(getResources().getColor(themeColor));
      } else {
        viewLine2.setBackgroundColor(getResources().getColor(R.color.login_line_color));
      }
    } else if (view.getId() == R.id.edt_find_captcha) {
      edtFindCaptcha.onFocusChange(view, hasFocus);
      if (hasFocus) {
        LoginStats.focus("/login/findPwd", "captcha");
        viewLine1.setBackgroundColor(getResources().getColor(themeColor));
      } else {
        viewLine1.setBackgroundColor(getResources().getColor(R.color.login_line_color));
      }
    }
  }

  /**
   * Enables the captcha button at exactly 11 digits after removing spaces, and enables confirm
   * only when the captcha is also exactly 4 characters and the password is at least 6. For
   * example, "138 0013 8000" becomes "13800138000" (11 digits), so the captcha button turns on.
   * With a 4-character captcha and a 5-character password, confirm stays off. The captcha length
   * is taken without stripping spaces.
   */
  private void updateButtonStates() {
    // 手机号满11位才可获取验证码
    String phone = edtFindPhone.getText().toString().replace(" ", "");
    if (phone.length() == 11) {
      tvGetCaptcha.setEnabled(true);
      tvGetCaptcha.setTextColor(getResources().getColor(themeColor));
    } else {
      tvGetCaptcha.setEnabled(false);
      tvGetCaptcha.setTextColor(getResources().getColor(R.color.login_input_hint_color));
    }
    // 手机号、验证码、新密码都满足条件才可确认
    if (phone.length() == 11 && edtFindCaptcha.getText().length() == 4
      && edtFindNewPwd.getText().length() >= 6) {
      btnConfirm.setEnabled(true);
    } else {
      btnConfirm.setEnabled(false);
    }
  }

  @Override
  public void setListener() {
    super.setListener();
  }

  @Override
  public void doAfterInit() {
    // 获取上次倒计时的时间
    long[] leftMillis = {0};
    // The one-element array acts as an out parameter; isInCooldown writes the remaining
    // milliseconds into slot 0.
    boolean inCountdown = SendCodeThrottle.isInCooldown(this, "key_find_pwd_countdown_tel", leftMillis);
    if (inCountdown) {
      if (countdownTimer == null) {
        countdownTimer = new SmsCaptchaCountdown(this, tvGetCaptcha, "key_find_pwd_countdown_tel", this);
      }
      // Resumes with only the time left and passes false, where a fresh send in startCountdown
      // passes the full interval and true.
      countdownTimer.start(leftMillis[0], false);
    }
    // 弹出键盘
    edtFindPhone.post(new Runnable() {
      @Override
      public void run() {
        if (edtFindPhone != null) {
          KeyboardUtils.showKeyboard(edtFindPhone);
        }
      }
    });

    // This only applies the configured cursor and confirm-button background, once after init.
    applyCursorAndButtonStyle();
    LoginStats.track("/login/findPwd", "view_page");
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Runs on every resume, so returning to this screen counts as another show.
    PageTracker.trackShow("/page/change_code", "change_code.show");
  }

  private void applyCursorAndButtonStyle() {
    // 设置光标颜色
    int cursorDrawableId = LoginHelper.getUiConfig().getCursorDrawable();
    if (cursorDrawableId != 0) {
      try {
        // Writes TextView's private cursor drawable field on all three inputs; any exception is
        // swallowed, which leaves the default cursor in place while the button background below is
        // still applied.
        Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
        field.setAccessible(true);
        field.set(edtFindPhone, cursorDrawableId);
        field.set(edtFindCaptcha, cursorDrawableId);
        field.set(edtFindNewPwd, cursorDrawableId);
      } catch (Exception ignored) {
      }
    }
    int buttonBackgroundRes = LoginHelper.getUiConfig().getButtonBackground();
    if (buttonBackgroundRes != 0) {
      btnConfirm.setBackgroundResource(buttonBackgroundRes);
    }
  }

  /**
   * 验证手机号合法性
   *
   * @param phone 手机号
   * @return 手机号是否合法
   */
  private boolean validatePhone(String phone) {
    // Checks emptiness first, then format, and shows exactly one toast for the first check that
    // fails.
    if (TextUtils.isEmpty(phone)) {
      LoginHelper.showToast(this, "手机号不能为空");
      return false;
    }

    if (!PhoneUtils.isValidPhone(phone)) {
      LoginHelper.showToast(this, "您输入的手机号不正确");
      return false;
    }

    return true;
  }

  /**
   * 获取验证码按钮点击事件
   */
  @OnClick(R2.id.tv_get_captcha)
  public void getCaptcha(View view) {
    PageTracker.trackClick("/page/change_code", "getsms.click");
    LoginStats.track("/login/findPwd", "get_captcha_click");
    // 验证手机号
    String phone = edtFindPhone.getText().toString().replace(" ", "");
    // The receiver is registered before the request goes out, so an SMS that arrives quickly can
    // still be caught; without SMS permission the request still proceeds and the user types the
    // code.
    if (validatePhone(phone)) {
      // 注册广播以读取验证码
      registerSmsReceiver();
      // 获取验证码
      requestCaptcha(phone);
    }
  }

  private void startCountdown() {
    if (countdownTimer == null) {
      countdownTimer = new SmsCaptchaCountdown(this, tvGetCaptcha, "key_find_pwd_countdown_tel", this);
    }
    // A fresh send always restarts from the full interval, even if a countdown is already running.
    countdownTimer.start(SendCodeThrottle.COUNTDOWN_INTERVAL, true);
  }

  /**
   * 显示/隐藏密码
   */
  @OnClick(R2.id.tv_show_pwd)
  public void togglePwdVisibility(View view) {
    LoginStats.track("/login/findPwd", "show_pwd_click");

    // The selection is saved before the transformation method changes and restored after it, so
    // the cursor stays where the user left it.
    int start = edtFindNewPwd.getSelectionStart();
    int end = edtFindNewPwd.getSelectionEnd();
    // The current mode is read from the label text, so the two label strings must stay identical
    // to the ones set below.
    if ("显示密码".equals(tvShowPwd.getText().toString())) {
      PageTracker.trackClick("/page/change_code", "showcode.click");

      edtFindNewPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
      tvShowPwd.setText("隐藏密码");
    } else {
      PageTracker.trackClick("/page/change_code", "hidecode.click");

      edtFindNewPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
      tvShowPwd.setText("显示密码");
    }

    Editable text = edtFindNewPwd.getText();
    // Selection values are -1 when the field has no selection, and restoring them on empty text is
    // skipped.
    if (text != null && text.length() > 0 && start >= 0 && end >= 0) {
      edtFindNewPwd.setSelection(start, end);
    }

    // Focus goes to the password field so the user can keep typing after toggling.
    if (!edtFindNewPwd.hasFocus()) {
      edtFindNewPwd.requestFocus();
    }
  }

  /**
   * 确认修改密码
   */
  @OnClick(R2.id.btn_confirm)
  public void confirm(View view) {
    LoginStats.track("/login/findPwd", "login_click");
    PageTracker.trackClick("/page/change_code", "confirm.click");

    // 验证手机号
    String phone = edtFindPhone.getText().toString().replace(" ", "");
    // Checks the input again even though the button is gated, but here the captcha only has to be
    // non-empty, not 4 characters.
    if (validatePhone(phone)) {
      String captcha = edtFindCaptcha.getText().toString();
      if (TextUtils.isEmpty(captcha)) {
        LoginHelper.showToast(this, "验证码不能为空");
        return;
      }

      // 验证密码合法性
      String newPwd = edtFindNewPwd.getText().toString();
      // The reset request is sent only when the password helper accepts the new password.
      if (LoginHelper.checkPassword(this, newPwd, true)) {
        resetPassword(phone, captcha, newPwd);
      }
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Auto-fill works only while the screen is visible; the next tap on the captcha button
    // registers the receiver again.
    unregisterSmsReceiver();
  }

  @Override
  protected void onDestroy() {
    if (countdownTimer != null) {
      countdownTimer.cancel();
    }
    super.onDestroy();
  }

  /********************************************************************************
   * 1. 请求相关的方法
   * 2. ApiCallback
   ********************************************************************************/
  // 请求短信验证码
  private void requestCaptcha(String phone) {
    this.phone = phone;
    LoginApi.getInstance().requestSmsCaptcha(this, phone, 2, "", 0,
      new ApiCallback<ApiResponse<SmsCaptchaModel>>() {
        @Override
        public void onSuccess(ApiResponse<SmsCaptchaModel> response) {
          // The captchaId is read from response.data without a null check, so a success must carry
          // data.
          SmsCaptchaModel smsCaptchaModel = response.data;
          // The captchaId returned here is kept and later passed to resetPassword, so a reset
          // without a successful send (or graph verification) goes out with the default 0.
          captchaId = smsCaptchaModel.captchaId;
          // 显示提示
          LoginHelper.showToast(JFFindPwdActivity.this, "验证码已发送");
          // 设置短信倒计时
          startCountdown();
          // 设置验证码输入焦点
          focusCaptcha();
        }

        @Override
        public void onFailed(Throwable e) {
          // 注销监听器
          unregisterSmsReceiver();
          // 显示错误提示
          if (!(e instanceof LoginApiException)) {
            LoginHelper.showToast(JFFindPwdActivity.this, "连接失败，请稍后重试");
            return;
          }
          final LoginApiException exception = (LoginApiException) e;
          // Code 40171 asks for a graph verification step; the dialog is only shown while the
          // activity is shown, otherwise the error is dropped silently. A successful dialog
          // supplies the captchaId and starts the countdown the same way a direct success does.
          if (exception.code == 40171) {
            // 图形验证码
            if (activityShown) {
              PageTracker.trackShow("/page/change_code", "picture.show");
              graphVerifyDialog = new GraphVerifyDialog(JFFindPwdActivity.this, phone,
                2, new GraphVerifyDialog.OnSmsCodeQueriedListener() {
                @Override
                public void onQueriedSmsCode(int captchaId) {
                  JFFindPwdActivity.this.captchaId = captchaId;

                  startCountdown();
                  focusCaptcha();
                }
              });
              PopManager.show(JFFindPwdActivity.this, graphVerifyDialog);
            }
          } else {
            // Any other API error code goes to the shared error display.
            LoginHelper.showError(JFFindPwdActivity.this, exception);
          }
        }

        @Override
        public void onCancel() {
        }
      });
  }

  // 重置密码
  private void resetPassword(String phone, String captcha, final String newPwd) {
    // Stored on the activity so the success callback can log in with the same number after this
    // method returns.
    this.phone = phone;
    this.password = newPwd;
    LoginApi.getInstance().resetPassword(this, phone, newPwd, null, captcha, captchaId,
      new ApiCallback<ApiResponse>() {
        @Override
        public void onSuccess(ApiResponse response) {
          LoginHelper.showToast(JFFindPwdActivity.this, "密码修改成功");
          // 重置密码成功登陆
          loginWithNewPassword(JFFindPwdActivity.this.phone, newPwd);
        }

        @Override
        public void onFailed(Throwable e) {
          LoginStats.failure("/login/findPwd", "修改密码失败");
          if (e instanceof LoginApiException) {
            LoginHelper.showError(JFFindPwdActivity.this, e);
          } else {
            LoginHelper.showToast(JFFindPwdActivity.this, "连接失败，请稍后重试");
          }
          // Clearing the captcha makes its length 0, so afterTextChanged disables confirm until a
          // new code is entered.
          if (edtFindCaptcha != null) {
            edtFindCaptcha.setText("");
          }
        }

        @Override
        public void onCancel() {
        }
      });
  }

  /********************************************************************************
   * 短信验证相关的方法
   ********************************************************************************/
  // 注册监听器
  private void registerSmsReceiver() {
    // Guards against double registration; a second captcha tap while a receiver is live keeps the
    // existing one.
    if (smsReceiver != null) {
      return;
    }
    // 判断权限
    if (!PermissionUtil.hasSmsPermission(this) || edtFindCaptcha == null) {
      return;
    }
    // 注册监听器
    smsReceiver = new LoginSmsReceiver(this::fillCaptcha);
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
    registerReceiver(smsReceiver, intentFilter);
  }


  final void fillCaptcha(String captcha) {
    // An empty code is ignored and the receiver stays registered for the next SMS.
    if (!TextUtils.isEmpty(captcha)) {
      edtFindCaptcha.setText(captcha);
      LoginHelper.showToast(JFFindPwdActivity.this, "已为您自动填写验证码");
      // After the first fill the receiver is removed, so later SMS messages do not overwrite the
      // field.
      unregisterSmsReceiver();
    }
  }
  // 注销监听器
  private void unregisterSmsReceiver() {
    // Setting the field to null after unregistering makes repeated calls from onStop, failures and
    // countdown end do nothing.
    if (smsReceiver != null) {
      unregisterReceiver(smsReceiver);
      smsReceiver = null;
    }
  }

  /********************************************************************************
   * 重置密码完成，直接登陆
   ********************************************************************************/
  // 登陆
  private void loginWithNewPassword(final String phone, String newPwd) {
    LoginApi.getInstance().loginByPassword(this, phone, newPwd,
      new ApiCallback<ApiResponse<UserModel>>() {
        @Override
        public void onSuccess(ApiResponse<UserModel> response) {
          UserModel userModel = response.data;
          LoginStats.track("/login/findPwd", "login_success");
          // Login type 1 indexes LoginActions.actions, both here and in the error path.
          onLoginSuccess(userModel, 1);
        }

        @Override
        public void onFailed(Throwable e) {
          LoginStats.failure("/login/findPwd", "用新密码登录失败");
          handleApiError(e, phone, 1);
        }

        @Override
        public void onCancel() {
        }
      });
  }

  // 重置密码后，登陆成功
  private void onLoginSuccess(UserModel userModel, int loginType) {
    // 更新登陆态信息
    LoginHelper.getLoginService().saveUser(this, userModel);
    // Carries the member id and the action name for this login type into InnoMain.changeValueMap
    // before the login service is told about the success.
    HashMap<String, Object> registerParams = new HashMap<>(16);
    registerParams.put("member_id", userModel.getMemberId());
    registerParams.put("action", LoginActions.actions[loginType]);
    InnoMain.changeValueMap(registerParams);
    LoginHelper.getLoginService().onLoginSuccess(this, LoginActions.actions[loginType]);
  }

  // 重置密码后，登陆失败
  private void handleApiError(Throwable throwable, String phone, int loginType) {
    // With no network only the connection toast shows; the other error handling runs only when
    // connected.
    if (!NetworkUtil.isNetworkConnected(getApplicationContext())) {
      LoginHelper.showToast(this, "连接失败，请稍后重试");
    } else {
      if (throwable instanceof LoginApiException || throwable instanceof LoginErrorException) {
        LoginHelper.showError(this, throwable);
      } else {
        LoginHelper.showToast(this, "连接失败，请稍后重试");
      }
      // handleNetworkFailure runs only when LoginErrorHandler returns true and the error is a
      // LoginApiException.
      if (LoginErrorHandler.handleApiError(this, throwable)) {
        if (throwable instanceof LoginApiException) {
          handleNetworkFailure(throwable, phone);
        }
      }
    }
  }

  // 登录失败处理
  private void handleNetworkFailure(Throwable throwable, String phone) {
    if (!NetworkUtil.isNetworkConnected(getApplicationContext())) {
      LoginHelper.showToast(this, "网络尚未连接");
      return;
    }
    // onLoginError does nothing in this class, so the visible effect here is hiding the keyboard
    // from the content root.
    onLoginError();
    KeyboardUtils.hideKeyboard((findViewById(android.R.id.content)));
  }

  /********************************************************************************
   * 内部处理逻辑相关的方法
   ********************************************************************************/
  // 设置验证码焦点
  private void focusCaptcha() {
    // The focus request is skipped when the captcha field already has focus or has been cleared.
    if (edtFindCaptcha != null && !edtFindCaptcha.hasFocus()) {
      edtFindCaptcha.requestFocus();
    }
  }

  public void finishCurrent() {
    finish();
  }

  /**
   * Empty hook called from handleNetworkFailure; it is public, so a subclass can override it.
   */
  public void onLoginError() {
  }

  @Override
  public void onSmsCaptchaCountdownFinish() {
    // When the countdown ends, auto-fill stops until the next send registers the receiver again.
    unregisterSmsReceiver();
  }
}
