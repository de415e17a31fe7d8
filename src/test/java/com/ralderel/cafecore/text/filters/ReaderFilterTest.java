/*
 * Runs text through ReaderFilter chains built from ReaderFilter.Config and compares it with the
 * exact spoken form. The chains expand era abbreviations, units and URLs, and spell Roman numbers
 * as digits or regnal titles. They turn ordinal markers into words. A Config is mutable, but each
 * build() returns a separate chain, so a filter keeps the settings it was built with. Dictionary
 * entries are applied before the built-in rules.
 */
package com.ralderel.cafecore.text.filters;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

public class ReaderFilterTest
{
    private static final Locale SPANISH = new Locale("es");

    @Test
    public void theDefaultChainSpellsDatesRegnalRomanAndOrdinalNumbers()
    {
        ReaderFilter filter = ReaderFilter.getDefaultConfig().build();
        // Roman XV after 'siglo' and IV after 'capítulo' become digits, while II after a name or
        // before a feminine noun becomes a title ('Segundo', 'Segunda'). 21º and 1ª become ordinal
        // words in the matching gender.
        assertEquals("En el Siglo 15 antes de Cristo reinaba Carlos Segundo; la Segunda República"
                + " llegó el vigésimo primero día, la primera vez en el capítulo 4.",
            filter.filter("En el siglo XV a. C. reinaba Carlos II; la II República llegó el 21º día,"
                + " la 1ª vez en el capítulo IV.", SPANISH));
        // An Arabic number before 'siglo' becomes an ordinal word, 'km' becomes 'kilómetros', and
        // the URL loses its scheme, 'www', path and query.
        assertEquals("el decimoquinto siglo antes de Cristo, el segundo siglo después de Jesucristo, Luis Catorce,"
                + " 5 kilómetros, ejemplo.com.",
            filter.filter("el 15 siglo antes de Cristo, el 2 siglo d. J. C., Luis XIV, 5 km, https://www.ejemplo.com/a?b=1.",
                SPANISH));
        // In English the unit becomes singular after 1, and the pronoun 'I' is not read as a Roman
        // one.
        assertEquals("King Henry the Fifth won in 1415 Anno Domini; 125 Before Christ, chapter 4, and I"
                + " ran 1 kilometer.",
            filter.filter("King Henry V won in 1415 AD; 125 BC, chapter IV, and I ran 1 km.", Locale.ENGLISH));
    }

    @Test
    public void romanNumbersOutsideTheRangeStayAndUnknownNamesTakeNoTitle()
    {
        ReaderFilter.Config config = ReaderFilter.getDefaultConfig();
        // From here on, only Roman numbers from 1 to 10 are converted.
        config.setRoman(true, 1, 10);
        ReaderFilter filter = config.build();
        // L (50) is outside 1..10 and stays as written. 'Pepe' takes a digit, not a title. An
        // ordinal too long to spell is left untouched.
        assertEquals("año 4, año L, Pepe 2, el 99999999999º", filter.filter("año IV, año L, Pepe II, el 99999999999º", SPANISH));
        // The regnal title follows the feminine noun before the name, and 'n. Chr.' is expanded.
        assertEquals("Königin Elizabeth die Zweite, 38 nach Christus",
            filter.filter("Königin Elizabeth II, 38 n. Chr.", Locale.GERMAN));
    }

    @Test
    public void dictionaryEntriesGoFirstAndAChangedConfigGivesANewChain()
    {
        ReaderFilter.Config config = ReaderFilter.getDefaultConfig();
        // Built before setDictionary, so this chain keeps the default rules, as the assertion on
        // 'plain' shows.
        ReaderFilter plain = config.build();
        config.setDictionary(new ReaderFilter.Dictionary[] {
            new ReaderFilter.Dictionary("es", "wifi", "guaifai", false, false),
            new ReaderFilter.Dictionary(null, "(\\d+)x(\\d+)", "$1 por $2", true, true)});
        ReaderFilter withWords = config.build();
        // The lowercase entry matches 'Wifi', and the default Roman rule still turns 'II' into 2
        // after the dictionary has run.
        assertEquals("El guaifai de 3 por 4, nivel 2", withWords.filter("El Wifi de 3x4, nivel II", SPANISH));
        assertEquals("El Wifi de 3x4", plain.filter("El Wifi de 3x4", SPANISH));
        // build with an argument stores it in the chain's engine field.
        assertEquals("pico", config.build("pico").engine);
    }

    @Test
    public void aDictionaryEntryThatBeginsALongerOneLeavesItWhole()
    {
        ReaderFilter.Config config = ReaderFilter.getDefaultConfig();
        config.setDictionary(new ReaderFilter.Dictionary[] {
            new ReaderFilter.Dictionary("es", "km", "kilómetros", false, false),
            new ReaderFilter.Dictionary("es", "km/h", "kilómetros por hora", false, false)});
        // 'km/h' wins over 'km' even though it is listed second, and a lone 'km' still uses the
        // shorter entry.
        assertEquals("a 50 kilómetros por hora en 3 kilómetros", config.build().filter("a 50 km/h en 3 km", SPANISH));
    }

    @Test
    public void aRuleThatIgnoresCaseIgnoresItInAccentedLettersToo()
    {
        ReaderFilter.Config config = ReaderFilter.getDefaultConfig();
        config.setDictionary(new ReaderFilter.Dictionary[] {
            new ReaderFilter.Dictionary("es", "ñandú", "avestruz", false, false),
            new ReaderFilter.Dictionary("es", "camión (\\d+)", "autobús $1", true, false)});
        // Uppercase Ñ, Ú and Ó match the lowercase entries, so matching ignores case beyond ASCII
        // letters.
        assertEquals("El avestruz y el autobús 7", config.build().filter("El ÑANDÚ y el CAMIÓN 7", SPANISH));
    }
}
