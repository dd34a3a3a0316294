package com.norvarel.framework.common.mvp;

/**
 * A presenter bound to its view between attachView and detachView.
 */
public interface IMvpPresenter<V> {

    /**
     * The presenter may use the view only after this call.
     */
    void attachView(V view);

    /**
     * After this the view must not be touched.
     */
    void detachView();
}
