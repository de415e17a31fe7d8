package com.ralderel.gutenberg;

import com.ralderel.cafecore.text.classifier.Classifier;
import com.ralderel.cafecore.text.classifier.LanguageClassifier;

import java.util.Locale;

/**
 * Tells the language of each piece of the text the player reads. A piece with no known word keeps
 * the voice's language. When long texts are spoken as one, a short piece (a heading, a name) keeps
 * the language of the piece before it instead of switching the voice.
 */
public class BookCatalog implements Classifier
{
    /** pieces with fewer words than this are short */
    private static final int SHORT_WORDS = 8;

    private volatile LanguageClassifier classifier = new LanguageClassifier(Locale.getDefault().getLanguage());
    private volatile boolean speakLongText = false;
    private volatile String lastLanguage = null;

    /** The voice's language: an ISO 639 code of two or three letters; empty for the device's. */
    public void setLanguage(String language)
    {
        classifier = new LanguageClassifier(toLanguage(language));
        lastLanguage = null;
    }

    public void setSpeakLongText(boolean speakLongText)
    {
        this.speakLongText = speakLongText;
    }

    @Override
    public String classify(String text)
    {
        String last = lastLanguage;
        if (speakLongText && last != null && text.trim().split("\\s+").length < SHORT_WORDS)
        {
            return last;
        }
        String language = classifier.classify(text);
        lastLanguage = language;
        return language;
    }

    private static String toLanguage(String code)
    {
        if (code == null || code.isEmpty())
        {
            return Locale.getDefault().getLanguage();
        }
        if (code.length() == 3)
        {
            for (Locale locale : Locale.getAvailableLocales())
            {
                try
                {
                    if (code.equalsIgnoreCase(locale.getISO3Language()))
                    {
                        return locale.getLanguage();
                    }
                }
                catch (RuntimeException e)
                {
                    // a locale without a three-letter code
                }
            }
        }
        return code.toLowerCase(Locale.ROOT);
    }
}
