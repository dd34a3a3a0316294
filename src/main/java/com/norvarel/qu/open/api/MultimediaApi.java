/*
 * Serves two page-callable image calls, plus static helpers that take over after the gallery and
 * permission screens. uploadImageToServices checks the request and, when the activity implements
 * Callback, hands it an UploadImageInfo holding the CompletionHandler and biz. It then opens the
 * gallery. onRequestPermissionsResult opens the album once permission is granted.
 * parseActivityAlbumResult turns the picked URI into a local path, uploads it and completes the
 * saved handler. showImages launches QWebImageActivity with the link list and a start index, and
 * errors reach the page as ResponseItem errcode/errmsg pairs.
 */
package com.norvarel.qu.open.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.norvarel.framework.core.callback.Callback;
import com.norvarel.framework.core.utils.JSONUtils;
import com.norvarel.qu.open.api.model.ApiRequest;
import com.norvarel.qu.open.ui.QWebImageActivity;
import com.norvarel.qu.open.utlis.AlbumUtils;
import com.norvarel.qu.open.utlis.FileUtils;
import com.norvarel.qu.open.utlis.UploadFileManager;
import com.norvarel.qu.open.web.annotation.JavascriptApi;
import com.norvarel.qu.open.web.bridge.AbstractApiHandler;
import com.norvarel.qu.open.web.bridge.basic.CompletionHandler;
import com.norvarel.qu.open.web.bridge.model.ResponseItem;

import java.util.ArrayList;
import java.util.Arrays;

public class MultimediaApi extends AbstractApiHandler {

    /**
     * Request code for the album permission: onRequestPermissionsResult matches on it, and it is
     * also the errcode returned when permission is refused.
     */
    private static final int REQUEST_ALBUM_PERMISSION = 100; //相册权限
    /**
     * Besides marking bad input, this value is passed to AlbumUtils as the gallery request code,
     * both in uploadImageToServices and in onRequestPermissionsResult.
     */
    private static final int PARAMS_ERROR = 1000; //参数不对
    private static final int PARAMS_FORMAT_ERROR = 1001; //参数类型不对
    private static final int WEB_VIEW_ACTIVITY_NOT_EXISTS = 1002 ; //webview activity 不存在

    /**
     * A non-static inner class, so an instance needs an enclosing MultimediaApi. It pairs the
     * page's pending handler with the biz tag that parseActivityAlbumResult later gives to
     * UploadFileManager.
     */
    public class UploadImageInfo {
        public String biz;
        public CompletionHandler handler;
        public UploadImageInfo(CompletionHandler handler, String biz) {
            this.biz = biz;
            this.handler = handler;
        }
    }


    @JavascriptApi
    public void uploadImageToServices(Object param, CompletionHandler handler) {
        final ResponseItem resp = getResp(null);

        //webView's activity has been destroyed
        if (getHybridContext().getActivity() == null) {
            resp.errcode = WEB_VIEW_ACTIVITY_NOT_EXISTS;
            resp.errmsg = "webview activity is null";
            handler.complete(resp);
            return;
        }

        //java参数
        final ApiRequest.UploadImageItem uploadTypes = JSONUtils.fromJson(String.valueOf(param), ApiRequest.UploadImageItem.class);

        //uploadTypes对应参数不能为空，都不能为true，参数不对，返回错误
        if (uploadTypes == null || uploadTypes.encode || uploadTypes.privacy) {
            resp.errcode = PARAMS_ERROR;
            resp.errmsg = "params is error";
            handler.complete(resp);
            return;
        }

        // The handler is not completed on this path: it travels inside UploadImageInfo to an
        // activity that implements Callback, and parseActivityAlbumResult completes it after the
        // pick. An activity that is not a Callback still opens the gallery but never receives the
        // handler.
        Activity activity = getHybridContext().getActivity();
        if (activity instanceof Callback) {
            Callback<UploadImageInfo> callback = (Callback) activity;
            callback.action(new UploadImageInfo(handler, uploadTypes.biz));
        }

        AlbumUtils.openGallery(activity, PARAMS_ERROR, REQUEST_ALBUM_PERMISSION);
    }

