/*
 * Runs an update check through an UpdateBuilder and turns its callbacks into dialogs, toasts and
 * status reports. checkUpgrade builds the request from the session token and the query parameters,
 * wraps an UpgradeCallback in an UpdateListener, and starts the builder. Each library event goes
 * to the UpgradeCallback first, and finishOnDismiss then ties the caller's UpgradeFinishListener
 * to whichever dialog is current. The latest item, the task id, the session holder and the status
 * listener are static, so every instance shares them and they persist across checks, while the
 * builder field is replaced on each call. Each instance calls UpdateInitializer.init in its
 * constructor, before checkUpgrade can be called on it.
 */
package com.norvarel.game.common.upgrade;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.inno.innosdk.pb.InnoMain;
import com.norvarel.framework.core.utils.ActivityUtils;
import com.norvarel.framework.core.utils.NetworkUtil;
import com.norvarel.framework.ui.toast.ToastHelper;
import com.norvarel.framework.http.model.ProgressUpdateEvent;
import com.norvarel.framework.http.napi.util.Preconditions;
import com.norvarel.framework.update.UpdateBuilder;
import com.norvarel.framework.update.basic.UpdateInitializer;
import com.norvarel.framework.update.exception.DownloadFileMd5CheckException;
import com.norvarel.framework.update.listener.UpdateListener;
import com.norvarel.framework.update.update.model.UpdateDataItem;
import com.norvarel.game.common.R;
import com.norvarel.open.manager.JFIdentifierManager;
import com.norvarel.open.qbase.account.UserSession;
import com.norvarel.qukan.pop.PopManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Checks for app upgrades and drives the upgrade dialogs.
 */
public class UpgradeChecker {

    private static final String TAG = UpgradeChecker.class.getSimpleName();

    /**
     * Id of the last offered update item, set in onCheckResult and sent back as sTaskId on later
     * checks; being static, it survives across checker instances.
     */
    private static String taskId;
    /**
     * Most recent item a check returned with show set; a re-entry result rebuilds its dialog from
     * this, and the download, error and install callbacks read its id and force flag.
     */
    private static UpdateDataItem latestItem;
    /**
     * Set only for automatic checks and shared by all instances; handleDownloadState writes the
     * pending small version into it, or an empty string when nothing is pending.
     */
    private static UpgradeSession sessionHolder;
    /**
     * Receives download and install reports; it may stay null, in which case reports are dropped.
     */
    private static UpgradeStatusListener statusListener;
    /**
     * Builder for the current check, replaced on each checkUpgrade call; the callback and its
     * dialogs read it to start downloads, mark versions and install.
     */
    private UpdateBuilder updater;


    public UpgradeChecker(Context ctx) {
        // Fails fast on a null context before it is handed to UpdateInitializer.
        Preconditions.checkNotNull(ctx, "App upgrade init context is NULL!!!");
        UpdateInitializer.init(ctx);
    }

    public static UpgradeChecker create(Context ctx) {
        return new UpgradeChecker(ctx);
    }

    /**
     * Static, so setting it affects every checker, and it stays in place until replaced.
     */
    public static void setStatusListener(UpgradeStatusListener listener) {
        statusListener = listener;
    }

