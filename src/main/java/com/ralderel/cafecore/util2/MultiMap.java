/*
 * Groups values under keys in a LinkedHashMap of ArrayLists, creating each list on the first put
 * for its key. Keys keep first-put order, and each list keeps put order, duplicates included.
 * Every method synchronizes on the instance, and getArray and values return copies rather than the
 * internal lists.
 */
package com.ralderel.cafecore.util2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A map holding several values per key, in the order they were put.
 */
public class MultiMap<K, V>
{
    private final Map<K, List<V>> map = new LinkedHashMap<>();

    public synchronized void put(K key, V value)
    {
        List<V> list = map.get(key);
        if (list == null)
        {
            map.put(key, list = new ArrayList<>());
        }
        list.add(value);
    }

    /**
     * The values of key (an empty array when none), typed like proto.
     */
    public synchronized V[] getArray(V[] proto, K key)
    {
        List<V> list = map.get(key);
        return list != null ? list.toArray(proto) : new ArrayList<V>().toArray(proto);
    }

    /**
     * Every value of every key.
     */
    public synchronized Collection<V> values()
    {
        List<V> all = new ArrayList<>();
        for (List<V> list : map.values())
        {
            all.addAll(list);
        }
        return all;
    }
}
