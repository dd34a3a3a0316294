/*
 * Base for matchers that adds priority ordering and copying of URI query parameters into a
 * RouteRequest's extras. Subclasses call parseParams after a successful match, so matched
 * parameters reach the request.
 */
package com.norvarel.framework.router.matcher;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.norvarel.framework.router.RouteRequest;

import java.util.List;

public abstract class AbsMatcher implements Matcher {

    /**
     * Higher priority, more preferential.
     */
    private int priority = 10;

    public AbsMatcher(int priority) {
        this.priority = priority;
    }

    /**
     * Creates the request's extras Bundle when it is missing. Repeated names become a String array
     * and single names a String, so ?a=1&a=2&b=3 stores a as ["1","2"] and b as "3". Keys already
     * in the extras are overwritten.
     */
    protected void parseParams(Uri targetUri, RouteRequest request) {
        if (targetUri.getQuery() != null) {
            Bundle extras = request.getExtras();

            if (extras == null) {
                extras = new Bundle();
                request.setExtras(extras);
            }

            for (String name : targetUri.getQueryParameterNames()) {
                List<String> values = targetUri.getQueryParameters(name);
                if (values.size() > 1) {
                    // multiple values.
                    extras.putStringArray(name, values.toArray(new String[0]));
                } else if (values.size() == 1) {
                    extras.putString(name, values.get(0));
                }
            }
        }
    }

    protected boolean isEmpty(CharSequence target) {
        return target == null || target.length() == 0;
    }


    @Override
    public int compareTo(@NonNull Matcher otherMatcher) {
        if (this == otherMatcher) {
            return 0;
        }

        if (otherMatcher instanceof AbsMatcher) {
            return priority > ((AbsMatcher) otherMatcher).priority ? -1 : 1;
        }

        return otherMatcher.compareTo(this);
    }
}
