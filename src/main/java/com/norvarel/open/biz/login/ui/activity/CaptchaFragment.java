/*
 * Hosts the four-box SMS code entry step of phone login or phone binding. loadData reads the phone
 * and source from the arguments, asks the server to send a code, wires the boxes and starts the
 * page tracking. A code can reach the boxes by typing, by pasting or from an incoming SMS. Once
 * all four boxes hold a digit, the code goes either to a registered CodeCompleteListener or out as
 * a LoginOption event. Later results come back as CaptchaInputEvent on the main thread and either
 * close the page or clear the boxes. A resend is possible only after the 60-second countdown ends.
 */
package com.norvarel.open.biz.login.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norvarel.framework.core.utils.ActivityUtils;
import com.norvarel.framework.core.utils.ClickUtil;
import com.norvarel.framework.core.utils.KeyboardUtils;
import com.norvarel.framework.core.utils.ScreenUtil;
import com.norvarel.framework.core.utils.SpUtils;
import com.norvarel.open.biz.login.LoginApi;
import com.norvarel.open.biz.login.callback.ApiCallback;
import com.norvarel.open.biz.login.model.SmsCaptchaModel;
import com.norvarel.open.biz.login.repository.ApiResponse;
import com.norvarel.open.biz.login.repository.LoginApiException;
import com.norvarel.open.biz.login.ui.R;
import com.norvarel.open.biz.login.ui.R2;
import com.norvarel.open.biz.login.ui.base.LoginBaseFragment;
import com.norvarel.open.biz.login.ui.error.LoginConfig;
import com.norvarel.open.biz.login.ui.helper.LoginHelper;
import com.norvarel.open.biz.login.ui.model.CaptchaInputEvent;
import com.norvarel.open.biz.login.ui.model.LoginOption;
import com.norvarel.open.biz.login.ui.model.LoginTabEvent;
import com.norvarel.open.biz.login.ui.receiver.LoginSmsReceiver;
import com.norvarel.open.biz.login.ui.tracker.PageTracker;
import com.norvarel.open.biz.login.ui.widget.ListenEditText;
import com.norvarel.open.biz.login.ui.widget.touch.ButtonTouchListener;
import com.norvarel.open.biz.login.ui.widget.span.StyledStringBuilder;
import com.norvarel.qukan.pop.PopManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Also serves as the GraphVerifyDialog callback, so that a code sent after the image check
 * restarts the countdown.
 */
public class CaptchaFragment extends LoginBaseFragment implements GraphVerifyDialog.OnSmsCodeQueriedListener {

    /**
     * newInstance writes the same loginFrom value under both KEY_LOGIN_COM_FROM and KEY_FROM, so
     * from and loginComFrom always start out equal.
     */
    private static String KEY_PHONE_TAG = "phoneTag";
    private static String KEY_LOGIN_COM_FROM = "loginComFrom";
    private static String KEY_FROM = "from";

    @BindView(R2.id.edt_input_1)
    ListenEditText edtInput1;

    @BindView(R2.id.edt_input_2)
    ListenEditText edtInput2;

    @BindView(R2.id.edt_input_3)
    ListenEditText edtInput3;

    @BindView(R2.id.edt_input_4)
    ListenEditText edtInput4;

    @BindView(R2.id.tv_count_down)
    TextView tvCountDown;

    @BindView(R2.id.tv_has_send_captcha)
    TextView tvHasSendCaptcha;

    @BindView(R2.id.ll_other_login_way)
    LinearLayout llOtherLoginWay;

    @BindView(R2.id.tv_other_way_1)
    TextView tvOtherWay1;

    @BindView(R2.id.tv_other_way_2)
    TextView tvOtherWay2;
    /**
     * Holds the boxes in on-screen order, which focus moves, deletion, fillCode and getInputCode
     * all rely on; it is built in loadData.
     */
    private ListenEditText[] editInputs;

    private String phone; //手机号
    /**
     * Reset by each requestCaptcha and set by onQueriedSmsCode; when the image-check dialog is
     * dismissed while this is still false, the page closes.
     */
    private boolean codeReceived = false;
    /**
     * This is sent as the SMS code type (7 login, 6 bind) to requestSmsCaptcha and
     * GraphVerifyDialog, but the boxes, getInputCode and codePattern stay fixed at four digits. A
     * different value here changes only what is asked of the server.
     */
    private int smsType = 7;

