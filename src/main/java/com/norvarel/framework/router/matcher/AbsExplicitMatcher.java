/*
 * Turns a resolved target class into something the router can use. Activity subclasses yield an
 * Intent. Support or platform Fragment subclasses yield a new instance made through the no-arg
 * constructor. A null target, any other type, or a failed instantiation yields null, so callers
 * must handle null.
 */
package com.norvarel.framework.router.matcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

/**
 * Base explicit matcher.
 */
public abstract class AbsExplicitMatcher extends AbsMatcher {
    public AbsExplicitMatcher(int priority) {
        super(priority);
    }

    @Override
    public Object generate(Context context, Uri uri, @Nullable Class<?> target) {

        Object object =  null;

        if (target != null) {
            if (Activity.class.isAssignableFrom(target)) {
                object =  new Intent(context, target);
            } else if (Fragment.class.isAssignableFrom(target)) {
                try {
                    object =  target.newInstance();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (android.app.Fragment.class.isAssignableFrom(target)) {
                try {
                    object =  target.newInstance();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return object;
    }
}
