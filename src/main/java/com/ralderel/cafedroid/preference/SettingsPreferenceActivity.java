/*
 * Formats the whole preference screen after each addPreferencesFromIntent or
 * addPreferencesFromResource call, and formats a preference again whenever its key changes while
 * the activity is resumed. A subclass must call super.onCreate before adding preferences, because
 * the formatter is created there.
 */
package com.ralderel.cafedroid.preference;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

@SuppressLint("Registered")
public class SettingsPreferenceActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
    private PreferenceSummaryFormatter preferenceHelper;
    
    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Created with AppVersion support, so app version variables are replaced in the resolved
        // texts.
        preferenceHelper = new PreferenceSummaryFormatter(this, true);
    }
    
    @Override public void addPreferencesFromIntent(Intent intent)
    {
        super.addPreferencesFromIntent(intent);
        preferenceHelper.formatPreferenceScreen();
    }
    @Override public void addPreferencesFromResource(int resId)
    {
        super.addPreferencesFromResource(resId);
        preferenceHelper.formatPreferenceScreen();
    }
    

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) 
    {
        preferenceHelper.formatByKey(key);
    }
    
    @Override
    protected void onResume()
    {
      super.onResume();
      // Registered only while resumed and removed again in onPause, so a change made while paused
      // is not reformatted when the activity returns.
      getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
    }
    
    @Override
    protected void onPause(){
        super.onPause();
        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
    }

}
