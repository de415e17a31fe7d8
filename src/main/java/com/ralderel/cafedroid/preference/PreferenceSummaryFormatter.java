/*
 * Caches the original title and summary of each preference as a Format the first time it is seen,
 * so later passes start from the untouched text and not from text that was already filled in. A
 * text can hold a %s or %1$s placeholder for the preference's own value, and keys of other
 * preferences, which PlaceholderResolver fills from all shared preferences before AppVersion
 * variables are replaced. The static store and load methods move a SharedPreferences file to and
 * from a java.util.Properties stream.
 */
package com.ralderel.cafedroid.preference;

import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.util.Log;

import com.ralderel.cafecore.build.BuildFlags;
import com.ralderel.cafecore.util2.IntParser;
import com.ralderel.cafecore.util2.mp3.PlaceholderResolver;
import com.ralderel.cafedroid.control.AppVersion;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Updates the titles and summaries of the preferences of an activity with their current values.
 */
public class PreferenceSummaryFormatter
{
    private static final boolean debug = BuildFlags.isDebug();
    /**
     * Only texts that have a value placeholder or at least one key get an entry.
     */
    final HashMap<Preference, Format> titleFormats = new HashMap<Preference, Format>();
    final HashMap<Preference, Format> summaryFormats = new HashMap<Preference, Format>();
    final PreferenceActivity activity;
    final SharedPreferences sharedPreferences;
    /**
     * Null unless the constructor was asked for it; resolve then skips variable replacement.
     */
    final AppVersion appVersion;

    public PreferenceSummaryFormatter(PreferenceActivity activity, boolean useAppVersion)
    {
        this.activity = activity;
        sharedPreferences = activity.getPreferenceManager().getSharedPreferences();
        appVersion = useAppVersion ? new AppVersion(activity.getApplicationContext()) : null;
    }

    public void formatPreferenceScreen()
    {
        formatPreferenceTree(activity.getPreferenceScreen());
    }

    public void formatPreferenceTree(Preference preference)
    {
        // Depth first: a group is formatted before its children, so one call covers a whole
        // screen.
        formatPreference(preference);
        if (preference instanceof PreferenceGroup)
        {
            PreferenceGroup group = (PreferenceGroup) preference;
            int preferenceCount = group.getPreferenceCount();
            for (int i = 0; i < preferenceCount; i++)
            {
                formatPreferenceTree(group.getPreference(i));
            }
        }
    }

    public void formatByKey(String key)
    {
        Preference preference = activity.findPreference(key);
        // A key that is not on the current screen gives null and is ignored.
        if (preference != null)
        {
            formatPreference(preference);
        }
    }

    void formatPreference(Preference preference)
    {
        // A text without placeholders gets no entry, so it is parsed again on each call. That does
        // no harm, because such a text is never replaced.
        Format titleFormat = titleFormats.get(preference);
        Format summaryFormat = summaryFormats.get(preference);
        // the original texts are parsed only once, before being replaced
        if (titleFormat == null)
        {
            CharSequence title = preference.getTitle();
            if (title != null)
            {
                titleFormat = parseFormat(title);
                if (titleFormat != null)
                {
                    titleFormats.put(preference, titleFormat);
                }
            }
        }
        if (summaryFormat == null)
        {
            CharSequence summary = preference.getSummary();
            if (summary != null)
            {
                summaryFormat = parseFormat(summary);
                if (summaryFormat != null)
                {
                    summaryFormats.put(preference, summaryFormat);
                }
            }
        }
        if (titleFormat != null || summaryFormat != null)
        {
            formatTitleSummary(preference, titleFormat, summaryFormat);
        }
        if (preference instanceof ListPreference)
        {
            // Invalidates every row of the activity's list view so the new list text is drawn.
            activity.getListView().invalidateViews();
        }
    }

