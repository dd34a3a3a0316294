/*
 * Base HTTP callback whose hooks do nothing by default. Subclasses override only the hooks they
 * need. onResponse routes a parsed body to onSuccess, onFailed or onNoResult depending on whether
 * it is null or an AbsBaseResult that reports success. The onResult overloads set hasData before
 * calling onSuccess.
 */
package com.norvarel.framework.http.callback;

import com.norvarel.framework.http.model.APIStatus;
import com.norvarel.framework.http.model.AbsBaseResult;
import com.norvarel.framework.http.model.ProgressUpdateEvent;

import java.util.List;

import okhttp3.Response;

public class HttpCallback<T> {

    public boolean hasData = true; //是否有数据展示
    public Response response;

    public void onStart() {

    }

    public void onSuccess(T data) {

    }

    public void onFailed(APIStatus<T> t) {

    }

    public void onCompleted() {

    }

    public void onDownload(ProgressUpdateEvent t) {

    }

    public void onProgress(ProgressUpdateEvent t) {

    }

    public void onNoResult() {

    }

    public void onResponse(T data) {
        // A null body is reported as failure code -10000 with a fixed network-error message.
        if (null == data) {
            onFailed(new APIStatus<>(-10000, "网络错误"));
        } else {
            if (data instanceof AbsBaseResult) {
                AbsBaseResult absBaseResult = ((AbsBaseResult) data);
                if (absBaseResult.success()) {
                    onSuccess(data);
                } else {
                    // The failure keeps the server's code, message and the full body, so onFailed
                    // handlers can still inspect the data.
                    onFailed(new APIStatus<>(absBaseResult.code(), absBaseResult.message(), data));
                }
            } else {
                // Non-null bodies that are not AbsBaseResult never reach onSuccess here.
                onNoResult();
            }
        }
    }

    public void onResult(T t) {
        if (null == t) {
            hasData = false;
        }
        // A non-null value that is not a List leaves hasData as it was, possibly false from an
        // earlier call. Only null, an empty list or a non-empty list sets it.
        if (t instanceof List) {
            List list = (List) t;
            hasData = list != null && list.size() != 0;
        }
        onSuccess(t);
    }

    public void onResult(T t, boolean hasData) {
        this.hasData = hasData;
        onSuccess(t);
    }

    public void onResult(boolean hasData) {
        this.hasData = hasData;
        onSuccess(null);
    }
}
