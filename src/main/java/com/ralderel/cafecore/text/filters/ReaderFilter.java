/*
 * Builds and runs a chain of speech filters. getInstance turns a Config into a ReaderFilter that
 * holds the enabled filters in a fixed order, and it hands back the last filter it built while the
 * config and effective engine are unchanged. filter normalizes the text, passes it through every
 * filter in list order, repeats that pass only when cyclic is set and the text is still changing,
 * and then normalizes again. Config holds the switches, and both of its build methods go through
 * getInstance.
 */
package com.ralderel.cafecore.text.filters;

import com.ralderel.cafecore.logging.Tracer;
import com.ralderel.cafecore.text.SpeechFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

public class ReaderFilter implements SpeechFilter {
  private static final Tracer tracer = Tracer.getInstance();
  /**
   * Guards cachedConfig, cachedEngine and cachedFilter as one unit; in this code all three are
   * read and written only while holding it.
   */
  private static final Object lock = new Object();
  private static volatile Config cachedConfig;
  private static volatile ReaderFilter cachedFilter;
  /**
   * The defaultEngine that the cached filter was built with; equivalent uses it as a second
   * acceptable value for the engine.
   */
  private static volatile String cachedEngine;
  
  /**
   * Maps an engine package name to the short name returned by getEngineName; a package that is not
   * listed gives null.
   */
  final static HashMap<String, String> enginePackages = new HashMap<String, String>() {
    {put("com.google.android.tts", "google");}
    {put("com.google.pico", "pico");}
    {put("com.svox.classic", "svox");}
    {put("com.ivona.tts", "ivona");}
    {put("com.samsung.SMT", "samsung");}
    {put("com.acapelagroup.android.tts", "acapela");}
    {put("loquendo.tts", "loquendo");}
    {put("es.codefactory.vocalizertts", "vocalizer");}
  };
  
  /**
   * Turns on every filter except cyclic repetition, with units on but its option off, and a Roman
   * range of 1 to 49. No engine and no dictionaries are set, so getInstance falls back to the
   * caller's defaultEngine.
   */
  public static Config getDefaultConfig() {
    final Config config = new Config();
    config.setRegnal(true);
    config.setRoman(true, 1, 49);
    config.setUrl(true);
    config.setPhrases(true);
    config.setToponyms(true);
    config.setAbbreviation(true);
    config.setHtml(true);
    config.setTrademarks(true);
    config.setDates(true);
    config.setCapitalize(true);
    config.setUnits(true, false);
    config.setOrdinals(true);
    config.setCyclic(false);
    return config;
  }
  
  /**
   * Cache hit example: a filter built from a config with a null engine and default "pico" has
   * engine "pico". A later call with a null engine and default "pico" passes both tests and gets
   * the same instance. With default "google" the effective engine differs, so a new filter is
   * built and replaces the cache.
   */
  public static ReaderFilter getInstance(final Config config, final String defaultEngine) {
    synchronized (lock) {
      tracer.trace("ReaderFilter.getInstance.00");
      if (cachedFilter != null && cachedConfig.equivalent(config, cachedEngine)
              && Objects.equals(config.engine != null ? config.engine : defaultEngine, cachedFilter.engine)) {
        return cachedFilter;
      }
      tracer.trace("ReaderFilter.getInstance.0");

      // An engine set on the config wins over defaultEngine.
      final ReaderFilter result = new ReaderFilter(config.cyclic,
              config.engine != null ? config.engine : defaultEngine);

      // The filters run in the order they are added below; user dictionaries come first, so they
      // see the text before HTML decoding.
      if (config.dictionaries != null && config.dictionaries.length > 0) {
        result.filters.add(new DictionaryFilter(result.engine, config.dictionaries));
      }
      
      tracer.trace("ReaderFilter.getInstance.1");
      if (config.html)
        result.filters.add(new HtmlFilter(result.engine));
      
      tracer.trace("ReaderFilter.getInstance.1");
      // The dates switch adds two filters: DateFilter here, early in the chain, and DateTailFilter
      // later, after units and Roman numerals.
      if (config.dates)
        result.filters.add(new DateFilter());
      
      tracer.trace("ReaderFilter.getInstance.2*");
      if (config.phrases)
        result.filters.add(new FixedPhraseFilter());

      tracer.trace("ReaderFilter.getInstance.3");
      if (config.toponyms)
        result.filters.add(new ToponymFilter(result.engine));

      tracer.trace("ReaderFilter.getInstance.4");
      if (config.abbreviation)
        result.filters.add(new AbbreviationFilter(result.engine));

      tracer.trace("ReaderFilter.getInstance.5");
      if (config.trademarks)
        result.filters.add(new TrademarkFilter(result.engine));
      
      tracer.trace("ReaderFilter.getInstance.6");
      if (config.regnal)
        result.filters.add(new RegnalNumber(config.capitalize));
      
      tracer.trace("ReaderFilter.getInstance.7");
      if (config.url)
        result.filters.add(new UrlFilter());
      
      tracer.trace("ReaderFilter.getInstance.8");
      if (config.units)
        result.filters.add(new UnitsFilter(config.unitsOption));
      
      tracer.trace("ReaderFilter.getInstance.9");
      if (config.roman)
        result.filters.add(new RomanFilter(config.romanFrom, config.romanTo));
      
      tracer.trace("ReaderFilter.getInstance.10");
      if (config.dates)
        result.filters.add(new DateTailFilter());
      
      tracer.trace("ReaderFilter.getInstance.11");
      if (config.ordinals)
        result.filters.add(new OrdinalFilter());

      tracer.trace("ReaderFilter.getInstance.12");

      // a copy, so that later changes to the caller's config are seen as changes
      cachedConfig = config.snapshot();
      // Stored for the engine fallback in the next equivalent check.
      cachedEngine = defaultEngine;
      cachedFilter = result;
      return result;
    }
  }
  
