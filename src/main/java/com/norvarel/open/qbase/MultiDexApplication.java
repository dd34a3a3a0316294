/*
 * An abstract Application base that installs MultiDex while the base context is attached. In
 * onCreate it starts app services in a fixed order: device identifier, event tracking, user
 * session, OpenID, video cache, router, share, cache, QApp, ad factory, optional performance
 * monitoring, and login. OpenID reads the user name, so it must start after the user session is
 * loaded. Subclasses decide whether performance monitoring runs and supply an app key and id. They
 * may also override the sample timeout, tracing and debug mode. The attribution token from the
 * OpenID start is logged and saved to shared preferences.
 */
package com.norvarel.open.qbase;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.multidex.MultiDex;

import com.iclicash.advlib.core.ICliFactory;
import com.inno.innosdk.pb.InnoMain;
import com.norvarel.framework.core.common.App;
import com.norvarel.framework.core.service.ServiceManager;
import com.norvarel.framework.core.utils.ApkInstaller;
import com.norvarel.framework.core.utils.ProcessUtil;
import com.norvarel.framework.core.utils.SpUtils;
import com.norvarel.framework.router.Configuration;
import com.norvarel.framework.router.Router;
import com.norvarel.open.biz.login.LoginApi;
import com.norvarel.open.manager.JFIdentifierManager;
import com.norvarel.open.offline.OfflineConfig;
import com.norvarel.open.qbase.account.UserSession;
import com.norvarel.open.qbase.cache.CacheManager;
import com.norvarel.open.qbase.identity.IdentityProvider;
import com.norvarel.open.qbase.openid.OpenIdManager;
import com.norvarel.open.qbase.perfconfig.PerfConfig;
import com.norvarel.open.qbase.qapp.QAppLocaleBridge;
import com.norvarel.open.qbase.servicefacade.ChannelProvider;
import com.norvarel.open.qbase.videoplayer.cache.VideoCache;
import com.norvarel.platform.datatracker.DataTracker;
import com.norvarel.framework.core.log.Logger;
import com.norvarel.qu.open.QApp;
import com.norvarel.qu.open.share.QShareApi;
import com.norvarel.qu.open.share.ShareAppidConfig;
import com.quaveza.perfmonitor.PerfMonitor;
import com.quaveza.perfmonitor.biz.tracer.BizTracer;
import com.quaveza.perfmonitor.net.config.NetConfig;
import com.quaveza.perfmonitor.net.trace.NetTraceManager;
import com.quaveza.perfmonitor.trace.TraceMonitor;
import com.quaveza.perfmonitor.trace.config.TraceConfig;
import com.quaveza.perfmonitor.utils.DefaultReporter;
import com.qukan.media.player.QkmPlayerView;

import java.io.File;

public abstract class MultiDexApplication extends Application {

