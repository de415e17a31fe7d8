/*
 * Rewrites era and century notations into spoken words through RegexFilter, mostly for Spanish
 * with a few English and German rules. A custom matcher turns "siglo", "s." or "milenio" followed
 * by a Roman numeral into an Arabic number. The other rules expand era abbreviations that follow a
 * number, "siglo" or "milenio", and Anno Domini markers placed before or after a year. The matcher
 * array and helpers are static and shared by every instance.
 */
package com.ralderel.cafecore.text.filters;

import com.ralderel.cafecore.text.CardinalFormat;
import com.ralderel.cafecore.text.OrdinalFormat;
import com.ralderel.cafecore.text.RomanNumbers;

import java.util.regex.Matcher;

public class DateFilter extends RegexFilter
{
    static final RomanNumbers romanNumbers = new RomanNumbers(true);
    static final OrdinalFormat ordinalFormat =
            OrdinalFormat.getInstance(SPANISH, CardinalFormat.Gender.MALE);
    /**
     * Each era rule puts the number or keyword and its whitespace back through $1$2 and replaces
     * only the abbreviation. The (?-i) switch makes the abbreviation itself case-sensitive. The
     * last group, ($|(?!\w)), is a zero-width end check and is restored by its group number.
     * Example: "44 a. C." -> "44 antes de Cristo", while Spanish "A.D. 188" swaps order to "188
     * después de Cristo". The Spanish and English A.D. rules share a regex and differ only in
     * locale and output.
     */
    static final LanguageMatcher[] dateMatchers = new LanguageMatcher[]
    {
        // siglo XV -> Siglo 15
        new SigloMilenioMatcher(),

        new LanguageMatcher(null, SPANISH, "(?i)([0-9]{1,5}|milenio|siglo)(\\s+)(?-i)(d[.]\\s+(d[e.]\\s+)?C[.])($|(?!\\w))", "$1$2después de Cristo$5"),
        new LanguageMatcher(null, SPANISH, "(?i)([0-9]{1,5}|milenio|siglo)(\\s+)(?-i)(d[.]\\s+(d[e.]\\s+)?J[.]\\s+C[.])($|(?!\\w))", "$1$2después de Jesucristo$5"),
        new LanguageMatcher(null, SPANISH, "(?i)([0-9]{1,5}|milenio|siglo)(\\s+)(?-i)(a[.]\\s+(d[e.]\\s+)?C[.])($|(?!\\w))", "$1$2antes de Cristo$5"),
        new LanguageMatcher(null, SPANISH, "(?i)([0-9]{1,5}|milenio|siglo)(\\s+)(?-i)(a[.]\\s+(d[e.]\\s+)?J[.]\\s+C[.])($|(?!\\w))", "$1$2antes de Jesucristo$5"),
        new LanguageMatcher(null, SPANISH, "(?i)([0-9]{1,5}|milenio|siglo)(\\s+)(?-i)(aC)($|(?!\\w))", "$1$2antes de Cristo$4"),
        new LanguageMatcher(null, SPANISH, "(?i)([0-9]{1,5}|milenio|siglo)(\\s+)(?-i)(dC)($|(?!\\w))", "$1$2después de Cristo$4"),

        // A.D. 188
        new LanguageMatcher(null, SPANISH, "(A[.]\\s?D[.]|AD)(\\s+)([0-9]{1,5})($|(?!\\w))", "$3$2después de Cristo$4"),
        // 188 A.D.
        new LanguageMatcher(null, SPANISH, "([0-9]{1,5})(\\s+)(A[.]\\s?D[.]|AD)($|(?!\\w))", "$1$2después de Cristo$4"),

        // 85 E. C. -> 85 Era Común
        new LanguageMatcher(null, SPANISH, "(?i)([0-9]+)(\\s+)(E[.]\\s[CV][.])($|(?!\\w))", "$1$2Era Común$4"),
        new LanguageMatcher(null, SPANISH, "([0-9]{1,5})(\\s+)(EC)($|(?!\\w))", "$1$2Era Común$4"),


        // A.D. 1265
        new LanguageMatcher(null, ENGLISH, "(A[.]\\s?D[.]|AD)(\\s+)([0-9]{1,5})($|(?!\\w))", "$3$2Anno Domini$4"),
        // 1212 A.D.
        new LanguageMatcher(null, ENGLISH, "([0-9]{1,5})(\\s+)(A[.]\\s?D[.]|AD)($|(?!\\w))", "$1$2Anno Domini$4"),
        // 125 BC
        new LanguageMatcher(null, ENGLISH, "([0-9]{1,5})(\\s+)(B[.]\\s?C[.]|BC)($|(?!\\w))", "$1$2Before Christ$4"),
        // 38 n. Chr. / 12 v. Chr.
        new LanguageMatcher(null, GERMAN, "(?i)([0-9]{1,5})(\\s+)(?-i)(n[.]\\s+C(hr)?[.]|nC.)($|(?!\\w))", "$1$2nach Christus$5"),
        new LanguageMatcher(null, GERMAN, "(?i)([0-9]{1,5})(\\s+)(?-i)(v[.]\\s+C(hr)?[.]|vC.)($|(?!\\w))", "$1$2vor Christus$5"),
    };

    public DateFilter()
    {
        super(null, dateMatchers);
    }

    static class SigloMilenioMatcher extends LanguageMatcher
    {
        public SigloMilenioMatcher()
        {
            // The lookahead demands at least one Roman digit, so an empty numeral never matches.
            // Tens (group 4) and units (group 5) allow values up to LXXXIX, i.e. 89, and group 6
            // requires end or whitespace after the numeral. The null replacement is unused because
            // getReplacement builds the result.
            super(null, SPANISH, "(?i)(siglo|s[.]|milenio)(\\s+)(?-i)((?=[LXVI])(X[CL]|L?X{0,3})(I[XV]|V?I{0,3}))($|\\s)", null );
        }

        @Override
        protected String getReplacement(Matcher m)
        {
            String prefix = m.group(1);
            String sep    = m.group(2);
            String roman  = m.group(3);
            String suffix = m.group(6);

            // Any case of "siglo", and "s.", becomes "Siglo", while "milenio" keeps its original
            // case, e.g. "s. XV" -> "Siglo 15", "MILENIO X" -> "MILENIO 10".
            if(!prefix.toLowerCase().equals("milenio"))
            {
                prefix = "Siglo";
            }

            // The trailing whitespace in group 6 is appended, so the next word stays separated.
            return prefix + sep + Integer.toString(romanNumbers.parse(roman)) + suffix;
        }
    }
}
