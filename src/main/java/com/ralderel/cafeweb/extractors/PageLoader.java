/*
 * Obtains a page and turns it into a ParsedArticle, trying the Mercury parsing service first and a
 * direct download second. Callers call load to obtain raw material, then parse to build the
 * article. parse uses the Mercury result when it yields one; otherwise it runs every site
 * extractor over the downloaded document and keeps the highest scoring result. The document,
 * mercuryArticle and parsed fields act as caches shared by these calls: once parsed is set, load
 * reports success and parse returns it without further work. The fields are volatile so values
 * written by one thread are visible to another.
 */
package com.ralderel.cafeweb.extractors;

import com.google.gson.JsonSyntaxException;
import com.ralderel.cafecore.net.ProxyConfig;
import com.ralderel.cafeweb.extract.TextExtractor;
import com.ralderel.cafeweb.mercury.MercuryArticle;
import com.ralderel.cafeweb.mercury.MercuryClient;

import java.io.File;
import java.io.IOException;
import java.net.Authenticator;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.UncheckedIOException;
import org.jsoup.nodes.Document;

public class PageLoader
{
  /**
   * Set by fetchDocument or replaced by Mercury's HTML in parseMercury; the extractors read
   * whichever was stored last.
   */
  private volatile Document document;
  private volatile MercuryArticle mercuryArticle;
  private volatile long lastModified;
  private volatile ParsedArticle parsed;
  private volatile boolean cancelled = false;
  private final SiteExtractor.SiteNameSet enabledSites = new SiteExtractor.SiteNameSet();

  /**
   * Milliseconds, read only by the shorter constructor, so a change affects loaders created
   * afterwards.
   */
  public static volatile int defaultTimeout = 10000;
  final String title, excerpt, url, userAgent, mercuryKey;
  final int timeoutMillis;
  final File file;
  volatile SiteExtractor.ExtractOptions siteConfig;
  private final PlainTextExtractor plainTextExtractor;
  final boolean allowFetch;
  private final ProxyConfig.Owner proxyProvider;
  private final MercuryClient mercuryClient;
  /**
   * Handed to jsoup for http, https and ftp connections; false means redirect responses are not
   * followed.
   */
  private volatile boolean followRedirects = false;

  public PageLoader(String title, String excerpt, String url,
      SiteExtractor.ExtractOptions siteConfig, ProxyConfig.Owner proxyProvider, String userAgent,
      int timeoutMillis, String mercuryKey, boolean allowFetch)
  {
    this.title = title;
    this.excerpt = excerpt;
    this.url = url;
    this.file = null;
    
    this.userAgent = userAgent;
    this.timeoutMillis = timeoutMillis;
    this.siteConfig = siteConfig;
    this.mercuryKey = mercuryKey;
    this.allowFetch = allowFetch;
    
    plainTextExtractor = new PlainTextExtractor(siteConfig);
    
    this.proxyProvider = proxyProvider;
    // The Mercury client shares the proxy provider and timeout with direct downloads.
    this.mercuryClient = createMercuryClient(mercuryKey, proxyProvider);
    mercuryClient.setTimeoutMillis(timeoutMillis);
    
  }
    /**
   * @param aDefaultTimeout the defaultTimeout to set
   */
  public static void setDefaultTimeout(int aDefaultTimeout)
  {
    defaultTimeout = aDefaultTimeout;
  }
  
  public PageLoader(String title, String excerpt, String url, ProxyConfig.Owner proxyProvider, String mercuryKey, boolean allowFetch)
  {
    // Uses the default extract options, the user agent Mozilla and the current defaultTimeout.
    this(title, excerpt, url, SiteExtractor.DEFAULT_OPTIONS, proxyProvider,
        "Mozilla", defaultTimeout, mercuryKey, allowFetch);
  }
  
  /**
   * Logs the URI syntax error and returns null when the MercuryClient constructor rejects its
   * settings.
   */
  static MercuryClient createMercuryClient(String mercuryKey, ProxyConfig.Owner proxyProvider)
  {
    try
    {
      return new MercuryClient(mercuryKey, "Mozilla", proxyProvider);
    }
    catch (URISyntaxException ex)
    {
      Logger.getLogger(PageLoader.class.getName()).log(Level.SEVERE, null, ex);
      return null;
    }
  }
  
  /**
   * Returns true when the article is already parsed or when this call obtained a Mercury article
   * or a document. It returns false when nothing new was obtained, including when earlier calls
   * already fetched both.
   */
  public boolean load() throws IOException
  {
    boolean loaded = false;

    if (parsed == null)
    {
      // Mercury is asked only when a key is set and the source is not a local file, and a result
      // already held is not fetched again.
      if (mercuryKey != null && mercuryArticle == null && file == null)
      {
        mercuryArticle = fetchMercury();
        if (mercuryArticle != null)
        {
          loaded = true;
        }
      }

      // A direct download runs only when Mercury produced nothing during this call.
      if (!loaded && allowFetch && document == null)
      {
        document = fetchDocument();
        if (document != null)
        {
          loaded = true;
        }
      }
      return loaded;
    }
    return true;
  }
  
  private MercuryArticle fetchMercury() throws IOException
  {
    MercuryArticle article = null;
    try
    {
      article = mercuryClient.parse(url);
    }
    catch (IllegalArgumentException ex)
    {
      Logger.getLogger(PageLoader.class.getName()).log(Level.SEVERE, null, ex);
    }
    catch (JsonSyntaxException ex)
    {
      // A timeout arrives as the cause of a JsonSyntaxException, so the cause is checked; any
      // other JSON error is rethrown to load's caller.
      Throwable cause = ex.getCause();
      // only a timeout is logged and ignored
      if (cause != null && cause instanceof SocketTimeoutException)
      {
        Logger.getLogger(PageLoader.class.getName()).log(Level.SEVERE, null, ex);
        article = null;
      }
      else
      {
        throw ex;
      }
    }
    return article;
  }
  
