/*
 * Round-trips random bytes through every StringJoiner text encoding and pins a few fixed
 * encodings. It checks that malformed input raises CodecException or IllegalArgumentException,
 * that gzip round-trips, and that a null input to gunzip comes back as null.
 */
package com.ralderel.cafecore.util2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.util.Random;

import org.junit.Test;

public class CodecTest
{
    @Test
    public void textEncodingsRoundTripEveryLength()
    {
        // A fixed seed makes the same bytes come back on every run, so a failing length can be
        // repeated.
        Random random = new Random(7);
        // Lengths 0 to 39 include the empty array and lengths that do not fill a whole encoding
        // group.
        for (int length = 0; length < 40; length++)
        {
            byte[] data = new byte[length];
            random.nextBytes(data);
            for (StringJoiner.Encoding encoding : StringJoiner.Encoding.values())
            {
                // The message names the encoding and length, so a failure points at the exact
                // case.
                assertArrayEquals(encoding + " " + length, data,
                        StringJoiner.decode(StringJoiner.encode(data, encoding), encoding));
            }
        }
        // Fixed expected strings pin the alphabet and bit order, which the round-trips alone would
        // not catch.
        assertEquals("fPNKd", Base91.encodeToString("test".getBytes(StandardCharsets.US_ASCII)));
        assertEquals("_-8", StringJoiner.encode(new byte[]{(byte) 0xff, (byte) 0xef}, false));
    }

    @Test
    public void badTextIsRejected() throws Exception
    {
        try
        {
            // A space is outside the base91 alphabet.
            Base91.decode("ab cd", "UTF-8");
            fail("space is not base91");
        }
        catch (CodecException expected)
        {
        }
        try
        {
            Base64Codec.decodeString("not*base64");
            fail("'*' is not base64");
        }
        catch (CodecException expected)
        {
        }
        try
        {
            // Hex needs two characters per byte, so a length of 3 raises IllegalArgumentException,
            // not CodecException.
            StringJoiner.decode("abc", StringJoiner.Encoding.Hex);
            fail("odd hex length");
        }
        catch (IllegalArgumentException expected)
        {
        }
    }

    @Test
    public void gzipRoundTripsAndNullPassesThrough() throws Exception
    {
        byte[] text = "hello hello hello hello".getBytes(StandardCharsets.UTF_8);
        assertArrayEquals(text, StringJoiner.gunzip(StringJoiner.gzip(text)));
        // A null input gives null instead of an exception.
        assertNull(StringJoiner.gunzip(null));
    }
}
