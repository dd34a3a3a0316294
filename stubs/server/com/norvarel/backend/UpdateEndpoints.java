// Stands in for the back end's app update service: the check answers from the version the
// request's User-Agent reports ("version/<name>"), and the APK of each version is served with
// ranges, its md5 sent encrypted the way UpdateManager decrypts it.
package com.norvarel.backend;

import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class UpdateEndpoints {

    public static final String CHECK_PATH = "/app/update/79";
    public static final String APK_PATH = "/app/upgrade.apk";
    /**
     * The newest version the service offers.
     */
    public static String latestVersion = "1.2.2.000.0301.1200";
    /**
     * How the service releases it: prompt mode (1 pending only, 2 prompt, 3 both), forced, wifi only.
     */
    public static int displayMode = 2;
    public static int force = 0;
    public static int wifi = 0;

    private static final Pattern UA_VERSION = Pattern.compile("version/([^;]+)");

    static void install(BackendServer server) {
        server.route(CHECK_PATH, UpdateEndpoints::check);
        server.route(APK_PATH, exchange -> BackendServer.sendFile(exchange,
                apk(BackendServer.query(exchange).get("version")), "application/vnd.android.package-archive", true));
    }

    public static void check(HttpExchange exchange) throws java.io.IOException {
        Map<String, String> query = BackendServer.query(exchange);
        if (query.get("platform") == null) {
            BackendServer.sendJson(exchange, 400, "{\"code\":400,\"message\":\"platform missing\"}");
            return;
        }
        String ua = exchange.getRequestHeaders().getFirst("User-Agent");
        Matcher m = UA_VERSION.matcher(ua == null ? "" : ua);
        String reported = m.find() ? m.group(1) : "0";
        if (compare(reported, latestVersion) >= 0) {
            BackendServer.sendJson(exchange, 200, "{\"code\":0,\"message\":\"\",\"data\":{\"update\":0}}");
            return;
        }
        byte[] apk = apk(latestVersion);
        String host = exchange.getRequestHeaders().getFirst("Host");
        String json = "{\"code\":0,\"message\":\"\",\"data\":{"
                + "\"id\":" + Math.abs(latestVersion.hashCode() % 100000) + ","
                + "\"update\":1,"
                + "\"smallVersion\":\"" + latestVersion + "\","
                + "\"version\":\"" + latestVersion + "\","
                + "\"displayMode\":" + displayMode + ","
                + "\"title\":\"" + latestVersion + "\","
                + "\"size\":\"" + (apk.length / 1024) + "KB\","
                + "\"desc\":\"from " + reported + " to " + latestVersion + "\","
                + "\"force\":" + force + ",\"wifi\":" + wifi + ",\"preload\":[1,2,3],"
                + "\"md5\":\"" + encryptMd5(md5(apk)) + "\","
                + "\"url\":\"http://" + host + APK_PATH + "?version=" + latestVersion + "\"}}";
        BackendServer.sendJson(exchange, 200, json);
    }

    /**
     * The APK bytes of a version: the same bytes for the same version every time.
     */
    public static byte[] apk(String version) {
        byte[] data = new byte[300 * 1024];
        new Random(String.valueOf(version).hashCode()).nextBytes(data);
        return data;
    }

    public static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encryptMd5(String md5) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("YOUR_MD5_AES_KEY".getBytes(StandardCharsets.UTF_8), "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(md5.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Compares dotted versions number by number.
     */
    static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? parse(x[i]) : 0;
            long q = i < y.length ? parse(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static long parse(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
