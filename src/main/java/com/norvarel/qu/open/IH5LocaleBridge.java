/*
 * Serves the requests that web pages make to the native app. The abstract methods belong to the
 * host app. The concrete ones use system services (DownloadManager, intents) or helpers (AppUtils,
 * LocationUtils, StepCounterManager) and answer either by return value or through callback.action.
 * Many of them take the Activity from the HybridContext and do nothing, or give null, when there
 * is none. downloadFile gives the page a download id as a string, and downloadFileAsyncControl
 * parses that id back to query or cancel the same download.
 */
package com.norvarel.qu.open;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.inno.innosecure.InnoSecureUtils;
import com.norvarel.framework.core.callback.Callback;
import com.norvarel.framework.core.utils.ApkInstaller;
import com.norvarel.qu.open.api.model.ApiRequest;
import com.norvarel.qu.open.api.model.ApiResponse;
import com.norvarel.qu.open.stepcounter.StepCounterManager;
import com.norvarel.qu.open.utlis.AppUtils;
import com.norvarel.qu.open.utlis.LocationUtils;
import com.norvarel.qu.open.web.HybridContext;

import org.json.JSONObject;

import java.io.File;
import java.util.Map;

/**
 * What pages ask of the host app. The host (its account, login, share and page parts) implements
 * the abstract methods; the others work on the device alone.
 */
public abstract class IH5LocaleBridge {

    public abstract void login(Context context);

    public abstract String getToken(Context context);

    public abstract ApiResponse.UserInfo getUserInfo(HybridContext hybridContext);

    public abstract void track(HybridContext hybridContext, ApiRequest.TrackerData trackerData);

    public abstract void getOauthToken(HybridContext hybridContext, Callback<String> callback);

    public abstract void getWxInfo(HybridContext hybridContext, ApiRequest.GetWxInfoItem getWxInfoItem, Callback<ApiResponse.WxInfo> callback);

    public abstract void login(HybridContext hybridContext, Callback<ApiResponse.LoginInfo> callback);

    public abstract void bindPhone(HybridContext hybridContext, Callback<ApiResponse.BindPhoneInfo> callback);

    public abstract void socialLogin(HybridContext hybridContext, String type, Callback<ApiResponse.LoginInfo> callback);

    public abstract void share(HybridContext hybridContext, ApiRequest.ShareItem shareItem, Callback<ApiResponse.ShareInfo> callback);

    public abstract void openHostWebview(HybridContext hybridContext, ApiRequest.OpenHostWebViewItem openHostWebViewItem, Callback<ApiResponse.OpenNativePageInfo> callback);

    public abstract void getAppOAuth(HybridContext hybridContext, Callback<ApiResponse.OAuthData> callback);

    public abstract void getAppBuToken(HybridContext hybridContext, Callback<ApiResponse.AppBuTokenData> callback);

    public abstract void getQAppOAuth(HybridContext hybridContext, ApiRequest.QAppOAuthItem qAppOAuthItem, Callback<ApiResponse.QAppOAuthData> callback);

    /**
     * The host logs the user out and answers the page.
     */
    public void logout(HybridContext hybridContext, Callback<ApiResponse.LogoutInfo> callback) {
    }

    public ApiResponse.AppInfo getAppInfo(HybridContext hybridContext) {
        // Reads from the context alone, so unlike getSystemInfo it needs no Activity.
        return AppUtils.getAppInfo(hybridContext.getContext());
    }

    public ApiResponse.SystemInfo getSystemInfo(HybridContext hybridContext) {
        Activity activity = hybridContext.getActivity();
        // System info needs an Activity; without one the page gets null, not an error.
        return activity == null ? null : AppUtils.getSystemInfo(activity);
    }

    public ApiResponse.NativeBridgeVersion getNativeBridgeVersion(HybridContext hybridContext) {
        ApiResponse.NativeBridgeVersion version = new ApiResponse.NativeBridgeVersion();
        // The value is the fixed constant from Const, not the app's own version name.
        version.version = Const.NATIVE_BRIDGE_VERSION;
        return version;
    }

    public void getCurrentPosition(HybridContext hybridContext, Callback<ApiResponse.PositionInfo> callback) {
        // The Activity is passed on as it is, even when null, and LocationUtils, not this method,
        // answers through the callback.
        LocationUtils.getCurrentPosition(hybridContext.getActivity(), callback);
    }

