/*
 * Inflates a layout hidden (GONE) and inserts it into a LinearLayout. inflateAfter works out the
 * slot just after a given sibling. Any failure during inflation is logged and null returned, and
 * callers must make the view visible themselves.
 */
package com.ralderel.cafedroid.ui.util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.ralderel.cafedroid.progress.ProgressForwarder;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ViewInflater {
    
    private static View inflateInto(Activity activity, LinearLayout ll, int layoutResId, int index) {
        View view = null;
        try {
            LayoutInflater inflater = activity.getLayoutInflater();
            View inflated;
            if (index == Integer.MAX_VALUE) {
                inflated = inflater.inflate(layoutResId, ll);
                inflated.setVisibility(View.GONE);
            } else if (ll != null) {
                // extend root layout
                inflated = inflater.inflate(layoutResId, null);
                inflated.setVisibility(View.GONE);
                // Inserting at index shifts that child and the ones after it one slot later.
                ll.addView(inflated, index);
            } else {
                // extend last parent
                inflated = inflater.inflate(layoutResId, null);
                inflated.setVisibility(View.GONE);
                ViewParent parent = inflated.getParent();
                if (parent instanceof LinearLayout) {
                    LinearLayout linearLayout = (LinearLayout) parent;
                    linearLayout.addView(inflated, index);
                }
            }
            view = inflated;
        } catch (Exception ex) {
            Logger.getLogger(ProgressForwarder.class.getSimpleName())
                    .log(Level.SEVERE, "inflate", ex);
        }
        return view;
    }
    
    public static View inflateAfter(Activity activity, int rootLayoutRid, int layoutResId, int idAfter) {
        // rootLayoutRid must name a LinearLayout in the activity's view tree, or this cast or the
        // next call throws.
        LinearLayout ll = (LinearLayout) activity.findViewById(rootLayoutRid);
        // The new view goes right after idAfter. For example, idAfter at 2 puts the new view at 3.
        // A missing idAfter gives 0, the first slot.
        int index = ll.indexOfChild(activity.findViewById(idAfter)) + 1;
        index = Math.max(index, 0); // indexOfChild returns -1 when the view is not a child

        // The index here is at most the child count and never Integer.MAX_VALUE, so inflateInto
        // inserts through its second branch.
        return inflateInto(activity, (LinearLayout) activity.findViewById(rootLayoutRid), layoutResId, index);
    }
}
