/*
 * Holds a set of text-cleanup options and turns them into a Snapshot that other code can read
 * without further locking. Each setter writes its option into a volatile field under one shared
 * lock. The Snapshot constructor reads every option once and calls buildPattern. buildPattern
 * makes a regular expression from whichever dash and character-class options are on. The weights
 * map is copied when set, and the snapshot shares that copy.
 */
package com.ralderel.cafedroid.speech;

import java.util.HashMap;
import java.util.Map;

public class PunctuationFilter
    {
    /**
     * This is a mutable static that gives maxLength its starting value; changing it affects only
     * filters constructed afterwards.
     */
    public static int DEFAULT_MAX_LENGTH = 16;

    /**
     * Setters write under this lock, but reads of the volatile fields (including those by
     * Snapshot) do not take it.
     */
    private final Object lock = new Object();

    private volatile boolean parentheses;
    private volatile boolean brackets;
    private volatile boolean braces;
    private volatile boolean pipes;
    private volatile boolean underscores;
    private volatile boolean dashes;
    private volatile boolean asterisks;
    private volatile boolean ampersands;
    private volatile boolean quotes;
    private volatile boolean dots = false;
    private volatile boolean digits = false;
    private volatile boolean bullets = false;
    private volatile boolean trimLeading;
    private volatile boolean trimTrailing;
    private volatile boolean collapseSpaces;
    private volatile boolean stripHtml;
    private volatile boolean stripUrls;
    private volatile boolean stripEmails = false;
    private volatile boolean stripEmoji = false;
    private volatile boolean stripNumbers = false;
    private volatile boolean stripSymbols = false;
    /**
     * Starts as an empty map; setWeights replaces the reference with a copy, or with null, and
     * never changes a stored map in place.
     */
    private volatile Map<String, Float> weights = new HashMap<String, Float>();
    private volatile float threshold = 0.0f;
    private volatile boolean enabled = false;
    private volatile int maxLength = DEFAULT_MAX_LENGTH;
    private volatile int delay = 0;

    public PunctuationFilter()
        {
        }

    public void setParentheses(boolean parentheses)
        {
        synchronized (lock) {this.parentheses = parentheses;}
        }

    public void setBrackets(boolean brackets)
        {
        synchronized (lock) {this.brackets = brackets;}
        }

    public void setBraces(boolean braces)
        {
        synchronized (lock) {this.braces = braces;}
        }

    public void setPipes(boolean pipes)
        {
        synchronized (lock) {this.pipes = pipes;}
        }

    public void setUnderscores(boolean underscores)
        {
        synchronized (lock) {this.underscores = underscores;}
        }

    public void setDashes(boolean dashes)
        {
        synchronized (lock) {this.dashes = dashes;}
        }

    public void setAsterisks(boolean asterisks)
        {
        synchronized (lock) {this.asterisks = asterisks;}
        }

    public void setAmpersands(boolean ampersands)
        {
        synchronized (lock) {this.ampersands = ampersands;}
        }

    public void setQuotes(boolean quotes)
        {
        synchronized (lock) {this.quotes = quotes;}
        }

    public void setDots(boolean dots)
        {
        synchronized (lock) {this.dots = dots;}
        }

    public void setDigits(boolean digits)
        {
        synchronized (lock) {this.digits = digits;}
        }

    public void setBullets(boolean bullets)
        {
        synchronized (lock) {this.bullets = bullets;}
	    }

    public void setStripEmoji(boolean stripEmoji)
        { synchronized(lock) { this.stripEmoji = stripEmoji; } }

    public void setStripNumbers(boolean stripNumbers)
        { synchronized(lock) { this.stripNumbers = stripNumbers; } }

    public void setTrimLeading(boolean trimLeading)
        {
        synchronized (lock) {this.trimLeading = trimLeading;}
        }

    public void setTrimTrailing(boolean trimTrailing)
        {
        synchronized (lock) {this.trimTrailing = trimTrailing;}
        }

    public void setCollapseSpaces(boolean collapseSpaces)
        {
        synchronized (lock) {this.collapseSpaces = collapseSpaces;}
        }

    public void setStripHtml(boolean stripHtml)
        {
        synchronized(lock) {this.stripHtml = stripHtml;}
        }

    public void setStripUrls(boolean stripUrls)
        {
        synchronized(lock) {this.stripUrls = stripUrls;}
        }

    public void setStripEmails(boolean stripEmails)
        {
        synchronized(lock) {this.stripEmails = stripEmails;}
        }

    public void setStripSymbols(boolean stripSymbols)
        {
        synchronized(lock) {this.stripSymbols = stripSymbols;}
        }

    public void setWeights(Map<String, Float> weights)
        {
        // The copy keeps later changes to the caller's map from reaching the filter; null is
        // stored as null rather than as an empty map.
        synchronized(lock) {this.weights = (weights != null) ? new HashMap<String, Float>(weights) : weights;}
        }

    public void setThreshold(float threshold)
        {
        synchronized(lock) {this.threshold = threshold;}
        }

    public void setEnabled(boolean enabled)
        {
        synchronized (lock) {this.enabled = enabled;}
        }

    public void setMaxLength(int maxLength)
        {
        synchronized (lock) {this.maxLength = maxLength;}
        }

    public void setDelay(int delay)
        {
        synchronized (lock) {this.delay = delay;}
        }

    /**
     * Returns null when none of the twelve character options is set. Otherwise it builds a group
     * matching two or more hyphens, a group matching a run of the chosen characters, or both
     * joined by an alternation; for example, dashes plus digits gives "(--+)|([0-9]+)", and dashes
     * alone gives "(--+)".
     */
    private String buildPattern()
        {
        String result = null;

        if (dashes || parentheses || brackets || braces || pipes || underscores || asterisks || ampersands || quotes || dots || digits || bullets)
            {
            StringBuilder dst = new StringBuilder();
            if (dashes) dst.append("(--+)");
            if (parentheses || brackets || braces || pipes || underscores || asterisks || ampersands || quotes || dots || digits || bullets)
                {
                // The bar goes in only when the dash group precedes it, so the pattern never
                // starts with an empty alternative.
                if (dashes) dst.append("|");
                dst.append("(");
                dst.append("[");
                // Both the opening and closing characters go into the class, escaped, so each flag
                // removes a matched pair's characters wherever they occur, not just balanced
                // pairs.
                if (parentheses) dst.append("\\(\\)");
                if (brackets) dst.append("\\[\\]");
                if (braces) dst.append("\\{\\}");
                if (pipes) dst.append("\\|");
                if (underscores) dst.append("_");
                if (asterisks) dst.append("*");
                if (ampersands) dst.append("&");
                // Adds the straight double quote and a set of typographic single and double quote
                // marks; the quotes flag is also copied into Snapshot.quotes.
                if (quotes) dst.append("\"«»“”„‟‹›〝〞〟＂‹›‘’‚‛´");
                if (dots) dst.append(".");
                if (digits) dst.append("0-9");
                if (bullets) dst.append("•");
                dst.append("]");
		        dst.append("+)");
                }

            result = dst.toString();
            }

        return result;
        }

    /**
     * Copies every option into a final field at construction time, so later setter calls do not
     * change a snapshot already taken.
     */
    public static class Snapshot
        {
        public final boolean trimLeading;
        public final boolean trimTrailing;
        public final boolean collapseSpaces;
        public final String pattern;
        public final String separator;
        public final boolean quotes;
        public final boolean stripHtml;
        public final boolean stripUrls;
        public final boolean stripEmails;
        public final boolean stripEmoji;
        public final boolean stripNumbers;
        public final boolean stripSymbols;
        public final Map<String, Float> weights;
        public final float threshold;
        public final boolean enabled;
        public final int maxLength;
        public final int delay;

        protected Snapshot(PunctuationFilter self)
            {
            // Each field is read separately without the filter's lock, so a setter running at the
            // same moment may be seen by some fields and not by others.
            this.trimLeading = self.trimLeading;
            this.trimTrailing = self.trimTrailing;
            this.collapseSpaces = self.collapseSpaces;
            this.pattern = self.buildPattern();
            // A single space whenever a pattern exists and null otherwise, so pattern and
            // separator are either both set or both null.
            this.separator = (pattern != null) ? " " : null;
            this.quotes = self.quotes;
            this.stripHtml = self.stripHtml;
            this.stripUrls = self.stripUrls;
            this.stripEmails = self.stripEmails;
            this.stripEmoji = self.stripEmoji;
            this.stripNumbers = self.stripNumbers;
            this.stripSymbols = self.stripSymbols;
            // The map is shared, not copied; because setWeights swaps in a new map instead of
            // editing the old one, this snapshot keeps the map that was current when it was taken.
            this.weights = self.weights;
            this.threshold = self.threshold;
            this.enabled = self.enabled;
            this.maxLength = self.maxLength;
            this.delay = self.delay;
            }
        }
    }
