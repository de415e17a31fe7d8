/*
 * Holds one SDK version number and answers threshold checks against it; current() reads
 * Build.VERSION.SDK_INT, while the constructor accepts any value, so a chosen level can be fed in
 * instead of the device's.
 */
package com.ralderel.cafedroid.accessibility;

import android.os.Build;

class ApiLevel
{
    private final int sdkInt;

    static ApiLevel current()
    {
        return new ApiLevel(Build.VERSION.SDK_INT);
    }

    ApiLevel(int sdkInt)
    {
        this.sdkInt = sdkInt;
    }

    public boolean isAtLeastKitKat()
    {
        return sdkInt >= Build.VERSION_CODES.KITKAT;
    }

    public boolean isAtLeastMarshmallow()
    {
        return sdkInt >= Build.VERSION_CODES.M;
    }

}
