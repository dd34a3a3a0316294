// Stand-in for the China Mobile one-tap login SDK's listener (com.cmic.sso.sdk.b.b, an obfuscated
// name): it gets the SDK's JSON answer.
package com.cmic.sso.sdk.b;

import org.json.JSONObject;

public interface b {

    void a(JSONObject obj);
}
