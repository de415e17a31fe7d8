/*
 * Exercises HttpFcmPush against a local PushServer. A token registered under a code is read back
 * by that code, and a pushed message's data arrives in the server's inbox for the addressed
 * device. Each test gets a fresh server from start and loses it in stop, so inboxes never carry
 * over between tests. The second test shows that a query reply with an extra field still fills the
 * key.
 */
package com.ralderel.firebase.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ralderel.cafecore.crypto.AgreedKey;
import com.ralderel.cafecore.util2.StringJoiner;
import com.ralderel.firebase.fcm.standin.PushServer;

import java.io.StringReader;
import java.util.Date;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HttpFcmPushTest
{
    private PushServer server;

    @Before
    public void start() throws Exception
    {
        // Port 0 lets the server take any free port; getUrl then gives the address the clients
        // use.
        server = new PushServer(0);
    }

    @After
    public void stop()
    {
        server.stop();
    }

    private static FcmMessage message(String to, String command)
    {
        HashMap<String, Object> data = new HashMap<>();
        data.put("command", command);
        // Only the priority and the data map are set; the data's command is what the push test
        // later reads back from the server's inbox.
        return new FcmMessage(to, null, null, null, "high", null, null, null, null, data, null);
    }

    @Test
    public void registersQueriesAndPushesThroughTheServer() throws Exception
    {
        // Both values of the third constructor argument run the same checks; the codes and device
        // names carry the flag, so the two runs never read each other's entries.
        for (boolean sandbox : new boolean[] {false, true})
        {
            HttpFcmPush push = new HttpFcmPush("key=test", server.getUrl(), sandbox);
            Date createdAt = new Date(1765800000123L);
            assertEquals(200, push.registerToken(createdAt, "qr-" + sandbox, "device-" + sandbox));

            AgreedKey key = push.queryToken("qr-" + sandbox);
            assertEquals("device-" + sandbox, key.token);
            assertEquals(createdAt, key.createdAt);
            // A code that was never registered gives null rather than an error.
            assertNull(push.queryToken("unknown"));

            FcmResponse response = push.push(message("device-" + sandbox, "/play ñ"));
            assertEquals(200, response.getResponseCode());
            // The command holds a non-ASCII letter, so this checks that the text reaches the
            // server unchanged.
            assertEquals("/play ñ", server.received("device-" + sandbox).get(0).getAsJsonObject("data").get("command").getAsString());
        }
        assertEquals(0, server.received("nobody").size());
    }

    @Test
    public void aQueryReplyWithAnotherFieldIsStillRead()
    {
        AgreedKey key = new SandboxJsonAgreedKey(StringJoiner.Encoding.Base91)
                .fromJson(new StringReader("{\"qr\":\"qr-1\",\"status\":\"ok\",\"token\":\"device-1\"}"));
        assertEquals("qr-1", key.qr);
        assertEquals("device-1", key.token);
    }
}
