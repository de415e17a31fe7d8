/*
 * Compiles the regex once and rewrites each match with the text getReplacement returns; subclasses
 * override getReplacement to build that text from the Matcher. The default method expands $n
 * references and backslash escapes itself. The text it returns is quoted before appendReplacement,
 * so it is not expanded a second time.
 */
package com.ralderel.cafecore.util2.regex;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replaces every match of a pattern by the text that {@link #getReplacement(Matcher)} gives for it.
 */
public class PatternReplacer
{
    protected final Pattern pattern;
    protected final String replacement;

    /**
     * @param replacement replacement text with $n group references, or null when a subclass
     *                    builds the text of each match
     */
    public PatternReplacer(String regex, String replacement)
    {
        this.pattern = Pattern.compile(regex);
        this.replacement = replacement;
    }

    public String replace(String text)
    {
        if (text == null) return null;
        Matcher m = pattern.matcher(text);
        // With no match the same input string is returned.
        if (!m.find()) return text;
        StringBuffer sb = new StringBuffer(text.length() + 16);
        do
        {
            String r = getReplacement(m);
            // A null from an override keeps the matched text; quoteReplacement makes $ and \ in
            // the computed text literal.
            m.appendReplacement(sb, Matcher.quoteReplacement(r != null ? r : m.group()));
        }
        while (m.find());
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * The text for one match: the replacement with its $n references filled in, or the match
     * itself when there is no replacement.
     */
    protected String getReplacement(Matcher m)
    {
        if (replacement == null) return m.group();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < replacement.length(); i++)
        {
            char c = replacement.charAt(i);
            // A backslash copies the next character literally, so "\$1" yields "$1"; a backslash
            // at the very end is kept as is.
            if (c == '\\' && i + 1 < replacement.length())
            {
                sb.append(replacement.charAt(++i));
            }
            else if (c == '$' && i + 1 < replacement.length() && Character.isDigit(replacement.charAt(i + 1)))
            {
                // Only one digit is read, so "$12" is group 1 followed by '2'; a group above
                // groupCount, or one that did not take part in the match, adds nothing.
                int group = replacement.charAt(++i) - '0';
                String g = group <= m.groupCount() ? m.group(group) : null;
                if (g != null) sb.append(g);
            }
            else
            {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
