/*
 * Settings screen that, on creation, stores the current web cache size, database size and Twitter
 * screen name in shared preferences, loads the preference XML, and may open directly on a nested
 * screen chosen by the launching intent's action. It then restricts paid-only checkboxes according
 * to App.hasAnyPurchase(). Every preference change passes through onSharedPreferenceChanged, which
 * reacts to a few keys (device admin lock, language detection, MP3 storage permission,
 * connectivity scheduling) and then forwards the key to the superclass and to the shared Settings
 * object. Intents fired by preference tags are intercepted in startActivity and
 * startActivityForResult. Mail intents have their URI variables expanded before launch. Custom
 * actions are run in-process instead of being launched: clearing the cache, shrinking the
 * database, revoking Twitter access or opening backup.
 */
package com.ralderel.talktext.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceScreen;
import android.util.Log;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.ralderel.audible.R;
import com.ralderel.cafecore.console.LogWriter;
import com.ralderel.cafecore.util2.SizeFormatter;
import com.ralderel.cafedroid.ads.admob.AdmobAds;
import com.ralderel.cafedroid.control.AppVersion;
import com.ralderel.cafedroid.control.DeviceAdminHelper;
import com.ralderel.cafedroid.preference.SettingsPreferenceActivity;
import com.ralderel.cafedroid.share.MailIntents;
import com.ralderel.cafedroid.system.ContextUtils;
import com.ralderel.cafedroid.util.StoragePermissions;
import com.ralderel.cafedroid.ui.util.MainThreadPoster;
import com.ralderel.talktext.App;
import com.ralderel.talktext.database.AppDbHelper;
import com.ralderel.talktext.logging.Settings;

public class SettingsActivity extends SettingsPreferenceActivity
{
    private static final String TAG = SettingsActivity.class.getSimpleName();
    /**
     * Same Settings instance as App.settings; its prefs receive the sizes written here, and its
     * onChanged is called for every changed key.
     */
    public static final Settings appSettings = App.settings;
    private AdmobAds admobAds = null;

    /**
     * Created in onCreate; onSharedPreferenceChanged uses it without a null check, so it relies on
     * onCreate having run first.
     */
    volatile private DeviceAdminHelper deviceAdminHelper = null;

    /**
     * Both this logger and mainThreadPoster are built on the single Handler created in onCreate.
     */
    LogWriter toaster;
    MainThreadPoster mainThreadPoster;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        AppStartTrace.setLauncherActivityOnCreateTime(getClass().getName());

        // The theme is applied before super.onCreate and before any preference is inflated.
        setTheme(App.themeRes);
        super.onCreate(savedInstanceState);

        // setup locale
        ContextUtils.setLocaleIfChanged(this, appSettings.getLocale());

        // store the cache sizes
        saveCacheSizes();

        // Runs after saveCacheSizes, so the stored sizes are already updated when the preference
        // hierarchy is built from the XML.
        addPreferencesFromResource(R.xml.preferences);

        // change the result code
        setResult(7004);

        deviceAdminHelper = new DeviceAdminHelper(this);
        Handler handler = new Handler();
        mainThreadPoster = new MainThreadPoster(handler);

        toaster = App.createLogger(this, handler, getClass().getSimpleName());

        // select the appropiated screen
        Intent intent = getIntent();
        // An action of "lang.avaliables" or "morse" shows only the nested screen with that key. A
        // null intent or any other action keeps the root screen.
        if (intent!=null && "lang.avaliables".equals(intent.getAction()))
        {
            setPreferenceScreen((PreferenceScreen)findPreference("lang.avaliables"));
        }
        else
        if (intent!=null && "morse".equals(intent.getAction()))
        {
            setPreferenceScreen((PreferenceScreen)findPreference("morse"));
        }

        // Read after the possible swap, so in the Loquaz flavor the removals below apply to
        // whichever screen is current, and a key not found on that screen is simply skipped.
        PreferenceScreen preferenceScreen = getPreferenceScreen();

