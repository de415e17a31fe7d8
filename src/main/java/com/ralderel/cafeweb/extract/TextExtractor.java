/*
 * Pulls structured pieces out of free text: a date through DateParser, bounded to a fixed range,
 * and lists of text or URL matches from the WebPatterns regexes. extractTexts and extractMatches
 * both hand off to extractMatchesLimited with no practical cap.
 */
package com.ralderel.cafeweb.extract;

import com.ralderel.cafecore.net.WebPatterns;
import com.ralderel.cafecore.time.DateUtils;
import com.ralderel.cafecore.util2.DateParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextExtractor {
    /**
     * Matches an optional "+digits" prefix, then an optional "(digits)" group, then a number body
     * of at least four characters. The body starts and ends with a digit, with digits, dashes,
     * spaces or dots between. For example, "555-1234" matches as the body alone.
     */
    public static final Pattern PHONE_PATTERN = 
            Pattern.compile("(\\+[0-9]+[\\- \\.]*)?"
                    + "(\\([0-9]+\\)[\\- \\.]*)?"
                    + "([0-9][0-9\\- \\.][0-9\\- \\.]+[0-9])");

    public static Date extractDate(String text) {
        Date floor = DateUtils.newDate(1970, 1, 1);
        Date ceiling = DateUtils.newDate(3000, 12, 31);
        DateParser dp = new DateParser(floor, ceiling, true);
        return dp.parse(text);
    }

    public static String[] extractTexts(String text) {
        return extractMatchesLimited(text, false, Integer.MAX_VALUE);        
    }  
    
    public static String[] extractMatches(String text, boolean isUrl) {
        return extractMatchesLimited(text, isUrl, Integer.MAX_VALUE);        
    }      
    
    /**
     * Null text gives an empty array. With isUrl set, matches that don't start with "http" in any
     * letter case are dropped and don't count toward limit.
     */
    public static String[] extractMatchesLimited(String text, boolean isUrl, int limit) {
        final ArrayList<String> matches = new ArrayList<>();
        
        if (text != null) {
            final Pattern regex = isUrl ? WebPatterns.URL_PATTERN : WebPatterns.TEXT_PATTERN;

            // find all the matches
            final Matcher matcher = regex.matcher(text);
            while (matcher.find() && matches.size() < limit) {
                String match = matcher.group();
                if (isUrl && !match.toLowerCase().startsWith("http")) {
                    // continue!, it doesn't start by "http" and it's called as url
                } else {
                    matches.add(match);
                }
            }
        }
        return matches.toArray(new String[0]);
    }      
    
}
