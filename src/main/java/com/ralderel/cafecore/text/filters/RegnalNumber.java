package com.ralderel.cafecore.text.filters;

import com.ralderel.cafecore.text.CardinalFormat;
import com.ralderel.cafecore.text.OrdinalFormat;
import com.ralderel.cafecore.text.RomanNumbers;
import com.ralderel.cafecore.util2.IntParser;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Spells out regnal numbers written in Roman numerals, such as "Carlos II", "King Henry V" or "Königin Elizabeth II",
 * for Spanish, English and German texts.
 * <p>
 * For Spanish it also spells out Roman numerals in front of some words, such as "II República".
 *
 * @see RomanNumbers
 */
public class RegnalNumber extends AbstractSpeechFilter
{
    /** spanish format for regnal numbers like: Carlos II, Miguel II, Luis I, Luis XVII... */
    static class SpanishFormatRegnal extends FormatRegnal
    {
        public SpanishFormatRegnal(boolean capitalize)
        {
            super(capitalize);
        }

        /**
         * Numbers up to 10 are read as gender-matching ordinals and larger ones as cardinals. So
         * "Carlos II" takes the ordinal for 2, and "Luis XIV" takes the cardinal for 14. The
         * gender comes from the name table, not from a title.
         */
        @Override
        String formatNumber(CardinalFormat.Gender gender, String name, String suffix, int number) {
            String spoken;
            if (number < 11) {
                // spanishOrdinals and spanishCardinals are indexed by gender.value, so their
                // element order must follow those values.
                spoken = spanishOrdinals[gender.value].format(number);
            } else {
                spoken = spanishCardinals[gender.value].format(number);
            }
            return new StringBuilder().append(name).append(suffix).append(capitalize ? IntParser.capitalize(spoken) : spoken).toString();
        }
    }

    /** english format for regnal numbers like: Henry V -> Henry the fifth */
    static class EnglishFormatRegnal extends FormatRegnal
    {
        public EnglishFormatRegnal(boolean capitalize)
        {
            super(capitalize);
        }

        /**
         * English ignores gender and always writes "the" plus the ordinal, so "Henry V" becomes
         * "Henry the" followed by the ordinal for 5.
         */
        @Override
        String formatNumber(CardinalFormat.Gender gender, String name, String suffix, int number)
        {
            String spoken = englishOrdinals.format(number);

            return new StringBuilder()
                .append(name)
                .append(suffix).append("the ")
                .append(capitalize ? IntParser.capitalize(spoken) : spoken)
                .toString();
        }
    }

    static class GermanFormatRegnal extends FormatRegnal
    {
        public GermanFormatRegnal(boolean capitalize)
        {
            super(capitalize);
        }

        /**
         * The article follows the gender found for the name: "die" for female names and "der" for
         * all others, neutral included.
         */
        @Override
        String formatNumber(CardinalFormat.Gender gender, String name, String suffix, int number)
        {
            String spoken = germanOrdinals.format(number);
            String genderTitle = (gender == CardinalFormat.Gender.FEMALE) ? "die " : "der ";
            return new StringBuilder()
                .append(name)
                .append(suffix).append(genderTitle)
                .append(capitalize ? IntParser.capitalize(spoken) : spoken)
                .toString();
        }
    }

    /**
     * Base for the per-language readers. The capitalize flag applies only to the spoken number,
     * never to the name or the article.
     */
    static abstract class FormatRegnal
    {
        final boolean capitalize;

        public FormatRegnal(boolean capitalize)
        {
            this.capitalize = capitalize;
        }

        /**
         * Rewrites one regnalPattern match. The match comes back unchanged unless the name is in
         * NameHolder and the numeral parses to a positive number.
         */
        String replaceMatch(String match, Matcher m)
        {
            String name = m.group(1);
            CardinalFormat.Gender gender = NameHolder.nameGenders.get(normalizeName(name));
            if (gender != null) {
                String suffix = m.group(2);
                String regnal = m.group(3);

                // 0 is the fallback value, so a result of 0 means there is no usable numeral.
                int number = regnalParser.parse(regnal, 0);
                if (number > 0) {
                    match = formatNumber(gender, name, suffix, number);
                }
            }
            return match;
        }

