/*
 * Hosts a mini game in a web view and drives its surrounding native screen. refreshPage reads the
 * launch arguments and the task's stored description and config. It registers a GameBridge on the
 * web view and applies the full screen, toolbar, keep-screen-on, menu and orientation options. It
 * then wires the close, gift and more buttons to JavaScript handlers, starts the loading view and
 * loads the page. onLoadFinished ends loading and settles the final menu; refreshPage schedules it
 * after the loading timeout and also calls it at once when no loading screen is asked for. Back
 * presses and closing go through StackManager, and a new intent with another task_id rebuilds
 * everything through refreshPage.
 */
package com.norvarel.game.words.ui.runtime;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvarel.framework.core.callback.Callback;
import com.norvarel.framework.core.common.App;
import com.norvarel.framework.core.utils.JSONUtils;
import com.norvarel.game.words.FullScreenUtils;
import com.norvarel.game.words.R;
import com.norvarel.qu.open.IH5LocaleBridge;
import com.norvarel.qu.open.QApp;
import com.norvarel.qu.open.QWebView;
import com.norvarel.qu.open.api.model.ApiRequest;
import com.norvarel.qu.open.api.model.ApiResponse;
import com.norvarel.qu.open.single.bridge.GameBridge;
import com.norvarel.qu.open.single.dialog.MoreDialog;
import com.norvarel.qu.open.single.download.DownManager;
import com.norvarel.qu.open.single.model.GameConfigModel;
import com.norvarel.qu.open.single.model.GameDescriptionModel;
import com.norvarel.qu.open.single.stack.StackManager;
import com.norvarel.qu.open.single.utils.PropertyUtil;
import com.norvarel.qu.open.single.utils.ScreenAdapterUtil;
import com.norvarel.qu.open.view.DragViewGroup;
import com.norvarel.qu.open.view.FrameImageView;
import com.norvarel.qu.open.view.GameErrorView;
import com.norvarel.qu.open.view.GameLoadingView;
import com.norvarel.qu.open.view.ProgressViewCircle;
import com.norvarel.qu.open.web.HybridContext;

import java.io.File;

/**
 * 小游戏运行界面
 */

public class QRuntimeWebFragment extends QWebFragment {
    // 菜单控件
    private View menuContainer;
    /**
     * Second menu layout, used only when show_menu is "2": refreshPage hides it and shows
     * menuContainer for both "1" and "2", and onLoadFinished swaps to this one afterwards.
     */
    private View menuContainerL;
    /**
     * Draggable gift button; a click sends the current giftId to the game's miniGameGiftMenuClick
     * handler.
     */
    private DragViewGroup dragMenu;
    private FrameImageView dragLogo;
    private ProgressViewCircle dragProgress;
    private TextView dragText;
    private TextView coinTitle;
    private TextView coinText;
    private RelativeLayout coinToast;
    private View closeButtonL;
    private View closeButton;
    private View moreButtonL;
    private View moreButton;
    // 记录gameWebView
    private QWebView gameWebView;
    // 超时统计
    private CountDownTimer timeoutTimer = null;
    private long startTime = 0;
    // 加载界面
    private GameLoadingView loadingView = null;
    /**
     * Shown by pageError only while the loading view is still visible, hidden at each page start,
     * and its refresh button reloads gameWebView.
     */
    private GameErrorView errorView = null;
    // 是否全屏
    private boolean fullScreen = false;
    // 游戏信息
    private GameConfigModel gameConfig = null;
    // 页面加载标志
    private boolean pageLoaded = false;
    // 栈管理
    private boolean disableStack = false;
    /**
     * Gift id from the task config, or empty when no config could be parsed; the drag click reads
     * this field at click time, so a refresh updates it.
     */
    private String giftId = "";
    /**
     * Value of the task_id argument; it selects the property group in getTaskProperty and decides
     * in onNewIntent whether the page must be rebuilt.
     */
    private String taskId = "";

    @Override
    protected int getLayoutId() {
        return R.layout.q_runtime_layout;
    }

