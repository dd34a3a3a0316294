package com.norvarel.framework.http.basic;

/**
 * Settings shared by every request.
 */
public class HttpConfig {

    /**
     * One shared instance whose fields are plain and unsynchronized, so set them before requests
     * start.
     */
    private static final HttpConfig INSTANCE = new HttpConfig();

    /**
     * Put in front of the User-Agent when set.
     */
    public String shortUserAgent;
    /**
     * When false, UserAgentInterceptor strips the Cookie header.
     */
    public boolean carryCookie = true;
    /**
     * The back end that request classes address; tests and the start runner point it at the
     * stand-in server.
     */
    public String baseUrl = "https://api.example";

    public static HttpConfig getInstance() {
        return INSTANCE;
    }
}
