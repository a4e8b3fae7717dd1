// Stand-in for the pager carriers' web gateways (www.nextel.com, www2.pagemart.com, www.pagenet.net,
// www.vtext.com), which can't be had here; written for this project. The pager classes reach it
// unchanged through the JVM's standard proxy setting (-Dhttp.proxyHost=127.0.0.1
// -Dhttp.proxyPort=<port>), so each request comes with the carrier's full URL. Every page it is sent
// is recorded as one line "<carrier host> pin=<pin> message=<message>" in the record file and on
// standard output, and the answer is that line.
//   java -cp target/classes com.galnozo.pagergateway.PagerGateway <port> <record file>
package com.galnozo.pagergateway;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class PagerGateway {

    /** The carriers' names for the pin (or number) and for the message text. */
    private static final String[] PIN_KEYS = {"to01", "pin2", "To", "min"};
    private static final String[] MESSAGE_KEYS = {"message", "message1", "text"};

    /** Listens on 127.0.0.1:port (0 picks a free port) and appends each page to record. */
    public static HttpServer start(int port, File record) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> recordPage(exchange, record));
        server.start();
        return server;
    }

    private static void recordPage(HttpExchange exchange, File record) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
        // GET pages carry their fields in the query, POST pages in the body (which starts with '?')
        String fields = uri.getRawQuery() != null ? uri.getRawQuery() : "";
        String body = new String(exchange.getRequestBody().readAllBytes(), "ISO-8859-1");
        if (body.startsWith("?")) body = body.substring(1);
        Map<String, String> values = new HashMap<>();
        for (String pair : (fields + "&" + body).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) values.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
        }
        String line = host + " pin=" + first(values, PIN_KEYS) + " message=" + first(values, MESSAGE_KEYS);
        synchronized (PagerGateway.class) {
            try (FileWriter out = new FileWriter(record, true)) {
                out.write(line + "\n");
            }
        }
        System.out.println(line);
        byte[] answer = (line + "\n").getBytes("ISO-8859-1");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private static String first(Map<String, String> values, String[] keys) {
        for (String key : keys) {
            if (values.containsKey(key)) return values.get(key);
        }
        return null;
    }

    /** %xx decoded; text the pagers sent unencoded (a bare '%') is kept as sent */
    private static String decode(String text) {
        try {
            return URLDecoder.decode(text.replace("+", "%2B"), "ISO-8859-1");
        } catch (Exception e) {
            return text;
        }
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Pager gateway stand-in on 127.0.0.1:" + server.getAddress().getPort()
                + ", recording pages in " + args[1]);
    }
}
