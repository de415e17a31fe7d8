/*
 * Spells out Spanish ordinal abbreviations such as "3º" or "IIª". One OrdinalMatcher finds an
 * Arabic number, or up to ten Roman letters, that is followed by º or ª. It replaces that text
 * with the masculine or feminine ordinal produced by OrdinalFormat. Roman letters that do not
 * parse are left as they were, and a value the formatter rejects is logged and reduced to bare
 * digits.
 */
package com.ralderel.cafecore.text.filters;

import com.ralderel.cafecore.text.CardinalFormat;
import com.ralderel.cafecore.text.OrdinalFormat;
import com.ralderel.cafecore.text.RomanNumbers;
import com.ralderel.cafecore.text.UnsupportedValueException;

import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;

public class OrdinalFilter extends RegexFilter {
  
  //== ORDINALS ==================================================================================
  final static OrdinalFormat masculineFormat = 
          OrdinalFormat.getInstance(SPANISH, CardinalFormat.Gender.MALE);
  
  final static OrdinalFormat feminineFormat = 
          OrdinalFormat.getInstance(SPANISH, CardinalFormat.Gender.FEMALE);
  
  final static OrdinalFormat neutralFormat = 
          OrdinalFormat.getInstance(ENGLISH, CardinalFormat.Gender.NEUTRAL);
  
  final static RomanNumbers romanNumbers = new RomanNumbers(false);
  
  /**
   * getReplacement reads group 2 as the number and group 3 as the mark, so these group numbers
   * must stay. Group 1 is zero-width, so the whole match is just number plus mark, as in "1ª":
   * group 2 is "1" and group 3 is "ª".
   */
  final static OrdinalMatcher[] ordinalMatchers = {
    new OrdinalMatcher(SPANISH, "(^|\\b)([0-9]+|[IVXLC]{1,10})([ªº])",
            masculineFormat, feminineFormat),
  };
  
  /**
   * Passes a null replacement string to PatternReplacer and builds the text for each match in
   * getReplacement, the same way MapMatcher does.
   */
  static class OrdinalMatcher extends LanguageMatcher {
    final OrdinalFormat masculineFormat;
    final OrdinalFormat feminineFormat;

    public OrdinalMatcher(Locale locale, String pattern, 
            OrdinalFormat masculineFormat, OrdinalFormat feminineFormat) {
      super(null, locale, pattern, null);
      this.masculineFormat = masculineFormat;
      this.feminineFormat = feminineFormat;
    }
    
    @Override
    protected String getReplacement(Matcher matcher) 
    {
      int number = 0;
      final String numString = matcher.group(2);
      try // arabic
      {
        // A run of digits too large for an int also throws here, and is then tried as a Roman
        // numeral.
        number = Integer.parseInt(numString);
      }
      catch (NumberFormatException err) // roman
      {
        try
        {
          number = romanNumbers.parse(numString);
        }
        catch (NumberFormatException err2)
        {
          return matcher.group(); // not ordinal
        }
      }
      String result;
      try
      {
        final String ending = matcher.group(3);
        // Only "ª" selects the feminine form. For example, "1ª" is formatted as feminine 1 and
        // "1º" as masculine 1.
        result = (ending.equals("ª") ? feminineFormat : masculineFormat).format(number);
      }
      catch (UnsupportedValueException err)
      {
        // In this fallback the ordinal mark is dropped, so "3º" becomes "3".
        Logger.getLogger(OrdinalFilter.class.getName()).log(Level.SEVERE, matcher.group(), err);
        result = Integer.toString(number);
      }

      return result;
    }
  }
  
  public OrdinalFilter() {
    super(null, ordinalMatchers);
  }
  
}
