package com.norvarel.open.biz.login.ui.activity;

import android.content.Context;

/**
 * 收不到验证码: why a code may not arrive, shown from the phone login page.
 */
public class LoginPopupDialog extends ConfirmResultDialog {

    public LoginPopupDialog(Context context) {
        super(context);
        setTitle("收不到验证码？");
        setDescription("1. 请确认手机号填写正确\n2. 请查看短信是否被安全软件拦截\n3. 网络繁忙时短信可能延迟，请稍后重新获取");
        setConfirmText("知道了");
        // The empty cancel text is passed on like the other texts; each numbered tip is on its own
        // line.
        setCancelText("");
    }
}
