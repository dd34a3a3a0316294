/*
 * Supplies the login SDK's screen settings as fixed values: the sign-in type lists, the title text
 * and colors, and resource ids for the logo, button, icons and divider. Getters that return 0 or
 * null set nothing for that setting.
 */
package com.norvarel.game.words.account;

import com.norvarel.game.words.R;
import com.norvarel.open.biz.login.ui.LoginUiConfig;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The app's look for the login screens: its logo and name, orange buttons, every way to sign in.
 */
public class LoginUiConfigImpl implements LoginUiConfig {

    @Override
    public ArrayList<String> getMainLoginTypes() {
        // Builds a new list on each call, so a caller that changes the returned list leaves the
        // next call unaffected.
        return new ArrayList<>(Arrays.asList(mainLoginTypes));
    }

    @Override
    public ArrayList<String> getThirdPartyLoginTypes() {
        // Only the WeChat entry is listed; the list is built anew each time, like the main one.
        return new ArrayList<>(Arrays.asList("wechat_login"));
    }

    @Override
    public int getLogoRes() {
        return R.mipmap.icon_login_logo;
    }

    @Override
    public String getTitle() {
        return "Words";
    }

    @Override
    public String getSubtitle() {
        return "";
    }

    @Override
    public int getTitleColor() {
        // This is a color resource id, not a color value; getTextColor, by contrast, returns an
        // ARGB value directly.
        return R.color.grey_login_clicked;
    }

    @Override
    public int getBackgroundRes() {
        // 0 is not a valid Android resource id, so this and the other 0-returning resource getters
        // name no resource.
        return 0;
    }

    @Override
    public int getButtonColor() {
        return R.color.login_button_text;
    }

    @Override
    public String getButtonText() {
        return "登录";
    }

    @Override
    public int getButtonBackground() {
        return R.drawable.login_button_bg;
    }

    @Override
    public int getProtocolTextRes() {
        return 0;
    }

    @Override
    public int getCheckIconRes() {
        return 0;
    }

    @Override
    public int getCloseIconRes() {
        return R.drawable.login_icon_close;
    }

    @Override
    public int getTextColor() {
        // A literal ARGB value, opaque (alpha FF) with each channel 0x33, not a resource id like
        // the other color getters.
        return 0xFF333333;
    }

    @Override
    public int getSwitchIconRes() {
        return 0;
    }

    @Override
    public int getDividerRes() {
        return R.drawable.login_input_line;
    }

    @Override
    public int getDefaultLoginIndex() {
        return 0;
    }

    @Override
    public String getProtocolUrl() {
        return null;
    }

    @Override
    public int getThemeColor() {
        return R.color.login_light_color;
    }

    @Override
    public int getCursorDrawable() {
        return 0;
    }

    @Override
    public int getLoginStyle() {
        return 0;
    }

    @Override
    public int getShowLastLogin() {
        return 0;
    }

    @Override
    public int getSloganImageResId() {
        return 0;
    }
}
