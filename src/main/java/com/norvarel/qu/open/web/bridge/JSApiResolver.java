package com.norvarel.qu.open.web.bridge;

import com.norvarel.qu.open.web.annotation.JavascriptApi;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * The page API: each @JavascriptApi method of the registered handler classes, by name. A name
 * keeps the method registered first, so a host's own handler (registered when its locale bridge
 * is made) is not replaced by a later one with the same name.
 */
public class JSApiResolver {

    private static final Map<String, Method> sApis = new HashMap<>();

    public static synchronized void registerApiHandler(Class<? extends AbstractApiHandler> clazz) {
        for (Method method : clazz.getMethods()) {
            // The first method registered under a name wins. getMethods also lists inherited
            // public methods. Among same-named overloads, only the first one seen is kept.
            if (method.isAnnotationPresent(JavascriptApi.class) && !sApis.containsKey(method.getName())) {
                sApis.put(method.getName(), method);
            }
        }
    }

    /**
     * Null for an unknown name.
     */
    static synchronized Method resolve(String name) {
        return sApis.get(name);
    }

    static synchronized Iterable<Method> getApis() {
        // Returns a copy, so callers can iterate without holding the lock.
        return new HashMap<>(sApis).values();
    }
}
