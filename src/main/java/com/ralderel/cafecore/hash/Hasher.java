/*
 * Hashes a sequence of strings into lower-case hex under an algorithm and charset named at
 * construction.
 */
package com.ralderel.cafecore.hash;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hex digests of texts under a named algorithm and charset.
 */
public class Hasher
{
    private final String algorithm;
    private final String charset;

    public Hasher(String algorithm, String charset)
    {
        this.algorithm = algorithm;
        this.charset = charset;
    }

    /**
     * The lower-case hex digest of the parts, each followed by a 0 byte so that ("ab", "c") and
     * ("a", "bc") differ; a null part counts as empty.
     *
     * @throws IllegalStateException when the algorithm or the charset is not available
     */
    public String digest(String... parts)
    {
        try
        {
            // A new MessageDigest for each call, so calls share no state.
            MessageDigest md = MessageDigest.getInstance(algorithm);
            for (String part : parts)
            {
                if (part != null) md.update(part.getBytes(charset));
                // Written even for null, so null and "" hash alike, and ("ab","c") feeds a b 0 c 0
                // while ("a","bc") feeds a 0 b c 0.
                md.update((byte) 0);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest())
            {
                // Two digits per byte, so leading zeros stay: 0x0A gives "0a".
                sb.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
            }
            return sb.toString();
        }
        catch (NoSuchAlgorithmException | UnsupportedEncodingException ex)
        {
            throw new IllegalStateException(ex);
        }
    }
}
