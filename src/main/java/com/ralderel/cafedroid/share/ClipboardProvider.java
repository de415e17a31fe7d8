/*
 * Lazily creates a single provider chosen by platform level: ModernClipboardProvider from
 * Honeycomb (API 11) on, and LegacyClipboardProvider below that. The provider then builds the
 * Clipboard that matches.
 */
package com.ralderel.cafedroid.share;

import android.content.Context;
import android.os.Build;

import com.ralderel.cafedroid.control.AndroidVersion;

public abstract class ClipboardProvider
{
    //---------------------------------------------------- singleton
    private static volatile ClipboardProvider instance;
    public static ClipboardProvider getInstance()
    {
        if (instance != null)
            return instance;
        
        if (AndroidVersion.sdkInt >= Build.VERSION_CODES.HONEYCOMB)
            return instance = new ModernClipboardProvider();
        else
            return instance = new LegacyClipboardProvider();
    }
    
    public abstract Clipboard createClipboard(Context context);
}
