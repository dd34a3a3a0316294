package com.norvarel.framework.http.model;

/**
 * Why a request failed: a code and message, the parsed data when there is some, and the cause.
 */
public class APIStatus<T> {

    public int code;
    public String msg;
    public T data;
    public Throwable throwable;

    public APIStatus(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public APIStatus(int code, String msg, T data) {
        this(code, msg);
        this.data = data;
    }

    /**
     * The throwable's message wins over msg whenever a throwable is set, even when that message is
     * null.
     */
    public String getThrowableMsg() {
        return throwable != null ? throwable.getMessage() : msg;
    }
}
