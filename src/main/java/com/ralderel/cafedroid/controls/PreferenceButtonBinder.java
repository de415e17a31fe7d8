/*
 * Keeps buttons in step with values in the preferences it wraps, since the binder is itself the
 * TolerantSharedPreferences that each binding reads and writes. Each bind method builds a Binding
 * for one preference key and stores it in a map under that key. A checkable binding holds a
 * boolean. A toggle binding holds an int from 0 to the number of its views. A cyclic binding holds
 * an int index into an array of icon-bearing values. A click writes the new value first, then
 * updates the view, then calls the optional listener. refresh re-reads every key and updates only
 * the views whose stored value changed.
 */
package com.ralderel.cafedroid.controls;

import android.content.SharedPreferences;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ToggleButton;

import com.ralderel.cafedroid.preference.TolerantSharedPreferences;

import java.util.HashMap;
import java.util.Set;

public class PreferenceButtonBinder extends TolerantSharedPreferences
{
    public interface IconProvider
    {
        @DrawableRes
        int getIconResource();
    }

    /**
     * Lets a caller of bindCyclic read the value currently chosen on the button without reading
     * the preference itself.
     */
    public interface ValueProvider<E extends IconProvider>
    {
        E getCurrent();
    }

    /**
     * Keyed by preference key, so binding a second control to the same key replaces the first in
     * the map. The first control's click listener stays set and still writes that key, but refresh
     * no longer reaches it.
     */
    final HashMap<String, Binding> bindings = new HashMap<>();

    /**
     * The prefs and mode go unchanged to TolerantSharedPreferences; every binding then reads and
     * writes through this object.
     */
    public PreferenceButtonBinder(
            @NonNull SharedPreferences prefs,
            int mode
    )
    {
        super(prefs, mode);
    }

    /**
     * validationClickFlag only matters on refresh(true): with it set, a value changed in the
     * preferences also calls the listener as if the button had been clicked.
     */
    public void bindCheckable(
            @NonNull String key,
            @NonNull CompoundButton checkable,
            @Nullable View.OnClickListener listener,
            boolean validationClickFlag
    )
    {
        CheckableBinding binding = new CheckableBinding(
                key,
                checkable,
                listener,
                validationClickFlag
        );
        checkable.setOnClickListener(binding);
        bindings.put(key, binding);
    }

    public void bindCheckableWithListener(
            @NonNull String key,
            @NonNull CompoundButton checkable,
            @Nullable View.OnClickListener listener
    )
    {
        bindCheckable(key, checkable, listener, false);
    }

    public void bindCheckableSimple(
            @NonNull String key,
            @NonNull CompoundButton checkable
    )
    {
        bindCheckable(key, checkable, null, false);
    }

    /**
     * With n views the toggle has n + 1 states: 0 shows none, and k shows the k-th view. The
     * binding sets the toggle's click listener in its own constructor.
     */
    public void bindToggleViews(
            @NonNull String key,
            @NonNull ToggleButton toggle,
            @NonNull View[] views,
            @Nullable View.OnClickListener listener,
            boolean validationClickFlag
    )
    {
        ToggleViewsBinding binding = new ToggleViewsBinding(
                key,
                toggle,
                views,
                listener,
                validationClickFlag
        );
        bindings.put(key, binding);
    }

    /**
     * The binding is returned as a ValueProvider so the caller can ask for the current value
     * later.
     */
    public <E extends IconProvider> ValueProvider<E> bindCyclic(
            @NonNull String key,
            @NonNull ImageButton button,
                     @NonNull E[] values,
            @Nullable View.OnClickListener listener,
            boolean validationClickFlag
    )
    {
        CyclicImageBinding<E> binding = new CyclicImageBinding<E>(
                key,
                button,
                values,
                listener,
                validationClickFlag
        );
        bindings.put(key, binding);
        return binding;
    }

    /**
     * Passes false, so views are updated but no listener is called.
     */
    public void refreshAll()
    {
        refresh(false);
    }

    /**
     * With force true, listeners run only for bindings created with the validation flag and whose
     * stored value changed.
     */
    public void refresh(final boolean force)
    {
        // refresh all bindings
        for (Binding binding : bindings.values())
        {
            binding.refresh(force);
        }
    }

    @Override
    public Set<String> getStringSet(String key, Set<String> defValues)
    {
        return null;
    }

    /**
     * Base of the three binding kinds; the key names both the preference and the map entry.
     */
    abstract static class Binding
    {
        final String key;

        Binding(@NonNull String key)
        {
            this.key = key;
        }

        public abstract void refresh(boolean force);
    }

    /**
     * Binds a CompoundButton to a boolean preference.
     */
    class CheckableBinding extends Binding implements View.OnClickListener
    {
        final CompoundButton checkBox;

        final View.OnClickListener listener;

        final boolean forceListener;

        CheckableBinding(
                @NonNull String key,
                @NonNull CompoundButton checkBox,
                @Nullable View.OnClickListener listener,
                boolean forceListener
        )
        {
            super(key);

            this.checkBox = checkBox;
            this.listener = listener;
            this.forceListener = forceListener;

            if (listener != null)
            {
                checkBox.setOnClickListener(this);
            }
        }

        /**
         * CompoundButton toggles itself before it calls its click listener, so isChecked already
         * holds the new state here. The preference is written before the listener runs.
         */
        @Override
        public void onClick(@NonNull View v)
        {
            PreferenceButtonBinder.this.edit()
                    .putBoolean(key, checkBox.isChecked())
                    .apply();
            if (listener != null)
            {
                listener.onClick(v);
            }
        }

