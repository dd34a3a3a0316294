/*
 * Records the method and URL of a request so a handler can tell which call answered.
 */
package com.norvarel.framework.http.napi;

/**
 * The request a ResponseHandler answers.
 */
public class HttpRequest {

    public final Method method;
    public final String url;

    public HttpRequest(Method method, String url) {
        this.method = method;
        this.url = url;
    }
}
