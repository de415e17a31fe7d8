/*
 * Decides whether network use is allowed by switching on a State and caching the result of the
 * subclass checks isWifi, isConnected or isEnabledByDefault in a Timeout for the duration given at
 * construction. setState and isAllowed hold the same lock, so a state change cannot interleave
 * with a check and the update of its cached flag.
 */
package com.ralderel.cafecore.net;

import com.ralderel.cafecore.util2.Timeout;

public abstract class AbstractNetworkPolicy
        implements NetworkPolicy
{
    private final Object lock = new Object();
    private final Timeout limiter;

    private volatile State state;

    /**
     * Creates a policy to control if network connection is allowed or not,
     * keeping the last checked result for the given duration
     */
    protected AbstractNetworkPolicy(int duration)
    {
        this.limiter = Timeout.create(duration);
        this.state   = State.Enabled;
    }

    /**
     * change the current state of allowed connections
     *
     * @return self
     */
    public NetworkPolicy setState(State state)
    {
        synchronized (lock)
        {
            // The limiter is reset only on a real change; setting the same state again keeps the
            // cached flag and its timer.
            if (this.state != state)
            {
                this.state = state;
                this.limiter.reset();
            }
        }
        return this;
    }

    @Override
    public boolean isAllowed()
    {
        synchronized(lock)
        {
            switch (state)
            {
                // Disabled and Fake answer at once, without calling any check or touching the
                // limiter.
                case Disabled:
                    return false;

                case Wifi:
                    // While the limiter has not expired the last flag is reused; once expired the
                    // check runs again and setFlag's return value becomes the answer.
                    return !limiter.isExpired() 
                             ? limiter.getFlag() 
                             : limiter.setFlag(isWifi());

                case Connected:
                    return !limiter.isExpired() 
                             ? limiter.getFlag() 
                             : limiter.setFlag(isConnected());

                case Fake:
                    return true;

                default: // Enabled scenario
                    return !limiter.isExpired() 
                             ? limiter.getFlag() 
                             : limiter.setFlag(isEnabledByDefault());

            }
        }
    }
}
