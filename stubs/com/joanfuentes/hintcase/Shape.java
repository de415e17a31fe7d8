package com.joanfuentes.hintcase;

import android.graphics.Path;
import android.graphics.RectF;

/**
 * Stand-in for HintCase's Shape (not served here): the hole the overlay leaves over its target; a
 * rectangle unless a subclass draws another.
 */
public class Shape {
    protected void addTo(Path path, RectF target) {
        path.addRect(target, Path.Direction.CW);
    }
}
