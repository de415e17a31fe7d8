package com.c.b.c;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.c.a.ContentHolder;

/**
 * Stand-in for HintCase assets' SimpleHintContentHolder under its shrunk name (not served here):
 * the hint's title and text, one above the other. Built by a_2.
 */
public class b_2 extends ContentHolder {
    private final CharSequence title;
    private final CharSequence text;
    private final int backgroundRes;
    private final int[] marginRes;
    private final int titleStyle;
    private final int textStyle;
    private final int gravity;

    private b_2(a_2 builder) {
        title = builder.title;
        text = builder.text;
        backgroundRes = builder.backgroundRes;
        marginRes = builder.marginRes;
        titleStyle = builder.titleStyle;
        textStyle = builder.textStyle;
        gravity = builder.gravity;
    }

    @Override
    protected View view(Context context, Runnable close) {
        final LinearLayout block = new LinearLayout(context);
        block.setOrientation(LinearLayout.VERTICAL);
        if (backgroundRes != 0) block.setBackgroundResource(backgroundRes);
        if (marginRes != null) {
            final Resources res = context.getResources();
            block.setPadding(res.getDimensionPixelSize(marginRes[0]), res.getDimensionPixelSize(marginRes[1]),
                    res.getDimensionPixelSize(marginRes[2]), res.getDimensionPixelSize(marginRes[3]));
        }
        if (title != null) block.addView(textView(context, title, titleStyle, gravity));
        if (text != null) block.addView(textView(context, text, textStyle, gravity));
        return block;
    }

    private static TextView textView(Context context, CharSequence text, int style, int gravity) {
        final TextView view = new TextView(context);
        if (gravity != 0) view.setGravity(gravity);
        if (style != 0) view.setTextAppearance(style);
        view.setText(text);
        return view;
    }

    /**
     * The builder: a(title), b(text), c(background drawable), a(4 dimension ids) margins, a(style)
     * title style, b(style) text style, d(gravity) gravity of title and text, a() build.
     */
    public static class a_2 {
        private CharSequence title;
        private CharSequence text;
        private int backgroundRes;
        private int[] marginRes;
        private int titleStyle;
        private int textStyle;
        private int gravity;

        public a_2(Context context) {
        }

        public a_2 a(CharSequence title) {
            this.title = title;
            return this;
        }

        public a_2 b(CharSequence text) {
            this.text = text;
            return this;
        }

        public a_2 c(int backgroundRes) {
            this.backgroundRes = backgroundRes;
            return this;
        }

        public a_2 a(int left, int top, int right, int bottom) {
            marginRes = new int[]{left, top, right, bottom};
            return this;
        }

        public a_2 a(int titleStyle) {
            this.titleStyle = titleStyle;
            return this;
        }

        public a_2 b(int textStyle) {
            this.textStyle = textStyle;
            return this;
        }

        public a_2 d(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public b_2 a() {
            return new b_2(this);
        }
    }
}
