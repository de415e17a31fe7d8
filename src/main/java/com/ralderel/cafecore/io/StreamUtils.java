/*
 * Static helpers for reading streams.
 */
package com.ralderel.cafecore.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stream helpers.
 */
public class StreamUtils
{
    /**
     * Reads the stream to its end; the stream stays open.
     */
    public static byte[] readAll(InputStream in) throws IOException
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Loops until read returns -1; a read of 0 just goes round again.
        for (int n; (n = in.read(buffer)) >= 0; )
        {
            bos.write(buffer, 0, n);
        }
        return bos.toByteArray();
    }
}
