/*
 * Base fragment that creates its presenter in onCreate and attaches itself as the view. It tells
 * the presenter each time the fragment's view is built, and detaches it in onDestroy. The
 * presenter outlives individual views, since Android can destroy and recreate a fragment's view
 * while the fragment itself stays.
 */
package com.norvarel.framework.common.mvp;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvarel.framework.common.base.BaseFragment;

public abstract class MvpBaseFragment<P extends MvpPresenter> extends BaseFragment implements MvpView {

    private static final String TAG = MvpBaseFragment.class.getSimpleName();
    protected P presenter;

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        // A null presenter fails fast here with IllegalArgumentException, rather than as a
        // NullPointerException later in onCreateView or onDestroy.
        if (null == presenter) {
            throw new IllegalArgumentException("presenter is null");
        } else {
            presenter.attachView(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Runs after the superclass has built the view and on every view creation, so
        // onViewCreated can be called more than once for one presenter.
        presenter.onViewCreated();
        return view;
    }

    /**
     * Creates the presenter that is attached in onCreate.
     */
    protected abstract P createPresenter();

    @Override public void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }
}
