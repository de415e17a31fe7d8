/*
 * Base for the site-specific extractors. Each subclass supplies an ordered array of selector
 * rules, and extract runs them against the document body until one finds non-empty content, then
 * turns the matched title, subtitle and content elements into a ParsedArticle. A static table
 * shared by all extractors counts which rule won for each source. Later calls with the same source
 * try those rules first, which reorders the instance's rules array in place. Content text is built
 * child by child, honouring each rule's stop, skip and tag class lists, and is normalized
 * according to ExtractOptions.
 */
package com.ralderel.cafeweb.extractors;

import com.ralderel.cafecore.util2.CountingTable;
import com.ralderel.cafecore.util2.IntParser;
import com.ralderel.cafeweb.select.SelectCache;
import com.ralderel.cafeweb.select.SelectorChain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.select.Elements;

public abstract class SiteExtractor
{
    /**
     * Names that a new SiteNameSet enables. createAll checks the names it knows one by one, each
     * in a fixed order.
     */
    private static final String[] SITE_NAMES =
    { 
        "amazon", "bcube", "blogger", "drupal", "generic", "lightpress",
        "lightpress2", "mediawiki", "plaintext", "smart", "topcat", "wordpress"
    };
    
    /**
     * Defaults: no line wrapping, link addresses and image texts left out, text cleaning on.
     */
    public static final ExtractOptions DEFAULT_OPTIONS = 
            new ExtractOptions(Integer.MAX_VALUE, false, false,true);
    
    
    /**
     * Shared by every extractor; all SelectorChain queries here are built on this cache.
     */
    protected static final SelectCache HTML_CONTEXT = new SelectCache();
    /**
     * Counts, per source string, how often each rule name won. Because it is static, every
     * extractor instance writes into the same rows, so names from other extractors appear there
     * too; selectRules drops them by looking each one up in rulesByName.
     */
    private static final CountingTable<String, String> WINNING_RULES = 
            new CountingTable<>(true);

    protected final ExtractOptions options;
    /**
     * When set, each rule name tried and each stop, skip or tag selector match is printed to
     * standard output.
     */
    volatile boolean debug = false;
    protected final TextExtractor textExtractor;
    final private SelectorRule[] rules;
    /**
     * Maps this extractor's rules by name, so selectRules can turn recorded winner names back into
     * rules. If two rules share a name, the later one replaces the earlier.
     */
    private final HashMap<String,SelectorRule> rulesByName=new HashMap<>();
    protected final String siteName;
    /**
     * Default title query, used when a rule has none. It runs against the whole element because
     * head lies outside body.
     */
    private final SelectorChain titleQuery=new SelectorChain(HTML_CONTEXT).select("html > head > title", true);
    protected final boolean useHtmlFallback;
    protected SiteExtractor(ExtractOptions options,String siteName, 
            boolean useHtmlFallback, SelectorRule[] rules)
    {
        this.options=options;
        // The text extractor is configured once from the options and reused for every child node
        // of every extraction.
        this.textExtractor=new TextExtractor(options.lineWidth,
                options.includeLinks, 
                options.includeImages, 
                options.format);
        
        this.siteName=siteName;
        this.useHtmlFallback=useHtmlFallback;
        this.rules=rules;
        if (rules!=null) for (SelectorRule rule:rules) rulesByName.put(rule.name, rule);
    }
    /**
     * Enabled flags for extractor names. contains is true only for a name mapped to TRUE, so
     * putting FALSE into names disables one, and unknown names are false.
     */
    static class SiteNameSet
    {
        final HashMap<String,Boolean> names=new HashMap<>();

        public SiteNameSet()
        {
            for (String name:SITE_NAMES) names.put(name, Boolean.TRUE);
        }
            
        public boolean contains(String name)
        {
            Boolean enabled=names.get(name);
            
            return enabled!=null && enabled;
        }
    }