  final boolean cyclic;
  final String engine;
  /**
   * Filled only by getInstance; it stays empty when the public constructor is called directly, so
   * filter then only normalizes.
   */
  final ArrayList<SpeechFilter> filters = new ArrayList<>();

  public ReaderFilter(boolean cyclic, String engine) {
    this.cyclic = cyclic;
    this.engine = engine;
  }
  
  
  @Override
  public final String filter(String text) {
    // Uses the JVM default locale, so RegexFilter-based filters check their matchers against it.
    return this.filter(text, Locale.getDefault());
  }

  @Override
  public String filter(String text, Locale locale) {
    String result = text;
    
    // Null or empty text comes back unchanged and is not normalized.
    if (text == null || text.length() <= 0) {
      result = text;
    } else {
      // Turning input U+00A0 into a space lets patterns written with a plain space match it.
      result = normalize(result);
      String lastText = null;
      boolean lastChanged = true;
      
      // lastChanged is never set back to true, so without cyclic the loop runs exactly one pass.
      // With cyclic it repeats until a whole pass leaves the text unchanged, for example A→B, then
      // B→B, then stop.
      while ((cyclic || lastChanged) && !result.equals(lastText)) {
        lastText = result;
        lastChanged = false;
        
        String currText = result;
        for (SpeechFilter speechFilter: filters) {
          currText = speechFilter.filter(currText, locale);
        }
        result = currText;
      }
      result = normalize(result);
    }
    return result;
  }
  
  private static String normalize(String text) {
    return text.replace("\u00A0", " ") // replace NBSP to space
            .replace("\u2060", ""); // word joiner to empty
  }
  
  public static String getEngineName(String enginePackage) {
    return enginePackages.get(enginePackage);
  }
  
  
  //== inner classes ============================================================================
  public static class Dictionary {
    /**
     * Dictionary keeps Object's identity equals, so Arrays.equals in Config counts two arrays as
     * equal only when they hold the same Dictionary instances.
     */
    public final String language;
    public final String targetPattern;
    public final String resultPattern;
    public final boolean regEx;
    public final boolean caseSensitive;

    public Dictionary(String language, String targetPattern, String resultPattern,
            boolean regEx, boolean caseSensitive) {
      this.language = language;
      this.targetPattern = targetPattern;
      this.resultPattern = resultPattern;
      this.regEx = regEx;
      this.caseSensitive = caseSensitive;
    }

  }
  
  public static class Config implements Factory<ReaderFilter>, Cloneable {
    volatile boolean phrases;
    volatile boolean toponyms;
    volatile boolean trademarks;
    volatile boolean dates;
    volatile boolean regnal;
    volatile boolean url;
    volatile boolean roman;
    volatile int romanFrom;
    volatile int romanTo;
    volatile boolean capitalize;
    volatile boolean units;
    volatile boolean unitsOption;
    volatile boolean ordinals;
    volatile boolean cyclic;
    volatile boolean abbreviation;
    volatile boolean html;
    volatile String engine;
    volatile Dictionary[] dictionaries;

    public String getEngine() {
      return engine;
    }
    
    public void setAbbreviation(boolean abbreviation) {
      this.abbreviation = abbreviation;
    }

