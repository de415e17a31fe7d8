/*
 * Stand-in for the Mercury web parser service (GET /parser?url=... with an x-api-key header),
 * which was retired. It listens on loopback only, fetches the page itself and answers its url,
 * title, excerpt, content (HTML) and date_published as JSON, the fields MercuryClient reads.
 */
package standin.mercury;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class ParserServer implements HttpHandler {
    private final HttpServer server;

    private ParserServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/parser", this);
    }

    /** Starts the server on the given port (0: any free one). */
    public static ParserServer start(int port) throws IOException {
        ParserServer parser = new ParserServer(port);
        parser.server.start();
        return parser;
    }

    /** The address to give MercuryClient (its mercury.parser.url setting). */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/parser";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).url());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        JsonObject json = new JsonObject();
        int status = 200;
        String url = query(exchange.getRequestURI().getRawQuery(), "url");
        String key = exchange.getRequestHeaders().getFirst("x-api-key");
        if (key == null || key.isEmpty()) {
            status = 401;
            json.addProperty("message", "missing x-api-key");
        } else if (url == null) {
            status = 400;
            json.addProperty("message", "missing url");
        } else {
            try {
                String agent = exchange.getRequestHeaders().getFirst("User-Agent");
                Document doc = Jsoup.connect(url).userAgent(agent != null ? agent : "Mozilla").get();
                Element article = doc.selectFirst("article");
                Element body = (article != null) ? article : doc.body();
                json.addProperty("url", doc.location());
                json.addProperty("title", first(meta(doc, "og:title"), doc.title()));
                json.addProperty("excerpt", first(meta(doc, "og:description"), meta(doc, "description"),
                        body.select("p").text()));
                json.addProperty("content", body.html());
                json.addProperty("date_published", meta(doc, "article:published_time"));
            } catch (IOException | IllegalArgumentException ex) {
                status = 502;
                json.addProperty("message", String.valueOf(ex.getMessage()));
            }
        }
        byte[] out = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static String query(String rawQuery, String name) {
        if (rawQuery == null) return null;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static String meta(Document doc, String name) {
        Element meta = doc.selectFirst("meta[property=" + name + "], meta[name=" + name + "]");
        return (meta != null && !meta.attr("content").isEmpty()) ? meta.attr("content") : null;
    }

    private static String first(String... values) {
        for (String value : values) {
            if (value != null && !value.isEmpty()) return value;
        }
        return null;
    }
}
