/*
 * Stand-in for the ad service that the SDKs call (the BrateLio server, mbstph.php, the stat and
 * icon urls); it is not that service. For each request it answers with the file at the request's
 * path in its data folder (404 when there is none) and appends the request (method, host, path,
 * query, form body) to its log. It listens on 127.0.0.1 at the port of the JVM's http.proxyPort
 * (18080 when unset): the test JVM's -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=... (surefire's
 * argLine) sends the code's plain http urls to it, with their hosts and paths unchanged.
 *
 * Alone: java stubs/adserver/AdServer.java <data folder> <log file>
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.List;

public final class AdServer {
    private static final int PORT = Integer.getInteger("http.proxyPort", 18080);
    private final HttpServer server;
    private final File data;
    private final File log;

    public AdServer(File data, File log) throws IOException {
        this.data = data;
        this.log = log;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String query = exchange.getRequestURI().getRawQuery();
        String line = exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Host")
                + exchange.getRequestURI().getRawPath() + (query == null ? "" : "?" + query) + " " + body + "\n";
        synchronized (this) {
            Files.writeString(log.toPath(), line, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
        File file = new File(data, exchange.getRequestURI().getPath());
        if (file.isFile()) {
            byte[] answer = Files.readAllBytes(file.toPath());
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        } else {
            exchange.sendResponseHeaders(404, -1);
        }
        exchange.close();
    }

    /** The requests logged so far, a line each. */
    public synchronized List<String> requests() throws IOException {
        return log.exists() ? Files.readAllLines(log.toPath()) : List.of();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new AdServer(new File(args[0]), new File(args[1]));
    }
}
