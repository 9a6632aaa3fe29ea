package com.galvavex.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend, which can't be had here. It answers by path alone (case aside),
 * whatever the host the app wrote, on a free port of 127.0.0.1, and keeps its state (first read
 * from a JSON data file) in memory. Every answer is the envelope {"code","message","data"} computed
 * from that state and the request. Paths other than the open ones need the token that login hands
 * out (code 10003 without it); paths it does not serve answer code 20003. Uploaded files are kept
 * and served back under /files/. What the real backend would send to a phone is printed here.
 */
public class StandInServer {
    public static final String DEFAULT_DATA = "stubs/server/data.json";

    /** Answers one path: the envelope to send, or a String sent as an HTML page. */
    public interface Route {
        Object answer(Call call);
    }

    /** A refusal: the code and message the app reads. */
    public static class Refusal extends RuntimeException {
        final int code;

        public Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One request: its parameters (query, form or multipart), files and the signed-in user. */
    public class Call {
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();
        public final Map<String, String> fileNames = new HashMap<>();
        JSONObject user;

        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        /** A parameter the path can't do without: code 10001 when it is empty. */
        public String need(String name) {
            String value = param(name);
            if (value.isEmpty()) {
                throw new Refusal(10001, "缺少参数 " + name);
            }
            return value;
        }

        public JSONObject user() {
            return user;
        }

        public StandInServer server() {
            return StandInServer.this;
        }
    }

    private final HttpServer server;
    public final JSONObject state;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Route> openRoutes = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();

    public StandInServer(File dataFile) throws IOException {
        state = JSON.parseObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        UserPaths.register(this);
        CasePaths.register(this);
        LabelPaths.register(this);
        PatientPaths.register(this);
        RecordPaths.register(this);
        ChatPaths.register(this);
        MinePaths.register(this);
        SchedulePaths.register(this);
        ToolPaths.register(this);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** The base URL to give the app as the system property galvavex.server. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Serves a path to signed-in users only. */
    public void route(String path, Route route) {
        routes.put(path.toLowerCase(), route);
    }

    /** Serves a path without a token (login, register, password reset). */
    public void open(String path, Route route) {
        openRoutes.put(path.toLowerCase(), route);
    }

    public static JSONObject ok(Object data) {
        JSONObject answer = new JSONObject(true);
        answer.put("code", 0);
        answer.put("message", "");
        answer.put("data", data);
        return answer;
    }

    public static JSONObject ok(Object data, String message) {
        return ok(data).fluentPut("message", message);
    }

    /** Hands out a new token for the user. */
    public String signIn(JSONObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user.getString("userid"));
        return token;
    }

    public void signOut(String token) {
        tokens.remove(token);
    }

    public JSONArray list(String name) {
        JSONArray list = state.getJSONArray(name);
        if (list == null) {
            list = new JSONArray();
            state.put(name, list);
        }
        return list;
    }

    /** The entry of a list whose field has the value, or null. */
    public JSONObject find(String list, String field, String value) {
        return find(list(list), field, value);
    }

    public static JSONObject find(JSONArray list, String field, String value) {
        for (Object item : list) {
            if (value.equals(((JSONObject) item).getString(field))) {
                return (JSONObject) item;
            }
        }
        return null;
    }

    /** The entry of a list whose field has the value; code 20003 with the message when there is none. */
    public JSONObject find(String list, String field, String value, String missing) {
        JSONObject entry = find(list, field, value);
        if (entry == null) {
            throw new Refusal(20003, missing);
        }
        return entry;
    }

    /** Every entry of a list whose field has the value. */
    public List<JSONObject> findAll(String list, String field, String value) {
        List<JSONObject> found = new ArrayList<>();
        for (Object item : list(list)) {
            if (value.equals(((JSONObject) item).getString(field))) {
                found.add((JSONObject) item);
            }
        }
        return found;
    }

    /** One more than the largest numeric id of a list. */
    public String nextId(String list) {
        long max = 0;
        for (Object item : list(list)) {
            max = Math.max(max, ((JSONObject) item).getLongValue("id"));
        }
        return String.valueOf(max + 1);
    }

    public static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /** Keeps an uploaded file and gives the URL that serves it back. */
    public String keep(byte[] data, String fileName) {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        String name = UUID.randomUUID().toString().replace("-", "") + (dot < 0 ? "" : fileName.substring(dot));
        files.put(name, data);
        return baseUrl() + "/files/" + name;
    }

    /** What the real backend would send to a phone: printed on the console, so a run or a test can read it. */
    public void say(String line) {
        System.out.println("[stand-in] " + line);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/files/") && files.containsKey(path.substring(7))) {
            send(exchange, files.get(path.substring(7)), "application/octet-stream");
            return;
        }
        Object answer;
        try {
            Call call = read(exchange);
            String key = path.toLowerCase();
            Route route = openRoutes.get(key);
            if (route == null) {
                route = routes.get(key);
                if (route == null) {
                    say("not served: " + path);
                    throw new Refusal(20003, "没有这个接口: " + path);
                }
                String userid = tokens.get(call.param("token"));
                if (userid == null) {
                    throw new Refusal(10003, "登录已过期，请重新登录");
                }
                call.user = find("users", "userid", userid);
            }
            synchronized (this) {
                answer = route.answer(call);
            }
        } catch (Refusal refusal) {
            answer = new JSONObject(true).fluentPut("code", refusal.code).fluentPut("message", refusal.getMessage());
        }
        if (answer instanceof String) {
            send(exchange, ((String) answer).getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
        } else {
            send(exchange, JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        }
    }

    private Call read(HttpExchange exchange) throws IOException {
        Call call = new Call();
        form(exchange.getRequestURI().getRawQuery(), call.params);
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            body = bytes.toByteArray();
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            multipart(body, type.substring(type.indexOf("boundary=") + 9), call);
        } else if (body.length > 0) {
            form(new String(body, StandardCharsets.UTF_8), call.params);
        }
        return call;
    }

    private static void form(String text, Map<String, String> params) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** Splits a multipart body into text fields and files. */
    private static void multipart(byte[] body, String boundary, Call call) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary.replace("\"", ""))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) {
                continue;
            }
            String head = part.substring(0, headEnd);
            byte[] content = part.substring(headEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            String name = between(head, "name=\"");
            String fileName = between(head, "filename=\"");
            if (fileName != null) {
                call.files.put(name, content);
                call.fileNames.put(name, fileName);
            } else if (name != null) {
                call.params.put(name, new String(content, StandardCharsets.UTF_8));
            }
        }
    }

    private static String between(String head, String start) {
        int at = head.indexOf(start);
        return at < 0 ? null : head.substring(at + start.length(), head.indexOf('"', at + start.length()));
    }

    private static void send(HttpExchange exchange, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
