/*
 * Base activity that builds its presenter and attaches itself as the view in onCreate, then
 * detaches it in onDestroy, so the presenter lives exactly as long as the activity.
 */
package com.norvarel.framework.common.mvp;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.norvarel.framework.common.base.BaseActivity;

public abstract class MvpBaseActivity<P extends MvpPresenter> extends BaseActivity implements MvpView {

    private static final String TAG = MvpBaseActivity.class.getSimpleName();
    protected P presenter;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // createPresenter must not return null: unlike the fragment base, nothing checks it here,
        // so attachView would throw a NullPointerException.
        presenter = createPresenter();
        presenter.attachView(this);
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
