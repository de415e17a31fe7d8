/*
 * Talks to a push server over HTTP through three request clients built once from one base URL. One
 * client registers keys, one looks a key up by token, and one sends FcmMessage pushes. All three
 * share the Authorization header and the JSON encoding chosen in the constructor. The setters
 * apply each proxy and timeout setting to all three at once. In sandbox mode the bodies go through
 * the Base91 adapters SandboxJsonAgreedKey and SandboxJsonFcmMessage instead of the setup
 * HttpRequest.create gives.
 */
package com.ralderel.firebase.fcm;

import com.ralderel.cafecore.crypto.AgreedKey;
import com.ralderel.cafecore.json.GsonAdapters;
import com.ralderel.cafecore.net.HttpRequest;
import com.ralderel.cafecore.net.JsonHttpRequest;
import com.ralderel.cafecore.net.ProxyConfig;
import com.ralderel.cafecore.platform.Platform;
import com.ralderel.cafecore.util2.StringJoiner;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HttpFcmPush {

    public static final String FCM_URL = "https://fcm.googleapis.com/";
    public static final String CLOUD_URL = "https://push.example/";
    /** the push server on the local network: the setting "fcm.lanUrl", this machine by default */
    public static final String LAN_URL = System.getProperty("fcm.lanUrl", "http://127.0.0.1:8084/");
    public static final String LOCAL_URL = "http://localhost:8084/";

    private final HttpRequest<AgreedKey, ?> registerClient;
    private final HttpRequest<AgreedKey, AgreedKey> queryClient;
    private final HttpRequest<FcmMessage, ?> pushClient;
    public static final String AUTHORIZATION = "Authorization";
    public static final String APP_TOKEN = "appToken";

    public HttpFcmPush(String authorization, String url, boolean sandbox) {        
        final HashMap<String, String> headers = new HashMap<>();
        
        headers.put(AUTHORIZATION, authorization);
        
        if (Platform.CURRENT.forcesHttp()) {
            url = url.replaceFirst("https:", "http:");
        }

        // Only an exact match of FCM_URL uses no extra encoding. The test runs after the http
        // rewrite, so on a platform that forces http even the FCM address gets Base91Zulu.
        GsonAdapters.Config encoding = url.equals(FCM_URL) ? GsonAdapters.Config.None : GsonAdapters.Config.Base91Zulu;

        String registerUrl = url + "register/token";
        String queryUrl = url + "query/token";
        String pushUrl = url + "fcm/send";
        // The query client gets jsonAgreedKey in both adapter slots because it also reads an
        // AgreedKey back. The other two clients pass null in that second slot.
        if (sandbox) {
            SandboxJsonAgreedKey jsonAgreedKey = new SandboxJsonAgreedKey(StringJoiner.Encoding.Base91);
            SandboxJsonFcmMessage jsonFcmMessage = new SandboxJsonFcmMessage(StringJoiner.Encoding.Base91);
            registerClient = new JsonHttpRequest<>(registerUrl, headers, AgreedKey.class, jsonAgreedKey, null, encoding);
            queryClient = new JsonHttpRequest<>(queryUrl, headers, AgreedKey.class, jsonAgreedKey, jsonAgreedKey, encoding);
            pushClient = new JsonHttpRequest<>(pushUrl, headers, FcmMessage.class, jsonFcmMessage, null, encoding);
        } else {
            registerClient = HttpRequest.create(registerUrl, headers, AgreedKey.class, encoding);
            queryClient = HttpRequest.create(queryUrl, headers, AgreedKey.class, encoding);
            pushClient = HttpRequest.create(pushUrl, headers, FcmMessage.class, encoding);
        }
        
    }

    /**
     * Returns the status code and message that pushClient holds after the post. A failing post
     * throws IOException before any FcmResponse is built.
     */
    public FcmResponse push(FcmMessage message) throws IOException {
        pushClient.post(message);
        return new FcmResponse(pushClient.getResponseCode(), pushClient.getResponseMessage());
    }

    
    /**
     * token goes into AgreedKey's second constructor slot, the one SandboxJsonAgreedKey fills from
     * "qr", and appToken goes into the slot it fills from "token". queryToken uses the same second
     * slot, so a lookup matches what was registered.
     */
    public int registerToken(Date createdAt, String token, String appToken) throws IOException {
        AgreedKey key = new AgreedKey(createdAt, token, appToken, null, null, null, null, null, null);
        return registerKey(key);
    }

    /** Registers a whole key: the token and, beside it, the agreed group and public values. */
    public int registerKey(AgreedKey key) throws IOException {
        // Only the status code is returned; any reply body isn't used here.
        registerClient.post(key);
        return registerClient.getResponseCode();
    }

    public AgreedKey queryToken(String token) throws IOException {
        AgreedKey queryData = new AgreedKey(null, token, null, null, null, null, null, null, null);
        return queryClient.post(queryData);
    }

    
    /**
     * Logs an IOException at SEVERE and returns null, so callers must check for null. Other
     * exceptions still pass through.
     */
    public FcmResponse safePush(FcmMessage message) {
        try {
            return push(message);
        } catch (IOException ex) {
            Logger.getLogger(HttpFcmPush.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }
    
    public void setProxySettings(ProxyConfig proxyConfig) {
        this.registerClient.setProxy(proxyConfig);
        this.queryClient.setProxy(proxyConfig);
        this.pushClient.setProxy(proxyConfig);
    }

    public void setConnectTimeoutMillis(int connectTimeoutMillis) {
        this.registerClient.setConnectTimeout(connectTimeoutMillis);
        this.queryClient.setConnectTimeout(connectTimeoutMillis);
        this.pushClient.setConnectTimeout(connectTimeoutMillis);
    }

    public void setReadTimeoutMillis(int readTimeoutMillis) {
        this.registerClient.setReadTimeout(readTimeoutMillis);
        this.queryClient.setReadTimeout(readTimeoutMillis);
        this.pushClient.setReadTimeout(readTimeoutMillis);
    }
    
    public void setWriteTimeoutMillis(int writeTimeoutMillis) {
        this.registerClient.setWriteTimeout(writeTimeoutMillis);
        this.queryClient.setWriteTimeout(writeTimeoutMillis);
        this.pushClient.setWriteTimeout(writeTimeoutMillis);
    }

    public String getUrl() {
        return pushClient.getUrl();
    }

}
