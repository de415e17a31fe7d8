package com.ralderel.cafecore.text.filters;

import com.ralderel.cafecore.util.Tuples;
import com.ralderel.cafecore.util2.LocaleMatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class DictionaryFilter extends RegexFilter
{
    public DictionaryFilter(String engine, ReaderFilter.Dictionary[] dictionaries)
    {
        super(engine, buildMatchers(dictionaries));
    }

    /**
     * Groups entries by language, case sensitivity and regex flag; each group of literal entries
     * becomes one MapMatcher and each regex entry a matcher of its own. Because groups is a
     * HashMap, the matcher order is not fixed. An entry with no language applies to all.
     */
    private static LanguageMatcher[] buildMatchers(ReaderFilter.Dictionary[] dictionaries)
    {
        HashMap<Tuples.Triple<String, Boolean,Boolean>, HashMap<String, String>> groups =
                new HashMap<Tuples.Triple<String, Boolean, Boolean>, HashMap<String, String>>();
        for(ReaderFilter.Dictionary d : dictionaries)
        {
            addEntry(groups, d);
        }

        ArrayList<LanguageMatcher> list = new ArrayList<LanguageMatcher>();
        for(Map.Entry<Tuples.Triple<String, Boolean, Boolean>, HashMap<String, String>> e : groups.entrySet())
        {
            Tuples.Triple<String, Boolean, Boolean> key = e.getKey();
            HashMap<String, String> map = e.getValue();
            String language = key.first();
            // The flags invert the booleans: an entry that is not case-sensitive gets
            // CASE_INSENSITIVE, and one that is not a regex gets LITERAL. The bits are distinct,
            // so + acts as OR.
            int flags = 0
                + (key.second() ? 0 : Pattern.CASE_INSENSITIVE)
                + (key.third() ? 0 : Pattern.LITERAL);
            Locale locale = (language != null) ? LocaleMatcher.match(new Locale(language)) : null;
            if (!key.third())
            {
                list.add(new MapMatcher(null, locale, map, flags));
            }
            // a regex entry is its own pattern, with $n in its result
            else for (Map.Entry<String, String> entry : map.entrySet())
            {
                list.add(new LanguageMatcher(null, locale, (key.second() ? "" : "(?iu)") + entry.getKey(), entry.getValue()));
            }
        }

        return list.toArray(new LanguageMatcher[0]);
    }

    private static void addEntry(
            HashMap<Tuples.Triple<String, Boolean,Boolean>, HashMap<String, String>> groups,
            ReaderFilter.Dictionary d)
    {
        Tuples.Triple<String, Boolean, Boolean> key = 
                new Tuples.Triple<String, Boolean, Boolean>(d.language, d.caseSensitive, d.regEx);

        HashMap<String, String> map = groups.get(key);
        if (map == null)
        {
            map = new HashMap<String, String>();
            groups.put(key, map);
        }

        // Case-insensitive literal keys are lowercased, so targets that differ only in case end up
        // as one key. For any repeated key in a group, the last dictionary entry wins.
        map.put(d.caseSensitive || d.regEx ? d.targetPattern : d.targetPattern.toLowerCase(), 
                d.resultPattern);
    }

    @Override
    public String filter(String input, Locale locale)
    {
        return super.filter(input, locale);
    }

}