        abstract String formatNumber(CardinalFormat.Gender gender, String name, String suffix, int number);
    }

    /**
     * Key form for NameHolder: lower case, then IntParser.normalize with a fixed Locale.US, so the
     * normalize step does not depend on the default locale.
     */
    private static String normalizeName(String text)
    {
        return IntParser.normalize(text.toLowerCase(), Locale.US);
    }

    public RegnalNumber(boolean capitalize)
    {
        super(null);
        this.capitalize = capitalize;
        this.spanishFormat = new SpanishFormatRegnal(capitalize);
        this.englishFormat = new EnglishFormatRegnal(capitalize);
        this.germanFormat = new GermanFormatRegnal(capitalize);
    }

    // one or more letters followed by roman numbers
    static final Pattern regnalPattern = Pattern.compile(
            "(\\p{L}+)" + // name
                    "(\\s+)" +  // suffix
                    // (?=[LXVI]) is a lookahead to speed-up this regex, by only matching if one of those is there
                    "((?=[LXVI])(X[CL]|L?X{0,3})(I[XV]|V?I{0,3}))" + // regnal
                    "(\\b)");

    private static final OrdinalFormat englishOrdinals   = OrdinalFormat.getInstance(ENGLISH, CardinalFormat.Gender.NEUTRAL);
    private static final OrdinalFormat spanishNeuter     = OrdinalFormat.getInstance(SPANISH, CardinalFormat.Gender.NEUTRAL);
    private static final OrdinalFormat spanishMaleOrdinal     = OrdinalFormat.getInstance(SPANISH, CardinalFormat.Gender.MALE);
    private static final OrdinalFormat spanishFemaleOrdinal   = OrdinalFormat.getInstance(SPANISH, CardinalFormat.Gender.FEMALE);
    /**
     * Static fields initialize in textual order, so this array must stay below the three formats
     * it holds, or it would contain nulls. The same holds for spanishCardinals.
     */
    private static final OrdinalFormat[] spanishOrdinals=  {spanishNeuter, spanishMaleOrdinal, spanishFemaleOrdinal};

    private static final CardinalFormat spanishNeuterCardinal     = CardinalFormat.getInstance(SPANISH, CardinalFormat.Gender.NEUTRAL, 1);
    private static final CardinalFormat spanishMaleCardinal     = CardinalFormat.getInstance(SPANISH, CardinalFormat.Gender.MALE, 1);
    private static final CardinalFormat spanishFemaleCardinal   = CardinalFormat.getInstance(SPANISH, CardinalFormat.Gender.FEMALE, 1);
    private static final CardinalFormat[] spanishCardinals =  {spanishNeuterCardinal, spanishMaleCardinal, spanishFemaleCardinal};

    private static final OrdinalFormat germanOrdinals = OrdinalFormat.getInstance(GERMAN, CardinalFormat.Gender.FEMALE);

    static final RomanNumbers regnalParser = new RomanNumbers(false);

    /**
     * Groups 1 to 5 are title, blanks, name, blanks and numeral. Because of (?i), the numeral
     * letters match in either case. The numeral covers 1 to 99: the first part gives the tens (XC
     * = 90, XL = 40, L?X{0,3} up to 80) and the second the units, so XIV = X + IV = 14. The
     * trailing \b rejects a numeral run on into more letters.
     */
    static final Pattern englishNamedMonarchPattern = Pattern.compile(
        "(?i)(king|queen|prince|princess|pope|sultan|emperor|empress|emir|grand\\s+duke)" +
            "(\\s+)" +
            "(\\p{L}+)" + // name
            "(\\s+)" +  // suffix
            "((?=[LXVI])(X[CL]|L?X{0,3})(I[XV]|V?I{0,3}))" + // regnal
            "(\\b)");

