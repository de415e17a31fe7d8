package com.ralderel.cafeweb.extractors;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jsoup.helper.StringUtil;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.NodeTraversor;
import org.jsoup.select.NodeVisitor;

/**
 * Turns a jsoup tree into plain text, wrapped at lineWidth columns. Each toText call uses a fresh
 * TextVisitor, so column and buffer start empty every time.
 */
public class TextExtractor {

    /**
     * Row breaks start with "\n", so append resets the column count at each row. Cells are
     * separated by tabs.
     */
    public static final Separators listFormat = new Separators(
            "\n\u2022 ", "\n\u0085", "\t");

    public static final Separators blockFormat = new Separators(
            "\n\u2022 ", "\n\n", " ");

    // kept on the extractor, so shared by all its traversals
    private volatile boolean atStart = true;
    /**
     * Set after a br, p or h1-h5 closes, and cleared by the next node visited. It stops an opening
     * p, table or a from adding a second break or a space right after one.
     */
    private volatile boolean afterBreak = false;
    private final int lineWidth;
    private final boolean includeLinks;
    private final boolean includeImages;
    private final Separators separators;


    public TextExtractor(int lineWidth, boolean includeLinks,
            boolean includeImages, Separators separators) {
        this.lineWidth = lineWidth;
        this.includeLinks = includeLinks;
        this.includeImages = includeImages;
        this.separators = separators;
    }

    /**
     * Format an Element to plain-text
     * @param element the root element to format.
     * @param stopSelectors a space separated selectors that will stop the processing.
     * @param skipSelectors a space separated selectors that will be skipped from processing, nor their children.
     * @param skipElements a list of elements that will be skipped from processing, nor their children.
     * @return formatted text
     */
    public String toText(Element element, String stopSelectors,
            String skipSelectors, List<Element> skipElements) {
        TextVisitor visitor = new TextVisitor(lineWidth,
                includeLinks, includeImages,
                stopSelectors, skipSelectors, skipElements);
        new NodeTraversor(visitor).traverse(element);
        return visitor.toString();
    }

    public String toText(Element element) {
        return toText(element, null, null, null);
    }

    /**
     * Format a Node to plain-text
     * @param node the root node to format.
     * @param stopSelectors a space separated selectors that will stop the processing.
     * @param skipSelectors a space separated selectors that will be skipped from processing, nor their children.
     * @param skipElements a list of elements that will be skipped from processing, nor their children.
     * @return formatted text
     */
    String toText(Node node, String stopSelectors,
            String skipSelectors, List<Element> skipElements) {
        TextVisitor visitor = new TextVisitor(lineWidth,
                includeLinks, includeImages,
                stopSelectors, skipSelectors, skipElements);
        new NodeTraversor(visitor).traverse(node);
        return visitor.toString();
    }

    public String toText(Node node) {
        return toText(node, null, null, null);
    }


    /**
     * names holds tokens as written in the selector strings: "#" plus an id, or a bare class name.
     * An empty id or class never matches, so a doubled space in the string adds a harmless empty
     * token.
     */
    static boolean matchesAny(HashSet<String> names, String id,
            Set<String> classNames) {
        if (null != id && id.length() > 0 && names.contains("#" + id)) {
            return true;
        }
        if (null != classNames && classNames.size() > 0 && names.size() > 0) {
            for (String className: classNames) {
                if (null != className && className.length() > 0
                        && names.contains(className))
                {
                    return true;
                }
            }
        }
        return false;
    }

    private class TextVisitor implements NodeVisitor {

        private int column = 0;
        final private int maxWidth;
        final private boolean includeLinks;
        final private boolean includeImages;
        final private StringBuilder buffer = new StringBuilder();
        final private HashSet<String> stopSelectors;
        final private HashSet<String> skipSelectors;
        final private Set<Element> skipElements;
        volatile private Node skipRoot = null;
        volatile private boolean done = false;

        public TextVisitor(int maxWidth,
                boolean includeLinks, boolean includeImages,
                String stopSelectors, String skipSelectors,
                List<Element> skipElements) {
            this.maxWidth = maxWidth;
            this.includeLinks = includeLinks;
            this.includeImages = includeImages;

            this.stopSelectors = ((null == stopSelectors)
                    ? null
                    : new HashSet<>(Arrays.asList(stopSelectors.split(" "))));

            this.skipSelectors = ((null == skipSelectors)
                    ? null
                    : new HashSet<>(Arrays.asList(skipSelectors.split(" "))));

            this.skipElements = ((null == skipElements)
                    ? null
                    : new HashSet<>(skipElements));
        }

