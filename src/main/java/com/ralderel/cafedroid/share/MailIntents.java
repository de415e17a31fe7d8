/*
 * Gives true only for a non-null intent whose data string starts with mailto: in any letter case
 * and whose action is SEND, SENDTO or SEND_MULTIPLE.
 */
package com.ralderel.cafedroid.share;

import android.content.Intent;

import java.util.Locale;

public class MailIntents
{
    public static boolean isMailIntent(Intent intent)
    {
        return null != intent
                && null != intent.getDataString()
                && intent.getDataString().toLowerCase(Locale.ROOT).startsWith("mailto:")
                && (Intent.ACTION_SEND.equals(intent.getAction())
                    || Intent.ACTION_SENDTO.equals(intent.getAction())
                    || Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction()));                    
    }
}
