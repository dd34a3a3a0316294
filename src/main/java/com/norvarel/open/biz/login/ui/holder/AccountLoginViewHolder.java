/*
 * Runs the account-and-password login page: it binds the phone and password fields, confirm button
 * and switch links, then applies the configured styles once showLoginOptions is called. Each text
 * change in either field re-checks whether the confirm button may be enabled. onViewShown refills
 * the saved phone number. Confirm passes the phone without spaces and the raw password to the
 * listener. The phone text is also read when opening the find-password page. Focus changes
 * recolour the underline below each field, and the show-password label tells which mode the
 * password field is in.
 */
package com.norvarel.open.biz.login.ui.holder;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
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
import com.norvarel.framework.core.utils.PhoneUtils;
import com.norvarel.framework.core.utils.SpUtils;
import com.norvarel.open.biz.login.ui.R;
import com.norvarel.open.biz.login.ui.activity.JFFindPwdActivity;
import com.norvarel.open.biz.login.ui.helper.LoginStats;
import com.norvarel.open.biz.login.ui.helper.LoginViewHelper;
import com.norvarel.open.biz.login.ui.widget.ClearEditText;

import java.lang.reflect.Field;
import java.net.URLEncoder;

/**
 * 账号密码登录
 * 特性：自定义按钮背景、游标样式、隐藏标题、登录文案替换
 */
public class AccountLoginViewHolder extends V2BaseLoginViewHolder {

    @BindView(R.id.edt_login_phone)
    ClearEditText edtLoginPhone;
    @BindView(R.id.edt_login_pwd)
    ClearEditText edtLoginPwd;
    @BindView(R.id.btn_confirm)
    Button btnConfirm;
    @BindView(R.id.tv_show_pwd)
    TextView tvShowPwd;
    @BindView(R.id.tv_to_phone_login)
    TextView tvToPhoneLogin;
    @BindView(R.id.view_line_1)
    View viewLine1;
    @BindView(R.id.view_line_2)
    View viewLine2;
    @BindView(R.id.login_title)
    TextView loginTitle;

    /**
     * Used only to set the button's first state in showLoginOptions; updateConfirmState writes the
     * button directly and never changes this field.
     */
    private boolean confirmEnabled = false;

    public AccountLoginViewHolder(Context context, View rootView, LoginActionListener listener) {
        // Assigned before bindView so the base class and every LoginStats call already see this
        // page's name.
        pageName = "/login/account";
        super.bindView(context, rootView, listener);
    }

    /**
     * 动态配置页面 .
     */
    @Override
    public void showLoginOptions() {
        super.showLoginOptions();
        applyStyles(); // 样式配置
        LoginViewHelper.setLoginProtocolText(tvProtocol, "account_login");
        // Both fields watch their text size with the same pair of values, 16 and 20.
        LoginViewHelper.watchTextSize(edtLoginPhone, 16, 20);
        LoginViewHelper.watchTextSize(edtLoginPwd, 16, 20);
        LoginViewHelper.watchPhoneFormat(edtLoginPhone);
        edtLoginPhone.setTypeface(Typeface.createFromAsset(App.get().getAssets(), "fonts/qtt_num_typeface.ttf"));
        // Starts disabled, since confirmEnabled stays false, until a text change makes
        // updateConfirmState enable the button.
        btnConfirm.setEnabled(confirmEnabled);
    }

    @OnTextChanged(value = {
            R.id.edt_login_pwd, R.id.edt_login_phone
    },
            callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED
    )
    public void afterTextChanged(Editable editable) {
        updateConfirmState();
    }

    private void applyStyles() {
        if (buttonBackground != 0) {
            btnConfirm.setBackgroundResource(buttonBackground);
        }
        if (cursorDrawable != 0) {
            try {
                // Sets the private cursor drawable field on TextView by reflection; if that fails,
                // the exception is caught and both fields keep their default cursor.
                Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
                mCursorDrawableRes.setAccessible(true);
                mCursorDrawableRes.set(edtLoginPhone, cursorDrawable);
                mCursorDrawableRes.set(edtLoginPwd, cursorDrawable);
            } catch (Exception e) {}
        }
        // When showLastLogin is set, the page title is hidden.
        if (showLastLogin) {
            loginTitle.setVisibility(View.GONE);
        }
        if (loginStyle != 0) {
            btnConfirm.setText(loginStyle);
        }
    }

    /**
     * 更新确定按钮状态
     */
    private void updateConfirmState() {
        // Skips the check until the base class marks the page shown, so text events fired during
        // binding or while hidden leave the button alone.
        if (!shown) {
            return;
        }
        String phone = edtLoginPhone.getText().toString().replace(" ", "");
        String pwd = edtLoginPwd.getText().toString();
        // Example: "138 1234 5678" becomes 11 digits once spaces are removed, and with the
        // password "abc123" (6 chars) the button is enabled; a 5-char password keeps it disabled.
        if (phone.length() == 11 && pwd.length() >= 6) {
            btnConfirm.setEnabled(true);
        } else {
            btnConfirm.setEnabled(false);
        }
    }

