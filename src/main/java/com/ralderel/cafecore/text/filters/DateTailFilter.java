/*
 * Turns the leading number of Spanish phrases such as "5 siglo antes de Cristo" into a masculine
 * ordinal, using one custom matcher handed to RegexFilter. Everything after the number is copied
 * back unchanged.
 */
package com.ralderel.cafecore.text.filters;

import com.ralderel.cafecore.text.CardinalFormat;
import com.ralderel.cafecore.text.OrdinalFormat;

import java.util.regex.Matcher;

public class DateTailFilter extends RegexFilter
{

    static final OrdinalFormat ordinalFormat = 
            OrdinalFormat.getInstance(SPANISH, CardinalFormat.Gender.MALE);
    static final LanguageMatcher[] tailMatchers = new LanguageMatcher[]
    {
        new SigloMilenioTailMatcher()
    };

    public DateTailFilter()
    {
        super(null, tailMatchers);
    }

    static class SigloMilenioTailMatcher extends LanguageMatcher
    {
        public SigloMilenioTailMatcher()
        {
            // The \b stops matches that start inside a longer token. Only "siglo" or "milenio" is
            // case-insensitive; the "antes/después de Cristo" tail must match exactly.
            super(null, SPANISH,
                "(?i)\\b([0-9]+)(\\s+)(siglo|milenio)(\\s+)"
                        + "(?-i)((antes|después) de (Jesucristo|Cristo))", null);
        }

        @Override
        protected String getReplacement(Matcher m)
        {
            String numStr = m.group(1);
            String sep    = m.group(2);
            String prefix = m.group(3);
            String suffix = m.group(4);
            String tail   = m.group(5);

            // The digit run has no length limit, so a number beyond int range makes parseInt throw
            // NumberFormatException.
            int num = Integer.parseInt(numStr);
            return ordinalFormat.format(num)
                + sep + prefix + suffix + tail;
        }
    }
}
