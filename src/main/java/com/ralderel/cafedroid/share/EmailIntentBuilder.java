/*
 * Fixed snapshot of a SendEmailBuilder that produces an email send intent. The constructor copies
 * the builder's lists into arrays and hands title, MIME type and entries to ShareBuilder as
 * chooser title, MIME type and preferred packages. createIntent picks the action by attachment
 * count and fills in the standard email extras.
 */
package com.ralderel.cafedroid.share;

import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;

public class EmailIntentBuilder extends ShareBuilder
{
    final String[] toAddresses;
    final String[] ccAddresses;
    final String[] bccAddresses;
    final String subject;
    final String body;
    final File[] attachments;

    EmailIntentBuilder(SendEmailBuilder builder)
    {
        super(builder.context, builder.activity, builder.intentFlags, builder.resultCode, builder.title,
                builder.mimeType, builder.entries.toArray(noStrings));

        // toArray with an empty array yields a new, correctly sized array, so later changes to the
        // builder's lists do not reach this object.
        this.toAddresses = builder.toAddresses.toArray(noStrings);
        this.ccAddresses = builder.ccAddresses.toArray(noStrings);
        this.bccAddresses = builder.bccAddresses.toArray(noStrings);
        this.subject = builder.subject;
        this.body = builder.body;

        this.attachments = builder.attachments.toArray(noFiles);
    }

    @Override
    protected Intent createIntent()
    {
        // More than one attachment needs ACTION_SEND_MULTIPLE because EXTRA_STREAM then carries a
        // list; zero or one attachment uses ACTION_SEND.
        Intent email = new Intent(
                attachments.length > 1 ? android.content.Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
        
        email.setType(mimeType);

        if (flags != 0)
            email.setFlags(flags);

        // Recipient extras are added only when there is at least one address, so receivers never
        // get an empty array.
        if (toAddresses != null && toAddresses.length != 0)
            email.putExtra(Intent.EXTRA_EMAIL, toAddresses);

        if (ccAddresses != null && ccAddresses.length != 0)
            email.putExtra(Intent.EXTRA_CC, ccAddresses);

        if (bccAddresses != null && bccAddresses.length != 0)
            email.putExtra(Intent.EXTRA_BCC, bccAddresses);

        email.putExtra(Intent.EXTRA_SUBJECT, subject);
        email.putExtra(Intent.EXTRA_TEXT, body);

        // For example, two files put a list of two file URIs into EXTRA_STREAM and one file puts a
        // single Uri; with none, no stream extra is set.
        if (attachments.length > 1)
        {
            ArrayList<Uri> files = new ArrayList<Uri>();

            for (int index = 0; index < attachments.length; index++)
                files.add(Uri.fromFile(attachments[index]));

            email.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
        }
        else if (attachments.length == 1)
        {
            email.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(attachments[0]));
        }

        return email;
    }

}
