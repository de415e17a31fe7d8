/*
 * Answers the three network questions of AbstractNetworkPolicy from the active network that
 * ConnectivityManager reports, asking again on every call. When there is no active network, every
 * check is false.
 */
package com.ralderel.cafedroid.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralderel.cafecore.net.AbstractNetworkPolicy;

public class ConnectivityStateChecker extends AbstractNetworkPolicy
{
    private final ConnectivityManager connectivityManager;
    
    public ConnectivityStateChecker(Context context, int state)
    {
        super(state);
        // Fetched once here and reused by every check below.
        connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
    
    public ConnectivityStateChecker(Context context)
    {
        // Passes state 0; setup in ConnectivityExecutor then calls setState.
        this(context, 0);
    }

    @Override
    public boolean isEnabledByDefault()
    {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // Also counts a network that is still connecting, unlike isConnected.
        return info != null && info.isConnectedOrConnecting();
    }

    @Override
    public boolean isConnected()
    {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    @Override
    public boolean isWifi()
    {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // Only the type is tested, so a Wi-Fi network that is still connecting also gives true.
        return info != null && info.getType()==ConnectivityManager.TYPE_WIFI;
    }
}
