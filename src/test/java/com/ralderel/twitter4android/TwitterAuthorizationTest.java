/*
 * Robolectric tests of the Twitter PIN authorization: a request started from a host activity opens
 * the PIN screen, and the test fetches the sign-in page, reads the PIN from it, types it in and
 * checks that the access token is stored, reused by a later request and forgotten on reset.
 * prepare, enterPin and waitFor are public static so that other tests can drive the same flow.
 * setUp builds a fresh request over the "twitter" preferences before each test, and the last test
 * clears the screen's static pending request to act as a new process.
 */
package com.ralderel.twitter4android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.EditText;

import com.ralderel.cafedroid.preference.TolerantSharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.twitter.TwitterApiServer;

@RunWith(RobolectricTestRunner.class)
public class TwitterAuthorizationTest
{
    /**
     * Wraps the "twitter" shared preferences; the tests read the stored access token from here.
     */
    private TolerantSharedPreferences prefs;
    private TwitterAuthRequest request;

    @Before
    public void setUp() throws Exception
    {
        prepare(RuntimeEnvironment.getApplication());
        prefs = new TolerantSharedPreferences(RuntimeEnvironment.getApplication().getSharedPreferences("twitter", 0), 0);
        request = TwitterAuthRequest.create(RuntimeEnvironment.getApplication(), 0, prefs, null);
    }

    /** The stand-in Twitter server, and a browser as the phone has one. */
    public static void prepare(Application app) throws Exception
    {
        TwitterApiServer.shared();
        // A browser that opens http links, as the phone has.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        // Registers an activity for ACTION_VIEW on http links, so the intent the PIN screen sends
        // to a browser resolves.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);
    }

    /** Goes through the PIN screen that the host started, as its user would; returns the screen. */
    public static Activity enterPin(Activity host, String screenName) throws Exception
    {
        // The host must already have started the PIN screen, for example through connect(true);
        // waitFor polls until it has.
        Intent started = waitFor(() -> shadowOf(host).getNextStartedActivity());
        assertEquals(TwitterAuthorizationActivity.class.getName(), started.getComponent().getClassName());
        final Activity screen = Robolectric.buildActivity(TwitterAuthorizationActivity.class, started).setup().get();

        screen.findViewById(R.id.go_to_twitter).performClick();
        Intent chooser = waitFor(() -> shadowOf(screen).getNextStartedActivity());
        // The chooser wraps the real view intent, whose data is the sign-in page's address.
        Intent browse = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The browser shows Twitter's sign-in; the user signs in and reads the PIN.
        String page = new String(new URL(browse.getData() + "&screen_name=" + screenName).openStream().readAllBytes(), "UTF-8");
        Matcher pin = Pattern.compile("<code id=\"pin\">(\\d+)</code>").matcher(page);
        // The PIN is the digits inside the element with id "pin"; the page is printed if none is
        // found.
        assertTrue(page, pin.find());

        ((EditText) screen.findViewById(R.id.edit_pin)).setText(pin.group(1));
        screen.findViewById(R.id.ok).performClick();
        // isFinishing gives true or false, and false is mapped to null so waitFor keeps polling.
        waitFor(() -> screen.isFinishing() ? true : null);
        return screen;
    }

    /**
     * Idles the main looper and calls the condition up to 600 times, 50 ms apart, about 30
     * seconds; the first non-null result is returned, null means not yet, and the timeout throws
     * AssertionError.
     */
    public static <T> T waitFor(Callable<T> condition) throws Exception
    {
        for( int i = 0; i < 600; i++ )
        {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.call();
            if( value != null )
            {
                return value;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    @Test
    public void pinScreenStoresTheAccessToken() throws Exception
    {
        Activity host = Robolectric.setupActivity(Activity.class);
        request.setActivity(host);
        // With nothing stored, connect(true) returns false and starts the PIN screen on the host,
        // which enterPin then picks up.
        assertFalse(request.connect(true));
        Activity screen = enterPin(host, "reader");

        assertEquals(1, shadowOf(screen).getResultCode());
        assertNotNull(prefs.getString("accessToken", null));
        // A later start finds the stored access and connects as that user.
        TwitterAuthRequest later = TwitterAuthRequest.create(RuntimeEnvironment.getApplication(), 0, prefs, null);
        // connect(false) succeeds from the stored token alone, with no PIN screen.
        assertTrue(later.connect(false));
        assertEquals("reader", later.getTwitter().getScreenName());

        // Revoking forgets the stored access.
        assertTrue(later.reset());
        assertNull(prefs.getString("accessToken", null));
        // After reset, the same request cannot connect without a new PIN.
        assertFalse(later.connect(false));
    }

    @Test
    public void pinScreenRestoredInANewProcessCloses() throws Exception
    {
        // a new process: the request that started the screen is gone
        java.lang.reflect.Field pending = TwitterAuthorizationActivity.class.getDeclaredField("pendingRequest");
        pending.setAccessible(true);
        // pendingRequest is static, so setting it with a null instance clears it for the whole
        // class.
        pending.set(null, null);
        // Built without an intent, like a screen restored with no request behind it; it must
        // finish at once.
        Activity screen = Robolectric.buildActivity(TwitterAuthorizationActivity.class).setup().get();
        assertTrue(screen.isFinishing());
    }
}
