/*
 * Builds a Twitter authorizer whose consumer credentials are read and decoded from the app's
 * manifest meta-data, and whose access token and secret are kept in a preferences store. The two
 * factory methods decode the credentials and call the private constructor, which also fixes the
 * preference keys from an optional prefix. showAuthorization hands this request to
 * TwitterAuthorizationActivity, using the stored theme only when an Activity has been set.
 * saveAccess and loadAccess write and read the token pair under the same keys, so both must see
 * the same prefix.
 */
package com.ralderel.twitter4android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.ralderel.cafecore.crypto.StringCipher;
import com.ralderel.cafecore.net.ProxyConfig;
import com.ralderel.cafecore.util2.IntParser;
import com.ralderel.cafedroid.control.AppMetaData;
import com.ralderel.cafedroid.preference.TolerantSharedPreferences;

public class TwitterAuthRequest extends com.ralderel.twitter.TwitterAuthorizer
{
    private volatile Activity activity = null;
    private final Context context;
    private final int theme;
    private volatile String accessTokenKey;
    private volatile String accessSecretKey;
    private final TolerantSharedPreferences settings;

    private TwitterAuthRequest(String consumerKey, String consumerSecret,
            ProxyConfig.Owner proxyOwner, Context context, int theme, TolerantSharedPreferences settings, String prefix)
    {
        super(consumerKey, consumerSecret, proxyOwner);

        this.context = context;
        this.theme = theme;
        this.settings = settings;
        
        // Keys are fixed here so that saveAccess and loadAccess work before any later setKeyPrefix
        // call.
        setKeyPrefix(prefix);
    }

    public void setKeyPrefix(String prefix)
    {
        // Otherwise keys are namespaced, e.g. prefix "work" gives "work.accessToken" and
        // "work.accessSecret", so several accounts can share one store.
        if( IntParser.isEmpty(prefix) )
        {
            accessTokenKey = "accessToken";
            accessSecretKey = "accessSecret";
        }
        else
        {
            accessTokenKey = prefix+".accessToken";
            accessSecretKey = prefix+".accessSecret";
        }
    }


    @Override
    public boolean showAuthorization()
    {
        // The theme is applied only on this path; the Context path starts the activity with theme
        // 0, which keeps its default theme.
        if( activity != null )
        {
            return TwitterAuthorizationActivity.startAuthorizationWithTheme(activity, this, theme);
        }
        else
        {
            return TwitterAuthorizationActivity.startAuthorization(context, this);
        }
    }

    @Override
    public boolean saveAccess()
    {
        if( settings != null)
        {
            // commit writes synchronously and its boolean becomes the result; without a store
            // nothing is saved and false is returned.
            return settings.edit()
                    .putString(accessTokenKey, getAccessToken())
                    .putString(accessSecretKey, getAccessSecret())
                    .commit();
        }
        else
        {
            return false;
        }        
    }

    @Override
    public boolean loadAccess()
    {
        if( settings != null)
        {
            // Missing entries read as null and are passed to the setters unchanged; the result is
            // the negation of isAccessEmpty after both are set.
            String accessToken = settings.getString(accessTokenKey, null);
            String accessSecret = settings.getString(accessSecretKey, null);
            setAccessToken(accessToken);
            setAccessSecret(accessSecret);
            return !isAccessEmpty();
        }
        else
        {
            return false;
        }
    }

    public static TwitterAuthRequest create(Context context, int theme, TolerantSharedPreferences settings, ProxyConfig.Owner proxyOwner)
    {
        // Uses no key prefix and the fixed meta-data entry names for the consumer credentials.
        return createWithKeys(context, theme, settings, null,
                "twitter-consumer-key", "twitter-consumer-secret", proxyOwner);
    }
    
    public static TwitterAuthRequest createWithKeys(Context context, int theme, 
            TolerantSharedPreferences settings, 
            String prefix,
            String consumerKey, String consumerSecret, ProxyConfig.Owner proxyOwner)
    {
        // The xor cipher is keyed on the package name, so the decoded values depend on the app
        // they run in.
        StringCipher xor = StringCipher.getXorInstance(context.getPackageName());
        StringCipher b64 = StringCipher.getInstance("base64");

        // consumer credentials are stored in the manifest meta-data, base64 encoded and xor-ciphered with the package name
        final Bundle metaData = AppMetaData.getMetaData(context);
        // consumerKey and consumerSecret first name the meta-data entries, then are reassigned to
        // the decoded values passed to the constructor.
        String consumerKeyEnc = metaData.getString(consumerKey);
        String consumerSecretEnc = metaData.getString(consumerSecret);
        consumerKey = xor.decode(b64.decode(consumerKeyEnc));
        consumerSecret = xor.decode(b64.decode(consumerSecretEnc));

        return new TwitterAuthRequest(consumerKey, consumerSecret,
                proxyOwner, context, theme, settings, prefix);
    }
    
    
    /**
     * Setting null falls back to starting from the Context without the theme.
     */
    public void setActivity(Activity activity)
    {
        this.activity = activity;
    }
}
