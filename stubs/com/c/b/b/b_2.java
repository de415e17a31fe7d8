package com.c.b.b;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.c.a.ContentHolder;

/**
 * Stand-in for HintCase assets' SimpleButtonContentHolder under its shrunk name (not served here):
 * a button placed by its layout rules; a click calls its listener and, when asked, closes the
 * overlay. Built by a_2; b_3 is its click listener.
 */
public class b_2 extends ContentHolder {
    /** OnClickButtonListener */
    public interface b_3 {
        void a();
    }

    private final a_2 spec;

    private b_2(a_2 builder) {
        spec = builder;
    }

    @Override
    protected View view(Context context, final Runnable close) {
        final Button button = new Button(context, null, 0, spec.style);
        button.setText(spec.text);
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(spec.width, spec.height);
        for (int rule : spec.rules) params.addRule(rule);
        button.setLayoutParams(params);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (spec.listener != null) spec.listener.a();
                if (spec.closeOnClick) close.run();
            }
        });
        return button;
    }

    /**
     * The builder: a(int) width, b(int) height, a(int, int) layout rules, a(text), a(listener),
     * a(boolean) close on click, c(style), a() build.
     */
    public static class a_2 {
        private int width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        private int height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        private int[] rules = new int[0];
        private CharSequence text;
        private b_3 listener;
        private boolean closeOnClick;
        private int style;

        public a_2(Context context) {
        }

        public a_2 a(int width) {
            this.width = width;
            return this;
        }

        public a_2 b(int height) {
            this.height = height;
            return this;
        }

        public a_2 a(int rule1, int rule2) {
            rules = new int[]{rule1, rule2};
            return this;
        }

        public a_2 a(CharSequence text) {
            this.text = text;
            return this;
        }

        public a_2 a(b_3 listener) {
            this.listener = listener;
            return this;
        }

        public a_2 a(boolean closeOnClick) {
            this.closeOnClick = closeOnClick;
            return this;
        }

        public a_2 c(int style) {
            this.style = style;
            return this;
        }

        public b_2 a() {
            return new b_2(this);
        }
    }
}
