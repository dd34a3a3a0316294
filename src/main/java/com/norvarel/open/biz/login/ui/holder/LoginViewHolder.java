package com.norvarel.open.biz.login.ui.holder;

/**
 * One page of the login pager.
 */
interface LoginViewHolder {

    void showLoginOptions();

    /**
     * Called each time this page becomes the one the pager shows.
     */
    void onViewShown();

    void unbindViews();
}
