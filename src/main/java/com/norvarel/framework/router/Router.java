/*
 * Turns a RouteRequest into an activity launch. initialize must run first: for each configured
 * module it loads routes into the shared static routeTable by reflection, then runs the module's
 * static init. go walks the matchers in the order Collections.sort gives them. Explicit matchers
 * are checked against each table entry and implicit ones against the uri alone. The first Intent
 * produced gets the request's extras and is started.
 */
package com.norvarel.framework.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.norvarel.framework.router.matcher.AbsImplicitMatcher;
import com.norvarel.framework.router.matcher.AbsMatcher;
import com.norvarel.framework.router.matcher.DirectMatcher;
import com.norvarel.framework.router.matcher.ImplicitMatcher;
import com.norvarel.framework.router.matcher.SchemeMatcher;
import com.norvarel.framework.router.template.RouteTable;
import com.norvarel.framework.router.util.RLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Opens activities by path or url. Each registered module "name" brings the classes
 * "NameRouteTable" (its routes) and "NameExtends" (its lifecycle, a static init()) in this package.
 */
public class Router {

    private static final String TAG = "Router";
    private static final String PACKAGE = "com.norvarel.framework.router.";

    /**
     * Shared by all calls and filled only by initialize; as a HashMap it is walked in no set
     * order.
     */
    private static final Map<String, Class<?>> routeTable = new HashMap<>();
    private static final List<AbsMatcher> matchers = new ArrayList<>(Arrays.<AbsMatcher>asList(
            new DirectMatcher(0x1000), new SchemeMatcher(0x100), new ImplicitMatcher(0x10)));

    static {
        // Sorted once when the class loads, so every go call tries the matchers in the same order.
        Collections.sort(matchers);
    }

    /**
     * Loads the route table and runs the lifecycle of each module; a module may have either or none.
     */
    public static void initialize(Configuration configuration) {
        for (String module : configuration.getModules()) {
            // Module "game" gives "com.norvarel.framework.router.Game", then the suffixes
            // "RouteTable" and "Extends"; an empty module name throws here, outside the try
            // blocks.
            String name = PACKAGE + Character.toUpperCase(module.charAt(0)) + module.substring(1);
            // The table class needs a public no-argument constructor; a missing class is only
            // logged, and any other failure is logged while the loop goes on to the lifecycle.
            try {
                ((RouteTable) Class.forName(name + "RouteTable").newInstance()).handle(routeTable);
            } catch (ClassNotFoundException e) {
                RLog.i(TAG, "no route table in module " + module);
            } catch (Exception e) {
                RLog.e("route table of module " + module + " failed", e);
            }
            try {
                // Calls a public static no-argument init; a class without that method ends in the
                // general catch and is logged.
                Class.forName(name + "Extends").getMethod("init").invoke(null);
            } catch (ClassNotFoundException e) {
                RLog.i(TAG, "no lifecycle in module " + module);
            } catch (Exception e) {
                RLog.e("lifecycle of module " + module + " failed", e);
            }
        }
    }

    public static RouteRequest build(String uri) {
        return new RouteRequest(Uri.parse(uri));
    }

    /**
     * Tries the matchers by priority, the explicit ones against every route, and starts the first
     * Intent one yields, with the request extras.
     */
    static boolean go(Context context, RouteRequest request) {
        Uri uri = request.getUri();
        for (AbsMatcher matcher : matchers) {
            // Reset for each matcher, so a result from an earlier matcher never leaks into the
            // check below.
            Object result = null;
            if (matcher instanceof AbsImplicitMatcher) {
                // Implicit matchers see only the uri, with no route key and no target class.
                if (matcher.match(context, uri, null, request)) {
                    result = matcher.generate(context, uri, null);
                }
            } else {
                for (Map.Entry<String, Class<?>> route : routeTable.entrySet()) {
                    if (matcher.match(context, uri, route.getKey(), request)) {
                        // Only the first matching entry is tried; if it yields no Intent, the next
                        // matcher is tried, not the next route.
                        result = matcher.generate(context, uri, route.getValue());
                        break;
                    }
                }
            }
            // Results that are not Intents are ignored and matching goes on.
            if (result instanceof Intent) {
                Intent intent = (Intent) result;
                if (request.getExtras() != null) {
                    intent.putExtras(request.getExtras());
                }
                // Starting an activity from a context that is not an Activity needs
                // FLAG_ACTIVITY_NEW_TASK under Android's rules.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                return true;
            }
        }
        // Reached only when no matcher produced an Intent.
        RLog.w("no route for " + uri);
        return false;
    }
}