    /**
     * Alternatives are tried in order, but putting "König" before "Königin" still works: the
     * following \s+ fails on "in", and the engine backtracks to the longer title.
     */
    static final Pattern germanNamedMonarchPattern = Pattern.compile(
        "(?i)(König|Königin|Prinz|Prinzessin|Papst|Sultan|Kaiser|Kaiserin|Emir|Großherzog|Großherzogin)" +
            "(\\s+)" +
            "(\\p{L}+)" + // name
            "(\\s+)" +  // suffix
            "((?=[LXVI])(X[CL]|L?X{0,3})(I[XV]|V?I{0,3}))" + // regnal
            "(\\b)");

    // lower case, as titles are looked up in lower case
    static final HashSet feminineGermanTitles = new HashSet(
        Arrays.asList("königin", "prinzessin", "kaiserin", "großherzogin")
    );

    private final boolean capitalize;
    private final SpanishFormatRegnal spanishFormat;
    private final EnglishFormatRegnal englishFormat;
    private final GermanFormatRegnal germanFormat;

    /**
     * "gran duque" has exactly one literal space, so the lower-cased group 1 equals the set entry.
     * Listing it before "gran duquesa" works because \s+ forces backtracking.
     */
    static final Pattern spanishNamedMonarchPattern = Pattern.compile(
            "(?i)(rey|reina|principe|príncipe|princesa|papa|sultan|emperador|emperatriz|emir|gran duque|gran duquesa)" +
            "(\\s+)" +
            "(\\p{L}+)" + // name
            "(\\s+)" +  // suffix
            "((?=[LXVI])(X[CL]|L?X{0,3})(I[XV]|V?I{0,3}))" + // regnal
            "(\\b)");

    /**
     * Lower case, as salutations are lower-cased before lookup.
     */
    static final HashSet feminineSpanishTitles = new HashSet(
        Arrays.asList("reina","princesa","emperatriz", "gran duquesa")
    );

    /**
     * Group 1 is start or blanks, group 2 the numeral (groups 3 and 4 are its tens and units),
     * group 5 spaces or tabs only, and group 6 a word of at least four letters. The numeral and
     * the word must be on the same line.
     */
    static final Pattern numericPrefixPattern = Pattern.compile(
    "(^|\\s+)" + // start of text or blanks
        "((?=[LXVI])(X[CL]|L?X{0,3})(I[XV]|V?I{0,3}))" + // regnal | group(2)
        "([ \t]+)" + // only spaces | group (5)
        "(\\b\\p{L}{4,}+\\b)"+ // a word of 4+ characters | group (6)
        "");


    /**
     * Order matters. The title passes run first and replace their numerals with words, so the
     * generic regnalPattern pass no longer sees them; this lets Spanish and German take the gender
     * from the title. Null text, text under 3 characters, and languages other than es, en and de
     * come back unchanged.
     */
    @Override
    public String filter(String text, Locale locale)
    {
        // reversed logic: if we don't have a text, we just leave
        if ((text == null) || (text.length() < 3)) {
            return text;
        }

        final String language = (locale != null) ? locale.getLanguage() : null;
        final FormatRegnal format;
        String filteredText;
        if ("es".equals(language)) {
            filteredText = spanishTitles(text);
            filteredText = replacePrefixed(filteredText);
            format = spanishFormat;
        } else if ("en".equals(language)) {
            filteredText = englishTitles(text);
            format = englishFormat;
        } else if ("de".equals(language)) {
            filteredText = germanTitles(text);
            format = germanFormat;
        } else {
            // unknown language
            return text;
        }

        boolean matched = false;
        Matcher m = regnalPattern.matcher(filteredText);
        StringBuffer sb = new StringBuffer();

        while (m.find())
        {
            matched = true;
            // m.group() returns the entire match
            String match = m.group();
            match = format.replaceMatch(match,m);
            m.appendReplacement(sb, match);
        }

        if (matched)
        {
            // We've seen at least one match; return the filtered text.
            // appendTail copies all remaining text from the input
            filteredText = m.appendTail(sb).toString();
        }
        // else we have not seen a match, so just return the input text.

        // note: filteredText has been altered on each step
        return filteredText;
    }

