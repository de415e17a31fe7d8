/*
 * Static helpers for bounded reads and UTF-8 writes.
 */
package com.ralderel.cafecore.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Reading and writing text files.
 */
public class TextFiles
{
    /**
     * Reads at most maxBytes bytes of the stream.
     *
     * @param strict true to fail on a longer stream, false to keep its first maxBytes bytes
     * @throws IOException on a read failure, or (strict) when the stream is longer
     */
    public static byte[] readBytes(InputStream in, int maxBytes, boolean strict) throws IOException
    {
        // Starts at most 64 KiB and doubles up to maxBytes. E.g. maxBytes 100000 allocates 65536,
        // then 100000.
        byte[] buffer = new byte[Math.min(maxBytes, 64 * 1024)];
        int length = 0;
        while (length < maxBytes)
        {
            if (length == buffer.length)
            {
                buffer = Arrays.copyOf(buffer, Math.min(maxBytes, buffer.length * 2));
            }
            int n = in.read(buffer, length, buffer.length - length);
            if (n < 0)
            {
                return Arrays.copyOf(buffer, length);
            }
            length += n;
        }
        // Reads one byte past the cap to tell an exact-length stream from a longer one. A
        // non-strict read leaves the rest of the stream unread.
        if (strict && in.read() >= 0)
        {
            throw new IOException("longer than " + maxBytes + " bytes");
        }
        return Arrays.copyOf(buffer, length);
    }

    /**
     * Writes the text as UTF-8, replacing the file.
     */
    public static void write(String text, File file) throws IOException
    {
        // try-with-resources closes the file even when the write fails.
        try (OutputStream out = new FileOutputStream(file))
        {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }
}
