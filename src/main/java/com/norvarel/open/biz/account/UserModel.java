/*
 * Holds the signed-in user's fields, which Gson fills by field name from the back end's JSON. Only
 * the profile and binding fields have setters, so the id, token and login flags stay as they were
 * parsed. The two binding flags are stored as ints and read as booleans.
 */
package com.norvarel.open.biz.account;

/**
 * The signed-in user as the account back end sends it; UserSession keeps it as JSON.
 */
public class UserModel {

    /**
     * Stands for "nobody logged in".
     */
    public static final UserModel EMPTY = new UserModel();

    private String userId;
    private String userName;
    private String memberId;
    /**
     * Sent as the token of later LoginApi calls; for example, requestWxAuth reads it from
     * UserSession's current user.
     */
    private String token;
    private String account;
    private String nickname;
    private String avatar;
    private String phone;
    /**
     * Only exactly 1 counts as bound; the default 0 or any other value reads as false in
     * isPhoneBound.
     */
    private int phoneBound;
    private int wechatBound;
    private boolean mobileLogin;
    /**
     * JFLoginActivity uses this to choose the first LoginActions entry for a new user and the
     * second otherwise.
     */
    private boolean isNewUser;
    private boolean isInner;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getMemberId() {
        return memberId;
    }

    public String getToken() {
        return token;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Stays false after parsing when the JSON has no phoneBound field, because the int defaults to
     * 0.
     */
    public boolean isPhoneBound() {
        return phoneBound == 1;
    }

    public void setPhoneBound(int phoneBound) {
        this.phoneBound = phoneBound;
    }

    /**
     * Same rule as isPhoneBound: true only when wechatBound equals 1.
     */
    public boolean isWechatBound() {
        return wechatBound == 1;
    }

    public void setWechatBound(int wechatBound) {
        this.wechatBound = wechatBound;
    }

    public boolean isMobileLogin() {
        return mobileLogin;
    }

    public boolean isNewUser() {
        return isNewUser;
    }

    public boolean isInner() {
        return isInner;
    }
}
