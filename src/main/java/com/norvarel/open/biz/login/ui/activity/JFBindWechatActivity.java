/*
 * Has layout 0. After init it posts one task that calls LoginApi.requestWxAuth. On success it sets
 * LoginService's user to WeChat-bound, saves that user and shows a toast. Success, failure and
 * cancel each finish the activity.
 */
package com.norvarel.open.biz.login.ui.activity;

import com.norvarel.open.biz.account.UserModel;
import com.norvarel.open.biz.login.LoginApi;
import com.norvarel.open.biz.login.callback.ApiCallback;
import com.norvarel.open.biz.login.model.LoginModel;
import com.norvarel.open.biz.login.repository.ApiResponse;
import com.norvarel.open.biz.login.ui.base.LoginBaseActivity;
import com.norvarel.open.biz.login.ui.helper.LoginHelper;

/**
 * 绑定微信: asks for the WeChat profile of the signed-in user, marks the user WeChat-bound and
 * closes. It has no screen of its own.
 */
public class JFBindWechatActivity extends LoginBaseActivity {

    @Override
    public int getLayoutView() {
        return 0;
    }

    @Override
    public void doAfterInit() {
        // Posting delays the request to a later pass of the main thread's loop, after doAfterInit
        // has returned.
        getWindow().getDecorView().post(BindWechatRunnable.create(this));
    }

    static class Tasks {

        static void bindWechat(JFBindWechatActivity activity) {
            // The token comes from UserSession's current user inside requestWxAuth, not from
            // LoginService.
            LoginApi.getInstance().requestWxAuth(activity, new ApiCallback<ApiResponse<LoginModel>>() {
                @Override
                public void onSuccess(ApiResponse<LoginModel> result) {
                    UserModel userModel = LoginHelper.getLoginService().getUserModel();
                    // Only the local flag changes; the LoginModel in the result is not used here.
                    userModel.setWechatBound(1);
                    LoginHelper.getLoginService().saveUser(activity, userModel);
                    LoginHelper.showToast(activity, "绑定成功");
                    activity.finish();
                }

                @Override
                public void onFailed(Throwable error) {
                    // LoginHelper shows the failure, whether it is the back end's code or a
                    // connection error.
                    LoginHelper.showError(activity, error);
                    activity.finish();
                }

                @Override
                public void onCancel() {
                    // A cancel closes the activity without a toast.
                    activity.finish();
                }
            });
        }
    }
}
