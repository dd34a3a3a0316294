package com.norvarel.framework.core.service;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's service registry: the host registers an implementation under its interface, and
 * callers find it by that interface (null while none is registered).
 */
public class ServiceManager {

    private static final ConcurrentHashMap<Class<?>, Object> services = new ConcurrentHashMap<>();

    public static <T> void register(Class<T> api, T implementation) {
        // A second registration for the same interface replaces the first. ConcurrentHashMap
        // rejects a null implementation.
        services.put(api, implementation);
    }

    public static <T> T getService(Class<T> api) {
        // Null while nothing is registered.
        return api.cast(services.get(api));
    }
}