    public boolean checkAppExist(HybridContext hybridContext, String packageName) {
        return AppUtils.checkAppInstalled(hybridContext.getContext(), packageName);
    }

    /**
     * Encrypts the page's data for QApp's encrypt package name, Base64 without wrapping.
     */
    public void doQDataEncrypt(HybridContext hybridContext, JSONObject data, Callback<ApiResponse.QEncryptData> callback) {
        ApiResponse.QEncryptData encryptData = new ApiResponse.QEncryptData();
        // The whole JSON object is serialized with toString and encrypted as one string, for the
        // package name last stored by QApp.setEncryptPackageName.
        byte[] encrypted = InnoSecureUtils.secureSo(hybridContext.getContext(), data.toString(), QApp.getEncryptPackageName());
        // A null result from the native call becomes errorCode -1 with encrypt left unset, so the
        // page still gets exactly one answer.
        if (encrypted == null) {
            encryptData.errorInfo = new ApiResponse.ErrorInfo();
            encryptData.errorInfo.errorCode = -1;
            encryptData.errorInfo.errorMsg = "encrypt failed";
        } else {
            // NO_WRAP keeps the Base64 text on one line, where the default flags would add a line
            // break every 76 characters.
            encryptData.encrypt = Base64.encodeToString(encrypted, Base64.NO_WRAP);
        }
        callback.action(encryptData);
    }

    /**
     * Synchronous example method: returns true and touches nothing.
     */
    public boolean syncMethodExample() {
        return true;
    }

    /**
     * Contact upload is the host's; without it the page gets code -1.
     */
    public void updateContactInfo(HybridContext hybridContext, ApiRequest.UpdateContactInfoItem item, Callback<ApiResponse.UpdateContactData> callback) {
        ApiResponse.UpdateContactData data = new ApiResponse.UpdateContactData();
        // Hosts that don't override this method answer every contact upload with -1.
        data.code = -1;
        callback.action(data);
    }