        /**
         * A missing key reads as false. setChecked does not fire the click listener, so the
         * listener runs only through the explicit call below.
         */
        @Override
        public void refresh(boolean validate)
        {
            final boolean active =
                    PreferenceButtonBinder.this.getBoolean(key, false);
            if (checkBox.isChecked() != active)
            {
                checkBox.setChecked(active);
                if (validate && forceListener && listener != null)
                {
                    listener.onClick(checkBox);
                }
            }
        }
    }

    /**
     * Cycles an int state through 0..views.length and shows at most one view. With 3 views, clicks
     * go 0→1→2→3→0, and the toggle's "on" text reads "2/3" in state 2. The lock makes the state
     * change, the write and the view update one step.
     */
    class ToggleViewsBinding extends Binding implements View.OnClickListener
    {
        private final Object lock = new Object();

        private volatile int state = 0;

        private final ToggleButton toggle;

        private final View[] views;

        final View.OnClickListener listener;

        private final boolean forceListener;

        private ToggleViewsBinding(
                @NonNull String key,
                @NonNull ToggleButton toggle,
                @NonNull View[] views,
                @Nullable View.OnClickListener listener,
                boolean forceListener
        )
        {
            super(key);

            this.toggle = toggle;
            this.views = views;
            this.listener = listener;
            this.forceListener = forceListener;

            toggle.setOnClickListener(this);

            // Restores the stored state when bound; a missing key starts at 0, where every view is
            // hidden.
            state = PreferenceButtonBinder.this.getInt(key, 0);

            updateViews();
        }

        /**
         * i counts from 1, so state k makes only the k-th view VISIBLE, and state 0 matches none
         * and hides them all.
         */
        public void updateViews()
        {
            synchronized (lock)
            {
                toggle.setTextOn("" + state + "/" + views.length);
                toggle.setChecked(state != 0);

                int i = 0;
                for (View view : views)
                {
                    ++i;
                    view.setVisibility((i == state) ? View.VISIBLE : View.GONE);
                }
            }
        }

        @Override
        public void onClick(View view)
        {
            synchronized (lock)
            {
                // Wraps at views.length + 1. With 2 views, state 2 goes to 0.
                state = (++state) % (views.length + 1);
                PreferenceButtonBinder.this.edit().putInt(key, state).apply();
                updateViews();
                if (listener != null)
                {
                    listener.onClick(view);
                }
            }
        }

        @Override
        public void refresh(boolean validate)
        {
            synchronized (lock)
            {
                final int newState =
                        PreferenceButtonBinder.this.getInt(key, 0);
                if (state != newState)
                {
                    state = newState;
                    toggle.setChecked(state == 0);
                    updateViews();
                    // On a forced refresh the listener is called once for each bound view, not
                    // with the toggle.
                    if (validate && forceListener && listener != null)
                    {
                        for (View v : views)
                        {
                            listener.onClick(v);
                        }
                    }
                }
            }
        }
    }


    /**
     * Binds an ImageButton to an index into values. Each click moves to the next value and shows
     * its icon, and the index is stored under the key.
     */
    class CyclicImageBinding<E extends IconProvider> extends Binding implements View.OnClickListener, ValueProvider<E>
    {
        private final Object lock = new Object();

        private volatile int index = 0;

        @NonNull
        private final ImageButton button;

        @NonNull
        private final E[] values;

        @Nullable
        final View.OnClickListener listener;

        private final boolean forceListener;

        private CyclicImageBinding(
                @NonNull String key,
                @NonNull ImageButton button,
                @NonNull E[] values,
                @Nullable View.OnClickListener listener,
                boolean forceListener
        )
        {
            super(key);

            this.button = button;

            this.values = values;
            // values is dereferenced only after this check, so a null array fails here with a
            // message naming it.
            if (values == null)
            {
                throw new NullPointerException("values==null");
            }

            this.listener = listener;
            this.forceListener = forceListener;

            button.setOnClickListener(this);

            // The stored index is reduced modulo the array length. With 3 values, a stored 4 gives
            // index 1. An empty values array makes this modulo throw ArithmeticException.
            this.index = PreferenceButtonBinder.this.getInt(key, 0) %
                    values.length;

            updateIcon();
        }

        public void updateIcon()
        {
            synchronized (lock)
            {
                System.err.println("status=" + index);
                button.setImageResource(values[index].getIconResource());
            }
        }

        @Override
        public void onClick(View view)
        {
            synchronized (lock)
            {
                // Wraps to 0 after the last value: with 3 values, index 2 goes to 0.
                this.index = (this.index + 1) % values.length;
                PreferenceButtonBinder.this.edit()
                        .putInt(key, this.index).apply();
                updateIcon();
                if (listener != null)
                {
                    listener.onClick(view);
                }
            }
        }

        @Override
        public void refresh(boolean validate)
        {
            synchronized (lock)
            {
                // The same modulo as the constructor, so a stored value beyond the array still
                // maps into range.
                final int newIndex =
                        PreferenceButtonBinder.this.getInt(key, 0)
                                % values.length;
                if (this.index != newIndex)
                {
                    this.index = newIndex;
                    updateIcon();
                    if (validate && forceListener && listener != null)
                    {
                        listener.onClick(button);
                    }
                }
            }
        }

        /**
         * Read under the lock so it never sees an index that a click or refresh is changing at
         * that moment.
         */
        @Override
        public E getCurrent()
        {
            synchronized (lock)
            {
                return values[index];
            }
        }
    }
}
