/*
 * Checks BookCatalog.classify with a Spanish voice set: each piece is tagged by its own words, and
 * a piece with no known word takes the voice's language.
 */
package com.ralderel.gutenberg;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BookCatalogTest
{
    private static final String ENGLISH = "The old man was sitting in the garden and he was reading a book to the children";
    private static final String SPANISH = "El perro de mi hermano es muy grande y siempre come en la cocina con los gatos";

    @Test
    public void tellsEachPieceItsLanguageAndKeepsLongTextsInOne()
    {
        BookCatalog catalog = new BookCatalog();
        catalog.setLanguage("spa");
        assertEquals("en", catalog.classify(ENGLISH));
        assertEquals("es", catalog.classify(SPANISH));
        // no known word: the voice's language
        assertEquals("es", catalog.classify("Xq zzt"));

        catalog.setSpeakLongText(true);
        assertEquals("en", catalog.classify(ENGLISH));
        // With long text kept in one language, this short heading follows the English piece before
        // it, while the full Spanish sentence after it still switches.
        assertEquals("en", catalog.classify("Capítulo uno"));
        assertEquals("es", catalog.classify(SPANISH));
    }
}
