/*
 * Runs an ordered list of regex replacements over text. filter feeds each LanguageMatcher the
 * output of the one before it, and skips those whose engines or locale do not fit. LanguageMatcher
 * attaches an engines string and a Locale to a PatternReplacer. MapMatcher builds one alternation
 * from a map's keys and replaces each match with that key's map value.
 */
package com.ralderel.cafecore.text.filters;

import com.ralderel.cafecore.util2.LocaleMatcher;
import com.ralderel.cafecore.util2.regex.PatternReplacer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class RegexFilter extends AbstractSpeechFilter {
    /**
     * These re-expose Pattern's flag bits for the flags argument of MapMatcher.
     */
    public static final int CASE_INSENSITIVE = Pattern.CASE_INSENSITIVE;
    public static final int LITERAL = Pattern.LITERAL;    
  
  /**
   * Kept in constructor argument order, which is the order filter applies them in.
   */
  private final ArrayList<LanguageMatcher> matchers = new ArrayList<LanguageMatcher>();

  public RegexFilter(String engine, LanguageMatcher... matchers) {
    super(engine);
    this.matchers.addAll(Arrays.asList(matchers));
  }

  @Override
  public String filter(String text, Locale locale) {
    String result = text;
    
    for (LanguageMatcher matcher: matchers) {
      // engines is a String, so contains is a substring test: with engines "google,pico", engine
      // "pico" passes. A null filter engine or a null matcher engines always passes, and a null
      // locale skips the locale test.
      if ((engine == null || matcher.engines == null || matcher.engines.contains(engine)) 
              && (locale == null || LocaleMatcher.matches(matcher.locales, locale)))
      {
        result = matcher.replace(result);
      }
    }
    
    return result;
  }

  
  static class MapMatcher extends LanguageMatcher {
    final HashMap<String, String> entries;
    final boolean caseInsensitive;

    public MapMatcher(String engines, Locale locales, HashMap<String, String> entries, int flags) {
      this(engines, locales, entries, flags, "", "");
    }
    
    public MapMatcher(String engines, Locale locales, HashMap<String, String> entries, 
            int flags, String prefix, String suffix) {
      super(engines, locales, buildPattern(entries.keySet(), flags, prefix, suffix), null);
      this.entries = entries;
      this.caseInsensitive = (flags & CASE_INSENSITIVE) == CASE_INSENSITIVE;
    }

    @Override
    protected String getReplacement(Matcher matcher) {
      // Under CASE_INSENSITIVE the matched text is lowercased before lookup, so only lowercase
      // keys can be found, and "&AMP;" finds "&amp;". Text with no entry is replaced by itself.
      final String match = caseInsensitive ? matcher.group().toLowerCase() : matcher.group();
      final String result = entries.get(match);
      return result != null ? result : matcher.group();
    }
    
    /**
     * Builds prefix(key1|key2|...)suffix. With LITERAL, keys {"a.b","c"} give "(\Qa.b\E|\Qc\E)",
     * longest key first. Without LITERAL each key is taken as regex text. An empty set yields
     * "()".
     */
    static String buildPattern(Set<String> set, int flags, String prefix, String suffix) {
      boolean caseInsensitive = (flags & CASE_INSENSITIVE) == CASE_INSENSITIVE;
      boolean literal = (flags & LITERAL) == LITERAL;
      
      
      StringBuilder sb = new StringBuilder();
      // "(?iu)" makes case folding Unicode-aware rather than ASCII-only.
      sb.append(caseInsensitive?"(?iu)":"")
              .append(prefix == null ? "" : prefix)
              .append("(");
      
      String pipe = "";
      // longest keys first, so a key that begins another key cannot match first and hide it
      ArrayList<String> keys = new ArrayList<String>(set);
      // List.sort is stable, so keys of equal length keep the HashMap's iteration order. Keys "ab"
      // and "abc" give "(abc|ab)", so "abc" is matched whole.
      keys.sort((a, b) -> b.length() - a.length());
      for (String entry: keys) {
        if (literal) {
          entry = Pattern.quote(entry);
        }
        sb.append(pipe)
                .append(entry);
        pipe = "|";
      }
      sb.append(")").append(suffix == null ? "" : suffix);
      return sb.toString();
    }
    
  }
  
  /**
   * The replacement may be null when a subclass computes it per match, as MapMatcher and
   * OrdinalMatcher do.
   */
  static class LanguageMatcher extends PatternReplacer {
    final String engines;
    final Locale locales;

    public LanguageMatcher(String engine, Locale locale, 
            String pattern, String replacement) 
    {
      super(pattern, replacement);
      this.engines = engine;
      this.locales = locale;
    }
    
  }
}
