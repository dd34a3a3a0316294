/*
 * Handles the response to one modify-password SMS code request for a given activity and phone. On
 * success it stores the returned captchaId on the activity and starts its countdown. On failure it
 * first drops the SMS receiver, then logs out on code -126, opens a graphic verification dialog on
 * code 40171 while the activity is shown, or otherwise reports the error. A solved graphic check
 * comes back through GraphVerifyListener to applyCaptchaId, which does the same as success.
 */
package com.norvarel.open.biz.login.ui.activity;

import com.norvarel.open.biz.login.callback.ApiCallback;
import com.norvarel.open.biz.login.model.SmsCaptchaModel;
import com.norvarel.open.biz.login.repository.ApiResponse;
import com.norvarel.open.biz.login.repository.LoginApiException;
import com.norvarel.open.biz.login.ui.helper.LoginHelper;
import com.norvarel.open.biz.login.ui.tracker.PageTracker;
import com.norvarel.qukan.pop.PopManager;

class ModifyPwdSendCodeCallback implements ApiCallback<ApiResponse<SmsCaptchaModel>> {
    final JFModifyPwdActivity activity;
    final String phone;

    ModifyPwdSendCodeCallback(final JFModifyPwdActivity activity, final String phone) {
        this.activity = activity;
        this.phone = phone;
    }

    @Override
    public void onSuccess(final ApiResponse<SmsCaptchaModel> data) {
        final SmsCaptchaModel smsCaptchaModel = data.data;
        this.activity.captchaId = smsCaptchaModel.captchaId;
        LoginHelper.showToast(this.activity, "验证码已发送");
        this.activity.startCountdown();
    }

    @Override
    public void onFailed(final Throwable t) {
        // This runs before any branching, so every failure path leaves no SMS receiver registered.
        this.activity.unregisterSmsReceiver();
        if (t instanceof LoginApiException) {
            if (((LoginApiException)t).code == -126) {
                LoginHelper.showError(this.activity, t);
                LoginHelper.getLoginService().onLogout(this.activity);
                return;
            }
            // 图形校验
            if (((LoginApiException)t).code == 40171 && this.activity.activityShown) {
                PageTracker.trackShow("/page/alter_code", "picture.show");
                // The dialog receives the same phone and source type 3 as the original request,
                // and the new instance replaces any dialog stored earlier.
                this.activity.graphVerifyDialog = new GraphVerifyDialog(this.activity, this.phone, 3, GraphVerifyListener.create(this));
                PopManager.show(this.activity, this.activity.graphVerifyDialog);
                return;
            }
            LoginHelper.showError(this.activity, t);
        }
        else {
            LoginHelper.showToast(this.activity, "连接失败，请稍后重试");
        }
    }

    private void applyCaptchaId(final int captchaId) {
        this.activity.captchaId = captchaId;
        this.activity.startCountdown();
    }

    @Override
    public void onCancel() {
    }

    /**
     * A static entry point so that GraphVerifyListener can reach the private instance method.
     */
    static void applyCaptchaId(final ModifyPwdSendCodeCallback callback, final int captchaId) {
        callback.applyCaptchaId(captchaId);
    }
}
