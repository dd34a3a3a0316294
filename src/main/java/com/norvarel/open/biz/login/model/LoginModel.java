/*
 * Gson parses the data of WeChat answers into this model. After /login/wx, LoginApi's request
 * makes getUser the session's current user.
 */
package com.norvarel.open.biz.login.model;

import com.norvarel.open.biz.account.UserModel;

/**
 * A WeChat sign-in answer: the WeChat profile and, after a login, the user.
 */
public class LoginModel {

    /**
     * Null when the JSON has no user field.
     */
    private UserModel user;
    private WxUser wxUser;

    public UserModel getUser() {
        return user;
    }

    public WxUser getWxUser() {
        return wxUser;
    }

    /**
     * Read-only nested profile; its fields are set only by parsing.
     */
    public static class WxUser {

        private String openId;
        private String nickName;
        private String unionId;
        private String headImgUrl;
        private int sex;

        public String getOpenId() {
            return openId;
        }

        public String getNickName() {
            return nickName;
        }

        public String getUnionId() {
            return unionId;
        }

        public String getHeadImgUrl() {
            return headImgUrl;
        }

        public int getSex() {
            return sex;
        }
    }
}
