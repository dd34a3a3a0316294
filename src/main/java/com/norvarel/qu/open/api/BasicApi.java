/*
 * Exposes native device, app, account and download functions to web pages through methods marked
 * @JavascriptApi. Each method gets the locale bridge from the QApp singleton and the current
 * hybrid context from the base handler, then delegates to the bridge. The bridge's result goes
 * through getResp before the page's CompletionHandler is completed. Some bridge calls return at
 * once, while others answer through a Callback, so completion can happen after the method has
 * returned. Where a response carries errorInfo with a non-zero code, the code and message move
 * into the response envelope and errorInfo is cleared from the payload.
 */
package com.norvarel.qu.open.api;

import android.content.Intent;
import android.text.TextUtils;

import com.norvarel.framework.core.callback.Callback;
import com.norvarel.framework.core.utils.JSONUtils;
import com.norvarel.qu.open.IH5LocaleBridge;
import com.norvarel.qu.open.QApp;
import com.norvarel.qu.open.api.model.ApiRequest;
import com.norvarel.qu.open.api.model.ApiResponse;
import com.norvarel.qu.open.web.HybridContext;
import com.norvarel.qu.open.web.annotation.JavascriptApi;
import com.norvarel.qu.open.web.bridge.AbstractApiHandler;
import com.norvarel.qu.open.web.bridge.basic.CompletionHandler;
import com.norvarel.qu.open.web.bridge.model.ResponseItem;

import org.json.JSONObject;

public class BasicApi extends AbstractApiHandler {

    /**
     * Reads system info synchronously from the bridge. When no bridge is registered, the handler
     * is never completed; most methods in this class behave the same way.
     */
    @JavascriptApi
    public void getSystemInfo(Object data, final CompletionHandler handler) {
        IH5LocaleBridge handlerApi = QApp.get().getLocaleBridge();
        HybridContext hybridContext = getHybridContext();
        if (handlerApi != null) {
            ApiResponse.SystemInfo info = handlerApi.getSystemInfo(hybridContext);
            handler.complete(getResp(info));
        }
    }

    /**
     * Uses the same synchronous pattern as getSystemInfo, with no error branch; whatever AppInfo
     * the bridge returns is wrapped as a success.
     */
    @JavascriptApi
    public void getAppInfo(Object data, final CompletionHandler handler) {
        IH5LocaleBridge handlerApi = QApp.get().getLocaleBridge();
        HybridContext hybridContext = getHybridContext();
        if (handlerApi != null) {
            ApiResponse.AppInfo info = handlerApi.getAppInfo(hybridContext);
            handler.complete(getResp(info));
        }
    }

    @JavascriptApi
    public void getUserInfo(Object data, final CompletionHandler handler) {
        IH5LocaleBridge handlerApi = QApp.get().getLocaleBridge();
        HybridContext hybridContext = getHybridContext();
        if (handlerApi != null) {
            ApiResponse.UserInfo info = handlerApi.getUserInfo(hybridContext);
            // An errorInfo with code 0 counts as success. For example, code 0 with a message takes
            // the else branch and the payload keeps its errorInfo. Only a non-zero code, such as
            // 1001, is moved into the envelope.
            if (info.errorInfo != null && info.errorInfo.errorCode != 0) {
                int errorCode = info.errorInfo.errorCode;
                String errorMsg = info.errorInfo.errorMsg;
                // errorInfo is cleared after its values are copied, so the error is reported in
                // the envelope and not also inside the returned payload object.
                info.errorInfo = null;
                handler.complete(getResp(errorCode, errorMsg, info));
            } else {
                handler.complete(getResp(info));
            }
        }
    }

    /**
     * Synchronous, like getSystemInfo: the version object is wrapped without checking for errors.
     */
    @JavascriptApi
    public void getNativeBridgeVersion(Object data, final CompletionHandler handler) {
        IH5LocaleBridge handlerApi = QApp.get().getLocaleBridge();
        HybridContext hybridContext = getHybridContext();
        if (handlerApi != null) {
            ApiResponse.NativeBridgeVersion info = handlerApi.getNativeBridgeVersion(hybridContext);
            handler.complete(getResp(info));
        }
    }

    @JavascriptApi
    public void getCurrentPosition(Object obj, final CompletionHandler handler) {
        final IH5LocaleBridge handlerApi = QApp.get().getLocaleBridge();
        HybridContext hybridContext = getHybridContext();
        if (handlerApi != null) {
            // The bridge answers through the callback, so the page gets its result only when the
            // position arrives. The error handling inside works the same way as in getUserInfo.
            handlerApi.getCurrentPosition(getHybridContext(), new Callback<ApiResponse.PositionInfo>() {
                @Override
                public void action(ApiResponse.PositionInfo positionInfo) {
                    if (positionInfo.errorInfo != null && positionInfo.errorInfo.errorCode != 0) {
                        String errorMsg = positionInfo.errorInfo.errorMsg;
                        int errorCode = positionInfo.errorInfo.errorCode;
                        positionInfo.errorInfo = null;
                        handler.complete(getResp(errorCode, errorMsg, positionInfo));
                    } else {
                        handler.complete(getResp(positionInfo));
                    }
                }
            });
        }

    }

