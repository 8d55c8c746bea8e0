package newsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Stand-in for the news server (configuration files, feeds, weather, video feeds, kill switch,
 * recommendations): serves the files of a folder on loopback. A request (GET or POST, its query
 * ignored) names a file by its path under the folder, or else "path.json" (so a path may leave
 * out the extension); a trailing "/" is ignored. Anything else is a 404.
 * The files in stubs/newsserver/files are what the app needs to start and show a section; their
 * URLs name this server at its default port, the one res/values/config.xml points the app at.
 */
public final class NewsServer {
    public static final int DEFAULT_PORT = 8089;
    public static final String DEFAULT_ROOT = "stubs/newsserver/files";

    private NewsServer() {
    }

    /**
     * Arguments: [port [folder]], by default 8089 and stubs/newsserver/files (from the project root).
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File root = new File(args.length > 1 ? args[1] : DEFAULT_ROOT);
        HttpServer server = start(port, root);
        System.out.println("News server on http://127.0.0.1:" + server.getAddress().getPort() + "/ serving " + root.getAbsolutePath());
    }

    /**
     * Starts serving root on 127.0.0.1 at port (0: any free port); stop the returned server when done.
     */
    public static HttpServer start(int port, File root) throws IOException {
        Path base = root.toPath().toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                serve(exchange, base);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static void serve(HttpExchange exchange, Path base) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        Path file = base.resolve(path).normalize();
        if (!Files.isRegularFile(file)) {
            file = base.resolve(path + ".json").normalize();
        }
        if (!file.startsWith(base) || !Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        byte[] body = Files.readAllBytes(file);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
