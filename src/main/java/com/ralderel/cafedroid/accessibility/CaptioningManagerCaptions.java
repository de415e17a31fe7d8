/*
 * Caption settings backed by the system CaptioningManager service; it only keeps the manager
 * fetched from the Context.
 */
package com.ralderel.cafedroid.accessibility;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.accessibility.CaptioningManager;

class CaptioningManagerCaptions implements CaptionSettings
{
    private final CaptioningManager manager;

    /**
     * Must be reached only on API 23 or later, which CaptionSettingsFactory ensures with
     * isAtLeastMarshmallow before calling.
     */
    @TargetApi(23)
    public static CaptionSettings create(Context context)
    {
        CaptioningManager manager = (CaptioningManager)
                context.getSystemService(Context.CAPTIONING_SERVICE);
        return new CaptioningManagerCaptions(manager);
    }

    CaptioningManagerCaptions(CaptioningManager manager)
    {
        this.manager = manager;
    }

}
