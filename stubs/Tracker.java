// Stand-in for the outside ad-conversion tracker that InstallReferrerReceiver reports to.
// Run: java stubs/Tracker.java [port]   (8080 by default; listens on 127.0.0.1)
// Each GET of /conversion_get/pixel.jpg is answered 200 and printed as one line with its kp,
// URL-decoded; anything else gets 404.

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class Tracker {
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            boolean pixel = exchange.getRequestMethod().equals("GET")
                    && exchange.getRequestURI().getPath().equals("/conversion_get/pixel.jpg");
            if (pixel) {
                String kp = "";
                String query = exchange.getRequestURI().getRawQuery();
                for (String pair : query == null ? new String[0] : query.split("&")) {
                    if (pair.startsWith("kp=")) {
                        kp = URLDecoder.decode(pair.substring(3), StandardCharsets.UTF_8);
                    }
                }
                System.out.println("conversion kp=" + kp);
            }
            exchange.sendResponseHeaders(pixel ? 200 : 404, -1);
            exchange.close();
        });
        server.start();
        System.out.println("Tracker stand-in listening on 127.0.0.1:" + port);
    }
}