    public void setHtml(boolean html) {
      this.html = html;
    }
    
    public void setRegnal(boolean regnal) {
      this.regnal = regnal;
    }

    /**
     * The range is passed as is to RomanFilter's constructor.
     */
    public void setRoman(boolean roman, int romanFrom, int romanTo) {
      this.roman = roman;
      this.romanFrom = romanFrom;
      this.romanTo = romanTo;
    }
    
    public void setUrl(boolean url) {
      this.url = url;
    }

    public void setPhrases(boolean phrases) {
      this.phrases = phrases;
    }

    public void setToponyms(boolean toponyms) {
      this.toponyms = toponyms;
    }

    public void setTrademarks(boolean trademarks) {
      this.trademarks = trademarks;
    }

    public void setDates(boolean dates) {
      this.dates = dates;
    }

    public void setCapitalize(boolean capitalize) {
      this.capitalize = capitalize;
    }

    public void setUnits(boolean units, boolean unitsOption) {
      this.units = units;
      this.unitsOption = unitsOption;
    }

    /**
     * Leaves unitsOption as it was.
     */
    public void setUnits(boolean units) {
      this.units = units;
    }

    public void setOrdinals(boolean ordinals) {
      this.ordinals = ordinals;
    }

    public void setCyclic(boolean cyclic) {
      this.cyclic = cyclic;
    }

    /**
     * A non-null engine here overrides the defaultEngine that getInstance receives.
     */
    public void setEngine(String engine) {
      this.engine = engine;
    }

    /**
     * Any differing field makes the conditional yield false, and only a full match yields true;
     * dictionaries are compared with Arrays.equals.
     */
    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (obj == null || getClass() != obj.getClass()) {
        return false;
      }
      final Config other = (Config) obj;
      return this.phrases != other.phrases 
              || this.toponyms != other.toponyms
              || this.trademarks != other.trademarks
              || this.dates != other.dates
              || this.regnal != other.regnal
              || this.url != other.url
              || this.roman != other.roman
              || this.romanFrom != other.romanFrom
              || this.romanTo != other.romanTo
              || this.capitalize != other.capitalize
              || this.units != other.units 
              || this.unitsOption != other.unitsOption
              || this.ordinals != other.ordinals
              || this.cyclic != other.cyclic
              || this.abbreviation != other.abbreviation
              || this.html != other.html
              || !Objects.equals(this.engine, other.engine)
              || !Arrays.equals(this.dictionaries, other.dictionaries) 
              ? false : true;
    }

    @Override
    public int hashCode() {
      return Objects.hash(phrases, toponyms, trademarks, dates, regnal, url, roman, romanFrom, 
              romanTo, capitalize, units, unitsOption, ordinals, cyclic, abbreviation, html, 
              engine, dictionaries);
    }
    
    /**
     * Same fields as equals, except that the engine also matches when this config's engine equals
     * defaultEngine; getInstance calls this on the cached snapshot with cachedEngine.
     */
    public boolean equivalent(Config other, String defaultEngine) {
      return this.phrases == other.phrases
              && this.toponyms == other.toponyms
              && this.trademarks == other.trademarks
              && this.dates == other.dates
              && this.regnal == other.regnal
              && this.url == other.url
              && this.roman == other.roman
              && this.romanFrom == other.romanFrom
              && this.romanTo == other.romanTo
              && this.capitalize == other.capitalize
              && this.units == other.units 
              && this.unitsOption == other.unitsOption
              && this.ordinals == other.ordinals
              && this.cyclic == other.cyclic
              && this.abbreviation == other.abbreviation
              && this.html == other.html
              && (Objects.equals(this.engine, other.engine) || Objects.equals(this.engine, defaultEngine))
              && Arrays.equals(this.dictionaries, other.dictionaries);
    }
    
    @Override
    public ReaderFilter build() {
      // This config's own engine serves as the default, so if it is null the effective engine is
      // null.
      return getInstance(this, this.engine);
    }

    @Override
    public ReaderFilter build(String defaultEngine) {
      return getInstance(this, defaultEngine);
    }

    /**
     * Config implements Cloneable, so clone does not throw. The copy is shallow, though: the
     * dictionaries array is shared, so only a new array passed to setDictionary shows up as a
     * change.
     */
    Config snapshot() {
      try {
        return (Config) clone();
      } catch (CloneNotSupportedException ex) {
        throw new AssertionError(ex);
      }
    }

    public void setDictionary(Dictionary[] dict) {
      dictionaries = dict;
    }
    
  }

}
