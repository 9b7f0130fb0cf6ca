// Replacement for the app's backend server: one HTTP request and its answer.
package com.evdavia.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Exchange {

    final HttpExchange http;
    final String method;
    /** the decoded path segments after the handler's prefix */
    final List<String> segments = new ArrayList<>();
    private byte[] body;
    private boolean answered;

    Exchange(HttpExchange http, String prefix) {
        this.http = http;
        this.method = http.getRequestMethod().toUpperCase();
        String path = http.getRequestURI().getPath();
        String rest = path.length() > prefix.length() ? path.substring(prefix.length()) : "";
        for (String segment : rest.split("/")) {
            if (!segment.isEmpty()) segments.add(segment);
        }
    }

    boolean answered() {
        return answered;
    }

    String header(String name) {
        return http.getRequestHeaders().getFirst(name);
    }

    /** segments.size() == n and each given segment (null = any) matches */
    boolean is(String method, String... pattern) {
        if (!this.method.equals(method) || segments.size() != pattern.length) return false;
        for (int i = 0; i < pattern.length; i++) {
            if (pattern[i] != null && !pattern[i].equals(segments.get(i))) return false;
        }
        return true;
    }

    boolean pathIs(String... pattern) {
        if (segments.size() != pattern.length) return false;
        for (int i = 0; i < pattern.length; i++) {
            if (pattern[i] != null && !pattern[i].equals(segments.get(i))) return false;
        }
        return true;
    }

    byte[] body() throws IOException {
        if (body == null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = http.getRequestBody()) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
            }
            body = out.toByteArray();
        }
        return body;
    }

    /** the JSON body, or null when there is none or it is not JSON */
    JsonElement json() throws IOException {
        String text = new String(body(), StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) return null;
        try {
            return new JsonParser().parse(text);
        } catch (JsonParseException e) {
            return null;
        }
    }

    JsonObject jsonObject() throws IOException {
        JsonElement json = json();
        return json != null && json.isJsonObject() ? json.getAsJsonObject() : null;
    }

    /** an application/x-www-form-urlencoded body */
    Map<String, String> form() throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        String text = new String(body(), StandardCharsets.UTF_8);
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int equals = pair.indexOf('=');
            String name = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            fields.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return fields;
    }

    void json(int status, JsonElement json) throws IOException {
        send(status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    void error(int status, String message) throws IOException {
        JsonObject json = new JsonObject();
        json.addProperty("error", message);
        json(status, json);
    }

    void noContent() throws IOException {
        answered = true;
        http.sendResponseHeaders(204, -1);
        http.close();
    }

    void send(int status, String contentType, byte[] bytes) throws IOException {
        answered = true;
        http.getResponseHeaders().set("Content-Type", contentType);
        if ("HEAD".equals(method)) {
            http.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
            http.sendResponseHeaders(status, -1);
            http.close();
            return;
        }
        http.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = http.getResponseBody()) {
            out.write(bytes);
        }
    }
}
