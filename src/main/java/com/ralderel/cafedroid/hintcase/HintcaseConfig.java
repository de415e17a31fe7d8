/*
 * Holds an immutable snapshot of a HintcaseBuilder's settings for HintcaseLauncher to render. It
 * also defines the per-button item type and the placement enum that maps each corner or edge to a
 * pair of RelativeLayout rules.
 */
package com.ralderel.cafedroid.hintcase;

import android.view.View;
import android.widget.RelativeLayout;

import com.joanfuentes.hintcase.HintCase;
import com.joanfuentes.hintcaseassets.extracontentholders.SimpleButtonContentHolder;

import java.util.ArrayList;

public class HintcaseConfig {
    /**
     * One extra button on the overlay. highlighted is passed to setCloseHintCaseOnClick, and
     * alignment must be non-null because the launcher reads its rules directly.
     */
    static class HintItem {
        CharSequence text;
        SimpleButtonContentHolder.OnClickButtonListener clickListener;
        Alignment alignment;
        boolean highlighted;
    }

    /**
     * Each constant pairs a vertical rule (rowOffset) with a horizontal one (columnOffset), both
     * RelativeLayout rule ids passed together to setRules; for example, DownRight pins a button to
     * the parent's bottom and right edges.
     */
    public enum Alignment {
        UpLeft(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_LEFT),
        UpRight(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_RIGHT),
        DownLeft(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.ALIGN_PARENT_LEFT),
        DownRight(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.ALIGN_PARENT_RIGHT),
        CenterRight(RelativeLayout.CENTER_VERTICAL, RelativeLayout.ALIGN_PARENT_RIGHT),
        CenterLeft(RelativeLayout.CENTER_VERTICAL, RelativeLayout.ALIGN_PARENT_LEFT),
        UpCenter(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.CENTER_HORIZONTAL),
        DownCenter(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.CENTER_HORIZONTAL);

        final int rowOffset;
        final int columnOffset;

        Alignment(final int rowOffset, final int columnOffset) {
            this.rowOffset = rowOffset;
            this.columnOffset = columnOffset;
        }
    }

    final View anchor;
    final boolean circular;
    final CharSequence title;
    final CharSequence description;
    final int backgroundRes;
    final ArrayList<HintItem> items;
    final HintCase.OnClosedListener closedListener;
    final boolean dismissOnTouch;
    final int duration;
    final int gravity;
    final int backgroundAlpha;

    /**
     * Reachable only through HintcaseBuilder.build. The item list is copied, so items later added
     * to the builder don't appear here.
     */
    HintcaseConfig(final HintcaseBuilder builder) {
        anchor = builder.anchor;
        circular = builder.circular;
        title = builder.title;
        description = builder.description;
        backgroundRes = builder.backgroundRes;
        items = new ArrayList<HintItem>(builder.items);
        closedListener = builder.closedListener;
        dismissOnTouch = builder.dismissOnTouch;
        duration = builder.duration;
        gravity = builder.gravity;
        backgroundAlpha = builder.backgroundAlpha;
    }

    public CharSequence getTitle() {
        return title;
    }
}