    /*
     * Creates the extractors enabled in names (all of them when names is null), always in the same order
     */
    static SiteExtractor[] createAll(ExtractOptions options, 
            boolean useHtmlFallback, SiteNameSet names)
    {
        ArrayList<SiteExtractor> extractors=new ArrayList<>();

        if (names==null || names.contains("blogger")) 
            extractors.add(new BloggerExtractor(options, useHtmlFallback));
        
        if (names==null || names.contains("lightpress")) 
        {
            // The single lightpress name enables two extractor classes.
            extractors.add(new LightPressExtractor(options, useHtmlFallback));
            extractors.add(new LightpressExtractor(options, useHtmlFallback));
        }
        if (names==null || names.contains("wordpress")) 
            extractors.add(new WordPressExtractor(options, useHtmlFallback));
        
        if (names==null || names.contains("mediawiki")) 
            extractors.add(new WikipediaExtractor(options, useHtmlFallback));
        
        if (names==null || names.contains("drupal")) 
            extractors.add(new DrupalExtractor(options, useHtmlFallback));
        
        if (names==null || names.contains("bcube")) 
            extractors.add(new BCubeParser(options, useHtmlFallback));
        
        if (names==null || names.contains("amazon")) 
            extractors.add(new AmazonParser(options, useHtmlFallback));
        
        if (names==null || names.contains("smart")) 
            extractors.add(new SmartExtractor(options, useHtmlFallback));
        
        if (names==null || names.contains("topcat")) 
            extractors.add(new TopcatExtractor(options, useHtmlFallback));
        
        if (names==null || names.contains("generic")) 
            extractors.add(new GenericExtractor(options, useHtmlFallback));
        
        if (names==null || names.contains("plaintext")) 
            extractors.add(new PlainTextExtractor(options));
        
        return extractors.toArray(new SiteExtractor[0]);
    }        

    final String normalize(String text)
    {
        // Null passes through. With cleanText off the text is returned as is; otherwise it is
        // trimmed, then unescaped by IntParser.
        return (text!=null && options.cleanText) ? IntParser.unescape(text.trim()) : text;
    }
    
    /**
     * Treats selectorList as space-separated tokens, lowercased like the id and the classes. An id
     * matches a token of the form #id, and this is checked only when the list contains '#'. A
     * class matches a token equal to the bare class name, with no dot. Example: the list "#sidebar
     * comments" matches id "sidebar" through "#sidebar", and classes "post comments" through
     * "comments", but class "sidebar" alone does not match. A null or empty list gives false.
     */
    boolean hasMatchingSelector(String selectorList,String elementId,String elementClasses)
    {
        if (selectorList==null || selectorList.length()==0) return false;

        String[] selectors=null;

        if (elementId!=null && elementId.length()>0 && selectorList.contains("#"))
        {
            // if the selector includes any ID filter
            selectors=selectorList.toLowerCase().split(" ");
            
            String[] ids=elementId.toLowerCase().split(" ");    
            
            for (int i=0;i<selectors.length;i++) 
                for (int j=0;j<ids.length;j++) 
                    if (selectors[i].equals("#"+ids[j]))
                    {
                        if (debug) System.out.println("poison=id="+selectors[i]);
                        return true;
                    }
        }

        if (elementClasses!=null && elementClasses.length()>0)
        {
            // if any of the classes match with this rule
            if (null==selectors) selectors=selectorList.toLowerCase().split(" ");
            
            String[] classes=elementClasses.toLowerCase().split(" ");
            
            for (int i=0;i<selectors.length;i++) 
                for (int j=0;j<classes.length;j++) 
                    if (selectors[i].equals(classes[j]))
                    {
                        if (debug) System.out.println("poison=className="+selectors[i]);
                        return true;
                    }
        }

        return false;
    }
    
    /**
     * Tries each element in document order and returns the first non-null extraction. Returns null
     * when elements is empty or when every element fails.
     */
    private ParsedArticle extractFromElements(Elements elements,ParsedArticle previous, String source)
    {
        ParsedArticle current=null;
        
        for (Element element:elements)
        {
            current=extractFromElement(element,previous, source);
            if (current!=null) break;
        }
        
        return current;
    }
    
    /**
     * Entry point for a whole document. Subclasses override it to check the page first and then
     * call this.
     */
    public ParsedArticle extract(Document doc,ParsedArticle previous, String source)
    {
        return extractFromElement(doc,previous,source);
    }
    
