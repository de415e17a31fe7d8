/*
 * Memoizes jsoup selector queries keyed by the pair of origin Elements and selector string. Only
 * on a miss does select run the query and store its result. Every lookup and store runs under one
 * lock. Cached results are handed out as the same object, so callers must not change a returned
 * Elements.
 */
package com.ralderel.cafeweb.select;

import java.util.WeakHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jsoup.select.Elements;

public class SelectCache {
    private final Object lock = new Object();

    /**
     * Entries are held weakly by their key, so the garbage collector may drop them at any time. A
     * later lookup then counts as a miss and runs the query again.
     */
    private final WeakHashMap<CacheKey, Elements> resultsByKey = new WeakHashMap<>();

    private final WeakHashMap<Object, Elements> unkeyedResults = new WeakHashMap<>();
    private volatile int hits = 0;
    private volatile int misses = 0;

    public SelectCache() {
    }


    public Elements select(Elements origin, String selector) {
        synchronized (lock) {
            try {
                final CacheKey cacheKey = new CacheKey(origin, selector);
                Elements results = resultsByKey.get(cacheKey);
                if (results != null) {
                    ++hits;
                } else {
                    ++misses;
                    results = origin.select(selector);
                    resultsByKey.put(cacheKey, results);
                }
                return results;
            } catch (Exception ex) {
                Logger.getLogger(SelectCache.class.getName()).log(Level.SEVERE, selector, ex);
                return new Elements();
            }
        }
    }

    private static class CacheKey {
        final Elements elements;
        final String selector;

        public CacheKey(Elements elements, String selector) {
            this.elements = elements;
            this.selector = selector;
        }

        /**
         * With both fields null this gives 43 * (43 * 5 + 0) + 0 = 9245. The elements part uses
         * Elements' own hashCode, matching the equals below.
         */
        @Override
        public int hashCode() {
            int hash = 5;
            hash = 43 * hash + (this.elements != null ? this.elements.hashCode() : 0);
            hash = 43 * hash + (this.selector != null ? this.selector.hashCode() : 0);
            return hash;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            final CacheKey other = (CacheKey) obj;
            if (this.elements != other.elements && (this.elements == null
                    || !this.elements.equals(other.elements))) {
                return false;
            }
            if ((this.selector == null) ? (other.selector != null) : !this.selector.equals(other.selector)) {
                return false;
            }
            return true;
        }

    }

}
