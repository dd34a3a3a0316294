/*
 * Shows a full-screen dialog that loads an image captcha for a phone number and, once the user
 * types the characters, requests an SMS code with that answer. The constructor inflates and binds
 * the views, then posts the first image load. Filling every box of rpvNormal starts a looping
 * "verifying" prompt and calls submitSmsCode, which sends the typed text with captchaId, the id of
 * the image on screen. On success the listener gets the SMS captcha id and the dialog closes. On
 * an API error the dialog loads a fresh image and shows the server message in red.
 */
package com.norvarel.open.biz.login.ui.activity;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norvarel.open.biz.login.LoginApi;
import com.norvarel.open.biz.login.callback.ApiCallback;
import com.norvarel.open.biz.login.model.ImageCaptchaModel;
import com.norvarel.open.biz.login.model.SmsCaptchaModel;
import com.norvarel.open.biz.login.repository.ApiResponse;
import com.norvarel.open.biz.login.repository.LoginApiException;
import com.norvarel.open.biz.login.ui.R;
import com.norvarel.open.biz.login.ui.R2;
import com.norvarel.open.biz.login.ui.base.PopDialog;
import com.norvarel.open.biz.login.ui.helper.CaptchaRequest;
import com.norvarel.open.biz.login.ui.helper.LoginHelper;
import com.norvarel.open.biz.login.ui.tracker.PageTracker;
import com.norvarel.open.biz.login.ui.widget.roundPwdView.RoundPwdView;

import java.util.concurrent.TimeUnit;

/**
 * @desc 图片验证码
 */
public class GraphVerifyDialog extends PopDialog {

    /**
     * Four frames of the waiting prompt that differ only in their trailing dots;
     * startPromptAnimation picks one by index to make the dots appear to grow.
     */
    private static String[] promptMessages = new String[]{
            "正在验证中,请稍后",
            "正在验证中,请稍后.",
            "正在验证中,请稍后..",
            "正在验证中,请稍后..."};
    /**
     * Id of the captcha image on screen. It is set only when an image is actually displayed, and
     * submitSmsCode sends it with the typed answer.
     */
    private int captchaId;

    @BindView(R2.id.rl_view_container)
    RelativeLayout rlViewContainer;

    @BindView(R2.id.iv_verify_close)
    ImageView ivVerifyClose;

    @BindView(R2.id.tv_title)
    TextView tvTitle;

    @BindView(R2.id.ll_graph_verification)
    LinearLayout llGraphVerification;

    @BindView(R2.id.iv_code)
    ImageView ivCode;

    @BindView(R2.id.iv_refresh)
    ImageView ivRefresh;

    @BindView(R2.id.rl_refresh)
    FrameLayout rlRefresh;

    @BindView(R2.id.rpv_normal)
    RoundPwdView rpvNormal;

    @BindView(R2.id.tv_prompt)
    TextView tvPrompt;

    @BindView(R2.id.sv_root)
    FrameLayout svRoot;

    /**
     * Kept so stopPromptAnimation can cancel the endlessly repeating animation; null whenever no
     * prompt animation is running.
     */
    private ValueAnimator promptAnimator;

    private final String phoneNumber;
    private final int verifyType;
    private OnSmsCodeQueriedListener smsListener;
    private CaptchaRequest captchaRequest;
    private CaptchaRequest.CaptchaCallback captchaCallback;
    private final Activity activity;

