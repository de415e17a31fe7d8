package com.ralderel.cafecore.text.classifier;

/**
 * Tells what a text is written in.
 */
public interface Classifier
{
    /**
     * @return the ISO 639 language of the text
     */
    String classify(String text);
}
