/*
 * Runs the PIN-based Twitter authorization screen for a request handed over through static fields.
 * The static start methods store the request and theme, then launch the activity; onCreate reads
 * them back and wires the buttons. "Go to Twitter" fetches a request token on a new thread and
 * opens the authorization URL through a browser chooser; OK verifies the typed PIN on a new thread
 * and, on success, sets result 1 and finishes. Because the request is static, only one pending
 * authorization exists at a time and a new start replaces it.
 */
package com.ralderel.twitter4android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.ralderel.cafedroid.share.Clipboard;
import com.ralderel.cafedroid.util.FileChooser;
import com.ralderel.twitter.TwitterAuthorizer;

import twitter4j.TwitterException;

public class TwitterAuthorizationActivity extends Activity
{
    private static final String TAG = TwitterAuthorizationActivity.class.getSimpleName();
    static String getTag() { return TAG;}

    /**
     * Static so the caller's object reaches the new activity instance without being put into the
     * Intent.
     */
    private static volatile TwitterAuthorizer pendingRequest = null;
    /**
     * 0 means no theme override.
     */
    private static volatile int theme = 0;

    volatile Button goToTwitterButton;
    volatile Button cancelButton;
    volatile EditText pinField;
    volatile Button okButton;

    volatile Handler handler;
    /**
     * Clipboard used to clear a PIN the user copied from the browser.
     */
    volatile Clipboard pinStore;

    public static boolean startAuthorization(Context context, TwitterAuthorizer request)
    {
        return TwitterAuthorizationActivity.startAuthorizationWithTheme(context, request, 0);
    }

    public static boolean startAuthorizationWithTheme(Context context, TwitterAuthorizer request, int theme)
    {
        // Must be set before startActivity, because onCreate reads both fields.
        TwitterAuthorizationActivity.pendingRequest = request;
        TwitterAuthorizationActivity.theme = theme;

        Intent intent = new Intent(context, TwitterAuthorizationActivity.class);
        try {
            context.startActivity(intent);
            return true;
        } catch(Exception ex) {
            Log.e(TAG, "showTwitterAuthorization", ex);
            return false;
        }
    }
    
    public static boolean startAuthorizationFromActivity(Activity activity, int requestCode, TwitterAuthorizer request)
    {
        // Starts from the given activity with no theme override.
        return startAuthorizationWithTheme(activity,request,0);
    }

    /**
     * Runs on a background thread because fetching the request token goes over the network; if
     * fetchRequestToken returns false, nothing is opened.
     */
    private Runnable launchTwitterTask = new Runnable()
    {
        @Override
        public void run()
        {
            try
            {
                if( pendingRequest.fetchRequestToken() )
                {
                    String url = pendingRequest.getAuthorizationUrl();
                    FileChooser.chooseUriForResult(TwitterAuthorizationActivity.this, 
                        getString(R.string.select_web_browser_chooser_title), 0, 
                        Uri.parse(url));
                }
            }
            catch( IllegalStateException ex )
            {
                // Besides clearing the request token, an IllegalStateException also resets the
                // authorizer; the other failures only clear the token.
                pendingRequest.clearRequestToken();
                Log.e(getTag(), "launchTwitter", ex);
                pendingRequest.reset();
            }
            catch( TwitterException ex )
            {
                pendingRequest.clearRequestToken();
                Log.e(getTag(), "launchTwitter", ex);
            }
            catch( Exception ex )
            {
                pendingRequest.clearRequestToken();
                Log.e(getTag(), "launchTwitter", ex);
            }
        }
    };

    private Runnable accessTwitterTask = new Runnable()
    {
        @Override
        public void run()
        {
            try
            {
                String pin = pinField.getText().toString();
                // If verifyPin returns false the screen stays open so the user can enter the PIN
                // again.
                if( pendingRequest.verifyPin(pin) )
                {
                    if( pinStore.hasText() )
                    {
                        // The clipboard is cleared only when its trimmed text equals the PIN, e.g.
                        // " 1234567 " against "1234567", so unrelated clipboard contents are left
                        // alone.
                        if( pin.equals(pinStore.getText().toString().trim()) )
                        {
                            pinStore.setText("");
                        }
                    }

                    // Result code 1 tells a caller that access was granted.
                    TwitterAuthorizationActivity.this.setResult(1);
                    TwitterAuthorizationActivity.this.finish();
                }
            } catch (IllegalStateException | TwitterException ex)
            {
                Log.e(TAG, "accessTwitter", ex);
            }
        }
    };

    private View.OnClickListener goToTwitterClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            new Thread(launchTwitterTask).start();
        }
    };

    private View.OnClickListener okClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            new Thread(accessTwitterTask).start();
        }
    };

    private View.OnClickListener cancelClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            TwitterAuthorizationActivity.this.finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Records the launch time for Firebase Performance before the framework onCreate runs;
        // onStart and onResume do the same for their steps.
        AppStartTrace.setLauncherActivityOnCreateTime("com.ralderel.twitter4android.TwitterAuthorizationActivity");
        super.onCreate(savedInstanceState);
        // After the process was killed the static request is gone, so there is nothing to
        // authorize here.
        if (pendingRequest == null)
        {
            // With no request there is nothing to show, so the screen closes before any layout is
            // set.
            finish();
            return;
        }
        // The theme has to be set before setContentView so the views are inflated with it.
        if (theme != 0)
        {
            setTheme(theme);
        }
        setContentView(R.layout.twitter_authorize);
        goToTwitterButton = (Button) findViewById(R.id.go_to_twitter);
        cancelButton = (Button) findViewById(R.id.cancel);
        pinField = (EditText) findViewById(R.id.edit_pin);
        okButton = (Button) findViewById(R.id.ok);

        goToTwitterButton.setOnClickListener(goToTwitterClickListener);
        cancelButton.setOnClickListener(cancelClickListener);
        okButton.setOnClickListener(okClickListener);

        handler = new Handler();
        pinStore = Clipboard.getInstance(TwitterAuthorizationActivity.this);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.ralderel.twitter4android.TwitterAuthorizationActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.ralderel.twitter4android.TwitterAuthorizationActivity");
        super.onStart();
    }

}
