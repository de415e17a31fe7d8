package com.ralderel.cafecore.text.filters;

import java.util.HashMap;

/**
 * This filter replaces toponyms with their spoken Spanish spelling.
 * <p>
 * For instance:
 * <ul>
 *     <li>"México" as "Méjico", "Texas" as "Tejas"</li>
 *     <li>"Oaxaca", "Xalapa", "Xalostoc", "Xaltocán" as "Oajaca", "Jalapa", "Jalostoc", "Jaltocán"</li>
 * </ul>
 */
public class ToponymFilter extends RegexFilter
{
    /**
     * Every instance shares the static toponymMatchers; engine is passed to RegexFilter along
     * with them.
     */
    public ToponymFilter(String engine)
    {
        super(engine, toponymMatchers);
    }

    /**
     * Keys are lower case. Place names map to capitalized forms and demonyms to lower case.
     * Accented and plain spellings are separate keys.
     */
    static final HashMap<String,String> toponymReplacements = new HashMap<String, String>() {
        {
            put("mexico", "Méjico");
            put("méxico", "Méjico");
            put("mejico", "Méjico");
            put("mexicano", "mejicano");
            put("mexicana", "mejicana");

            put("oaxaca", "Oajaca");
            put("oaxaqueño", "oajaqueño");
            put("oaxaqueña", "oajaqueña");

            put("texas", "Tejas");
            put("texano", "tejano");
            put("texana", "tejana");

            put("xalapa", "Jalapa");
            put("xalostoc", "Jalostoc");
            put("xaltocán", "Jaltocán");
            put("xilotepec", "Jilotepec");
            put("xalisco", "Jalisco");

        }
    };

    /**
     * Static fields initialize in textual order, so every map must be declared above
     * toponymMatchers, or the matchers would receive null.
     */
    static final HashMap<String,String> samsungPicoReplacements = new HashMap<String, String>() {
        {
        }
    };

    static final HashMap<String,String> samsungReplacements = new HashMap<String, String>() {
        {
        }
    };


    /** Matchers with the engines they apply to, their language and replacements */
    static final MapMatcher[] toponymMatchers = {
        new MapMatcher(null, SPANISH, toponymReplacements, 2),

        new MapMatcher(join("samsung","pico"), SPANISH, samsungPicoReplacements, 2),
        new MapMatcher("samsung", SPANISH, samsungReplacements, 2),
    };


}
