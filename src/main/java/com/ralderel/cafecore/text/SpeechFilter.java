/*
 * Declares a string filter meant for speech output. It adds a set of engine identifier strings to
 * StringFilter, plus a nested factory that builds a filter either with no engine or for a given
 * engine name.
 */
package com.ralderel.cafecore.text;

import java.util.Locale;

public interface SpeechFilter extends StringFilter
{
    public static final String ACAPELA = "acapela";
    public static final String DEFAULT = "default";
    public static final String GENERIC = "";
    public static final String GOOGLE = "google";
    public static final String IVONA = "ivona";
    public static final String LOQUENDO = "loquendo";
    public static final String PICO = "pico";
    public static final String SAMSUNG = "samsung";
    public static final String SVOX = "svox";
    public static final String UNKNOWN = "unknown";
    public static final String VOCALIZER = "vocalizer";

    /**
     * Lets callers create any SpeechFilter subtype generically; the one-argument build takes an
     * engine name, typically one of the constants above.
     */
    interface Factory<E extends SpeechFilter>
    {
        public E build();
        public E build(String ttsEngine);
    }

    @Override
    public String filter(String input);

    @Override
    public String filter(String input, Locale locale);
}
