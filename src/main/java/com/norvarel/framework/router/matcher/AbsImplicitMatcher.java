/*
 * Always answers with an ACTION_VIEW intent for the given URI, leaving the system to pick the
 * handling activity; the target class is ignored.
 */
package com.norvarel.framework.router.matcher;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;

public abstract class AbsImplicitMatcher extends AbsMatcher {
    public AbsImplicitMatcher(int priority) {
        super(priority);
    }

    @Override
    public Object generate(Context context, Uri url, @Nullable Class<?> target) {
        return new Intent(Intent.ACTION_VIEW, url);
    }
}
