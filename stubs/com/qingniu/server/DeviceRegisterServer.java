// Stand-in for the maker's device-registration server: a JDK HTTP server on loopback that keeps what it is sent.
package com.qingniu.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * POST a flat JSON object {"appId","mac","modelId"} (string values) to any path. All three present and
 * non-empty: kept, 200 {"code":"200"}. Otherwise 400 and not kept. Other methods: 405.
 * Uses only the JDK, so it runs outside Android: java com.qingniu.server.DeviceRegisterServer [port].
 */
public class DeviceRegisterServer {
    private static final String[] FIELDS = {"appId", "mac", "modelId"};
    private final HttpServer server;
    private final List<Map<String, String>> registrations = new ArrayList<>();

    private DeviceRegisterServer(HttpServer server) {
        this.server = server;
    }

    /**
     * Binds 127.0.0.1:port; port 0 picks a free one.
     */
    public static DeviceRegisterServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        DeviceRegisterServer server = new DeviceRegisterServer(http);
        http.createContext("/", server::handle);
        http.start();
        return server;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * A copy of the registrations kept so far, in arrival order.
     */
    public synchronized List<Map<String, String>> getRegistrations() {
        return new ArrayList<>(registrations);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                reply(exchange, 405, "{\"code\":\"405\"}");
                return;
            }
            String body = readBody(exchange.getRequestBody());
            Map<String, String> registration = new LinkedHashMap<>();
            for (String field : FIELDS) {
                String value = stringField(body, field);
                if (value == null || value.isEmpty()) {
                    reply(exchange, 400, "{\"code\":\"400\"}");
                    return;
                }
                registration.put(field, value);
            }
            synchronized (this) {
                registrations.add(registration);
            }
            reply(exchange, 200, "{\"code\":\"200\"}");
        } finally {
            exchange.close();
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    /**
     * The string value of a top-level key in flat JSON, unescaped; null when absent or not a string.
     */
    private static String stringField(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        if (!m.find()) {
            return null;
        }
        String raw = m.group(1);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < raw.length(); i++) {
            char c = raw.charAt(i);
            if (c != '\\' || i + 1 >= raw.length()) {
                sb.append(c);
                continue;
            }
            char e = raw.charAt(++i);
            switch (e) {
                case 'n': sb.append('\n'); break;
                case 't': sb.append('\t'); break;
                case 'r': sb.append('\r'); break;
                case 'b': sb.append('\b'); break;
                case 'f': sb.append('\f'); break;
                case 'u':
                    if (i + 4 < raw.length()) {
                        sb.append((char) Integer.parseInt(raw.substring(i + 1, i + 5), 16));
                        i += 4;
                    }
                    break;
                default: sb.append(e);
            }
        }
        return sb.toString();
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        DeviceRegisterServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("DeviceRegisterServer listening on http://127.0.0.1:" + server.getPort() + "/");
    }
}
