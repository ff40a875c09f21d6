import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;

/**
 * Stand-in for the hot-update server, which can't be had here.
 * Run: java stubs/UpdateServer.java PORT APPWEBID UPDATETYPE BUNDLEFILE
 */
public class UpdateServer {

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]), args[1], args[2], Paths.get(args[3]));
    }

    /** /info answers "0" when the md5 sent is the bundle's, else updateType; port 0 takes a free one. */
    public static HttpServer start(int port, String appWebId, String updateType, Path bundle) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/info", exchange -> {
            String query = "&" + exchange.getRequestURI().getQuery() + "&";
            String json = "{\"error\":true}";
            if (query.contains("&appWebId=" + appWebId + "&")) {
                String type = query.contains("&md5=" + md5(bundle) + "&") ? "0" : updateType;
                json = "{\"error\":false,\"webObj\":{\"updateType\":\"" + type + "\"},\"patchObj\":{\"url\":\"http://localhost:"
                        + exchange.getLocalAddress().getPort() + "/bundle\"}}";
            }
            send(exchange, json.getBytes("UTF-8"));
        });
        server.createContext("/bundle", exchange -> send(exchange, Files.exists(bundle) ? Files.readAllBytes(bundle) : null));
        server.start();
        return server;
    }

    private static String md5(Path file) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file))));
        } catch (Exception e) {
            return null;
        }
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) exchange.getResponseBody().write(body);
        exchange.close();
    }
}