    /**
     * 检查更新接口
     *
     * @param activity  当前的activity
     * @param manual    是否手动检查，1.手动检查的未更新，会弹出未更新的提示。2.非手动则不提示。
     * @param hintFirst 是否需要提前提示更新
     * @param listener  回调接口，用于检查结束的回调
     */
    public void checkUpgrade(Activity activity, boolean manual, boolean hintFirst,
                             @NonNull final UpgradeFinishListener listener) {
        String url = UpgradeUrls.UPDATE_URL;
        //认证token设置到httpheader中
        HashMap<String, String> headers = new HashMap<>();
        // The token is read before the parameter check, so a current user must exist even when the
        // check ends early.
        headers.put("Token", UserSession.getCurrentUser().getToken());
        // With no activity or an empty URL no request is made, and the listener is told at once
        // that the check is finished.
        if (activity == null || TextUtils.isEmpty(url)) {
            Log.e(TAG, "checkUpgrade: invalid param activity is null");
            listener.onFinished();
        } else {
            Preconditions.checkNotNull(activity, "App upgrade activity is NULL!!!");
            final HashMap<String, String> params = buildParams(activity, manual, hintFirst);
            if (params == null) {
                Log.e(TAG, "checkUpgrade: invalid query params");
            }
            final File destDir = getDestDir(activity);
            if (destDir == null) {
                Log.e(TAG, "checkUpgrade: invalid destDir");
            }
            // One callback per check holds the activity weakly and remembers the last dialog it
            // showed, which each event below reads back.
            final UpgradeCallback callback = new UpgradeCallback(activity, manual);
            updater = new UpdateBuilder(activity.getApplicationContext())
                    .setUrl(url)
                    .setParams(params)
                    .setHeaders(headers)
                    .setSaveDir(destDir.getAbsolutePath())
                    .setIconRes(R.mipmap.ic_launcher)
                    .setListener(new UpdateListener() {
                        @Override
                        public void onCheckResult(boolean show, boolean installable, UpdateDataItem item,
                                                  String message, boolean imReenter) {
                            // The check result always goes through finishOnDismiss, even with no
                            // dialog, so the finish listener fires at once when nothing was shown,
                            // e.g. an automatic check that finds the app up to date.
                            callback.onCheckResult(show, installable, item, message, imReenter);
                            Dialog dialog = callback.getDialog();
                            finishOnDismiss(dialog, listener);
                        }

                        @Override
                        public void onDownloadComplete(String md5Sum) {
                            // Later events never call the finish listener directly; they only move
                            // the dismiss hook onto the current dialog, e.g. the error dialog
                            // after a failure.
                            callback.onDownloadComplete(md5Sum);
                            Dialog dialog = callback.getDialog();
                            if (dialog != null) finishOnDismiss(dialog, listener);
                        }

                        @Override
                        public void onError(Throwable err, boolean cancelByUser, boolean forceUpdate) {
                            callback.onError(err, cancelByUser, forceUpdate);
                            Dialog dialog = callback.getDialog();
                            if (dialog != null) finishOnDismiss(dialog, listener);
                        }

                        @Override
                        public void onProgress(ProgressUpdateEvent event) {
                            // Runs on every progress event, so the dismiss listener is set again
                            // on each update; with no dialog the check result already ended the flow.
                            callback.onProgress(event);
                            Dialog dialog = callback.getDialog();
                            if (dialog != null) finishOnDismiss(dialog, listener);
                        }

                        @Override
                        public void onInstallStarted() {
                            callback.onInstallStarted();
                            Dialog dialog = callback.getDialog();
                            if (dialog != null) finishOnDismiss(dialog, listener);
                        }
                    });
            // A manual check leaves the holder from the last automatic check in place.
            if (!manual) {
                sessionHolder = new UpgradeSession(updater);
            }
            // The request starts only after the listener and session are set, so the first
            // callback can rely on them.
            updater.start();
        }
    }

