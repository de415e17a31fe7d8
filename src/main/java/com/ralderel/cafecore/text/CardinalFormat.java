/*
 * Turns a non-negative number into words using a per-locale table of NumberRule entries from a
 * resource bundle. The constructor keeps every built rule except the empty one and sorts them by
 * value. format walks the rules from the largest down and uses the first that has the variant the
 * quotient and remainder need. It fills "{0}" with the cardinal words of the quotient and "{1}"
 * with this instance's words for the remainder, recursing until nothing is left. Subclasses get
 * plain cardinals through cardinal().
 */
package com.ralderel.cafecore.text;

import com.ralderel.cafecore.util2.LocaleBundles;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Spells out numbers in words, e.g. 21 as "veintiuno" in Spanish or "twenty-one" in English. The
 * words come from the bundle of this class (OrdinalFormat loads its own), one NumberRule per key.
 * <p>
 * A number is spelled by the largest rule not above it that has the form it needs, with
 * n = times * value + rest: the default form for times 1 and rest 0, {+} for times 1 with a rest,
 * {*} for times above 1 and both markers for times above 1 with a rest. {*} takes the cardinal
 * words of times and {+} the words of rest in this format.
 * <p>
 * Each form holds three variants indexed by {@link #formIndex}: 0 the plain form, 1 the form a
 * number takes when more words follow it ("veintiún mil", "einundzwanzig"), 2 the feminine form.
 */
public class CardinalFormat
{
    public static enum Gender
    {
        NEUTRAL(0), MALE(1), FEMALE(2);

        public final int value;

        Gender(int value)
        {
            this.value = value;
        }
    }

    final Locale locale;
    final Gender gender;
    final int style;
    final ClassLoader classLoader = CardinalFormat.class.getClassLoader();
    /** sorted by value, ascending */
    private final NumberRule[] rules;
    /**
     * Set on first use by cardinal(); volatile, so other threads see the finished instance.
     */
    private volatile CardinalFormat cardinal;

    public CardinalFormat(Locale loc, Gender defaultGender, int style)
    {
        this.locale = loc;
        this.gender = defaultGender;
        this.style = style;

        // getClassLoader is null for classes of the bootstrap loader, and that case uses the plain
        // ResourceBundle lookup.
        final ResourceBundle bundle = loadBundle(loc, classLoader == null);
        final ArrayList<NumberRule> list = new ArrayList<>();
        for (String key : Collections.list(bundle.getKeys()))
        {
            // NumberRule.build gets the key, the whole bundle, the default gender and the style.
            NumberRule rule = NumberRule.build(key, bundle, defaultGender, style);
            // "{=}" takes out a number that a parent bundle has
            if (rule != NumberRule.empty)
            {
                list.add(rule);
            }
        }
        // Ascending order lets format scan from the end and take the first fitting rule as the
        // largest one not above the number.
        list.sort(Comparator.comparingLong(rule -> rule.value));
        this.rules = list.toArray(new NumberRule[0]);
    }

    public static CardinalFormat getInstance(Locale loc, Gender gender, int style)
    {
        return new CardinalFormat(loc, gender, style);
    }

    /**
     * noClassLoader selects the plain ResourceBundle lookup; otherwise the bundle comes through
     * LocaleBundles with the classLoader, which never falls back to the default locale.
     */
    ResourceBundle loadBundle(Locale loc, boolean noClassLoader)
    {
        return noClassLoader
            ? ResourceBundle.getBundle(CardinalFormat.class.getName(), loc)
            : LocaleBundles.getBundle(CardinalFormat.class.getName(), loc, classLoader);
    }

    /**
     * @throws UnsupportedValueException for negative numbers and numbers the bundle cannot spell
     */
    public String format(int number)
    {
        // The public entry uses form 2 when the default gender is feminine and form 0 otherwise;
        // form 1 is only chosen internally, by formIndex.
        return format(number, gender == Gender.FEMALE ? 2 : 0);
    }

    private String format(long number, int form)
    {
        // the largest rule that has a form for the number
        for (int i = rules.length - 1; i >= 0; i--)
        {
            final NumberRule rule = rules[i];
            // A rule above the number cannot divide it, and a rule of value 0 spells only zero
            // itself; the check also keeps 0 out of the division and remainder below.
            if (rule.value > number || (rule.value == 0 && number != 0))
            {
                continue;
            }
            // Example with rules 20 and 100: for 345 the 100 rule comes first with times 3 and
            // rest 45, so bothForms is used. For 100 itself, times 1 and rest 0 select
            // defaultForms.
            final long times = (rule.value == 0) ? 1 : number / rule.value;
            final long rest = (rule.value == 0) ? 0 : number % rule.value;
            final String[] forms = (times == 1)
                ? (rest == 0 ? rule.defaultForms : rule.plusForms)
                : (rest == 0 ? rule.starForms : rule.bothForms);
            // A rule lacking the needed variant is passed over; the next smaller rule then divides
            // the number into a larger times.
            if (forms != null)
            {
                return format(forms[form], times, rest, form);
            }
        }
        // Reached when no rule at or below the number has the variant it needs.
        throw new UnsupportedValueException(locale, number);
    }

    private String format(String text, long times, long rest, int form)
    {
        // Only the first "{0}" and "{1}" decide the forms, but replace then fills every occurrence
        // with the same words.
        final int timesAt = text.indexOf("{0}");
        final int restAt = text.indexOf("{1}");
        // The quotient is spelled by cardinal(), so in a subclass it stays cardinal, while the
        // remainder recurses through this instance's own rules.
        final String timesWords = (timesAt < 0) ? "" : cardinal().format(times, formIndex(text, timesAt, form));
        final String restWords = (restAt < 0) ? "" : format(rest, formIndex(text, restAt, form));
        return text.replace("{0}", timesWords).replace("{1}", restWords);
    }

    /**
     * A number followed by more words takes form 1 (2 if feminine); at the end it keeps the form
     * of the whole number.
     */
    private int formIndex(String text, int at, int form)
    {
        // at + 3 is just past the three-character placeholder, so text after it means more words
        // follow. For "{0} mil", {0} is at 0 and the length is 7, so 3 < 7 selects form 1, or 2
        // when feminine. A placeholder at the very end keeps the form passed in.
        return (at + 3 < text.length()) ? (gender == Gender.FEMALE ? 2 : 1) : form;
    }

    /**
     * The cardinal words of the same locale: {*} is always spelled as a cardinal, also inside
     * ordinals ("three hundredth").
     */
    CardinalFormat cardinal()
    {
        if (cardinal == null)
        {
            // A plain CardinalFormat is its own cardinal. A subclass builds a plain one of the
            // same locale, gender and style, whose bundle is CardinalFormat's.
            cardinal = (getClass() == CardinalFormat.class) ? this : new CardinalFormat(locale, gender, style);
        }
        return cardinal;
    }
}
