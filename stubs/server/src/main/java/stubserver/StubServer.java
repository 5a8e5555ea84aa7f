/*
 * Replacement server (a stand-in, not the real service) for the app's API and config hosts
 * (api.newsapp.example, config.example, csi.tabs.example, csi.appserver.example, api.news-app.example,
 * csi.newsreader.example, api.newsreader.example, api.appserver.example, img.newsapp.example).
 * It binds 127.0.0.1 on a free port and is reached as the JVM's HTTP proxy (http.proxyHost/http.proxyPort),
 * so requests arrive with absolute URIs and are dispatched on their path. Every reply is computed from the
 * request and the in-memory state loaded from stubserver/data.json (see Store and Pages).
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StubServer implements HttpHandler {

    private final HttpServer server;
    private final Store store = new Store();
    private final Pages pages = new Pages(store);

    private StubServer(HttpServer server) {
        this.server = server;
    }

    /** Starts the server on 127.0.0.1 at a free port and points the JVM's HTTP proxy settings at it. */
    public static StubServer start() {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            StubServer stub = new StubServer(http);
            http.createContext("/", stub);
            http.start();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(stub.port()));
            System.setProperty("http.nonProxyHosts", "");
            return stub;
        } catch (IOException e) {
            throw new IllegalStateException("stub server could not start", e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The last SMS code issued for this phone (as the phone would show it), or null. */
    public synchronized String lastSmsCode(String phone) {
        return store.smsCodes.get(phone);
    }

    /** Changes the version_name served at the three update URLs. */
    public synchronized void setUpdateVersion(String versionName) {
        store.update.addProperty("version_name", versionName);
    }

    /** The live object of a config file (e.g. "app_index_active.json"), for a test to change. */
    public synchronized JsonObject config(String fileName) {
        return store.configs.getAsJsonObject(fileName);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath() == null ? "/" : uri.getPath().replaceAll("/+", "/");
        Map<String, String> query = parseQuery(uri.getRawQuery());
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            Object reply = route(path, query);
            if (reply == null) {
                status = 404;
                type = "text/html; charset=utf-8";
                body = Pages.page("404", "<p>没有找到 " + Pages.esc(path) + "</p>", "").getBytes(StandardCharsets.UTF_8);
            } else if (reply instanceof byte[]) {
                type = path.endsWith(".png") ? "image/png" : "application/vnd.android.package-archive";
                body = (byte[]) reply;
            } else if (reply instanceof JsonElement) {
                body = Store.GSON.toJson((JsonElement) reply).getBytes(StandardCharsets.UTF_8);
            } else {
                type = "text/html; charset=utf-8";
                body = reply.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            type = "text/plain; charset=utf-8";
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        System.out.println("[stub server] " + status + " " + uri);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** JsonElement for the API, String for a page, byte[] for a file, null when nothing answers the path. */
    private Object route(String path, Map<String, String> q) throws IOException {
        if (path.endsWith(".png")) {
            return png(path);
        }
        if (path.endsWith(".apk")) {
            return apk();
        }
        if (path.equals("/app_config/index_tab.json")) {
            return store.indexTabs();
        }
        if (path.endsWith("/app_update.json")) {
            return store.updateInfo();
        }
        if (path.startsWith("/app_config/")) {
            return store.configs.get(path.substring("/app_config/".length()));
        }
        JsonElement json = store.api(path, q);
        if (json != null) {
            return json;
        }
        return pages.page(path, q);
    }

    /** Query values percent-decoded as UTF-8 ('+' is a space); a '%' that starts no escape stays as it is. */
    static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            map.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return map;
    }

    private static String decode(String s) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2))) {
                bytes.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else if (c == '+') {
                bytes.write(' ');
            } else {
                byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                bytes.write(b, 0, b.length);
            }
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static boolean isHex(char c) {
        return Character.digit(c, 16) >= 0;
    }

    /** A small solid PNG whose colour follows from the path, so each thumbnail differs. */
    private static byte[] png(String path) throws IOException {
        int hash = path.hashCode() * 0x9E3779B1;
        int rgb = (hash ^ hash >>> 13) & 0x9f9f9f | 0x404040;
        int width = 24;
        int height = 16;
        ByteArrayOutputStream rows = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            rows.write(0);
            for (int x = 0; x < width; x++) {
                rows.write(rgb >> 16 & 0xff);
                rows.write(rgb >> 8 & 0xff);
                rows.write(rgb & 0xff);
            }
        }
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        DeflaterOutputStream deflater = new DeflaterOutputStream(compressed);
        rows.writeTo(deflater);
        deflater.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", compressed.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(typeBytes);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** The update package: a small zip naming the version that the update info currently offers. */
    private byte[] apk() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        zip.putNextEntry(new ZipEntry("version.txt"));
        zip.write(store.update.get("version_name").getAsString().getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
        zip.close();
        return out.toByteArray();
    }
}
