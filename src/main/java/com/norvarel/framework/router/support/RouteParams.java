/*
 * Reads named route parameters from an Intent's data URI and extras, from a bare URI, or from a
 * Bundle. Every getter goes through getOriValue, which checks the URI query first and falls back
 * to the bundle. Typed getters return a stored value directly when it already has the requested
 * type. Otherwise they parse its string form, passing the caller's default to NumberParser.
 */
package com.norvarel.framework.router.support;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.norvarel.framework.core.utils.JSONUtils;
import com.norvarel.framework.core.utils.NumberParser;

import java.io.Serializable;
import java.lang.reflect.Type;

public class RouteParams implements Serializable {

    private Uri uri;
    private Bundle bundle;

    private RouteParams(Activity activity) {
        this(activity.getIntent());
    }

    /**
     * Either the data URI or the extras may be null; lookups skip whichever is missing.
     */
    private RouteParams(Intent intent) {
        this.uri = intent.getData();
        bundle = intent.getExtras();
    }

    /**
     * No bundle is set, so lookups have no fallback.
     */
    private RouteParams(Uri uri) {
        this.uri = uri;
    }

    private RouteParams(Bundle bundle){this.bundle = bundle;}

    private RouteParams(String uri) {
        this(Uri.parse(uri));
    }

    public static RouteParams getInstance(Activity activity) {
        return getInstance(activity.getIntent());
    }

    public static RouteParams getInstance(Intent intent) {
        return new RouteParams(intent);
    }

    public static RouteParams getInstance(Uri uri) {
        return new RouteParams(uri);
    }

    public static RouteParams getInstance(String uri) {
        return new RouteParams(uri);
    }

    public static RouteParams getInstance(Bundle bundle) {
        return new RouteParams(bundle);
    }

    /**
     * Query values are read only from hierarchical URIs, because getQueryParameter throws on
     * opaque ones.
     */
    private Object getOriValue(String key) {
        Object ret = null;
        if (uri != null && !uri.isOpaque()) {
            ret = uri.getQueryParameter(key);
        }
        // An empty query value counts as absent, so "?id=" lets a bundle entry named id win.
        if (ret == null || ret.toString().length() == 0) {
            if (bundle != null) {
                ret = bundle.get(key);
            }
        }
        // Never returns null, which lets the getters call toString without a check.
        if (ret == null) {
            ret = "";
        }
        return ret;
    }

    /**
     * 自动转换成实体类型
     */
    public <T> T getObject(String name) {
        return getObject(name, null);
    }

    /**
     * 自动转换成实体类型
     */
    public <T> T getObject(String name, Class<T> clazz) {

        // With no class given, the JSON is parsed as a plain Object.
        Type t = clazz != null ? clazz : Object.class;

        return this.getObject(name, t);
    }

    /**
     * 自动转换对象
     */
    public <T> T getObject(String name, Type type) {
        Object target;
        Object oriResult = getOriValue(name);
        if (oriResult == null) {
            target = null;
        } else if (oriResult instanceof String) {
            if (oriResult.toString().length() == 0) {
                target = null;
            } else {
                // When parsing the raw text yields null, it is retried once after
                // percent-decoding, for JSON that arrived still URL-encoded.
                target = JSONUtils.fromJson(oriResult.toString(), type);
                if (target == null) {
                    target = JSONUtils.fromJson(Uri.decode(oriResult.toString()), type);
                }
            }
        } else {
            // Non-String bundle values are returned as they are; the cast to T is unchecked, so a
            // type mismatch appears at the caller as a ClassCastException.
            target = oriResult;
        }

        return (T) target;
    }


    /**
     * 获取String
     */
    public String getString(String name) {
        return getString(name, "");
    }


    /**
     * 获取String
     */
    public String getString(String name, String defaultValue) {
        Object oriResult = getOriValue(name);
        // Non-String bundle values are turned into text, so an Integer 5 gives "5"; empty text
        // falls back to defaultValue.
        String result = oriResult.toString();
        if (TextUtils.isEmpty(result)) {
            result = defaultValue;
        }
        return result;
    }


    /**
     * 获取Int
     */
    public int getInt(String name) {
        return getInt(name, -1);
    }

    /**
     * 获取Int
     */
    public int getInt(String name, int defaultValue) {
        Object oriResult = getOriValue(name);
        // Only a stored Integer is returned as is; other types, such as a Long, go through the
        // string parser, so "12" parses to 12.
        if (oriResult instanceof Integer) {
            return ((Integer) oriResult).intValue();
        }
        return NumberParser.parseInt(oriResult.toString(), defaultValue);
    }

    /**
     * 获取Float
     */
    public float getFloat(String name) {
        return getFloat(name, -1.f);
    }

    /**
     * 获取Float
     */
    public float getFloat(String name, float defaultValue) {
        Object oriResult = getOriValue(name);
        // A Double stored in the bundle is not a Float, so it is parsed from its string form.
        if (oriResult instanceof Float) {
            return ((Float) oriResult).floatValue();
        }
        return NumberParser.parseFloat(oriResult.toString(), defaultValue);
    }


    /**
     * 获取Double
     */
    public double getDouble(String name) {
        return getDouble(name, -1.0);
    }

    /**
     * 获取Double
     */
    public double getDouble(String name, double defaultValue) {
        Object oriResult = getOriValue(name);
        if (oriResult instanceof Double) {
            return ((Double) oriResult).doubleValue();
        }
        return NumberParser.parseDouble(oriResult.toString(), defaultValue);
    }


    /**
     * 获取long
     */
    public long getLong(String name) {
        return getLong(name, -1L);
    }


    /**
     * 获取long
     */
    public long getLong(String name, long defaultValue) {
        Object oriResult = getOriValue(name);
        // An Integer stored in the bundle is not a Long, so it is parsed from its string form.
        if (oriResult instanceof Long) {
            return ((Long) oriResult).longValue();
        }
        return NumberParser.parseLong(oriResult.toString(), defaultValue);
    }

    /**
     * 获取Boolean
     */
    public boolean getBoolean(String name) {
        return getBoolean(name, false);
    }

    /**
     * 获取Boolean
     */
    public boolean getBoolean(String name, boolean defaultValue) {
        Object oriResult = getOriValue(name);
        // A String such as "true" from the query is handed to NumberParser together with
        // defaultValue.
        if (oriResult instanceof Boolean) {
            return ((Boolean) oriResult).booleanValue();
        }
        return NumberParser.parseBoolean(oriResult.toString(), defaultValue);
    }
}
