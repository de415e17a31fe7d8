/*
 * Clipboard built on the ClipData API. getText reads the primary clip using the static settings
 * from Clipboard, returning either the first item or all items joined. Listeners live in a set
 * guarded by a lock. A single platform listener is registered only while that set is non-empty,
 * and on each clip change it notifies a copy of the set.
 */
package com.ralderel.cafedroid.share;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

@TargetApi(11)
class ModernClipboard extends Clipboard
{
    final Context context;
    final android.content.ClipboardManager clipboardManager;
    
    ModernClipboard(Context context)
    {
        this.context = context;
        clipboardManager = (android.content.ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @Override
    public CharSequence getText()
    {
        return extractText(getCoerceToText(), getSingleItem());
    }

    /**
     * Returns null when there is no clip or the clip has no items. With coerceToText,
     * ClipData.Item.coerceToText also turns URI or intent items into text; without it, only the
     * item's plain text is used, which may be null.
     */
    public CharSequence extractText(boolean coerceToText, boolean singleItem)
    {
        android.content.ClipData clip = clipboardManager.getPrimaryClip();
        
        int itemCount = (clip != null) ? clip.getItemCount() : 0;
        if (itemCount == 0)
            return null;
        
        if (singleItem)
        {
            ClipData.Item item = clip.getItemAt(0);
            return coerceToText ? item.coerceToText(this.context) : item.getText();
        }
        else
        {
            // Null or empty items are skipped, and the separator from getSeparator goes between
            // kept items.
            StringBuilder joined = new StringBuilder();
            String separator = "";
            for (int i = 0; i < itemCount; i++)
            {
                ClipData.Item item = clip.getItemAt(i);
                CharSequence itemText = coerceToText ? item.coerceToText(this.context) : item.getText();
                if ((itemText != null) && (itemText.length() != 0))
                {
                    joined.append(separator);
                    joined.append(itemText);
                    // Example with items "a", "" and "b" and separator "\n": "a" gets the initial
                    // empty separator, "" is skipped, and the result is "a\nb". If every item is
                    // null or empty, the result is "" rather than null.
                    separator = getSeparator();
                }
            }
            return joined.toString();
        }       
    }
    
    @Override
    public boolean hasText()
    {
        // True for any primary clip, even one with no text in its items, so getText may still give
        // null or "".
        return clipboardManager.hasPrimaryClip();
    }

    @Override
    public void setText(CharSequence text)
    {
        // Replaces the whole primary clip with a single plain-text item labelled "plain text".
        android.content.ClipData clip = android.content.ClipData.newPlainText("plain text", text);
        clipboardManager.setPrimaryClip(clip);
    }
    
    @Override
    public boolean supportsChangeListener()
    {
        return true;
    }    
    
    private final Object lock = new Object();
    private final Set<OnChangeListener> listeners = new HashSet<OnChangeListener>();
    
    @Override
    public void addChangeListener(OnChangeListener listener)
    {
        synchronized (lock)
        {
            // Registering only when the set was empty keeps one platform registration no matter
            // how many listeners join. Adding a listener to a non-empty set, including a
            // duplicate, does not register again.
            boolean empty = (listeners.size() == 0);
            listeners.add(listener);

            if (empty)
                clipboardManager.addPrimaryClipChangedListener(clipListener);
        }
    }

    @Override
    public void removeChangeListener(OnChangeListener listener)
    {
        synchronized (lock)
        {
            // Unregisters only when this call takes the set from non-empty to empty. Removing a
            // listener that is absent from a non-empty set leaves the registration as it was.
            boolean listening = listeners.size() > 0;
            listeners.remove(listener);

            if (listeners.size() == 0 && listening)
                clipboardManager.removePrimaryClipChangedListener(clipListener);
        }
    }
    
    /**
     * One shared platform listener, so add and remove pass the same object to the
     * ClipboardManager.
     */
    private final ClipboardManager.OnPrimaryClipChangedListener clipListener = new ClipboardManager.OnPrimaryClipChangedListener()
    {
        @Override
        public void onPrimaryClipChanged()
        {
            // A copy taken under the lock, so a listener may add or remove listeners in onChanged.
            Set<Clipboard.OnChangeListener> current;
            synchronized (lock)
            {
                current = new HashSet<Clipboard.OnChangeListener>(listeners);
            }
            Iterator<Clipboard.OnChangeListener> iterator = current.iterator();
            while (iterator.hasNext())
                iterator.next().onChanged();
        }
    };
}
