package com.norvarel.open.biz.login.repository;

/**
 * The back end's answer: code 0 with data, or an error code and message.
 */
public class ApiResponse<T> {

    /**
     * LoginApi treats 0 as success, and a body without a code parses to 0.
     */
    public int code;
    public String message;
    public T data;
}