    private Format parseFormat(CharSequence sequence)
    {
        if (sequence == null)
        {
            return null;
        }
        String text = sequence.toString();
        boolean hasValue;
        // Example: "Every %s minutes" gives hasValue true, while a plain "About" with no keys
        // gives null and is left alone.
        if (!text.contains("%s") && !text.contains("%1$s"))
        {
            hasValue = false;
        }
        else
        {
            hasValue = true;
        }
        String[] keys = PlaceholderResolver.getKeys(text);
        return hasValue || keys.length > 0 ? new Format(text, hasValue, keys) : null;
    }

    /**
     * When a text has both a value placeholder and keys, key resolution runs second, on the text
     * with the value already in place, and its result is the text that remains.
     */
    void formatTitleSummary(Preference preference, Format titleFormat, Format summaryFormat)
    {
        // The value put into %s depends on the type: a checkbox gives "true" or "false", a list
        // gives its shown entry, and an EditTextPreference or a plain Preference gives its stored
        // string.
        if (preference instanceof CheckBoxPreference)
        {
            boolean checked = ((CheckBoxPreference) preference).isChecked();
            if (titleFormat != null)
            {
                if (titleFormat.hasValue)
                {
                    preference.setTitle(String.format(titleFormat.template, Boolean.valueOf(checked)));
                }
                if (titleFormat.keys != null && titleFormat.keys.length > 0)
                {
                    preference.setTitle(resolve(titleFormat.hasValue ? String.format(titleFormat.template, Boolean.valueOf(checked)) : titleFormat.template, titleFormat.keys, this.sharedPreferences.getAll()));
                }
            }
            if (summaryFormat != null)
            {
                if (summaryFormat.hasValue)
                {
                    preference.setSummary(String.format(summaryFormat.template, Boolean.valueOf(checked)));
                }
                if (summaryFormat.keys != null && summaryFormat.keys.length > 0)
                {
                    preference.setSummary(resolve(summaryFormat.hasValue ? String.format(summaryFormat.template, Boolean.valueOf(checked)) : summaryFormat.template, summaryFormat.keys, this.sharedPreferences.getAll()));
                }
            }
        }
        else if (preference instanceof ListPreference)
        {
            ListPreference listPreference = (ListPreference) preference;
            listPreference.getValue();
            CharSequence entry = listPreference.getEntry();
            if (titleFormat != null)
            {
                // With no selected value the entry is null; the value step is then skipped, and
                // any keys are resolved on the raw template.
                if (titleFormat.hasValue && entry != null)
                {
                    preference.setTitle(String.format(titleFormat.template, entry));
                }
                if (titleFormat.keys != null && titleFormat.keys.length > 0)
                {
                    preference.setTitle(resolve(titleFormat.hasValue && entry != null ? String.format(titleFormat.template, entry) : titleFormat.template, titleFormat.keys, this.sharedPreferences.getAll()));
                }
            }
            if (summaryFormat != null)
            {
                if (summaryFormat.hasValue && entry != null)
                {
                    preference.setSummary(String.format(summaryFormat.template, entry));
                }
                if (summaryFormat.keys != null && summaryFormat.keys.length > 0)
                {
                    preference.setSummary(resolve(summaryFormat.hasValue && entry != null ? String.format(summaryFormat.template, entry) : summaryFormat.template, summaryFormat.keys, this.sharedPreferences.getAll()));
                }
            }
        }
        else if (!(preference instanceof EditTextPreference) && preference.getClass() != Preference.class)
        {
            // Other Preference subclasses are not formatted; in debug builds only their key is
            // logged.
            if (debug)
            {
                Log.d(PreferenceSummaryFormatter.class.getName(), "formatTitleSummary: key=" + preference.getKey());
            }
        }
        else
        {
            // Read as a string with "" as the default, so a missing key fills %s with empty text;
            // a stored value that is not a string makes getString throw ClassCastException.
            String value = preference.getSharedPreferences().getString(preference.getKey(), "");
            if (titleFormat != null)
            {
                if (titleFormat.hasValue && value != null)
                {
                    preference.setTitle(String.format(titleFormat.template, value));
                }
                if (titleFormat.keys != null && titleFormat.keys.length > 0)
                {
                    preference.setTitle(resolve(titleFormat.hasValue && value != null ? String.format(titleFormat.template, value) : titleFormat.template, titleFormat.keys, this.sharedPreferences.getAll()));
                }
            }
            if (summaryFormat != null)
            {
                if (summaryFormat.hasValue && value != null)
                {
                    preference.setSummary(String.format(summaryFormat.template, value));
                }
                if (summaryFormat.keys != null && summaryFormat.keys.length > 0)
                {
                    preference.setSummary(resolve(summaryFormat.hasValue && value != null ? String.format(summaryFormat.template, value) : summaryFormat.template, summaryFormat.keys, this.sharedPreferences.getAll()));
                }
            }
        }
        // A click listener the activity has set is kept.
        if (preference.getOnPreferenceClickListener() == null)
        {
            // Returning false leaves the click to the preference's default handling.
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
            {
                @Override
                public boolean onPreferenceClick(Preference preference)
                {
                    return false;
                }
            });
        }
    }

    /**
     * IntParser.asString turns every value into text, so the stream keeps no types; load recovers
     * them from the types its keys hold now. A null excludedKeys excludes nothing, and "settings"
     * becomes the header comment of the stream.
     */
    public static void store(OutputStream stream, SharedPreferences preferences, Set<String> excludedKeys) throws IOException
    {
        Properties properties = new Properties();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet())
        {
            String key = entry.getKey();
            if (excludedKeys != null && excludedKeys.contains(key))
            {
                continue;
            }
            properties.put(key, IntParser.asString(entry.getValue(), ""));
        }
        properties.store(stream, "settings");
    }

    /**
     * Reads back what store wrote, except the excluded keys. A value keeps the type its key holds
     * now; a key not held now gets a boolean for "true" or "false", else the text.
     */
    public static void load(InputStream stream, SharedPreferences preferences, Set<String> excludedKeys) throws IOException
    {
        Properties properties = new Properties();
        properties.load(stream);
        Map<String, ?> current = preferences.getAll();
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : properties.stringPropertyNames())
        {
            if (excludedKeys != null && excludedKeys.contains(key))
            {
                continue;
            }
            String value = properties.getProperty(key);
            Object now = current.get(key);
            // A key with no current value becomes a boolean only for "true" or "false"; "8080" for
            // such a key stays a string, and a key that now holds a Set<String> is overwritten
            // with a string.
            if (now instanceof Boolean || (now == null && ("true".equals(value) || "false".equals(value))))
            {
                editor.putBoolean(key, Boolean.parseBoolean(value));
            }
            else if (now instanceof Integer)
            {
                // Text that does not parse, such as "abc" for an Integer key, throws
                // NumberFormatException before commit, so load writes nothing at all.
                editor.putInt(key, Integer.parseInt(value));
            }
            else if (now instanceof Long)
            {
                editor.putLong(key, Long.parseLong(value));
            }
            else if (now instanceof Float)
            {
                editor.putFloat(key, Float.parseFloat(value));
            }
            else
            {
                editor.putString(key, value);
            }
        }
        // commit writes synchronously and applies all the puts together.
        editor.commit();
    }

    private String resolve(String template, String[] keys, Map<String, ?> values)
    {
        // Keys are filled in first from the given map, then AppVersion variables are replaced in
        // the result.
        String text = PlaceholderResolver.resolve(template, keys, values);
        return appVersion != null ? appVersion.replaceVariables(text) : text;
    }

    /**
     * Parsed form of one title or summary; only parseFormat builds it.
     */
    static class Format
    {
        // original text
        final String template;
        // true when the text has a %s placeholder for the preference value
        final boolean hasValue;
        // keys of other preferences referenced by the text
        final String[] keys;

        Format(String template, boolean hasValue, String[] keys)
        {
            this.template = template;
            this.hasValue = hasValue;
            this.keys = keys;
        }
    }
}