    /**
     * Starts a system download of item.url (to item.filePath when given) and gives its id; with
     * install "1" the finished file is handed to the installer.
     */
    public String downloadFile(ApiRequest.DownloadFileItem item, HybridContext hybridContext) {
        // The application context is used for both the service and the receiver below, so the
        // receiver is not bound to the Activity of the page.
        Context context = hybridContext.getContext().getApplicationContext();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(item.url));
        // Without a filePath the DownloadManager saves to its own default location.
        if (!TextUtils.isEmpty(item.filePath)) {
            request.setDestinationUri(Uri.fromFile(new File(item.filePath)));
        }
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // enqueue gives the system's id for this download; it is final so the receiver can compare
        // against it.
        final long id = manager.enqueue(request);
        // Only the exact string "1" asks for the install; any other value, null included, just
        // downloads.
        if ("1".equals(item.install)) {
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    // ACTION_DOWNLOAD_COMPLETE is sent for every finished download on the device,
                    // so other ids are skipped; the -1 default never equals a real id.
                    if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != id) {
                        return;
                    }
                    // Unregistering before the work means this receiver acts on one completion of
                    // this id only.
                    c.unregisterReceiver(this);
                    Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(id));
                    // The install runs only for STATUS_SUCCESSFUL; a download that failed or was
                    // removed gives no row or another status, and nothing is installed.
                    if (cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                        // COLUMN_LOCAL_URI is a file URI, and getPath strips the scheme to give
                        // the plain file path passed to the installer.
                        ApkInstaller.install(c, Uri.parse(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).getPath());
                    }
                    cursor.close();
                }
            };
            IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            // From Android 13 (API 33) a receiver registered at run time must state whether it is
            // exported; RECEIVER_EXPORTED lets the system's download broadcast reach it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                context.registerReceiver(receiver, filter);
            }
        }
        // The id goes back as text; the page later sends it as downloadId to
        // downloadFileAsyncControl.
        return String.valueOf(id);
    }

    /**
     * "abort" cancels the download; any other action reports its progress. errorCode -1: no such
     * download; otherwise the system's failure reason.
     */
    public void downloadFileAsyncControl(HybridContext hybridContext, ApiRequest.DownloadFileAsyncItem item, Callback<ApiResponse.DownloadFileData> callback) {
        DownloadManager manager = (DownloadManager) hybridContext.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        ApiResponse.DownloadFileData data = new ApiResponse.DownloadFileData();
        // The action is echoed so the page can tell which request this answer belongs to.
        data.action = item.action;
        long id;
        try {
            // A null or non-numeric downloadId throws NumberFormatException and becomes -1.
            id = Long.parseLong(item.downloadId);
        } catch (NumberFormatException e) {
            id = -1;
        }
        Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(id));
        // No row, e.g. for id -1 or a download already removed, is reported as errorCode -1.
        if (!cursor.moveToFirst()) {
            data.errorCode = -1;
        } else {
            data.totalBytesExpectedToWrite = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            data.totalBytesWritten = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            // The total size is -1 until the server gives a length, so progress keeps its default
            // then; e.g. 512 of 2048 bytes gives 512 * 100 / 2048 = 25.
            if (data.totalBytesExpectedToWrite > 0) {
                data.progress = data.totalBytesWritten * 100 / data.totalBytesExpectedToWrite;
            }
            // COLUMN_REASON holds the system's failure code only for STATUS_FAILED; running or
            // finished downloads leave errorCode at its default.
            if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED) {
                data.errorCode = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
            }
            // Progress is read before the remove, so an abort answer shows the state at the moment
            // of cancelling.
            if ("abort".equals(item.action)) {
                manager.remove(id);
            }
        }
        // The cursor is closed on both branches before the page is answered.
        cursor.close();
        callback.action(data);
    }

    public void openWebView(HybridContext hybridContext, ApiRequest.WebViewOptions options) {
        Activity activity = hybridContext.getActivity();
        // Without an Activity the request is dropped and the page is not told.
        if (activity != null) {
            AppUtils.openActivity(activity, options);
        }
    }

    public void closeWebView(HybridContext hybridContext) {
        Activity activity = hybridContext.getActivity();
        if (activity != null) {
            // Finishing the Activity closes the page that asked.
            activity.finish();
        }
    }

    public void showNavigationBar(HybridContext hybridContext) {
        Activity activity = hybridContext.getActivity();
        // Only AbstractWebViewActivity has a navigation bar; any other Activity ignores this, as
        // in the two methods below.
        if (activity instanceof AbstractWebViewActivity) {
            ((AbstractWebViewActivity) activity).showNavigationBar(true);
        }
    }

    public void hideNavigationBar(HybridContext hybridContext) {
        Activity activity = hybridContext.getActivity();
        if (activity instanceof AbstractWebViewActivity) {
            ((AbstractWebViewActivity) activity).showNavigationBar(false);
        }
    }

    public void setNavigationBarColor(HybridContext hybridContext, int foreColor, int backgroundColor) {
        Activity activity = hybridContext.getActivity();
        if (activity instanceof AbstractWebViewActivity) {
            ((AbstractWebViewActivity) activity).setNavigationBarColor(foreColor, backgroundColor);
        }
    }

    /**
     * Opens item.schemeUrl with its options as extras. code 0: opened, 1: nothing handles it.
     */
    public void openNativePage(HybridContext hybridContext, ApiRequest.OpenNativePageItem item, Callback<ApiResponse.OpenNativePageInfo> callback) {
        ApiResponse.OpenNativePageInfo info = new ApiResponse.OpenNativePageInfo();
        Activity activity = hybridContext.getActivity();
        try {
            // ACTION_VIEW with the scheme URL lets the system pick the Activity that handles that
            // scheme.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.schemeUrl));
            if (item.options != null) {
                for (Map.Entry<String, Object> option : item.options.entrySet()) {
                    // Each option value is sent as a String extra: a number 3 becomes "3", a null
                    // value "null".
                    intent.putExtra(option.getKey(), String.valueOf(option.getValue()));
                }
            }
            // An ActivityNotFoundException when nothing handles the URL, or a NullPointerException
            // when there is no Activity, lands in the catch below.
            activity.startActivity(intent);
        } catch (Exception e) {
            // On success code keeps its default; any exception sets both code and errorCode to 1,
            // with the exception's message.
            info.code = 1;
            info.errorInfo = new ApiResponse.ErrorInfo();
            info.errorInfo.errorCode = 1;
            info.errorInfo.errorMsg = e.getMessage();
        }
        callback.action(info);
    }

    public void getStepCount(HybridContext hybridContext, Callback<ApiResponse.StepCounterData> callback) {
        // The step data is read synchronously from the singleton and handed to the callback at
        // once.
        callback.action(StepCounterManager.get().getStepCounterData(hybridContext.getContext()));
    }
}
