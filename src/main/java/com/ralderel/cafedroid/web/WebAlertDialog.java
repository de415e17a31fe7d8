/*
 * Builds an AlertDialog whose body is a WebView loaded with the given URL, with an OK button that
 * calls onOkListener. Returns the dialog without showing it.
 */
package com.ralderel.cafedroid.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import com.ralderel.cafedroid.AppResources;

public class WebAlertDialog
{
    public static AlertDialog create(
            Activity activity, CharSequence title, String url, int iconId,
            DialogInterface.OnClickListener onOkListener
    )
    {
        final LayoutInflater inflater = LayoutInflater.from(activity);
        final View view = inflater.inflate(
                AppResources.LayoutIds.web_altert_dialog, null);


        WebView html = (WebView)
                view.findViewById(AppResources.ViewIds.web_alert_dialog_content);
        // The load starts on the inflated view before the dialog is created.
        html.loadUrl(url);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
            .setTitle(title)
            .setView(view)
            .setPositiveButton(android.R.string.ok, onOkListener);
        // An iconId of 0 means no icon, so setIcon is skipped.
        if (iconId != 0) builder.setIcon(iconId);

        return builder.create();
    }
}
