/*
 * Holds a consumer key pair and, once authorized, an access token pair, and builds twitter4j
 * clients from them through one shared configuration step. The PIN flow runs fetchRequestToken,
 * then getAuthorizationUrl for the user, then verifyPin with the PIN shown, after which connect
 * builds the client. reset undoes all of it. Every mutable field is volatile, so a value set on
 * one thread is seen by the others.
 */
package com.ralderel.twitter;

import com.ralderel.cafecore.net.ProxyConfig;

import java.net.Proxy;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * OAuth PIN ("oob") authorization and the Twitter client over twitter4j. Subclasses keep the
 * access token and show the PIN entry. twitter4j's addresses come from its own settings (the
 * twitter4j.* system properties or twitter4j.properties).
 */
public abstract class TwitterAuthorizer
{
    private final String consumerKey;
    private final String consumerSecret;
    private final ProxyConfig.Owner proxyOwner;

    /**
     * Null and empty both count as missing, because isAccessEmpty treats them alike.
     */
    private volatile String accessToken = null;
    private volatile String accessSecret = null;
    /**
     * Cached client: connect returns early while it is set, so new access only takes effect once
     * this is cleared, as reset and verifyPin do.
     */
    private volatile Twitter twitter = null;
    /**
     * Client without access, used only to exchange the request token and then the access token.
     */
    private volatile Twitter authorization = null;
    private volatile RequestToken requestToken = null;

    public TwitterAuthorizer(String consumerKey, String consumerSecret, ProxyConfig.Owner proxyOwner)
    {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
        this.proxyOwner = proxyOwner;
    }

    public abstract boolean showAuthorization();

    public abstract boolean saveAccess();

    public abstract boolean loadAccess();

    public String getAccessToken()
    {
        return accessToken;
    }

    public String getAccessSecret()
    {
        return accessSecret;
    }

    public void setAccessToken(String accessToken)
    {
        this.accessToken = accessToken;
    }

    public void setAccessSecret(String accessSecret)
    {
        this.accessSecret = accessSecret;
    }

    public boolean isAccessEmpty()
    {
        return (accessToken == null) || accessToken.isEmpty()
                || (accessSecret == null) || accessSecret.isEmpty();
    }

    /**
     * Builds the client from the held or stored access. Without access, an interactive call shows
     * the authorization and the result is false.
     */
    public boolean connect(boolean interactive)
    {
        if( twitter != null )
        {
            return true;
        }
        // Held access wins, and loadAccess runs only when a part is null or empty. A true result
        // means the fields read just below must then hold the pair.
        if( isAccessEmpty() && !loadAccess() )
        {
            if( interactive )
            {
                // The result of showAuthorization is ignored. false comes back either way, so the
                // caller calls connect again after the PIN is verified.
                showAuthorization();
            }
            return false;
        }
        // Built once with the proxy as it stands now. A later proxy change is not picked up until
        // the cached client is dropped.
        twitter = new TwitterFactory(buildConfiguration())
                .getInstance(new AccessToken(accessToken, accessSecret));
        return true;
    }

    public Twitter getTwitter()
    {
        return twitter;
    }

    /**
     * Drops the client, the request token and the access, and saves the emptied access.
     */
    public boolean reset()
    {
        twitter = null;
        clearRequestToken();
        accessToken = null;
        accessSecret = null;
        return saveAccess();
    }

    public boolean fetchRequestToken() throws TwitterException
    {
        authorization = new TwitterFactory(buildConfiguration()).getInstance();
        // "oob" asks for the PIN flow instead of a callback address.
        requestToken = authorization.getOAuthRequestToken("oob");
        return requestToken != null;
    }

    public String getAuthorizationUrl()
    {
        // fetchRequestToken must have succeeded first, since this reads the request token it
        // stored.
        return requestToken.getAuthorizationURL();
    }

    public void clearRequestToken()
    {
        requestToken = null;
        authorization = null;
    }

    /**
     * Trades the request token and the PIN for the access token, which is then saved.
     */
    public boolean verifyPin(String pin) throws TwitterException
    {
        // Read once into a local, so a concurrent clearRequestToken cannot change it between the
        // check and the use.
        final RequestToken request = requestToken;
        if( request == null )
        {
            throw new IllegalStateException("no request token");
        }
        AccessToken access = authorization.getOAuthAccessToken(request, pin);
        // Reached only when the exchange succeeds. The cached client is dropped so the next
        // connect builds one with the new access.
        clearRequestToken();
        twitter = null;
        setAccessToken(access.getToken());
        setAccessSecret(access.getTokenSecret());
        saveAccess();
        return !isAccessEmpty();
    }

    private twitter4j.conf.Configuration buildConfiguration()
    {
        ConfigurationBuilder builder = new ConfigurationBuilder()
                .setOAuthConsumerKey(consumerKey)
                .setOAuthConsumerSecret(consumerSecret);
        // The owner is asked at each build, so each client gets the current proxy setting. A SOCKS
        // type marks the proxy as SOCKS for twitter4j.
        ProxyConfig proxy = (proxyOwner != null) ? proxyOwner.getOwner() : null;
        if( (proxy != null) && proxy.isProxied() )
        {
            builder.setHttpProxyHost(proxy.host)
                    .setHttpProxyPort(proxy.port)
                    .setHttpProxyUser(proxy.user)
                    .setHttpProxyPassword(proxy.password)
                    .setHttpProxySocks(proxy.type == Proxy.Type.SOCKS);
        }
        return builder.build();
    }
}
