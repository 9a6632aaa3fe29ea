package com.galvavex.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the app's backend, which can't be had here. It answers by path alone, whatever the
 * host the app wrote, on a free port of 127.0.0.1, and keeps its state (first read from a JSON data
 * file) in memory. Paths it does not serve answer code 20003.
 */
public class StandInServer {
    public static final String DEFAULT_DATA = "stubs/server/data.json";

    private final HttpServer server;
    final JSONObject state;

    public StandInServer(File dataFile) throws IOException {
        state = JSON.parseObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base URL to give the app as the system property galvavex.server. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject answer = new JSONObject();
        answer.put("code", 20003);
        answer.put("message", "没有这个接口: " + exchange.getRequestURI().getPath());
        byte[] body = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
