package com.norvarel.framework.router.matcher;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.norvarel.framework.router.RouteRequest;

/**
 * Scheme matcher
 */
public class SchemeMatcher extends AbsExplicitMatcher {
    public SchemeMatcher(int priority) {
        super(priority);
    }

    @Override
    public boolean match(Context context, Uri srcUri, @Nullable String target, RouteRequest request) {
        if (!isEmpty(target)) {
            Uri targetUri = Uri.parse(target);

            if (srcUri.isAbsolute() && targetUri.isAbsolute() && srcUri.getScheme().equals(targetUri.getScheme())) { // have scheme
                if (isEmpty(srcUri.getAuthority()) && isEmpty(targetUri.getAuthority())) {
                    return true;
                }
                if (!isEmpty(srcUri.getAuthority()) && !isEmpty(targetUri.getAuthority()) && srcUri.getAuthority().equals(targetUri.getAuthority())) { // same authority
                    if (cutSlash(srcUri.getPath()).equals(cutSlash(targetUri.getPath()))) {
                        if (srcUri.getQuery() != null) {
                            parseParams(srcUri, request);
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Recursively strips every leading slash, then every trailing one, so "//a/b//" becomes "a/b"
     * and "/" becomes "".
     */
    private String cutSlash(String path) {
        if (path.startsWith("/")) {
            return cutSlash(path.substring(1));
        } else if (path.endsWith("/")) {
            return cutSlash(path.substring(0, path.length() - 1));
        }
        return path;
    }
}
