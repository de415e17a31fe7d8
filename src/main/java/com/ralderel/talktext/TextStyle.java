/*
 * Holds one pairing of a typeface and a text size; both fields are final and set only in the
 * constructor.
 */
package com.ralderel.talktext;

import android.graphics.Typeface;

/**
 * The typeface and size (in dip) that the screens use to show the text being read.
 */
public class TextStyle
{
    public final Typeface typeface;
    public final float textSize;

    public TextStyle(Typeface typeface, float textSize)
    {
        this.typeface = typeface;
        this.textSize = textSize;
    }
}
