/*
 * STAND-IN for the tr.im-style URL-shortening web service that TRIMURLShortener calls; that service can't be had
 * here. It is not part of the library. GET /shorten?url=<long URL> stores the long URL under a new code and answers
 * with the short URL, http://localhost:<port>/<code>, as a plain-text body; GET /<code> redirects to the long URL.
 * Start it with: java stubs/UrlShortenerStub.java [port]   (default 18090, as in config/general.properties)
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class UrlShortenerStub {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18090;
        start(port);
        System.out.println("URL shortener stand-in on http://localhost:" + port + "/shorten");
    }

    public static HttpServer start(int port) throws IOException {
        Map<String, String> longUrls = new ConcurrentHashMap<>();
        AtomicInteger lastCode = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/shorten", exchange -> {
            String longUrl = queryParameter(exchange.getRequestURI().getRawQuery(), "url");
            if (longUrl == null || longUrl.isEmpty()) {
                reply(exchange, 400, "the url parameter is missing");
                return;
            }
            String code = Integer.toString(lastCode.incrementAndGet(), 36);
            longUrls.put(code, longUrl);
            reply(exchange, 200, "http://localhost:" + port + "/" + code);
        });
        server.createContext("/", exchange -> {
            String longUrl = longUrls.get(exchange.getRequestURI().getPath().substring(1));
            if (longUrl == null) {
                reply(exchange, 404, "no such short URL");
                return;
            }
            exchange.getResponseHeaders().set("Location", longUrl);
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        server.start();
        return server;
    }

    private static String queryParameter(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    private static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
