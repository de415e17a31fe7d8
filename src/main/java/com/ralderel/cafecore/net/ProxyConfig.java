/*
 * Describes a proxy by host, port, optional user and password and Proxy.Type, and turns it into
 * what each transport needs: a java.net.Proxy, a java.net.Authenticator for HttpURLConnection and
 * an okhttp3.Authenticator for OkHttp. Whether it is direct and whether it has credentials are
 * decided once in the constructor. The derived objects are built on first request and kept in
 * volatile caches. isSameProxy compares configs while treating null and every direct config as the
 * same.
 */
package com.ralderel.cafecore.net;

import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.Proxy.Type;
import java.util.Objects;

import okhttp3.Credentials;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

public class ProxyConfig
{
    public static final ProxyConfig NO_PROXY = new ProxyConfig(null, 0, null, null, Type.DIRECT);
    
    public static final Authenticator NO_AUTHENTICATOR = new PasswordProxyAuthenticator(null);
    public static final okhttp3.Authenticator NO_OKHTTP_AUTHENTICATOR = okhttp3.Authenticator.NONE;

    public final String host;
    public final int port;
    public final String user;
    public final String password;
    public final Type type;

    /**
     * Direct when the type is DIRECT, the host is null or empty, or the port is negative; an HTTP
     * type with host "" still counts as direct.
     */
    private final boolean direct;
    /**
     * Credentials are absent for any direct config, or when user and password are both null; a
     * user alone counts as having credentials.
     */
    private final boolean noCredentials;

    private volatile Proxy cachedProxy;
    private volatile Authenticator cachedAuthenticator;
    private volatile okhttp3.Authenticator cachedOkHttpAuthenticator;

    public ProxyConfig(String host, int port, String user, String password, Type type)
    {
        this.host = host;
        this.port = port;
        this.user = user;
        this.password = password;
        this.type = type;

        this.direct = (type == Type.DIRECT) 
                || (host == null) 
                || host.isEmpty() 
                || port < 0;
        
        noCredentials = direct || (user == null) && (password == null);
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }

        if ((obj == null) || (getClass() != obj.getClass()))
        {
            return false;
        }

        final ProxyConfig other = (ProxyConfig) obj;
        // All five fields take part, so two direct configs with different hosts are unequal here
        // even though isSameProxy treats them as the same.
        return (this.port == other.port) 
                && Objects.equals(this.host, other.host) 
                && Objects.equals(this.user, other.user) 
                && Objects.equals(this.password, other.password) 
                && this.type == other.type;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(this.host, this.port, this.user, this.password, this.type);
    }

    public interface Owner
    {
        public ProxyConfig getOwner();
    }
    
    /**
     * Gives back the enclosing config.
     */
    private final Owner owner = new Owner()
    {
        @Override
        public ProxyConfig getOwner()
        {
            return ProxyConfig.this;
        }
    };
    
    public boolean isDirect()
    {
        return direct;
    }
    
    public boolean isProxied()
    {
        return !direct;
    }
    
    public boolean hasCredentials()
    {
        return !noCredentials;
    }
    
    public Proxy getProxy()
    {
        if (cachedProxy == null)
        {
            cachedProxy = direct ? Proxy.NO_PROXY : new Proxy(type, new InetSocketAddress(host, port));
        }
        return cachedProxy;
    }
    
    /**
     * Answers every request with the same fixed PasswordAuthentication; in NO_AUTHENTICATOR that
     * value is null.
     */
    private static class PasswordProxyAuthenticator extends Authenticator
    {
        final PasswordAuthentication auth;

        public PasswordProxyAuthenticator(PasswordAuthentication auth)
        {
            this.auth = auth;
        }

        @Override
        protected PasswordAuthentication getPasswordAuthentication()
        {
            return auth;
        }
    }

    /**
     * Adds a basic Proxy-Authorization header to the request that received the proxy challenge,
     * and OkHttp retries with the returned request.
     */
    private static class BasicProxyAuthenticator implements okhttp3.Authenticator
    {
        final String credentials;

        public BasicProxyAuthenticator(String user, String password)
        {
            credentials = Credentials.basic(user, password);
        }

        @Override
        public Request authenticate(Route route, Response response)
        {
            return response.request()
                    .newBuilder()
                    .header("Proxy-Authorization", credentials)
                    .build();
        }
    }

    public Authenticator getAuthenticator()
    {
        if (cachedAuthenticator == null)
        {
            cachedAuthenticator = noCredentials ? NO_AUTHENTICATOR : new PasswordProxyAuthenticator(new PasswordAuthentication(user, password.toCharArray()));
        }

        return cachedAuthenticator;
    }

    public okhttp3.Authenticator getOkHttpAuthenticator()
    {
        if (cachedOkHttpAuthenticator == null)
        {
            cachedOkHttpAuthenticator = noCredentials ? NO_OKHTTP_AUTHENTICATOR : new BasicProxyAuthenticator(user, password);
        }

        return cachedOkHttpAuthenticator;
    }

    /**
     * Null and direct configs count as the same, one direct and one proxied never match, and two
     * proxied ones fall back to equals. For example NO_PROXY and a SOCKS config with an empty host
     * are the same, because the empty host makes the second one direct.
     */
    static public boolean isSameProxy(ProxyConfig proxy1, ProxyConfig proxy2)
    {
        boolean result = false;
        
        if (proxy1 == proxy2)
        {
            result = true;
        }
        else
        {
            boolean direct1 = (proxy1 == null) || proxy1.isDirect();
            boolean direct2 = (proxy2 == null) || proxy2.isDirect();
            
            if (direct1 && direct2)
            {
                result = true;
            }
            else if (direct1!=direct2)
            {
                result = false;
            }
            else // by now both are proxied (not null)
            {
                result = proxy1.equals(proxy2);
            }
        }
        
        return result;
    }
}
