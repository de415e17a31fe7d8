/*
 * Declares the connection states and the checks a policy consults to decide whether remote access
 * is allowed.
 */
package com.ralderel.cafecore.net;

public interface NetworkPolicy
{
    public enum State
    {
        Disabled,
        Wifi,
        Connected,
        Enabled,
        Fake
    }

    /**
     * @return true if remote access is reached or forced
     */
    boolean isAllowed();

    boolean isEnabledByDefault();
    boolean isConnected();
    boolean isWifi();
    
}
