/*
 * Memoizes a Loader's result per key in a WeakHashMap under this object's lock, so each key is
 * loaded once while it is strongly reachable elsewhere.
 */
package com.ralderel.cafecore.util2;

import java.util.WeakHashMap;

/**
 * Computes a value once per key and keeps it while the key is referenced elsewhere.
 */
public class WeakCache<K, V>
{
    public interface Loader<K, V>
    {
        V load(K key);
    }

    private final WeakHashMap<K, V> map = new WeakHashMap<>();
    private final Loader<K, V> loader;

    public WeakCache(Loader<K, V> loader)
    {
        this.loader = loader;
    }

    public synchronized V get(K key)
    {
        V value = map.get(key);
        // containsKey tells a stored null apart from an absent key, so a loader that returned null
        // is not called again.
        if (value == null && !map.containsKey(key))
        {
            value = loader.load(key);
            map.put(key, value);
        }
        return value;
    }
}
