/*
 * Runs HttpRequest and JsonHttpRequest against an in-process HTTP server on a free loopback port.
 * The tests cover JSON posting and parsing over both client paths, custom adapters, kept response
 * codes, a proxied request and the read timeout. The server starts once for the class and stops
 * after it, so every test shares it.
 */
package com.ralderel.cafecore.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralderel.cafecore.json.GsonAdapters;
import com.ralderel.cafecore.json.JsonAdapter;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class HttpRequestTest
{
    /**
     * Field names match the JSON keys a, b and text that the server reads and writes.
     */
    static class Sum
    {
        int a;
        int b;
        String text;
    }

    private static HttpServer server;
    private static String url;
    private static final Map<String, String> HEADERS = Collections.singletonMap("X-Name", "anil");

    /** "/sum" answers {a + b, the text and the X-Name header}, "/plain" plain text, "/slow" late, "/locked" asks for proxy credentials */
    @BeforeClass
    public static void startServer() throws Exception
    {
        // Port 0 lets the system pick a free port, which is read back below to form url.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // One handler serves every path and parses the body first, so every request, even to
        // /locked, must carry a JSON object with a, b and text.
        server.createContext("/", exchange -> {
            JsonObject in = new JsonParser().parse(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject out = new JsonObject();
            // The reply puts a + b under a, so sum(2, 3, ...) comes back with a = 5.
            out.addProperty("a", in.get("a").getAsInt() + in.get("b").getAsInt());
            out.addProperty("text", in.get("text").getAsString() + "/" + exchange.getRequestHeaders().getFirst("X-Name"));
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/locked"))
            {
                exchange.getResponseHeaders().set("Proxy-Authenticate", "Basic realm=\"proxy\"");
                // -1 means no body follows; the 407 and the header set above ask for proxy
                // credentials.
                exchange.sendResponseHeaders(407, -1);
                exchange.close();
                return;
            }
            if (path.equals("/slow"))
            {
                // Sleeps one second, well past the 200 ms read timeout that theReadTimeoutHolds
                // sets.
                try { Thread.sleep(1000); } catch (InterruptedException ignored) { }
            }
            byte[] body = out.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", path.equals("/plain") ? "text/plain" : "application/json; charset=utf-8");
            // /sum answers 201, so a test can tell a kept response code from a default 200.
            exchange.sendResponseHeaders(path.equals("/sum") ? 201 : 200, body.length);
            try (OutputStream os = exchange.getResponseBody()) { os.write(body); }
        });
        server.start();
        // The address matches the loopback address bound above.
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterClass
    public static void stopServer()
    {
        server.stop(0);
    }

    private static Sum sum(int a, int b, String text)
    {
        Sum sum = new Sum();
        sum.a = a;
        sum.b = b;
        sum.text = text;
        return sum;
    }

    @Test
    public void postsJsonAndReadsTheReplyOverBothClients() throws Exception
    {
        // The flag is the last argument to create and picks one of the two client implementations.
        for (boolean okHttp : new boolean[] {false, true})
        {
            HttpRequest<Sum, Sum> request = HttpRequest.create(url + "/sum", HEADERS, Sum.class, GsonAdapters.Config.None, okHttp);
            Sum reply = request.post(sum(2, 3, "ñu"));
            assertEquals(5, reply.a);
            assertEquals("ñu/anil", reply.text);
            assertEquals(201, request.getResponseCode());
            // /plain answers as text/plain, and the post returns null even though the body is
            // JSON.
            assertNull(HttpRequest.<Sum, Sum>create(url + "/plain", HEADERS, Sum.class, GsonAdapters.Config.None, okHttp).post(sum(1, 1, "")));
        }
    }

    @Test
    public void aJsonRequestUsesItsAdaptersAndKeepsTheResponseCode() throws Exception
    {
        // The adapter writes b as sent and reads back only a, so 3 and 4 come back as 7.
        JsonAdapter<int[]> adapter = new JsonAdapter<int[]>()
        {
            @Override
            public String toJson(int[] value)
            {
                return "{\"a\":" + value[0] + ",\"b\":" + value[1] + ",\"text\":\"x\"}";
            }

            @Override
            public int[] fromJson(Reader reader)
            {
                return new int[] {new JsonParser().parse(new BufferedReader(reader)).getAsJsonObject().get("a").getAsInt()};
            }
        };
        JsonHttpRequest<int[], int[]> request = new JsonHttpRequest<>(url + "/sum", HEADERS, int[].class, adapter, adapter, GsonAdapters.Config.None);
        assertEquals(7, request.post(new int[] {3, 4})[0]);
        assertEquals(201, request.getResponseCode());
    }

    @Test
    public void aProxyWithNoUserAsksForNoCredentials() throws Exception
    {
        // the loopback server plays the proxy, as the settings give it: a host and a port alone
        ProxyConfig proxy = new ProxyConfig("127.0.0.1", server.getAddress().getPort(), null, null, java.net.Proxy.Type.HTTP);
        // The host in the URL is not contacted: with the proxy set, the request goes to the
        // loopback server, which answers by path.
        HttpRequest<Sum, Sum> request = HttpRequest.create("http://sums.example/sum", HEADERS, Sum.class, GsonAdapters.Config.None, true);
        request.setProxy(proxy);
        assertEquals(9, request.post(sum(4, 5, "")).a);
        HttpRequest<Sum, Sum> locked = HttpRequest.create("http://sums.example/locked", HEADERS, Sum.class, GsonAdapters.Config.None, true);
        locked.setProxy(proxy);
        // A 407 from the proxy gives a null result and keeps its code.
        assertNull(locked.post(sum(4, 5, "")));
        assertEquals(407, locked.getResponseCode());
        // With no user given, the proxy never gets an authenticator, so the 407 is not answered
        // with credentials.
        assertEquals(ProxyConfig.NO_AUTHENTICATOR, proxy.getAuthenticator());
    }

    @Test(expected = SocketTimeoutException.class)
    public void theReadTimeoutHolds() throws Exception
    {
        // The create overload without the client flag.
        HttpRequest<Sum, Sum> request = HttpRequest.create(url + "/slow", HEADERS, Sum.class, GsonAdapters.Config.None);
        // 200 ms against the server's one-second delay on /slow.
        request.setReadTimeout(200);
        request.post(sum(1, 1, ""));
    }
}
