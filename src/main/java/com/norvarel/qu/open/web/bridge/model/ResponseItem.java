package com.norvarel.qu.open.web.bridge.model;

/**
 * The answer a page gets from a bridge call: errcode 0 is success.
 */
public class ResponseItem {
    /**
     * Gson uses these field names as the JSON keys.
     */
    public int errcode;
    public String errmsg;
    public Object payload;
}
