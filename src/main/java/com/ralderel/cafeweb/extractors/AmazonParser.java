/*
 * Extracts an article from pages whose author meta tag starts with Amazon, using the SITES
 * selector chains under the page body to pick a content block and a title. It then walks the
 * content block's direct children. Text is appended until a social or related-content block is
 * reached, link texts are collected from a tags block, and the element that duplicates the title
 * is dropped. The result copies url, canonical url and date from the article passed in.
 */
package com.ralderel.cafeweb.extractors;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import com.ralderel.cafeweb.select.SelectorChain;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.select.Elements;

public class AmazonParser extends SiteExtractor
{
  private static final Logger LOGGER
        = Logger.getLogger(AmazonParser.class.getName());

  /**
   * One rule pairs a content chain with a title chain, both narrowing through div#content and
   * div#main; its fourth argument is null.
   */
  private static final SelectorRule[] SITES =
  {
    new SelectorRule("amazon",
        new SelectorChain(HTML_CONTEXT)
            .then( "div#content", true )
            .then( "div#main", true )
            .then( "div.post-text", true ),
        new SelectorChain(HTML_CONTEXT)
            .then( "div#content", true )
            .then( "div#main", true )
            .then( "h1.post-title.navigation", true ),
        null  )
  };

  public AmazonParser(ExtractOptions options, boolean useHtmlFallback)
  {
    super(options, "amazon", useHtmlFallback, SITES);
  }

  @Override
  public ParsedArticle extract(Document page, ParsedArticle previous, String source)
  {
    if (previous == null)
    {
      // A blank starting article lets the final copy constructor read url, excerpt and date when
      // no earlier result was given.
      previous = new ParsedArticle(null, null, null, null, null, null, null, null, siteName, null);
    }

    // only pages authored by Amazon
    if (page.select("meta[name=author][content^=Amazon]").isEmpty())
    {
      return null;
    }
    final Element pageBody = page.body();
    if (pageBody == null)
    {
      return null;
    }

    // paso 1: the first rule that finds a body wins
    Elements title = null;
    Elements newBody = null;
    int s = 0;
    // Each pass runs both chains of one rule, so the title always comes from the same rule as the
    // body.
    while ( s < SITES.length)
    {
      if (newBody != null)
      {
        break;
      }
      if (debug)
      {
        System.out.println(SITES[s].name);
      }
      newBody = SITES[s].contentQuery.select(pageBody);
      title = SITES[s].titleQuery.select(pageBody);
      s++;
    }
    // A null or empty selection means no recognised body, and null tells the caller this extractor
    // does not apply.
    if (!(newBody != null && !newBody.isEmpty()))
    {
      return null;
    }

    Element titleElement = (title != null) ? title.first() : null;
    
    // Falls back to the incoming article's title when the title chain matched nothing.
    String pageTitle = (titleElement != null) ? titleElement.text() : previous.title;
    
    final List<String> tagsList = new ArrayList<String>();

    final Element artText = newBody.first();
    final StringBuilder artContent = new StringBuilder();

    // Only direct children are visited; textExtractor turns each child, including its nested
    // markup, into text.
    for (Node node : artText.childNodes())
    {
      Element element = (node instanceof Element) ? (Element) node : null;
      // loose text is kept
      if (element == null)
      {
        // Text nodes are appended even after tags have been seen, unlike elements.
        artContent.append(textExtractor.toText(node));
      }
      // Pasamos del titulo, que ya cogimos
      else if (titleElement != null && element.tag().equals(titleElement.tag())
          && element.html().equals(titleElement.html()))
      {
        // A match needs both the same tag and identical inner HTML, so only the heading already
        // taken as title is left out of the body.
        ;
      }
      else
      {
        // String.matches must match the whole class string: the first pattern accepts any class
        // starting with a listed name, while cats and tags match only when that is the entire
        // lowercased class attribute.
        final String className = element.className().toLowerCase();

        // salimos del loop:
        if (className.matches("(fb-recommendations-bar|rtsocial-container|nr_related_placeholder|printfriendly|wp-polls).*"))
        {
          break;
        }
        // categories are ignored
        else if (className.matches("cats"))
        {
        }
        // pasamos a tags:
        else if (className.matches("tags"))
        {
          // Only links marked rel=tag count, and each text is normalized before it is stored.
          final Elements aTags = element.select("a[rel=tag]");
          for (Element aTag : aTags)
          {
            tagsList.add(normalize(aTag.text()));
          }
        }
        // only content found before the tags is kept
        else if (tagsList.isEmpty())
        {
          artContent.append(textExtractor.toText(node));
        }
      }
    }
    final String[] tags;
    if (tagsList.isEmpty())
    {
      tags = null;
    }
    else
    {
      tags = tagsList.toArray(new String[0]);
    }
    
    // Title, excerpt and content are normalized here; source is siteName and parserName is this
    // class's simple name.
    return new ParsedArticle(previous, normalize(pageTitle),
        normalize(previous.excerpt), normalize(artContent.toString()), null, tags, siteName,
        AmazonParser.class.getSimpleName());
  }

  
}
