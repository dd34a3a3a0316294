// Stands in for the back end's player library download: the zip of the player's native libraries
// for the CPU ABI the request names (?abi=), each lib<name>.so with its lib<name>.so.md5 beside
// it; the same bytes for the same ABI every time. The zip's md5 is published beside it
// (so.zip.md5, as text).
package com.norvarel.backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class PlayerEndpoints {

    public static final String ZIP_PATH = "/player/so.zip";

    private static final String[] LIBS = {"libijkffmpeg.so", "libijksdl.so", "libijkplayer.so"};

    static void install(BackendServer server) {
        server.route(ZIP_PATH, exchange -> BackendServer.sendFile(exchange,
                zip(BackendServer.query(exchange).get("abi")), "application/zip", false));
        server.route(ZIP_PATH + ".md5", exchange -> BackendServer.send(exchange, 200, "text/plain",
                UpdateEndpoints.md5(zip(BackendServer.query(exchange).get("abi"))).getBytes(StandardCharsets.UTF_8)));
    }

    public static byte[] zip(String abi) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String lib : LIBS) {
                byte[] data = new byte[64 * 1024];
                new Random((abi + lib).hashCode()).nextBytes(data);
                put(zip, lib, data);
                put(zip, lib + ".md5", UpdateEndpoints.md5(data).getBytes(StandardCharsets.UTF_8));
            }
        }
        return bytes.toByteArray();
    }

    private static void put(ZipOutputStream zip, String name, byte[] data) throws IOException {
        ZipEntry entry = new ZipEntry(name);
        entry.setTime(0);
        zip.putNextEntry(entry);
        zip.write(data);
        zip.closeEntry();
    }
}
