package com.joanfuentes.hintcaseassets.extracontentholders;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.joanfuentes.hintcase.ContentHolder;

/**
 * Stand-in for HintCase assets' SimpleButtonContentHolder (not served here): a button placed
 * by its layout rules; a click calls its listener and, when asked, closes the overlay.
 */
public class SimpleButtonContentHolder extends ContentHolder {
    public interface OnClickButtonListener {
        void onClick();
    }

    private final Builder spec;

    private SimpleButtonContentHolder(Builder builder) {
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
                if (spec.listener != null) spec.listener.onClick();
                if (spec.closeOnClick) close.run();
            }
        });
        return button;
    }

    public static class Builder {
        private int width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        private int height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        private int[] rules = new int[0];
        private CharSequence text;
        private OnClickButtonListener listener;
        private boolean closeOnClick;
        private int style;

        public Builder(Context context) {
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setRules(int... rules) {
            this.rules = rules;
            return this;
        }

        public Builder setButtonText(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder setOnClick(OnClickButtonListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setCloseHintCaseOnClick(boolean closeOnClick) {
            this.closeOnClick = closeOnClick;
            return this;
        }

        public Builder setButtonStyle(int style) {
            this.style = style;
            return this;
        }

        public SimpleButtonContentHolder build() {
            return new SimpleButtonContentHolder(this);
        }
    }
}
