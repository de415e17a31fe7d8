/*
 * Backs LongStore's readLong and writeLong with SharedPreferences. Unwritten keys read as 0, and
 * writes are queued with apply, so they return before reaching disk.
 */
package com.ralderel.cafedroid.util;

import android.content.SharedPreferences;

import com.ralderel.cafecore.util2.LongStore;

public class LongPreferenceStore extends LongStore {
    final SharedPreferences prefs;

    public LongPreferenceStore(SharedPreferences prefs, String basePref) {
        super(basePref);
        this.prefs = prefs;
    }

    @Override
    protected long readLong(String pref) {
        return prefs.getLong(pref, 0);
    }

    @Override
    protected void writeLong(String pref, long time) {
        prefs.edit().putLong(pref, time).apply();
    }
}
