/*
 * Builds an Intent whose data Uri carries query parameters and whose extras carry typed values,
 * then checks how RouteParams reads them. It looks in the query before the Bundle, falls back to a
 * given default or to -1, parses strings such as "true" and decodes a JSON value into an object.
 */
package com.norvarel.framework.router.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RouteParamsTest {

    /**
     * Target type for getObject; its fields match the JSON keys w and h.
     */
    static class Size {
        int w;
        int h;
    }

    @Test
    public void readsTypedValuesFromTheUriQueryFirstThenTheBundle() {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("words://game/detail?name=query&ratio=1.5&bad=x&size=" + Uri.encode("{\"w\":2,\"h\":3}")));
        intent.putExtra("name", "bundle");
        intent.putExtra("count", 3);
        intent.putExtra("big", 9L);
        intent.putExtra("on", true);
        intent.putExtra("flag", "true");
        RouteParams params = RouteParams.getInstance(intent);

        assertEquals("query", params.getString("name"));
        assertEquals("none", params.getString("missing", "none"));
        assertEquals(3, params.getInt("count"));
        assertEquals(-1, params.getInt("bad"));
        assertEquals(1.5f, params.getFloat("ratio"), 0f);
        assertEquals(1.5, params.getDouble("ratio"), 0);
        assertEquals(9L, params.getLong("big"));
        assertTrue(params.getBoolean("on"));
        assertTrue(params.getBoolean("flag"));

        Size size = params.getObject("size", Size.class);
        assertEquals(2, size.w);
        assertEquals(3, size.h);
    }
}
