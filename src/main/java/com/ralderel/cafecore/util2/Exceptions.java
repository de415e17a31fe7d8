/*
 * Formats a throwable as its simple class name, followed by its message when it has one; an
 * anonymous class gives an empty simple name.
 */
package com.ralderel.cafecore.util2;

/**
 * Short descriptions of throwables.
 */
public class Exceptions
{
    /**
     * "SimpleClassName: message" (or the class name alone), "null" for no throwable.
     */
    public static String describe(Throwable t)
    {
        if (t == null) return "null";
        String message = t.getMessage();
        return message != null ? t.getClass().getSimpleName() + ": " + message : t.getClass().getSimpleName();
    }
}
