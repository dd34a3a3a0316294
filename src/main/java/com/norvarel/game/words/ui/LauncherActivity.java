/*
 * Launch screen that decides when and where the game opens. Entry waits for two things: the
 * upgrade check must finish, and the config fetch must succeed or use up its retries. tryEnterApp
 * is called after each of these events and on every resume, and posts a delayed check. The first
 * check that passes sets entered and asks for an open ID. From there the flow makes sure a user is
 * logged in, requests a game token and then game info, saves both to TokenStore, opens the game
 * page and finishes. Token and info failures show an error layout whose retry starts again at the
 * token request. Login failures open the login UI.
 */
package com.norvarel.game.words.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvarel.framework.annotation.Route;
import com.norvarel.framework.core.common.App;
import com.norvarel.framework.core.utils.SpUtils;
import com.norvarel.game.common.AppEventLogger;
import com.norvarel.game.common.upgrade.UpgradeChecker;
import com.norvarel.game.common.upgrade.UpgradeListener;
import com.norvarel.game.common.stats.RuntimeConfig;
import com.norvarel.game.common.stats.StatsTracker;
import com.norvarel.game.words.R;
import com.norvarel.game.words.RequestConfigHolder;
import com.norvarel.game.words.OfflineConfigSync;
import com.norvarel.game.words.constants.ResourceConstants;
import com.norvarel.game.words.main.MainActivity;
import com.norvarel.game.words.request.ConfigCallback;
import com.norvarel.game.words.request.ConfigRequest;
import com.norvarel.game.words.request.GameApiException;
import com.norvarel.game.words.request.GameResponse;
import com.norvarel.game.words.request.LoginRequest;
import com.norvarel.game.words.request.ResponseCallback;
import com.norvarel.game.words.request.model.AppConfig;
import com.norvarel.game.words.request.model.GameInfo;
import com.norvarel.game.words.request.model.GameToken;
import com.norvarel.game.words.store.TokenStore;
import com.norvarel.open.biz.account.UserModel;
import com.norvarel.open.biz.login.LoginApi;
import com.norvarel.open.biz.login.callback.ApiCallback;
import com.norvarel.open.biz.login.repository.ApiResponse;
import com.norvarel.open.biz.login.ui.LoginUiManager;
import com.norvarel.open.qbase.account.UserEvent;
import com.norvarel.open.qbase.account.UserSession;
import com.norvarel.open.qbase.openid.OpenIdManager;
import com.norvarel.open.qbase.push.PushInitializer;
import com.norvarel.qu.open.Const;
import com.norvarel.qu.open.single.utils.QueryUtil;
import com.norvarel.qu.open.web.support.PermissionHelper;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route("/Game/LaunchActivity")
public class LauncherActivity extends BaseActivity implements UpgradeListener {

    /**
     * Set only in onFinished, when the upgrade check reports it is done.
     */
    private volatile boolean upgradeDone = false;
    private RelativeLayout errorLayout;

    /**
     * True after a config success, or after the retries are used up. Nothing resets it to false.
     */
    private boolean configReady = false;

    /**
     * Counts config retries. It goes back to 0 on success and when the retries run out.
     */
    private int retryCount = 0;