    private String from;
    private String loginComFrom;
    /**
     * Created once on first use and reused, so a resend restarts the same timer.
     */
    private CountDownTimer countDownTimer;
    private ClipboardManager clipboard;
    private ClipboardManager.OnPrimaryClipChangedListener clipListener;
    /**
     * find() takes the first run of four digits, for example "1234" from "code 12345".
     */
    private Pattern codePattern = Pattern.compile("\\d{4}"); //匹配验证码的正则
    private LoginSmsReceiver smsReceiver;//短信自动读取Receiver
    private CodeCompleteListener codeCompleteListener;
    private String loginType;

    public CaptchaFragment() {
    }

    public static CaptchaFragment newInstance(String phone, String loginFrom) {
        CaptchaFragment fragment = new CaptchaFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_PHONE_TAG, phone);
        bundle.putString(KEY_LOGIN_COM_FROM, loginFrom);
        bundle.putString(KEY_FROM, loginFrom);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setSmsType(int smsType) {
        this.smsType = smsType;
    }

    @Override
    public void onCreate(@android.support.annotation.Nullable Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroy, so CaptchaInputEvent and LoginOption
        // traffic spans the whole fragment lifetime.
        EventBus.getDefault().register(this);
        setupClipboardListener();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.account_fragment_input_authentication;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void loadData() {
        // Binds the views first, because every step below reads a bound field.
        ButterKnife.bind(this, rootView);
        phone = getArguments().getString(KEY_PHONE_TAG);
        from = getArguments().getString(KEY_FROM);
        loginComFrom = getArguments().getString(KEY_LOGIN_COM_FROM);
        // The phone number gets the theme color from LoginHelper's UI config and the surrounding
        // notice strings get gray, with a line break before the second string.
        StyledStringBuilder stringBuilder = StyledStringBuilder.builder()
                .text(hostActivity.getResources().getString(R.string.has_send_captcha_1))
                .setTextColor(hostActivity.getResources().getColor(R.color.gray_999999))
                .text(phone)
                .setTextColor(hostActivity.getResources().getColor(LoginHelper.getUiConfig().getThemeColor())).text("\n")
                .text(hostActivity.getResources().getString(R.string.has_send_captcha_2))
                .setTextColor(hostActivity.getResources().getColor(R.color.gray_999999)).build();
        tvHasSendCaptcha.setText(stringBuilder);

        //请求验证码
        requestCaptcha(phone);

        editInputs = new ListenEditText[]{edtInput1, edtInput2, edtInput3, edtInput4};
        edtInput1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // "BindTel" picks the binding page path for tracking; any other source uses
                    // the phone-login page path.
                    if ("BindTel".equals(loginComFrom)) {
                        PageTracker.trackClick("/page/banding_proving", "inputsms.click");
                    } else {
                        PageTracker.trackClick("/page/tel_login_proving", "inputsms.click");
                    }
                }
            }
        });
        bindEditInputs();

        InputMethodManager imm = (InputMethodManager) (hostActivity.getSystemService(Context.INPUT_METHOD_SERVICE));
        // Focuses the first box and opens the keyboard, so entry can start at once.
        if (imm != null) {
            edtInput1.requestFocus();
            imm.showSoftInput(edtInput1, 0);
        }
        loginType = LoginConfig.uiStyle;
        // The alternative-login row appears only when the source is "loginFrom" and the UI style
        // is not "2". Style "1" selects the _1 text and icon resources; any other style selects
        // _2.
        if ("loginFrom".equals(from)) {
            llOtherLoginWay.setVisibility(View.VISIBLE);
            tvOtherWay1.setOnTouchListener(new ButtonTouchListener());
            tvOtherWay2.setOnTouchListener(new ButtonTouchListener());
            setTextWithIcon(tvOtherWay1, hostActivity.getResources().getString("1".equals(loginType) ? R.string.login_wechat_1 : R.string.login_wechat_2), "1".equals(loginType) ? R.mipmap.account_icon_wechat_login_1 : R.mipmap.account_icon_wechat_login_2);
            setTextWithIcon(tvOtherWay2, hostActivity.getResources().getString(R.string.login_user_pass_word), "1".equals(loginType) ? R.mipmap.account_btn_secret_login_1 : R.mipmap.account_btn_secret_login_2);
            if ("2".equals(loginType)) {
                llOtherLoginWay.setVisibility(View.GONE);
            }
        } else {
            llOtherLoginWay.setVisibility(View.GONE);
        }
        setInputDividers();
        if ("BindTel".equals(loginComFrom)) {
            PageTracker.trackShow("/page/banding_proving", "banding_proving.show");
        } else {
            PageTracker.trackShow("/page/tel_login_proving", "tel_login_proving.show");
        }
    }


    /**
     * 为输入框设置底部线条图片
     */
    private void setInputDividers() {
        // Each box gets the divider drawable from the UI config at its bottom edge, with no other
        // compound drawables.
        edtInput1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, LoginHelper.getUiConfig().getDividerRes());
        edtInput2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, LoginHelper.getUiConfig().getDividerRes());
        edtInput3.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, LoginHelper.getUiConfig().getDividerRes());
        edtInput4.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, LoginHelper.getUiConfig().getDividerRes());
    }

    /**
     * Registers the SMS receiver before the request, so a reply that arrives quickly is still
     * caught. Success and failure both add one to the "key_get_code" counter in SpUtils. On
     * failure the receiver is removed again. For a LoginApiException, code -126 shows the error
     * and then logs out, 40171 opens the image-check dialog while the page is still active, and
     * any other code just shows the error. Any other throwable shows a generic connection toast.
     */
    private void requestCaptcha(final String phone) {
        codeReceived = false;
        registerSmsReceiver();
        //发送验证码请求
        LoginApi.getInstance().requestSmsCaptcha(hostActivity, phone, smsType, "", 0, new ApiCallback<ApiResponse<SmsCaptchaModel>>() {
            @Override
            public void onSuccess(ApiResponse<SmsCaptchaModel> response) {
                int ret = (int) SpUtils.getValue(hostActivity, "key_get_code", 0);
                ret++;
                SpUtils.putValue(hostActivity, "key_get_code", ret);
                LoginHelper.showToast(hostActivity, "验证码已发送");
                focusEditInput(0);
                KeyboardUtils.showKeyboard(hostActivity.getCurrentFocus());
                startCountdown();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onFailed(Throwable e) {
                int ret = (int) SpUtils.getValue(hostActivity, "key_get_code", 0);
                ret++;
                SpUtils.putValue(hostActivity, "key_get_code", ret);
                unregisterSmsReceiver();
                if (e instanceof LoginApiException) {
                    LoginApiException apiError = (LoginApiException) e;
                    if (apiError.code == -126) {
                        LoginHelper.showError(hostActivity, e);
                        LoginHelper.getLoginService().onLogout(hostActivity);
                    } else if (!(isRemoving() || hostActivity.isFinishing()) && apiError.code == 40171) {
                        if ("BindTel".equals(loginComFrom)) {
                            PageTracker.trackShow("/page/banding_proving", "picture.show");
                        } else {
                            PageTracker.trackShow("/page/tel_login_proving", "picture.show");
                        }
                        // Passes the same phone and smsType; onQueriedSmsCode on this fragment
                        // marks success.
                        GraphVerifyDialog dialog = new GraphVerifyDialog(hostActivity, CaptchaFragment.this.phone, smsType, CaptchaFragment.this);
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if (!codeReceived) {
                                    closePage();
                                }
                            }
                        });
                        PopManager.show(hostActivity, dialog);
                    } else {
                        LoginHelper.showError(hostActivity, e);
                    }
                } else {
                    LoginHelper.showToast(hostActivity, "连接失败，请稍后重试");
                }
            }
        });
    }

    /**
     * 注册短信监听，已注册时不重复注册
     */
    private void registerSmsReceiver() {
        // The null check stops a second registration when a resend calls requestCaptcha again.
        if (smsReceiver == null) {
            smsReceiver = new LoginSmsReceiver(this::autoFillCode);
            IntentFilter smsFilter = new IntentFilter();
            smsFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
            // Maximum priority for the SMS broadcast.
            smsFilter.setPriority(Integer.MAX_VALUE);
            hostActivity.registerReceiver(smsReceiver, smsFilter);
        }
    }

    /**
     * 填入自动读取的短信验证码
     */
    void autoFillCode(String code) {
        // After filling, unregisters the receiver so only the first code is used; the next
        // requestCaptcha registers it again.
        if (!TextUtils.isEmpty(code)) {
            fillCode(code);
            LoginHelper.showToast(hostActivity, "已为您自动填写验证码");
            unregisterSmsReceiver();
        }
    }

    /**
     * 注销短信接收器
     */
    private void unregisterSmsReceiver() {
        if (smsReceiver != null) {
            hostActivity.unregisterReceiver(smsReceiver);
            // Clearing the field lets registerSmsReceiver register again and makes repeated calls
            // from onFailed, autoFillCode and onDestroy harmless.
            smsReceiver = null;
        }
    }

    /**
     * 收起键盘并移除当前验证码页面
     */
    public void closePage() {
        // commitAllowingStateLoss lets the removal go through even after the activity has saved
        // its state, where a plain commit would throw.
        KeyboardUtils.hideKeyboard(edtInput1);
        if (ActivityUtils.isActivityAlive(hostActivity) && getActivity() != null) {
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    @Override
    public void onQueriedSmsCode(int captchaId) {
        // Marks that a code was sent after the image check, so the dialog's dismiss listener keeps
        // the page open.
        codeReceived = true;
        startCountdown();
    }

    private void startCountdown() {
        if (countDownTimer == null) {
            // 60 seconds with 1-second ticks. A tick at 59999 ms shows "59s", because millis /
            // 1000 uses integer division.
            countDownTimer = new CountDownTimer(60000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    StyledStringBuilder stringBuilder = StyledStringBuilder.builder()
                            .text(hostActivity.getResources().getString(R.string.captcha_count_down_1))
                            .setTextColor(hostActivity.getResources().getColor(R.color.gray_999999))
                            .text(String.format("%ss", millisUntilFinished / 1000))
                            .setTextColor(hostActivity.getResources().getColor(LoginHelper.getUiConfig().getThemeColor()))
                            .text(hostActivity.getResources().getString(R.string.captcha_count_down_2))
                            .setTextColor(hostActivity.getResources().getColor(R.color.gray_999999))
                            .build();
                    tvCountDown.setText(stringBuilder);
                }

                @Override
                public void onFinish() {
                    // The send_again text set here is exactly what the tv_count_down click handler
                    // checks before it allows a resend.
                    tvCountDown.setText(hostActivity.getResources().getString(R.string.send_again));
                    tvCountDown.setTextColor(hostActivity.getResources().getColor(LoginHelper.getUiConfig().getThemeColor()));
                }
            };
        }
        countDownTimer.start();
        KeyboardUtils.showKeyboard(hostActivity.getCurrentFocus());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer so no tick touches the views after destruction. The receiver, the
        // EventBus registration and the clipboard listener are also released here.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        unregisterSmsReceiver();
        rootView = null;
        EventBus.getDefault().unregister(this);
        if (clipListener != null) {
            clipboard.removePrimaryClipChangedListener(clipListener);
        }
    }

    @OnClick({R2.id.tv_last_step, R2.id.tv_custom_service, R2.id.tv_count_down, R2.id.bt_get_captcha, R2.id.tv_other_way_2, R2.id.tv_other_way_1})
    public void onViewClicked(View view) {
        // Drops rapid repeat taps, so one tap cannot close the page twice or send two requests.
        if (ClickUtil.isFastDoubleClick()) {
            return;
        }
        int viewId = view.getId();
        if (viewId == R.id.tv_last_step) {
            if ("BindTel".equals(loginComFrom)) {
                PageTracker.trackClick("/page/banding_proving", "back.click");
            } else {
                PageTracker.trackClick("/page/tel_login_proving", "back.click");
            }
            closePage();
        } else if (viewId == R.id.tv_custom_service) {
            PageTracker.trackClick("/page/captcha_get", "help.click");
            //客服
            LoginHelper.getLoginService().openCustomerService(hostActivity);
        } else if (viewId == R.id.tv_count_down) {//倒计时
            if ("BindTel".equals(loginComFrom)) {
                PageTracker.trackClick("/page/banding_proving", "resend.click");
            } else {
                PageTracker.trackClick("/page/tel_login_proving", "resend.click");
            }
            // A resend happens only once the countdown has finished and replaced its text with
            // send_again; taps during the countdown are only tracked.
            if (tvCountDown.getText().toString().trim().equals(hostActivity.getResources().getString(R.string.send_again))) {
                requestCaptcha(phone);
            }
        } else if (viewId == R.id.tv_other_way_1) {
            if ("loginFrom".equals(from)) {
                // The first alternative option asks for tab 2 and the second for tab 1. Both only
                // act when the source is "loginFrom", and both then close this page.
                postOtherLoginEvent(2);
                closePage();
            }
        } else if (viewId == R.id.tv_other_way_2) {
            if ("loginFrom".equals(from)) {
                postOtherLoginEvent(1);
                closePage();
            }
        }
    }

    /**
     * Another subscriber switches the login tab from this event.
     */
    private void postOtherLoginEvent(int tabId) {
        LoginTabEvent loginTabEvent = new LoginTabEvent();
        loginTabEvent.tab = tabId;
        EventBus.getDefault().post(loginTabEvent);
    }

    private void focusEditInput(int position) {
        // Gives focus to the one box at position and clears it from the rest, placing the cursor
        // after any existing text.
        for (int i = 0; i < 4; i++) {
            EditText edtInput = editInputs[i];
            if (i == position) {
                edtInput.setFocusable(true);
                edtInput.requestFocus();
                edtInput.setFocusableInTouchMode(true);
                edtInput.setSelection(edtInput.getText().toString().trim().length());
            } else {
                edtInput.clearFocus();
            }

        }
    }

    /**
     * Takes the first character of each box in order and stops at the first empty box. With boxes
     * "1", "", "3", "4" the result is "1", so length 4 means all four boxes are filled.
     */
    private String getInputCode() {
        String code = "";
        for (int i = 0; i < 4; i++) {
            if (TextUtils.isEmpty(getInputText(editInputs[i]))) {
                break;
            } else {
                code += getInputText(editInputs[i]).substring(0, 1);
            }
        }
        return code;
    }

    /**
     * Writes one character per box for at most four characters; "98765" fills 9, 8, 7, 6. Each
     * setText fires the text watcher, which moves focus forward, so filling the fourth box submits
     * the code. An empty code does nothing.
     */
    private void fillCode(String code) {
        if (!TextUtils.isEmpty(code) && code.length() >= 1) {
            int count = Math.min(code.length(), editInputs.length);
            for (int i = 0; i < count; i++) {
                EditText edtInput = editInputs[i];
                edtInput.setText(code.substring(i, i + 1));
                edtInput.setSelection(edtInput.getText().toString().trim().length());
            }
        }
    }

    /**
     * Empties every box, then returns focus and the keyboard to the first box for a new attempt.
     */
    private void clearInputs() {
        for (int i = 0; i < 4; i++) {
            editInputs[i].setText("");
        }
        focusEditInput(0);
        KeyboardUtils.showKeyboard(hostActivity.getCurrentFocus());
    }

    private String getInputText(EditText et) {
        // Returns the trimmed text, so a box holding only spaces counts as empty.
        return TextUtils.isEmpty(et.getText().toString().trim()) ? "" : et.getText().toString().trim();
    }

    private void setupClipboardListener() {
        // The clipboard field is also read and emptied by the paste handler in bindEditInputs.
        clipboard = (ClipboardManager) hostActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipListener = new ClipboardManager.OnPrimaryClipChangedListener() {
            @Override
            public void onPrimaryClipChanged() {
                if (clipboard.hasPrimaryClip() && clipboard.getPrimaryClip().getItemCount() > 0 &&
                        clipboard.getPrimaryClip().getItemAt(0).getText() != null
                        ) {
                }
            }
        };

        clipboard.addPrimaryClipChangedListener(clipListener);
    }

    /**
     * Each box gets three handlers: a paste handler, a watcher that advances focus and submits,
     * and a delete-key handler that steps back.
     */
    private void bindEditInputs() {
        for (int i = 0; i < editInputs.length; i++) {
            final int index = i;
            final ListenEditText editText = editInputs[i];
            //自定义粘贴
            editText.setMenuListener(new ListenEditText.ContextMenuListener() {
                @Override
                public void onCut(Object selectText) {

                }

                @Override
                public void onCopy(Object selectText) {

                }

                @Override
                public void onPaste(Object selectText) {
                    // Reads only the first clip item's text and falls back to "" when there is
                    // none.
                    CharSequence text;
                    if (clipboard != null
                            && clipboard.getPrimaryClip() != null
                            && clipboard.getPrimaryClip().getItemAt(0) != null
                            && clipboard.getPrimaryClip().getItemAt(0).getText() != null) {
                        text = clipboard.getPrimaryClip().getItemAt(0).getText();
                    } else {
                        text = "";
                    }
                    // Empties the clipboard after reading it, so the same text isn't pasted again.
                    clipboard.setPrimaryClip(ClipData.newPlainText(null, ""));
                    Matcher matcher = codePattern.matcher(text);
                    String code = matcher.find() ? matcher.group() : "";
                    // Fills from the first box whichever box received the paste; with no
                    // four-digit run the code is "" and nothing changes.
                    fillCode(code);
                }
            });
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // One character in a box moves focus to the next box, except in the last box.
                    if (s.length() == 1) {
                        if (index < editInputs.length - 1) {
                            focusEditInput(index + 1);
                        }
                    }
                    // Fires whenever a non-empty change leaves all four boxes filled. The code
                    // goes to codeCompleteListener when one is set; otherwise it is posted as a
                    // LoginOption with the code as value and the phone as label.
                    if (!TextUtils.isEmpty(s) && getInputCode().length() == editInputs.length) {
                        if (codeCompleteListener != null) {
                            codeCompleteListener.onCodeCompleted(getInputCode());
                        } else {
                            //发送验证码
                            LoginOption loginOption = new LoginOption();
                            loginOption.value = getInputCode();
                            loginOption.label = phone;
                            EventBus.getDefault().post(loginOption);
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            editText.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // A delete press in the second to fourth box, when that box is already empty,
                    // clears the previous box and focuses it. In the first box it just keeps focus
                    // there. Returning false keeps the normal delete behaviour.
                    if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (index <= 3 && index >= 1) {
                            if (TextUtils.isEmpty(editText.getText().toString())) {
                                editInputs[index - 1].setText("");
                                focusEditInput(index - 1);
                            }
                        } else {
                            focusEditInput(0);
                        }
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Puts the icon above the text, sized to its minimum width and height, with 6 dp between icon
     * and text.
     */
    private void setTextWithIcon(TextView textView, String text, int icon) {
        if (textView != null) {
            textView.setText(text);
            Drawable drawable = textView.getContext().getResources().getDrawable(icon);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            textView.setCompoundDrawablePadding(ScreenUtil.dp2px(textView.getContext(), 6));
            textView.setCompoundDrawables(null, drawable, null, null);
        }
    }

    /**
     * Runs on the main thread because it touches views. Codes -125, 40502 and 40503 close the
     * page, 0 leaves everything as is, and any other code clears the boxes for a retry.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInputCapchaEvent(CaptchaInputEvent event) {
        switch (event.code) {
            case -125:
            case 40502:
            case 40503:

                closePage();
                break;
            case 0:
                break;
            default:
                clearInputs();
        }
    }

    /**
     * Must be set before the fourth digit arrives to replace the LoginOption event; passing null
     * brings the event back.
     */
    public void setCodeCompleteListener(CodeCompleteListener codeCompleteListener) {
        this.codeCompleteListener = codeCompleteListener;
    }

    public interface CodeCompleteListener {
        void onCodeCompleted(String code);
    }
}
