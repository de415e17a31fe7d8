/*
 * Chooses a CaptionSettings implementation by API level: CaptioningManagerCaptions from
 * Marshmallow, ContentResolverCaptions from KitKat below that, and DefaultCaptions on anything
 * older.
 */
package com.ralderel.cafedroid.accessibility;

import android.content.Context;

class CaptionSettingsFactory
{
    private final ApiLevel apiLevel;

    public static CaptionSettingsFactory create()
    {
        ApiLevel apiLevel = ApiLevel.current();
        return new CaptionSettingsFactory(apiLevel);
    }

    CaptionSettingsFactory(ApiLevel apiLevel)
    {
        this.apiLevel = apiLevel;
    }

    /**
     * Checks run from the highest level down, because a Marshmallow device also passes the KitKat
     * test and would otherwise get the ContentResolver variant.
     */
    public CaptionSettings chooseCaptionSettings(Context context)
    {
        if (apiLevel.isAtLeastMarshmallow())
        {
            return CaptioningManagerCaptions.create(context);
        }

        if (apiLevel.isAtLeastKitKat())
        {
            return ContentResolverCaptions.create(context);
        }

        return new DefaultCaptions();
    }
}
