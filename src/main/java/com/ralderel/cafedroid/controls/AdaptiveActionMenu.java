package com.ralderel.cafedroid.controls;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.AnyThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.Menu;
import android.view.MenuItem;

import com.ralderel.cafecore.util2.ArrayUtils;
import com.ralderel.cafedroid.preference.TolerantSharedPreferences;

/**
 * This helper can be used to auto order the menu items (making first the
 * most pulsed).
 * <p>
 * Use:
 * <pre>
 * {@code
 *      AdaptiveActionMenu adMenu;
 *      // on onCreate
 *      adMenu = new AdaptiveActionMenu(this, null, 3, 2, 0);
 *
 *      // on onCreateOptionsMenu:
 *      public boolean onCreateOptionsMenu(Menu menu) {
 *         // Inflate the menu; this adds items to the action bar if it is present.
 *         getMenuInflater().inflate(R.menu.menu_main, menu);
 *         adMenu.applyAdaptiveOrder(menu);
 *         listener = adMenu.setMenuListener((Toolbar.OnMenuItemClickListener) this);
 *         return true;
 *      }
 * }
 * </pre>
 */
public class AdaptiveActionMenu
{
    /**
     * Click counts per menu item id. The first applyAdaptiveOrder fills it from the preferences,
     * and recordSelection keeps it current after that.
     */
    private final SparseIntArray clickCounts = new SparseIntArray();

    private final SharedPreferences prefs;

    private final int primaryCount;

    private final int overflowCount;

    private final int reserveCount;

    private volatile Toolbar.OnMenuItemClickListener menuListener;

    private final Toolbar.OnMenuItemClickListener clickListener = new Toolbar.OnMenuItemClickListener()
    {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem)
        {
            recordSelection(menuItem);
            // recordSelection always runs first. The result is false when no outer listener has
            // been set.
            return (menuListener != null) ? menuListener.onMenuItemClick(
                    menuItem) : false;
        }
    };

    /**
     * Once true, applyAdaptiveOrder reads counts from clickCounts and no longer from the
     * preferences.
     */
    private volatile boolean initialized;

    /**
     * The constructor
     *
     * @param context used to open the preferences that store the counts
     * @param name used to allow different menu to work together
     * @param primaryCount how many primary menu items you need
     * @param overflowCount how many further items to show as actions
     * @param reserveCount how many items to reserve
     */
    public AdaptiveActionMenu(
            @NonNull Context context,
            @Nullable String name,
            int primaryCount,
            int overflowCount,
            int reserveCount
    )
    {
        // The name is appended to the file name, so menus with different names keep separate
        // counts. A null name becomes "null", so all unnamed menus share one file.
        this.prefs = new TolerantSharedPreferences(
                context.getSharedPreferences(
                        "cafedroid.AdaptiveActionMenu." + name,
                        Context.MODE_PRIVATE
                ),
                1234
        );
        this.primaryCount = primaryCount;
        this.overflowCount = overflowCount;
        this.reserveCount = reserveCount;
    }

    public void applyAdaptiveOrder(@NonNull Menu menu)
    {
        final int n = menu.size();
        final int order[] = new int[n];
        final int counts[] = new int[n];

        for (int i = 0; i < n; i++)
        {
            final MenuItem menuItem = menu.getItem(i);
            final int id = menuItem.getItemId();
            final String key = Integer.toString(id);
            order[i] = i;
            if (initialized)
            {
                counts[i] = clickCounts.get(id);
            }
            else
            {
                // Items never clicked default to n - i, which keeps their inflated order. With n =
                // 4, the first item starts at 4 and the last at 1.
                counts[i] = prefs.getInt(key, n - i);
                clickCounts.put(id, counts[i]);
            }
        }

        initialized = true;

        // The upper bound is never below primaryCount. For example, n = 6, primaryCount = 3 and
        // reserveCount = 4 give 3, not 2.
        ArrayUtils.sortParallel(
                order,
                counts,
                primaryCount,
                Math.max(n - reserveCount, primaryCount),
                true
        );

        // first items goes in primary
        for (int i = 0; i < n; i++)
        {
            // order[i] is the menu index at rank i. The first primaryCount + overflowCount ranks,
            // for example 3 + 2 = 5, are always shown as actions.
            final MenuItem menuItem = menu.getItem(order[i]);
            menuItem.setShowAsAction(
                    i < (primaryCount + overflowCount)
                            ? MenuItem.SHOW_AS_ACTION_ALWAYS
                            : MenuItem.SHOW_AS_ACTION_NEVER
            );
        }
    }

    /**
     * To be called on the onClick of each MenuItem
     *
     * @param item the selected menu item
     */
    @AnyThread
    public final void recordSelection(MenuItem item)
    {
        // record the selection in the preferences
        final int id = item.getItemId();
        final String key = Integer.toString(id);
        // This reads the preferences; an item never clicked starts from the default count
        // applyAdaptiveOrder gave it in clickCounts (0 before that).
        int count = 1 + prefs.getInt(key, clickCounts.get(id));
        prefs.edit().putInt(key, count).apply();
        clickCounts.put(id, count);
    }

    /**
     * Add a menu listener to be called outside
     *
     * @param menuListener this will be called <b>after</b> this object
     * has processed the click.
     * @return <b>{@code clickListener}</b> to be used in the adaptive
     * popup actionbar
     */
    public Toolbar.OnMenuItemClickListener setMenuListener(Toolbar.OnMenuItemClickListener menuListener)
    {
        // The field is volatile, so a replaced listener is seen by the thread handling clicks.
        this.menuListener = menuListener;
        return clickListener;
    }
}
