/*
 * Passes every SharedPreferences call to the wrapped instance, but getInt, getFloat and getBoolean
 * fall back to parsing a stored string when the value has another type. getInt and getFloat turn
 * any failure into defValue and log a warning, while getBoolean lets the original
 * ClassCastException out when its fallback fails. This class adds no write logic of its own.
 */
package com.ralderel.cafedroid.preference;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import java.util.Map;
import java.util.Set;

/**
 * SharedPreferences wrapper that also accepts numeric and boolean values stored as strings.
 */
public class TolerantSharedPreferences implements SharedPreferences
{
    private final static String TAG = "a";
    
    final SharedPreferences delegate;
    
    @Deprecated
    public TolerantSharedPreferences(SharedPreferences delegate, int mode) 
    {
        this.delegate = delegate;
    }

    @Override public Map<String, ?> getAll(){return delegate.getAll();}

    @Override public String getString(String key, String defValue) {return delegate.getString(key, defValue);}
    @Override @TargetApi(Build.VERSION_CODES.HONEYCOMB) 
        public Set<String> getStringSet(String key, Set<String> defValues)
    {
        return delegate.getStringSet(key, defValues);
    }

    @SuppressWarnings("ConstantConditions")
    @Override public int getInt(String key, int defValue) 
    {
        try
        {
            // A stored "42" makes getInt throw ClassCastException, and parseInt then gives 42;
            // "abc" throws NumberFormatException, which the outer catch turns into defValue. A
            // value stored as a Long fails both getInt and getString, and that also ends in
            // defValue.
            try {return delegate.getInt(key, defValue);}
            catch(ClassCastException e)
            {
                String prefVal = delegate.getString(key, null);
                return prefVal!=null ? Integer.parseInt(prefVal) : defValue;
            }
        }
        catch(Exception e)
        {
            Log.w(TAG, key, e);  
            return defValue; 
        }
    }
    
    /**
     * Passed straight through, with no string fallback.
     */
    @Override public long getLong(String key, long defValue) {return delegate.getLong(key, defValue);}
    @Override public float getFloat(String key, float defValue) 
    {
        try
        {
            // Same two-step fallback as getInt but with Float.parseFloat; a stored "1.5" gives
            // 1.5.
            try {return delegate.getFloat(key, defValue);}
            catch(ClassCastException e)
            {
                String prefVal = delegate.getString(key, null);
                return prefVal!=null ? Float.parseFloat(prefVal) : defValue; 
            }
        }
        catch(Exception e)
        {
            Log.w(TAG, key, e);
            return defValue;
        }
    }
    
    @Override public boolean getBoolean(String key, boolean defValue) 
    {
        try {return delegate.getBoolean(key, defValue);}
        catch(ClassCastException e)
        {
            try
            {
                String prefVal = delegate.getString(key, null);
                // parseBoolean never throws: "true" in any letter case gives true, and any other
                // text, such as "yes", gives false. The rethrow therefore happens only when the
                // value is neither a boolean nor a string, for example an Integer, where getString
                // throws.
                return prefVal!=null ? Boolean.parseBoolean(prefVal) : defValue;
            }
            catch(Exception ex)
            {
                // rethrow the original failure
                throw e;  
            }
        }
    }

    @Override public boolean contains(String key) {  return delegate.contains(key);  }
    /**
     * The returned editor is the delegate's, so values written through it are stored with their
     * own types and are not converted.
     */
    @Override @SuppressLint("CommitPrefEdits") 
        public Editor edit(){return delegate.edit();}
    @Override public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener)
    {
        delegate.registerOnSharedPreferenceChangeListener(listener);
    }
    @Override public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) 
    {
        delegate.unregisterOnSharedPreferenceChangeListener(listener);
    }
}
