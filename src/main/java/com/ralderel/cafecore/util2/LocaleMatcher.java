/*
 * Works with java.util.Locale in two ways. matches tests a target against a pattern whose empty
 * country or variant act as wildcards. match converts three-letter language or country codes to
 * two-letter ones by searching the available locales for an equal ISO3 code. displayName splits an
 * id on '_' or '-', normalizes it through match, and returns its display name in the default
 * locale, or null when no real name is known.
 */
package com.ralderel.cafecore.util2;

import java.util.Locale;
import java.util.MissingResourceException;

/**
 * Compares locales by language, country and variant, and maps three-letter codes to locales.
 */
public class LocaleMatcher
{
    /**
     * True when target has pattern's language and, where pattern names them, its country and
     * variant. A null pattern matches every locale.
     */
    public static boolean matches(Locale pattern, Locale target)
    {
        if (pattern == null) return true;
        if (target == null) return false;
        // Language must always be equal: pattern "es" matches "es_MX", but pattern "es_ES" does
        // not.
        return pattern.getLanguage().equals(target.getLanguage())
                && (pattern.getCountry().isEmpty() || pattern.getCountry().equals(target.getCountry()))
                && (pattern.getVariant().isEmpty() || pattern.getVariant().equals(target.getVariant()));
    }

    /**
     * The locale with its three-letter language and country codes (ISO 639-2, ISO 3166 alpha-3)
     * replaced by the two-letter ones; null gives the default locale.
     */
    public static Locale match(Locale locale)
    {
        if (locale == null) return Locale.getDefault();
        String language = locale.getLanguage(), country = locale.getCountry();
        // Locales whose codes are already two letters, or empty, skip the search.
        if (language.length() != 3 && country.length() != 3) return locale;
        // Linear scan. Locales lacking an ISO3 code yield "" and never match, and a code with no
        // match keeps its three letters.
        for (Locale available : Locale.getAvailableLocales())
        {
            if (language.length() == 3 && iso3Language(available).equals(language))
            {
                language = available.getLanguage();
            }
            if (country.length() == 3 && iso3Country(available).equals(country))
            {
                country = available.getCountry();
            }
        }
        return new Locale(language, country, locale.getVariant());
    }

    /**
     * The display name of a locale id such as "es", "es_ES", "spa" or "eng-USA"; null when the
     * id is empty or names no known language.
     */
    public static String displayName(String id)
    {
        if (id == null || id.trim().isEmpty()) return null;
        // The limit of 3 leaves anything after the second separator in the variant; "eng-USA"
        // becomes language "eng" and country "USA" before match runs.
        String[] parts = id.trim().split("[_-]", 3);
        Locale locale = match(new Locale(parts[0], parts.length > 1 ? parts[1] : "", parts.length > 2 ? parts[2] : ""));
        String name = locale.getDisplayName();
        // With no known name, the display name comes back as the language code itself, which the
        // case-insensitive comparison treats as unknown.
        return name.isEmpty() || name.equalsIgnoreCase(locale.getLanguage()) ? null : name;
    }

    private static String iso3Language(Locale locale)
    {
        try
        {
            return locale.getISO3Language();
        }
        catch (MissingResourceException ex)
        {
            return "";
        }
    }

    private static String iso3Country(Locale locale)
    {
        try
        {
            return locale.getISO3Country();
        }
        catch (MissingResourceException ex)
        {
            return "";
        }
    }
}
