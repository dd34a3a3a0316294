package com.norvarel.qu.open.utlis;

import android.content.Context;
import android.support.annotation.Nullable;

import com.norvarel.framework.core.utils.JSONUtils;
import com.norvarel.framework.core.utils.NameValueUtils;
import com.norvarel.framework.http.basic.HttpConfig;
import com.norvarel.framework.http.napi.HttpClient;
import com.norvarel.framework.http.napi.HttpRequest;
import com.norvarel.framework.http.napi.Method;
import com.norvarel.framework.http.napi.handler.ResponseHandler;
import com.norvarel.qu.open.model.UploadImageTokenModel;

import org.json.JSONObject;

import java.util.List;

/**
 * The bridge's back-end requests, by request code. The server answers {code, message, data}; the
 * listener gets code and message, and data as the request's model.
 */
public class HttpUtils {

    /** The upload image token API: an UploadImageTokenModel. */
    static final int UPLOAD_IMAGE_TOKEN = 200010;

    public interface ResponseListener {
        void onResponse(boolean success, int errorCode, int requestCode, String msg, Object o);
    }

    /**
     * POSTs the parameters as a form to the request's API on HttpConfig's base url (isFile: the
     * parameters name a file upload, which is sent the same way).
     */
    public static void post(Context context, final int requestCode, List<NameValueUtils.NameValuePair> params,
                            final ResponseListener listener, boolean isFile) {
        // Only the upload image token request is known; any other code is answered at once with -1
        // and nothing is sent.
        if (requestCode != UPLOAD_IMAGE_TOKEN) {
            listener.onResponse(false, -1, requestCode, "unknown request " + requestCode, null);
            return;
        }
        String url = HttpConfig.getInstance().baseUrl + "/qapp/upload/image/token";
        // isFile does not change how the request is sent.
        HttpClient.getInstance().request(Method.Post, url, null, params, new ResponseHandler<String>() {
            @Override
            public void onSuccess(@Nullable HttpRequest request, int statusCode, String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    JSONObject data = result.optJSONObject("data");
                    // A missing data object gives a null model, while code and message still go
                    // out.
                    Object model = data == null ? null : JSONUtils.fromJson(data.toString(), UploadImageTokenModel.class);
                    // success is the HTTP status alone; the server's code is passed on unchecked,
                    // e.g. status 200 with code 1 still gives success true.
                    listener.onResponse(statusCode == 200, result.optInt("code", -1), requestCode, result.optString("message"), model);
                } catch (Exception e) {
                    // A body that is not JSON ends here, with code -1 and the exception's message.
                    listener.onResponse(false, -1, requestCode, e.getMessage(), null);
                }
            }

            @Override
            public void onFailed(@Nullable HttpRequest request, String message, Throwable throwable) {
                // Failures and cancels both answer with code -1 and no model.
                listener.onResponse(false, -1, requestCode, message, null);
            }

            @Override
            public void onCancel(@Nullable HttpRequest request) {
                listener.onResponse(false, -1, requestCode, "cancelled", null);
            }
        });
    }
}
