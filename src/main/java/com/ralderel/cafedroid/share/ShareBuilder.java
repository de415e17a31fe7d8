/*
 * Base for built share requests: subclasses make the Intent, and launch decides how to start it.
 * Without resolving, it wraps the intent in a chooser when a title is set and starts it. With
 * resolveOnly, it asks the PackageManager which packages can handle the intent, narrows the result
 * to one preferred package when one is found, and starts only if something matched. Starts go
 * through startActivityForResult when an activity is held, and through the context otherwise.
 */
package com.ralderel.cafedroid.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.io.File;
import java.util.HashSet;
import java.util.List;

public abstract class ShareBuilder
{

    /**
     * Zero-length arrays passed to toArray so the result has the right element type.
     */
    protected static final String[] noStrings = new String[0];
    protected static final File[] noFiles = new File[0];
    
	protected final Context context;
    protected final Activity activity;
    protected final int requestCode;
    protected final int flags;
    protected final String chooserTitle;
    protected final String mimeType;
    protected final String[] preferredPackages;

    public ShareBuilder(Context context, Activity activity, int requestCode, int flags, String chooserTitle,
            String mimeType, String[] preferredPackages)
    {
        this.context = context;
        this.activity = activity;
        this.requestCode = requestCode;
        this.flags = flags;
        this.chooserTitle = chooserTitle;
        this.mimeType = mimeType;
        this.preferredPackages = preferredPackages;
    }

    protected abstract Intent createIntent();

    private String[] resolvePackages(Intent intent)
    {
        final PackageManager pm = context.getPackageManager();
        List<ResolveInfo> matches = pm.queryIntentActivities(intent, 0);

        HashSet<String> packages = new HashSet<String>();
        for (ResolveInfo ri : matches)
            packages.add(ri.activityInfo.packageName);

        // Preferred packages are tried in their own order and the first one that matches wins. For
        // example, preferred {"a","b"} with both installed gives {"a"}. preferredPackages must be
        // non-null.
        if (preferredPackages.length > 0)
            for (String preferred : preferredPackages)
                if (packages.contains(preferred))
                    return new String[] { preferred };

        // The HashSet removes repeats when one package has several matching activities, so the
        // count is of packages rather than activities.
        return packages.toArray(noStrings);
    }

    public void share()
    {
        launch(false);
    }

    public boolean launch(boolean resolveOnly)
    {
        boolean result = false;
        Intent intent = createIntent();

        if (resolveOnly)
        {
            String[] matches = resolvePackages(intent);

            // Several packages with a chooser title lets the user pick, and exactly one package
            // pins the intent to it. Several packages without a title leave the intent for the
            // system to resolve.
            if (chooserTitle != null && matches.length > 1)
            {
                intent = Intent.createChooser(intent, chooserTitle);
            }
            else if (matches.length == 1)
            {
                intent.setPackage(matches[0]);
            }

            // With no matching package, nothing is started and false is returned.
            result = matches.length > 0;
            if (result)
            {
                if (activity != null)
                    activity.startActivityForResult(intent, requestCode);
                else
                    context.startActivity(intent);
            }
        }
        else
        {
            // This path starts without checking for handlers and reports true; if nothing can
            // handle the intent, startActivity throws ActivityNotFoundException.
            if (chooserTitle != null)
                intent = Intent.createChooser(intent, chooserTitle);

            result = true;
            if (activity != null)
                activity.startActivityForResult(intent, requestCode);
            else
                context.startActivity(intent);
        }
        return result;
    }
}
