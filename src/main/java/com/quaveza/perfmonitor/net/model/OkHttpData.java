/*
 * Public-field record of one network call, filled in event by event and turned into a JSON string
 * for reporting by toString.
 */
package com.quaveza.perfmonitor.net.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What PerfEventListener records for one call: times are milliseconds since init (the nanoTime at
 * the listener's creation), sizes are bytes, code is the HTTP status or a negative error code.
 */
public class OkHttpData {
    /**
     * Identifiers of the call, copied into the JSON as they are.
     */
    public long callId;
    public long randomId;
    /**
     * The nanoTime base that every time field is measured from. It is not reported itself.
     */
    public long init;
    public String host;
    public String url;

    /**
     * A phase that never happens keeps its default of 0. A phase's duration is the difference of
     * its two fields, e.g. dnsEnd - dnsStart.
     */
    public long callStart;
    public long dnsStart;
    public long dnsEnd;
    public long connectStart;
    public long secureConnectStart;
    public long secureConnectEnd;
    public long connectEnd;
    /**
     * connectFailed and callFailed hold the time of the failure, not a flag.
     */
    public long connectFailed;
    public long connectionAcquired;
    public long connectionReleased;
    public long requestHeadersStart;
    public long requestHeadersEnd;
    public long requestBodyStart;
    public long requestBodyEnd;
    public long responseHeadersStart;
    public long responseHeadersEnd;
    public long responseBodyStart;
    public long responseBodyEnd;
    public long callEnd;
    public long callFailed;

    /**
     * These sizes stay 0 unless they are filled in for the call.
     */
    public long requestHeaderSize;
    public long requestBodySize;
    public long responseHeaderSize;
    public long responseBodySize;

    public int code;
    public String errType;
    public String inetSocketAddress;
    public String proxyType;
    public String proxySocketAddress;
    public String protocol;

    /**
     * The data as a JSON object string (the nanoTime base init is left out).
     */
    @Override
    public String toString() {
        // In org.json, put with a null value drops that key. Any String field still unset, such as
        // errType or protocol, is therefore missing from the output instead of written as null.
        JSONObject json = new JSONObject();
        try {
            json.put("callId", callId);
            json.put("randomId", randomId);
            json.put("host", host);
            json.put("url", url);
            json.put("callStart", callStart);
            json.put("dnsStart", dnsStart);
            json.put("dnsEnd", dnsEnd);
            json.put("connectStart", connectStart);
            json.put("secureConnectStart", secureConnectStart);
            json.put("secureConnectEnd", secureConnectEnd);
            json.put("connectEnd", connectEnd);
            json.put("connectFailed", connectFailed);
            json.put("connectionAcquired", connectionAcquired);
            json.put("connectionReleased", connectionReleased);
            json.put("requestHeadersStart", requestHeadersStart);
            json.put("requestHeadersEnd", requestHeadersEnd);
            json.put("requestBodyStart", requestBodyStart);
            json.put("requestBodyEnd", requestBodyEnd);
            json.put("responseHeadersStart", responseHeadersStart);
            json.put("responseHeadersEnd", responseHeadersEnd);
            json.put("responseBodyStart", responseBodyStart);
            json.put("responseBodyEnd", responseBodyEnd);
            json.put("callEnd", callEnd);
            json.put("callFailed", callFailed);
            json.put("requestHeaderSize", requestHeaderSize);
            json.put("requestBodySize", requestBodySize);
            json.put("responseHeaderSize", responseHeaderSize);
            json.put("responseBodySize", responseBodySize);
            json.put("code", code);
            json.put("errType", errType);
            json.put("inetSocketAddress", inetSocketAddress);
            json.put("proxyType", proxyType);
            json.put("proxySocketAddress", proxySocketAddress);
            json.put("protocol", protocol);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returns the object's compact JSON text, with no line breaks or indentation.
        return json.toString();
    }
}
