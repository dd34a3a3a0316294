/*
 * Presenter base that holds its view only through a weak reference, so a retained presenter never
 * keeps a destroyed activity or fragment in memory.
 */
package com.norvarel.framework.common.mvp;

import java.lang.ref.WeakReference;

/**
 * 以弱引用持有视图的 Presenter 基类
 */

public abstract class MvpPresenter<V extends MvpView> implements IMvpPresenter<V> {

    private WeakReference<V> viewRef;

    @Override public void attachView(V view) {
        // Each call replaces the previous reference, so only the latest view is held.
        viewRef = new WeakReference<>(view);
    }

    @Override public void detachView() {
        if (viewRef != null) {
            viewRef.clear();
            viewRef = null;
        }
    }

    public abstract void onViewCreated();
}
