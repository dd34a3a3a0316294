package com.norvarel.qu.open.web.bridge.basic;

/**
 * Answers one page call; the value is sent to the page as JSON.
 */
public interface CompletionHandler<T> {

    /**
     * The value is serialized with Gson. Null reaches the page as null.
     */
    void complete(Object retValue);

    void complete();
}
