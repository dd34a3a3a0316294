package com.norvarel.qu.open.basic.interfaces;

/**
 * Title and load progress of a web view.
 */
public interface IWebChromeClientListener {

    void onTitleChanged(String title);

    /**
     * The load progress as the web view reports it, from 0 to 100.
     */
    void onProgressChanged(int progress);
}
