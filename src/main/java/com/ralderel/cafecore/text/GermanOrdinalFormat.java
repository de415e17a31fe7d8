/*
 * Builds German ordinals in two parts. When the last two digits are 1 to 19, the cardinal of the
 * rest is joined to the bundle ordinal of those digits. Any other number, including 0 and round
 * tens such as 120, is its cardinal plus "ste".
 */
package com.ralderel.cafecore.text;

import java.util.Locale;

/**
 * German ordinals are the cardinal words with "te" (up to 19, from the bundle: erste, dritte,
 * siebte...) or "ste" (from 20 on: zwanzigste, hundertste); "hunderterste" keeps the cardinal
 * words before its last part.
 */
public class GermanOrdinalFormat extends OrdinalFormat
{
    public GermanOrdinalFormat(Locale loc, Gender defaultGender, int style)
    {
        super(loc, defaultGender, style);
    }

    @Override
    public String format(int number)
    {
        final int last = number % 100;
        if (number > 0 && last > 0 && last < 20)
        {
            // For example, 105 becomes the cardinal of 100 followed by the ordinal of 5, while 7
            // has no leading part and is the ordinal alone.
            return (number > last ? cardinal().format(number - last) : "") + super.format(last);
        }
        return cardinal().format(number) + "ste";
    }
}
