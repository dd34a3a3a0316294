// Stands in for the back end's offline H5 packages: the module list (CDN), the package answer for
// the packages the app asks for, each package zip (with ranges) and the performance script (the
// one in the app's bundled zip). The catalogue is the modules list below; a zip's bytes follow
// from its id and version.
package com.norvarel.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class OfflineEndpoints {

    public static final String LIST_PATH = "/strategy/offline.json";
    public static final String PKG_PATH = "/app/getH5Pkg";
    public static final String ZIP_PATH = "/offline/package.zip";
    public static final String JS_PATH = "/offline/performance/performance.js";
    public static final String BUNDLED_ZIP = "src/main/assets/words_offline.zip";

    /**
     * One offline module. status is what the list shows; answer is what the package service
     * answers for it ("online": fetch, "offline": delete later, "remove"); badMd5 sends a wrong md5.
     */
    public static class Module {
        public long id;
        public String host;
        public String path;
        public long version;
        public String status = "online";
        public String answer = "online";
        public boolean badMd5;

        public Module(long id, String host, String path, long version) {
            this.id = id;
            this.host = host;
            this.path = path;
            this.version = version;
        }
    }

    public static final List<Module> modules = new CopyOnWriteArrayList<>();

    static void install(BackendServer server) {
        server.route(LIST_PATH, OfflineEndpoints::list);
        server.route(PKG_PATH, OfflineEndpoints::packages);
        server.route(ZIP_PATH, exchange -> BackendServer.sendFile(exchange, zip(
                Long.parseLong(BackendServer.query(exchange).get("id")),
                Long.parseLong(BackendServer.query(exchange).get("version"))), "application/zip", true));
        server.route(JS_PATH, exchange -> BackendServer.send(exchange, 200, "application/javascript", performanceJs()));
    }

    private static JsonObject entry(Module m) {
        JsonObject o = new JsonObject();
        o.addProperty("packageId", m.id);
        o.addProperty("version", m.version);
        o.addProperty("updateTime", 0);
        o.addProperty("status", m.status);
        o.addProperty("type", 0);
        o.addProperty("host", m.host);
        o.addProperty("path", m.path);
        o.addProperty("preload", true);
        o.addProperty("offlineId", "m" + m.id);
        return o;
    }

    static void list(HttpExchange exchange) throws IOException {
        StringBuilder json = new StringBuilder("{\"module\":[");
        for (Module m : modules) {
            json.append(json.charAt(json.length() - 1) == '[' ? "" : ",").append(entry(m));
        }
        BackendServer.sendJson(exchange, 200, json.append("]}").toString());
    }

    /**
     * Answers each asked-for package that the catalogue has newer than the version the app has.
     */
    static void packages(HttpExchange exchange) throws IOException {
        JsonObject body = JsonParser.parseString(new String(BackendServer.body(exchange), StandardCharsets.UTF_8)).getAsJsonObject();
        String host = exchange.getRequestHeaders().getFirst("Host");
        StringBuilder json = new StringBuilder("{\"data\":[");
        for (JsonElement item : body.getAsJsonArray("offline")) {
            long id = item.getAsJsonObject().get("packageId").getAsLong();
            long version = item.getAsJsonObject().get("version").getAsLong();
            for (Module m : modules) {
                if (m.id != id || m.version <= version) {
                    continue;
                }
                String url = "http://" + host + ZIP_PATH + "?id=" + m.id + "&version=" + m.version;
                JsonObject task = entry(m);
                task.addProperty("status", m.answer);
                task.addProperty("actionable", true);
                task.addProperty("url", url);
                task.addProperty("bagUrl", url);
                task.addProperty("fileName", "m" + m.id + "_" + m.version + ".zip");
                task.addProperty("token", m.badMd5 ? UpdateEndpoints.md5(new byte[0]) : UpdateEndpoints.md5(zip(m.id, m.version)));
                json.append(json.charAt(json.length() - 1) == '[' ? "" : ",").append(task);
            }
        }
        BackendServer.sendJson(exchange, 200, json.append("]}").toString());
    }

    public static byte[] performanceJs() throws IOException {
        try (ZipFile zip = new ZipFile(BUNDLED_ZIP); InputStream in = zip.getInputStream(zip.getEntry("performance.js"))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /**
     * The zip of a module version: index.html naming it, and app.js.
     */
    public static byte[] zip(long id, long version) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            put(zip, "index.html", "<html><body>module " + id + " version " + version + "</body></html>");
            put(zip, "js/app.js", "var version = " + version + ";");
        }
        return bytes.toByteArray();
    }

    private static void put(ZipOutputStream zip, String name, String text) throws IOException {
        ZipEntry entry = new ZipEntry(name);
        entry.setTime(0);
        zip.putNextEntry(entry);
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }
}
