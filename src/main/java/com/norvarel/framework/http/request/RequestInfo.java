/*
 * Describes a request by its URL and named values looked up by key.
 */
package com.norvarel.framework.http.request;

public interface RequestInfo {
    String getUrl();

    Object getObj(String key);
}