    /**
     * set by the first check that enters, so later checks do not enter again; cleared when the
     * flow ends paused without opening anything
     */
    private boolean entered = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the task already exists and this instance came from a launcher MAIN intent, it
        // finishes at once. The return skips everything below, including the EventBus
        // registration.
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            final String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }
        setContentView(R.layout.activity_launcher);

        errorLayout = (RelativeLayout) findViewById(R.id.error_rl);

        // Both the granted and the refused path start the upgrade check, so upgradeDone never
        // depends on the answer.
        checkPhonePermission();

        //注册当前类到事件总线
        EventBus.getDefault().register(this);

        OfflineConfigSync.syncOfflineConfigs(this);

        requestConfig();
    }

    /**
     * 从服务端获取配置信息
     */
    private void requestConfig() {
        // Success stores the config before setting configReady, so the delayed entry check can
        // read it. Failure and cancel both go through retryConfig.
        ConfigRequest.fetchConfig(this, "YOUR_APP_KEY", new ConfigCallback() {
            @Override
            public void onSuccess(AppConfig config) {
                RequestConfigHolder.getInstance().setRequestConfig(config);
                configReady = true;
                retryCount = 0;
                tryEnterApp();
            }

            @Override
            public void onFailed(GameApiException e) {
                retryConfig();
            }

            @Override
            public void onCancel() {
                retryConfig();
            }
        });
    }

    /**
     * 重试请求配置
     */
    private void retryConfig() {
        // Post-increment: the first failure sees 0 and retries, the second sees 1 and retries, and
        // the third sees 2 and gives up. That makes at most three requests in all. Giving up
        // enters without a stored config, so unless the holder already has one, openTargetPage
        // takes the MainActivity branch.
        if (retryCount++ < 2) {
            requestConfig();
        } else {
            // 重试用完仍然进入应用
            configReady = true;
            retryCount = 0;
            tryEnterApp();
        }
    }

    /**
     * Created during construction, so it posts to that thread's looper, and the delayed checks run
     * there.
     */
    private Handler handler = new Handler();

    /**
     * Read by the delayed entry check, by openTargetPage and by showLoginPrompt.
     */
    private boolean paused = false;

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared before tryEnterApp so that this resume's check can pass.
        paused = false;
        StatsTracker.trackPageShow("/Game/LaunchActivity", "/Game/LaunchActivity");
        AppEventLogger.log("START_APP");

        // 尝试进入应用（条件都满足时）
        tryEnterApp();
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    /**
     * With the permission already granted, phone info is set up right away. Otherwise it is set up
     * only if the user grants the request.
     */
    private void checkPhonePermission() {
        if (PermissionHelper.hasPermission(this, Manifest.permission.READ_PHONE_STATE)) {
            LoginApi.getInstance().initPhoneInfo(this);
            startUpgradeCheck();
        } else {
            RxPermissions rxPermission = new RxPermissions(this);
            rxPermission.request(Manifest.permission.READ_PHONE_STATE)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean granted) throws Exception {
                            if (granted) {
                                LoginApi.getInstance().initPhoneInfo(LauncherActivity.this);
                            }
                            startUpgradeCheck();
                        }
                    });
        }
    }

    /**
     * 启动升级检查
     */
    private void startUpgradeCheck() {
        UpgradeChecker checker = UpgradeChecker.create(this);
        // This activity is the listener, so the checker's onFinished call sets upgradeDone.
        checker.checkUpgrade(this, false, false, this);
    }

    @Override
    public void onFinished() {
        upgradeDone = true;
        tryEnterApp();
    }

    /**
     * Called on config result, upgrade finish and every resume. Each call posts its own check
     * after 100 ms; the first post that finds all conditions met goes on to requestOpenId.
     */
    private void tryEnterApp() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // entered keeps out duplicates when several posted checks are pending at once,
                // such as a resume and a config success within the same 100 ms.
                if (!upgradeDone || !configReady || paused || entered) {
                    return;
                }
                entered = true;

                OpenIdManager.requestOpenId(new OpenIdManager.OpenIdCallback() {
                    @Override
                    public void onOpenId(String openId, int errCode, String msg) {
                        // The callback's open ID, error code and message are not used; only the
                        // session state chooses the path.
                        if (UserSession.isLoggedIn()) {
                            // The session user id is what loadHomeData receives as its openId.
                            loadHomeData(UserSession.getUserId());
                        } else {
                            checkLoginThenEnter();
                        }
                    }
                });
            }
        },100);
    }

    /**
     * 已保存静默登录标志则直接登录，否则先尝试获取用户信息，失败再登录
     */
    private void checkLoginThenEnter() {
        // Once a fetch has succeeded and saved the flag, later launches skip the fetch and log in
        // directly.
        if (SpUtils.getBoolean(this, ResourceConstants.SILENT_LOGIN_STATUS_KEY, false)) {
            loginAndEnter();
        } else {
            // 尝试获取用户信息，失败则走登录流程
            LoginApi.getInstance().fetchUser(this, new ApiCallback<ApiResponse<UserModel>>() {
                @Override
                public void onSuccess(ApiResponse<UserModel> resp) {
                    // A null response, a non-zero code, or a user without a token all fall back to
                    // a full login.
                    if (resp == null || resp.code != 0) {
                        loginAndEnter();
                        return;
                    }
                    UserModel user = resp.data;
                    if (user == null || TextUtils.isEmpty(user.getToken())) {
                        loginAndEnter();
                        return;
                    }
                    // 获取成功，保存静默登录标志
                    UserSession.setCurrentUser(user);
                    com.ss.android.common.applog.b.a(user.getMemberId());
                    // The flag is saved only after the user is stored, so a failed fetch never
                    // sets it.
                    SpUtils.putValue(LauncherActivity.this, ResourceConstants.SILENT_LOGIN_STATUS_KEY, true);
                    loadHomeData(user.getUserId());
                }

                @Override
                public void onFailed(Throwable error) {
                    loginAndEnter();
                }

                // A cancelled fetch runs nothing further, and entered stays true, so later resumes
                // do not restart the flow.
                @Override
                public void onCancel() {
                }
            });
        }
    }

    /**
     * Uses the same checks as the fetch above. Any failure opens the login UI rather than
     * retrying, and success does not save the silent-login flag.
     */
    private void loginAndEnter() {
        LoginApi.getInstance().login(this, new ApiCallback<ApiResponse<UserModel>>() {
            @Override
            public void onSuccess(ApiResponse<UserModel> loginResult) {
                if (loginResult == null || loginResult.code != 0) {
                    LauncherActivity.this.showLoginPrompt();
                    return;
                }
                UserModel user = loginResult.data;
                if (user == null
                        || TextUtils.isEmpty(user.getToken())) {
                    LauncherActivity.this.showLoginPrompt();
                    return;
                }
                UserSession.setCurrentUser(user);
                loadHomeData(user.getUserId());
            }

            @Override
            public void onFailed(Throwable exception) {
                LauncherActivity.this.showLoginPrompt();

            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * 加载游戏首页数据（第一步）
     * 先请求 game token，成功后再请求启动页配置
     */
    private void loadHomeData(final String openId) {
        // 获取当前登录用户信息
        UserModel currentUser = UserSession.getCurrentUser();
        // isNewUser is sent as false when there is no current user.
        LoginRequest.requestToken(this, openId, currentUser != null ? currentUser.isNewUser() : false, new ResponseCallback<GameResponse<GameToken>>() {
            @Override
            public void onSuccess(GameResponse<GameToken> resp) {
                // A missing token shows the error screen; its retry runs loadHomeData again.
                if (resp == null || resp.data == null || TextUtils.isEmpty(resp.data.gToken)) {
                    showRetryError(openId);
                    return;
                }

                String tzToken = "";

                if (!TextUtils.isEmpty(tzToken)) {
                    openMainScreen();
                } else {
                    // The token goes on to the game-info request; it is saved only once that
                    // request succeeds.
                    loadStartupPage(resp.data);
                }
            }

            @Override
            public void onFailed(GameApiException e) {
                showRetryError(openId);
            }

            @Override
            public void onCancel() {
                showRetryError(openId);
            }
        });
    }

    /**
     * 加载启动页配置（第二步）
     */
    private void loadStartupPage(GameToken gameToken) {
        // Responses with a non-zero code or no data are passed to this callback's own onFailed,
        // built from the response's code and message. Both kinds of failure are then handled in
        // one place.
        LoginRequest.requestGameInfo(this, gameToken.gToken, null, new ResponseCallback<GameResponse<GameInfo>>() {
            @Override
            public void onSuccess(GameResponse<GameInfo> resp) {
                GameInfo gameInfo = resp.data;
                if (resp.code == 0 && gameInfo != null) {
                    // Hides an error screen left from an earlier failed attempt before the game
                    // page opens.
                    errorLayout.setVisibility(View.GONE);

                    // 保存到TokenStore
                    TokenStore.saveToken(LauncherActivity.this, gameToken);
                    TokenStore.saveGameEntity(LauncherActivity.this, gameInfo);

                    openTargetPage(gameInfo);
                } else {
                    onFailed(new GameApiException(resp.code, resp.message));
                }
            }

            @Override
            public void onFailed(GameApiException e) {
                // Saved token data is cleared on every failure.
                TokenStore.clear(LauncherActivity.this);
                // Code 10001 empties the session and sends the user to login. Any other code shows
                // the error screen with that code, and a null exception shows -11, which hides the
                // code.
                if (e != null && e.code == 10001) {
                    // 重置用户状态，走重新登录流程
                    UserSession.setCurrentUser(UserModel.EMPTY);
                    com.ss.android.common.applog.b.a((String) null);
                    showLoginPrompt();
                } else {
                    showNetworkError(UserSession.getUserId(), e != null ? e.code : -11);
                }
            }

            @Override
            public void onCancel() {
                // A cancel clears the stored data and shows the error screen with no code.
                showRetryError(UserSession.getUserId());
            }
        });
    }

    /**
     * 清除保存的数据并显示网络错误
     */
    private void showRetryError(String userId) {
        // Clears the stored data first, so a retry starts from an empty store.
        TokenStore.clear(this);
        showNetworkError(userId, -11);
    }

    /**
     * 显示网络错误
     */
    private void showNetworkError(final String userId, int errCode) {
        // The retry button reruns from loadHomeData with the given user id. It replaces any listener
        // set by an earlier error.
        errorLayout.setVisibility(View.VISIBLE);

        TextView errorText = (TextView) errorLayout.findViewById(R.id.error_tv);
        // -11 stands for no code to show. Example: errCode 500 appends a second line with the code
        // 500 to the message.
        if (errCode != -11) {
            errorText.setText(getString(R.string.net_error_text) + "\n(错误码:" + errCode + ")");
        } else {
            errorText.setText(R.string.net_error_text);
        }

        TextView retryButton = (TextView) errorLayout.findViewById(R.id.retry_tv);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry starts again at the token request, not at config or login; entered stays
                // set.
                loadHomeData(userId);
            }
        });
    }

    /**
     * 截取URL的查询部分；条件不成立时原样返回
     */
    private String stripQuery(String url) {
        if (!TextUtils.isEmpty("")) {
            int idx = url.indexOf("?");
            if (idx == -1) {
                url = "";
            } else {
                url = "?" + url.substring(idx + 1);
            }
        }
        return url;
    }

    /**
     * 打开主页面（游戏页）
     */
    private void openMainScreen() {

        // A stored config whose useMainActivity is false opens a web activity. No config, or
        // useMainActivity set, opens MainActivity.
        if (RequestConfigHolder.getInstance().hasRequestConfig()
                && !RequestConfigHolder.getInstance().getRequestConfig().useMainActivity) {
            Class<?> target = WebViewActivity.class;
            // The X5 activity is used only when GAME_RUNTIME, lower-cased, equals "x5" and the
            // build is not debug; debug builds always use WebViewActivity.
            if ("x5".equals(RuntimeConfig.getValue(this, "GAME_RUNTIME").toLowerCase())
                    && !App.isDebug()) {
                target = X5WebViewActivity.class;
            }
            Intent intent = new Intent(this, target);
            intent.putExtra(Const.WEBVIEW_URL, "");
            intent.putExtra("show_bar", "false");
            intent.putExtra("full_screen", "0");
            intent.putExtra("mode", "single");
            intent.putExtra("disable_stack", "true");
            intent.putExtra("show_loading", "false");
            startActivity(intent);
            // Turns off the transition animation, and finish removes the launcher from the back
            // stack.
            overridePendingTransition(0, 0);
            this.finish();
        } else {

            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra(Const.WEBVIEW_URL, "");
            intent.putExtra("show_bar", "false");
            intent.putExtra("full_screen", "0");
            intent.putExtra("mode", "single");
            intent.putExtra("disable_stack", "true");
            intent.putExtra("show_loading", "false");
            startActivity(intent);
            overridePendingTransition(0, 0);
            this.finish();
        }
    }

    /**
     * 打开目标页面
     */
    private void openTargetPage(GameInfo enterPage) {
        // Nothing happens when paused or when the URL is empty; the launcher stays on screen, and
        // when paused the next resume enters again.
        if (paused) entered = false;
        // Both branches run only in the foreground with a non-empty URL; otherwise no activity is
        // started.
        if (!paused && enterPage != null && !TextUtils.isEmpty(enterPage.url)) {

            if (RequestConfigHolder.getInstance().hasRequestConfig()
                    && !RequestConfigHolder.getInstance().getRequestConfig().useMainActivity) {
                // The URL's query parameters become extras and are added after the fixed ones. A
                // parameter with the same name as a fixed extra replaces its value.
                QueryUtil queryUtil = QueryUtil.parse(enterPage.url);
                Bundle extras = queryUtil.getBundle();

                Class<?> target = WebViewActivity.class;
                if ("x5".equals(RuntimeConfig.getValue(this, "GAME_RUNTIME").toLowerCase())
                        && !App.isDebug()) {
                    target = X5WebViewActivity.class;
                }
                Intent intent = new Intent(this, target);
                intent.putExtra(Const.WEBVIEW_URL, stripQuery(enterPage.url));
                intent.putExtra("show_bar", "false");
                intent.putExtra("full_screen", "1");
                // The web branch uses mode "home" and sets no disable_stack; the MainActivity
                // branch below uses "single" with disable_stack "true".
                intent.putExtra("mode", "home");
                intent.putExtra("show_loading", "false");
                if (extras != null) {
                    intent.putExtras(extras);
                }
                startActivity(intent);
                overridePendingTransition(0, 0);
                this.finish();
            }else{

                QueryUtil queryUtil = QueryUtil.parse(enterPage.url);
                Bundle extras = queryUtil.getBundle();
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("show_bar", "false");
                intent.putExtra("full_screen", "1");
                intent.putExtra("mode", "single");
                intent.putExtra("disable_stack", "true");
                intent.putExtra("show_loading", "false");
                intent.putExtra(Const.WEBVIEW_URL, stripQuery(enterPage.url));
                if (extras != null) {
                    intent.putExtras(extras);
                }
                startActivity(intent);
                overridePendingTransition(0, 0);
                this.finish();
            }

        }
    }

    private void showLoginPrompt() {
        // The login UI is opened only in the foreground; when paused the next resume enters again.
        if (!paused) {
            LoginUiManager.startLogin(this);
        } else {
            // Clearing entered lets the next resume start the flow again.
            entered = false;
        }
    }

    /**
     * 用户事件回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserEvent event) {
        // Every UserEvent delivered on the main thread retries the push binding.
        registerPush();
    }

    /**
     * 如果已登录则绑定推送
     */
    private void registerPush() {
        // Binds only when a user is logged in, and uses the user name as the alias.
        if (UserSession.isLoggedIn()) {
            PushInitializer.bindAlias(this, UserSession.getUserName());
        }
    }


    @Override
    protected void onDestroy() {
        // The check is needed because onCreate can finish early, before registering.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