    /**
     * The name must be in NameHolder, but its gender is unused. Title and name are kept, followed
     * by "the" and the ordinal, as in "King Henry V".
     */
    private String englishTitles(String text) {
        Matcher m = englishNamedMonarchPattern.matcher(text);
        StringBuffer sb = new StringBuffer();

        boolean matched = false;
        while (m.find())
        {
            matched = true;
            // m.group() returns the entire match
            String match = m.group();
            String salutation = m.group(1);
            String suffix = m.group(2);
            String name = m.group(3);
            String suffix2 = m.group(4);
            String regnal = m.group(5);
            int number = regnalParser.parse(regnal, 0);

            CardinalFormat.Gender gender = NameHolder.nameGenders.get(normalizeName(name));
            if ((gender != null) && (number > 0)) {
                String spoken = englishOrdinals.format(number);
                String replacement = salutation + suffix + name + suffix2 + "the "
                    + (capitalize ? IntParser.capitalize(spoken) : spoken);
                match = replacement;
            }

            m.appendReplacement(sb, match);
        }

        if (matched)
        {
            // We've seen at least one match; return the filtered text.
            // appendTail copies all remaining text from the input
            text = m.appendTail(sb).toString();
        }
        // else we have not seen a match, so just return the input text.

        return text;
    }

    /**
     * Unlike English and Spanish, any name is accepted here. Only the title decides the article:
     * "die" for feminineGermanTitles and "der" otherwise, so "Königin Elizabeth II" takes "die".
     */
    private String germanTitles(String text) {
        Matcher m = germanNamedMonarchPattern.matcher(text);
        StringBuffer sb = new StringBuffer();

        boolean matched = false;
        while (m.find())
        {
            matched = true;
            // m.group() returns the entire match
            String match = m.group();
            String salutation   = m.group(1);
            String suffix       = m.group(2);
            String name         = m.group(3);
            String suffix2      = m.group(4);
            String regnal       = m.group(5);
            int number = regnalParser.parse(regnal, 0);

            if (number > 0) {
                String genderTitle = feminineGermanTitles.contains(salutation.toLowerCase())
                    ? "die "
                    : "der ";
                String spoken = germanOrdinals.format(number);
                String replacement = salutation + suffix + name + suffix2 + genderTitle +
                    (capitalize ? IntParser.capitalize(spoken): spoken);
                match = replacement;
            }

            m.appendReplacement(sb, match);
        }

        if (matched)
        {
            // We've seen at least one match; return the filtered text.
            // appendTail copies all remaining text from the input
            text = m.appendTail(sb).toString();
        }
        // else we have not seen a match, so just return the input text.

        return text;
    }

    // Spanish titles followed by a name and a regnal number, e.g. "rey Carlos II", "reina Isabel II"
    private String spanishTitles(String text) {
        Matcher m = spanishNamedMonarchPattern.matcher(text);
        StringBuffer sb = new StringBuffer();

        boolean matched = false;
        while (m.find())
        {
            matched = true;
            // m.group() returns the entire match
            String match = m.group();
            String salutation   = m.group(1);
            String suffix       = m.group(2);
            String name         = m.group(3);
            String suffix2      = m.group(4);
            String regnal       = m.group(5);
            int number = regnalParser.parse(regnal, 0);

            CardinalFormat.Gender gender = NameHolder.nameGenders.get(normalizeName(name));
            if ((gender != null) && (number > 0)) {
                String spoken;
                // Above 10 the neuter cardinal is used whatever the title. Up to 10 the ordinal
                // follows the title: female for feminineSpanishTitles, male otherwise. So "reina
                // Isabel II" takes the female ordinal, and "rey Luis XIV" the cardinal for 14.
                // Unlike English and German, no article is added.
                if (number > 10) {
                    spoken = spanishNeuterCardinal.format(number);
                } else if (feminineSpanishTitles.contains(salutation.toLowerCase())) {
                    spoken = spanishFemaleOrdinal.format(number);
                } else {
                    spoken = spanishMaleOrdinal.format(number);
                }

                String replacement = salutation + suffix + name + suffix2
                    + (capitalize ? IntParser.capitalize(spoken) : spoken);
                match = replacement;
            }

            m.appendReplacement(sb, match);
        }

        if (matched)
        {
            // We've seen at least one match; return the filtered text.
            // appendTail copies all remaining text from the input
            text = m.appendTail(sb).toString();
        }
        // else we have not seen a match, so just return the input text.

        return text;
    }

