package com.norvarel.qu.open.single.utils;

import android.net.Uri;
import android.os.Bundle;

/**
 * The query parameters of a URL, as strings in a Bundle.
 */
public class QueryUtil {

    private final Bundle bundle = new Bundle();

    public static QueryUtil parse(String url) {
        QueryUtil query = new QueryUtil();
        Uri uri = Uri.parse(url);
        for (String name : uri.getQueryParameterNames()) {
            // A repeated name keeps its first value; a url without a query gives an empty Bundle.
            query.bundle.putString(name, uri.getQueryParameter(name));
        }
        return query;
    }

    public Bundle getBundle() {
        return bundle;
    }
}