    /**
     * Properties are stored per task under the "task_" + taskId group, so taskId must be assigned
     * before this is called; refreshPage does that first.
     */
    protected String getTaskProperty(String key) {
        return PropertyUtil.getProperty(App.get(), "task_" + taskId, key);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 一些控件
        menuContainer = view.findViewById(R.id.q_runtime_menu);
        menuContainerL = view.findViewById(R.id.q_runtime_menu_l);
        dragMenu = (DragViewGroup) view.findViewById(R.id.q_runtime_menu_drag);
        dragLogo = (FrameImageView) view.findViewById(R.id.q_runtime_menu_drag_logo);
        dragProgress = (ProgressViewCircle) view.findViewById(R.id.q_runtime_menu_drag_progress);
        dragText = (TextView) view.findViewById(R.id.q_runtime_menu_drag_text);
        coinTitle = (TextView) view.findViewById(R.id.game_loading_game_coin_title);
        coinText = (TextView) view.findViewById(R.id.game_loading_game_coin_text);
        coinToast = (RelativeLayout) view.findViewById(R.id.game_loading_game_coin_toast);
        closeButtonL = view.findViewById(R.id.q_runtime_menu_close_btn_l);
        closeButton = view.findViewById(R.id.q_runtime_menu_close_btn);
        moreButtonL = view.findViewById(R.id.q_runtime_menu_more_btn_l);
        moreButton = view.findViewById(R.id.q_runtime_menu_more_btn);
        loadingView = (GameLoadingView) view.findViewById(R.id.game_loading_view);
        // Every lookup must come before refreshPage, which uses the menus, buttons, drag menu,
        // loading view and error view without null checks.
        errorView = (GameErrorView) view.findViewById(R.id.game_error_view);

        // 一切准备好后，刷新界面
        refreshPage();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // The page is rebuilt only when the new intent carries a different task_id. The same id
        // keeps the running game and its state. The page is set up from the new intent's extras.
        if (getArguments() != null && intent.getExtras() != null) {
            // The arguments are replaced only when both exist; otherwise getStringArg still reads
            // the old arguments and tid equals the current taskId, so nothing is rebuilt.
            getArguments().clear();
            getArguments().putAll(intent.getExtras());
        }
        String tid = getStringArg("task_id");
        // Example: running task "42" and a new intent with task_id "42" keeps the game as it is;
        // task_id "7" logs the mismatch and reloads the page for task 7.
        if (taskId == null || !taskId.equals(tid)) {
            Log.e("QRuntime", String.format("打开页面错乱了，%s和%s不匹配,自动重新刷新页面，当前栈信息：%s", taskId, tid, StackManager.getInfo()));
            taskId = tid;
            refreshPage();
        }
    }

    /**
     * 加载完成时的回调
     */
    public void onLoadFinished(Object jsRun) {
        // onKeyDown passes the negation of this flag to StackManager.goBack, so back handling
        // differs while the page is still loading.
        pageLoaded = true;
        if (loadingView != null) {
            loadingView.hide();
        }
        // Final menu choice: "1" keeps the portrait menu, "2" hides it and shows menuContainerL,
        // and any other value or a missing argument hides both.
        if ("1".equals(getStringArg("show_menu"))) {
            menuContainer.setVisibility(View.VISIBLE);
        } else {
            menuContainer.setVisibility(View.GONE);
        }
        if ("2".equals(getStringArg("show_menu"))) {
            menuContainerL.setVisibility(View.VISIBLE);
        } else {
            menuContainerL.setVisibility(View.GONE);
        }
    }

