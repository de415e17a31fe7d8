/*
 * Rewrites a number followed by a unit symbol as the number and the unit's spelled-out name, with
 * one UnitMatcher per language handed to RegexFilter. Each matcher parses its table into a map
 * from symbol to singular and plural, and matches the symbols longest first. The singular is used
 * only when the number is exactly "1". The one-letter symbols join each table only when the
 * constructor gets unitsOption.
 */
package com.ralderel.cafecore.text.filters;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Spells out unit symbols after a number, "5 km" as "5 kilómetros" in Spanish or "5 kilometers" in
 * English, singular after a plain 1. The one-letter symbols (m, g, l, h, s), which can also be
 * plain letters, are read only with unitsOption.
 */
public class UnitsFilter extends RegexFilter
{
    /** symbol=singular|plural, entries split by ';' */
    static final String SPANISH_UNITS = "km/h=kilómetro por hora|kilómetros por hora;km²=kilómetro cuadrado|kilómetros cuadrados;"
        + "m²=metro cuadrado|metros cuadrados;km=kilómetro|kilómetros;cm=centímetro|centímetros;mm=milímetro|milímetros;"
        + "kg=kilogramo|kilogramos;mg=miligramo|miligramos;ml=mililitro|mililitros;kWh=kilovatio hora|kilovatios hora;"
        + "kW=kilovatio|kilovatios;ºC=grado centígrado|grados centígrados;°C=grado centígrado|grados centígrados;%=por ciento|por ciento";
    /**
     * Appended after a ';' only with unitsOption, so by default a lone "h" or "s" after a number
     * is left as it is. Both tables list ºC and °C, so either character before C matches.
     */
    static final String SPANISH_SHORT_UNITS = "m=metro|metros;g=gramo|gramos;l=litro|litros;h=hora|horas;s=segundo|segundos";
    static final String ENGLISH_UNITS = "km/h=kilometer per hour|kilometers per hour;km²=square kilometer|square kilometers;"
        + "m²=square meter|square meters;km=kilometer|kilometers;cm=centimeter|centimeters;mm=millimeter|millimeters;"
        + "kg=kilogram|kilograms;mg=milligram|milligrams;ml=milliliter|milliliters;kWh=kilowatt hour|kilowatt hours;"
        + "kW=kilowatt|kilowatts;mph=mile per hour|miles per hour;ºC=degree Celsius|degrees Celsius;°C=degree Celsius|degrees Celsius;"
        + "°F=degree Fahrenheit|degrees Fahrenheit;%=percent|percent";
    static final String ENGLISH_SHORT_UNITS = "m=meter|meters;g=gram|grams;l=liter|liters;h=hour|hours;s=second|seconds";
    static final String GERMAN_UNITS = "km/h=Kilometer pro Stunde|Kilometer pro Stunde;km²=Quadratkilometer|Quadratkilometer;"
        + "m²=Quadratmeter|Quadratmeter;km=Kilometer|Kilometer;cm=Zentimeter|Zentimeter;mm=Millimeter|Millimeter;"
        + "kg=Kilogramm|Kilogramm;mg=Milligramm|Milligramm;ml=Milliliter|Milliliter;kWh=Kilowattstunde|Kilowattstunden;"
        + "kW=Kilowatt|Kilowatt;ºC=Grad Celsius|Grad Celsius;°C=Grad Celsius|Grad Celsius;%=Prozent|Prozent";
    static final String GERMAN_SHORT_UNITS = "m=Meter|Meter;g=Gramm|Gramm;l=Liter|Liter;h=Stunde|Stunden;s=Sekunde|Sekunden";

    public UnitsFilter(boolean unitsOption)
    {
        super(null,
            new UnitMatcher(SPANISH, SPANISH_UNITS + (unitsOption ? ";" + SPANISH_SHORT_UNITS : "")),
            new UnitMatcher(ENGLISH, ENGLISH_UNITS + (unitsOption ? ";" + ENGLISH_SHORT_UNITS : "")),
            new UnitMatcher(GERMAN, GERMAN_UNITS + (unitsOption ? ";" + GERMAN_SHORT_UNITS : "")));
    }

    /**
     * Group 1 is the number, group 2 the space before the symbol and group 3 the symbol.
     */
    static class UnitMatcher extends LanguageMatcher
    {
        /**
         * Symbol mapped to {singular, plural}.
         */
        final HashMap<String, String[]> units;

        UnitMatcher(Locale locale, String table)
        {
            this(locale, parse(table));
        }

        private UnitMatcher(Locale locale, HashMap<String, String[]> units)
        {
            // The lookbehind refuses a number glued to a word character, dot or comma, so "1.5" is
            // read whole and "A5 km" not at all. The space before the symbol is optional. The
            // lookahead stops "km" inside "kms" and "m" before "²"; ² and ³ are listed because
            // plain \w covers only ASCII.
            super(null, locale, "(?<![\\w.,])([0-9]+(?:[.,][0-9]+)?)(\\s?)(" + alternatives(units) + ")(?![\\w²³])", null);
            this.units = units;
        }

        @Override
        protected String getReplacement(Matcher m)
        {
            // Group 3 is always one of the quoted keys, matched case-sensitively, so the lookup
            // finds its words.
            final String[] words = units.get(m.group(3));
            // Group 2 is dropped, so the output always has one space and "5km" becomes "5
            // kilómetros". Only the exact text "1" is singular, so "1,0 km" and "01 km" take the
            // plural.
            return m.group(1) + " " + (m.group(1).equals("1") ? words[0] : words[1]);
        }

        static HashMap<String, String[]> parse(String table)
        {
            final HashMap<String, String[]> units = new HashMap<>();
            for (String entry : table.split(";"))
            {
                final int eq = entry.indexOf('=');
                // Text before the first '=' is the symbol, and splitting the rest on '|' gives
                // {singular, plural}. A later entry with the same symbol replaces an earlier one.
                units.put(entry.substring(0, eq), entry.substring(eq + 1).split("\\|"));
            }
            return units;
        }

        /**
         * Longest symbols first, so "km/h" wins over "km" and "km" over "m".
         */
        static String alternatives(HashMap<String, String[]> units)
        {
            final ArrayList<String> symbols = new ArrayList<>(units.keySet());
            // Longest first because alternation takes the first alternative that fits: "km/h" (4)
            // is tried before "km²" (3), "km" (2) and "m" (1).
            symbols.sort(Comparator.comparingInt(String::length).reversed());
            final StringBuilder sb = new StringBuilder();
            for (String symbol : symbols)
            {
                // Quoted, so every character of a symbol is matched literally.
                sb.append(sb.length() > 0 ? "|" : "").append(Pattern.quote(symbol));
            }
            return sb.toString();
        }
    }
}
