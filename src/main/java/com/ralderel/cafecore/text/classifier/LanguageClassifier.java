/*
 * Guesses a text's language by splitting it into lower-case, letter-only words and scoring them
 * with one WordClassifier shared by all instances. The classifier is built on first use from a
 * bundle whose keys are language codes and whose values list words, each weighted by its position.
 * The best-scoring name is returned; if nothing scores, or the best is the "?" prior, the
 * instance's own language is returned instead.
 */
package com.ralderel.cafecore.text.classifier;

import com.ralderel.cafecore.classifier.Score;
import com.ralderel.cafecore.classifier.WordClassifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Detects the language of a text from its common words (the bundle of this class lists them for
 * es, en, de, fr, it and pt) with a shared WordClassifier. A text with no known word, or one too
 * short to tell, keeps the language the classifier was made for.
 */
public class LanguageClassifier implements Classifier
{
    private static final String UNKNOWN = "?";
    /** words read from a text */
    private static final int MAX_WORDS = 200;
    private static volatile WordClassifier words;

    final String language;

    public LanguageClassifier(String language)
    {
        this.language = language;
    }

    @Override
    public String classify(String text)
    {
        final ArrayList<String> list = new ArrayList<>();
        // Runs of non-letters, digits included, are separators. A text starting with one yields an
        // empty first word, which the check below skips.
        for (String word : text.toLowerCase(Locale.ROOT).split("[^\\p{L}]+"))
        {
            // Only the first MAX_WORDS words are kept, though the loop still walks the whole
            // split.
            if (!word.isEmpty() && list.size() < MAX_WORDS)
            {
                list.add(word);
            }
        }
        Score best = null;
        for (Score score : words().classify(new Score[0], list.toArray(new String[0])))
        {
            // Strictly greater, so on a tie the first score returned stays the best.
            if (best == null || score.getValue() > best.getValue())
            {
                best = score;
            }
        }
        return (best == null || best.getName().equals(UNKNOWN)) ? language : best.getName();
    }

    private static WordClassifier words()
    {
        if (words == null)
        {
            // Double-checked locking: the volatile field is tested without the lock, and the test
            // under the lock keeps two threads from training two classifiers.
            synchronized (LanguageClassifier.class)
            {
                if (words == null)
                {
                    final HashMap<String, String> options = new HashMap<>();
                    // The prior is named UNKNOWN, the same name classify treats as no answer.
                    options.put("prior", UNKNOWN);
                    final ResourceBundle bundle = ResourceBundle.getBundle(LanguageClassifier.class.getName(), Locale.ROOT);
                    final WordClassifier classifier = new WordClassifier("language", bundle.keySet().size(), options);
                    for (String lang : Collections.list(bundle.getKeys()))
                    {
                        final String[] list = bundle.getString(lang).split(" ");
                        // the more common a word, the more it counts
                        for (int i = 0; i < list.length; i++)
                        {
                            // Weight falls with rank: in a list of 50 words the first counts 50
                            // and the last 1.
                            classifier.train(lang, list[i], list.length - i);
                        }
                    }
                    // Published only after all training, so another thread never sees a
                    // half-trained classifier.
                    words = classifier;
                }
            }
        }
        return words;
    }

    @Override
    public boolean equals(Object obj)
    {
        // Instances with the same fallback language are equal, matching hashCode; the shared
        // classifier plays no part in identity.
        return obj instanceof LanguageClassifier && ((LanguageClassifier) obj).language.equals(language);
    }

    @Override
    public int hashCode()
    {
        return language.hashCode();
    }
}
