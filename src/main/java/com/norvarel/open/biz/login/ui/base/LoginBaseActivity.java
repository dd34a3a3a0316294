/*
 * Base activity for login screens that runs a fixed start-up order in onCreate: saved state, shown
 * flag, swipe-back attachment, doBeforeInit, layout, ButterKnife binding, initWidgets, setListener
 * and then doAfterInit. Subclasses fill in these hooks and supply the layout id. The activity
 * tracks whether it is in the foreground, whether the user left through a leave hint, and the
 * elapsed time of its last resume. On pause it hides the keyboard, and on destroy it releases its
 * bindings and its EventBus registration. Start helpers build explicit intents, and null intents
 * passed to the result-based starts are dropped.
 */
package com.norvarel.open.biz.login.ui.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresPermission;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.norvarel.framework.core.utils.KeyboardUtils;
import com.norvarel.open.biz.login.ui.R;
import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrConfig;
import com.r0adkll.slidr.model.SlidrListener;
import com.r0adkll.slidr.model.SlidrPosition;

import org.greenrobot.eventbus.EventBus;

public abstract class LoginBaseActivity extends AppCompatActivity {

    private Unbinder unbinder;
    /**
     * True from onCreate or onResume until the next onPause.
     */
    public boolean activityShown;
    private boolean created;
    /**
     * Set by onUserLeaveHint and cleared on every resume, so isUserLeave reports only whether the
     * user left since the last resume.
     */
    private boolean userLeft;

    /**
     * 左滑配置
     */
    protected SlidrListener slidrListener;
    public long serverResumeTime;
    public long cpuResumeTime; // 页面 resume 的设备时间戳

    public void onBack(View view) {
        finish();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        userLeft = true;
    }

    public boolean isUserLeave() {
        return userLeft;
    }

    /**
     * 设置布局 id
     *
     * @return return layout id
     */
    public abstract int getLayoutView();

    public void initSavedInstanceState(Bundle savedInstanceState) {
    }

    public void doBeforeInit() {
    }

    public void initWidgets() {
    }

    public void doAfterInit() {
    }

    public void setListener() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the layout exists, so subclasses read saved state before any view is built.
        initSavedInstanceState(savedInstanceState);
        setActivityShow(true);
        // initSlidr reads slidrListener here, before doBeforeInit, so a listener assigned in
        // doBeforeInit or later never reaches Slidr.
        initSlidr();
        doBeforeInit();
        // The content view must be set before ButterKnife.bind, because binding looks up views in
        // it.
        setContentLayout();
        created = true;
        unbinder = ButterKnife.bind(this);
        initWidgets();
        setListener();
        doAfterInit();
    }

    @SuppressLint("ResourceType")
    protected void setContentLayout() {
        // A layout id of 0 or below skips setContentView, leaving the subclass to set its own
        // content.
        if (this.getLayoutView() > 0) {
            setContentView(this.getLayoutView());
        }
    }

    /**
     * 初始侧滑配置，开发者可重写改变侧滑处理。
     */
    protected void initSlidr() {
        int primary = getResources().getColor(R.color.primary);
        int secondary = getResources().getColor(R.color.primary_dark);

        // Swipe-back starts only from the left edge and finishes past 35% of the width or at fling
        // velocity 5; the scrim fades from alpha 0.8 to 0 as the page slides.
        Slidr.attach(this, new SlidrConfig.Builder()
                .primaryColor(primary)
                .secondaryColor(secondary)
                .scrimColor(Color.BLACK)
                .position(SlidrPosition.LEFT)
                .scrimStartAlpha(0.8f)
                .scrimEndAlpha(0.0f)
                .velocityThreshold(5.0f)
                .distanceThreshold(0.35f)
                .edge(true)
                .listener(slidrListener)
                .build());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // elapsedRealtime counts milliseconds since boot, including sleep, so it is not affected
        // by wall-clock changes.
        cpuResumeTime = SystemClock.elapsedRealtime();
        userLeft = false;
        getClass().getSimpleName();
        setActivityShow(true);
        onResumeInternal();
    }

    @Override
    protected void onPause() {
        super.onPause();
        setActivityShow(false);
        // The keyboard is hidden only when some view holds focus, because it needs a view's window
        // to act on.
        View view = getCurrentFocus();
        if (null != view) {
            KeyboardUtils.hideKeyboard(view);
        }
        onPauseInternal();
    }

    private void onResumeInternal() {

    }

    private void onPauseInternal() {

    }

    public void onNewPageRenderedForStatistics() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The unbinder is set in onCreate after the layout is applied and is released here.
        unbinder.unbind();
        // Unregisters only if a subclass registered this activity, so subclasses need not
        // unregister themselves.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        System.gc();
    }

    public void startActivity(Class<? extends Activity> clazz) {
        startActivity(clazz, null);
    }

    public void startActivity(Class<? extends Activity> clazz, Bundle bundle) {
        Intent intent = new Intent(this, clazz);
        // With a null bundle, the intent is started with no extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    public void startActivity4Res(Class<? extends Activity> clazz, int requestCode) {
        startActivity4Res(clazz, requestCode, null);
    }

    public void startActivity4Res(Class<? extends Activity> clazz, int requestCode, Bundle bundle) {
        Intent intent = new Intent(this, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }

    public boolean getActivityShow() {
        return activityShown;
    }

    public void setActivityShow(boolean activityShow) {
        this.activityShown = activityShow;
    }

    @Override
    public void startActivityForResult(@RequiresPermission Intent intent, int requestCode, @Nullable Bundle options) {
        // A null intent starts nothing; both this path and the fragment path pass each intent
        // through prepareIntent before the framework call.
        if (intent != null) {
            prepareIntent(intent);
            super.startActivityForResult(intent, requestCode, options);
        }
    }

    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode, @Nullable Bundle options) {
        if (intent != null) {
            prepareIntent(intent);
            super.startActivityFromFragment(fragment, intent, requestCode, options);
        }
    }

    private void prepareIntent(Intent intent) {

    }
}