        updateMp3Preference();
        updateTweetHashtagPreference();
        updateAnalyticsPreference();

        CheckBoxPreference tipsDisabledPref = (CheckBoxPreference)findPreference("ui.tips.disabled");
        // Without any purchase, an unchecked and still enabled tips box is disabled so it cannot
        // be turned on. A box that is already checked is left enabled.
        if ( tipsDisabledPref!=null && !App.hasAnyPurchase() && !tipsDisabledPref.isChecked() && tipsDisabledPref.isEnabled() )
        {
            tipsDisabledPref.setEnabled(false);
        }

        // remove not used preferences
        if (App.flavor== App.Flavor.Loquaz)
        {
            for (String re:new String[]{"queue", "morse", "tweet"})
            {
                PreferenceScreen pref = (PreferenceScreen) findPreference(re);
                if (pref != null){preferenceScreen.removePreference(pref);}
            }
        }
    }

    /**
     * Gate for the MP3 checkbox, run from onCreate and again when a result with request code 7009
     * arrives. With a purchase, the box is only unchecked if storage permission is missing.
     * Without a purchase, it is disabled and unchecked.
     */
    private void updateMp3Preference()
    {
        CheckBoxPreference pref_voice_mp3 = (CheckBoxPreference)findPreference("voice.mp3");
        if (null!=pref_voice_mp3)
        {
            if (App.hasAnyPurchase())
            {
                if (pref_voice_mp3.isChecked() && !StoragePermissions.hasStoragePermissions(this))
                {
                    pref_voice_mp3.setChecked(false);
                }
            }
            else
            {
                pref_voice_mp3.setEnabled(false);
                pref_voice_mp3.setChecked(false);
            }
        }
    }

    /**
     * Without any purchase, the hashtag box is forced off and locked. With a purchase, it is left
     * exactly as stored.
     */
    private void updateTweetHashtagPreference()
    {
        CheckBoxPreference prefTreetHash = (CheckBoxPreference)findPreference("tweet.hashtag.check");
        if (prefTreetHash!=null && !App.hasAnyPurchase())
        {
            prefTreetHash.setEnabled(false);
            prefTreetHash.setChecked(false);
        }
    }

    /**
     * Same purchase gate as the hashtag box, applied to the analytics opt-out.
     */
    private void updateAnalyticsPreference()
    {
        CheckBoxPreference prefDisalbleAnalytics = (CheckBoxPreference)findPreference("advanced.disable.analitics");
        if (prefDisalbleAnalytics!=null && !App.hasAnyPurchase())
        {
            prefDisalbleAnalytics.setEnabled(false);
            prefDisalbleAnalytics.setChecked(false);
        }
    }


    /**
     * Does not inspect grantResults or the request code. It queries the current permission state
     * directly, and checks the MP3 box only when a purchase exists and storage permission is now
     * held.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        CheckBoxPreference pref_voice_mp3 = (CheckBoxPreference)findPreference("voice.mp3");
        if (pref_voice_mp3!=null && App.hasAnyPurchase() && StoragePermissions.hasStoragePermissions(this) )
        {
            pref_voice_mp3.setChecked(true);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Builds all three values first and applies them in one editor. If anything throws, for
     * example while reading the cache or database size, nothing is written and the error is only
     * logged.
     */
    private void saveCacheSizes()
    {
        try
        {
            // Cache Size
            SizeFormatter formatter = SizeFormatter.binary(1026, "B");

            // save the cache size
            String cacheSize = formatter.format(App.player.getWebCache().getSize(), false);

            // save the database size
            String dbSize = formatter.format(AppDbHelper.getInstance(this).getDatabaseSize(), false);

            // save the twitter user-name if exists
            String screenName = App.tweetSender.getScreenName();

            // write them
            SharedPreferences.Editor edSave = appSettings.prefs.edit();
            edSave.putString("cache.size", cacheSize);
            // A null screen name leaves any previously stored name in place rather than clearing
            // it.
            if (screenName!=null){edSave.putString("twitter.screenName", screenName);}
            edSave.putString("db.size", dbSize);
            edSave.apply();
        }
        catch (Exception e)
        {
            Log.e(SettingsActivity.class.getSimpleName(), "saving cache size", e);
        }
    }

    @Override
    public void setPreferenceScreen(PreferenceScreen preferenceScreen)
    {
        super.setPreferenceScreen(preferenceScreen);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        // Exactly one branch of this chain runs for a key. The superclass call and
        // appSettings.onChanged below run for every key, after the branch.
        if ( key.equals("auto.screen.lock") )
        {
            boolean lockNowEnabled = sharedPreferences.getBoolean(key, false);

            // connect-discconect
            if (lockNowEnabled && !deviceAdminHelper.isAdminActive())
            {
                String explanation = getString(R.string.locknow_explanation);
                deviceAdminHelper.requestAdmin(explanation);
            }
            else
            if (!lockNowEnabled && deviceAdminHelper.isAdminActive())
            {
                deviceAdminHelper.removeAdmin();
            }
        }
        else
        if (key.equals("lang.detect"))
        {
            // Turning detection on while zero languages are enabled shows a toast and unchecks the
            // box through the main-thread poster. That uncheck fires this callback again with
            // false, which fails the test, so there is no loop.
            if (sharedPreferences.getBoolean(key, false) && appSettings.getEnabledLanguages().length==0)
            {
                CheckBoxPreference pref_autolang = (CheckBoxPreference)findPreference(key);
                if (null!=pref_autolang)
                {
                    String msg = getString(R.string.no_enabled_languages_toast, getString(R.string.no_enabled_languages_title), getString(R.string.preferences_language_available_title));
                    toaster.info(msg);
                    mainThreadPoster.setCheckedOnUiThread(pref_autolang, false);
                }
            }
        }
        else
        if (key.equals("voice.mp3"))
        {
            boolean mp3Enabled = sharedPreferences.getBoolean(key, false);
            System.out.println("aki.70=");
            // When requestStoragePermissions returns false, the box is unchecked. The same 7009
            // request code is matched in onActivityResult. The resulting change arrives with false
            // and does not repeat the request.
            if (mp3Enabled && !StoragePermissions.requestStoragePermissions(this, 7009))
            {
                System.out.println("aki.71=");
                CheckBoxPreference voice_mp3_pref = (CheckBoxPreference)findPreference(key);
                if (voice_mp3_pref!=null)
                {
                    System.out.println("aki.72=");
                    mainThreadPoster.setCheckedOnUiThread(voice_mp3_pref, false);
                }
            }
        }
        else
        if (key.equals("auto.getweb.mode") || key.equals("queue.auto.download"))
        {
            // Either download-related key reschedules the app's connectivity work.
            App.scheduleConnectivity();
        }

        super.onSharedPreferenceChanged(sharedPreferences, key);

        appSettings.onChanged(key);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only results carrying request code 7009 re-apply all three purchase and permission
        // gates. Every result still reaches the superclass.
        if (requestCode==7009)
        {
            updateMp3Preference();
            updateTweetHashtagPreference();
            updateAnalyticsPreference();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Static and created lazily with the first activity instance that asks for it. Later instances
     * reuse that same helper.
     */
    static AppVersion mailUriHelper = null;

    private AppVersion getMailUriHelper()
    {
        if (mailUriHelper==null) { mailUriHelper = new AppVersion(this); }
        return mailUriHelper;
    }


    /**
     * Only ACTION_SENDTO intents have their data URI rewritten through replaceVariables. The
     * returned flag is ignored by both callers. A null action throws here, and both callers catch
     * that and report it as a failed mail send.
     */
    private boolean handleSendTo(Intent intent)
    {
        boolean needSend = false;
        // expand the variables of the mail URI
        if (intent.getAction().equals(Intent.ACTION_SENDTO))
        {
            intent.setData(Uri.parse(getMailUriHelper().replaceVariables(intent.getDataString())));
            needSend = true;
        }
        return needSend;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode)
    {
        // Mail intents are expanded and launched. Any exception, including a failed launch, is
        // shown as the send-email error instead of propagating.
        if (MailIntents.isMailIntent(intent))
        {
            try
            {
                handleSendTo(intent);
                super.startActivityForResult(intent, requestCode);
            }
            catch (Exception e)
            {
                toaster.error(getString(R.string.preferences_about_send_email_failed));
            }
        }
        else
        if (intent!=null)
        {
            // given by some preference tags
            String action = intent.getAction();
            // The custom actions below are handled in-process and never launched. Only the final
            // else branch passes the intent on to the superclass.
            if ("com.ralderel.talktext.CLEAN_CACHE".equals(action))
            {
                App.player.getWebCache().clear();
            }
            else
            if ("com.ralderel.talktext.SHRINK_DB_FULL".equals(action) || "com.ralderel.talktext.SHRINK_DB_FREE".equals(action))
            {
                AppDbHelper result = AppDbHelper.getInstance(this);
                // The FULL action passes true and the FREE action passes false to vacuum. The size
                // is then measured again and formatted the same way as in saveCacheSizes, so the
                // displayed "db.size" follows the shrink.
                result.vacuum("com.ralderel.talktext.SHRINK_DB_FULL".equals(action));
                SharedPreferences.Editor edSave = appSettings.prefs.edit();
                edSave.putString("db.size", SizeFormatter.binary(1026, "B").format(AppDbHelper.getInstance(this).getDatabaseSize(), false));
                edSave.apply();
            }
            else
            if ("com.ralderel.talktext.TWITTER_REVOKE_ACCESS".equals(action))
            {
                // The stored screen name is removed before access is revoked.
                appSettings.prefs.edit().remove("twitter.screenName").apply();
                App.tweetSender.revokeAccess();
            }
            else
            if ("com.ralderel.talktext.BACKUP_RESTORE".equals(action))
            {
                App.showBackup(this);
            }
            else
            if (Intent.ACTION_VIEW.equals(action))
            {
                final String title = getResources().getString(R.string.choose_web_browser);
                // The chooser is started only when the original intent resolves to some activity;
                // otherwise the click does nothing. The chooser re-enters this class's
                // startActivity, and unless it counts as a mail intent, it ends at the final else
                // branch and the superclass.
                Intent choice = Intent.createChooser(intent, title);
                // Verify that the intent will resolve to an activity
                if (intent.resolveActivity(getPackageManager()) != null)
                {
                    startActivity(choice);
                }
            }
            else
            {
                super.startActivityForResult(intent, requestCode);
            }
        }
        else // null
        {
            // A null intent is handed to the superclass unchanged.
            super.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void startActivity(Intent intent)
    {
        // Same mail handling as startActivityForResult, for plain starts; other intents go there.
        if (MailIntents.isMailIntent(intent))
        {
            try
            {
                handleSendTo(intent);
                super.startActivity(intent);
            }
            catch (Exception e)
            {
                toaster.error(getString(R.string.preferences_about_send_email_failed));
            }
        }
        else
        {
            // Preference clicks arrive here: the actions of their tags are handled there.
            startActivityForResult(intent, -1);
        }
    }

    @Override
    protected void onStart()
    {
        // Records the start time for the performance start trace before the superclass runs.
        AppStartTrace.setLauncherActivityOnStartTime(getClass().getName());
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onResume()
    {
        // Records the resume time for the performance start trace before the superclass runs.
        AppStartTrace.setLauncherActivityOnResumeTime(getClass().getName());
        super.onResume();
    }
}
