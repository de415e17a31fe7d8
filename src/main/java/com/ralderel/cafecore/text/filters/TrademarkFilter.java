/*
 * Hands RegexFilter a fixed array of three Spanish MapMatcher entries, each pairing an engine
 * selector with a replacement map; every instance shares that static array and only the engine
 * string varies.
 */
package com.ralderel.cafecore.text.filters;

import java.util.HashMap;

/**
 * The filter replaces trademarks and acronyms with their spoken Spanish spelling.
 */
public class TrademarkFilter extends RegexFilter
{

    public TrademarkFilter(String engine)
    {
        super(engine, trademarkMatchers);
    }

    /**
     * Keys here are upper-case acronyms, unlike the lower-case keys of the other maps; this map
     * goes to the matcher built with a null engine.
     */
    static final HashMap<String,String> acronymReplacements = new HashMap<String, String>() {
        {
            put("CSIC", "cesíc");
            put("BBVA", "bébehubeha");
        }
    };
    static final HashMap<String,String> samsungPicoReplacements = new HashMap<String, String>() {
        {
            put("coca-cola", "coca cola");
        }
    };
    /**
     * Used only by the "samsung" matcher below.
     */
    static final HashMap<String,String> brandReplacements = new HashMap<String, String>() {
        {
            put("apple", "ápel");
            put("coca-cola", "coca cola");
            put("ebay", "ebéy");
            put("facebook", "féisbuk");
            put("google", "gúguel");
            put("nike","naik");
            put("skype","escáip");
            put("paypal","péypal");
        }
    };

    /** Matchers with the engines they apply to, their language and replacements */
    static final MapMatcher[] trademarkMatchers = {
        new MapMatcher(null, SPANISH, acronymReplacements, 0),

        new MapMatcher(join("samsung","pico"), SPANISH, samsungPicoReplacements, 2),
        new MapMatcher("samsung", SPANISH, brandReplacements, 2),
    };
}
