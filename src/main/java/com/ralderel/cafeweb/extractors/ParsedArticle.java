/*
 * Holds the fixed fields of an extracted article and ranks competing candidates by a score derived
 * from title, content and tags. Articles come from a Mercury response, from explicit values, or
 * from copying url, canonical url and date of an earlier article while replacing the rest. Null
 * tag and category arrays become empty ones, so getScore can read their lengths.
 */
package com.ralderel.cafeweb.extractors;

import com.ralderel.cafeweb.mercury.MercuryArticle;

import java.io.Serializable;
import java.util.Date;

public class ParsedArticle implements Serializable
{
  /**
   * Accepts ISO 8601 date-time text; anything else makes parseDateTime throw
   * IllegalArgumentException.
   */
  private static final org.joda.time.format.DateTimeFormatter dateParser = org.joda.time.format.ISODateTimeFormat.dateTimeParser();

  /**
   * 0.0 marks a score not yet computed.
   */
  private double score = 0.0;

  public final String url, canonicalUrl, title, excerpt, content;

  public final String[] tags, categories;
  public final Date published;
  public final String source, parserName;

  public ParsedArticle(MercuryArticle article)
  {
    // Mercury's url fills both url and canonicalUrl, and tags and categories start empty.
    this.url = article.url;
    this.canonicalUrl = article.url;
    this.title = article.title;
    this.excerpt = article.excerpt;
    this.content = article.content;
    this.tags = new String[0];
    this.categories = new String[0];
    this.published = (article.datePublished != null) 
        ? dateParser.parseDateTime(article.datePublished).toDate()
        : null;

    this.source = "mercury";
    this.parserName = "mercury";
  }

  public ParsedArticle(String url, String canonicalUrl, String title,
      String excerpt, String content, String[] tags, String[] categories,
      Date published, String source, String parserName)
  {
    this.url = url;
    this.canonicalUrl = canonicalUrl;
    this.title = title;
    this.excerpt = excerpt;
    this.content = content;
    this.tags = (tags == null) ? new String[0] : tags;
    this.categories = (categories == null) ? new String[0] : categories;
    this.published = published;
    this.source = source;
    this.parserName = parserName;
  }

  public ParsedArticle(ParsedArticle other, String title, String excerpt,
      String content, String[] tags, String[] categories, String source, String parserName)
  {
    this(other.url, other.canonicalUrl, title, excerpt, content, tags,
        categories, other.published, source, parserName);
  }

  /**
   * Computed once and cached; the final +1.0 keeps the result non-zero so the cache check skips
   * later recomputation. Example: a 10-character title gives 30 + ln(10)·0.3 ≈ 30.69, and 1000
   * characters of content give 60 + ln(1000)·0.6 ≈ 64.14. With no tags the total is ≈ 95.84. Two
   * tags add ln(2)·0.09 ≈ 0.062, plus 0.01·ln(length) for each tag.
   */
  public double getScore()
  {
    if (score == 0.0)
    {
      score += (title != null) ? 30.0 + Math.log(title.length()) * 0.3 : 0.0;
      score += (content != null) ? 60.0 + Math.log(content.length()) * 0.6 : 0.0;
      score += (tags.length > 0) ? Math.log(tags.length) * 0.09 : 0.0;

      for (String tag : tags)
      {
        score += Math.log(tag.length()) * 0.01;
      }

      // this avoids score=0 when everything fails
      score += 1.0;
    }
    return score;
  }
}
