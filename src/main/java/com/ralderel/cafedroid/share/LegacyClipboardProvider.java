/*
 * Provider that builds LegacyClipboard instances; ClipboardProvider chooses it below Honeycomb.
 */
package com.ralderel.cafedroid.share;

import android.content.Context;

public class LegacyClipboardProvider extends ClipboardProvider
{
    @Override
    public Clipboard createClipboard(Context context)
    {
        return new LegacyClipboard(context);
    }
}
