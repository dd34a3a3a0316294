/*
 * Fragment base that requires a LoginBaseActivity host and reuses one root view for its whole
 * lifetime. loadData runs once, when the layout is first inflated. initViews runs once, lazily,
 * when the host activity has been created and the user-visible hint is true. State from the
 * onSaveState hook is stored in the arguments bundle under "field_extras" when state is saved or
 * the view is destroyed. It is read back in onActivityCreated, which calls onRestoreState, or
 * onNoSavedState when nothing was stored.
 */
package com.norvarel.open.biz.login.ui.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.greenrobot.eventbus.EventBus;

public abstract class LoginBaseFragment extends Fragment {

    protected LoginBaseActivity hostActivity; //宿主Activity
    private boolean viewReady = false; //view绘制ready
    private boolean dataLoaded = false; //数据初始化ready
    public View rootView; //fragment根view
    Bundle savedArguments;


    /**
     * 返回fragment 布局定义
     */
    @LayoutRes
    protected abstract int getLayoutId();

    /**
     * 初始化xml中的views
     */
    @UiThread
    protected abstract void initViews();

    /**
     * 数据init
     */
    @UiThread
    protected abstract void loadData();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Checking at attach fails early with a clear message, instead of a later cast failure.
        if (activity instanceof LoginBaseActivity == false) {
            throw new RuntimeException(activity.toString() + "must extends LoginBaseActivity!");
        }
        this.hostActivity = (LoginBaseActivity) activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostActivity = (LoginBaseActivity) context;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // State is restored before viewReady is set, so onRestoreState always runs before the lazy
        // initViews.
        if (!restoreSavedState()) {
            onNoSavedState();
        }
        viewReady = true;
        tryLazyLoad();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = getLayoutId();
        // A layout id of 0 is rejected because it cannot be inflated.
        if (layoutId == 0) {
            throw new IllegalArgumentException("setContentViewLayoutId() returned 0, which is not allowed");
        }
        // The layout is inflated only the first time; later calls detach the cached root from its
        // old parent, since a view can belong to only one parent.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(layoutId, container, false);
            // loadData runs right after the first inflation, before initViews, which waits for
            // visibility.
            loadData();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * 懒加载
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The visibility hint can change before onActivityCreated; tryLazyLoad then does nothing
        // until viewReady is set.
        super.setUserVisibleHint(isVisibleToUser);
        //判断是否在当前页面可见
        tryLazyLoad();
    }

    private void tryLazyLoad() {
        // dataLoaded is never reset, so a re-created view, which is the same cached rootView, does
        // not run initViews again.
        if (getUserVisibleHint() && viewReady && !dataLoaded) {
            initViews();
            dataLoaded = true;
        }
    }

    protected void onNoSavedState() {
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveStateToArguments();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        saveStateToArguments();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        System.gc();
    }

    private void saveStateToArguments() {
        // A new snapshot is built only while the view exists; after onDestroyView, a later save
        // rewrites the last snapshot taken.
        if (getView() != null)
            savedArguments = buildSavedState();
        if (savedArguments != null) {
            Bundle b = getArguments();
            // Without an arguments bundle, the state is not persisted, so fragments must be given
            // arguments to use save and restore.
            if (b != null)
                b.putBundle("field_extras", savedArguments);
        }
    }

    private boolean restoreSavedState() {
        Bundle b = getArguments();
        if (b != null) {
            savedArguments = b.getBundle("field_extras");
            if (savedArguments != null) {
                applySavedState();
                return true;
            }
        }
        return false;
    }

    private void applySavedState() {
        if (savedArguments != null)
            onRestoreState(savedArguments);
    }

    protected void onRestoreState(Bundle saved) {
    }

    private Bundle buildSavedState() {
        Bundle b = new Bundle();
        // Subclasses add their fields through the onSaveState hook.
        onSaveState(b);
        return b;
    }

    protected void onSaveState(Bundle state) {
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }
}
