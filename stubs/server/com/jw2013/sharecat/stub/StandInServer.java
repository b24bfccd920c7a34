/*
 * Stand-in for the app's servers, on 127.0.0.1 (Config points there): the backend's SMS-code,
 * login, orders and feedback endpoints, OSS object storage, and the WebSocket relay that carries
 * a helper's strokes. The SMS gateway is this log: each code made is printed, not texted.
 * Compiled for tests and runs only, never into the app.
 */
package com.jw2013.sharecat.stub;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;

public class StandInServer {
    public static final String HOST = "127.0.0.1";
    public static final int HTTP_PORT = 8090;
    public static final int SOCKET_PORT = 8091;

    private static StandInServer running;

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, List<Object>> ordersByPhone;
    /** SMS codes by phone number. */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** Phone numbers by token. */
    private final Map<String, String> phoneByToken = new ConcurrentHashMap<>();
    /** Each login request received, as its JSON. */
    public final List<JsonObject> logins = new CopyOnWriteArrayList<>();
    /** Each feedback received, as its JSON. */
    public final List<JsonObject> feedbacks = new CopyOnWriteArrayList<>();
    /** Stored objects by path ("/bucket/key"). */
    public final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private Relay relay;

    private StandInServer() throws IOException {
        try (InputStream in = StandInServer.class.getResourceAsStream("orders.json")) {
            ordersByPhone = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                    new TypeToken<Map<String, List<Object>>>() { }.getType());
        }
    }

    /** Starts the servers once in this process and returns them. */
    public static synchronized StandInServer start() throws Exception {
        if (running == null) {
            StandInServer server = new StandInServer();
            server.startServers();
            running = server;
        }
        return running;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in server: http://" + HOST + ":" + HTTP_PORT + "/ and ws://" + HOST + ":" + SOCKET_PORT + "/");
    }

    private void startServers() throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress(HOST, HTTP_PORT), 0);
        http.createContext("/sms", json(this::sms));
        http.createContext("/login", json(this::login));
        http.createContext("/orders", json(this::orders));
        http.createContext("/feedback", json(this::feedback));
        http.createContext("/", this::objectStorage);
        http.start();
        relay = new Relay();
        relay.setReuseAddr(true);
        relay.start();
        relay.started.await();
    }

    private JsonObject sms(HttpExchange exchange, JsonObject body) {
        String phone = text(body, "phoneNumber");
        if (phone.isEmpty()) {
            return error(1, "手机号不能为空");
        }
        String code = String.format("%04d", random.nextInt(10000));
        smsCodes.put(phone, code);
        System.out.println("stand-in SMS to " + phone + ": " + code);
        return error(0, null);
    }

    private JsonObject login(HttpExchange exchange, JsonObject body) {
        logins.add(body);
        String phone = text(body, "phoneNumber");
        String code = smsCodes.get(phone);
        if (code == null || !code.equals(text(body, "code"))) {
            return error(2, "验证码错误");
        }
        smsCodes.remove(phone);
        String token = UUID.randomUUID().toString();
        phoneByToken.put(token, phone);
        JsonObject user = new JsonObject();
        user.addProperty("userId", "u" + phone);
        user.addProperty("token", token);
        user.addProperty("phoneNumber", phone);
        JsonObject answer = error(0, null);
        answer.add("user", user);
        return answer;
    }

    private String userPhone(HttpExchange exchange) {
        String token = exchange.getRequestHeaders().getFirst("token");
        return token == null ? null : phoneByToken.get(token);
    }

    private JsonObject orders(HttpExchange exchange, JsonObject body) {
        String phone = userPhone(exchange);
        if (phone == null) {
            return error(401, "请先登录");
        }
        JsonObject answer = error(0, null);
        List<Object> orders = ordersByPhone.getOrDefault(phone, Collections.emptyList());
        answer.add("orderQueryResponses", gson.toJsonTree(orders));
        return answer;
    }

    /** Only a logged-in user may send feedback: others get HTTP 401 (a null answer). */
    private JsonObject feedback(HttpExchange exchange, JsonObject body) {
        if (userPhone(exchange) == null) {
            return null;
        }
        if (text(body, "feedback").isEmpty()) {
            return error(1, "反馈内容不能为空");
        }
        feedbacks.add(body);
        System.out.println("stand-in feedback: " + body);
        return error(0, null);
    }

    /** Whatever is put at a path is served back from it. */
    private void objectStorage(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("PUT".equals(exchange.getRequestMethod())) {
            objects.put(path, readAll(exchange.getRequestBody()));
            // Each PUT here gets a random UUID as its ETag, unlike OSS, whose ETag for a simple
            // upload is derived from the object's content, so equal uploads get different tags
            // here. The request is also stored without any signature or header check.
            exchange.getResponseHeaders().add("ETag", "\"" + UUID.randomUUID() + "\"");
            send(exchange, 200, new byte[0]);
        } else if ("GET".equals(exchange.getRequestMethod()) && objects.containsKey(path)) {
            send(exchange, 200, objects.get(path));
        } else {
            // Any method other than PUT or GET, such as DELETE or HEAD, and a GET of a path never
            // put, all get an empty 404 here. OSS instead serves DELETE and HEAD, and answers a
            // missing key with an XML error body.
            send(exchange, 404, new byte[0]);
        }
    }

    /** How many clients the relay has. */
    public int relayClients() {
        return relay.getConnections().size();
    }

    /** Logs a phone number in straight away and gives its token. */
    public String tokenFor(String phone) {
        String token = UUID.randomUUID().toString();
        phoneByToken.put(token, phone);
        return token;
    }

    private interface JsonHandler {
        JsonObject handle(HttpExchange exchange, JsonObject body);
    }

    private HttpHandler json(JsonHandler handler) {
        return exchange -> {
            String text = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            JsonObject body = text.isEmpty() ? new JsonObject() : gson.fromJson(text, JsonObject.class);
            JsonObject answer = handler.handle(exchange, body);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            send(exchange, answer == null ? 401 : 200,
                    gson.toJson(answer == null ? error(401, "请先登录") : answer).getBytes(StandardCharsets.UTF_8));
        };
    }

    private static JsonObject error(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("errorCode", code);
        if (message != null) {
            answer.addProperty("message", message);
        }
        return answer;
    }

    private static String text(JsonObject body, String name) {
        return body.has(name) && !body.get(name).isJsonNull() ? body.get(name).getAsString().trim() : "";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Sends each frame that one client sends to every other client. */
    private static class Relay extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);

        Relay() {
            super(new InetSocketAddress(HOST, SOCKET_PORT));
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            List<WebSocket> others = new ArrayList<>(getConnections());
            others.remove(conn);
            broadcast(message, others);
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            ex.printStackTrace();
        }
    }
}
