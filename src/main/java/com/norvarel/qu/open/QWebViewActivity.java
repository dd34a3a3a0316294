package com.norvarel.qu.open;

/**
 * The web page Activity used when the host sets none (QApp.setWebViewActivity).
 */
public class QWebViewActivity extends AbstractWebViewActivity {
}
