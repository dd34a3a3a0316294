package com.norvarel.framework.router;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

/**
 * One routing call: the uri asked for and the extras handed to the target. The matchers add the
 * query parameters of the uri to the extras.
 */
public class RouteRequest {

    private final Uri uri;
    private Bundle extras;

    public RouteRequest(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public Bundle getExtras() {
        // Null until setExtras; Router.go only copies extras that are set.
        return extras;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    /**
     * Opens the target; false when no route matches.
     */
    public boolean go(Context context) {
        // Starts the activity itself when a route matches.
        return Router.go(context, this);
    }
}
