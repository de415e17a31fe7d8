/*
 * Stand-in for the push server that HttpFcmPush talks to (the FCM send API and the register/query
 * token endpoints of the push relay). It listens on 127.0.0.1 only.
 */
package com.ralderel.firebase.fcm.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.Function;

/**
 * Keeps the keys registered under their pairing code ("qr"), answers queries with them, and takes
 * sends: each recipient that a registered key names as its "token" gets the message (kept for
 * {@link #received}) and a message id computed from what was sent; others fail as NotRegistered.
 * Every call needs an Authorization header.
 */
public class PushServer
{
    private final HttpServer server;
    private final HashMap<String, JsonObject> keys = new HashMap<>();
    private final HashMap<String, List<JsonObject>> inboxes = new HashMap<>();

    /**
     * @param port 0 for any free port
     */
    public PushServer(int port) throws IOException
    {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/register/token", exchange -> answer(exchange, this::register));
        server.createContext("/query/token", exchange -> answer(exchange, this::query));
        server.createContext("/fcm/send", exchange -> answer(exchange, this::send));
        server.start();
    }

    public String getUrl()
    {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop()
    {
        server.stop(0);
    }

    /**
     * @return the messages delivered to a push token, oldest first
     */
    public synchronized List<JsonObject> received(String token)
    {
        return new ArrayList<>(inboxes.getOrDefault(token, new ArrayList<>()));
    }

    private synchronized JsonObject register(JsonObject key)
    {
        keys.put(key.get("qr").getAsString(), key);
        return key;
    }

    private synchronized JsonObject query(JsonObject request)
    {
        return keys.get(request.get("qr").getAsString());
    }

    private synchronized JsonObject send(JsonObject message)
    {
        final ArrayList<String> recipients = new ArrayList<>();
        if (message.has("to"))
        {
            recipients.add(message.get("to").getAsString());
        }
        if (message.has("registration_ids"))
        {
            for (JsonElement id : message.getAsJsonArray("registration_ids"))
            {
                recipients.add(id.getAsString());
            }
        }
        final String digest = digest(message.toString());
        final JsonArray results = new JsonArray();
        int success = 0;
        for (String recipient : recipients)
        {
            final JsonObject result = new JsonObject();
            if (isRegistered(recipient))
            {
                inboxes.computeIfAbsent(recipient, token -> new ArrayList<>()).add(message);
                result.addProperty("message_id", "0:" + digest(digest + recipient).substring(0, 16));
                success++;
            }
            else
            {
                result.addProperty("error", "NotRegistered");
            }
            results.add(result);
        }
        final JsonObject reply = new JsonObject();
        reply.addProperty("multicast_id", new BigInteger(digest.substring(0, 15), 16));
        reply.addProperty("success", success);
        reply.addProperty("failure", recipients.size() - success);
        reply.add("results", results);
        return reply;
    }

    private boolean isRegistered(String token)
    {
        for (JsonObject key : keys.values())
        {
            if (key.has("token") && key.get("token").getAsString().equals(token))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * 405 for other than POST, 401 without an Authorization header, 400 for a body the call cannot
     * use, 404 for an unknown key, else 200 with the reply.
     */
    private static void answer(HttpExchange exchange, Function<JsonObject, JsonObject> call) throws IOException
    {
        int code;
        JsonObject reply = null;
        if (!"POST".equals(exchange.getRequestMethod()))
        {
            code = 405;
        }
        else if (exchange.getRequestHeaders().getFirst("Authorization") == null)
        {
            code = 401;
        }
        else
        {
            try (InputStreamReader in = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8))
            {
                reply = call.apply(new JsonParser().parse(in).getAsJsonObject());
                code = (reply == null) ? 404 : 200;
            }
            catch (RuntimeException ex)
            {
                code = 400;
            }
        }
        if (code != 200)
        {
            exchange.sendResponseHeaders(code, -1);
            exchange.close();
            return;
        }
        final byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(body);
        }
    }

    private static String digest(String text)
    {
        try
        {
            return String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))));
        }
        catch (NoSuchAlgorithmException ex)
        {
            throw new IllegalStateException(ex);
        }
    }
}
