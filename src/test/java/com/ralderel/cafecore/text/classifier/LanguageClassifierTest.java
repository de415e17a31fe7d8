/*
 * Checks that LanguageClassifier returns the code of clearly English, German or Spanish text. When
 * the text gives no clue, it falls back to the code it was built with. Two instances with the same
 * fallback compare equal.
 */
package com.ralderel.cafecore.text.classifier;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LanguageClassifierTest
{
    @Test
    public void detectsTheLanguageOrKeepsItsOwn()
    {
        Classifier classifier = new LanguageClassifier("es");
        assertEquals("en", classifier.classify("The dog was sleeping in the garden when it started to rain"));
        assertEquals("de", classifier.classify("Der Hund ist nicht mit dem Auto gefahren"));
        assertEquals("es", classifier.classify("El perro de la casa es muy grande"));
        // None of these words is recognized, so the constructor's 'es' comes back.
        assertEquals("es", classifier.classify("xyzzy plugh 42"));
        assertEquals(new LanguageClassifier("es"), classifier);
    }
}
