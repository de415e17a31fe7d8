package com.ralderel.cafecore.text.filters;

import com.ralderel.cafecore.text.RomanNumbers;
import com.ralderel.cafecore.util2.IntParser;

import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This filter identifies Roman numbers (IV, VII, etc.) in the provided text
 * and replaces those within [minValue, maxValue] with "4", "7"...
 */
class RomanFilter extends AbstractSpeechFilter
{
    final int minValue;
    final int maxValue;

    static final RomanNumbers strictRomanNumbers = new RomanNumbers(true, true, true);


    /** in English a lone "I" is the pronoun, so it is matched as an exception and kept as it is */
    private static final HashMap<String, String> languageSuffixes = new HashMap<>();
    static {
        // Appended inside group 2, so in English a lone upper-case "I" matches as an exception and
        // is kept.
        languageSuffixes.put("en", "|(?-i)I");
    }

    public RomanFilter(int minValue, int maxValue)
    {
        super(null);
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    /**
     * Numbers within [minValue, maxValue], both ends inclusive, become digits. With 1 to 10, "IV"
     * gives "4" while "L" (50) stays. Null gives null.
     */
    @Override
    public String filter(String text, Locale locale)
    {
        if (text == null) {
            return null;
        }
        if (text.length() == 0) {
            return text;
        }

        boolean matched = false;

        // extra exceptions for the language, which are kept as they are
        final String romanSuffix = (locale != null)
            ? IntParser.valueOrDefault(languageSuffixes.get(locale.getLanguage()), "")
            : "";

        // Roman numbers next to digits, no-break spaces or word joiners are left alone
        final Pattern romanNumber = Pattern.compile(
            "\\b(" +
                // /i/, /x/, ... and the language exceptions
                "(/[ivxlcdm]/" + romanSuffix + ")" +
            "|(?<![0-9\u00A0\u2060])(M{0,4}(CM|CD|D?C{0,3})(XC|XL|L?X{0,3})(IX|IV|V?I{0,3}))(?![0-9\u00A0\u2060])" +
                ")" +
                "\\b"
        );

        // The pattern is compiled on each call because its exception list depends on the locale.
        Matcher m = romanNumber.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find())
        {
            // m.group() returns the entire match
            String match = m.group();

            // exceptions in group(2) are kept as they are
            if (match.length() > 0 && m.group(2) == null) {
                // a genuine roman number
                try
                {
                    // Every part of the numeral alternative is optional, so empty matches occur at
                    // word boundaries, and the length check above skips them. An invalid numeral
                    // throws NumberFormatException and is kept.
                    int number = strictRomanNumbers.parse(match);
                    if ((number >= minValue) && (number <= maxValue))
                    {
                        match = Integer.toString(number);
                        matched = true;
                    }
                }
                catch (NumberFormatException ex)
                {
                    // not a valid roman number, kept as it is
                }
            }

            m.appendReplacement(sb, match);
        }
        // matched is set only when a number is replaced. If only exceptions or out-of-range
        // numerals were found, sb is dropped and the text is returned as given.
        if (matched)
        {
            // We've seen at least one match; return the filtered text.
            // appendTail copies all remaining text from the input
            text = m.appendTail(sb).toString();
        }
        // else we have not seen a match, so just return the input text.
        return text;
    }
}
