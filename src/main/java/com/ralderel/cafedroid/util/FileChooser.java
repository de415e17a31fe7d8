package com.ralderel.cafedroid.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.Arrays;

public class FileChooser {

    //checkstyle: MethodLength off
    public static void chooseFile(Activity activity, String title, int requestCode, boolean openable, String... mimeTypes) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // With no MIME types, the intent gets no type at all.
        if (mimeTypes.length == 1) {
            // presume a single filter
            intent.setType(mimeTypes[0]);
        }
        else  if (mimeTypes.length > 1) {
            // more than one type: generic filter plus the list of MIME types
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        }
        if (openable) {
            // Limits results to content that can be opened as a stream.
            intent.addCategory(Intent.CATEGORY_OPENABLE);
        }

        // Create intent to show the chooser dialog
        activity.startActivityForResult(Intent.createChooser(intent, title), requestCode);
    }
    
    public static void chooseFileWithRes(Activity activity, int titleRes, int requestCode, boolean openable, String... mimeTypes) {
        // The title resource receives the type list as its format argument, for example
        // "[image/png, application/pdf]".
        chooseFile(activity, activity.getString(titleRes, Arrays.toString(mimeTypes)), requestCode, openable, mimeTypes);
    }

    public static void shareText(Activity activity, String mimeType, String title, String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);

        // Create intent to show the chooser dialog
        activity.startActivityForResult(Intent.createChooser(intent, title), 0);
    }

    public static void shareTextWithRes(Activity activity, String mimeType, int titleRes, String subject, String text) {
        // The title resource receives mimeType as its format argument.
        shareText(activity, mimeType, activity.getString(titleRes, mimeType), subject, text);
    }

    /**
     * Returns false and starts nothing when no activity handles the intent. The chooser is shown
     * even if a default app is set.
     */
    public static boolean chooseIntent(Activity activity, String title, int requestCode, Intent intent) {
        // Verify the intent will resolve to at least one activity
        if (intent.resolveActivity(activity.getPackageManager())!=null) {
            // Create intent to show the chooser dialog
            activity.startActivityForResult(Intent.createChooser(intent, title), requestCode);
            return true;
        }
        return false;
    }

    public static boolean chooseUriForResult(Activity activity, String title, int requestCode, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
        if (intent.resolveActivity(activity.getPackageManager())!=null) {
            // Create intent to show the chooser dialog
            activity.startActivityForResult(Intent.createChooser(intent, title), requestCode);
            return true;
        }
        return false;
    }

    public static boolean openUri(Activity activity, String title, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
        // The new-task flag goes on the target intent. Nothing is returned to the activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(activity.getPackageManager())!=null) {
            // Create intent to show the chooser dialog
            activity.startActivity(Intent.createChooser(intent, title));
            return true;
        }
        return false;
    }

}