    @JavascriptApi
    public void openApp(Object obj, CompletionHandler handler) {
        IH5LocaleBridge handlerApi = QApp.get().getLocaleBridge();
        HybridContext hybridContext = getHybridContext();
        // Runs only when both a bridge and a request object are present. The request is read as
        // OpenAppItem JSON to get the package name.
        if (handlerApi != null && obj != null) {
            // Any exception from parsing or launching is caught and ignored. The empty response
            // below is sent whether or not an app was opened.
            try {
                ApiRequest.OpenAppItem item = JSONUtils.fromJson(String.valueOf(obj), ApiRequest.OpenAppItem.class);
                Intent intent = hybridContext.getContext().getPackageManager().getLaunchIntentForPackage(item.packageName);
                // getLaunchIntentForPackage returns null when the package is not installed or has
                // no launcher activity. In that case nothing is started.
                if (intent != null) {
                    hybridContext.getContext().startActivity(intent);
                }
            } catch (Exception e) {
            }
            handler.complete(getResp());
        }
    }

    @JavascriptApi
    public void checkAppExist(Object data, final CompletionHandler handler) {
        IH5LocaleBridge handlerApi = QApp.get().getLocaleBridge();
        HybridContext hybridContext = getHybridContext();
        if (handlerApi != null && data != null) {
            ApiRequest.CheckAppExistItem item = JSONUtils.fromJson(String.valueOf(data), ApiRequest.CheckAppExistItem.class);
            // When fromJson gives no item, the raw data text is used as the package name. A page
            // can therefore pass either an object with packageName or a bare package string.
            if (item != null) {
                boolean result = handlerApi.checkAppExist(hybridContext, item.packageName);
                handler.complete(getResp(result));
            } else {
                boolean result = handlerApi.checkAppExist(hybridContext, String.valueOf(data));
                handler.complete(getResp(result));
            }
        }
    }

    @JavascriptApi
    public void getAppOAuth(Object data, final CompletionHandler handler) {
        IH5LocaleBridge handlerApi = QApp.get().getLocaleBridge();
        HybridContext hybridContext = getHybridContext();
        if (handlerApi != null) {
            // Callback-based. A non-zero errorInfo code becomes the envelope error, as in
            // getUserInfo.
            handlerApi.getAppOAuth(hybridContext, new Callback<ApiResponse.OAuthData>() {
                @Override
                public void action(ApiResponse.OAuthData oAuth) {
                    if (oAuth.errorInfo != null && oAuth.errorInfo.errorCode != 0) {
                        int errorCode = oAuth.errorInfo.errorCode;
                        String errorMsg = oAuth.errorInfo.errorMsg;
                        oAuth.errorInfo = null;
                        handler.complete(getResp(errorCode, errorMsg, oAuth));
                    } else {
                        handler.complete(getResp(oAuth));
                    }
                }
            });
        }
    }

    @JavascriptApi
    public void getAppBuToken(Object data, final CompletionHandler handler) {
        IH5LocaleBridge handlerApi = QApp.get().getLocaleBridge();
        HybridContext hybridContext = getHybridContext();
        if (handlerApi != null) {
            // Lambda form of the same callback pattern: a non-zero resp.errorInfo code is lifted
            // into the envelope and errorInfo is cleared.
            handlerApi.getAppBuToken(hybridContext, (resp)->{
                if (resp.errorInfo != null && resp.errorInfo.errorCode != 0) {
                    int errorCode = resp.errorInfo.errorCode;
                    String errorMsg = resp.errorInfo.errorMsg;
                    resp.errorInfo = null;
                    handler.complete(getResp(errorCode, errorMsg, resp));
                } else {
                    handler.complete(getResp(resp));
                }

            });
        }
    }

    @JavascriptApi
    public void getQAppOAuth(Object data, final CompletionHandler handler) {
        // Nothing happens, and the handler is not completed, when data is null. The parsed
        // QAppOAuthItem is passed to the bridge as is.
        if (data != null) {
            ApiRequest.QAppOAuthItem item = JSONUtils.fromJson(data.toString(), ApiRequest.QAppOAuthItem.class);
            IH5LocaleBridge handlerApi = QApp.get().getLocaleBridge();
            HybridContext hybridContext = getHybridContext();
            if (handlerApi != null) {
                handlerApi.getQAppOAuth(hybridContext, item, resp -> {
                    // This test uses the response's own errcode and errmsg fields instead of
                    // errorInfo. Both a non-null message and a non-zero code are needed, so
                    // errcode 0 with a message still completes as success.
                    if (resp.errmsg != null && resp.errcode != 0) {
                        int errorCode = resp.errcode;
                        String errorMsg = resp.errmsg;
                        resp.errorInfo = null;
                        handler.complete(getResp(errorCode, errorMsg, resp));
                    } else {
                        handler.complete(getResp(resp));
                    }
                });
            }
        }
    }

