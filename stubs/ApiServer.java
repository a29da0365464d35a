import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * Stand-in for the app's API server: GET /p answers the file DIR/p (404 when there is none),
 * POST /p stores the body as DIR/p. Run: java stubs/ApiServer.java PORT DIR
 */
public class ApiServer {

    public static void main(String[] args) throws IOException {
        final Path dir = Paths.get(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            Path file = dir.resolve(exchange.getRequestURI().getPath().substring(1));
            byte[] body = new byte[0];
            int status = 200;
            if ("POST".equals(exchange.getRequestMethod())) {
                Files.createDirectories(file.getParent());
                Files.copy(exchange.getRequestBody(), file, StandardCopyOption.REPLACE_EXISTING);
            } else if (Files.isRegularFile(file)) {
                body = Files.readAllBytes(file);
            } else {
                status = 404;
            }
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }
}