    /**
     * ButterKnife.bind must run after setContentView, because it looks the bound views up in the
     * inflated layout. The window is stretched to the full screen and resizes when the soft
     * keyboard opens.
     */
    public GraphVerifyDialog(Activity context, String phoneNumber, int verifyType, OnSmsCodeQueriedListener listener) {
        super(context, R.style.AlphaDialog);
        this.setContentView(R.layout.account_dialog_graph_verify);
        this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        ButterKnife.bind(this);
        this.phoneNumber = phoneNumber;
        this.verifyType = verifyType;
        this.smsListener = listener;
        this.activity = context;

        this.setCancelable(true);
        rpvNormal.setPasswordVisibility(true);
        // The first image load is queued on tvPrompt's message queue instead of running inside the
        // constructor. The success handler shows an image only if ivCode already has a non-zero
        // width and height.
        tvPrompt.post(new Runnable() {
            @Override
            public void run() {
                loadCaptchaImage();
            }
        });
        rpvNormal.setOuterClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // verifyType picks the tracking page: 6, 2, 3 and 9 each have their own page, and
                // any other value is logged under the phone-login page.
                if (verifyType == 6) {
                    PageTracker.trackClick("/page/banding_proving", "inputpicture.click");
                } else if (verifyType == 2) {
                    PageTracker.trackClick("/page/change_code", "inputpicture.click");
                } else if (verifyType == 3) {
                    PageTracker.trackClick("/page/alter_code", "inputpicture.click");
                } else if (verifyType == 9) {
                    PageTracker.trackClick("/page/change_banding_proving", "inputpicture.click");
                } else {
                    PageTracker.trackClick("/page/tel_login_proving", "inputpicture.click");
                }
            }
        });

        rpvNormal.setOnPasswordChangedListener(new RoundPwdView.PasswordChangeListener() {
            @Override
            public void onTextChanged(String text) {

            }

            @Override
            public void onPasswordComplete(String password) {
                // The prompt starts before the network call, so the user sees progress while the
                // request is pending.
                startPromptAnimation();
                submitSmsCode(password);
            }
        });
    }

    @Override
    public void cancel() {
        // cancel and dismiss both release the captcha request, so either way of closing the dialog
        // drops it.
        releaseCaptchaRequest();
        super.cancel();
    }

    @Override
    public void dismiss() {
        releaseCaptchaRequest();
        super.dismiss();
    }

    @Override
    public void show() {
        super.show();
    }

    // 取消回调注册并释放请求
    private void releaseCaptchaRequest() {
        // The request reference is dropped in every case, but removeCallback is called only when a
        // callback was also registered.
        if (captchaRequest != null) {
            if (captchaCallback == null) {
                captchaRequest = null;
                return;
            }
            captchaRequest.removeCallback(captchaCallback);
            captchaRequest = null;
        }
    }

    @OnClick({R2.id.rl_refresh, R2.id.iv_code})
    public void getImageCode() {
        if (verifyType == 6) {
            PageTracker.trackClick("/page/banding_proving", "refreshpicture.click");
        } else if (verifyType == 2) {
            PageTracker.trackClick("/page/change_code", "refreshpicture.click");
        } else if (verifyType == 3) {
            PageTracker.trackClick("/page/alter_code", "refreshpicture.click");
        } else if (verifyType == 9) {
            PageTracker.trackClick("/page/change_banding_proving", "refreshpicture.click");
        } else {
            PageTracker.trackClick("/page/tel_login_proving", "refreshpicture.click");
        }
        loadCaptchaImage();
        rpvNormal.clearPassword();
    }

    @OnClick(R2.id.iv_verify_close)
    public void onViewClicked() {
        cancel();
    }

    private void loadCaptchaImage() {
        // Any earlier prompt or error is hidden, and the refresh icon spins until the request
        // either succeeds or fails.
        tvPrompt.setVisibility(View.INVISIBLE);
        startRefreshAnimation();

        LoginApi.getInstance().getImageCaptcha(activity, phoneNumber, verifyType, new ApiCallback<ApiResponse<ImageCaptchaModel>>() {
            @Override
            public void onSuccess(ApiResponse<ImageCaptchaModel> data) {
                ImageCaptchaModel model = data.data;
                stopRefreshAnimation();
                String imageBase64 = model.image;
                // The Base64 text is decoded to raw image bytes. An empty string gives an empty
                // array, so decodeBitmap returns null and the old image stays.
                byte[] bytes = Base64.decode(imageBase64.getBytes(), Base64.DEFAULT);
                Bitmap bitmap = decodeBitmap(bytes);
                // Scaling to ivCode's current size needs a measured view. If the view has no size
                // yet, or decoding failed, neither the image nor captchaId changes.
                if (bitmap != null && ivCode != null && ivCode.getWidth() > 0 && ivCode.getHeight() > 0) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, ivCode.getWidth(), ivCode.getHeight(), true);
                    ivCode.setImageBitmap(bitmap);
                    captchaId = model.id;
                }
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onFailed(Throwable e) {
                stopRefreshAnimation();
                if (e instanceof LoginApiException) {
                    // For error code -126 the user is also logged out before the error is shown;
                    // other API errors are only shown.
                    if (((LoginApiException) e).code == -126) {
                        LoginHelper.getLoginService().onLogout(GraphVerifyDialog.this.activity);
                    }
                    LoginHelper.showError(activity, e);
                } else {
                    LoginHelper.showToast(activity, "连接失败，请稍后重试");
                }
            }
        });
    }

    private void startRefreshAnimation() {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.account_rotate_verify_refresh);
        ivRefresh.startAnimation(animation);
    }

    private void stopRefreshAnimation() {
        ivRefresh.clearAnimation();
    }

    /**
     * Empty input is rejected up front. BitmapFactory returns null on its own when the bytes are
     * not a decodable image.
     */
    private Bitmap decodeBitmap(byte[] bytes) {
        if (bytes.length != 0) {
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
        return null;
    }

    private void startPromptAnimation() {
        // Counts from 0 to 4 once per second, repeating forever. For example, at half-time the
        // value is 2 and the text ends in "..".
        promptAnimator = ValueAnimator.ofInt(0, promptMessages.length);
        promptAnimator.setRepeatCount(ValueAnimator.INFINITE);
        promptAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                // The animated value reaches promptMessages.length at the end of a cycle; this
                // check skips that value so it never indexes past the array.
                if (value >= 0 && value < promptMessages.length) {
                    tvPrompt.setTextColor(getContext().getResources().getColor(R.color.green_d));
                    tvPrompt.setText(promptMessages[value]);
                    tvPrompt.setVisibility(View.VISIBLE);
                }
            }
        });
        promptAnimator.setDuration(1000);
        promptAnimator.start();
    }

    private void stopPromptAnimation() {
        // Safe to call when no animation was started, and safe to call more than once.
        if (promptAnimator == null) {
            return;
        }
        promptAnimator.cancel();
        promptAnimator = null;
    }

    private void submitSmsCode(String password) {
        // Sends the typed characters with the id of the image they were read from. The prompt
        // animation is stopped on both success and failure.
        LoginApi.getInstance().requestSmsCaptcha(activity, phoneNumber, verifyType, password, captchaId, new ApiCallback<ApiResponse<SmsCaptchaModel>>() {
            @Override
            public void onSuccess(ApiResponse<SmsCaptchaModel> data) {
                SmsCaptchaModel captchaModel = data.data;
                stopPromptAnimation();
                // The toast and the callback happen only when a listener was given, but the dialog
                // closes on success either way.
                if (smsListener != null) {
                    LoginHelper.showToast(activity, "验证码已发送");
                    smsListener.onQueriedSmsCode(captchaModel.captchaId);
                }
                GraphVerifyDialog.this.cancel();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onFailed(Throwable e) {
                stopPromptAnimation();
                if (e instanceof LoginApiException) {
                    LoginApiException exception = (LoginApiException) e;
                    // On an API error the user gets a fresh image and empty boxes, and the
                    // server's message is shown in red in place of the green prompt. Network and
                    // other errors only show a toast and leave the dialog as it is.
                    rpvNormal.clearPassword();
                    getImageCode();
                    tvPrompt.setTextColor(getContext().getResources().getColor(R.color.red));
                    tvPrompt.setText(exception.getMessage());
                    tvPrompt.setVisibility(View.VISIBLE);
                    // The keyboard is reopened 500 ms later on the main thread, after the refresh
                    // and the prompt change have been applied.
                    io.reactivex.android.schedulers.AndroidSchedulers.mainThread().createWorker().schedule(new Runnable() {
                        @Override
                        public void run() {
                            com.norvarel.framework.core.utils.KeyboardUtils.showKeyboard(rpvNormal);
                        }
                    }, 500, TimeUnit.MILLISECONDS);
                } else {
                    LoginHelper.showToast(activity, "连接失败，请稍后重试");
                }
            }
        });
    }

    /**
     * Receives the SMS captcha id returned by the server after the image answer was accepted.
     */
    public interface OnSmsCodeQueriedListener {
        void onQueriedSmsCode(int captchaId);
    }
}
