/*
 * Hosts a web game in an X5 web view and configures the screen, floating menus and loading overlay
 * from fragment arguments and from properties stored for the current task. refreshPage reads the
 * task id first and then the stored description and config for that task. It registers a
 * GameBridge on the web view and sets click handlers that report each menu event to the page
 * through callHandler before acting natively. The loading overlay stays until onLoaded runs,
 * either at once or after the loading timeout, and onLoaded then shows the menu variant chosen by
 * show_menu. onNewIntent swaps in the new intent's extras and reruns refreshPage when the task id
 * changes, while StackManager handles back navigation and task cleanup.
 */
package com.norvarel.game.words.ui.runtime_x5;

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
import com.norvarel.qu.open.QX5WebView;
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

public class QX5RuntimeWebFragment extends QX5WebFragment {


    /**
     * Floating, draggable gift button; its clicks send giftData to the page.
     */
    private DragViewGroup dragMenu;
    private FrameImageView dragLogo;
    private ProgressViewCircle dragProgress;
    private TextView dragText;
    private TextView coinTitle;
    private TextView coinText;
    private RelativeLayout coinToast;
    private View menu;
    private View menuL;
    private View closeBtnL;
    private View closeBtn;
    private View moreBtnL;
    private View moreBtn;

    private CountDownTimer countDownTimer = null;

    private long timestamp = 0L;

    private GameConfigModel gameConfig = null;
    private QX5WebView gameWebView;
    private GameLoadingView loadingView = null;
    private GameErrorView errorView = null;

    /**
     * Set from the full_screen argument in refreshPage and applied by onVisibilityChanged each
     * time the fragment becomes visible.
     */
    private boolean fullScreen = false;

    /**
     * Set to true by onLoaded and never reset here; until then back presses pass !loaded to
     * StackManager.goBack.
     */
    private boolean loaded = false;

    /**
     * When true, onDestroy skips StackManager.recycleTask for this class.
     */
    private boolean disableStack = false;
    /**
     * Gift id from the task config, or empty when no config model was parsed; it is the only
     * argument sent with gift-button clicks.
     */
    private String giftData = "";

    /**
     * Names the property group task_<id> that getTaskProperty reads; it stays empty until
     * refreshPage runs.
     */
    private String taskId = "";

    /**
     * Reads key from the group named after the current taskId; for example, taskId 42 and key
     * config read config from group task_42.
     */
    protected String getTaskProperty(String key) {
        return PropertyUtil.getProperty(App.get(), "task_"+taskId, key);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        menu = view.findViewById(R.id.q_runtime_menu);
        menuL = view.findViewById(R.id.q_runtime_menu_l);
        dragMenu = view.findViewById(R.id.q_runtime_menu_drag);
        dragLogo = view.findViewById(R.id.q_runtime_menu_drag_logo);
        dragProgress = view.findViewById(R.id.q_runtime_menu_drag_progress);
        dragText = view.findViewById(R.id.q_runtime_menu_drag_text);
        coinTitle = view.findViewById(R.id.game_loading_game_coin_title);
        coinText = view.findViewById(R.id.game_loading_game_coin_text);
        coinToast = view.findViewById(R.id.game_loading_game_coin_toast);
        closeBtnL = view.findViewById(R.id.q_runtime_menu_close_btn_l);
        closeBtn = view.findViewById(R.id.q_runtime_menu_close_btn);
        moreBtnL = view.findViewById(R.id.q_runtime_menu_more_btn_l);
        moreBtn = view.findViewById(R.id.q_runtime_menu_more_btn);
        loadingView = view.findViewById(R.id.game_loading_view);
        errorView = view.findViewById(R.id.game_error_view);
        // Called only after every lookup above, because refreshPage dereferences menu, loadingView
        // and the buttons.
        refreshPage();
    }

