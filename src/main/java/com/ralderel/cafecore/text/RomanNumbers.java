/*
 * Converts Roman numerals to int by adding letter values and subtracting a letter that stands
 * before a larger one. Strictness is checked afterwards: toRoman turns the sum back into the
 * standard spelling, and the input must equal it. So one summing loop serves both modes, with the
 * case rule applied before it and the range limit after it.
 */
package com.ralderel.cafecore.text;

/**
 * Reads Roman numerals. A lenient reader adds each letter and subtracts one that stands before a
 * larger letter, so "IIII" is 4 and "IC" 99; a strict one takes only the standard spelling ("IV",
 * "XCIX").
 */
public class RomanNumbers
{
    private static final String LETTERS = "IVXLCDM";
    private static final int[] VALUES = {1, 5, 10, 50, 100, 500, 1000};
    /**
     * Indexed by a decimal digit: entry d is the standard spelling of d hundreds, tens or units,
     * and toRoman joins one of each after the M's.
     */
    private static final String[] HUNDREDS = {"", "C", "CC", "CCC", "CD", "D", "DC", "DCC", "DCCC", "CM"};
    private static final String[] TENS = {"", "X", "XX", "XXX", "XL", "L", "LX", "LXX", "LXXX", "XC"};
    private static final String[] UNITS = {"", "I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX"};

    private final boolean strict;
    private final boolean upperCaseOnly;
    private final boolean standardRange;

    /**
     * @param strict only the standard spelling
     * @param upperCaseOnly lower-case letters are refused
     * @param standardRange numbers above 3999 (more than three M) are refused
     */
    public RomanNumbers(boolean strict, boolean upperCaseOnly, boolean standardRange)
    {
        this.strict = strict;
        this.upperCaseOnly = upperCaseOnly;
        this.standardRange = standardRange;
    }

    /**
     * Either case is read and any number of M.
     */
    public RomanNumbers(boolean strict)
    {
        this(strict, false, false);
    }

    /**
     * @throws NumberFormatException for an empty text, a letter that is not a numeral, or (strict)
     *         a spelling that is not the standard one
     */
    public int parse(String text)
    {
        if (text == null || text.isEmpty())
        {
            throw new NumberFormatException("empty Roman numeral");
        }
        // Without upperCaseOnly the text is uppercased, so "xiv" reads as 14. With it, a
        // lower-case letter is not in LETTERS and valueOf throws.
        final String roman = upperCaseOnly ? text : text.toUpperCase();
        int result = 0;
        for (int i = 0; i < roman.length(); i++)
        {
            final int value = valueOf(roman, i);
            if (i + 1 < roman.length() && value < valueOf(roman, i + 1))
            {
                result -= value;
            }
            else
            {
                result += value;
            }
        }
        // "IIII" sums to 4, but toRoman gives "IV", so strict mode refuses it. "MMMM" sums to 4000
        // and matches toRoman, so only standardRange refuses it. The comparison uses the
        // uppercased text.
        if ((standardRange && result > 3999) || (strict && !roman.equals(toRoman(result))))
        {
            throw new NumberFormatException("not a standard Roman numeral: " + text);
        }
        return result;
    }

    /**
     * @return the number, or dflt where {@link #parse(String)} throws
     */
    public int parse(String text, int dflt)
    {
        // A null or empty text also throws NumberFormatException inside parse, so it yields dflt
        // as well.
        try
        {
            return parse(text);
        }
        catch (NumberFormatException ex)
        {
            return dflt;
        }
    }

    private static int valueOf(String roman, int index)
    {
        final int at = LETTERS.indexOf(roman.charAt(index));
        if (at < 0)
        {
            throw new NumberFormatException("not a Roman numeral: " + roman);
        }
        return VALUES[at];
    }

    private static String toRoman(int number)
    {
        final StringBuilder sb = new StringBuilder();
        // Any number of thousands becomes that many M's, so 4000 is "MMMM".
        for (int i = 0; i < number / 1000; i++)
        {
            sb.append('M');
        }
        return sb.append(HUNDREDS[number / 100 % 10]).append(TENS[number / 10 % 10])
            .append(UNITS[number % 10]).toString();
    }
}
