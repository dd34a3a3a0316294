package com.norvarel.open.biz.login.ui;

import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

import java.util.ArrayList;

public interface LoginUiConfig {

    /**
     * Names of the login entries; the getters below return which of them to show.
     */
    String[] mainLoginTypes = {"tel_login", "account_login", "fast_login"};
    String[] thirdPartyLoginTypes = {"wechat_login", "qq_login", "alipay_login"};


    ArrayList<String> getMainLoginTypes();
    ArrayList<String> getThirdPartyLoginTypes();

    /** logo图片 */
    @DrawableRes
    int getLogoRes();

    /** 顶部标题 */
    String getTitle();

    /** 顶部副标题 */
    String getSubtitle();

    /** 顶部标题文字颜色 */
    @ColorRes
    int getTitleColor();

    /** 顶部区域背景图片 */
    @DrawableRes
    int getBackgroundRes();

    /** 按钮文字颜色 */
    @ColorRes
    int getButtonColor();

    /** 按钮文案  */
    String getButtonText();

    /**
     * Background drawable for the main button.
     */
    @DrawableRes
    int getButtonBackground();

    /** 底部协议 */
    @StringRes
    int getProtocolTextRes();

    /** 协议文案选中前 */
    @DrawableRes
    int getCheckIconRes();

    /**
     * Drawable for the close control.
     */
    @DrawableRes
    int getCloseIconRes();

    /**
     * A resolved ARGB color value, not a resource id like the other color getters.
     */
    @ColorInt
    int getTextColor();

    /**
     * Drawable for switching between login types.
     */
    @DrawableRes
    int getSwitchIconRes();

    /** 分隔符图片 */
    @DrawableRes
    int getDividerRes();

    /** 默认登录的索引 */
    int getDefaultLoginIndex();

    /**
     * Address opened for the protocol text.
     */
    String getProtocolUrl();

    /** 主题色: highlighted text, focused lines; 0 for the default */
    @ColorRes
    int getThemeColor();

    /** 输入框光标; 0 for the default */
    @DrawableRes
    int getCursorDrawable();

    /** 登录按钮文案; 0 keeps the layout's */
    @StringRes
    int getLoginStyle();

    /** non-zero hides the pages' title and logo */
    int getShowLastLogin();

    /** 一键登录标语图片; 0 for none */
    @DrawableRes
    int getSloganImageResId();
}
