package com.ralderel.cafecore.text;

import com.ralderel.cafecore.util2.IntParser;

import java.util.ArrayList;

/**
 * Paragraphs is used to split a text into paragraphs.
 * 
 * <p>Paragraphs are separated by lines that are empty or contain only blank characters.
 */
public class Paragraphs
{
    public static String[] split(String text)
    {
        return split(text, false);
    }

    /**
     * splits the text into paragraphs.
     * 
     * @param text
     *            the text to split
     * @param replaceSpecials
     *            if the characters from U+FFF0 to U+FFFF are replaced by a space
     * @return the non-empty paragraphs of the text
     */
    public static String[] split(String text, boolean replaceSpecials)
    {
        // A newline, any whitespace including more newlines, then a newline: a run of blank lines
        // counts as one separator. Text without a blank line stays one paragraph.
        String[] paragraphs = text.split("\n[\\s]*\n");
        ArrayList<String> result = new ArrayList<String>(paragraphs.length);
        
        for (String paragraph : paragraphs)
        {
            if (replaceSpecials)
            {
                // Each run of U+FFF0 to U+FFFF characters collapses to one space.
                paragraph = paragraph.replaceAll("[\uFFF0-\uFFFF]+"," ");
            }
            paragraph = IntParser.trim(paragraph);
            // Paragraphs left empty after trimming are dropped, so an empty or blank text gives an
            // empty array.
            if (paragraph.length() > 0)
            {
                result.add(paragraph);
            }
        }

        return result.toArray(new String[0]);
    }
}
