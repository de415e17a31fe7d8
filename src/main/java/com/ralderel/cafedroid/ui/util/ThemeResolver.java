/*
 * Resolves a theme attribute against the context's current theme and returns its raw data value.
 */
package com.ralderel.cafedroid.ui.util;

import android.content.Context;
import android.util.TypedValue;

public class ThemeResolver {
    private final Context context;

    public ThemeResolver(Context context) {
        this.context = context;
    }

    public int resolveThemeData(int attr, boolean resolveRefs) {
        TypedValue outValue = new TypedValue();
        boolean found = context.getTheme().resolveAttribute(attr, outValue, resolveRefs);
        // 0 stands for not found, which cannot be told apart from an attribute whose data is 0.
        return found ? outValue.data : 0;
    }
}
