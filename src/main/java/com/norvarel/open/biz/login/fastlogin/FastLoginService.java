/*
 * Contract for one-tap login: init starts carrier detection and number fetch, getters expose
 * results, login requests a token.
 */
package com.norvarel.open.biz.login.fastlogin;

import android.content.Context;

import com.norvarel.open.biz.login.fastlogin.callback.TokenCallback;

public interface FastLoginService {

    void init(Context context);

    boolean hasMobile();

    String getMobile();

    String getOperatorType();

    String getNetworkType();

    void login(Context context, TokenCallback callback);
}
