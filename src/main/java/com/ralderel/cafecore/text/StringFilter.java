/*
 * Text transform contract whose two-argument variant takes the locale explicitly.
 */
package com.ralderel.cafecore.text;

import java.util.Locale;

public interface StringFilter
{
    public String filter(String input);
    public String filter(String input, Locale locale);
}