    private void applyDescription(String data) {
        // The description is stored JSON for the current task; when parsing yields null, neither
        // the title, the loading labels nor the icon is applied.
        GameDescriptionModel desc = JSONUtils.fromJson(data, GameDescriptionModel.class);
        if (desc != null) {
            FragmentActivity activity = getActivity();
            // setTaskDescription and ActivityManager.TaskDescription exist only from API 21, hence
            // the version check; the activity may also be detached.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && activity != null) {
                activity.setTaskDescription(new ActivityManager.TaskDescription(desc.getLabel()));
            }
            if (loadingView != null) {
                // The label is shown at once without an icon; the icon is filled in later if the
                // download succeeds.
                loadingView.setInfo(null, null, desc.getLabel());
                loadingView.setLabels(desc.getLoadings());
            }
            if (!TextUtils.isEmpty(desc.getIcon()) && activity != null) {
                // The icon is fetched through DownManager with its cache enabled; on success the
                // file is decoded and applied to both the loading view and the task description.
                DownManager.with(activity, desc.getIcon()).useCache(true).useUpdate(false).onSuccess(new DownManager.OnSuccessListener() {
                    @Override
                    public void onSuccess(File file, boolean fromCache) {
                        try {
                            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                            if (loadingView != null) {
                                loadingView.setInfo(desc.getIcon(), bitmap, desc.getLabel());
                            }
                            // The activity is read again inside the callback because the download
                            // can finish after the fragment has left its activity.
                            FragmentActivity activity = getActivity();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && activity != null) {
                                getActivity().setTaskDescription(new ActivityManager.TaskDescription(desc.getLabel(), bitmap));
                            }
                        } catch (Exception e) {
                        }
                    }
                }).request();
            }
        }
    }

    @Override
    public void pageError(View view, String url) {
        // Errors raise the error view only during loading; once the loading view is hidden, page
        // errors leave the game view as it is.
        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
            if (errorView != null) {
                errorView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void pageStart(View view, String url, Bitmap favicon) {
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新整个界面
     */
    protected void refreshPage() {
        taskId = getStringArg("task_id");
        // Read here and used in onDestroy to decide whether StackManager.recycleTask runs.
        disableStack = getBooleanArg("disable_stack", false);
        applyDescription(getTaskProperty("description"));
        // A missing or unparsable config leaves gameConfig null; giftId then becomes empty and
        // MoreDialog receives the null config.
        gameConfig = JSONUtils.fromJson(getTaskProperty("config"), GameConfigModel.class);
        giftId = gameConfig == null ? "" : gameConfig.getGiftId();
        FragmentActivity activity = getActivity();

        // Without an activity only the fields above are refreshed; no bridge, options, listeners
        // or page load are set up.
        if (activity != null) {
            gameWebView = getWebView();
            GameBridge bridge = new GameBridge(activity, gameWebView);
            gameWebView.addJavascriptInterface(bridge, bridge.getBridgeName());

            // 全屏
            if ("1".equals(getStringArg("full_screen"))) {
                fullScreen = true;
            } else if ("2".equals(getStringArg("full_screen"))) {
                fullScreen = !ScreenAdapterUtil.hasNotchScreen(activity);
            }
            // 标题栏
            if (getBooleanArg("show_bar", false)) {
                getToolbarLayout().setVisibility(View.VISIBLE);
            } else {
                getToolbarLayout().setVisibility(View.GONE);
            }
            // 屏幕常亮
            if (getBooleanArg("keep_screen", false)) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            // 菜单
            menuContainerL.setVisibility(View.GONE);
            if ("1".equals(getStringArg("show_menu")) || "2".equals(getStringArg("show_menu"))) {
                menuContainer.setVisibility(View.VISIBLE);
            } else {
                menuContainer.setVisibility(View.GONE);
            }
            // 横竖屏
            if ("landscape".equals(getStringArg("orientation"))) {
                // Any value other than "landscape", including a missing argument, locks the
                // activity to portrait.
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            View.OnClickListener cl = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The game is told about the close first; when StackManager.goBack cannot go
                    // back, the activity is finished.
                    gameWebView.callHandler("miniGameMenuCloseClick", new String[0]);
                    if (!StackManager.goBack(getActivity())) {
                        finishActivityIfAttached();
                    }
                }
            };
            closeButtonL.setOnClickListener(cl);
            closeButton.setOnClickListener(cl);

            dragMenu.setAdsorbEnable(true);
            dragMenu.setOnDragClickListener(new DragViewGroup.OnDragClickListener() {
                @Override
                public void onClick(View view) {
                    gameWebView.callHandler("miniGameGiftMenuClick", new String[]{giftId});
                }
            });

            final MoreDialog.Listener listener = new MoreDialog.Listener() {
                @Override
                public void onClick(View view, GameConfigModel.MoreModel model) { // 右上角选择
                    // Every choice is forwarded to the game as JSON; only the system restart and
                    // kefu events also act natively.
                    gameWebView.callHandler("miniGameMenuClick", new String[]{JSONUtils.toJson(model)});
                    // A restart rebuilds everything through refreshPage, which reloads arguments,
                    // bridge and loading view.
                    if ("system".equals(model.getType()) && "restart".equals(model.getEvent())) { // 重新开始
                        // Restart runs refreshPage again, rebuilding the bridge, options and
                        // loading view and loading the page anew.
                        refreshPage();
                    } else if ("system".equals(model.getType()) && "kefu".equals(model.getEvent())) { // 客服页面
                        openFeedbackPage();
                    }
                }
            };
            moreButtonL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new dialog is built for each click from the current gameConfig, so a
                    // config reloaded by a restart is used.
                    new MoreDialog(getActivity(), gameConfig, listener).show();
                }
            });
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new MoreDialog(getActivity(), gameConfig, listener).show();
                }
            });

            // 加载界面
            int timeout = 10 * 1000;
            // Default is 10000 ms; a missing or non-numeric loading_timeout keeps it, while "5000"
            // ends loading after 5 s.
            try {
                timeout = Integer.parseInt(getStringArg("loading_timeout"));
            } catch (Exception e) {
            }
            // This delayed call runs even when loading was skipped or ended earlier; calling
            // onLoadFinished again sets the same state.
            loadingView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onLoadFinished(null);
                }
            }, timeout);
            // Without show_loading the loading view is never shown and the menus are settled
            // immediately.
            if (getBooleanArg("show_loading", false)) {
                loadingView.show();
            } else {
                onLoadFinished(null);
            }

            errorView.setListener(new GameErrorView.ErrorClickListener() {
                @Override
                public void onRefreshClick() {
                    if (gameWebView != null) {
                        gameWebView.reload();
                    }
                }
            });

            // 加载页面（URL 取自参数）
            loadWebPage();
        }
    }

    private void openFeedbackPage() {
        // Reached from the more dialog's kefu event; the host web view opens the feedback page
        // with gameWebView carried in the HybridContext.
        IH5LocaleBridge localeBridge = QApp.get().getLocaleBridge();
        HybridContext hybridContext = new HybridContext();
        hybridContext.mWebView = gameWebView;
        ApiRequest.OpenHostWebViewItem openHostWebViewItem = new ApiRequest.OpenHostWebViewItem();
        openHostWebViewItem.url = "https://feedback.example/inapp/feedback/index.html?channel=game&auth=YOUR_AUTH_TOKEN";
        localeBridge.openHostWebview(hybridContext, openHostWebViewItem, new Callback() {
            @Override
            public void action(Object res) {
                handleResult((ApiResponse.OpenNativePageInfo) res);
            }

            public void handleResult(ApiResponse.OpenNativePageInfo nativePageInfo) {

            }
        });
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // Only becoming visible acts here: full screen is re-entered each time, and nothing undoes
        // it when hidden.
        if (visible && fullScreen) {
            FullScreenUtils.enterFullScreen(getActivity());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            // StackManager.goBack gets whether the page is still loading and a listener that sends
            // miniGameBackClick to the game; a true result consumes the key, otherwise the base
            // class handles it.
            if (StackManager.goBack(getActivity(), true, ! pageLoaded, new StackManager.Listener() {
                @Override
                public void clickKey() {
                    gameWebView.callHandler("miniGameBackClick", new String[0]);
                }
            })) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With disable_stack set, the task is not recycled from StackManager when the fragment is
        // destroyed.
        if (!disableStack) {
            StackManager.recycleTask(getClass());
        }
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (getActivity() == null) {
            return;
        }
    }
}
