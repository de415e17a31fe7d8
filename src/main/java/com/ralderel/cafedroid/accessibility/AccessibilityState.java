/*
 * Wraps the system AccessibilityManager together with a CaptionSettings picked for the running API
 * level, and answers whether any spoken-feedback accessibility service is enabled. create builds
 * both parts from a Context, while the package-private constructor accepts them directly. Each
 * query goes to the manager at call time, so the answer follows the user's current settings.
 */
package com.ralderel.cafedroid.accessibility;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.view.accessibility.AccessibilityManager;

import java.util.List;

public class AccessibilityState
{
    private final AccessibilityManager manager;
    private final CaptionSettings captionSettings;

    public static AccessibilityState create(Context context)
    {
        CaptionSettingsFactory factory = CaptionSettingsFactory.create();
        AccessibilityManager accessibilityManager = (AccessibilityManager)
                context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        CaptionSettings captions = factory.chooseCaptionSettings(context);
        return new AccessibilityState(accessibilityManager, captions);
    }

    AccessibilityState(AccessibilityManager accessibilityManager,
                       CaptionSettings captionSettings)
    {
        this.manager = accessibilityManager;
        this.captionSettings = captionSettings;
    }

    public boolean isAnyServiceEnabled()
    {
        // Only services whose feedback type includes spoken feedback are counted, so a device with
        // just non-spoken services enabled returns false.
        return !getEnabledServices(AccessibilityServiceInfo.FEEDBACK_SPOKEN).isEmpty();
    }

    private List<AccessibilityServiceInfo> getEnabledServices(int feedbackTypeFlags)
    {
        return manager.getEnabledAccessibilityServiceList(feedbackTypeFlags);
    }
}
