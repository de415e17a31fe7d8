/*
 * Receives Firebase push-token refreshes and gives each new token to the shared
 * App.remoteLinkSession, which registers it with the push server along with any agreed key values.
 * A failed registration is only logged and nothing here retries it, so the server record next
 * changes on a later refresh or when the session stores a new login.
 */
package com.ralderel.talktext.fcm;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.ralderel.cafecore.build.BuildFlags;
import com.ralderel.cafecore.logging.Logger2;
import com.ralderel.talktext.App;

import java.io.IOException;

public class RemoteInstanceIDService extends FirebaseInstanceIdService
{
    private final static String logTag = RemoteInstanceIDService.class.getSimpleName();
    private final static Logger2 logger = Logger2.getLogger(RemoteInstanceIDService.class);
    private final static boolean debug = BuildFlags.isDebug();

    public RemoteInstanceIDService()
    {
        // The constructor and the lifecycle hooks only print a trace when BuildFlags reports a
        // debug build, then defer to the superclass.
        if (debug) System.out.println("MyFirebaseInstanceIDService.MyFirebaseInstanceIDService");
    }
    @Override
    public void onCreate()
    {
        if (debug) System.out.println("MyFirebaseInstanceIDService.onCreate");
        super.onCreate();
    }
    @Override
    public void onDestroy()
    {
        if (debug) System.out.println("MyFirebaseInstanceIDService.onDestroy");
        super.onDestroy();
    }
    @Override
    public void onTokenRefresh()
    {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        Log.d(logTag, "Refreshed token: " + refreshedToken);
        if (debug) System.out.println("MyFirebaseInstanceIDService.onTokenRefresh=" + refreshedToken);
        try
        {
            // App.remoteLinkSession must already exist when the platform calls this. register
            // takes the session lock, so it waits for any store or send that is in progress.
            App.remoteLinkSession.register(refreshedToken);
        }
        catch (IOException ex)
        {
            Log.w(logTag, "can't register the token", ex);
        }
    }
}
