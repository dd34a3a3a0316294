/*
 * Picks the test or production update endpoint once, from the debug flag at class load.
 */
package com.norvarel.game.common.upgrade;

import com.norvarel.game.common.base.BaseApplication;

public class UpgradeUrls {

    public static final String BASE_URL = BaseApplication.isDebug() ? "http://test-api.example" : "https://api.example";
    public static String UPDATE_URL = BASE_URL + "/app/update/79";

}
