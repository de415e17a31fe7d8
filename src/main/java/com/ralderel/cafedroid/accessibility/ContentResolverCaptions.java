/*
 * Caption settings variant that holds the Context's ContentResolver; CaptionSettingsFactory uses
 * it on KitKat through the level below Marshmallow.
 */
package com.ralderel.cafedroid.accessibility;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;

public class ContentResolverCaptions implements CaptionSettings
{
    private final ContentResolver resolver;

    @TargetApi(19)
    public static CaptionSettings create(Context context)
    {
        return new ContentResolverCaptions(context.getContentResolver());
    }

    public ContentResolverCaptions(ContentResolver resolver)
    {
        this.resolver = resolver;
    }

}
