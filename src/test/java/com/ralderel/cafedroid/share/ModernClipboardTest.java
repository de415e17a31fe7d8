/*
 * Puts a two-item clip on the system clipboard and checks that ModernClipboard.extractText joins
 * every item with a newline, or returns only the first item when its second flag is true.
 */
package com.ralderel.cafedroid.share;

import static org.junit.Assert.assertEquals;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ModernClipboardTest {

    @Test
    public void readsEveryItemOfTheClipOnItsOwnLine() {
        Context context = RuntimeEnvironment.getApplication();
        ClipData clip = ClipData.newPlainText("words", "First words.");
        clip.addItem(new ClipData.Item("Second words."));
        ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(clip);

        ModernClipboard clipboard = new ModernClipboard(context);
        // Items are joined by a single newline with none after the last item.
        assertEquals("First words.\nSecond words.", clipboard.extractText(false, false).toString());
        assertEquals("First words.", clipboard.extractText(false, true).toString());
    }
}
