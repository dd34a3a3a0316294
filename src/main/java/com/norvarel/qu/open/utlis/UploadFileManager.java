/*
 * Uploads a local image to an OSS bucket and reports the resulting URL, or a numeric error code,
 * through each manager's DataResultCallback. uploadFiles first shrinks large or quality-limited
 * images, then uploadFile either uploads at once with the shared static OSSClient or, if there is
 * no usable client, queues the path with its manager and asks the server for an upload token. Only
 * one token request runs at a time, guarded by askingForToken. onResponse stores the token, builds
 * the client and drains the queue, so queued files are uploaded or failed together. The token,
 * client, object-key counter and queue are static and shared by every instance.
 */
package com.norvarel.qu.open.utlis;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.inno.innosdk.pb.InnoMain;
import com.inno.innosecure.InnoSecureUtils;
import com.norvarel.framework.core.common.App;
import com.norvarel.framework.core.utils.ApkInstaller;
import com.norvarel.framework.core.utils.BitmapFileUtils;
import com.norvarel.framework.core.utils.NameValueUtils;
import com.norvarel.framework.core.utils.NetworkUtil;
import com.norvarel.qu.open.Const;
import com.norvarel.qu.open.IH5LocaleBridge;
import com.norvarel.qu.open.QApp;
import com.norvarel.qu.open.api.model.ApiResponse;
import com.norvarel.qu.open.model.UploadImageTokenModel;
import com.norvarel.qu.open.web.bridge.model.ResponseItem;
import com.norvarel.qukan.ui.common.MsgUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class UploadFileManager implements HttpUtils.ResponseListener {


    private static final String TAG = "UploadFileManager";

    /**
     * Sent as biz_version in the signed token request.
     */
    private static final String UPLOAD_IMAGE_SDK_VERSION = "0.0.0.1";
    /**
     * Result codes passed to DataResultCallback.onResult; getErrorDescription turns them into text
     * for the H5 response.
     */
    public static final int UPLOAD_SUCCESS = 0;
    private static final int CONTEXT_NULL = 1;
    private static final int CONTEXT_NULL1 = 2;
    private static final int FILE_NOT_EXIST = 3;
    private static final int CONTEXT_NULL2 = 4;
    private static final int FAIL_TO_GET_TOKEN = 5;
    private static final int FAIL_TO_UPLOAD_IMAGE = 6;
    private static final int RESPONSE_URL_IS_EMPTY = 7;
    private static final int FAIL_TO_GET_TOKEN1 = 8;
    private static final int FAIL_TO_GENERATE_QDATA = 9;

    /**
     * Shared token; a null, expired or counter-wrapped state makes isAvailableOSSClient false and
     * triggers a new token request.
     */
    private static UploadImageTokenModel uploadImageToken;
    /**
     * True while a token request is in flight, so concurrent uploads queue instead of sending
     * duplicate requests.
     */
    private static AtomicBoolean askingForToken = new AtomicBoolean(false);
    private static OSSClient ossClient;
    /**
     * Incremented once per upload and appended to the token's file name, so uploads under one
     * token get distinct object keys.
     */
    private static AtomicInteger uploadImageIndex = new AtomicInteger(0);
    private DataResultCallback callback;
    /**
     * Paths waiting for a token, each paired with the manager whose callback must receive its
     * result; guarded by the class lock.
     */
    private static ArrayList<Pair<String, UploadFileManager>> todoUploadFiles;

    private String biz;

    public void setBiz(String biz) {
        this.biz = biz;
    }

    private String getAppId() {
        return QApp.getNativeId();
    }

    private String getBiz() {
        return biz;
    }

    private String getInnoTk() {
        Context context = QApp.get().getContext();
        // An empty tk is sent when no context is available.
        return context == null ? "" : InnoMain.loadTuid(context);
    }

    public void setCallback(DataResultCallback callback) {
        this.callback = callback;
    }

    private void feedbackResult(String url, int code) {
        if (callback != null) {
            callback.onResult(url, code);
        }
    }

    public interface DataResultCallback {
        void onResult(String url, int code);
    }

    private String getToken() {
        IH5LocaleBridge localeBridge = QApp.get().getLocaleBridge();
        Context context = QApp.get().getContext();
        // Null when either the locale bridge or the context is missing; the request JSON then
        // carries that null token.
        return localeBridge != null && context != null ?
                localeBridge.getToken(context) : null;
    }

    /**
     * Builds the qdata parameter: a JSON body of app, biz, device, version, network and time
     * fields, passed through InnoSecureUtils.secureSo and Base64-encoded without line breaks.
     * Returns null if the JSON fails, for example when the native id does not parse as an int, or
     * if secureSo returns null; getOSSClient treats null as FAIL_TO_GENERATE_QDATA.
     */
    private String generateRequest(Context context) {
        Log.d(TAG, context.getPackageName());
        String encodeRequestQData = null;

        JSONObject jsRequest = new JSONObject();
        try {
            jsRequest.put("app_id", Integer.parseInt(getAppId()));
            jsRequest.put("biz", getBiz());
            jsRequest.put("tk", getInnoTk());
            jsRequest.put("app_version", Integer.toString(ApkInstaller.getVersionCode()));
            jsRequest.put("biz_version", UPLOAD_IMAGE_SDK_VERSION);
            jsRequest.put("token", getToken());
            jsRequest.put("network", NetworkUtil.getNetworkType(context));
            jsRequest.put("timestamp", System.currentTimeMillis());
        } catch (Exception e) {
            return encodeRequestQData;
        }
        byte[] secureSo = InnoSecureUtils.secureSo(App.get(), jsRequest.toString(), App.get().getPackageName());
        if (secureSo == null) {
            Log.e(TAG, "inno secure failed");
        } else {
            encodeRequestQData = Base64.encodeToString(secureSo, Base64.NO_WRAP);
        }
        return encodeRequestQData;
    }

    /**
     * Returns true once the upload has started or been queued, not when it finishes; the final URL
     * or error always comes through the callback.
     */
    public boolean uploadFiles(String filePath, int quality) {
        String realImagePath = maybeScalesImage(filePath, quality);
        return uploadFile(realImagePath, true);
    }

    /**
     * Returns the original path when the file is 150 KB or smaller and quality is outside 1 to 99,
     * otherwise the path of a resized temp copy. Returns null when the file is missing or cannot
     * be decoded.
     */
    private String maybeScalesImage(String filePath, int quality) {
        File inputFile = new File(filePath);
        File outputFile = inputFile;
        if (!inputFile.exists()) {
            return null;
        } else {
            // Integer division, so a 150.9 KB file counts as 150 and is not scaled on size alone.
            long inputFileSize = inputFile.length() / 1024;
            boolean isQualityValid = quality > 0 && quality < 100;
            if (inputFileSize > 150 || isQualityValid) {
                Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                if (bitmap == null) {
                    return null;
                } else {
                    // Scaling both sides by sqrt(size/150) divides the pixel count by size/150. A
                    // 600 KB file gives scale 2, so a 1000x800 image becomes 500x400.
                    double scale = Math.sqrt((double) inputFileSize / 150.0);
                    if (isQualityValid) {
                        // A valid quality overrides the size-based scale. Quality 25 gives
                        // sqrt(100/25) = 2, halving each side and leaving a quarter of the pixels.
                        scale = Math.sqrt(100.0 / quality);
                    }

                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) Math.floor((double) bitmap.getWidth() / scale), (int) Math.floor((double) bitmap.getHeight() / scale), true);
                    outputFile = BitmapFileUtils.saveBitmap(scaledBitmap, Const.PATH_IMAGE_TEMP, String.valueOf(System.currentTimeMillis()) + "_jpg", 100);
                    bitmap.recycle();
                }
            }
            return outputFile.getAbsolutePath();
        }
    }

    /**
     * Uses double-checked locking. The unlocked check takes the fast path, and the check under the
     * class lock stops a file from being queued after another thread has just made the client
     * usable.
     */
    private boolean uploadFile(String filePath, boolean isFile) {

        Context context = QApp.get().getContext();
        if (context == null) {
            feedbackResult(null, CONTEXT_NULL1);
            return false;
        }
        if (filePath == null) {
            // A null path here comes from maybeScalesImage when the file is missing or cannot be
            // decoded; the user sees an error toast.
            MsgUtils.show(context, "文件读取失败", MsgUtils.Type.ERROR);
            feedbackResult(null, FILE_NOT_EXIST);
            return false;
        }

        if (isAvailableOSSClient()) {
            doRealUpload(filePath, uploadImageToken.getBucketName());
        } else {

            synchronized (UploadFileManager.class) {
                if (isAvailableOSSClient()) {
                    doRealUpload(filePath, uploadImageToken.getBucketName());
                    return true;
                }
                if (todoUploadFiles == null) {
                    todoUploadFiles = new ArrayList<>();
                }
                todoUploadFiles.add(new Pair<>(filePath, this));
                // Called under the class lock. If a token request is already running, the file
                // stays queued and is handled when that response arrives.
                getOSSClient(context, isFile);
            }
        }
        return true;
    }

    private void getOSSClient(Context context, boolean isFile) {
        // Only the caller that flips the flag from false to true sends the request; every other
        // caller returns and relies on the queue.
        if (!askingForToken.compareAndSet(false, true)) {
            return;
        }
        String qData = generateRequest(context);
        if (qData == null) {
            // The flag is cleared before failing the queue, so the next upload can try again.
            askingForToken.getAndSet(false);
            feedbackTodoUploads(FAIL_TO_GENERATE_QDATA);
        } else {
            // 200010: request code of the upload image token API
            HttpUtils.post(context, HttpUtils.UPLOAD_IMAGE_TOKEN,
                    NameValueUtils.init().append("app_id", getAppId())
                            .append("qdata", qData)
                            .build(),
                    this, isFile);
        }
    }

    private void doRealUpload(String filePath, String bucketName) {
        // For example, a token file name "a/b_" and the counter at 4 give key "a/b_5.jpg", and the
        // URL becomes file domain + "/a/b_5.jpg".
        String objectKey = uploadImageToken.getFileName() + uploadImageIndex.addAndGet(1) + ".jpg";
        PutObjectRequest put = new PutObjectRequest(bucketName, objectKey, filePath);
        final String fileUrl = uploadImageToken.getFileDomain() + "/" + objectKey;

        if (ossClient != null) {
            // The OSS callbacks report through this instance's callback, so each queued file's
            // result reaches the manager that queued it.
            ossClient.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    feedbackResult(fileUrl, UPLOAD_SUCCESS);
                }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                    feedbackResult(null, FAIL_TO_UPLOAD_IMAGE);
                    // 请求异常
                    if (clientException != null) {
                        // 本地异常如网络异常等
                        clientException.printStackTrace();
                    }
                    if (serviceException != null) {
                        // 服务异常
                        Log.e("ErrorCode", serviceException.getErrorCode());
                        Log.e("RequestId", serviceException.getRequestId());
                        Log.e("HostId", serviceException.getHostId());
                        Log.e("RawMessage", serviceException.getRawMessage());
                    }
                }
            });
        }
    }

    /**
     * Builds STS credentials from the token fields and replaces the shared client. It must run
     * after uploadImageToken is set and before queued uploads are drained.
     */
    private void initOSSClient() {
        OSSStsTokenCredentialProvider credentialProvider
                = new OSSStsTokenCredentialProvider(uploadImageToken.getAccessKeyId(),
                uploadImageToken.getAccessKeySecret(),
                uploadImageToken.getSecurityToken());
        Context context = QApp.get().getContext();
        if (context == null) {
            feedbackResult(null, CONTEXT_NULL1);
            return;
        }
        ossClient = new OSSClient(context, uploadImageToken.getEndPoint(), credentialProvider);
    }

    private boolean isAvailableOSSClient() {
        // Besides checking the client and token, this resets the counter to 0 once it reaches
        // Integer.MAX_VALUE and reports the client as unavailable. The next upload then fetches a
        // new token before keys can repeat.
        return ossClient != null && uploadImageToken != null && !uploadImageToken.isExpired() && !uploadImageIndex.compareAndSet(Integer.MAX_VALUE, 0);
    }


    @Override
    public void onResponse(boolean success, int errorCode, int requestCode, String msg, Object o) {
        // Cleared before any result handling, so an upload queued after this point can start a new
        // token request.
        askingForToken.getAndSet(false);
        // A transport or server error fails every queued file with FAIL_TO_GET_TOKEN.
        if (!success || errorCode != 0) {
            feedbackTodoUploads(FAIL_TO_GET_TOKEN);
            return;
        }
        if (requestCode == HttpUtils.UPLOAD_IMAGE_TOKEN) {
            // A null model gives FAIL_TO_GET_TOKEN1, and a model failing isValidResponse gives
            // FAIL_TO_GET_TOKEN; both clear the whole queue.
            uploadImageToken = (UploadImageTokenModel) o;
            if (uploadImageToken == null) {
                feedbackTodoUploads(FAIL_TO_GET_TOKEN1);
                return;
            }
            if (!uploadImageToken.isValidResponse()) {
                feedbackTodoUploads(FAIL_TO_GET_TOKEN);
                return;
            }
            initOSSClient();


            // Draining under the class lock keeps uploadFile from adding to the list during the
            // loop.
            synchronized (UploadFileManager.class) {
                if (todoUploadFiles != null && !todoUploadFiles.isEmpty()) {
                    for (Pair<String, UploadFileManager> todo : todoUploadFiles) {
                        todo.second.doRealUpload(todo.first, uploadImageToken.getBucketName());
                    }
                    todoUploadFiles.clear();
                }
            }
        }
    }

    /**
     * Each file waiting for the token is reported to the manager that queued it.
     */
    private static void feedbackTodoUploads(int code) {
        synchronized (UploadFileManager.class) {
            if (todoUploadFiles != null) {
                for (Pair<String, UploadFileManager> todo : todoUploadFiles) {
                    todo.second.feedbackResult(null, code);
                }
                todoUploadFiles.clear();
            }
        }
    }

    /**
     * Maps an upload result to the bridge response: a non-zero code fills errcode and errmsg, and
     * success without a URL is reported as RESPONSE_URL_IS_EMPTY. Only success with a URL sets the
     * ImageUrls payload.
     */
    public static ResponseItem generatedUploadImageResponseForJs(String fileUrl, int errorCode) {
        ResponseItem response = new ResponseItem();
        if (errorCode != UPLOAD_SUCCESS) {
            response.errcode = errorCode;
            response.errmsg = getErrorDescription(errorCode);
        } else {
            if (fileUrl == null) {
                response.errcode = RESPONSE_URL_IS_EMPTY;
                response.errmsg = getErrorDescription(RESPONSE_URL_IS_EMPTY);
            } else {

                response.payload = new ApiResponse.ImageUrls(fileUrl);
            }
        }
        return response;
    }

    private static String getErrorDescription(int errorCode) {
        String errorDescription;
        switch (errorCode) {
            // -1 is not produced in this class; it is mapped here for callers that pass it.
            case -1:
                errorDescription = "user not select image";
                break;
            case CONTEXT_NULL:
            case CONTEXT_NULL1:
            case CONTEXT_NULL2:
                errorDescription = "context not exist";
                break;
            case FILE_NOT_EXIST:
                errorDescription = "file not exist";
                break;
            case FAIL_TO_UPLOAD_IMAGE:
            case FAIL_TO_GET_TOKEN:
            case FAIL_TO_GET_TOKEN1:
                errorDescription = "failed to upload image";
                break;
            case RESPONSE_URL_IS_EMPTY:
                errorDescription = "response url is empty";
                break;
            case FAIL_TO_GENERATE_QDATA:
                errorDescription = "fail generate qdate";
                break;
            default:
                errorDescription = "unknown";
                break;
        }
        return errorDescription;
    }

}
