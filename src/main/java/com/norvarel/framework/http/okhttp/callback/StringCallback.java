package com.norvarel.framework.http.okhttp.callback;

import okhttp3.Call;

/**
 * Hears an OkHttpUtils request on the main thread: the body text of a 2xx answer, or the error.
 */
public abstract class StringCallback {

    /**
     * From OkHttpUtils, response is the body String and id is always 0.
     */
    public abstract void onResponse(Object response, int id);

    public abstract void onError(Call call, Exception e, int id);
}
