package com.norvarel.qu.open.web.bridge.basic;

/**
 * Receives what a page handler called from native code returns.
 */
public interface OnReturnValue<T> {

    /**
     * Called on the main thread. The value is null when the page sends JSON null.
     */
    void onValue(T retValue);
}