    /**
     * 查看图片
     */
    @JavascriptApi
    public void showImages(Object param, CompletionHandler handler) {
        ResponseItem responseItem = getResp(null);
        if (param == null) {
            responseItem.errcode = PARAMS_ERROR;
            responseItem.errmsg = "params is error";
            handler.complete(responseItem);
            return;
        }

        // param.toString() is called directly because null was rejected above. A parse that yields
        // no links is answered as a format error, not a params error.
        ApiRequest.ImageViewItem item = JSONUtils.fromJson(param.toString(), ApiRequest.ImageViewItem.class);

        if (item == null || item.links == null) {
            responseItem.errcode = PARAMS_FORMAT_ERROR;
            responseItem.errmsg = "params type is error";
            handler.complete(responseItem);
            return;
        }

        // The intent is built from the page's context, which outlives its activity; the
        // null-activity check below then drops it.
        Intent intent = new Intent(getHybridContext().getContext(), QWebImageActivity.class);
        // Links are copied into an ArrayList because putStringArrayListExtra takes only that type.
        // position is passed as it came, with no bounds check against the list.
        ArrayList<String> imgList = new ArrayList<>();
        imgList.addAll(Arrays.asList(item.links));
        intent.putStringArrayListExtra("image_urls", imgList);
        intent.putExtra("image_url_position", item.position);

        if (getHybridContext().getActivity() == null) {
            responseItem.errcode = WEB_VIEW_ACTIVITY_NOT_EXISTS;
            responseItem.errmsg = "webview activity is null";
            handler.complete(responseItem);
            return;
        }
        // On success the handler completes with the empty response from getResp(null) right after
        // the activity starts.
        getHybridContext().getActivity().startActivity(intent);
        handler.complete(responseItem);
    }

    /**
     * Static, so it needs no MultimediaApi instance. It returns null when the album opens or the
     * request code is not REQUEST_ALBUM_PERMISSION, and returns an error response only when
     * permission is refused.
     */
    public static ResponseItem onRequestPermissionsResult(Activity activity,
                                                          int requestCode,
                                                          @NonNull String[] permissions,
                                                          @NonNull int[] grantResults) {

        ResponseItem resp = null;

        switch (requestCode) {
            case REQUEST_ALBUM_PERMISSION:
                // Any single denied entry counts as a refusal. An empty grantResults array leaves
                // isGranted true, so the album opens.
                boolean isGranted = true;
                for (int i = 0; i < grantResults.length; ++i) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        isGranted = false;
                        break;
                    }
                }
                if (isGranted) {
                    AlbumUtils.doOpenAlbum(activity, PARAMS_ERROR);
                } else {
                    resp = new ResponseItem();
                    resp.errcode = REQUEST_ALBUM_PERMISSION;
                    resp.errmsg = "用户未授权相机权限";
                }
                break;

            default:
                break;
        }
        return resp;
    }

    /**
     * A null uploadInfo means no handler is ever completed. Otherwise the handler is completed
     * once, either by the upload callback or by the failure response at the end.
     */
    public static void parseActivityAlbumResult(Context context, Intent data, int requestCode, UploadImageInfo uploadInfo) {
        if (data != null) {
            Uri uri = data.getData();
            // Path lookup tries getPathFromUri first and falls back to getImageAbsolutePath when
            // that yields null.
            String file = FileUtils.getPathFromUri(uri, context);
            if (file == null) {
                file = FileUtils.getImageAbsolutePath(uri, context);
            }

            if (file != null) {
                //处理本地路径
                UploadFileManager manager = new UploadFileManager();
                manager.setCallback(new UploadFileManager.DataResultCallback() {
                    @Override
                    public void onResult(String originContent, int errorCode) {
                        if (uploadInfo != null) {
                            // UploadFileManager converts the upload's raw content and error code
                            // into the page-facing response.
                            uploadInfo.handler.complete(UploadFileManager.generatedUploadImageResponseForJs(originContent, errorCode));
                        }
                    }
                });
                manager.setBiz(uploadInfo != null ? uploadInfo.biz : null);
                manager.uploadFiles(file, 100);
                // Returning here keeps the failure response below from completing the same handler
                // a second time.
                return;
            }
        }

        if (uploadInfo != null) {
            // Null content with -1 is the failure answer when there is no intent data, or when
            // neither lookup could resolve a path.
            uploadInfo.handler.complete(UploadFileManager.generatedUploadImageResponseForJs(null, -1));
        }
    }
}
