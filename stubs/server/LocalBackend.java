/*
 * Stand-in for the app's back ends, which can't be had here. One small HTTP server on every
 * 127.0.0.1 port that the URL setting (R.raw.app) names.
 * - Own data (patients, records, follow-up, prescriptions, schedule, ...): a working replacement that
 *   keeps in memory what the app sends and lists and returns it again, in the envelopes the app
 *   reads (HttpResult {succeed, resultStatus, reason, data}; MedChartHttpJsonResult {result, reason, obj}
 *   on the follow-up host).
 * - Sign-in issues a token; own-data routes want it in X-User-Token or sessionKey.
 * - Config, ads, billing (always unpaid), push and analytics: plain stand-ins.
 * Routes are declared in ROUTES below; a path no route knows answers 404.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class LocalBackend {

    /**
     * One route a line: setting key of the host, verb, path pattern, action, collection, key field.
     * Actions: save (store the body, give it an id), get (one by the key field), page (the ones whose
     * fields equal the path's named values, paged), delete, login, logout, user, none (stand-in: data null),
     * list0 (stand-in: empty list).
     */
    static final String[] ROUTES = {
            // sign-in stand-in (user centre)
            "url.user_center POST /user/login login users",
            "url.user_center POST /user/logout logout users",
            "url.user_center GET /user/info user users",
            "url.user_center GET /user/info/status user users",
            "url.user_center GET /user/session/anonymous none -",
            // patients
            "url.patient_base POST /patient/by_component save patient",
            "url.patient_base POST /patient/by_component_precheck none patient",
            "url.patient_base GET /patient/{folderId}/{pageIndex}/{pageSize} page patient",
            "url.patient_base GET /patient/list/status/{status}/{pageIndex}/{pageSize} page patient",
            "url.patient_base GET /patient/{id} get patient id",
            "url.patient_base GET /patient/guide none -",
            "url.patient_base GET /patient/tag/list/all list0 -",
            "url.patient_base GET /patient/status/list list0 -",
            // records of a patient (content host)
            "url.patient_content_base POST /patient/{patientId}/{recordUid} save record",
            "url.patient_content_base GET /patient/{patientId}/{pageIndex}/{pageSize} page record",
            "url.patient_content_base GET /patient/{containerId}/data/{recordUid} get record recordUid",
            "url.patient_content_base DELETE /patient/{containerId}/{recordUid} delete record recordUid",
            // schedule
            "url.schedule POST /schedule save schedule",
            "url.schedule GET /schedule/{id} get schedule id",
            "url.schedule PUT /schedule/{id} save schedule",
            "url.schedule DELETE /schedule/{id} delete schedule id",
            // config centre and other stand-ins
            "url.config_center GET /api/direct/train/config/list list0 -",
            "url.config_center POST /api/direct/train/user/config none -",
            "url.config_center DELETE /api/direct/train/user/config none -",
    };

    private final Gson gson = new Gson();
    private final List<HttpServer> servers = new ArrayList<>();
    private final Map<String, List<JsonObject>> store = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> sessions = new ConcurrentHashMap<>();
    /** setting key → port, from the URL setting */
    private final Map<String, Integer> ports = new HashMap<>();

    private LocalBackend() {
    }

    /** Starts one server for every 127.0.0.1 http port that a key of the setting names. */
    public static LocalBackend start(Properties settings) throws IOException {
        LocalBackend backend = new LocalBackend();
        Map<Integer, List<String>> keysByPort = new LinkedHashMap<>();
        for (String key : settings.stringPropertyNames()) {
            String value = settings.getProperty(key, "");
            if (!value.startsWith("http://127.0.0.1:")) {
                continue;
            }
            int port = URI.create(value).getPort();
            backend.ports.put(key, port);
            keysByPort.computeIfAbsent(port, p -> new ArrayList<>()).add(key);
        }
        for (Map.Entry<Integer, List<String>> entry : keysByPort.entrySet()) {
            final Set<String> keys = new java.util.HashSet<>(entry.getValue());
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", entry.getKey()), 0);
            server.createContext("/", exchange -> backend.handle(keys, exchange));
            server.start();
            backend.servers.add(server);
        }
        return backend;
    }

    public void stop() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
    }

    private void handle(Set<String> hostKeys, HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (exchange.getRequestMethod().equals("GET") && (path.endsWith(".html") || path.startsWith("/static"))) {
                send(exchange, 200, "text/html", "<html><body><h1>" + path + "</h1></body></html>");
                return;
            }
            for (String line : ROUTES) {
                String[] r = line.split(" ");
                if (!hostKeys.contains(r[0]) || !r[1].equals(exchange.getRequestMethod())) {
                    continue;
                }
                Map<String, String> params = match(r[2], path);
                if (params == null) {
                    continue;
                }
                params.putAll(query(exchange.getRequestURI().getRawQuery()));
                JsonElement body = readBody(exchange);
                boolean followupHost = hostKeys.contains("url.follow_up");
                if (!r[3].equals("login") && !r[0].equals("url.user_center") && !r[0].equals("url.config_center")
                        && session(exchange, params) == null) {
                    reply(exchange, followupHost, false, 401, "session invalid", JsonNull.INSTANCE);
                    return;
                }
                JsonElement data = act(r[3], r[4], r.length > 5 ? r[5] : null, params, body, exchange);
                if (data == null) {
                    reply(exchange, followupHost, false, 404, "not found", JsonNull.INSTANCE);
                } else {
                    reply(exchange, followupHost, true, 200, null, data);
                }
                return;
            }
            send(exchange, 404, "text/plain", "no route " + exchange.getRequestMethod() + " " + path);
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    private JsonElement act(String action, String collection, String keyField, Map<String, String> params,
                            JsonElement body, HttpExchange exchange) {
        List<JsonObject> docs = store.computeIfAbsent(collection, c -> new ArrayList<>());
        switch (action) {
            case "login": {
                JsonObject user = body != null && body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
                String token = UUID.randomUUID().toString();
                if (!user.has("userId")) {
                    user.addProperty("userId", UUID.nameUUIDFromBytes(String.valueOf(user.get("mobile")).getBytes(StandardCharsets.UTF_8)).toString());
                }
                user.addProperty("userToken", token);
                user.addProperty("sessionKey", token);
                sessions.put(token, user);
                return user;
            }
            case "logout":
                String token = exchange.getRequestHeaders().getFirst("X-User-Token");
                if (token != null) {
                    sessions.remove(token);
                }
                return JsonNull.INSTANCE;
            case "user": {
                JsonObject user = session(exchange, params);
                return user == null ? null : user;
            }
            case "save": {
                JsonObject doc = body != null && body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
                for (Map.Entry<String, String> p : params.entrySet()) {
                    if (!doc.has(p.getKey())) {
                        doc.addProperty(p.getKey(), p.getValue());
                    }
                }
                if (!doc.has("id")) {
                    doc.addProperty("id", UUID.randomUUID().toString());
                }
                synchronized (docs) {
                    docs.removeIf(d -> d.get("id").equals(doc.get("id")));
                    docs.add(doc);
                }
                return doc;
            }
            case "get":
                synchronized (docs) {
                    for (JsonObject d : docs) {
                        if (d.has(keyField) && d.get(keyField).getAsString().equals(params.get(keyField))) {
                            return d;
                        }
                    }
                }
                return null;
            case "delete":
                synchronized (docs) {
                    docs.removeIf(d -> d.has(keyField) && d.get(keyField).getAsString().equals(params.get(keyField)));
                }
                return JsonNull.INSTANCE;
            case "page": {
                JsonArray page = new JsonArray();
                int index = Integer.parseInt(params.getOrDefault("pageIndex", "0"));
                int size = Integer.parseInt(params.getOrDefault("pageSize", "20"));
                int skip = index * size;
                synchronized (docs) {
                    for (JsonObject d : docs) {
                        if (matchesFields(d, params) && skip-- <= 0 && page.size() < size) {
                            page.add(d);
                        }
                    }
                }
                return page;
            }
            case "list0":
                return new JsonArray();
            default:
                return JsonNull.INSTANCE;
        }
    }

    /** A doc matches when each named path value that the doc also holds is equal. */
    private static boolean matchesFields(JsonObject doc, Map<String, String> params) {
        for (Map.Entry<String, String> p : params.entrySet()) {
            if (p.getKey().startsWith("page") || !doc.has(p.getKey()) || doc.get(p.getKey()).isJsonNull()) {
                continue;
            }
            if (!doc.get(p.getKey()).getAsString().equals(p.getValue())) {
                return false;
            }
        }
        return true;
    }

    private JsonObject session(HttpExchange exchange, Map<String, String> params) {
        String token = exchange.getRequestHeaders().getFirst("X-User-Token");
        if (token == null) {
            token = exchange.getRequestHeaders().getFirst("sessionKey");
        }
        if (token == null) {
            token = params.get("sessionKey");
        }
        return token == null ? null : sessions.get(token);
    }

    private void reply(HttpExchange exchange, boolean medChart, boolean ok, int status, String reason,
                       JsonElement data) throws IOException {
        JsonObject envelope = new JsonObject();
        if (medChart) {
            envelope.addProperty("result", ok);
            envelope.addProperty("reason", reason == null ? "" : reason);
            envelope.add("obj", data);
        } else {
            envelope.addProperty("succeed", ok);
            envelope.addProperty("resultStatus", status);
            envelope.addProperty("reason", reason);
            envelope.add("data", data);
        }
        send(exchange, 200, "application/json", gson.toJson(envelope));
    }

    /** Path pattern "/a/{x}/b" against a path: the named values, or null when it doesn't match. */
    static Map<String, String> match(String pattern, String path) {
        String[] p = pattern.split("/");
        String[] s = path.split("/");
        if (p.length != s.length) {
            return null;
        }
        Map<String, String> values = new HashMap<>();
        for (int i = 0; i < p.length; i++) {
            if (p[i].startsWith("{")) {
                values.put(p[i].substring(1, p[i].length() - 1), s[i]);
            } else if (!p[i].equals(s[i])) {
                return null;
            }
        }
        return values;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> values = new HashMap<>();
        if (raw == null) {
            return values;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return values;
    }

    /** A JSON body, a form body as an object, or null. */
    private static JsonElement readBody(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        String text = new String(out.toByteArray(), StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            return null;
        }
        if (text.startsWith("{") || text.startsWith("[")) {
            return JsonParser.parseString(text);
        }
        JsonObject form = new JsonObject();
        for (Map.Entry<String, String> e : query(text).entrySet()) {
            form.addProperty(e.getKey(), e.getValue());
        }
        return form;
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
