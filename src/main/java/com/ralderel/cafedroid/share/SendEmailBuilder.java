/*
 * Gathers email fields on top of BaseBuilder: subject, to, cc and bcc lists, and attachments.
 * build copies them into an EmailIntentBuilder. The apply methods wrap the inherited setters and
 * cast the result so chaining keeps this type. The MIME type starts as text/plain.
 */
package com.ralderel.cafedroid.share;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

public class SendEmailBuilder extends BaseBuilder<EmailIntentBuilder>
{

    volatile String subject;
    volatile String body;
    
    final ArrayList<String> toAddresses = new ArrayList<String>();
    final ArrayList<String> ccAddresses = new ArrayList<String>();
    final ArrayList<String> bccAddresses = new ArrayList<String>();
    volatile ArrayList<File> attachments = new ArrayList<File>();

    volatile String chooserTitle;

    public SendEmailBuilder(Context context)
    {
        super(context, "text/plain");
    }

    public SendEmailBuilder applyMimeType(String mimeType)
    {
        // The cast holds because setMimeType returns this, and this is always a SendEmailBuilder.
        return (SendEmailBuilder)this.setMimeType(mimeType);
    }

    public SendEmailBuilder applyTitleRes(int resId)
    {
        return (SendEmailBuilder)this.setTitle(resId);
    }

    public SendEmailBuilder applyTitle(String title)
    {
        return (SendEmailBuilder)this.setTitle(title);
    }

    public SendEmailBuilder setSubject(String subject)
    {
        this.subject = subject;
        return this;
    }

    public SendEmailBuilder addTo(String address)
    {
        // A null address throws instead of being stored, so the to array handed to the intent
        // holds no nulls.
        if (address != null)
            this.toAddresses.add(address);
        else
            throw new NullPointerException("SendEmailBuilder.addTo(String) expected a non null parameter");

        return this;
    }
    
    public EmailIntentBuilder build()
    {
        // Each call takes a new snapshot, so the builder can be changed and built again.
        return new EmailIntentBuilder(this);
    }
}
