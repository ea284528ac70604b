/*
 * Stands in for the app's version server (the clientService string), the product's backend, which
 * can't be had here. On the JDK's built-in HTTP server, on localhost only:
 * - POST /clientService with method=version_upgrade compares the posted version with the newest one
 *   it is given: an older one gets state "1" with msg, version, info, upgrade_url and is_constraint;
 *   an equal or newer one gets state "0" with a msg. Any other method gets an error answer.
 * - GET /package.apk serves the newest package.
 *
 * java stubs/server/stub/VersionServer.java <versionCode> <versionName> <info> <is_constraint 0|1> <package file>
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class VersionServer {
    /** The port that the app's clientService string names. */
    public static final int PORT = 18261;

    /** A server not yet started, so that a caller may give it an executor first. */
    public static HttpServer create(int versionCode, String versionName, String info, String isConstraint,
                                    File apk) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/clientService", exchange -> {
            Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(),
                    StandardCharsets.UTF_8));
            if (!"version_upgrade".equals(form.get("method"))) {
                answer(exchange, 400, "{\"state\":\"-1\",\"msg\":" + quote("unknown method: " + form.get("method")) + "}");
                return;
            }
            int posted;
            try {
                posted = Integer.parseInt(form.get("version"));
            } catch (NumberFormatException e) {
                answer(exchange, 400, "{\"state\":\"-1\",\"msg\":" + quote("bad version: " + form.get("version")) + "}");
                return;
            }
            if (posted >= versionCode) {
                answer(exchange, 200, "{\"state\":\"0\",\"msg\":\"已是最新版本\"}");
                return;
            }
            answer(exchange, 200, "{\"state\":\"1\",\"msg\":\"发现新版本\",\"version\":" + quote(versionName)
                    + ",\"info\":" + quote(info) + ",\"upgrade_url\":" + quote("http://localhost:" + PORT + "/package.apk")
                    + ",\"is_constraint\":" + quote(isConstraint) + "}");
        });
        server.createContext("/package.apk", exchange -> {
            if (!apk.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            exchange.sendResponseHeaders(200, apk.length());
            try (OutputStream out = exchange.getResponseBody()) {
                Files.copy(apk.toPath(), out);
            }
        });
        return server;
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String quote(String text) {
        StringBuilder json = new StringBuilder("\"");
        for (char c : String.valueOf(text).toCharArray()) {
            if (c == '"' || c == '\\') {
                json.append('\\').append(c);
            } else if (c < ' ') {
                json.append(String.format("\\u%04x", (int) c));
            } else {
                json.append(c);
            }
        }
        return json.append('"').toString();
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 5) {
            System.err.println("usage: VersionServer <versionCode> <versionName> <info> <is_constraint 0|1> <package file>");
            System.exit(2);
        }
        create(Integer.parseInt(args[0]), args[1], args[2], args[3], new File(args[4])).start();
        System.out.println("Version server on http://localhost:" + PORT + "/clientService, newest version "
                + args[0] + " (" + args[1] + ")");
    }
}
