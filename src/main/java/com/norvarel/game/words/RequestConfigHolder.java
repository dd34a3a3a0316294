/*
 * Holds one shared AppConfig in a lazily created singleton. setRequestConfig replaces it, and
 * hasRequestConfig tells whether it carries ad settings.
 */
package com.norvarel.game.words;

import com.norvarel.game.words.request.model.AppConfig;

public class RequestConfigHolder {

    private static RequestConfigHolder instance;

    private AppConfig requestConfig;

    private RequestConfigHolder() {
    }

    public static RequestConfigHolder getInstance() {
        if (instance == null) {
            synchronized (RequestConfigHolder.class) {
                // Checked again inside the lock, so two threads that both passed the first check
                // still build only one instance.
                if (instance == null) {
                    instance = new RequestConfigHolder();
                }
            }
        }
        return instance;
    }

    public boolean hasRequestConfig() {
        // True only when a config is set and it has an ad config; setting null makes this false
        // again.
        if (requestConfig == null || requestConfig.adConfig == null) {
            return false;
        }
        return true;
    }

    public void setRequestConfig(AppConfig requestConfig) {
        this.requestConfig = requestConfig;
    }


    public AppConfig getRequestConfig() {
        return requestConfig;
    }
}