    @JavascriptApi
    public void getOauthToken(Object data, final CompletionHandler handler){
        IH5LocaleBridge handlerApi = QApp.get().getLocaleBridge();
        HybridContext hybridContext = getHybridContext();
        if (handlerApi != null){
            // The token string is wrapped by getResp as is, with no error branch.
            handlerApi.getOauthToken(hybridContext, new Callback<String>() {
                @Override
                public void action(String token) {
                    handler.complete(getResp(token));
                }
            });
        }
    }

    @JavascriptApi
    public void doQDataEncrypt(Object obj, final CompletionHandler handler) {
        if (obj != null) {
            IH5LocaleBridge handlerApi = QApp.get().getLocaleBridge();
            HybridContext hybridContext = getHybridContext();
            if (handlerApi != null) {
                // obj must be a JSONObject; any other type throws ClassCastException at this cast.
                handlerApi.doQDataEncrypt(hybridContext, (JSONObject)obj, new Callback<ApiResponse.QEncryptData>() {
                    @Override
                    public void action(ApiResponse.QEncryptData qEncryptData) {
                        handler.complete(getResp(qEncryptData));
                    }
                });
            }
        }
    }

    @JavascriptApi
    public void syncMethodExample(Object obj, final CompletionHandler handler) {
        // The handler is completed only when obj is non-null and a bridge is registered.
        if (obj != null) {
            IH5LocaleBridge handlerApi = QApp.get().getLocaleBridge();
            HybridContext hybridContext = getHybridContext();
            if (handlerApi != null) {
                JSONObject jsonObject = (JSONObject) obj;
                boolean result = handlerApi.syncMethodExample();
                // Completes with the raw boolean, not with a getResp envelope as the other methods
                // here do.
                handler.complete(result);
            }
        }
    }

    @JavascriptApi
    public void updateContactInfo(Object data, final CompletionHandler handler) {
        if (data != null) {
            IH5LocaleBridge handlerApi = QApp.get().getLocaleBridge();
            HybridContext hybridContext = getHybridContext();
            // data is cast to JSONObject and turned back into text so JSONUtils can map it onto
            // UpdateContactInfoItem. The cast throws ClassCastException for any other type.
            ApiRequest.UpdateContactInfoItem item = JSONUtils.fromJson(((JSONObject) data).toString(), ApiRequest.UpdateContactInfoItem.class);
            handlerApi.updateContactInfo(hybridContext, item, new Callback<ApiResponse.UpdateContactData>() {
                @Override
                public void action(ApiResponse.UpdateContactData updateContactData) {
                    handler.complete(getResp(updateContactData));
                }
            });
        }
    }

    /**
     * Returns its response directly instead of using a CompletionHandler, so the page gets a
     * DownloadKey synchronously. The id is whatever the bridge's downloadFile returns.
     */
    @JavascriptApi
    public ResponseItem downloadFile(Object data) {
        String downloadId = "";
        if (data != null) {
            IH5LocaleBridge handlerApi = QApp.get().getLocaleBridge();
            HybridContext hybridContext = getHybridContext();
            ApiRequest.DownloadFileItem item =  JSONUtils.fromJson(((JSONObject) data).toString(), ApiRequest.DownloadFileItem.class);
            downloadId = handlerApi.downloadFile(item, hybridContext);
        }

        // A key is built even when data is null. In that case downloadId keeps its initial value
        // and no download is requested.
        ApiResponse.DownloadKey key = new ApiResponse.DownloadKey();
        key.downloadId = downloadId;
        return getResp(key);
    }

    @JavascriptApi
    public void downloadFileAsync(Object data, final CompletionHandler handler) {
        if (data != null) {
            IH5LocaleBridge handlerApi = QApp.get().getLocaleBridge();
            HybridContext hybridContext = getHybridContext();
            ApiRequest.DownloadFileAsyncItem item = JSONUtils.fromJson(((JSONObject) data).toString(), ApiRequest.DownloadFileAsyncItem.class);
            // The control request goes to the bridge only when item parsed and both action and
            // downloadId are non-empty. Otherwise the handler is not completed.
            if (item != null && !TextUtils.isEmpty(item.action) && !TextUtils.isEmpty(item.downloadId)) {
                handlerApi.downloadFileAsyncControl(hybridContext, item, new Callback<ApiResponse.DownloadFileData>() {
                    @Override
                    public void action(ApiResponse.DownloadFileData downloadFileData) {
                        if(handler != null) {
                            // This response type carries errorCode directly instead of in
                            // errorInfo. A non-zero code, for example 3, selects the two-argument
                            // getResp with the whole data object and no separate message.
                            if (downloadFileData.errorCode != 0) {
                                handler.complete(getResp(downloadFileData.errorCode, downloadFileData));
                            } else {
                                handler.complete(getResp(downloadFileData));
                            }
                        }
                    }
                });
            }
        }
    }
}
