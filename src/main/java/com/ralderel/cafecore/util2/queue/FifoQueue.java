/*
 * Wraps an ArrayDeque and synchronizes every method on the queue object, so offers and polls from
 * several threads keep one order.
 */
package com.ralderel.cafecore.util2.queue;

import java.util.ArrayDeque;

/**
 * A first-in first-out queue; calls from several threads are synchronized.
 */
public class FifoQueue<T>
{
    private final ArrayDeque<T> items = new ArrayDeque<>();

    public synchronized void clear()
    {
        items.clear();
    }

    public synchronized int size()
    {
        return items.size();
    }

    /**
     * @return the oldest item, removed, or null when empty
     */
    public synchronized T poll()
    {
        return items.poll();
    }

    public synchronized boolean offer(T item)
    {
        // ArrayDeque rejects null items with NullPointerException, so a null from poll can only
        // mean the queue is empty.
        return items.offer(item);
    }
}
