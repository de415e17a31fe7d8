/*
 * Clipboard backed by the older android.text.ClipboardManager, which handles plain text only. Get,
 * check and set delegate straight to it. Change listeners are not available, so
 * supportsChangeListener reports false and the add and remove methods do nothing.
 */
package com.ralderel.cafedroid.share;

import android.content.Context;
import android.text.ClipboardManager;

class LegacyClipboard extends Clipboard
{
	final Context context;
	final android.text.ClipboardManager clipboardManager;

	LegacyClipboard(Context context)
	{
	    this.context = context;
		clipboardManager = (android.text.ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
	}
	
	@Override
	public CharSequence getText()
	{
		// Unlike ModernClipboard, this ignores the coerceToText, singleItem and separator
		// settings.
		return clipboardManager.getText();
	}
	
	@Override
	public boolean hasText()
	{
		return clipboardManager.hasText();
	}

	@Override
	public void setText(CharSequence text)
	{
		clipboardManager.setText(text);
	}
	
    @Override
    public boolean supportsChangeListener()
    {
        return false;
    }
	
    @Override
    public void addChangeListener(OnChangeListener listener)
    {
        // Not supported
    }

    @Override
    public void removeChangeListener(OnChangeListener listener)
    {
        // Not supported    
    }
}
