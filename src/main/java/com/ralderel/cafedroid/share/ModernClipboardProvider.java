/*
 * Provider that builds ModernClipboard instances; ClipboardProvider chooses it from Honeycomb on.
 */
package com.ralderel.cafedroid.share;

import android.content.Context;

public class ModernClipboardProvider extends ClipboardProvider
{
    @Override
    public Clipboard createClipboard(Context context)
    {
        return new ModernClipboard(context);
    }
}
