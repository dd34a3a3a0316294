/*
 * Bridges one web view and the native handler objects. attach binds the view to the shared
 * HybridContext, and addJavascriptObject creates one handler per registered class. call dispatches
 * page requests by name through JSApiResolver. callHandler and returnValue pair native-to-page
 * calls by a numeric id kept in returnValues. Bridge methods arrive off the main thread, so
 * completion-style invocations and all scripts are moved to it. Handler classes registered after
 * addJavascriptObject has run get no instance, and their APIs answer code -1.
 */
package com.norvarel.qu.open.web.bridge;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializer;
import com.norvarel.qu.open.web.HybridContext;
import com.norvarel.qu.open.web.bridge.basic.CompletionHandler;
import com.norvarel.qu.open.web.bridge.basic.OnReturnValue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The JavaScript object a page talks to, added to its web view as {@link #BRIDGE_NAME}.
 * <p>
 * Page to native: {@code qbridge.call(name, JSON.stringify({data: arg, callback: "cbName"}))}.
 * An API that takes a CompletionHandler answers later with {@code window.cbName(answer)}; one
 * that returns its answer gives {@code {"code":0,"data":answer}} at once. Code -1: no such API.
 * <p>
 * Native to page: {@code window.onNativeCall({handlerName, callbackId, data: [args]})}; the page
 * hands back a value with {@code qbridge.returnValue(JSON.stringify({id: callbackId, data}))}.
 */
public abstract class BaseBridgeManager {

    public static final String BRIDGE_NAME = "qbridge";
    private static final String TAG = "BridgeManager";

    protected final HybridContext hybridContext = new HybridContext();
    /**
     * Keyed by declaring class, so each handler class gets one instance per page however many APIs
     * it has; concurrent because call reads it from the bridge thread.
     */
    private final Map<Class<?>, AbstractApiHandler> handlers = new ConcurrentHashMap<>();
    private final Map<Integer, OnReturnValue> returnValues = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // a JSONObject in an answer (ShareInfo.object) goes to the page as the object it holds
    private final Gson gson = new GsonBuilder().registerTypeHierarchyAdapter(JSONObject.class,
            (JsonSerializer<JSONObject>) (src, type, context) -> JsonParser.parseString(src.toString())).create();
    /**
     * Guarded by the returnValues lock; ids start at 1 and go up by one per callHandler.
     */
    private int callbackId;

    public void attach(View webView) {
        hybridContext.mWebView = webView;
    }

    /**
     * Makes this page's object of each handler class registered so far.
     */
    public void addJavascriptObject() {
        for (Method api : JSApiResolver.getApis()) {
            Class<?> clazz = api.getDeclaringClass();
            // getApis lists methods, so a class with several APIs appears several times, and this
            // check creates it once.
            if (!handlers.containsKey(clazz)) {
                try {
                    // newInstance needs a public no-argument constructor; a class without one is
                    // logged and skipped, so its APIs answer code -1.
                    AbstractApiHandler handler = (AbstractApiHandler) clazz.newInstance();
                    handler.setHybridContext(hybridContext);
                    handlers.put(clazz, handler);
                } catch (Exception e) {
                    Log.e(TAG, "cannot create " + clazz.getName(), e);
                }
            }
        }
    }

    /**
     * Runs a script in the page, on the main thread.
     */
    protected abstract void evaluateJavascript(String script);

    @JavascriptInterface
    public String call(String methodName, String argStr) {
        final Method method = JSApiResolver.resolve(methodName);
        final AbstractApiHandler handler = method == null ? null : handlers.get(method.getDeclaringClass());
        if (handler == null) {
            Log.w(TAG, "no javascript api " + methodName);
            return "{\"code\":-1}";
        }
        try {
            JSONObject args = TextUtils.isEmpty(argStr) ? new JSONObject() : new JSONObject(argStr);
            Object data = args.opt("data");
            // JSONObject.NULL (from "data": null) becomes Java null; a missing data key also
            // yields null through opt.
            final Object arg = data == JSONObject.NULL ? null : data;
            // Two parameters means the (data, CompletionHandler) form. The method runs later on
            // the main thread, so this answer only says the call was dispatched, and the real
            // answer goes to the page's callback.
            if (method.getParameterTypes().length == 2) {
                final CompletionHandler completion = new Completion(args.optString("callback"));
                runOnMainThread(() -> {
                    try {
                        method.invoke(handler, arg, completion);
                    } catch (Exception e) {
                        Log.e(TAG, methodName, e);
                    }
                });
                return "{\"code\":0}";
            }
            // One-parameter APIs run on the calling bridge thread, and their return value is
            // serialised in place. For example, returning getResp(5) gives
            // {"code":0,"data":{"errcode":0,"payload":5}}, because Gson omits the null errmsg.
            return "{\"code\":0,\"data\":" + gson.toJson(method.invoke(handler, arg)) + "}";
        } catch (Exception e) {
            Log.e(TAG, methodName, e);
            return "{\"code\":-1}";
        }
    }

    @JavascriptInterface
    public void returnValue(String json) {
        try {
            JSONObject result = new JSONObject(json);
            final OnReturnValue handler;
            synchronized (returnValues) {
                // remove makes each id answer once; a repeated or unknown id finds no handler and
                // is ignored.
                handler = returnValues.remove(result.optInt("id"));
            }
            Object data = result.opt("data");
            final Object value = data == JSONObject.NULL ? null : data;
            if (handler != null) {
                runOnMainThread(() -> handler.onValue(value));
            }
        } catch (JSONException e) {
            Log.e(TAG, "returnValue " + json, e);
        }
    }

    public void callHandler(String method, Object[] args, OnReturnValue handler) {
        JSONObject message = new JSONObject();
        try {
            int id;
            synchronized (returnValues) {
                id = ++callbackId;
                // An id is used even without a handler, so the page always gets a callbackId, but
                // nothing waits for its answer.
                if (handler != null) {
                    returnValues.put(id, handler);
                }
            }
            message.put("handlerName", method);
            message.put("callbackId", id);
            message.put("data", new JSONArray(args == null ? Arrays.asList() : Arrays.asList(args)));
        } catch (JSONException e) {
            Log.e(TAG, method, e);
            return;
        }
        // The guard skips the call when the page has not defined onNativeCall.
        runOnMainThread(() -> evaluateJavascript("window.onNativeCall && window.onNativeCall(" + message + ");"));
    }

    private void runOnMainThread(Runnable runnable) {
        // Runs inline when already on the main thread, keeping order with the caller; otherwise it
        // posts to the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    private class Completion implements CompletionHandler<Object> {
        private final String callback;

        Completion(String callback) {
            this.callback = callback;
        }

        @Override
        public void complete(Object retValue) {
            // No callback name means the page wants no answer.
            if (TextUtils.isEmpty(callback)) {
                return;
            }
            // quote makes the name a quoted string literal, so cb1 gives window["cb1"]; the &&
            // guard skips the call if that function is undefined.
            String function = "window[" + JSONObject.quote(callback) + "]";
            String script = function + " && " + function + "(" + gson.toJson(retValue) + ");";
            runOnMainThread(() -> evaluateJavascript(script));
        }

        @Override
        public void complete() {
            complete(null);
        }
    }
}