        @Override
        public void head(Node node, int depth) {
            // After a stop, every later node is ignored. While inside a skipped subtree, no other
            // node can become skipRoot, so skip roots never nest.
            if (done || null != skipRoot) return;

            final Element element = (node instanceof Element) ? (Element)node : null;
            if (null != element) {
                final String id = element.id();
                final Set<String> classNames = element.classNames();

                if (null != stopSelectors) {
                    // Stop is checked before skip, so an element listed in both ends the output
                    // instead of being skipped.
                    if (TextExtractor.matchesAny(stopSelectors, id, classNames)) {
                        done = true;
                        return;
                    }
                }

                if (null != skipSelectors) {
                    if (TextExtractor.matchesAny(skipSelectors, id, classNames)) {
                        skipRoot = node;
                        return;
                    }
                }

                if (null != skipElements && skipElements.contains(element)) {
                    skipRoot = node;
                    return;
                }
            }

            final String name = node.nodeName();
            if (node instanceof TextNode)
                append(((TextNode) node).text());
            else if (name.equals("li"))
                append(separators.itemPrefix);
            else if (name.equals("table") || name.equals("p")) {
                if (!atStart && !afterBreak)
                    append("\n\n");
            } else if (name.equals("a")) {
                if (!atStart && !afterBreak && includeLinks)
                    append(" ");
            } else if (name.equals("tr")) {
                append(separators.blockBreak);
            } else if (name.equals("td")) {
                append(separators.cellSeparator);
            }

            // Cleared by every node visited, even one that prints nothing. atStart is never set
            // back to true, so only the very first node this extractor visits, across all calls,
            // sees it true.
            atStart = false;
            afterBreak = false;
        }

        @Override
        public void tail(Node node, int depth) {
            if (done) return;

            // Leaving the skipped root also skips its own closing output, so a skipped p adds no
            // trailing break.
            if (skipRoot == node) {
                skipRoot = null;
                return;
            }

            if (null != skipRoot) {
                return;
            }

            final String name = node.nodeName().toLowerCase();

            if (name.equals("br")) {
                append("\n\n");
                afterBreak = true;
            } else if (StringUtil.in(name, "p","h1","h2","h3","h4","h5")) {
                append("\n\n");
                afterBreak = true;
            } else if (name.equals("a")) {
                if (includeLinks)
                append(String.format(" <%s> ", node.absUrl("href")));
            } else if (name.equals("img")) {
                if (includeImages)
                append(String.format(" <%s> ", node.attr("alt")));
            }
        }

        private void append(String text) {
            if (text.startsWith("\n"))
                column = 0; // new line, reset the col counter
            // Only a text that is exactly one space is dropped here; longer texts are always
            // appended.
            if (text.equals(" ")) {
                if (   buffer.length() == 0
                    || StringUtil.in(buffer.substring(buffer.length() - 1),
                            " ", "\n") )
                {
                    // don't append a space, if:
                    // (a) there is nothing to append to
                    // (b) the text already ends with a space or a new line
                    return;
                }
            }

            // Example with maxWidth 10, column 6 and text "hello world": "hello " gives 12 > 10,
            // so it wraps to a new line with column 6. "world" gives 11 > 10, so it wraps again
            // with column 5. A word longer than maxWidth is never split, and runs of whitespace
            // become single spaces; a trailing space is kept for the text that follows.
            if (text.length() + column > maxWidth) {
                String[] words = text.split("\\s+", -1);
                for (int i = 0; i < words.length; i++) {
                    String word = words[i];
                    boolean last = (i == words.length - 1);
                    if (!last) // insert a space if not the last word
                        word = word + " ";
                    if (word.length() + column > maxWidth) { // wrap and reset col counter
                        buffer.append("\n").append(word);
                        column = word.length();
                    }
                    else {
                        buffer.append(word);
                        column += word.length();
                    }
                }
            }
            else {
                buffer.append(text);
                column += text.length();
            }
        }

        @Override
        public String toString() {
            return buffer.toString();
        }
    }

    /**
     * Strings inserted before each li, at each tr and at each td. p and table breaks are fixed at
     * "\n\n" and do not use these.
     */
    public static class Separators {
        String itemPrefix, blockBreak, cellSeparator;

        public Separators(String itemPrefix, String blockBreak,
                String cellSeparator) {
            this.itemPrefix = itemPrefix;
            this.blockBreak = blockBreak;
            this.cellSeparator = cellSeparator;
        }
    }
}
