/*
 * Presents a speech request as a read-only list of text chunks, one for each span between
 * consecutive boundaries, each built on first access from its fragments. Building joins the
 * fragments, normalizes line breaks, and records the end offset of every fragment in the resulting
 * text. Built text and offsets are cached per index, and getText and getOffset both run under one
 * lock, so a chunk is built once even with several callers.
 */
package com.ralderel.talktext.ui;

import com.ralderel.cafecore.build.BuildFlags;
import com.ralderel.cafecore.logging.Logger2;
import com.ralderel.cafedroid.speech.SpeechRequest;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class TextChunkList extends AbstractList implements List
{
    private static final Logger2 log = Logger2.getLogger(TextChunkList.class);

    /**
     * Read once when the class loads; it gates the console print of each built chunk.
     */
    protected static final boolean configLogEnabled = BuildFlags.isLoggable(Level.CONFIG);

    private final Object lock = new Object();
    private final SpeechRequest source;
    private final boolean useParagraphBreaks;
    private final int count;
    private final ArrayList<String> cache;
    /**
     * For each chunk, entry k holds the text length after its first k fragments, so entry 0 is
     * always 0.
     */
    private final int[][] offsets;


    /**
     * List access goes through getText, so iterating the list builds and caches every chunk in
     * turn.
     */
    @Override public Object get(int i) {
        return this.getText(i);

    }


    public TextChunkList(SpeechRequest source, boolean useParagraphBreaks)
    {
        this.source = source;
        this.useParagraphBreaks = useParagraphBreaks;

        // the boundaries enclose one chunk fewer than their count
        this.count = source.getBoundaries().length - 1;
        // Only the capacity is set; the list grows with null placeholders as buildText reaches
        // higher indexes.
        this.cache = new ArrayList<>(this.count);
        this.offsets = new int[this.count][];
    }


    public String getText(int index) {
        synchronized (lock) {
            String text =
                    (index < this.cache.size()) ? this.cache.get(index) : null;

            // A null entry is either not yet built or a placeholder added while a higher index was
            // built.
            return (text != null) ? text : this.buildText(index);
        }
    }


    private String buildText(int index)
    {
        // Chunk index is shifted by one when fragments are fetched, so chunk 0 reads fragment
        // group 1.
        String fragments[] = source.getFragments(index + 1);
        int offsets[] = new int[fragments.length + 1];
        offsets[0] = 0;

        String text = "";
        String raw = "";
        for (int ifrag = 0; ifrag < fragments.length; ifrag++)
        {
            String fragment = fragments[ifrag];

            if (useParagraphBreaks)
            {
                // join wrapped lines, keeping NEL paragraph breaks and bullet lines
                text = (raw += fragment).replace("\n\u0085", "\u0085\u0085")
                        .replace("\n\u2022", "\u0085\u2022")
                        .replace("\n", " ")
                        .replace("\u0085\u2022", "\n\u2022")
                        .replace("\u0085\u0085", "\n");
            }
            else
            {
                // Without paragraph breaks only the newline before a NEL is dropped; other line
                // breaks stay as they are.
                text = (raw += fragment).replace("\n\u0085", "\n");
            }

            // Offsets are measured in the normalized text, not in the raw fragments.
            offsets[ifrag + 1] = text.length();
        }

        while (this.cache.size() <= index)  {  this.cache.add(null);  }
        this.cache.set(index, text);

        this.offsets[index] = offsets;

        if (configLogEnabled) {  System.out.println("build[" + index + "]=" + text);  }
        return text;
    }


    @Override public int size()
    {
        return this.count;
    }


    public int getOffset(int index, int counter)
    {
        synchronized (lock)
        {
            if ((index >= this.cache.size()) || (this.offsets[index] == null))
            {
                this.buildText(index);
            }

            // counter ranges from 0 to the chunk's fragment count; a larger value throws
            // ArrayIndexOutOfBoundsException.
            return this.offsets[index][counter];
        }
    }
}
