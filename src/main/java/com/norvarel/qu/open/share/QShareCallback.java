package com.norvarel.qu.open.share;

import org.json.JSONObject;

/**
 * The answer to a page's share: the platform (the page's target), the status (0: handed to the
 * share sheet) and what was shared; or the error that stopped it.
 */
public interface QShareCallback {

    void shareResult(int platform, int status, JSONObject res);

    /**
     * platform is 0 when the page's json could not be parsed.
     */
    void shareError(int platform, Exception e);
}
