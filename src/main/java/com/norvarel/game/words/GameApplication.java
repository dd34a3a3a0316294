/*
 * Starts the app process. It registers the app's service implementations with ServiceManager and
 * runs the base application's start-up. It then brings up the X5 web kernel, crash and analytics
 * reporting, the ad SDK, the JavaScript bridge handlers, push and the channel-dependent report
 * SDKs, logging how long each phase took. The registrations come first because the base start-up
 * already reads some of them. attachBaseContext, which runs before onCreate, hooks activity
 * tracking, and the two platform getters hand the base class fixed build values.
 */
package com.norvarel.game.words;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.igexin.sdk.PushManager;
import com.norvarel.framework.core.common.App;
import com.norvarel.framework.core.service.ServiceManager;
import com.norvarel.framework.core.utils.ApkInstaller;
import com.norvarel.framework.core.utils.ProcessUtil;
import com.norvarel.framework.core.utils.ThreadPool;
import com.norvarel.game.common.GdtActionReporter;
import com.norvarel.game.common.base.BaseApplication;
import com.norvarel.game.words.ad.PangolinAdManager;
import com.norvarel.game.words.apis.PangolinAdApi;
import com.norvarel.game.words.account.LoginConfigImpl;
import com.norvarel.game.words.account.LoginUiConfigImpl;
import com.norvarel.game.words.account.LoginUiImpl;
import com.norvarel.game.words.apis.SplashViewApi;
import com.norvarel.game.words.push.PushHandler;
import com.norvarel.game.words.service.AppServiceImpl;
import com.norvarel.game.words.service.DataTrackerProvider;
import com.norvarel.game.words.service.IdentityProviderImpl;
import com.norvarel.game.words.service.PlayerConfigImpl;
import com.norvarel.game.words.store.TokenStore;
import com.norvarel.game.words.ui.GeTuiActivity;
import com.norvarel.game.words.ui.X5WebViewActivity;
import com.norvarel.open.biz.login.config.SdkLoginConfig;
import com.norvarel.open.biz.login.ui.LoginService;
import com.norvarel.open.biz.login.ui.LoginUiConfig;
import com.norvarel.open.manager.JFIdentifierManager;
import com.norvarel.open.qbase.AppService;
import com.norvarel.open.qbase.identity.IdentityProvider;
import com.norvarel.open.qbase.player.PlayerConfig;
import com.norvarel.open.qbase.player.PlayerInit;
import com.norvarel.open.qbase.player.PlayerInitializer;
import com.norvarel.open.qbase.player.PlayerSoManager;
import com.norvarel.open.qbase.push.PushInitializer;
import com.norvarel.open.qbase.push.PushNotifier;
import com.norvarel.open.qbase.servicefacade.ChannelProvider;
import com.norvarel.platform.datatracker.IDataTrackerProvider;
import com.norvarel.qu.open.QApp;
import com.norvarel.qu.open.api.BasicApi;
import com.norvarel.qu.open.api.BindPhoneApi;
import com.norvarel.qu.open.api.GetOauthTokenApi;
import com.norvarel.qu.open.api.GetWxInfoApi;
import com.norvarel.qu.open.api.LoginApi;
import com.norvarel.qu.open.api.MultimediaApi;
import com.norvarel.qu.open.api.ShareApi;
import com.norvarel.qu.open.api.UIApi;
import com.norvarel.qu.open.stepcounter.api.StepCounterApi;
import com.norvarel.qu.open.web.bridge.JSApiResolver;
import com.norvarel.qukan.env.AppBuildConfig;
import com.qq.gdt.action.GDTAction;
import com.ss.android.common.applog.e;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.lang.reflect.Method;

public class GameApplication extends BaseApplication {

