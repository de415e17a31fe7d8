package com.joanfuentes.hintcaseassets.shapes;

import android.graphics.Path;
import android.graphics.RectF;

import com.joanfuentes.hintcase.Shape;

/**
 * Stand-in for HintCase assets' CircularShape (not served here): a round hole
 * around the target.
 */
public class CircularShape extends Shape {
    @Override
    protected void addTo(Path path, RectF target) {
        final float radius = (float) Math.hypot(target.width(), target.height()) / 2f;
        path.addCircle(target.centerX(), target.centerY(), radius, Path.Direction.CW);
    }
}
