/*
 * Wraps the WeChat binding step as a Runnable, so running it calls Tasks.bindWechat with the
 * activity captured by create.
 */
package com.norvarel.open.biz.login.ui.activity;

final class BindWechatRunnable implements Runnable
{
    private final JFBindWechatActivity activity;
    
    private BindWechatRunnable(final JFBindWechatActivity activity) {
        this.activity = activity;
    }
    
    public static Runnable create(final JFBindWechatActivity jfBindWechatActivity) {
        return new BindWechatRunnable(jfBindWechatActivity);
    }
    
    @Override
    public void run() {
        JFBindWechatActivity.Tasks.bindWechat(this.activity);
    }
}
