package com.norvarel.framework.http.model;

/**
 * A parsed answer that says itself whether the server handled the request.
 */
public abstract class AbsBaseResult {

    /**
     * Each subclass decides success from its own parsed fields.
     */
    public abstract boolean success();

    public abstract int code();

    public abstract String message();
}
