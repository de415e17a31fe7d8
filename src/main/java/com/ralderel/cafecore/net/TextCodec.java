/*
 * Static helpers that decode percent-escapes and tidy separators into readable text.
 */
package com.ralderel.cafecore.net;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Percent-encoded text (as in URLs) back to plain, readable text.
 */
public class TextCodec
{
    /**
     * Decodes %XX escapes as UTF-8 bytes; '+' becomes a space when formEncoded. A malformed
     * escape stays as written.
     */
    public static String decode(String text, boolean formEncoded)
    {
        if (text == null) return null;
        StringBuilder sb = new StringBuilder(text.length());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            int hi, lo;
            // i + 2 must be a valid index, so a '%' near the end stays literal; "%zz" likewise
            // stays as written.
            if (c == '%' && i + 2 < text.length()
                    && (hi = Character.digit(text.charAt(i + 1), 16)) >= 0 && (lo = Character.digit(text.charAt(i + 2), 16)) >= 0)
            {
                // Escaped bytes are collected until a plain char arrives, so a multi-byte sequence
                // such as %C3%A9 decodes as one UTF-8 char, é. Invalid sequences become
                // replacement chars.
                bytes.write((hi << 4) | lo);
                i += 2;
                continue;
            }
            if (bytes.size() > 0)
            {
                sb.append(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
                bytes.reset();
            }
            sb.append(formEncoded && c == '+' ? ' ' : c);
        }
        // Flushes escapes that end the text.
        if (bytes.size() > 0) sb.append(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
        return sb.toString();
    }

    /**
     * Readable form: the separators '_', '-', '/' and '+' become spaces, runs of white space one
     * space, trimmed.
     */
    public static String format(String text)
    {
        if (text == null) return null;
        // A '-' becomes a space only between two non-space chars. "foo_bar--baz" gives "foo bar
        // baz", then "foo bar baz"; "a - b" keeps its dash.
        return text.replaceAll("[_/+]|(?<=\\S)-(?=\\S)", " ").replaceAll("\\s+", " ").trim();
    }
}
