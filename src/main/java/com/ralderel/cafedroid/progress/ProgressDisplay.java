/*
 * Holds the Mode enum that picks which parts of a progress display, bar or text, are shown.
 */
package com.ralderel.cafedroid.progress;

/**
 * What a progress display shows.
 */
public interface ProgressDisplay {

    /**
     * The bar, the text, both or nothing.
     */
    enum Mode {
        NONE, BAR, TEXT, BAR_TEXT
    }
}
