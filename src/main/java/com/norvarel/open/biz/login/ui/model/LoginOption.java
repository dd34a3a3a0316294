package com.norvarel.open.biz.login.ui.model;

/**
 * Plain data holder for one login choice.
 */
public class LoginOption {
    public String label; //标题
    public String value; //描述
    public int type; //类型
}
