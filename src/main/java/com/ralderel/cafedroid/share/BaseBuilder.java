/*
 * Holds the state that share builders have in common: title, MIME type and a list of entries. Its
 * setters return this so calls can be chained. The only constructor leaves activity null and
 * intentFlags 0, and subclasses pass these fields on when they build.
 */
package com.ralderel.cafedroid.share;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;

public abstract class BaseBuilder<E>
{
    protected volatile String title;
    protected volatile String mimeType;

    protected final ArrayList<String> entries = new ArrayList<String>();
    protected final Context context;
    protected final Activity activity;
    protected final int intentFlags;
    protected volatile int resultCode;
    
    BaseBuilder(Context context, String mimeType)
    {
        this.context = context;
        this.activity = null;
        this.intentFlags = 0;
        this.mimeType = mimeType;
        
    }

    public BaseBuilder<E> setTitle(String title)
    {
        this.title = title;
        return this;
    }

    public BaseBuilder<E> setTitle(int resId)
    {
        // Resolves the string resource through the stored context, so the context must be
        // non-null.
        return setTitle(context.getString(resId));
    }

    public BaseBuilder<E> setMimeType(String mimeType)
    {
        this.mimeType = mimeType;
        return this;
    }
}
