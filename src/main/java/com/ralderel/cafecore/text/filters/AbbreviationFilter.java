/*
 * Expands Spanish abbreviations into full words for speech by giving RegexFilter a fixed, shared
 * matcher list. The list holds an exact-case table, a case-insensitive table and two rules for the
 * "nº" form. The two regex fragments passed to each MapMatcher need no letter or digit just before
 * and a letter at the start, and forbid a letter right after, so abbreviations glued inside longer
 * words are not targets.
 */
package com.ralderel.cafecore.text.filters;

import java.util.regex.Pattern;

public class AbbreviationFilter extends RegexFilter
{

    /**
     * Used with flags 0 in abbreviationMatchers, while the lowercase table below gets CASE_INSENSITIVE, so
     * only these keys keep their exact capitals.
     */
    static final java.util.HashMap<String,String> capitalizedAbbreviations =
            new java.util.HashMap<String,String>()
    {
        {
            put("Ud.",      "Usted");
            put("Uds.",     "Ustedes");
            put("Sr.",      "señor");
            put("Sra.",     "señora");
            put("D.",       "don");
            put("Dña.",     "doña");
            put("D.ª",      "doña");
            put("Dr.",      "doctor");
            put("EE. UU.",  "Estados Unidos");
            put("EEUU",     "Estados Unidos");
            put("FF. AA.",  "Fuerzas Armadas");
            put("FF. CC.",  "Ferrocarriles");
            put("Iltre.",   "Ilustre");
            put("Ilmo.",    "Ilustrísimo");
            put("Ilma.",    "Ilustrísima");
            put("UPyD",     "úpeide");
            put("IBM",      "íbeheme");
            put("ADN",      "ádehene");
            put("PP",       "pepé");
        };
    };


    /**
     * Keys are written in lowercase and matched with CASE_INSENSITIVE, so "Pág." and "PÁG." expand
     * the same way as "pág.".
     */
    static final java.util.HashMap<String,String> lowercaseAbbreviations = 
            new java.util.HashMap<String,String>()
    {
            {
            put("admón.",   "administración");
            put("av.",      "avenida");
            put("c/",       "calle");
            put("cía.",     "compañía");
            put("máx.",     "máximo");
            put("mín.",     "mínimo");
            put("núm.",     "número");
            put("n.°.",     "número");
            put("pág.",     "página");
            put("págs.",    "páginas");
            put("p. ej.",   "por ejemplo");
            put("ej.",      "ejemplo");
            put("izq.",     "izquierda");
            put("izdo.",    "izquierdo");
            put("izda.",    "izquierda");
            put("der.",     "derecha");
            put("dcho.",    "derecho");
            put("dcha.",    "derecha");
            put("fig.",     "figura");
            put("adj.",     "adjetivo");
            put("atte.",    "atentamente");
            put("prof.",    "profesor");
        };
    };

    /**
     * Of the two "nº" rules, the first keeps the whitespace or end that follows, e.g. "Nº 3" ->
     * "Número 3". The second catches "nº" directly followed by other text and inserts a space,
     * e.g. "nº5" -> "número 5". $1 keeps the original case of the n.
     */
    static final LanguageMatcher[] abbreviationMatchers = new LanguageMatcher[]
    {
        new MapMatcher(null, SPANISH, capitalizedAbbreviations,
                        0, "(?<![\\p{L}\\p{N}])(?=\\p{L})", "(?!\\p{L})"),
        new MapMatcher(null, SPANISH, lowercaseAbbreviations,
                        Pattern.CASE_INSENSITIVE,
                        "(?<![\\p{L}\\p{N}])(?=\\p{L})", "(?!\\p{L})"),

        // N.º pero no 14ª
        new LanguageMatcher(null, SPANISH,
                "(?i)(n)º(\\s|$)", "$1úmero$2"),
        new LanguageMatcher(null, SPANISH,
                "(?i)(n)º", "$1úmero "),
    };

    /**
     * engine is passed on to RegexFilter; the matcher array is one static array shared by all
     * instances.
     */
    public AbbreviationFilter(String engine)
    {
        super(engine, abbreviationMatchers);
    }
}
