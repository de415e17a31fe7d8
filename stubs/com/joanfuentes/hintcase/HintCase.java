package com.joanfuentes.hintcase;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * Stand-in for HintCase (the overlay; not served here). show() lays a dimmed overlay over the
 * window's root view, with a hole over the target and the hint block (title and text) above or
 * below it, the extra blocks (buttons) by their rules. It takes every touch; with
 * setCloseOnTouchView(true) a touch closes it, and once gone it calls its closed listener.
 */
public class HintCase {
    public interface OnClosedListener {
        void onClosed();
    }

    private final ViewGroup root;
    private View target;
    private Shape shape = new Shape();
    private int backgroundColor = 0xcc000000;
    private ShapeAnimator reveal;
    private ShapeAnimator unreveal;
    private ContentHolder hintBlock;
    private ContentHolderAnimator hintAnimator;
    private final ArrayList<ContentHolder> extraBlocks = new ArrayList<ContentHolder>();
    private final ArrayList<ContentHolderAnimator[]> extraAnimators = new ArrayList<ContentHolderAnimator[]>();
    private OnClosedListener closedListener;
    private boolean closeOnTouch;
    private Overlay overlay;
    private final ArrayList<View> extraViews = new ArrayList<View>();

    public HintCase(View rootView) {
        this.root = (ViewGroup) rootView;
    }

    /**
     * targetClickable is ignored: touches over the hole still land on the overlay, whereas
     * HintCase lets a clickable target receive them.
     */
    public HintCase setTarget(View target, Shape shape, boolean targetClickable) {
        this.target = target;
        this.shape = shape;
        return this;
    }

    /** With the rectangle. */
    public HintCase setTarget(View target, boolean targetClickable) {
        return setTarget(target, new Shape(), targetClickable);
    }

    public HintCase setBackgroundColorByResourceId(int colorRes) {
        backgroundColor = root.getResources().getColor(colorRes, null);
        return this;
    }

    public HintCase setBackgroundColor(int color) {
        backgroundColor = color;
        return this;
    }

    public HintCase setShapeAnimators(ShapeAnimator reveal, ShapeAnimator unreveal) {
        this.reveal = reveal;
        this.unreveal = unreveal;
        return this;
    }

    public HintCase setHintBlock(ContentHolder block, ContentHolderAnimator animator) {
        hintBlock = block;
        hintAnimator = animator;
        return this;
    }

    /** Shown with the first animator, hidden with the second. */
    public HintCase setExtraBlock(ContentHolder block, ContentHolderAnimator show, ContentHolderAnimator hide) {
        extraBlocks.add(block);
        extraAnimators.add(new ContentHolderAnimator[]{show, hide});
        return this;
    }

    public HintCase setOnClosedListener(OnClosedListener listener) {
        closedListener = listener;
        return this;
    }

    public HintCase setCloseOnTouchView(boolean closeOnTouch) {
        this.closeOnTouch = closeOnTouch;
        return this;
    }

    public void show() {
        final Context context = root.getContext();
        overlay = new Overlay(context);
        extraViews.clear();
        final Runnable close = new Runnable() {
            @Override
            public void run() {
                close();
            }
        };
        if (hintBlock != null) {
            final View view = hintBlock.view(context, close);
            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            if (overlay.hole == null) {
                params.addRule(RelativeLayout.CENTER_VERTICAL);
            } else if (overlay.hole.centerY() < root.getHeight() / 2f) {
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.topMargin = (int) overlay.hole.bottom;
            } else {
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.bottomMargin = (int) (root.getHeight() - overlay.hole.top);
            }
            overlay.addView(view, params);
            if (hintAnimator != null) hintAnimator.animate(view);
        }
        for (int i = 0; i < extraBlocks.size(); i++) {
            final View view = extraBlocks.get(i).view(context, close);
            extraViews.add(view);
            overlay.addView(view);
            if (extraAnimators.get(i)[0] != null) extraAnimators.get(i)[0].animate(view);
        }
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeOnTouch) close();
            }
        });
        root.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (reveal != null) reveal.animate(overlay, null);
    }

    private void close() {
        final Overlay closing = overlay;
        if (closing == null) return;
        overlay = null;
        for (int i = 0; i < extraBlocks.size(); i++) {
            if (extraAnimators.get(i)[1] != null) extraAnimators.get(i)[1].animate(extraViews.get(i));
        }
        final Runnable end = new Runnable() {
            @Override
            public void run() {
                root.removeView(closing);
                if (closedListener != null) closedListener.onClosed();
            }
        };
        if (unreveal != null) unreveal.animate(closing, end);
        else end.run();
    }

    /** The dimmed layer with the hole over the target. */
    private class Overlay extends RelativeLayout {
        final RectF hole;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        Overlay(Context context) {
            super(context);
            setWillNotDraw(false);
            setClickable(true);
            paint.setColor(backgroundColor);
            if (target != null) {
                final int[] at = new int[2];
                final int[] rootAt = new int[2];
                target.getLocationInWindow(at);
                root.getLocationInWindow(rootAt);
                final float left = at[0] - rootAt[0];
                final float top = at[1] - rootAt[1];
                hole = new RectF(left, top, left + target.getWidth(), top + target.getHeight());
            } else {
                hole = null;
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            path.reset();
            path.setFillType(Path.FillType.EVEN_ODD);
            path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            if (hole != null) shape.addTo(path, hole);
            canvas.drawPath(path, paint);
        }
    }
}
