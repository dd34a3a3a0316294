/*
 * Lets a logged-in user bind a phone number to the account. Intent extras and shared preferences
 * set up the page: a possible callback code, a forced-bind tip, customer-service text, and a phone
 * number to prefill. The "get code" button is enabled once the input has at least 11 characters. A
 * click validates the number and adds a CaptchaFragment for SMS type 6. When that fragment reports
 * a finished code, bindPhone sends the user's token, the number and the code to the server. On
 * success the cached user model is updated, RESULT_OK is set, the page finishes and the callback
 * code is dispatched.
 */
package com.norvarel.open.biz.login.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MotionEventCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.norvarel.framework.core.utils.ClickUtil;
import com.norvarel.framework.core.utils.DeviceUtils;
import com.norvarel.framework.core.utils.NetworkUtil;
import com.norvarel.framework.core.utils.PhoneUtils;
import com.norvarel.framework.core.utils.SpUtils;
import com.norvarel.open.biz.account.UserModel;
import com.norvarel.open.biz.login.LoginApi;
import com.norvarel.open.biz.login.callback.ApiCallback;
import com.norvarel.open.biz.login.repository.ApiResponse;
import com.norvarel.open.biz.login.repository.LoginApiException;
import com.norvarel.open.biz.login.ui.LoginUiManager;
import com.norvarel.open.biz.login.ui.R;
import com.norvarel.open.biz.login.ui.R2;
import com.norvarel.open.biz.login.ui.base.LoginBaseActivity;
import com.norvarel.open.biz.login.ui.helper.LoginHelper;
import com.norvarel.open.biz.login.ui.model.LoginFinishEvent;
import com.norvarel.open.biz.login.ui.tracker.PageTracker;
import com.norvarel.open.biz.login.ui.widget.ClearEditText;
import com.norvarel.open.biz.login.ui.widget.util.TouchHitTester;

import org.greenrobot.eventbus.EventBus;

/**
 * 绑定手机号Activity
 */
public class JFBindTelActivity extends LoginBaseActivity {

    public static final int REQUEST_FORCE_BIND_PHONENUM = 10014;

    @BindView(R2.id.ll_phone)
    ClearEditText mLlPhone;
    @BindView(R2.id.tv_custom_service)
    TextView mTvCustomService;
    @BindView(R2.id.tv_get_captcha)
    Button mTvGetCaptcha;

    @BindView(R2.id.tv_tips)
    TextView tvTips;  //提示信息


    private CaptchaFragment captchaFragment;
    private String customServiceText;
    private FragmentManager fragmentManager;
    private String boundPhone;
    /**
     * -1 when the launcher passed no "callback_code"; only other values are forwarded to
     * LoginUiManager after a successful bind.
     */
    private int callbackCode;


    private String wechatCode;
    private String loginJudge;
    private String webTokenCallback;
    private boolean isFromWeb;
    private String savedPhone;

    private int forceBindCode;         //强制绑定手机号code
    private String forceBindMessage;   //强制绑定手机号弹窗信息

    public static void start(Context context) {
        Intent intent = new Intent(context, JFBindTelActivity.class);
        context.startActivity(intent);
    }

    /**
     * 绑定页面打开
     *
     * @param callback 绑定成功后回传的code
     */
    public static void start(Context context, int callback) {
        Intent intent = new Intent(context, JFBindTelActivity.class);
        intent.putExtra("callback_code", callback);
        context.startActivity(intent);
    }

    @OnClick(R2.id.iv_close)
    public void closePage(View v) {
        finish();
    }

    @Override
    public void doBeforeInit() {
        super.doBeforeInit();
        Intent intent = getIntent();
        // The extras are read here so the later setup steps can use the stored fields. Missing int
        // extras fall back to -1 and 0, and missing strings become null.
        callbackCode = intent.getIntExtra("callback_code", -1);
        wechatCode = intent.getStringExtra("wechat_code");
        loginJudge = intent.getStringExtra("key_login_judge");
        webTokenCallback = intent.getStringExtra("KEY_WEB_NEED_TOKEN_CALLBACK");
        isFromWeb = intent.getBooleanExtra("key_is_from_web", false);
        // 客服咨询文案
        customServiceText = (String) SpUtils.getValue(this, "key_login_warning", "");

        forceBindCode = intent.getIntExtra("key_force_bind_tel_code", 0);
        forceBindMessage = intent.getStringExtra("key_force_bind_tel_msg");

    }

    @Override
    public int getLayoutView() {
        return R.layout.account_activity_bind_phone;
    }


