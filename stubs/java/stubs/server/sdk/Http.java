/* Stand-in for the SDK's servers (SDK REST server + notification websocket, and the low SDK's call gateway), which can't be had here: see SdkServer. */
package stubs.server.sdk;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the SDK's REST server and call gateway (see SdkServer): one HTTP exchange, with
 * the path split into segments (a leading REST version segment such as "v1.2" dropped), the decoded query,
 * the body, and the replies the clients read.
 */
final class Http {

    /** Thrown by a handler to end the exchange: an HTTP code other than 200, or an envelope status. */
    static final class Fail extends RuntimeException {
        final int http;
        final int status;

        Fail(int http, int status, String message) {
            super(message);
            this.http = http;
            this.status = status;
        }

        /** HTTP 200 with {status, message}: the client's onRequestFailed(status, message). */
        static Fail status(int status, String message) {
            return new Fail(200, status, message);
        }

        static Fail http(int http, String message) {
            return new Fail(http, http, message);
        }
    }

    final HttpExchange ex;
    final String method;
    final List<String> path = new ArrayList<>();
    final Map<String, String> query = new HashMap<>();
    final byte[] body;

    Http(HttpExchange ex) throws IOException {
        this.ex = ex;
        method = ex.getRequestMethod().toUpperCase();
        for (String s : ex.getRequestURI().getRawPath().split("/")) {
            if (!s.isEmpty()) path.add(URLDecoder.decode(s, StandardCharsets.UTF_8));
        }
        if (!path.isEmpty() && path.get(0).matches("v\\d.*")) path.remove(0);
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
    }

    /** The path after the version segment, as "/a/b/c". */
    String route() {
        return "/" + String.join("/", path);
    }

    String q(String key) {
        String v = query.get(key);
        return v == null || v.isEmpty() ? null : v;
    }

    String need(String key) {
        String v = q(key);
        if (v == null) throw Fail.status(15, "missing parameter " + key);
        return v;
    }

    String header(String name) {
        return ex.getRequestHeaders().getFirst(name);
    }

    String text() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** The body as a JSON object; an empty body gives an empty object. */
    JsonObject json() {
        String t = text().trim();
        if (t.isEmpty()) return new JsonObject();
        try {
            JsonElement e = JsonParser.parseString(t);
            if (e.isJsonObject()) return e.getAsJsonObject();
        } catch (RuntimeException ignored) {
            // reported below
        }
        throw Fail.status(16, "body is not a JSON object");
    }

    void send(int code, String contentType, byte[] data) throws IOException {
        if (contentType != null) ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    void json(int code, JsonElement e) throws IOException {
        send(code, "application/json; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The SDK REST envelope: {status, message, result}. */
    void envelope(int http, int status, String message, JsonObject result) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        if (result != null) o.add("result", result);
        json(http, o);
    }

    void ok(JsonObject result) throws IOException {
        envelope(200, 0, "success", result);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