    private ParsedArticle extractFromElement(Element body_or_doc,ParsedArticle previous, String source)
    {
        // previous may be null, in which case a blank article carrying only the site name is used.
        // Its title and excerpt are the fallbacks in buildResult.
        ParsedArticle result=(previous!=null)?previous:new ParsedArticle(null, null, null, null, null, null, null, null, siteName,null);

        Element body=null;
        
        // A Document yields its body directly. For any other element, the first body element at or
        // below it is used; this is how nested html elements reached by the fallback are handled.
        if (body_or_doc instanceof Document) body=((Document)body_or_doc).body();
        else body=body_or_doc.getElementsByTag("body").first();
        
        if (body==null) return null;
        
        SelectorRule[] localRules = rules;
        // Once any source has a recorded winner, the rules that won for this source are moved to
        // the front.
        if (source != null && !WINNING_RULES.isEmpty()) 
            localRules = selectRules(localRules, source);
        
        Elements contentElements=null;
        Elements subtitleElements=null;
        Elements titleElements=null;
        String stopClasses=null;
        String skipClasses=null;
        String tagClasses=null;
        String ruleUsed=null;
        
        // The loop stops at the first rule whose content query matches something. The title,
        // subtitle and class lists left in the variables belong to that rule, or to the last rule
        // tried when none matched.
        for (int i=0;i<localRules.length && (contentElements==null || contentElements.isEmpty());i++)
        {
            ruleUsed=localRules[i].name;
            if (debug) System.out.println(ruleUsed);
            
            titleElements = localRules[i].titleQuery!=null 
                    ? localRules[i].titleQuery.select(body)
                    : titleQuery.select(body_or_doc);

            if (localRules[i].subtitleQuery!=null) 
                subtitleElements = localRules[i].subtitleQuery.select(body);
            else
                subtitleElements = null;

            contentElements=localRules[i].contentQuery.select(body);
            
            stopClasses=localRules[i].stopClasses;
            skipClasses=localRules[i].skipClasses;
            tagClasses=localRules[i].tagClasses;
        }
        if (contentElements==null || contentElements.isEmpty())
        {
            
            // With fallback on, each html element nested inside body is tried in turn through this
            // same method, recursively. Otherwise null reports that no rule matched.
            return useHtmlFallback?extractFromElements(body.getElementsByTag("html"),result,source):null;
        }
        else
        {
            // The win is recorded before the result is built, so the next call with this source
            // tries this rule first.
            if (source != null) WINNING_RULES.add(source, ruleUsed);
            return buildResult(result, titleElements!=null?titleElements.first():null, subtitleElements, contentElements, stopClasses, skipClasses, tagClasses, ruleUsed);
        }
    }
    
    /**
     * The title falls back to the previous article's title when no title element was found. The
     * excerpt is the combined text of all subtitle matches, with the same fallback. Categories are
     * collected across all content elements into one list, which becomes null when empty, and the
     * new article is built from resultToChange with normalized title, excerpt and content.
     */
    ParsedArticle buildResult(ParsedArticle resultToChange,
            Element titleElement,
            Elements subtitleElements,
            Elements contentElements,
            String stopClasses,
            String skipClasses,
            String tagClasses,
            String ruleUsed)
    {
        String title=(titleElement!=null)?titleElement.text():resultToChange.title;
        String excerpt=(subtitleElements!=null && !subtitleElements.isEmpty())?subtitleElements.text():resultToChange.excerpt;
        StringBuilder content=new StringBuilder();
        ArrayList<String> categories=new ArrayList<>();
        for (Element element:contentElements)
        {
            appendChildText(element, content, titleElement,subtitleElements, stopClasses, skipClasses, tagClasses,categories);

            String tag=element.tag().toString().toLowerCase();
            // Every content element ends with a newline, and p and br elements get a second one.
            // So two matched p elements with texts first and second give roughly
            // "first\n\nsecond\n\n".
            if (tag.equals("p") || tag.equals("br"))
            {
                content.append('\n');
            }
            content.append('\n');
        }
        
        String[] catArray=categories.isEmpty()?null:categories.toArray(new String[0]);
        
        return 
               new ParsedArticle(resultToChange,  normalize(title), normalize(excerpt), normalize(content.toString()), null, catArray, siteName,ruleUsed);
        
    }

    /**
     * Walks only the direct children of element. Non-element nodes always go through the text
     * extractor. An element child identical to the title (same tag and same inner HTML) is
     * dropped, so the title is not repeated in the content. After that, a stop class ends the walk
     * over the remaining siblings, a skip class drops just that child, and a tag class turns the
     * child's rel=tag links into categories instead of content.
     */
    private void appendChildText(Element element,StringBuilder content,Element titleElement,Elements subtitleElements,String stopClasses,String skipClasses,String tagClasses,ArrayList<String> categories)
    {
        for (Node child:element.childNodes())
        {
            Element eChild;
            if (child instanceof Element) 
                eChild=(Element)child;
            else
                eChild=null;
            
            if (eChild==null) 
                content.append(textExtractor.toText(child, stopClasses, skipClasses, subtitleElements));
            else if (titleElement==null || !eChild.tag().equals(titleElement.tag()) || !eChild.html().equals(titleElement.html())) // don't add any content inside an element that is equals to the title
            {
                String classes=eChild.className().toLowerCase();
                String id=eChild.id().toLowerCase();
                
                if (hasMatchingSelector(stopClasses, id, classes))
                {
                    break;
                }

                if (hasMatchingSelector(skipClasses, id, classes))
                {
                    continue;
                }

                if (hasMatchingSelector(tagClasses, id, classes))
                {
                    Elements tags=eChild.select("a[rel=tag]");

                    for (Element tag:tags)
                    {
                        categories.add(normalize(tag.text()));
                    }

                    continue;
                }

                // by default, if any tag was found, ignore the non-tags content
                if (!categories.isEmpty()) continue;

                content.append(textExtractor.toText(eChild, stopClasses, skipClasses, subtitleElements));
            }
        }
    }
    
