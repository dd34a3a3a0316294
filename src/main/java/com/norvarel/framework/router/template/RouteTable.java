package com.norvarel.framework.router.template;

import java.util.Map;

/**
 * A module's routes. Router.initialize finds it as "&lt;Module&gt;RouteTable" by the registered
 * module name.
 */
public interface RouteTable {

    /**
     * Puts each route (a path or a full url) with its target class into the router's table.
     */
    void handle(Map<String, Class<?>> routeTable);
}
