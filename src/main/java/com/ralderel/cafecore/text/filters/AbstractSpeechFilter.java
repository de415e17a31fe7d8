/*
 * Shared base for speech filters. It holds locale constants for subclasses' matcher tables, an
 * engine name that may be changed after construction, and a comma join helper. The one-argument
 * filter is final and passes the JVM default locale to the two-argument variant, so subclasses
 * implement only filter(String, Locale).
 */
package com.ralderel.cafecore.text.filters;

import com.ralderel.cafecore.text.SpeechFilter;

import java.util.Locale;

abstract class AbstractSpeechFilter implements SpeechFilter
{
    static final Locale CZECH = new Locale("cs");
    static final Locale GERMAN = Locale.GERMAN;
    static final Locale GREEK = new Locale("el");
    static final Locale SPANISH = new Locale("es");
    static final Locale ENGLISH = Locale.ENGLISH;
    static final Locale ITALIAN = Locale.ITALIAN;
    static final Locale FINNISH = new Locale("fi");
    static final Locale FRENCH = Locale.FRENCH;
    static final Locale PORTUGUESE = new Locale("pt");
    static final Locale US = Locale.US;
    static final Locale ROMANIAN = new Locale("ro");
    static final Locale RUSSIAN = new Locale("ru");
    static final Locale SWEDISH = new Locale("sv");
    static final Locale TURKISH = new Locale("tr");

    /**
     * Volatile so that a setEngine call on one thread is seen by filtering on another.
     */
    volatile String engine = null;

    @Override
    public final String filter(String text)
    {
        // The default locale is read on every call, so a later change to it affects later calls.
        return filter(text, Locale.getDefault());
    }

    public void setEngine(String engine)
    {
        this.engine = engine;
    }

    /**
     * No elements give "", one gives that element itself, and more are joined with no leading
     * comma because sep starts empty, e.g. ("a","b") -> "a,b".
     */
    static String join(String... elem)
    {
        String ret;
        if (elem.length == 0)
        {
            ret = "";
        }
        else if (elem.length == 1)
        {
            ret = elem[0];
        }
        else
        {
            // retorna una cadena unida con comas
            // ejemplo: ("uno", "dos","tres") -> "uno,dos,tres"
            String sep = "";
            StringBuilder sb = new StringBuilder();
            for(String item : elem)
            {
                sb.append(sep);
                sb.append(item);
                sep = ",";
            }
            ret = sb.toString();
        }
        return ret;
    }

    public AbstractSpeechFilter()
    {
        this.engine = null;
    }

    public AbstractSpeechFilter(String engine)
    {
        this.engine = engine;
    }

    public String getEngineName(String engine)
    {
        // Uses the argument, not this instance's engine field, as the key into
        // ReaderFilter.enginePackages.
        return ReaderFilter.enginePackages.get(engine);
    }
}