    @Override
    public void onViewShown() {
        super.onViewShown();
        //有多少个手机号
        int numbers = SpUtils.getInt(context, "key_select_num", 0);
        //填充电话号码
        LoginViewHelper.fillSavedPhone(context, edtLoginPhone, numbers > 1);
        // With one saved number or none the phone field gives up focus; with more than one it
        // keeps focus.
        if (numbers <= 1) {
            edtLoginPhone.clearFocus();
        }
    }

    /**
     * 登录
     */
    @OnClick(R.id.btn_confirm)
    public void loginByAccount(View view) {
        // The click is logged before the double-click check, so suppressed repeat taps are still
        // counted.
        LoginStats.click(pageName, "login_click");
        if (ClickUtil.isFastDoubleClick(view.getId())) {
            return;
        }
        String phone = edtLoginPhone.getText().toString().replace(" ", "");
        // An invalid phone returns silently with no message, and nothing is stored or sent.
        if (!PhoneUtils.isValidPhone(phone)) {
            return;
        }
        String pwd = edtLoginPwd.getText().toString();
        // The phone is saved before the listener is called, so it is stored even if the login
        // later fails.
        SpUtils.putValue(context, "key_telephone", phone);
        if (listener != null) {
            listener.onAccountLogin(phone, pwd);
        }
        // After the login is dispatched, focus and the keyboard go to the password field.
        edtLoginPwd.requestFocus();
        KeyboardUtils.showKeyboard(edtLoginPwd);
    }

    /**
     * 输入框焦点变化时切换下划线颜色
     *
     * @param view     当前申请焦点的view对象
     * @param hasFocus 表示view对象 是否获取到焦点
     */
    @OnFocusChange(value = {R.id.edt_login_phone, R.id.edt_login_pwd})
    public void focusChange(View view, boolean hasFocus) {
        if (view.getId() == R.id.edt_login_pwd) {
            // The event is forwarded so the field's own focus handling still runs alongside the
            // underline change.
            edtLoginPwd.onFocusChange(view, hasFocus);
            if (hasFocus) {
                viewLine2.setBackgroundColor(context.getResources().getColor(themeColor));
            } else {
                // The password field logs its statistic when it loses focus, while the phone field
                // logs when it gains focus.
                LoginStats.focus(pageName, "pwd");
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
     * 到手机号码登录页面
     */
    @OnClick(R.id.tv_to_phone_login)
    public void toPhoneLogin() {
        LoginStats.click(pageName, "to_phone_login");
        if (listener != null) {
            // Type 0 is the same value FastLoginViewHolder sends from its other-login button.
            listener.onSwitchLoginType(0);
        }
    }

    /**
     * 忘记密码
     */
    @OnClick(R.id.tv_find_pwd)
    public void toFindPwd() {
        LoginStats.click(pageName, "find_pwd_click");
        String phone = edtLoginPhone.getText().toString().replace(" ", "");
        // An invalid phone is replaced with an empty string, so the find-password page opens with
        // no number.
        if (!PhoneUtils.isValidPhone(phone)) {
            phone = "";
        }
        JFFindPwdActivity.start(context, URLEncoder.encode(phone));
    }

    /**
     * 显示密码
     */
    @OnClick(R.id.tv_show_pwd)
    public void togglePwdVisibility() {
        LoginStats.click(pageName, "show_pwd_click");
        // The selection is read first because changing the transformation method resets the text
        // and the cursor, and it is restored at the end.
        int selectStart = edtLoginPwd.getSelectionStart();
        int selectEnd = edtLoginPwd.getSelectionEnd();
        String hint = tvShowPwd.getText().toString();
        // The label text itself holds the mode: "显示密码" means the password is hidden now and is
        // about to be shown.
        if ("显示密码".equals(hint)) {
            edtLoginPwd.setTransformationMethod((HideReturnsTransformationMethod.getInstance()));//输入框中显示密码
            if (TextUtils.isEmpty(edtLoginPwd.getText().toString())) {
                // An empty field uses 14sp and a filled one 18sp, in both branches.
                edtLoginPwd.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            } else {
                edtLoginPwd.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            }
            tvShowPwd.setText("隐藏密码");
        } else {
            edtLoginPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());//输入框中隐藏密码
            if (TextUtils.isEmpty(edtLoginPwd.getText().toString())) {
                edtLoginPwd.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            } else {
                edtLoginPwd.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            }
            tvShowPwd.setText("显示密码");
        }
        CharSequence charSequence = edtLoginPwd.getText();
        if (charSequence != null && charSequence.length() > 0) {
            // The selection is restored only when the text is not empty and both ends are
            // non-negative, since an unset selection reports -1.
            if (selectStart >= 0 && selectEnd >= 0) {//恢复原来的光标位置
                edtLoginPwd.setSelection(selectStart, selectEnd);
            }
        }
        if (!edtLoginPwd.hasFocus()) {
            edtLoginPwd.requestFocus();
        }
    }
}
