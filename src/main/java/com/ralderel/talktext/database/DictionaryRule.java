/*
 * Adds a row id, an active flag and a creation time to the filter's dictionary entry fields.
 * Equality covers the inherited language, patterns and flags together with these three. hashCode
 * uses the same fields as equals, so equal rules always hash alike.
 */
package com.ralderel.talktext.database;

import com.ralderel.cafecore.text.filters.ReaderFilter;

import org.joda.time.DateTime;

import java.util.Objects;

/**
 * Immutable snapshot of one Dictionary row as built by DictionaryDao.fromCursor; an active rule is
 * handed as it is to the speech filter's dictionary. Two rules are equal when every field is
 * equal, so an edit form (and the filter cache) can tell whether anything changed.
 */
public class DictionaryRule extends ReaderFilter.Dictionary
{
    public final long id;
    /**
     * Only rules with this flag set are passed to the speech filters when Settings builds a
     * snapshot.
     */
    public final boolean active;
    public final DateTime createdAt;

    public DictionaryRule(long id, String language, String targetPattern, String resultPattern,
                          boolean regEx, boolean caseSensitive, boolean active, DateTime createdAt)
    {
        super(language, targetPattern, resultPattern, regEx, caseSensitive);
        this.id = id;
        this.active = active;
        this.createdAt = createdAt;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        // instanceof also rejects null, so equals(null) returns false.
        if (!(obj instanceof DictionaryRule))
            return false;
        DictionaryRule other = (DictionaryRule) obj;
        return id == other.id && regEx == other.regEx && caseSensitive == other.caseSensitive
                && active == other.active && Objects.equals(language, other.language)
                && Objects.equals(targetPattern, other.targetPattern)
                && Objects.equals(resultPattern, other.resultPattern)
                && Objects.equals(createdAt, other.createdAt);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(id, language, targetPattern, resultPattern, regEx, caseSensitive, active, createdAt);
    }
}