    /**
     * Words after which a leading Roman numeral is spelled out, each with the gender its number
     * takes. Keys are lower case and are looked up lower-cased, so accented and plain spellings
     * need separate entries.
     */
    static class PrefixHolder {
        static final HashMap<String,CardinalFormat.Gender> prefixGenders = new HashMap<>();

        static {
            String[] prefixes_male = "imperio,reich,conde".toLowerCase().split(",");
            String[] prefixes_female = "republica,república,condesa,guerra".toLowerCase().split(",");
            for (String prefix: prefixes_male) {
                prefixGenders.put(prefix, CardinalFormat.Gender.MALE);
            }
            for (String prefix: prefixes_female) {
                prefixGenders.put(prefix, CardinalFormat.Gender.FEMALE);
            }
        }
    }

    // Roman numerals in front of some words: "II República", "III Reich"
    private String replacePrefixed(String text) {
        Matcher m = numericPrefixPattern.matcher(text);
        StringBuffer sb = new StringBuffer();

        boolean matched = false;
        while (m.find())
        {
            matched = true;
            // m.group() returns the entire match
            String match = m.group();
            String scope = m.group(1);
            String regnal = m.group(2);
            String spaces = m.group(5);
            String prefixedName = m.group(6);

            CardinalFormat.Gender gender = PrefixHolder.prefixGenders.get(prefixedName.toLowerCase());
            if (gender != null) {
                int number = regnalParser.parse(regnal, 0);
                // The pattern reaches at most 99 (XCIX), so this admits 1 to 98. Below 33 the
                // ordinal is used and from 33 on the cardinal, so "II República" takes the female
                // ordinal for 2.
                if ((number > 0) && (number < 99)) {
                    final String spoken;
                    if (number < 33) {
                        spoken = spanishOrdinals[gender.value].format(number);
                    } else{
                        spoken = spanishCardinals[gender.value].format(number);
                    }
                    // The leading blanks, the spacing and the word are kept as found; only the
                    // numeral is replaced.
                    String replacement = scope
                        + (capitalize ? IntParser.capitalize(spoken) : spoken) + spaces + prefixedName;
                    match = replacement;
                }
            }
            m.appendReplacement(sb, match);
        }
        if (matched)
        {
            // We've seen at least one match; return the filtered text.
            // appendTail copies all remaining text from the input
            text = m.appendTail(sb).toString();
        }
        // else we have not seen a match, so just return the input text.
        return text;
    }

    /** regnal names and their gender */
    static class NameHolder
    {
        /**
         * Built on first use of NameHolder, not when RegnalNumber loads. Keys are stored through
         * normalizeName, the same form that every pass looks up.
         */
        static final HashMap<String,CardinalFormat.Gender> nameGenders = new HashMap<>();

