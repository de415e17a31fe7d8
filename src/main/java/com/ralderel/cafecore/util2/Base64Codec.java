/*
 * Wraps java.util.Base64 and turns its IllegalArgumentException on bad input into CodecException.
 * The standard methods use the alphabet with '+' and '/', and the web-safe ones use '-' and '_'.
 */
package com.ralderel.cafecore.util2;

import java.util.Base64;

/**
 * Base64 (RFC 4648) in its standard and URL-safe alphabets.
 */
public class Base64Codec
{
    public static String encode(byte[] data)
    {
        return Base64.getEncoder().encodeToString(data);
    }

    public static String encodeWebSafe(byte[] data, boolean pad)
    {
        Base64.Encoder encoder = Base64.getUrlEncoder();
        // withoutPadding drops the trailing '=': one byte encodes to 2 characters instead of 4,
        // and two bytes to 3.
        return (pad ? encoder : encoder.withoutPadding()).encodeToString(data);
    }

    public static byte[] decode(byte[] text) throws CodecException
    {
        try
        {
            // The basic decoder refuses line breaks and any character outside its alphabet, '-'
            // and '_' included.
            return Base64.getDecoder().decode(text);
        }
        catch (IllegalArgumentException ex)
        {
            throw new CodecException("invalid base64", ex);
        }
    }

    public static byte[] decodeString(String text) throws CodecException
    {
        try
        {
            return Base64.getDecoder().decode(text);
        }
        catch (IllegalArgumentException ex)
        {
            throw new CodecException("invalid base64", ex);
        }
    }

    /**
     * Accepts the text with or without padding.
     */
    public static byte[] decodeWebSafe(String text) throws CodecException
    {
        try
        {
            // '+' and '/' lie outside the URL-safe alphabet, so text in the standard alphabet that
            // contains them fails here.
            return Base64.getUrlDecoder().decode(text);
        }
        catch (IllegalArgumentException ex)
        {
            throw new CodecException("invalid web-safe base64", ex);
        }
    }
}