  /**
   * this method can be used publicly
   */
  public Document fetchDocument()
  {
    try
    {
      if (file != null)
      {
        document = Jsoup.parse(file, null);
        // A local file gets the largest possible lastModified; every other branch stores 0.
        lastModified = Long.MAX_VALUE;
      }
      else if (url != null)
      {
        // An unparseable url throws MalformedURLException, an IOException, which is logged below.
        URL parsedUrl = new URL(url);

        String protocol = parsedUrl.getProtocol();
        // weird use case
        if ("file".equalsIgnoreCase(protocol))
        {
          File urlFile = new File(parsedUrl.getPath());
          // A null charset makes jsoup detect the encoding from the file's meta tag, falling back
          // to UTF-8.
          document = Jsoup.parse(urlFile, null);
          lastModified = 0;
        }
        // usual case
        else if ("http".equalsIgnoreCase(protocol)
                ||"https".equalsIgnoreCase(protocol)
                ||"ftp".equalsIgnoreCase(protocol))
        {
          Connection connection = Jsoup.connect(url)
                  .userAgent(userAgent).followRedirects(followRedirects)
                  .timeout(timeoutMillis);
          
          if (proxyProvider != null)
          {
            ProxyConfig proxyConfig = proxyProvider.getOwner();
            // The proxy and its credentials are applied only when the owner's configuration
            // reports a proxy.
            if (proxyConfig.isProxied())
            {
              connection.proxy(proxyConfig.getProxy());
              // Authenticator.setDefault is JVM-wide, so these credentials also answer
              // authentication requests from other connections.
              Authenticator.setDefault(proxyConfig.getAuthenticator());
            }
          }
          document = connection.get();
          lastModified = 0;
        }
        else
        {
          // Other protocols go through jsoup's URL parser with the same timeout.
          document = Jsoup.parse(parsedUrl, timeoutMillis);
          lastModified = 0;
        }
      }
      else
      {
        document = null;
        lastModified = 0;
      }
    }
    catch (SocketException | SocketTimeoutException ex)
    {
      // On failure the document field keeps its previous value and is returned; when called from
      // load that value is null.
      Logger.getLogger(PageLoader.class.getName()).log(Level.WARNING, url, ex);
    }
    catch (IOException | UncheckedIOException ex)
    {
      Logger.getLogger(PageLoader.class.getName()).log(Level.SEVERE, url, ex);
    }
    return document;
  }

  /**
   * A null result is not cached, so a later call tries again, for example after a further load
   * fetched a document.
   */
  public ParsedArticle parse(boolean dryRun, boolean useHtmlFallback, String context)
  {
    if (parsed == null)
    {
      if (mercuryArticle != null)
      {
        parsed = parseMercury(dryRun, useHtmlFallback, context);
      }
      // Site extractors run when there is no Mercury article or when the Mercury path returned
      // null.
      if (parsed == null && document != null)
      {
        parsed = parseSites(dryRun, useHtmlFallback, context);
      }
    }
    return parsed;
  }

  public ParsedArticle parseMercury(boolean dryRun, boolean useHtmlFallback, String context)
  {
    try
    {
      // The Mercury fields form the starting article that plainTextExtractor refines.
      ParsedArticle fromMercury = new ParsedArticle(mercuryArticle);
      if (mercuryArticle != null)
      {
        String mercuryContent = mercuryArticle.getContent();
        if (mercuryContent != null)
        {
          // Mercury's HTML replaces any downloaded document, so later parseSites or parseGeneric
          // calls work on this content.
          document = Jsoup.parse(mercuryContent);
          return plainTextExtractor.extract(document, fromMercury, context);
        }
      }
    }
    catch (IllegalArgumentException ex)
    {
      // This catch also covers a datePublished that the ISO parser in ParsedArticle rejects, since
      // Joda reports that with IllegalArgumentException.
      Logger.getLogger(PageLoader.class.getName()).log(Level.SEVERE, null, ex);
    }
    return null;
  }

  public ParsedArticle parseSites(boolean dryRun, boolean useHtmlFallback, String context)
  {
    if (this.parsed == null)
    {
      // The publication date is read from the url, and the url also fills the canonical url.
      Date published = TextExtractor.extractDate(url);
      ParsedArticle initial = new ParsedArticle(url, url, title, excerpt, null, null, null, published, null, null);

      ParsedArticle best = null;
      SiteExtractor siteExtractors[] = SiteExtractor.createAll(siteConfig, useHtmlFallback, enabledSites);
      
      // cancelled is checked before each extractor; a cancelled run stores null even if a
      // candidate was found.
      for (int s = 0; s < siteExtractors.length && !cancelled; s++)
      {
        ParsedArticle candidate = siteExtractors[s].extract(document, initial, context);
        if (candidate != null)
        {
          // short circuit
          if (dryRun)
          {
            best = candidate; // stops loop
            break;
          }
          // keep the best scored article
          else if (best == null || candidate.getScore() > best.getScore())
          {
            best = candidate;
          }
        }
      }
      this.parsed = (!cancelled) ? best : null;
    }
    return parsed;
  }
  /**
   * Runs only the plain text extractor on the current document, returns null when no document is
   * held, and does not store its result in parsed.
   */
  public ParsedArticle parseGeneric()
  {
    Date published = TextExtractor.extractDate(url);
    ParsedArticle initial = new ParsedArticle(url, url, title, excerpt, null, null, null, published, null, null);
    return (document != null) ? plainTextExtractor.extract(document, initial, null) : null;

  }
}
