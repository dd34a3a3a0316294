/*
 * Matches only when the target is non-empty and equals the whole source URI text exactly, case and
 * query included; no parameters are copied into the request.
 */
package com.norvarel.framework.router.matcher;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.norvarel.framework.router.RouteRequest;

public class DirectMatcher extends AbsExplicitMatcher {
    public DirectMatcher(int priority) {
        super(priority);
    }

    @Override
    public boolean match(Context context, Uri srcUri, @Nullable String target, RouteRequest request) {
        return !isEmpty(target) && srcUri.toString().equals(target);
    }
}