    @Override
    public void setListener() {

        mLlPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button follows the text length on every edit; the "done" tracking event
                // fires only when the length is exactly 11.
                mTvGetCaptcha.setEnabled(s.length() >= 11);

                if (s.length() == 11) {
                    PageTracker.trackEvent("/page/banding_page", "inputtel.done", "done");
                }
            }
        });

        mLlPhone.setOnClearListener(new ClearEditText.ClearEditTextListener() {
            @Override
            public void onTextCleared(String text) {
                PageTracker.trackClick("/page/banding_page", "clear.click");
            }

            @Override
            public void onFocusChanged(boolean focused) {

                if (focused) {
                    PageTracker.trackClick("/page/banding_page", "inputtel.click");
                }
            }
        });
    }

    @Override
    public void doAfterInit() {
        // A phone number stored in preferences wins. The device's own number is used only when
        // nothing is stored.
        String deviceNumber = DeviceUtils.getPhoneNumber(this);
        savedPhone = (String) SpUtils.getValue(this, "key_telephone", "");

        if (TextUtils.isEmpty(savedPhone) && !TextUtils.isEmpty(deviceNumber)) {
            savedPhone = deviceNumber;
        }

        // The input text is drawn at 16 when empty and 24 when non-empty.
        adjustTextSizeOnInput(mLlPhone, 16, 24);
        if (!TextUtils.isEmpty(customServiceText)) {
            mTvCustomService.setText(customServiceText);
            setTouchFeedback(mTvCustomService, customServiceText, customServiceText);
        } else {
            mTvCustomService.setVisibility(View.INVISIBLE);
        }
        restoreSavedPhone(mLlPhone);

        // When forceBindCode is 40519 the tip shows forceBindMessage, or the default bind tip if
        // no message was given. Any other code hides the tip without leaving space for it.
        if (40519 == forceBindCode) {//强制绑定手机号
            tvTips.setText(TextUtils.isEmpty(forceBindMessage) ? getString(R.string.tips_bind_tel) : forceBindMessage);
            tvTips.setVisibility(View.VISIBLE);
        } else {
            tvTips.setVisibility(View.GONE);
        }
        applyButtonStyle();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PageTracker.trackShow("/page/banding_page", "banding_page.show");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void applyButtonStyle() {
        mTvGetCaptcha.setBackgroundResource(LoginHelper.getUiConfig().getButtonBackground());
        mTvGetCaptcha.setTextColor(ContextCompat.getColor(mTvGetCaptcha.getContext(), LoginHelper.getUiConfig().getButtonColor()));
    }

    @OnClick(R2.id.tv_custom_service)
    public void jumpCustomService() {
        LoginHelper.getLoginService().openCustomerService(this);
    }

    @OnClick(R2.id.tv_get_captcha)
    public void getSmsCaptcha(View view) {

        // Rapid repeated taps are dropped before any tracking or validation.
        if (ClickUtil.isFastDoubleClick()) {
            return;
        }
        if (!NetworkUtil.isNetworkConnected(this)) {
            LoginHelper.showToast(this, "网络尚未连接");
        }
        PageTracker.trackClick("/page/banding_page", "getsms.click");
        String phoneNumber = mLlPhone.getText().toString();
        boolean valid = validatePhone(phoneNumber, true);
        if (!valid) {
            return;
        }
        // The validated number is stored here because bindPhone and the success handler use this
        // value, not whatever the input holds later.
        boundPhone = phoneNumber;
        // 添加验证码页面
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Any earlier captcha fragment is removed in the same transaction that adds the new one,
        // so repeated taps never stack fragments.
        if (captchaFragment != null) {
            fragmentTransaction.remove(captchaFragment);
            captchaFragment = null;
        }
        captchaFragment = CaptchaFragment.newInstance(boundPhone, "BindTel");
        // 6 is the bind-phone SMS code type.
        captchaFragment.setSmsType(6);
        captchaFragment.setCodeCompleteListener(smsCaptcha -> onCaptchaVerified(smsCaptcha));
        // The fragment goes on the back stack so Back removes it. commitAllowingStateLoss lets the
        // commit go through even after the activity's state has been saved.
        fragmentTransaction.add(R.id.lc_activity_frame, captchaFragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * Called by the fragment when the SMS code is complete: the fragment is closed first, then the
     * bind request starts.
     */
    final void onCaptchaVerified(String smsCaptcha) {
        captchaFragment.closePage();
        bindPhone(smsCaptcha);
    }

    private void bindPhone(String smsCaptcha) {
        UserModel userModel = LoginHelper.getLoginService().getUserModel();
        String token = userModel.getToken();
        // Uses the token of the user currently held by the login service; boundPhone must already
        // be set by getSmsCaptcha.
        LoginApi.getInstance().bindTelephone(this, token, boundPhone, 0, smsCaptcha, new ApiCallback<ApiResponse>() {
            @Override
            public void onSuccess(ApiResponse data) {
                LoginHelper.showToast(getApplicationContext(), "绑定成功");
                //绑定成功，刷新本地缓存的用户信息
                UserModel userModel = LoginHelper.getLoginService().getUserModel();
                userModel.setPhoneBound(1);
                userModel.setPhone(boundPhone);
                LoginHelper.getLoginService().saveUser(JFBindTelActivity.this, userModel);
                setResult(Activity.RESULT_OK);
                finish();

                // The result is dispatched after finish is called, and only when the launcher
                // supplied a callback code.
                if (callbackCode != -1) {
                    LoginUiManager.getInstance().dispatchResult(callbackCode, "");
                }
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onFailed(Throwable e) {
                if (e instanceof LoginApiException) {
                    // Error code -126 also logs the user out before the error is shown; non-API
                    // failures only produce a generic connection toast.
                    if (((LoginApiException) e).code == -126) {
                        LoginHelper.getLoginService().onLogout(JFBindTelActivity.this);
                    }
                    LoginHelper.showError(JFBindTelActivity.this, e);
                } else {
                    LoginHelper.showToast(JFBindTelActivity.this, "连接失败，请稍后重试");
                }
            }
        });
    }

    /**
     * Empty input fails first, then PhoneUtils.isValidPhone. tip decides whether each failure
     * shows a toast.
     */
    private boolean validatePhone(String phoneNumber, boolean tip) {

        if (TextUtils.isEmpty(phoneNumber)) {
            if (tip) {
                LoginHelper.showToast(this, "手机号不能为空");
            }
            return false;
        }

        boolean isPhone = PhoneUtils.isValidPhone(phoneNumber);
        if (!isPhone) {
            if (tip) {
                LoginHelper.showToast(this, "您输入的手机号不正确");
            }
            return false;
        }
        return true;
    }


    public boolean checkJump() {
        // Returns true when loginJudge is missing or does not contain the text "key_login_judge",
        // and false only when it does.
        if (TextUtils.isEmpty(loginJudge) || !loginJudge.contains("key_login_judge")) {
            return true;
        }
        return false;
    }

    public void finishCurrent() {
        // The LoginFinishEvent is posted before this page finishes, so EventBus subscribers
        // elsewhere can close their own login pages too.
        EventBus.getDefault().post(new LoginFinishEvent());
        finish();
    }

    private void adjustTextSizeOnInput(final EditText editText, final int minSize, final int maxSize) {

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Every edit starts at the small size, and onTextChanged raises it again when text
                // remains. Typing "1" into an empty field ends at 24; deleting the last character
                // ends at 16.
                editText.setTextSize(minSize);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    editText.setTextSize(minSize);
                } else {
                    editText.setTextSize(maxSize);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setTouchFeedback(final TextView textView, String pressedText, final String normalText) {

        ViewConfiguration vc = ViewConfiguration.get(textView.getContext());
        final int scaledTouchSlop = vc.getScaledTouchSlop();

        // The slop is read once here and captured by the listener, so handleLinkTouch does not
        // query ViewConfiguration on every event.
        textView.setOnTouchListener((v, event) -> handleLinkTouch(textView, normalText, scaledTouchSlop, pressedText, v, event));
    }

    final boolean handleLinkTouch(TextView textView, String normalText, int scaledTouchSlop, String pressedText, View view, MotionEvent event) {

        // DOWN shows the pressed colour, and UP or a move outside the slop-widened bounds restores
        // the grey. Returning false leaves the event unconsumed, so the @OnClick handler on the
        // same view still gets the click.
        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN:
                textView.setText(normalText);
                textView.setTextColor(getResources().getColor(R.color.grey_login_clicked));
                break;
            case MotionEvent.ACTION_UP:
                textView.setText(pressedText);
                textView.setTextColor(getResources().getColor(R.color.gray_999999));
                break;
            case MotionEvent.ACTION_MOVE:

                // The bounds are the view's left, top, right and bottom in its parent, widened by
                // scaledTouchSlop inside TouchHitTester.
                Rect rect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                boolean inside = TouchHitTester.isInside(event.getX(), event.getY(), scaledTouchSlop, rect);
                if (!inside) {
                    textView.setText(pressedText);
                    textView.setTextColor(getResources().getColor(R.color.gray_999999));
                }
                break;

            default:
                break;
        }
        return false;
    }

    private void restoreSavedPhone(ClearEditText mLlPhone) {
        // Nothing happens when no number was saved or detected. Otherwise the text is set, which
        // fires the listeners on mLlPhone, and the cursor moves to the end so the user can edit
        // from the last digit.
        if (!TextUtils.isEmpty(savedPhone)) {
            mLlPhone.setText(savedPhone);
            CharSequence text = mLlPhone.getText();
            if (text != null) {
                int textLength = text.length();
                if (textLength > 0) {
                    mLlPhone.setSelection(text.length());
                }
            }
        }
    }

}
