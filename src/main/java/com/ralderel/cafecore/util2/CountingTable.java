/*
 * Counts (row, column) additions in a map from each row to an insertion-ordered map of column
 * counters. A row's columns come back in first-added order or sorted by count. Each public method
 * delegates to an unlocked worker and wraps that call in a synchronized block on lock only when
 * the table was built as concurrent. Otherwise no locking happens at all.
 */
package com.ralderel.cafecore.util2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Counts how often each column was added to each row.
 */
public class CountingTable<R, C>
{
    private final Map<R, LinkedHashMap<C, Counter>> rows = new HashMap<>();
    /**
     * Null means unsynchronized; the choice is fixed at construction.
     */
    private final Object lock;

    /**
     * @param concurrent whether calls from several threads are synchronized
     */
    public CountingTable(boolean concurrent)
    {
        this.lock = concurrent ? new Object() : null;
    }

    public boolean isEmpty()
    {
        if (lock == null) return rows.isEmpty();
        synchronized (lock)
        {
            return rows.isEmpty();
        }
    }

    public void add(R row, C column)
    {
        if (lock == null)
        {
            addUnlocked(row, column);
            return;
        }
        synchronized (lock)
        {
            addUnlocked(row, column);
        }
    }

    private void addUnlocked(R row, C column)
    {
        LinkedHashMap<C, Counter> columns = rows.get(row);
        if (columns == null)
        {
            // Row maps are created on first add and never removed, so isEmpty stays false after
            // the first add.
            rows.put(row, columns = new LinkedHashMap<>());
        }
        Counter counter = columns.get(column);
        if (counter == null)
        {
            columns.put(column, counter = new Counter());
        }
        counter.value++;
    }

    /**
     * The columns added to row, in first-added order or by count, highest first (ties keep the
     * first-added order); an empty array for an unknown row.
     */
    public C[] getColumns(R row, C[] proto, boolean byCountDesc)
    {
        if (lock == null) return getColumnsUnlocked(row, proto, byCountDesc);
        synchronized (lock)
        {
            return getColumnsUnlocked(row, proto, byCountDesc);
        }
    }

    private C[] getColumnsUnlocked(R row, C[] proto, boolean byCountDesc)
    {
        final LinkedHashMap<C, Counter> columns = rows.get(row);
        // The returned array's type follows proto, as with List.toArray.
        if (columns == null) return new ArrayList<C>().toArray(proto);
        List<C> list = new ArrayList<>(columns.keySet());
        if (byCountDesc)
        {
            // Collections.sort is stable, so equal counts keep the LinkedHashMap's first-added
            // order. Comparing b's count to a's puts the highest first, e.g. counts {x:1, y:3,
            // z:1} give y, x, z.
            Collections.sort(list, new Comparator<C>()
            {
                @Override
                public int compare(C a, C b)
                {
                    return Integer.compare(columns.get(b).value, columns.get(a).value);
                }
            });
        }
        return list.toArray(proto);
    }
}