    /**
     * Calls the finish listener now when there is no dialog, otherwise when that dialog is
     * dismissed; setting a dismiss listener replaces any earlier one on the same dialog, so
     * repeated calls for one dialog still finish once per dismiss.
     */
    private void finishOnDismiss(Dialog dialog, final UpgradeFinishListener listener) {
        if (null != listener) {
            if (null == dialog) {
                listener.onFinished();
            } else {
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        listener.onFinished();
                    }
                });
            }
        }
    }

    /**
     * Downloads go to an upgrade folder under the app's internal files directory; the folder is
     * only named here, not created.
     */
    protected File getDestDir(Activity activity) {
        File appfiles = activity.getApplicationContext().getFilesDir();
        return new File(appfiles, "upgrade");
    }

    /**
     * Every value is a string; platform is fixed at 1, manual becomes 1 or 0, and sTaskId is added
     * only after an earlier result has set taskId.
     */
    protected HashMap<String, String> buildParams(Activity activity, boolean manual, boolean hintFirst) {
        HashMap<String, String> params = new HashMap<>();
        params.put("platform", 1 + "");
        params.put("manual", (manual ? 1 : 0) + "");
        // Java adds 0 + 1 as integers before appending the empty string, so redPoint is 1 or 0,
        // never 01 or 00.
        params.put("redPoint", 0 + (hintFirst ? 1 : 0) + "");
        params.put("tk", InnoMain.loadInfo(activity.getApplicationContext()));
        params.put("tuid", InnoMain.loadTuid(activity.getApplicationContext()));
        params.put("oaid", JFIdentifierManager.getInstance().getOaid());
        params.put("member_id", UserSession.getUserName());
        if (!TextUtils.isEmpty(taskId)) {
            params.put("sTaskId", taskId);
        }
        return params;
    }

    /**
     * 根据配置以及wifi连接的状态判断是否需要下载更新
     */
    protected boolean isDownloadAllowed(Context context, int wifi) {
        // Any wifi value other than 1 allows the download; a value of 1 requires the device to be
        // on Wi-Fi, and a null context always disallows it. Example: wifi 1 on mobile data gives
        // false, while wifi 0 gives true.
        return context != null && (1 != wifi || NetworkUtil.TYPE_WIFI == NetworkUtil.getNetworkType(context));
    }

    /**
     * Turns update-library events into dialogs and status reports; it remembers the dialogs it
     * created, so progress, completion and errors update the same ones.
     */
    class UpgradeCallback implements UpdateListener {

        /**
         * Weak, so a pending check does not keep a closed activity alive; the check-result and
         * error paths return early when the activity is gone.
         */
        private WeakReference<Activity> activityRef;
        private UpgradeErrorDialog errorDialog;
        private boolean manual;
        private UpgradeDialog updateDialog;
        /**
         * Last dialog shown, read through getDialog; it is only replaced, never cleared.
         */
        private Dialog currentDialog;

        public UpgradeCallback(Activity activity, boolean manual) {
            this.activityRef = new WeakReference<>(activity);
            this.manual = manual;
        }

        @Override
        public void onCheckResult(boolean show, boolean installable, UpdateDataItem item,
                                  String message, boolean imReenter) {

            Activity activity = activityRef.get();
            if (!ActivityUtils.isActivityAlive(activity)) return;
            // A re-entry rebuilds the dialog from the stored item rather than the passed one and
            // shows it in the downloading state; with no stored item nothing is shown.
            if (imReenter) {
                // 下载安装包过程中或者重新进入
                if (latestItem != null) {
                    UpdateDataItem storedItem = latestItem;
                    UpgradeDialog dialog = buildDialog(storedItem, activity);
                    dialog.setNoPackage(true);
                    dialog.setDownloading(true);
                    PopManager.show(activity, dialog);
                    updateDialog = dialog;
                    currentDialog = updateDialog;
                    handleDownloadState(storedItem);
                }
            } else if (!show) {
                /* 已经是最新版本 */
                if (manual) {
                    if (TextUtils.isEmpty(message)) {
                        /* 弹出已经是最新版本 */
                        LatestVersionDialog dialog = new LatestVersionDialog(activity);
                        PopManager.show(activity, dialog);
                        currentDialog = dialog;
                    } else {
                        ToastHelper.showText(message);
                    }
                }
            } else if (item != null) {
                // Stored before the Wi-Fi rule, so later callbacks have the item even when the
                // automatic flow returns early.
                latestItem = item;
                // 是否wifi连接通畅，是否接受后台指定式更新
                if (!manual && !UpgradeChecker.this.isDownloadAllowed(activity.getApplicationContext(), item.wifi)) {
                    return;
                }
                taskId = "" + item.id;
                // A dialog is shown for manual checks and for displayMode 2 or 3; an automatic
                // check with mode 1 shows nothing and only marks the update pending in
                // handleDownloadState.
                if (manual || item.displayMode == 2
                        || item.displayMode == 3) {
                    //手动更新或者后台提示更新，强制或非强制更新的提示框
                    UpgradeDialog dialog = buildDialog(item, activity);
                    dialog.setNoPackage(installable);
                    PopManager.show(activity, dialog);
                    updateDialog = dialog;
                    currentDialog = updateDialog;
                }
                handleDownloadState(item);
            }
        }


        /*
         * 处理下载状态
         */
        private void handleDownloadState(UpdateDataItem item) {
            // Automatic checks with displayMode 1 or 3 mark the update pending and give the small
            // version to the session; every other case clears both, and a manual check also marks
            // the version on the builder. Example: manual with mode 3 takes the else branch
            // because manual wins.
            if (!manual && (item.displayMode == 1 || item.displayMode == 3)) {
                UpgradeState.setPending(true);
                if (sessionHolder != null) {
                    sessionHolder.setMessage(item.smallVersion);
                }
            } else {
                /*标记最新的版本已经弹出提示框，手动触发没有强关*/
                if (manual) {
                    updater.markVersionInstalled(item.smallVersion);
                }
                UpgradeState.setPending(false);
                if (sessionHolder != null) {
                    sessionHolder.setMessage("");
                }
            }
        }

        // 构造更新对话框
        @NonNull
        private UpgradeDialog buildDialog(UpdateDataItem item, Activity activity) {
            // Reads the id from latestItem, so latestItem must be non-null before this runs; both
            // callers set or check it first.
            UpgradeDialog d = new UpgradeDialog(activity, updater, manual, latestItem.id);
            d.setTitleText(item.title);
            d.setPackageInfo(item.version, item.size);
            d.setDescription(item.desc);
            // Only a force value of exactly 1 counts as forced.
            d.setForced(item.force == 1);
            // This value also becomes the dialog's priority, and resolveConflict treats it as the
            // forced case.
            d.setDialogType(65538);  //升级类型
            return d;
        }

        @Override
        public void onDownloadComplete(String md5Sum) {
            // A non-forced dialog is dismissed once the file is ready; a forced one stays up, and
            // with noPackage false its confirm button installs.
            boolean force = latestItem != null && latestItem.force == 1;
            if (updateDialog != null) {
                if (!force) {
                    updateDialog.dismiss();
                } else {
                    updateDialog.setNoPackage(false);
                    updateDialog.setDownloading(false);
                }
            }

            Map<String, Object> downMap = new HashMap<>();
            downMap.put("channel", "download");
            downMap.put("status", manual ? 1 : 0);
            // Assumes a check result has already stored latestItem.
            downMap.put("selectedId", latestItem.id);
            if (statusListener != null) {
                statusListener.onDownloadSuccess(downMap);
            }
        }

        @Override
        public void onError(Throwable err, boolean cancelByUser, boolean forced) {
            Map<String, Object> downErrorMap = new HashMap<>();
            downErrorMap.put("channel", "download");
            downErrorMap.put("status", manual ? 1 : 0);
            downErrorMap.put("selectedId", latestItem.id);
            if (err != null) {
                err.getMessage();
            }
            // An MD5 check failure is reported as type md5; any other error, or a null one, as
            // download.
            if (err != null && err instanceof DownloadFileMd5CheckException) {
                downErrorMap.put("type", "md5");
            } else {
                downErrorMap.put("type", "download");
            }
            // The report goes out before the activity check, so failures are reported even when no
            // dialog can be shown.
            if (statusListener != null) {
                statusListener.onDownloadFailed(downErrorMap);
            }
            final Activity act = activityRef.get();
            if (!ActivityUtils.isActivityAlive(act)) return;
            // The error dialog appears unless the user cancelled a non-forced download, and only
            // one is shown at a time.
            if (!cancelByUser || forced) {
                if (errorDialog == null || !errorDialog.isShowing()) {
                    errorDialog = new UpgradeErrorDialog(act, new UpgradeErrorDialog.RetryListener() {
                        @Override
                        public void onRetry() {
                            // Retry does nothing while the update dialog is showing or was never
                            // built; otherwise it restarts the download and shows a copy of the
                            // old dialog in its progress state.
                            if (updateDialog == null || updateDialog.isShowing()) return;
                            updater.startDownloadNow();
                            // The old dialog was cancelled when the error dialog opened, so a copy
                            // built by buildPop is shown in its place.
                            updateDialog = (UpgradeDialog) updateDialog.buildPop(act);
                            updateDialog.setDialogType(1048577);   //进度条类型
                            updateDialog.setDownloading(true);
                            PopManager.show(act, updateDialog);
                            currentDialog = updateDialog;
                            if (errorDialog != null && errorDialog.isShowing()) {
                                errorDialog.cancel();
                            }
                        }
                    });
                    if (latestItem != null) {
                        // A forced update hides the cancel button, which also blocks back, so the
                        // user can only retry.
                        errorDialog.setCancelHidden(latestItem.force == 1);
                    }
                    PopManager.show(act, errorDialog);
                    currentDialog = errorDialog;
                    // The update dialog is cancelled only after the error dialog is shown, so just
                    // one of them stays on screen.
                    if (updateDialog != null && updateDialog.isShowing()) {
                        updateDialog.cancel();
                    }
                }
            }
        }

        @Override
        public void onProgress(ProgressUpdateEvent event) {
            // Progress is ignored when no update dialog was built, e.g. during an automatic mode 1
            // download.
            if (updateDialog != null) {
                updateDialog.setProgress(event.bytes, event.total);
            }
        }

        @Override
        public void onInstallStarted() {
            Map<String, Object> downMap = new HashMap<>();
            downMap.put("channel", "install");
            downMap.put("status", manual ? 1 : 0);
            downMap.put("selectedId", latestItem.id);
            if (statusListener != null) {
                statusListener.onInstallStarted(downMap);
            }
        }

        /**
         * Returns the last dialog this callback showed, or null if it showed none, which
         * finishOnDismiss takes as finished.
         */
        public Dialog getDialog() {
            return currentDialog;
        }
    }

    /**
     * Holds the builder of the last automatic check and the version string set by
     * handleDownloadState.
     */
    private class UpgradeSession {
        private String message;
        private UpdateBuilder updater;

        public UpgradeSession(UpdateBuilder updater) {
            this.updater = updater;
        }

        public void setMessage(String message) {
            this.message = message;
        }

    }

    /**
     * Each method gets a new map with channel, status (1 for manual, 0 for automatic) and
     * selectedId keys; failures add a type key of md5 or download.
     */
    public interface UpgradeStatusListener {
        //App下载成功回调
        void onDownloadSuccess(Map<String, Object> downMap);

        //App下载失败回调
        void onDownloadFailed(Map<String, Object> downErrorMap);

        //App安装开始回调
        void onInstallStarted(Map<String, Object> downMap);
    }


}
