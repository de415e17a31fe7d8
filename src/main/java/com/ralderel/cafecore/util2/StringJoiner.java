/*
 * Static byte and string helpers. encode and decode choose a text form by Encoding: Base91 goes to
 * this package's codec, Base64 to Base64Codec, and hex is done in place. gzip and gunzip wrap the
 * java.util.zip streams around in-memory buffers. Small helpers cover sleeping, joining, array
 * widening and clamping. Decoding errors from every encoding surface as IllegalArgumentException.
 */
package com.ralderel.cafecore.util2;

import com.ralderel.cafecore.io.StreamUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Static helpers for bytes and strings: text encodings of bytes, gzip, joining and small conversions.
 */
public class StringJoiner
{
    /**
     * The text form of binary data.
     */
    public enum Encoding
    {
        /**
         * Hex is the default branch in both encode and decode, so any constant not handled earlier
         * is treated as hex.
         */
        Base91, Base64, Base64WebSafe, Hex
    }

    public static String encode(byte[] data, Encoding encoding)
    {
        // Null data gives null, while an empty array gives "" in every branch.
        if (data == null) return null;
        switch (encoding)
        {
            case Base91:
                return com.ralderel.cafecore.util2.Base91.encodeToString(data);
            case Base64:
                return Base64Codec.encode(data);
            case Base64WebSafe:
                return Base64Codec.encodeWebSafe(data, true);
            default:
                StringBuilder sb = new StringBuilder(data.length * 2);
                for (byte b : data)
                {
                    // Lower-case hex, high nibble first; masking with 15 avoids sign extension, so
                    // byte -1 gives "ff".
                    sb.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
                }
                return sb.toString();
        }
    }

    /**
     * @throws IllegalArgumentException when text is not valid in the encoding
     */
    public static byte[] decode(String text, Encoding encoding)
    {
        if (text == null) return null;
        try
        {
            switch (encoding)
            {
                case Base91:
                    return com.ralderel.cafecore.util2.Base91.decode(text);
                case Base64:
                    return Base64Codec.decodeString(text);
                case Base64WebSafe:
                    return Base64Codec.decodeWebSafe(text);
                default:
                    // Two digits per byte, in either case, e.g. "0aF3" gives {0x0a, 0xf3}.
                    if (text.length() % 2 != 0) throw new IllegalArgumentException("odd hex length");
                    byte[] out = new byte[text.length() / 2];
                    for (int i = 0; i < out.length; i++)
                    {
                        int hi = Character.digit(text.charAt(2 * i), 16), lo = Character.digit(text.charAt(2 * i + 1), 16);
                        if (hi < 0 || lo < 0) throw new IllegalArgumentException("bad hex digit");
                        out[i] = (byte) ((hi << 4) | lo);
                    }
                    return out;
            }
        }
        catch (CodecException ex)
        {
            // Only the Base64Codec calls can raise CodecException here, because
            // Base91.decode(String) already wraps its own.
            throw new IllegalArgumentException(ex.getMessage(), ex);
        }
    }

    /**
     * URL- and file-name-safe Base64 text, with or without '=' padding.
     */
    public static String encode(byte[] data, boolean padded)
    {
        return Base64Codec.encodeWebSafe(data, padded);
    }

    /**
     * Decodes a message body that carries Base64 text.
     */
    public static byte[] decode(byte[] body)
    {
        // Trimmed so that surrounding white space or line ends in the body do not reach the
        // decoder.
        return decode(new String(body, StandardCharsets.US_ASCII).trim(), Encoding.Base64);
    }

    public static byte[] gzip(byte[] data) throws IOException
    {
        if (data == null) return null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length / 2 + 32);
        // Closing the gzip stream writes its trailer, so bos is read only after the try block
        // ends.
        try (GZIPOutputStream gz = new GZIPOutputStream(bos))
        {
            gz.write(data);
        }
        return bos.toByteArray();
    }

    public static byte[] gunzip(byte[] data) throws IOException
    {
        if (data == null) return null;
        try (GZIPInputStream gz = new GZIPInputStream(new ByteArrayInputStream(data)))
        {
            // A corrupt or truncated stream surfaces as an IOException from the gzip reader.
            return readBytes(gz);
        }
    }

    public static byte[] readBytes(InputStream in) throws IOException
    {
        return StreamUtils.readAll(in);
    }

    /**
     * Sleeps; an interruption ends the sleep early and stays flagged on the thread.
     */
    public static void sleep(long millis)
    {
        try
        {
            Thread.sleep(millis);
        }
        catch (InterruptedException ex)
        {
            // Restoring the interrupt flag lets code further up the stack still see the
            // interruption.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The parts concatenated, null parts skipped.
     */
    public static String join(String[] parts)
    {
        StringBuilder sb = new StringBuilder();
        for (String s : parts)
        {
            if (s != null) sb.append(s);
        }
        return sb.toString();
    }

    public static long[] toLongArray(int[] values)
    {
        long[] out = new long[values.length];
        for (int i = 0; i < values.length; i++) out[i] = values[i];
        return out;
    }

    /**
     * A long count as an int: negative values give 0, values beyond int range Integer.MAX_VALUE.
     */
    public static int toCount(long value)
    {
        // Clamps before narrowing: 5_000_000_000L gives 2147483647, and -3 gives 0.
        return (int) Math.max(0, Math.min(Integer.MAX_VALUE, value));
    }

    /**
     * Unlike IntParser.firstNonNull, it takes any number of arguments; with none it gives null.
     */
    @SafeVarargs
    public static <T> T firstNonNull(T... values)
    {
        for (T t : values)
        {
            if (t != null) return t;
        }
        return null;
    }
}
