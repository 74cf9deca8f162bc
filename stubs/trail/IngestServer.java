package trail;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the analytics ingest server that app.trail.UploadScheduler posts to: listens on
 * 127.0.0.1 on a free port, accepts a POST to /ingest that carries its key and secret, keeps the
 * body, and refuses any other request. Point a run at it with the system property trail.endpoint.
 */
public final class IngestServer {

    private final String key;
    private final String secret;
    private final List<String> received = new CopyOnWriteArrayList<>();
    private final AtomicInteger refused = new AtomicInteger();
    private final HttpServer server;

    public IngestServer(String key, String secret) throws IOException {
        this.key = key;
        this.secret = secret;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/ingest", this::handle);
        server.start();
    }

    public String getEndpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/ingest";
    }

    /**
     * The bodies of the accepted uploads, oldest first.
     */
    public List<String> getReceived() {
        return received;
    }

    /**
     * How many requests it refused.
     */
    public int getRefused() {
        return refused.get();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        var headers = exchange.getRequestHeaders();
        int status;
        if (!"POST".equals(exchange.getRequestMethod())) {
            status = 405;
        } else if (!key.equals(headers.getFirst("X-Trail-Key")) || !secret.equals(headers.getFirst("X-Trail-Secret"))) {
            status = 401;
        } else {
            received.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            status = 200;
        }
        if (status != 200) {
            refused.incrementAndGet();
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }
}
