package com.norvarel.framework.router.matcher;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.norvarel.framework.router.RouteRequest;

/**
 * Generic matcher
 */
interface Matcher extends Comparable<Matcher> {

    /**
     * Check the uri is match or not.
     *
     * @param context   context.
     * @param srcUri    the source uri.
     * @param target    the uri of target, can be null. Only used in SchemeMatcher and DirectMatcher.
     * @param request route request.
     * @return true if matched, otherwiser false.
     */
    boolean match(Context context, Uri srcUri, @Nullable String target, RouteRequest request);

    /**
     * Builds what a successful match yields, such as an Intent or a Fragment instance. It may
     * return null.
     */
    Object generate(Context context, Uri srcUri, @Nullable Class<?> target);
}
