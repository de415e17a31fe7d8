package com.ralderel.cafecore.text.filters;

import java.util.HashMap;

/**
 * Decodes named HTML character entities into the characters themselves, so later filters see "é"
 * rather than the text "&eacute;".
 */
public class HtmlFilter extends RegexFilter {
  
  /**
   * Keys are matched case-sensitively (flags 0), so "&Agrave;" and "&agrave;" stay distinct.
   * "&AMP;" and numeric forms such as "&#233;" are left as written. Keys go into the pattern as
   * raw regex alternatives without quoting. They hold only letters, digits, '&' and ';', so
   * nothing needs escaping. Each key ends in its only ';', so no key is a prefix of another, and
   * the unordered HashMap alternation cannot match a shorter key first. A new key with regex
   * metacharacters would need the LITERAL flag in entityMatcher.
   */
  static final HashMap<String, String> entities = new HashMap<String, String>() {
    {put("&euro;", "€");}          /* euro sign */
    {put("&quot;", "\"");}         /* quotation mark */
    {put("&amp;", "&");}          /* ampersand */
    {put("&lt;", "<");}           /* less-than sign */
    {put("&gt;", ">");}           /* greater-than sign */
    {put("&nbsp;", " ");}          /* non-breaking space */
    {put("&iexcl;", "¡");}         /* inverted exclamation mark */
    {put("&cent;", "¢");}          /* cent sign */
    {put("&pound;", "£");}         /* pound sign */
    {put("&curren;", "¤");}        /* currency sign */
    {put("&yen;", "¥");}           /* yen sign = yuan sign */
    {put("&brvbar;", "¦");}        /* broken bar = broken vertical bar */
    {put("&sect;", "§");}          /* section sign */
    {put("&uml;", "¨");}           /* diaeresis = spacing diaeresis */
    {put("&copy;", "©");}          /* © copyright sign */
    {put("&ordf;", "ª");}          /* feminine ordinal indicator */
    {put("&laquo;", "«");}         /* left-pointing double angle quotation mark = left pointing guillemet */
    {put("&not;", "¬");}           /* not sign */
    {put("&shy;", "\u00ad");}      /* soft hyphen = discretionary hyphen */
    {put("&reg;", "®");}           /* ® registered sign = registered trade mark sign */
    {put("&macr;", "¯");}          /* macron = spacing macron = overline = APL overbar */
    {put("&deg;", "°");}           /* degree sign */
    {put("&plusmn;", "±");}        /* plus-minus sign = plus-or-minus sign */
    {put("&sup2;", "²");}          /* superscript two = superscript digit two = squared */
    {put("&sup3;", "³");}          /* superscript three = superscript digit three = cubed */
    {put("&acute;", "´");}         /* acute accent = spacing acute */
    {put("&micro;", "µ");}         /* micro sign */
    {put("&para;", "¶");}          /* pilcrow sign = paragraph sign */
    {put("&middot;", "·");}        /* middle dot = Georgian comma = Greek middle dot */
    {put("&cedil;", "¸");}         /* cedilla = spacing cedilla */
    {put("&sup1;", "¹");}          /* superscript one = superscript digit one */
    {put("&ordm;", "º");}          /* masculine ordinal indicator */
    {put("&raquo;", "»");}         /* right-pointing double angle quotation mark = right pointing guillemet */
    {put("&frac14;", "¼");}        /* vulgar fraction one quarter = fraction one quarter */
    {put("&frac12;", "½");}        /* vulgar fraction one half = fraction one half */
    {put("&frac34;", "¾");}        /* vulgar fraction three quarters = fraction three quarters */
    {put("&iquest;", "¿");}        /* inverted question mark = turned question mark */
    {put("&Agrave;", "À");}        /* À uppercase A, grave accent */
    {put("&Aacute;", "Á");}        /* Á uppercase A, acute accent */
    {put("&Acirc;", "Â");}         /* Â uppercase A, circumflex accent */
    {put("&Atilde;", "Ã");}        /* Ã uppercase A, tilde */
    {put("&Auml;", "Ä");}          /* Ä uppercase A, umlaut */
    {put("&Aring;", "Å");}         /* Å uppercase A, ring */
    {put("&AElig;", "Æ");}         /* Æ uppercase AE */
    {put("&Ccedil;", "Ç");}        /* Ç uppercase C, cedilla */
    {put("&Egrave;", "È");}        /* È uppercase E, grave accent */
    {put("&Eacute;", "É");}        /* É uppercase E, acute accent */
    {put("&Ecirc;", "Ê");}         /* Ê uppercase E, circumflex accent */
    {put("&Euml;", "Ë");}          /* Ë uppercase E, umlaut */
    {put("&Igrave;", "Ì");}        /* Ì uppercase I, grave accent */
    {put("&Iacute;", "Í");}        /* Í uppercase I, acute accent */
    {put("&Icirc;", "Î");}         /* Î uppercase I, circumflex accent */
    {put("&Iuml;", "Ï");}          /* Ï uppercase I, umlaut */
    {put("&ETH;", "Ð");}           /* Ð uppercase Eth, Retroflex, Voiced dental fricative */
    {put("&Ntilde;", "Ñ");}        /* Ñ uppercase N, tilde */
    {put("&Ograve;", "Ò");}        /* Ò uppercase O, grave accent */
    {put("&Oacute;", "Ó");}        /* Ó uppercase O, acute accent */
    {put("&Ocirc;", "Ô");}         /* Ô uppercase O, circumflex accent */
    {put("&Otilde;", "Õ");}        /* Õ uppercase O, tilde */
    {put("&Ouml;", "Ö");}          /* Ö uppercase O, umlaut */
    {put("&times;", "×");}         /* multiplication sign */
    {put("&Oslash;", "Ø");}        /* Ø uppercase O, slash */
    {put("&Ugrave;", "Ù");}        /* Ù uppercase U, grave accent */
    {put("&Uacute;", "Ú");}        /* Ú uppercase U, acute accent */
    {put("&Ucirc;", "Û");}         /* Û uppercase U, circumflex accent */
    {put("&Uuml;", "Ü");}          /* Ü uppercase U, umlaut */
    {put("&Yacute;", "Ý");}        /* Ý uppercase Y, acute accent */
    {put("&THORN;", "Þ");}         /* Þ uppercase THORN, Icelandic */
    {put("&szlig;", "ß");}         /* ß lowercase sharps, German (sz ligature) */
    {put("&agrave;", "à");}        /* à lowercase a, grave accent */
    {put("&aacute;", "á");}        /* á lowercase a, acute accent */
    {put("&acirc;", "â");}         /* â lowercase a, circumflex accent */
    {put("&atilde;", "ã");}        /* ã lowercase a, tilde */
    {put("&auml;", "ä");}          /* ä lowercase a, umlaut */
    {put("&aring;", "å");}         /* å lowercase a, ring */
    {put("&aelig;", "æ");}         /* æ lowercase ae */
    {put("&ccedil;", "ç");}        /* ç lowercase c, cedilla */
    {put("&egrave;", "è");}        /* è lowercase e, grave accent */
    {put("&eacute;", "é");}        /* é lowercase e, acute accent */
    {put("&ecirc;", "ê");}         /* ê lowercase e, circumflex accent */
    {put("&euml;", "ë");}          /* ë lowercase e, umlaut */
    {put("&igrave;", "ì");}        /* ì lowercase i, grave accent */
    {put("&iacute;", "í");}        /* í lowercase i, acute accent */
    {put("&icirc;", "î");}         /* î lowercase i, circumflex accent */
    {put("&iuml;", "ï");}          /* ï lowercase i, umlaut */
    {put("&eth;", "ð");}           /* ð lowercase eth, Retroflex, Voiced dental fricative */
    {put("&ntilde;", "ñ");}        /* ñ lowercase n, tilde */
    {put("&ograve;", "ò");}        /* ò lowercase o, grave accent */
    {put("&oacute;", "ó");}        /* ó lowercase o, acute accent */
    {put("&ocirc;", "ô");}         /* ô lowercase o, circumflex accent */
    {put("&otilde;", "õ");}        /* õ lowercase o, tilde */
    {put("&ouml;", "ö");}          /* ö lowercase o, umlaut */
    {put("&divide;", "÷");}        /* divide sign */
    {put("&oslash;", "ø");}        /* ø lowercase o, slash */
    {put("&ugrave;", "ù");}        /* ù lowercase u, grave accent */
    {put("&uacute;", "ú");}        /* ú lowercase u, acute accent */
    {put("&ucirc;", "û");}         /* û lowercase u, circumflex accent */
    {put("&uuml;", "ü");}          /* ü lowercase u, umlaut */
    {put("&yacute;", "ý");}        /* ý lowercase y, acute accent */
    {put("&thorn;", "þ");}         /* þ lowercase thorn, Icelandic */
  };
  
  /**
   * The pattern is built once from the keys present at class load. A key put into the map later is
   * never matched, although lookups still read the live map. The matcher has no engine restriction
   * and is shared by every HtmlFilter.
   */
  private static final MapMatcher entityMatcher = new MapMatcher(null, null, entities, 0);
  
  /**
   * The empty engine name is not null, but the matcher's engines are null, so the entities are
   * decoded under any engine.
   */
  public HtmlFilter() {
    super("", entityMatcher);
  }
  
  /**
   * The engine goes to AbstractSpeechFilter only. It does not narrow the entity matches, which
   * carry no engine restriction.
   */
  public HtmlFilter(String engine) {
    super(engine, entityMatcher);
  }
  
}
