/*
 * Sends a request object as a JSON body and turns a JSON response into a result object, over
 * either HttpURLConnection or OkHttp, each wrapped by Firebase Performance instrumentation. create
 * picks the transport from a flag, post runs execute with POST, and execute stores the status code
 * and message in fields that getResponseCode and getResponseMessage read afterwards. Serialization
 * goes through the codec field, so another request can supply serialize and deserialize while the
 * transport does the I/O. Proxy and timeouts are volatile settings read at each execute.
 */
package com.ralderel.cafecore.net;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ralderel.cafecore.json.GsonAdapters;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class HttpRequest<Q, R>
{
    /**
     * Private and never assigned in this class, so create without a flag always picks
     * UrlConnectionRequest.
     */
    private static boolean fakeMode = false;

    final String url;
    final Map<String, String> headers;
    final Class<R> responseType;
    protected final Gson gson;
    /** whose serialize and deserialize the request uses: a JsonHttpRequest sets itself here */
    HttpRequest<Q, R> codec = this;

    protected volatile ProxyConfig proxy = null;

    /**
     * Timeouts are in milliseconds, 60 seconds by default; writeTimeout is read only by
     * OkHttpRequest.
     */
    protected volatile int connectTimeout = 60000;
    protected volatile int readTimeout = 60000;
    protected volatile int writeTimeout = 60000;

    /**
     * Cleared to 0 and null at the start of each execute, so a call that throws early never leaves
     * the previous call's values behind.
     */
    protected volatile int responseCode;
    protected volatile String responseMessage;

    public HttpRequest(String url
            , Map<String, String> headers
            , Class<R> responseType
            , GsonAdapters.Config gsonAdapters)
    {
        this.url = url;
        this.headers = headers;
        this.responseType = responseType;
        this.gson = GsonAdapters.register(new GsonBuilder(), gsonAdapters).create();
    }

    public static boolean isFakeMode()
    {
        return fakeMode;
    }
    
    /**
     * A true flag selects OkHttpRequest and false selects UrlConnectionRequest.
     */
    public static <Q,R> HttpRequest<Q,R> 
            create(
                      String url
                    , Map<String, String> headers
                    , Class<R> responseType
                    , GsonAdapters.Config gsonAdapters
                    , boolean fakeMode
                    )
    {
        return fakeMode 
             ? new OkHttpRequest<Q, R>(url, headers, responseType, gsonAdapters)
             : new UrlConnectionRequest<Q, R>(url, headers, responseType, gsonAdapters);
    }

    public static <Q,R> HttpRequest<Q,R> 
            create(
                      String url
                    , Map<String, String> headers
                    , Class<R> responseType
                    , GsonAdapters.Config gsonAdapters
                    )
    {
        return create(url, headers, responseType, gsonAdapters, fakeMode);
    }

    /**
     * Always sends POST; the result is null when the reply is not JSON or cannot be parsed.
     */
    public final R post(Q request) throws IOException
    {
        return execute(request, "POST");
    }
    
    public final int getResponseCode()
    {
        return responseCode;
    }

    public final String getResponseMessage()
    {
        return responseMessage;
    }

    protected abstract R execute(Q request, String method) throws IOException;

    /**
     * A null request becomes an empty body rather than the JSON literal null.
     */
    protected String serialize(Q request)
    {
        return (request != null)
                ? gson.toJson(request)
                : "";
    }

    /**
     * With no responseType there is nothing to parse into, so the result is null.
     */
    protected R deserialize(Reader reader)
    {
        return (responseType != null) ? gson.fromJson(reader, responseType) : null;
    }

    // ------------------------------------------------------------------------
    // UrlConnectionRequest

    public static class UrlConnectionRequest<Q, R> 
            extends HttpRequest<Q, R>
    {
        public UrlConnectionRequest(String url
                , Map<String, String> headers
                , Class<R> responseType
                , GsonAdapters.Config gsonAdapters)
        {
            super(url, headers, responseType, gsonAdapters);
        }

        /**
         * Opens one connection per call, writes the serialized body, then parses the reply only
         * when its content type is JSON; any other content type yields null with the status still
         * recorded.
         */
        @Override
        protected R execute(Q request, String method)
                throws IOException
        {
            responseCode = 0;
            R output = null;
            responseMessage = null;

            String payload = codec.serialize(request);

            URL uri = new URL(url);

            Proxy netProxy = (proxy != null && proxy.isProxied()) ? proxy.getProxy() : null;
            Authenticator authenticator = (netProxy != null && proxy.hasCredentials()) ?
                    proxy.getAuthenticator() : null;

            // Authenticator.setDefault is process-wide, so these credentials stay in effect for
            // every later URLConnection, not only this one.
            if (authenticator != null)
            {
                Authenticator.setDefault(authenticator);
            }

            HttpURLConnection con = (HttpURLConnection) 
                    FirebasePerfUrlConnection.instrument(netProxy != null 
                            ? uri.openConnection(netProxy) 
                            : uri.openConnection()
            );

            con.setRequestMethod(method);
            con.setConnectTimeout(connectTimeout);
            con.setReadTimeout(readTimeout);

            // headers must not be null; an empty map adds nothing.
            for (Map.Entry<String, String> header : headers.entrySet())
            {
                con.setRequestProperty(header.getKey(), header.getValue());
            }

            // Set after the caller's headers, and setRequestProperty replaces, so this overrides
            // any Content-Type they gave.
            con.setRequestProperty("Content-Type", "application/json");

            // Send request body
            con.setDoOutput(true);

            // The stream is closed before getResponseCode, which completes the request and waits
            // for the status line.
            try (DataOutputStream wr = new DataOutputStream(con.getOutputStream()))
            {
                wr.write(payload.getBytes("UTF-8"));
                wr.flush();
            }

            responseCode = con.getResponseCode();
            responseMessage = con.getResponseMessage();
            String contentType = con.getContentType();
            String responseContentType = (contentType != null) ? contentType.toLowerCase() : null;

            // The check ignores case and allows parameters: "Application/JSON; charset=utf-8"
            // lowercases to a value matching the prefix, while "application/jsonp" matches neither
            // test.
            if (responseContentType != null 
                    && (responseContentType.equals("application/json") 
                        || responseContentType.startsWith("application/json;")))
            {
                // For error statuses HttpURLConnection.getInputStream throws; that lands in the
                // catch along with any parse failure, is logged, and the result stays null.
                try (BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8")))
                {
                    output = codec.deserialize(in);
                }
                catch (Exception ex)
                {
                    Logger.getLogger(HttpRequest.UrlConnectionRequest.class.getName()).log(Level.SEVERE, responseMessage, ex);
                }
            }

            responseCode = con.getResponseCode();
            responseMessage = con.getResponseMessage();
            
            return output;
        }
    }

    // ------------------------------------------------------------------------
    // OkHttpRequest

    public static class OkHttpRequest<Q, R>
            extends HttpRequest<Q, R>
    {
        public final static MediaType JSON_MEDIA_TYPE
                    = MediaType.parse("application/json; charset=utf-8");
        
        public OkHttpRequest(String url
                , Map<String, String> headers
                , Class<R> responseType
                , GsonAdapters.Config gsonAdapters)
        {
            super(url, headers, responseType, gsonAdapters);
        }

        /**
         * Builds a fresh OkHttpClient on every call from the current timeouts and proxy, then runs
         * the call through the Firebase wrapper.
         */
        @Override
        protected R execute(Q request, String method) throws IOException
        {
            responseCode = 0;
            R output = null;
            responseMessage = null;

            String payload = codec.serialize(request);

            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                    .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(writeTimeout, TimeUnit.MILLISECONDS);

            // Any non-null proxy is applied; a direct config yields Proxy.NO_PROXY, and one
            // without credentials yields OkHttp's NONE authenticator.
            if (proxy != null)
            {
                builder
                    .proxy(proxy.getProxy())
                    .proxyAuthenticator(proxy.getOkHttpAuthenticator());
            }

            OkHttpClient client
                    = builder.build();
            
            // serialize in this class never returns null, so body is null only when a codec's
            // serialize returns null.
            RequestBody body = (payload != null)
                                ? RequestBody.create(JSON_MEDIA_TYPE, payload) 
                                : null;

            // addHeader appends rather than replaces, so a Content-Type among the caller's headers
            // is sent alongside this one.
            Request.Builder requestBuilder = new Request.Builder()
                    .url(url)
                    .method(method, body)
                    .addHeader("Content-Type", "application/json");
                    
            for (Map.Entry<String, String> header : headers.entrySet()) 
            {
                requestBuilder.addHeader(header.getKey(), header.getValue());
            }
            Request networkRequest = requestBuilder.build();

            Call call = client.newCall(networkRequest);
            Response response = FirebasePerfOkHttpClient.execute(call);

            // OkHttp returns error statuses as normal responses, so a JSON error body is parsed
            // here, unlike on the HttpURLConnection path.
            responseCode = response.code();
            responseMessage = response.message();

            ResponseBody responseBody = response.body();
            MediaType contentType = responseBody.contentType();
            String responseContentType = (contentType != null) ? contentType.toString().toLowerCase() : null;
                
            if (responseContentType != null 
                    && (responseContentType.equals("application/json") 
                        || responseContentType.startsWith("application/json;"))
                )
            {
                // charStream is consumed before the body is closed below; non-JSON bodies are
                // closed unread.
                output = codec.deserialize(responseBody.charStream());
            }
            responseBody.close();

            responseCode = response.code();
            responseMessage = response.message();

            return output;
        }
    }

    /**
     * Takes effect at the next execute; null means no proxy.
     */
    public void setProxy(ProxyConfig proxy)
    {
        this.proxy = proxy;
    }
    
    /**
     * Sets the timeout, in milliseconds, used when opening the connection.
     *
     * @param connectTimeout represents the connectTimeout to set in milliseconds
     */
    public void setConnectTimeout(int connectTimeout)
    {
        this.connectTimeout = connectTimeout;
    }

    /**
     * Sets the timeout, in milliseconds, used when reading the response.
     *
     * @param readTimeout represents the readTimeout to set in milliseconds
     */
    public final void setReadTimeout(int readTimeout)
    {
        this.readTimeout = readTimeout;
    }

    public final void setWriteTimeout(int writeTimeout)
    {
        this.writeTimeout = writeTimeout;
    }

    public String getUrl()
    {
        return url;
    }
}