    public static final String TAG = MultiDexApplication.class.getSimpleName();


    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex.install must run here, before code in secondary dex files is loaded; App then
        // gets this application as the global context.
        super.attachBaseContext(base);
        MultiDex.install(base);
        App.setApplicationContext(this);
    }

    /**
     * 记录并保存InnoMain回调结果
     */
    public void attributionCallback(String token) {
        Logger.warn("InnoMainCallBack",token);
        SpUtils.putValue(this, "inno_main_call_back_info", token);
    }

    @Override
    public void onCreate() {
        // UserSession.init must come before OpenIdManager.start. When no user is logged in,
        // getCurrentUser returns UserModel.EMPTY, so the name passed is that model's.
        super.onCreate();
        // 初始化Device
        JFIdentifierManager.getInstance().initIdentifier(this);
        // 初始化埋点
        DataTracker.init(this);
        // 初始化UserSession
        UserSession.init(this);
        // 初始化OpenID，依赖UserSession
        OpenIdManager.start(this, UserSession.getCurrentUser().getUserName(),null, new InnoMain.SubChannelReturn() {
            @Override
            public void getResult(String token) {
                // Invoked by InnoMain with the sub-channel token.
                attributionCallback(token);
            }
        });
        // 初始化视频缓存
        initVideoCache();
        // 初始化路由
        initRouter();
        // 初始化分享
        initShare();
        // 初始化缓存
        initCache();
        // 初始化QApp
        initQApp();
        // 初始化广告
        try {
            // Throwable is caught so that a missing or failing ad SDK, such as a
            // NoClassDefFoundError, only logs a warning and startup goes on.
            new ICliFactory(this);
        } catch (Throwable th) {
            Logger.warn(TAG, "CPC SDK未加载: " + th.toString());
        }
        // 初始化性能监控
        if(this.isPerfMonitorEnabled()){
            initPerfMonitor();
        }
        // 初始化登录
        initLogin();
    }

    /**
     * 初始化性能监控
     */
    private void initPerfMonitor() {
        // Makes a second call a no-op once the monitor is set up.
        if (PerfMonitor.isInitialized())
            return;
        // Built from the process name, version name, getSampleTimeout() and the log server list;
        // its enabled, supported and active flags feed the trace config below.
        PerfConfig nPerfConfig = new PerfConfig(ProcessUtil.getProcessName(this), ApkInstaller.getVersionName(), getSampleTimeout(), getLogServer());
        boolean isEnabled = nPerfConfig.isEnabled();
        boolean isSupported = nPerfConfig.isSupported();
        boolean isActive = nPerfConfig.isActive();

        PerfMonitor.Builder nBuilder = new PerfMonitor.Builder(this);

        boolean traceEnabled = this.isTraceEnabled();
        boolean isDebugMode = this.isDebugMode();
        // BizTracer is added only when a subclass turns on tracing; the network tracer and trace
        // monitor are always added.
        if (traceEnabled) {
            BizTracer bizTracer = new BizTracer(this);
            nBuilder.addModule(bizTracer);
        }

        NetTraceManager nTraceManager = NetTraceManager.getInstance();
        NetConfig nNetConfig = new NetConfig(nPerfConfig, isDebugMode);
        nTraceManager.setConfig(nNetConfig);
        nBuilder.addModule(nTraceManager);

        TraceConfig nTraceConfig = new TraceConfig.Builder()
                .setPerfConfig(nPerfConfig)
                .setEnabled(isEnabled)
                .setSupported(isSupported)
                .setActive(isActive)
                .setDebugMode(isDebugMode)
                .build();
        TraceMonitor nTraceMonitor = new TraceMonitor(nTraceConfig);
        nBuilder.addModule(nTraceMonitor);

        // The monitor is built from the collected modules first. The reporter is set only outside
        // debug mode, and the trace monitor starts last, after init.
        PerfMonitor.init(nBuilder.build());
        if (!isDebugMode) {
            PerfMonitor.setReporter(new DefaultReporter());
        }
        nTraceMonitor.start();
    }

    private String getLogServer() {
        return "test-logserver.example;ddd.example;";
    }

    protected abstract boolean isPerfMonitorEnabled();

    /**
     * Default passed to PerfConfig; subclasses may override it.
     */
    protected int getSampleTimeout() {
        return 1000;
    }

    protected abstract String getAppKey();

    protected abstract String getAppId();

    protected boolean isTraceEnabled() {
        return false;
    }

    protected boolean isDebugMode() {
        return false;
    }

    private void initQApp() {
        String appId = ChannelProvider.getAppVersion();

        QApp.IProviderConfig config = new QApp.IProviderConfig();
        config.newWebCacheEnable = true;

        int strategyVersion = ChannelProvider.getUserLevel();

        // Offline options come from ChannelProvider. The extra provider reads the user name each
        // time it is called, so it reflects logins made after startup.
        OfflineConfig offlineConfig = new OfflineConfig.OfflineConfigBuilder(this)
                .setChannel(ChannelProvider.getDeviceId())
                .setStrategyVersion(strategyVersion)
                .setMaxCount(ChannelProvider.getBatchSize())
                .setInside(ChannelProvider.isVipUser())
                .setAppVersion(ApkInstaller.getVersionCode())
                .setTestMode(ChannelProvider.isNetworkAvailable())
                .setExtraProvider(new OfflineConfig.ExtraProvider() {
                    @Override
                    public String provide() {
                        return UserSession.getUserName();
                    }
                })
                .build();

        QApp.init(this, new QAppLocaleBridge(appId), config, offlineConfig);

    }

    private void initLogin() {
        LoginApi.getInstance().init(this);
    }

    private void initCache() {
        CacheManager.getInstance().prepare();
    }

    private void initShare() {
        // Share app ids are read from the IdentityProvider service registered with ServiceManager.
        IdentityProvider identityInfo = ServiceManager.getService(IdentityProvider.class);
        ShareAppidConfig config = new ShareAppidConfig.Builder()
                .qqAppid(identityInfo.getAppKey())
                .sinaAppid(identityInfo.getChannel())
                .wxAppid(identityInfo.getAppId())
                .build();
        QShareApi.init(config);
    }

    private void initRouter() {
        // Registers the "module_allspark" and "app" modules with the router.
        Router.initialize(new Configuration.Builder()
                .registerModules("module_allspark", "app")
                .build());
    }

    private void initVideoCache() {
        File dir = VideoCache.getCacheDir(this);
        // The directory is created before its path is handed to the player cache.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        QkmPlayerView.QkmSetCache(dir.getAbsolutePath(), 100);
    }


    /**
     * Returns the first signing certificate as a char string, or the literal "error" on any
     * failure, so callers must check for "error" rather than null.
     */
    public static String readSign(Context context) {
        try {
            String packageName = context.getPackageName();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            String sign = packageInfo.signatures[0].toCharsString();
            Logger.debug(TAG, "签名: " + sign);
            return sign;
        } catch (Throwable th) {
            Logger.warn(TAG, "出错了:   " + th.toString());
        }
        return "error";
    }
}
