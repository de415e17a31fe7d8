package com.c.b.e;

import android.graphics.Path;
import android.graphics.RectF;

import com.c.a.Shape;

/**
 * Stand-in for HintCase assets' CircularShape under its shrunk name (not served here): a round hole
 * around the target.
 */
public class a_2 extends Shape {
    @Override
    protected void addTo(Path path, RectF target) {
        final float radius = (float) Math.hypot(target.width(), target.height()) / 2f;
        path.addCircle(target.centerX(), target.centerY(), radius, Path.Direction.CW);
    }
}
