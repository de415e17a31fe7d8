/*
 * Glues fixed phrases into single runs of text: each entry matches a phrase and rejoins its parts
 * with a non-breaking space (U+00A0) or word joiners (U+2060), and the Spanish regnal phrase is
 * spelled out in words. RegexFilter applies the entries in array order, each on the text the
 * previous one produced, skipping any whose locale does not fit. ReaderFilter.normalize later
 * turns U+00A0 back into a space and deletes U+2060, so these marks only exist while the filter
 * chain runs.
 */
package com.ralderel.cafecore.text.filters;

// Binds fixed phrases together with non-breaking spaces and word joiners
public class FixedPhraseFilter extends RegexFilter {
  
  final static LanguageMatcher[] phraseMatchers = {
  
    new LanguageMatcher(null, SPANISH, 
            "(?i)Carlos I de España y V de", "Carlos Primero de España y Quinto de"),
    
    new LanguageMatcher(null, SPANISH, 
            "(?i)android (?-i)L\\b", "Android\u00A0L"),
    
    new LanguageMatcher(null, SPANISH, 
            "(?i)(cine|partido|generación) (?-i)X\\b", "$1\u00A0X"),
    
    new LanguageMatcher(null, null, 
            "(?i)(malcolm|nokia|factor|generation) (?-i)X\\b", "$1\u00A0X"),
    
    new LanguageMatcher(null, null, 
            "\\bX (?i)(men|ray|factor)\\b", "X\u00A0$1"),
    new LanguageMatcher(null, null,
            "\\bX-(?i)(men|ray|factor)\\b", "\u2060X\u2060-\u2060$1"),
    
    new LanguageMatcher(null, null,
            "(?i)(Vitamina?) (?-i)([CD]\\b)", "$1\u00A0$2"),
    
    new LanguageMatcher(null, null,
            "(?i)Hepatitis C\\b", "Hepatitis\u00A0C"),
    
    new LanguageMatcher(null, CZECH,
            "(?i)Hepatitida C\\b", "Hepatitida\u00A0C"),
    
    new LanguageMatcher(null, PORTUGUESE,
            "(?i)Hepatite C\\b", "Hepatite\u00A0C"),
    
    new LanguageMatcher(null, ITALIAN,
            "(?i)Epatite C\\b", "Epatite\u00A0C"),
    
    new LanguageMatcher(null, GREEK,
            "(?iu)\u0397\u03c0\u03b1\u03c4\u03af\u03c4\u03b9\u03b4\u03b1 C\\b",
            "\u0397\u03c0\u03b1\u03c4\u03af\u03c4\u03b9\u03b4\u03b1\u00A0C"),
    
    new LanguageMatcher(null, FINNISH,
            "(?i)Hepatiitti C\\b", "Hepatiitti\u00A0C"),
    
    new LanguageMatcher(null, FRENCH,
            "(?i)Hépatite C\\b", "Hépatite\u00A0C"),
    
    new LanguageMatcher(null, ROMANIAN,
            "(?iu)Hepatit([a\u0103]|ei) C\\b", "Hepatit$1\u00A0C"),
    
    new LanguageMatcher(null, RUSSIAN,
            "(?iu)(\u0413\u0435\u043f\u0430\u0442\u0438\u0442)(\u0430|\u043e\u043c)? C\\b", "$1$2\u00A0C"),
    
    new LanguageMatcher(null, SWEDISH,
            "(?i)Hepatit C\\b", "Hepatit\u00A0C"),
    
    new LanguageMatcher(null, TURKISH,
            "(?i)Hepatit C\\b", "Hepatit\u00A0C"),
    
    new LanguageMatcher(null, null, 
            "(?i)(malcom|factor) X\\b", "$1\u00A0X"),

    new LanguageMatcher(null, CZECH, 
            "(?iu)\\b(z\u00e1\u0159en\u00edm) X\\b", "$1\u00A0X"),
    
    new LanguageMatcher(null, GREEK, 
            "(?iu)\\b(\u03b1\u03ba\u03c4\u03af\u03bd\u03b5\u03c2) X\\b", "$1\u00A0X"),
    
    new LanguageMatcher(null, ENGLISH, 
            "(?i)(rays?|chromosomes?) X", "$1\u00A0X"),
    
    new LanguageMatcher(null, SPANISH, 
            "(?i)(rayos?|cromosomas?) X", "$1\u00A0X"),
    
    new LanguageMatcher(null, FRENCH, 
            "(?i)\\b(rayons?) X\\b", "$1\u00A0X"),
    
    new LanguageMatcher(null, ITALIAN, 
            "(?i)\\b(raggi) X\\b", "$1\u00A0X"),
    
    new LanguageMatcher(null, PORTUGUESE, 
            "(?i)\\b(raios?) X\\b", "$1\u00A0X"),
    
    new LanguageMatcher(null, PORTUGUESE, 
            "(?i)\\b(raios?)-X\\b", "$1\u2060-\u2060X\u2060"),
    
    new LanguageMatcher(null, ROMANIAN, 
            "(?iu)\\b(radia\u021bi)(e|i|ilor) X\\b", "$1$2\u00A0X"),
    
    // X.org => X-org
    new LanguageMatcher(null, null,
           "(?i)\\bX[.](org)\\b",
           "\u2060X\u2060-\u2060$1"),
  };
  
  /**
   * Passing a null engine makes RegexFilter's engine test pass for every entry, whatever engine
   * the chain was built for.
   */
  public FixedPhraseFilter() {
    super(null, phraseMatchers);
  }
}
