/*
 * Fetches a parsed article for a page URL from a parser web service and maps its JSON reply onto
 * MercuryArticle with Gson. Each parse call builds a new OkHttpClient from the current timeout
 * and, when a proxy owner is set, from that owner's current proxy. It then sends the page URL as a
 * query parameter, with the API key and user agent as headers.
 */
package com.ralderel.cafeweb.mercury;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.gson.Gson;
import com.ralderel.cafecore.net.ProxyConfig;
import com.ralderel.cafecore.build.BuildFlags;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Call this class from a thread if possible
 */
public class MercuryClient {
    static final boolean debug = BuildFlags.isDebug();
    static final Gson gson = new Gson();
    private final String apiKey;
    private final String userAgent;
    private final Object lock = new Object();
    protected final ProxyConfig.Owner proxyProvider;

    /**
     * Used for both the connect and the read timeout. It is volatile and read again by each parse
     * call, so setTimeoutMillis takes effect on the next request.
     */
    protected volatile int timeoutMillis = 60000;

    /**
     * The parser service's address is a setting: the system property mercury.parser.url, read
     * when a client is made.
     */
    static final String ENDPOINT_PROPERTY = "mercury.parser.url";
    private final URI endpoint;

    public MercuryClient(String apiKey, String userAgent, ProxyConfig.Owner proxyProvider) throws URISyntaxException {
        // When the property is unset, the built-in default address is used. A value that isn't a
        // valid URI makes the constructor throw URISyntaxException.
        this.endpoint = new URI(System.getProperty(ENDPOINT_PROPERTY, "https://mercury.postlight.com/parser"));
        this.apiKey = apiKey;
        this.userAgent = userAgent;
        this.proxyProvider = proxyProvider;
    }

    public MercuryArticle parse(String url) throws IOException {
        // Create a client
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(timeoutMillis, TimeUnit.MILLISECONDS).readTimeout(timeoutMillis, TimeUnit.MILLISECONDS);

        if(proxyProvider != null){
            // The proxy and its authenticator come from one ProxyConfig read inside the per-client
            // lock, so parallel parse calls read the owner's config one at a time.
            synchronized (lock) {
                final ProxyConfig currentProxy = proxyProvider.getOwner();
                if(currentProxy.isProxied()) {
                    builder.proxy(currentProxy.getProxy()).proxyAuthenticator(currentProxy.getOkHttpAuthenticator());
                }
            }
        }

        // Build and execute a request
        OkHttpClient client = builder.build();

        // The page URL becomes the "url" query parameter, which HttpUrl percent-encodes, so a page
        // address containing "&" stays one parameter.
        HttpUrl httpUrl = HttpUrl.parse(endpoint.toString()).newBuilder().addQueryParameter("url", url).build();
        String jsonUrl = httpUrl.toString();

        Request request = new Request.Builder()
                .url(jsonUrl)
                .header("x-api-key", apiKey)
                .header("User-Agent", userAgent)
                .build();
        Response response = FirebasePerfOkHttpClient.execute(client.newCall(request));

        if (debug) System.out.println("MercuryWebParser.get().responseCode=" + response.code());
        if (debug) System.out.println("MercuryWebParser.get().responseMessage=" + response.message());

        // Closing the reader also closes the response body stream. The body is parsed whatever the
        // status code is.
        try (BufferedReader br = new BufferedReader(new InputStreamReader(response.body().byteStream()))) {
            return gson.fromJson(br, MercuryArticle.class);
        }
    }

    public void setTimeoutMillis(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

}
