/*
 * Converts bytes to basE91 text and back. Input bits are packed into a little-endian accumulator,
 * and each 13- or 14-bit chunk goes out as two alphabet characters, low digit first. ENCODE maps a
 * value 0..90 to its character. DECODE is filled once in the static block and maps a byte back to
 * its value, or to -1. Both directions run through these tables. The String overloads wrap the
 * byte methods, and decode(String) turns CodecException into IllegalArgumentException.
 */
package com.ralderel.cafecore.util2;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

/**
 * basE91: binary data as printable ASCII text, 13 or 14 bits per two characters.
 */
public class Base91
{
    private static final byte[] ENCODE = ("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
            + "!#$%&()*+,./:;<=>?@[]^_`{|}~\"").getBytes(StandardCharsets.US_ASCII);
    /**
     * Indexed by unsigned byte value; an entry stays -1 for a character outside the alphabet.
     */
    private static final byte[] DECODE = new byte[256];

    static
    {
        java.util.Arrays.fill(DECODE, (byte) -1);
        for (int i = 0; i < ENCODE.length; i++)
        {
            DECODE[ENCODE[i]] = (byte) i;
        }
    }

    public static byte[] encode(byte[] data)
    {
        // Capacity estimate: the output is at most about 16/13 of the input length, plus room for
        // the trailing pair.
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 123 / 100 + 2);
        int b = 0, n = 0;
        for (byte d : data)
        {
            b |= (d & 255) << n;
            n += 8;
            // Once more than 13 bits are waiting, a chunk is taken. 13 bits give values up to
            // 8191, which is short of the 91*91=8281 that two digits can hold, so small 13-bit
            // values borrow a 14th bit.
            if (n > 13)
            {
                int v = b & 8191;
                // Low-13-bit values 0..88 take 14 bits instead, because 88 + 8192 = 8280 still
                // fits in two digits. The decoder repeats this exact test on the decoded value.
                if (v > 88)
                {
                    b >>= 13;
                    n -= 13;
                }
                else
                {
                    v = b & 16383;
                    b >>= 14;
                    n -= 14;
                }
                out.write(ENCODE[v % 91]);
                out.write(ENCODE[v / 91]);
            }
        }
        // The leftover bits (fewer than 14) go out as one digit, or as two when they can exceed
        // 90. For example, 3 leftover bits with b=5 give a single character.
        if (n > 0)
        {
            out.write(ENCODE[b % 91]);
            if (n > 7 || b > 90) out.write(ENCODE[b / 91]);
        }
        return out.toByteArray();
    }

    public static byte[] decode(byte[] text) throws CodecException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream(text.length);
        int v = -1, b = 0, n = 0;
        for (byte c : text)
        {
            // Masked to 0..255 so that negative bytes still index the table.
            int d = DECODE[c & 255];
            if (d < 0) throw new CodecException("invalid base91 character: " + (char) (c & 255));
            // v < 0 means no first character of a pair is pending; a pair's first character is
            // stored and the loop waits for the second.
            if (v < 0)
            {
                v = d;
                continue;
            }
            v += d * 91;
            b |= v << n;
            // The same 13/14-bit choice as encode, so both sides advance by identical widths.
            n += (v & 8191) > 88 ? 13 : 14;
            // Whole bytes are flushed while at least 8 bits are buffered, leaving fewer than 8
            // behind for the next pair.
            do
            {
                out.write(b & 255);
                b >>= 8;
                n -= 8;
            }
            while (n > 7);
            v = -1;
        }
        // A lone final character adds its value bits to one last output byte.
        if (v >= 0) out.write((b | v << n) & 255);
        return out.toByteArray();
    }

    public static String encodeToString(byte[] data)
    {
        return new String(encode(data), StandardCharsets.US_ASCII);
    }

    public static String encodeToString(byte[] data, String charset) throws UnsupportedEncodingException
    {
        return new String(encode(data), charset);
    }

    public static byte[] decode(String text, String charset) throws CodecException, UnsupportedEncodingException
    {
        return decode(text.getBytes(charset));
    }

    /**
     * @throws IllegalArgumentException on a character outside the alphabet
     */
    public static byte[] decode(String text)
    {
        try
        {
            return decode(text.getBytes(StandardCharsets.US_ASCII));
        }
        catch (CodecException ex)
        {
            throw new IllegalArgumentException(ex.getMessage(), ex);
        }
    }
}
