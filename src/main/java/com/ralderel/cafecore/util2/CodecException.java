/*
 * Checked exception for undecodable text; StringJoiner.decode and Base91.decode(String) rethrow it
 * as IllegalArgumentException.
 */
package com.ralderel.cafecore.util2;

/**
 * Text that is not valid in the codec that decodes it.
 */
public class CodecException extends Exception
{
    public CodecException(String message)
    {
        super(message);
    }

    public CodecException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
