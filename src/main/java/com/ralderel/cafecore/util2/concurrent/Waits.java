/*
 * Wraps Object.wait in its required synchronized block and turns InterruptedException into a false
 * result with the interrupt flag restored.
 */
package com.ralderel.cafecore.util2.concurrent;

/**
 * Waiting on a monitor without the checked InterruptedException.
 */
public class Waits
{
    /**
     * Waits on lock until it is notified, the timeout passes or the thread is interrupted (the
     * interruption stays flagged).
     *
     * @return false when interrupted
     */
    public static boolean waitFor(Object lock, long timeoutMillis)
    {
        synchronized (lock)
        {
            try
            {
                // A timeout of 0 waits until notify or interrupt; true does not tell a notify
                // apart from an elapsed timeout.
                lock.wait(timeoutMillis);
                return true;
            }
            catch (InterruptedException ex)
            {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }
}