    @Override
    public void onCreate() {
        // This first timing covers the service registrations, the base start-up and queuing the
        // library download.
        long startTime = System.currentTimeMillis();
        // The login SDK reads its ids and reaches its back end through this, from super.onCreate on.
        ServiceManager.register(SdkLoginConfig.class, new LoginConfigImpl());
        // The shared modules find the app's values and its side of login, tracking and the player
        // through these.
        ServiceManager.register(AppService.class, new AppServiceImpl(this));
        ServiceManager.register(IdentityProvider.class, new IdentityProviderImpl());
        ServiceManager.register(IDataTrackerProvider.class, new DataTrackerProvider());
        ServiceManager.register(PlayerConfig.class, new PlayerConfigImpl());
        ServiceManager.register(PlayerInit.class, new PlayerInitializer());
        ServiceManager.register(LoginUiConfig.class, new LoginUiConfigImpl());
        ServiceManager.register(LoginService.class, new LoginUiImpl());
        // This must follow the registrations above; moved earlier, the base start-up would run
        // before the services it reads are registered.
        super.onCreate();
        // Off the main thread: the player config asks the back end for the libraries' zip md5.
        ThreadPool.getInstance().execute(() -> PlayerSoManager.getInstance().downloadConfigured());
        long end = System.currentTimeMillis();
        Log.d("GameApplication", "super.onCreate：" + (end - startTime) + " ms");

        // 初始化 X5 内核
        long x5StartTime = System.currentTimeMillis();
        initX5();
        long x5EndTime = System.currentTimeMillis();
        Log.d("GameApplication", "X5初始化：" + (x5EndTime - x5StartTime) + " ms");

        // 初始化个推保活策略
        long getuiStartTime = System.currentTimeMillis();
        try {
            // registerPushActivity is looked up by reflection, with a Context and a Class
            // parameter, and made accessible before it is invoked with GeTuiActivity. Any
            // Throwable, such as the method not existing, is printed and start-up goes on.
            Method method = PushManager.class.getDeclaredMethod("registerPushActivity", Context.class, Class.class);
            method.setAccessible(true);
            method.invoke(PushManager.getInstance(), getApplicationContext(), GeTuiActivity.class);
        } catch (Throwable th) {
            th.printStackTrace();
        }
        long getuiEndTime = System.currentTimeMillis();
        Log.d("GameApplication", "初始化个推保活策略：" + (getuiEndTime - getuiStartTime) + " ms");

        long gTokenStartTime = System.currentTimeMillis();
        // Only the "dev" flavor turns debug on; with the "online" flavor in BuildConfig this is
        // false. It has to be set here because the crash, analytics and Toutiao set-up below pass
        // it on.
        isDebug = TextUtils.equals(BuildConfig.FLAVOR, "dev");
        App.debug = isDebug;
        TokenStore.load(this);
        // debug API
        App.debug(isDebug);
        long gTokenEndTime = System.currentTimeMillis();
        Log.d("GameApplication", "GTokenManager初始化：" + (gTokenEndTime - gTokenStartTime) + " ms");

        // 初始化 PangolinAdManager
        long pangolinStartTime = System.currentTimeMillis();
        // The three set-ups share one try block. An exception in crash reporting skips both
        // analytics and the ad SDK, and any exception is dropped without logging.
        try {
            initCrashReport();

            initUmeng();

            PangolinAdManager.init(this);
        } catch (Exception ignore) {
        }
        long pangolinEndTime = System.currentTimeMillis();
        Log.d("GameApplication", "PangolinAdManager初始化：" + (pangolinEndTime - pangolinStartTime) + " ms");

        // 注册 JS Api
        long apiResolverStartTime = System.currentTimeMillis();
        // The app's own handlers, including GAppApi, become callable from web pages once
        // registered with the resolver.
        JSApiResolver.registerApiHandler(PangolinAdApi.class);
        JSApiResolver.registerApiHandler(SplashViewApi.class);
        JSApiResolver.registerApiHandler(GAppApi.class);
        // the web bridge's own handlers; QAppApi, registered with the host's locale bridge in
        // super.onCreate, keeps the names it shares with them
        JSApiResolver.registerApiHandler(GetOauthTokenApi.class);
        JSApiResolver.registerApiHandler(BasicApi.class);
        JSApiResolver.registerApiHandler(BindPhoneApi.class);
        JSApiResolver.registerApiHandler(GetWxInfoApi.class);
        JSApiResolver.registerApiHandler(LoginApi.class);
        JSApiResolver.registerApiHandler(MultimediaApi.class);
        JSApiResolver.registerApiHandler(ShareApi.class);
        JSApiResolver.registerApiHandler(UIApi.class);
        JSApiResolver.registerApiHandler(StepCounterApi.class);
        long apiResolverEndTime = System.currentTimeMillis();
        Log.d("GameApplication", "JSApiResolver初始化：" + (apiResolverEndTime - apiResolverStartTime) + " ms");

        // 推送
        long pushStartTime = System.currentTimeMillis();
        // 推送消息Handler
        initPush();
        long pushEndTime = System.currentTimeMillis();
        Log.d("GameApplication", "push初始化：" + (pushEndTime - pushStartTime) + " ms");

        // 初始化 DTU
        long recordStartTime = System.currentTimeMillis();

        String dtuString = DtuManager.getDtuString(this);
        // Types 1 and 3 start the Toutiao reporter, type 2 starts GDT, and type 0 starts neither.
        // For example, a channel in 300000–399999 resolves to 3 and gets Toutiao. getDtuType
        // caches its result, so GAppApi later reports this same type.
        int dtuType = DtuManager.getDtuType(this);

        // DTU所属渠道
        Log.d("DTUManager", "type:" + dtuType + " dtu:" + dtuString);

        // 初始化DTU关联的各种上报的SDK
        // 头条上报
        if (dtuType == 1 || dtuType == 3) {
            initToutiao();
            Log.d("DTUManager", "report init: toutiao");
        }
        // 广点通上报
        if (dtuType == 2) {
            initGdt();
            Log.d("DTUManager", "report init: gdt");
        }
        // 初始化广告标识符
        JFIdentifierManager.getInstance().initIdentifier(this);

        // QApp is given the app version as its native id, a fixed package name string and the
        // activity class to use for X5 web views.
        QApp.setNativeId(ChannelProvider.getAppVersion());
        QApp.setEncryptPackageName("com.norvarel.game.words");
        QApp.setX5WebViewActivity(X5WebViewActivity.class);
        long recordEndTime = System.currentTimeMillis();
        Log.d("GameApplication", "DTU关系映射和上报初始化：" + (recordEndTime - recordStartTime) + " ms");
        // Only the constructor is wanted here; the instance is not kept.
        new AppBuildConfig(BuildConfig.FLAVOR, BuildConfig.BUILD_TYPE);
        long endTime = System.currentTimeMillis();
        Log.d("GameApplication", "Application 初始化完成：" + (endTime - recordStartTime) + " ms");
    }


