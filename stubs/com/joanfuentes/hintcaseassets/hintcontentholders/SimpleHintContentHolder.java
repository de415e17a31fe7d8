package com.joanfuentes.hintcaseassets.hintcontentholders;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.joanfuentes.hintcase.ContentHolder;

/**
 * Stand-in for HintCase assets' SimpleHintContentHolder (not served here): the hint's title and
 * text, one above the other.
 */
public class SimpleHintContentHolder extends ContentHolder {
    private final CharSequence title;
    private final CharSequence text;
    private final int backgroundRes;
    private final int[] marginRes;
    private final int titleStyle;
    private final int textStyle;
    private final int gravity;

    private SimpleHintContentHolder(Builder builder) {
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
     * The builder; c(int) sets the background drawable.
     */
    public static class Builder {
        private CharSequence title;
        private CharSequence text;
        private int backgroundRes;
        private int[] marginRes;
        private int titleStyle;
        private int textStyle;
        private int gravity;

        public Builder(Context context) {
        }

        public Builder setContentTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setContentText(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder c(int backgroundRes) {
            this.backgroundRes = backgroundRes;
            return this;
        }

        public Builder setMarginByResourcesId(int left, int top, int right, int bottom) {
            marginRes = new int[]{left, top, right, bottom};
            return this;
        }

        public Builder setTitleStyle(int titleStyle) {
            this.titleStyle = titleStyle;
            return this;
        }

        public Builder setContentStyle(int textStyle) {
            this.textStyle = textStyle;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public SimpleHintContentHolder build() {
            return new SimpleHintContentHolder(this);
        }
    }
}
