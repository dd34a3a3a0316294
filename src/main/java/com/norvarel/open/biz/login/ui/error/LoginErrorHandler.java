/*
 * Returns false only for a LoginApiException with code -126, after dismissing the loading
 * indicator if a context is given. Every other error returns true.
 */
package com.norvarel.open.biz.login.ui.error;

import android.content.Context;

import com.norvarel.open.biz.login.repository.LoginApiException;
import com.norvarel.open.biz.login.ui.helper.LoginHelper;

public class LoginErrorHandler {

    public static boolean handleApiError(Context context, Throwable error) {
        if (!(error instanceof LoginApiException)) {
            return true;
        }

        LoginApiException exception = (LoginApiException) error;
        switch (exception.code) {
            case -126:
                if (context != null) {
                    LoginHelper.getLoginService().dismissLoading(context);
                }
                return false;
        }
        return true;
    }
}
