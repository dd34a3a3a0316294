/*
 * Matches any non-http(s) URI that some installed activity can open with ACTION_VIEW, and copies
 * its query parameters into the request on a match. Web links are always rejected so they never go
 * to the system browser through this path.
 */
package com.norvarel.framework.router.matcher;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.norvarel.framework.router.RouteRequest;

/**
 * Matcher for implicit router.
 */
public class ImplicitMatcher extends AbsImplicitMatcher {
    public ImplicitMatcher(int priority) {
        super(priority);
    }

    @Override
    public boolean match(Context context, Uri srcUri, @Nullable String target, RouteRequest request) {
        String url = srcUri.toString().toLowerCase();
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return false;   // filter http or https scheme, do not handle with system browser.
        }
        // MATCH_DEFAULT_ONLY limits the lookup to activities declaring the default category, the
        // ones an implicit startActivity can reach.
        if (context.getPackageManager().resolveActivity(new Intent(Intent.ACTION_VIEW, srcUri), PackageManager.MATCH_DEFAULT_ONLY) != null) {
            if (srcUri.getQuery() != null) {
                parseParams(srcUri, request);
            }
            return true;
        }
        return false;
    }
}