        static {
            String[] names_male_sorted = ("abdullah,adalberto,adeodato,adeodatus,adolf,adrian,adriano,agapetus,agapito,agapitus,agatón,ahmose," +
                "akihito,alarich,alberto,albrecht,alejandro,alejo,alexander,alfons,alfonso,alois,amadeo,amalarico,amenophis," +
                "anacleto,anastasio,anastasius,andrés,andrónico,aniceto,antero,apafi,arcadius,ariberto,ariperto,asen,augusto," +
                "augustus,balduino,baldwin,basilio,bela,beltrán,benedict,benedicto,benedikt,berengario,birger,bohemundo," +
                "boleslao,boleslav,bolesław,boniface,bonifacio,bonifatius,boris,borivoj,bořivoj,bratislao,bretislao," +
                "břetislav,brutus,calixt,calixto,callixtus,canuto,carlomán,carlos,casimir,casimiro,catalina,cayo,ceferino,celestine," +
                "celestino,charles,chosrau,clemens,clement,clemente,cleto,coelestin,conón,conono,conrado,constante," +
                "constantine,constantino,constantius,cristián,cristóbal,dámaso,damasus,david,deodato,dimitri,dionisio," +
                "diosdado,donald,dono,duncan,edmund,edmundo,eduardo,eleuterio,enrique,erico,erik,estanislao,esteban,etelredo," +
                "eudes,eugen,eugene,eugenio,eulalio,eusebio,eustace,evaristo,eystein,fabián,farnaces,federico,felipe,felix,félix," +
                "ferdinand,fernando,filiberto,formoso,francisco,franz,frederick,friedrich,friedrichs,fulk,galates," +
                "gelasio,gelasius,geoffrey,george,geza,godfrey,gordian,gregor,gregorio,gregory,guillermo,günther," +
                "gustavo,haakon,hadrian,harald,haroldo,heinrich,henry,herman,hermann,higinio,hilarion,honorio,honorius," +
                "hugo,humberto,inge,innocent,innozenz,inocencio,isaac,iván,jacobo,james,jano,joan,jobst,johannes,john," +
                "jorge,joscelino,josé,joseph,juan,julio,julius,justin,justinian,justiniano,justino,karl,kazimierz," +
                "kenneth,konrad,konstans,konstantin,krakus,ladislao,landón,lech,lecho,leo,león,leoncio,leopold," +
                "leopoldo,leszek,leszko,liberio,licinius,lino,lorenzo,lotario,lothar,louis,lucio,lucius,ludwig,luis," +
                "magnus,malcolm,manuel,marcelino,marcellus,marcelo,marcos,marganus,marino,marinus,martin,martín," +
                "matthias,maximilian,maximiliano,melquiades,michael,miecislao,miguel,mohammed,napoleón,nicéforo," +
                "nicholas,nicolás,nikolaus,novaciano,olaf,omisdas,óscar,otakar,otón,otto,pablo,paschal,paschalis," +
                "pascual,paul,paulo,pedro,pelagio,pelagius,petăr,philip,philipp,philippus,pío,pius,ponce,ponciano," +
                "popiel,porrex,postumus,premislao,přemysl,presian,przemislao,raimundo,rákóczi,ramses,reinaldo,ricardo," +
                "richard,robert,roberto,rodolfo,romano,rudolf,ruprecht,sabiniano,sabino,sancho,sebastián,segismundo," +
                "sergio,sergius,seti,severino,sigismund,sigurd,silverio,silvester,silvestre,simaco,simeón,simplicio," +
                "siricio,sisillius,sisinio,sixto,sixtus,sobeslao,soběslav,sotero,spytihněv,stephan,stephen,svend," +
                "sverker,sverre,sylvester,teobaldo,teodorico,teodoro,teodosio,tetricus,theoderich,theodore,theodosius," +
                "tiberio,tiberios,tuthmosis,uladislao,urban,urbano,ursino,vaclav,václav,valdemar,valentín,valentinian," +
                "valerian,venceslao,venceslas,venceslau,ventzislav,victor,víctor,victoria,victorinus,viktor,virgilio,vitaliano," +
                "vjenceslav,vjenčeslav,vladislao,vratislav,vyacheslav,wacław,wenceslas,wenceslaus,wenzel,wenzeslaus," +
                "więcesław,wilhelm,william,xerxes,zacarias,zenón,zósimo").split(",");

            String[] names_female_sorted = "ana,anna,beatriz,bernice,cleopatra,constanza,cristina,eduviges,elizabeth,isabel,juana,lucía,margarita,maría,mary,victoria,yolanda"
                .split(",");

            // Later puts win, and female names go in after male ones, so a name in both lists ends
            // up FEMALE.
            for (String name: names_male_sorted) {
                // normalized the same way as the names looked up
                nameGenders.put(normalizeName(name), CardinalFormat.Gender.MALE);
            }
            for (String name: names_female_sorted) {
                nameGenders.put(normalizeName(name), CardinalFormat.Gender.FEMALE);
            }
        }
    }

}