    /**
     * Builds a new order. The rule names the table returns for this source come first, leaving out
     * names that are not rules of this extractor; the remaining base rules follow in their
     * original order. The names set stops duplicates. Example: base [a, b, c] with recorded winner
     * c gives [c, a, b]. When no known names are recorded, the base array is returned as is.
     */
    private SelectorRule[] selectRules(SelectorRule[] baseRules,String source)
    {
        if (source==null) return baseRules;
        
        String[] selectorNames = WINNING_RULES.getColumns(source, new String[]{}, true);
        
        if (selectorNames.length==0) return baseRules;

        ArrayList<SelectorRule> selected=new ArrayList<>(baseRules.length);
        HashSet<String> names=new HashSet<>(baseRules.length);
        
        for (String name:selectorNames) 
        {
            SelectorRule rule=rulesByName.get(name);
            if (rule!=null)
            {
                rulesByName.put(rule.name, rule);
                selected.add(rule);
                names.add(rule.name);
            }
        }
        
        if (selected.isEmpty()) return baseRules;
        
        for (SelectorRule rule:baseRules)
        {
            if (names.add(rule.name))
            {
                rulesByName.put(rule.name, rule);
                selected.add(rule);
                names.add(rule.name);
            }
        }
        // When the names are distinct, selected has exactly baseRules.length entries, so toArray
        // writes into baseRules itself. Since baseRules is the instance's rules array, the new
        // order persists for later calls; subclasses pass a clone, so their static tables stay
        // untouched.
        return selected.toArray(baseRules);
    }
    
    /**
     * Options for text extraction. format is always TextExtractor's list format, whatever the
     * other values are.
     */
    public static class ExtractOptions
    {
        public final int lineWidth;
        public final boolean includeLinks;
        public final boolean includeImages;
        public final boolean cleanText;
        public final TextExtractor.Separators format;
        
        public ExtractOptions(int lineWidth,boolean includeLinks,boolean includeImages, boolean cleanText)
        {
            this.lineWidth=lineWidth;
            this.includeLinks=includeLinks;
            this.includeImages=includeImages;
            this.cleanText=cleanText;
            this.format=TextExtractor.listFormat;
        }
    }
    
    /**
     * A named set of queries for one page layout. contentQuery must be set because it is always
     * run; title and subtitle queries are optional. The three class fields are space-separated
     * lists that hasMatchingSelector reads while content is built.
     */
    protected static class SelectorRule
    {
        final String name;
        
        final SelectorChain contentQuery;
        final SelectorChain titleQuery;
        
        final SelectorChain subtitleQuery;

        final String stopClasses;
        final String skipClasses;
        final String tagClasses;
        final boolean hasExtras;

        public SelectorRule(String name,SelectorChain contentQuery, SelectorChain titleQuery, SelectorChain subtitleQuery)
        {
            this.name=name;
            this.contentQuery = contentQuery;
            this.titleQuery = titleQuery;
            this.subtitleQuery=subtitleQuery;
            this.stopClasses=this.skipClasses=this.tagClasses=null;
            hasExtras=false;
        }

        /**
         * Variant without a subtitle query; catClasses is stored as tagClasses.
         */
        public SelectorRule(String name,SelectorChain contentQuery, SelectorChain titleQuery,String stopClasses, String skipClasses, String catClasses)
        {
            this.name=name;
            this.contentQuery = contentQuery;
            this.titleQuery = titleQuery;
            this.subtitleQuery=null;
            this.stopClasses=stopClasses;
            this.skipClasses=skipClasses;
            this.tagClasses=catClasses;
            hasExtras=false;
        }
        
        /**
         * Full variant, with a subtitle query and all three class lists.
         */
        public SelectorRule(String name,SelectorChain contentQuery, SelectorChain titleQuery, SelectorChain subtitleQuery,String stopClasses, String skipClasses, String categoryClasses)
        {
            
            this.name=name;
            this.contentQuery = contentQuery;
            this.titleQuery = titleQuery;
            this.subtitleQuery=subtitleQuery;
            this.stopClasses=stopClasses;
            this.skipClasses=skipClasses;
            this.tagClasses=categoryClasses;
            hasExtras=false;
        }
    }
}
