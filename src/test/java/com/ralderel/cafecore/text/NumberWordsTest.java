/*
 * Checks number spelling per locale. It covers cardinals with grammatical gender, ordinals
 * including the exception for values a language cannot express, and Roman numeral parsing in
 * lenient and strict modes with a fallback value.
 */
package com.ralderel.cafecore.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Locale;

import org.junit.Test;

public class NumberWordsTest
{
    private static final Locale SPANISH = new Locale("es");

    @Test
    public void cardinalsFollowGenderAndTheWordsAfterThem()
    {
        // The third argument is 1 for every case except the English one built with 2, which is the
        // only one that inserts 'and'.
        CardinalFormat es = CardinalFormat.getInstance(SPANISH, CardinalFormat.Gender.NEUTRAL, 1);
        CardinalFormat esFemale = CardinalFormat.getInstance(SPANISH, CardinalFormat.Gender.FEMALE, 1);
        // In 21101, 'veintiuno' shortens to 'veintiún' before 'mil', while the final units stay
        // 'uno'.
        assertEquals("veintiún mil ciento uno", es.format(21101));
        // The female form reaches both the hundreds ('doscientas') and the units ('una').
        assertEquals("doscientas cincuenta y una", esFemale.format(251));
        assertEquals("cien mil", es.format(100000));
        // 10^9 is read as a thousand millions, not as a separate word.
        assertEquals("mil millones", es.format(1000000000));
        assertEquals("two thousand twenty-one", CardinalFormat.getInstance(Locale.ENGLISH, CardinalFormat.Gender.NEUTRAL, 1).format(2021));
        assertEquals("one hundred and five", CardinalFormat.getInstance(Locale.ENGLISH, CardinalFormat.Gender.NEUTRAL, 2).format(105));
        // German writes the whole number as one word, with the units before the tens.
        assertEquals("zweihunderteinundfünfzig", CardinalFormat.getInstance(Locale.GERMAN, CardinalFormat.Gender.NEUTRAL, 1).format(251));
    }

    @Test
    public void ordinalsPerLanguage()
    {
        assertEquals("decimotercera", OrdinalFormat.getInstance(SPANISH, CardinalFormat.Gender.FEMALE).format(13));
        // Every part of a compound Spanish ordinal is itself ordinal: 121 is 100th, 20th, 1st.
        assertEquals("centésimo vigésimo primero", OrdinalFormat.getInstance(SPANISH, CardinalFormat.Gender.MALE).format(121));
        assertEquals("three hundred twenty-first", OrdinalFormat.getInstance(Locale.ENGLISH, CardinalFormat.Gender.NEUTRAL).format(321));
        OrdinalFormat german = OrdinalFormat.getInstance(Locale.GERMAN, CardinalFormat.Gender.MALE);
        // 3 has an irregular stem, 101 joins 'hundert' to 'erste', and 21 takes the ordinal ending
        // only once, at the end.
        assertEquals("dritte hunderterste einundzwanzigste", german.format(3) + " " + german.format(101) + " " + german.format(21));
        try
        {
            // format throws UnsupportedValueException here, so fail is reached only if nothing is
            // thrown.
            OrdinalFormat.getInstance(SPANISH, CardinalFormat.Gender.MALE).format(0);
            fail("Spanish has no ordinal for 0");
        }
        catch (UnsupportedValueException expected)
        {
        }
    }

    @Test
    public void romanNumbersStrictAndLenient()
    {
        RomanNumbers lenient = new RomanNumbers(false);
        RomanNumbers strict = new RomanNumbers(true, true, true);
        // The lenient parser ignores case and accepts four repeated I's.
        assertEquals(14, lenient.parse("xiv"));
        assertEquals(4, lenient.parse("IIII"));
        assertEquals(1984, strict.parse("MCMLXXXIV"));
        // The strict parser built with three true flags rejects IIII, lowercase and MMMM, and the
        // two-argument parse returns the given default instead of throwing.
        assertEquals(-1, strict.parse("IIII", -1));
        assertEquals(-1, strict.parse("iv", -1));
        assertEquals(-1, strict.parse("MMMM", -1));
        // A is not a Roman digit, so even the lenient parser returns the default.
        assertEquals(0, lenient.parse("IVA", 0));
    }
}
