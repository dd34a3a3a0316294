// Stands in for the back end's image upload: the upload token API, which reads the request's
// qdata (AES/ECB under the md5 of the app's package, as the Inno stand-in encrypts it) and hands
// a signed-in user a temporary OSS credential for this server, and the OSS bucket itself, which
// stores each object put with a credential it handed out and serves it back.
package com.norvarel.backend;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * install routes both paths to two static in-memory maps that live as long as the process: a token
 * request adds a credential, and a later PUT must present that credential's key id and security
 * token before GET can serve the stored bytes.
 */
public class UploadEndpoints {

    public static final String TOKEN_PATH = "/qapp/upload/image/token";
    public static final String BUCKET = "qapp-image";
    private static final String PACKAGE = "com.norvarel.game.words";
    private static final long TOKEN_LIFETIME = 3600 * 1000L;

    /** accessKeyId -> securityToken of the credentials handed out. */
    private static final Map<String, String> credentials = new ConcurrentHashMap<>();
    /** object path -> bytes. */
    private static final Map<String, byte[]> objects = new ConcurrentHashMap<>();

    static void install(BackendServer server) {
        server.route(TOKEN_PATH, exchange -> token(server, exchange));
        server.route("/" + BUCKET + "/", UploadEndpoints::object);
    }

    private static void token(BackendServer server, HttpExchange exchange) throws IOException {
        Map<String, String> form = form(new String(BackendServer.body(exchange), StandardCharsets.UTF_8));
        JSONObject request;
        try {
            byte[] key = MessageDigest.getInstance("MD5").digest(PACKAGE.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            request = new JSONObject(new String(cipher.doFinal(Base64.getDecoder().decode(form.get("qdata"))), StandardCharsets.UTF_8));
        } catch (Exception e) {
            BackendServer.sendJson(exchange, 200, "{\"code\":1001,\"message\":\"bad qdata\"}");
            return;
        }
        if (request.optString("token").isEmpty()) {
            BackendServer.sendJson(exchange, 200, "{\"code\":401,\"message\":\"not signed in\"}");
            return;
        }
        String accessKeyId = "STS." + UUID.randomUUID();
        String securityToken = UUID.randomUUID().toString();
        credentials.put(accessKeyId, securityToken);
        Map<String, Object> data = new HashMap<>();
        data.put("bucketName", BUCKET);
        data.put("fileName", "image/" + form.get("app_id") + "/" + request.optString("biz") + "/" + request.optLong("timestamp") + "_");
        data.put("fileDomain", server.url("/" + BUCKET));
        data.put("accessKeyId", accessKeyId);
        data.put("accessKeySecret", UUID.randomUUID().toString());
        data.put("securityToken", securityToken);
        data.put("endPoint", server.url(""));
        data.put("expiration", System.currentTimeMillis() + TOKEN_LIFETIME);
        Map<String, Object> answer = new HashMap<>();
        answer.put("code", 0);
        answer.put("message", "ok");
        answer.put("data", new JSONObject(data));
        BackendServer.sendJson(exchange, 200, new JSONObject(answer).toString());
    }

    /**
     * PUT stores the body when the request is signed with a credential handed out (OSS
     * "Authorization: OSS id:signature" plus its security token); GET gives it back.
     */
    private static void object(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("PUT".equals(exchange.getRequestMethod())) {
            String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
            String accessKeyId = authorization.startsWith("OSS ") ? authorization.substring(4, Math.max(4, authorization.lastIndexOf(':'))) : "";
            // Credentials are never removed, so they keep working after the reported expiration,
            // unlike OSS temporary credentials.
            String securityToken = credentials.get(accessKeyId);
            // Unlike OSS, which checks the signature against the key secret, this stub accepts any
            // text after the key id and only compares the security token; the handed-out secret is
            // never stored.
            if (securityToken == null || !securityToken.equals(exchange.getRequestHeaders().getFirst("x-oss-security-token"))) {
                BackendServer.send(exchange, 403, "application/xml", "<Error><Code>AccessDenied</Code></Error>".getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] body = BackendServer.body(exchange);
            objects.put(path, body);
            exchange.getResponseHeaders().set("ETag", "\"" + UpdateEndpoints.md5(body).toUpperCase() + "\"");
            exchange.getResponseHeaders().set("x-oss-request-id", UUID.randomUUID().toString());
            BackendServer.send(exchange, 200, "application/xml", new byte[0]);
        } else {
            byte[] data = objects.get(path);
            if (data == null) {
                BackendServer.send(exchange, 404, "application/xml", "<Error><Code>NoSuchKey</Code></Error>".getBytes(StandardCharsets.UTF_8));
            } else {
                BackendServer.send(exchange, 200, "image/jpeg", data);
            }
        }
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }
}
