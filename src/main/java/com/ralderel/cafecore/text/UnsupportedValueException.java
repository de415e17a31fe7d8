/*
 * Unchecked exception recording the locale and long value that could not be handled; only this
 * package can construct it.
 */
package com.ralderel.cafecore.text;

import java.util.Locale;

public class UnsupportedValueException extends RuntimeException
{
    final Locale locale;
    final long value;

    UnsupportedValueException(Locale locale, long value)
    {
        super("Unsupported value " + value + " for locale " + locale);
        this.locale = locale;
        this.value = value;
    }
}
