/*
 * Abstract clipboard with text get, check and set plus change listeners, where getInstance picks
 * the concrete class through the ClipboardProvider singleton. The static coerceToText, singleItem
 * and separator settings are read by implementations when extracting text. The two flags default
 * to false, and the separator is a newline.
 */
package com.ralderel.cafedroid.share;

import android.content.Context;

/** Wrapper class to support both legacy Android and support new API's */
public abstract class Clipboard
{
    private static volatile boolean coerceToText;
    private static volatile boolean singleItem;
    private static volatile String separator;
    
    static
    {
        separator = "\n";
    }
    
    public abstract CharSequence getText();
    public abstract boolean hasText();
    public abstract void setText(CharSequence text);

    public abstract boolean supportsChangeListener();
    public abstract void addChangeListener(OnChangeListener listener);
    public abstract void removeChangeListener(OnChangeListener listener);

    public static boolean getCoerceToText()
    {
        return coerceToText;
    }

    public static boolean getSingleItem()
    {
        return singleItem;
    }

    public static String getSeparator()
    {
        return separator;
    }

    public static Clipboard getInstance(Context context)
    {
        // Passing on the application context means the returned clipboard keeps no reference to
        // the caller's Activity.
        context = context.getApplicationContext();
        ClipboardProvider provider = ClipboardProvider.getInstance();
        return provider.createClipboard(context);
    }
    
    /** Notifier when clipboard data has changed.  */
    public interface OnChangeListener
    {
        public void onChanged();
    }
}