    /***
     * 初始化 X5内核
     */
    private void initX5() {
        // X5 is set up only in the main process, whose name equals the package name; every other
        // process of the app skips it.
        if (getPackageName().equals(ProcessUtil.getProcessName(this))) {
            // Both callbacks only log, and start-up continues without waiting for the kernel.
            QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

                /**
                 * 内核初始化回调
                 */
                @Override
                public void onCoreInitFinished() {
                    Log.d("GameApplication", "X5 onCoreInitFinished");
                }

                /**
                 * 内核初始化是否成功
                 * @param isX5Core 当前内核是否可用
                 */
                @Override
                public void onViewInitFinished(boolean isX5Core) {
                    Log.d("GameApplication", "X5 onViewInitFinished:" + isX5Core);
                }
            };
            //非 WIFI 环境下是否可以下载并安装内核
            QbSdk.setDownloadWithoutWifi(true);
            // The Wi-Fi setting is made before initX5Environment so it is already in place when
            // the kernel set-up runs.
            QbSdk.initX5Environment(getApplicationContext(), cb);
        }
    }

    /***
     * 初始化今日头条上报
     */
    private void initToutiao() {
        String toutiaoId = "";
        // 头条参数
        if (!TextUtils.isEmpty(toutiaoId) && ProcessUtil.isMainProcess(this)) {
            com.ss.android.common.applog.b.a(e.a(this)
                    .a(toutiaoId)
                    .b(ApkInstaller.getChannel(this))
                    .a(0)
                    .a());
            com.ss.android.common.applog.b.a(isDebug);
        }
    }

    /***
     * 初始化广点通上报
     */
    private void initGdt() {
        String posID = "";
        String appId = "";
        if (!TextUtils.isEmpty(posID) && !TextUtils.isEmpty(appId)) {
            GDTAction.init(this, appId, posID);
            GdtActionReporter.onInit();
        }
    }


    /***
     * 初始化bugly 上报
     */
    private void initCrashReport() {
        // Bugly starts only with a non-empty app id.
        String appId = "YOUR_BUGLY_APP_ID";
        if (!TextUtils.isEmpty(appId)) {
            // 获取当前包名
            String packageName = getPackageName();
            // 获取当前进程名
            String processName = getProcessName(android.os.Process.myPid());
            // 设置是否为上报进程
            CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
            // Only the main process, or a process whose name cannot be read, uploads reports. A
            // process named after the package plus a suffix differs from the package name and does
            // not upload.
            strategy.setUploadProcess(processName == null || processName.equals(packageName));
            // Reports carry the install channel, the same string DtuManager maps to a type.
            strategy.setAppChannel(ApkInstaller.getChannel(this));
            // 初始化Bugly
            CrashReport.initCrashReport(getApplicationContext(), appId, isDebug, strategy);
        }
    }

    /***
     * 初始化 Umeng SDK
     */
    private void initUmeng() {
        String appKey = "YOUR_UMENG_APP_KEY";
        if (!TextUtils.isEmpty(appKey)) {
            UMConfigure.init(this, appKey, ApkInstaller.getChannel(this), UMConfigure.DEVICE_TYPE_PHONE, null);
            //参数一：当前上下文context；
            //参数二：应用申请的Appkey（需替换）；
            //参数三：渠道名称；
            //参数四：设备类型，必须参数，传参数为UMConfigure.DEVICE_TYPE_PHONE则表示手机；传参数为UMConfigure.DEVICE_TYPE_BOX则表示盒子；默认为手机；
            //参数五：Push推送业务的secret
            UMConfigure.setLogEnabled(isDebug);
            // Umeng collects page statistics automatically, so no manual page calls are needed.
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        }
    }

    /**
     * attachBaseContext  在 onCreate 方法前调用
     * @param base 上下文
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // This runs before onCreate, so these callbacks are in place before any activity of the
        // process is created. Each resume is passed to ResumedActivityTracker and logged with the
        // activity's class name.
        registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter() {
            @Override
            public void onActivityResumed(Activity activity) {
                super.onActivityResumed(activity);
                ResumedActivityTracker.onResumed(activity);
                Log.e("Test","------:"+activity.getClass().getName());
            }
        });
        // PageStayTracker adds its own lifecycle callbacks here, so page and session timing covers
        // the first activity too.
        PageStayTracker.getInstance().registerLifecycle(this);
    }

    /***
     * 初始化push
     */
    private void initPush() {
        // Push messages go to PushHandler. The push services are registered after the handler is
        // set, and the badge count is cleared each time the process starts.
        PushInitializer.init(this, new PushHandler());
        PushInitializer.registerServices(this);
        PushNotifier.clearBadge(this);
    }

    /***
     * 获取平台对应的 versionname
     */
    @Override
    protected String getPlatformVersionName() {
        // Gives the base class the version name compiled into BuildConfig.
        return BuildConfig.VERSION_NAME;
    }

    /***
     * 获取平台对应的 包名
     */
    @Override
    protected String getPlatformPackageName() {
        // Gives the base class BuildConfig's application id, a different string from the package
        // name passed to QApp above.
        return BuildConfig.APPLICATION_ID;
    }
}
