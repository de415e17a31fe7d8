/*
 * Sends JSON through a separate transport request while a pair of JsonAdapters, not Gson, writes
 * the request and reads the response. The constructor builds that delegate with create and points
 * its codec back at this object, so the delegate's execute does the I/O but calls this object's
 * serialize and deserialize. Each execute copies proxy and timeouts onto the delegate first, and
 * copies its status code and message back afterwards.
 */
package com.ralderel.cafecore.net;

import com.ralderel.cafecore.json.GsonAdapters;
import com.ralderel.cafecore.json.JsonAdapter;

import java.io.IOException;
import java.io.Reader;
import java.util.Map;

public class JsonHttpRequest<Q, R>
    extends HttpRequest<Q, R>
{
    private final JsonAdapter<Q> requestAdapter;
    private final JsonAdapter<R> responseAdapter;
    private final HttpRequest<Q, R> delegate;

    public JsonHttpRequest(String url
            , Map<String, String> headers
            , Class<R> responseType
            , JsonAdapter<Q> requestAdapter
            , JsonAdapter<R> responseAdapter
            , GsonAdapters.Config gsonAdapters
            , boolean fakeMode)
    {
        super(url, headers, responseType, gsonAdapters);
        this.requestAdapter = requestAdapter;
        this.responseAdapter = responseAdapter;
        delegate = HttpRequest.create(url, headers, responseType, gsonAdapters, fakeMode);
        // Without this the delegate would fall back to its own Gson-based serialize and
        // deserialize.
        delegate.codec = this;
    }

    public JsonHttpRequest(String url
            , Map<String, String> headers
            , Class<R> responseType
            , JsonAdapter<Q> requestAdapter
            , JsonAdapter<R> responseAdapter
            , GsonAdapters.Config gsonAdapters)
    {
        this(  url
             , headers
             , responseType
             , requestAdapter
             , responseAdapter
             , gsonAdapters
             , HttpRequest.isFakeMode()
        );
    }

    @Override
    protected R deserialize(Reader reader)
    {
        // A null responseAdapter makes every result null.
        return responseAdapter != null ? responseAdapter.fromJson(reader) : null;
    }

    @Override
    protected R execute(Q request, String method) throws IOException
    {
        // Copied on every call, so settings changed on this object after construction still reach
        // the delegate.
        delegate.setProxy(proxy);
        delegate.setConnectTimeout(connectTimeout);
        delegate.setReadTimeout(readTimeout);
        delegate.setWriteTimeout(writeTimeout);
        try
        {
            return delegate.execute(request,  method);
        }
        finally
        {
            // Runs in finally so the status is visible through getResponseCode even when the
            // delegate throws.
            responseCode = delegate.responseCode;
            responseMessage = delegate.responseMessage;
        }
    }

    @Override
    protected String serialize(Q request)
    {
        // requestAdapter is required here, unlike responseAdapter, which may be null.
        return requestAdapter.toJson(request);
    }

}
