/*
 * Stand-in for the image tile server: an HTTP server on 127.0.0.1 with a free port that answers
 * <url>L{order:02d}/R{row:08x}/C{col:08x}.png (L{order}/R{row}/C{col}.png without hex naming) and
 * <url>logo.png with the placeholder PNG it ships, 404 for anything else, and records each request.
 * The library reaches it through GMapShared.setServerUrl(url()).
 */
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public final class TileServer {

    private static final Pattern HEX_TILE = Pattern.compile("/L\\d{2}/R[0-9a-f]{8}/C[0-9a-f]{8}\\.png");
    private static final Pattern DECIMAL_TILE = Pattern.compile("/L(0|[1-9]\\d*)/R(0|[1-9]\\d*)/C(0|[1-9]\\d*)\\.png");

    private final byte[] placeholder;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final List<String> requests = new ArrayList<>();
    private volatile boolean hex = true;

    public TileServer() throws IOException {
        placeholder = readResource("placeholder.png");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                synchronized (requests) {
                    requests.add(path);
                }
                boolean found = path.equals("/logo.png") || (hex ? HEX_TILE : DECIMAL_TILE).matcher(path).matches();
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                exchange.sendResponseHeaders(found ? 200 : 404, found ? placeholder.length : -1);
                OutputStream body = exchange.getResponseBody();
                if (found) {
                    body.write(placeholder);
                }
                body.close();
            }
        });
        server.setExecutor(executor);
        server.start();
    }

    /** The URL to hand GMapShared.setServerUrl, ending in "/". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Tile names as the spec's isHex says: hex (the default) or decimal. */
    public void setHex(boolean hex) {
        this.hex = hex;
    }

    /** The paths asked for so far, in order. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private static byte[] readResource(String name) throws IOException {
        try (InputStream in = TileServer.class.getClassLoader().getResourceAsStream(name)) {
            return in.readAllBytes();
        }
    }
}