    /**
     * Rebuilds page state from the current arguments. The restart menu item and onNewIntent both
     * rerun it, so each call registers another bridge, replaces the click listeners and posts
     * another timeout callback.
     */
    protected void refreshPage() {
        // Must be read before getTaskProperty below, which builds its property key from taskId.
        taskId = getStringArgument("task_id");

        // A missing disable_stack argument counts as false.
        disableStack = getBooleanArgument("disable_stack", false);

        // The description is applied before loadingView.show below, so the overlay already carries
        // the label and loading texts when it appears.
        applyDescription(getTaskProperty("description"));
        gameConfig = JSONUtils.fromJson(getTaskProperty("config"), GameConfigModel.class);
        // Guards against a config that did not parse into a model.
        giftData = gameConfig == null ? "" : gameConfig.getGiftId();

        FragmentActivity activity = getActivity();
        // Without an attached activity, only the task fields above are refreshed; no bridge,
        // listener or page load is set up.
        if (activity != null) {
            gameWebView = getWebView();
            GameBridge bridgeImp = new GameBridge(activity, gameWebView);

            // Exposes the bridge to page scripts under the name the bridge itself reports.
            gameWebView.addJavascriptInterface(bridgeImp, bridgeImp.getBridgeName());

            // A value of "1" forces full screen, and "2" uses full screen only on a device without
            // a notch; any other value leaves fullScreen as it was before this call.
            if ("1".equals(getStringArgument("full_screen"))) {
                fullScreen = true;
            } else if ("2".equals(getStringArgument("full_screen"))) {
                fullScreen = !ScreenAdapterUtil.hasNotchScreen(activity);
            }

            // The keep-screen-on flag is added or cleared explicitly, so a rebuild for a task
            // without keep_screen drops a flag left by an earlier task.
            if (getBooleanArgument("keep_screen", false)) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }


            menuL.setVisibility(View.GONE);
            // While loading, show_menu "1" or "2" shows menu; onLoaded later keeps menu only for
            // "1" and switches to menuL for "2".
            if ("1".equals(getStringArgument("show_menu")) || "2".equals(getStringArgument("show_menu"))) {
                menu.setVisibility(View.VISIBLE);
            } else {
                menu.setVisibility(View.GONE);
            }

            String orientation = getStringArgument("orientation");
            // Any other orientation, including a missing argument, locks portrait.
            if ("landscape".equals(orientation)) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            // Both close buttons act the same: they notify the page, then try the native stack,
            // and fall back to goBackInWebView when StackManager.goBack returns false.
            closeBtnL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gameWebView.callHandler("miniGameMenuCloseClick", new String[] {});
                    if (!StackManager.goBack(getActivity())) {
                        goBackInWebView();
                    }
                }
            });

            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gameWebView.callHandler("miniGameMenuCloseClick", new String[] {});
                    if (!StackManager.goBack(getActivity())) {
                        goBackInWebView();
                    }
                }
            });

            // giftData is read when the click happens, so after a rerun of refreshPage the new
            // config's gift id is sent.
            dragMenu.setAdsorbEnable(true);
            dragMenu.setOnDragClickListener(new DragViewGroup.OnDragClickListener() {
                @Override
                public void onClick(View view) {
                    gameWebView.callHandler("miniGameGiftMenuClick", new String[] { giftData } );
                }
            });

            // Every item is first reported to the page as JSON. Only system items get native
            // handling: event restart rebuilds through refreshPage and event kefu opens the
            // feedback page.
            MoreDialog.Listener listener = new MoreDialog.Listener() {
                @Override
                public void onClick(View view, GameConfigModel.MoreModel item) {
                    gameWebView.callHandler("miniGameMenuClick", new String[] { JSONUtils.toJson(item) });
                    if ("system".equals(item.getType()) && "restart".equals(item.getEvent())) {
                        refreshPage();
                    } else if ("system".equals(item.getType()) && "kefu".equals(item.getEvent())) {
                        openFeedbackPage();
                    }
                }
            };
            moreBtnL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new dialog is built on each click from the current gameConfig, so a
                    // rebuilt config shows up without re-registering.
                    MoreDialog dialog = new MoreDialog(getActivity(), gameConfig, listener);
                    dialog.show();
                }
            });
            moreBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MoreDialog dialog = new MoreDialog(getActivity(), gameConfig, listener);
                    dialog.show();
                }
            });

            // The default of 10000 ms stays when loading_timeout is missing or is not an integer,
            // since parseInt throws in both cases; for example, "5000" gives a 5 s timeout.
            int timeout = 10000;
            try {
                timeout = Integer.parseInt(getStringArgument("loading_timeout"));
            } catch (Exception ex) {}

            // Posted whether or not show_loading is set, so onLoaded also runs at the timeout; a
            // repeated call only repeats the same hide and menu updates.
            loadingView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onLoaded(null);
                }
            }, timeout);

            // Without show_loading, the overlay is skipped and onLoaded runs at once, showing the
            // final menu immediately.
            if (getBooleanArgument("show_loading", false)) {
                loadingView.show();
            } else {
                onLoaded(null);
            }

            // Retry reloads the current page; pageStart then hides the error view again.
            errorView.setListener(new GameErrorView.ErrorClickListener() {
                @Override
                public void onRefreshClick() {
                    if (gameWebView != null) {
                        gameWebView.reload();
                    }
                }

            });

            // Loads the page named in the arguments.
            loadPage();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Takes the new intent's extras as arguments, then compares the task id with the stored
        // one; on a mismatch it logs the stack info and rebuilds for the new task.
        if (getArguments() != null && intent.getExtras() != null) {
            // The arguments are cleared first so that keys missing from the new intent, such as
            // full_screen or show_menu, do not carry over from the old task.
            getArguments().clear();
            getArguments().putAll(intent.getExtras());
        }
        String newTaskId = getStringArgument("task_id");
        // Only a different task id triggers a rebuild; with the same id the arguments are replaced
        // but the page is left as it is.
        if (taskId == null || !taskId.equals(newTaskId)) {
            Log.e("QRuntime", String.format("打开页面错乱了，%s和%s不匹配,自动重新刷新页面，当前栈信息：%s", taskId, newTaskId, StackManager.getInfo()));
            taskId = newTaskId;
            refreshPage();
        }
    }

    /**
     * Marks the page as loaded, which changes the flag passed to StackManager on back presses,
     * hides the overlay and sets the final menu: "1" shows menu, "2" shows menuL, and any other
     * value hides both.
     */
    public void onLoaded(Object payload) {
        loaded = true;
        if (loadingView != null) {
            loadingView.hide();
        }
        if ("1".equals(getStringArgument("show_menu"))) {
            menu.setVisibility(View.VISIBLE);
        } else {
            menu.setVisibility(View.GONE);
        }

        if ("2".equals(getStringArgument("show_menu"))) {
            menuL.setVisibility(View.VISIBLE);
        } else {
            menuL.setVisibility(View.GONE);
        }
    }

    /**
     * Asks the locale bridge from QApp to open a host web view at a fixed feedback address,
     * passing the game web view inside a HybridContext; the callback casts its data to
     * OpenNativePageInfo and hands it to handlePageInfo.
     */
    private void openFeedbackPage() {
        IH5LocaleBridge localeBridge = QApp.get().getLocaleBridge();
        HybridContext hybridContext = new HybridContext();
        hybridContext.mWebView = gameWebView;

        ApiRequest.OpenHostWebViewItem openHostWebViewItem = new ApiRequest.OpenHostWebViewItem();
        openHostWebViewItem.url = "https://feedback.example/inapp/feedback/index.html?channel=game&auth=YOUR_AUTH_TOKEN";
        localeBridge.openHostWebview(hybridContext, openHostWebViewItem, new Callback() {
            @Override
            public void action(Object data) {
                ApiResponse.OpenNativePageInfo model = (ApiResponse.OpenNativePageInfo) data;
                handlePageInfo(model);
            }

            public void handlePageInfo(ApiResponse.OpenNativePageInfo model) {
            }
        });

    }

    /**
     * Parses the task description JSON; if a model results, its label becomes the recents-entry
     * title on API 21+ and the loading view's label and loading texts. Any icon is then fetched
     * with cache allowed and updates off, and applied to both with the decoded bitmap.
     */
    private void applyDescription(String description) {

        GameDescriptionModel info = JSONUtils.fromJson(description, GameDescriptionModel.class);
        if (info != null) {
            FragmentActivity activity = getActivity();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && activity != null) {

                activity.setTaskDescription(new ActivityManager.TaskDescription(info.getLabel()));
            }

            if (loadingView != null) {
                loadingView.setInfo(null, null, info.getLabel());
                loadingView.setLabels(info.getLoadings());
            }

            if (!TextUtils.isEmpty(info.getIcon()) && activity != null) {
                // onSuccess calls getActivity() again instead of using the captured activity, so
                // it only sets the task description if the fragment is attached when it runs.
                DownManager.with(activity, info.getIcon()).useCache(true).useUpdate(false).onSuccess(new DownManager.OnSuccessListener() {
                    @Override
                    public void onSuccess(File file, boolean fromCache) {
                        try {
                            // Any decoding or task-description exception is swallowed, which keeps
                            // the label-only info set earlier.
                            Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
                            if (loadingView != null) {
                                loadingView.setInfo(info.getIcon(), bmp, info.getLabel());
                            }
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && getActivity() != null) {
                                getActivity().setTaskDescription(new ActivityManager.TaskDescription(info.getLabel(), bmp));
                            }
                        } catch (Exception e) {
                        }
                    }
                }).request();
            }
        }

    }

    /**
     * The error view is shown only while the loading overlay is still visible; page errors after
     * loading change nothing here.
     */
    @Override
    public void pageError(View view, String url) {
        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE && errorView != null) {
            errorView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each page start hides the error view, which also clears it after a retry reload.
     */
    @Override
    public void pageStart(View view, String url, Bitmap favicon) {
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }

    /**
     * Full screen is reapplied every time the fragment becomes visible; nothing here leaves full
     * screen when it is hidden.
     */
    @Override
    public void onVisibilityChanged(boolean visible) {
        if (visible) {
            if (fullScreen) {
                FullScreenUtils.enterFullScreen(getActivity());
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.q_runtime_layout_x5;
    }

    /**
     * Only back-key down events are intercepted. StackManager.goBack receives !loaded and a
     * listener that reports the key to the page; a true result consumes the event, and otherwise
     * the superclass handles it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (StackManager.goBack(getActivity(), true, !loaded, new StackManager.Listener() {
                    @Override
                    public void clickKey() {
                        gameWebView.callHandler("miniGameBackClick", new String[] {});
                    }
                })) {
                    return true;
                }
                break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Unless disable_stack was set, this releases the task entry for this fragment class in
     * StackManager.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!disableStack) {
            StackManager.recycleTask(getClass());
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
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
