/*
 * Stand-in for the traffic server behind the B2C session URL, which GTrafficManager asks for link
 * traffic values: a small HTTP server on 127.0.0.1 with a free port. It holds the values it is
 * started with, per request type ("max", "pane"), and accepts one token.
 */
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TrafficServer implements AutoCloseable {

    private final HttpServer server;
    private final Map<String, Map<Integer, Integer>> values;
    private final String token;
    /** The link ids of each request with the right token, in order. */
    public final List<List<Integer>> asked = Collections.synchronizedList(new ArrayList<List<Integer>>());
    /** The request type of each of those requests. */
    public final List<String> types = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Answers GET ?type=T&links=a,b,... with the JSON object {"a": value, ...} of the links it
     * holds for type T, given "Authorization: Bearer <token>"; a wrong token gets 401.
     */
    public TrafficServer(Map<String, Map<Integer, Integer>> values, String token) throws IOException {
        this.values = values;
        this.token = token;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void answer(HttpExchange exchange) throws IOException {
        if (!("Bearer " + token).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            exchange.sendResponseHeaders(401, -1);
            exchange.close();
            return;
        }
        Map<String, String> query = new HashMap<>();
        for (String pair : exchange.getRequestURI().getQuery().split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(parts[0], parts[1]);
        }
        Map<Integer, Integer> held = values.get(query.get("type"));
        if (held == null) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        List<Integer> links = new ArrayList<>();
        StringBuilder json = new StringBuilder("{");
        for (String id : query.get("links").split(",")) {
            int link = Integer.parseInt(id);
            links.add(link);
            if (held.containsKey(link)) {
                json.append(json.length() > 1 ? "," : "").append('"').append(link).append("\":").append(held.get(link));
            }
        }
        asked.add(links);
        types.add(query.get("type"));
        byte[] body = json.append('}').toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
