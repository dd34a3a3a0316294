/*
 * HttpClient sends Get with a query string and Post with a body.
 */
package com.norvarel.framework.http.napi;

public enum Method {
    Get,
    Post
}
