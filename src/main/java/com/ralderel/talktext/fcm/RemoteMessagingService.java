/*
 * Handles every push message that reaches the phone and turns it into player actions. A plain
 * "/connect" command is handled first and only reconnects the remote link. Other messages are
 * decrypted through the shared RemoteLinkSession unless they are a login or referrer or no key is
 * agreed yet. The switch then maps each command to a TalkPlayer call, logs an analytics event, and
 * usually answers with player.sendStatus so the remote side sees the new state. Decoding and
 * crypto failures are logged, reported to analytics and answered with player.sendError. The
 * remaining overrides only trace lifecycle calls.
 */
package com.ralderel.talktext.fcm;

import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ralderel.cafecore.logging.Logger2;
import com.ralderel.cafecore.build.BuildFlags;
import com.ralderel.cafecore.util2.Base91;
import com.ralderel.cafecore.util2.CodecException;
import com.ralderel.cafecore.util2.Exceptions;
import com.ralderel.cafedroid.telemetry.EventLogger;
import com.ralderel.cafedroid.telemetry.Telemetry;
import com.ralderel.talktext.App;
import com.ralderel.talktext.speech.TalkPlayer;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URISyntaxException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RemoteMessagingService extends FirebaseMessagingService
{
    private final static String logTag = RemoteMessagingService.class.getSimpleName();
    private final static Logger2 logger = Logger2.getLogger(RemoteMessagingService.class);
    private final static boolean debug = BuildFlags.isDebug();

    /**
     * Both are read from the App statics once, when the service instance is created; later
     * reassignment of those fields is not seen by this instance.
     */
    public final TalkPlayer player = App.player;
    public final RemoteLinkSession session = App.remoteLinkSession;
    /**
     * Refreshed on every message after Telemetry.init, and used by the catch block below.
     */
    private volatile EventLogger analytics;

    public RemoteMessagingService()
    {
        if (debug) System.out.println("MyFirebaseMessagingService.MyFirebaseMessagingService");
    }
    @Override
    public void onMessageReceived(RemoteMessage message)
    {
        try
        {
            super.onMessageReceived(message);
            // Telemetry is initialised before the logger is fetched, since getEventLogger is read
            // right after.
            Telemetry.init(this);
            Map<String, String> data = message.getData();
            analytics = Telemetry.getEventLogger();
            // Checked before any decryption, so "/connect" always arrives in plain text, and it
            // returns without reaching the switch whatever happens inside.
            if ("/connect".equals(data.get("command")))
            {
                try
                {
                    if (App.isRemoteEnabled(this))
                    {

                        // When connectRemote reports true the full status is pushed, otherwise
                        // only the short status. Nothing is sent when remote control is disabled.
                        if (App.connectRemote(this, null))
                        {
                            player.sendFullStatus();
                        }
                        else
                        {
                            player.sendStatus();
                        }
                    }
                }
                catch (URISyntaxException | KeyManagementException | IOException | TimeoutException ex) { ex.printStackTrace(); }
                return;
            }

            // The debug dump lists the raw, still encrypted fields as they arrived.
            if (debug)
            {
                System.out.println("msg.ttl= " + message.getTtl());
                System.out.println("msg.id=  " + message.getMessageId());
                System.out.println("msg.key= " + message.getCollapseKey());
                int i = 0;
                for(Map.Entry e : message.getData().entrySet())
                {
                    System.out.println("msg.entry." + (i++) + "." + e.getKey() + "=" + e.getValue());
                }
                System.out.println("msg.=  " + message.toString());

                RemoteMessage.Notification notification = message.getNotification();
                if (notification != null)
                {
                    String notificationTitle = notification.getTitle();
                    String notificationBody = notification.getBody();
                    String notificationIcon = notification.getIcon();

                    System.out.println("msg.notification.title= " + notificationTitle);
                    System.out.println("msg.notification.body=  " + notificationBody);
                    System.out.println("msg.notification.icon=  " + notificationIcon);
                }
            }

            String cmd = data.get("command");

            // A missing command field ends handling without any reply.
            if (cmd == null)
            {
                Log.d(logTag, "null command");
                return;
            }
            else
            {
                // A login carries the key material and a referrer is never encrypted, so both are
                // read as-is, as is everything before a key exists. For example, once paired, a
                // message {command: <cipher text>, body: <cipher text>} is decrypted and cmd
                // becomes "play".
                if(cmd.equalsIgnoreCase("login") ||
                   cmd.equalsIgnoreCase("referrer") ||
                   !session.isReady())
                {
                    // use data as-is
                }
                else
                {
                    // decrypt
                    data = session.decryptMap(data);

                    // decrypted command:
                    cmd = data.get("command");
                }
                // If decryption leaves no command, the switch below throws NullPointerException,
                // which the catch at the end handles.
                if(debug) System.out.println("command=" + cmd);
            }

            // handle the command
            switch (cmd)
            {
                // Command names match case-sensitively. A command with no case here does nothing
                // and gets no reply.
                case "referrer":
                {
                    String id = data.get("id");
                    String voucher = data.get("voucher");
                    // Only id is passed on. This case sends no status reply.
                    App.setReferrer(id);
                    analytics.event("messaging", "cmd", cmd)
                            .send();
                }
                break;
                case "login":
                {
                    // p and g go through the "UTF-8" form of Base91.decode and then the signed
                    // byte-array constructor of BigInteger, while A is decoded to raw bytes for
                    // store.
                    String p = data.get("p");
                    BigInteger bigP = new BigInteger(Base91.decode(p, "UTF-8"));
                    String g = data.get("g");
                    BigInteger bigG = new BigInteger(Base91.decode(g, "UTF-8"));
                    String A = data.get("A");
                    String name = data.get("name");
                    byte[] byteA = Base91.decode(A);
                    // store persists the key, rebuilds the cipher and registers with the push
                    // server, all before the status reply below is sent.
                    session.store(bigP, bigG, byteA, name);
                    analytics.event("messaging", "cmd", cmd)
                           .send();
                    player.sendStatus();
                }
                break;
                case "load":
                {
                    String txt = data.get("body");
                    // Without a body nothing is opened, logged or sent back.
                    if (txt != null)
                    {
                        player.openReader(null, "", txt);
                        analytics.event("messaging", "cmd", cmd)
                               .send();
                        player.sendStatus();
                    }
                }
                break;
                case "play": // no text = continue
                {
                    String txt = data.get("body");
                    if (txt != null)
                    {
                        player.openPlayer(null, "", txt);
                    }
                    else
                    {
                        player.playTrack();
                    }
                    analytics.event("messaging", "cmd", cmd)
                           .send();
                    player.sendStatus();
                }
                break;
                case "pause":
                {
                    // Toggles on the current state: PAUSED resumes, and any other state, including
                    // a stopped player, calls pause.
                    if (player.getState() == TalkPlayer.PlayState.PAUSED) player.resume();
                    else player.pause();
                    analytics.event("messaging", "cmd", cmd)
                           .send();
                    player.sendStatus();
                }
                break;
                case "stop":
                {
                    player.stop();
                    analytics.event("messaging", "cmd", cmd)
                           .send();
                    player.sendStatus();
                }
                break;
                case "keep":
                {
                    player.keepCurrent();
                    analytics.event("messaging", "cmd", cmd)
                           .send();
                    player.sendStatus();
                }
                break;
                case "prev_paragraph":
                {
                    // The flag selects the step: false moves by paragraph and true by sentence,
                    // the same as for next below.
                    player.previous(false);
                    analytics.event("messaging", "cmd", cmd)
                           .send();
                    player.sendStatus();
                }
                break;
                case "prev_sentence":
                {
                    player.previous(true);
                    analytics.event("messaging", "cmd", cmd)
                           .send();
                    player.sendStatus();
                }
                break;
                case "next_sentence":
                {
                    player.next(true);
                    analytics.event("messaging", "cmd", cmd)
                           .send();
                    player.sendStatus();
                }
                break;
                case "next_paragraph":
                {
                    player.next(false);
                    analytics.event("messaging", "cmd", cmd)
                           .send();
                    player.sendStatus();
                }
                break;
                case "add_first":
                case "add_last":
                {
                    String txt = data.get("body");
                    // An empty or missing body adds nothing, but the status is still sent back.
                    if (txt != null && !txt.isEmpty())
                    {
                        // The last argument is true only for add_first, which puts the text at the
                        // front of the queue rather than the end.
                        player.openQueue(null, "", txt, cmd.equals("add_first"));
                        // fetchArticle(false) runs after queuing, while the download command calls
                        // it with true.
                        player.fetchArticle(false);
                        analytics.event("messaging", "cmd", cmd)
                               .send();
                    }
                    player.sendStatus();
                }
                break;
                case "volume_up":
                {
                    // Adjusts the volume by one step up or down through the player's volume
                    // control.
                    player.getVolumeControl().adjustVolume(+1);
                    analytics.event("messaging", "cmd", cmd)
                           .send();
                    player.sendStatus();
                }
                break;
                case "volume_down":
                {
                    player.getVolumeControl().adjustVolume(-1);
                    analytics.event("messaging", "cmd", cmd)
                           .send();
                    player.sendStatus();
                }
                break;
                case "fork":
                {
                    // fork calls forwardQueue, while forward calls forward.
                    player.forwardQueue();
                    analytics.event("messaging", "cmd", cmd)
                           .send();
                    player.sendStatus();
                }
                break;
                case "forward":
                {
                    player.forward();
                    analytics.event("messaging", "cmd", cmd)
                           .send();
                    player.sendStatus();
                }
                break;
                case "download":
                {
                    player.fetchArticle(true);
                    analytics.event("messaging", "cmd", cmd)
                           .send();
                    player.sendStatus();
                }
                break;
                case "tweet":
                {
                    // Only records the event and replies with the status; no player action is
                    // taken.
                    analytics.event("messaging", "cmd", cmd)
                            .send();
                    player.sendStatus();
                }
                break;
            }
        }
        catch (NullPointerException | InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidAlgorithmParameterException | UnsupportedEncodingException | BadPaddingException | IllegalBlockSizeException | InvalidKeySpecException | CodecException | NoSuchProviderException ex)
        {
            // Covers decoding failures of p, g or A, crypto failures from decryptMap or store, and
            // null values, such as a missing p or a null decrypted command.
            Log.w(logTag, "", ex);
            // The event carries the exception message and a description of its cause, and the
            // remote side gets the error reply from sendError.
            analytics.event("messaging", "cmd", ex.getMessage(), Exceptions.describe(ex.getCause()))
                   .send();
            player.sendError();
        }
    }
    /**
     * This and the overrides below only print their name in debug builds and then call the
     * superclass unchanged.
     */
    @Override
    public void onDeletedMessages()
    {
        if (debug) System.out.println("MyFirebaseMessagingService.onDeletedMessages");
        super.onDeletedMessages();
    }
    @Override
    public void onMessageSent(String msgId)
    {
        if (debug) System.out.println("MyFirebaseMessagingService.onMessageSent=" + msgId);
        super.onMessageSent(msgId);
    }
    @Override
    public void onSendError(String msgId, Exception exception)
    {
        if (debug) System.out.println("MyFirebaseMessagingService.onSendError=" + msgId);
        if (debug) System.out.println("MyFirebaseMessagingService.onSendError=" + exception);

        super.onSendError(msgId, exception);
    }

    @Override
    public void onCreate()
    {
        if (debug) System.out.println("MyFirebaseMessagingService.onCreate");
        super.onCreate();
    }
    @Override
    public void onDestroy()
    {
        if (debug) System.out.println("MyFirebaseMessagingService.onDestroy");
        super.onDestroy();
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        if (debug) System.out.println("MyFirebaseMessagingService.onConfigurationChanged=" + newConfig);
        super.onConfigurationChanged(newConfig);
    }
    @Override
    public void onLowMemory()
    {
        if (debug) System.out.println("MyFirebaseMessagingService.onLowMemory");
        super.onLowMemory();
    }
    @Override
    public void onTrimMemory(int level)
    {
        if (debug) System.out.println("MyFirebaseMessagingService.onTrimMemory=" + level);
        super.onTrimMemory(level);
    }
    @Override
    public boolean onUnbind(Intent intent)
    {
        if (debug) System.out.println("MyFirebaseMessagingService.onUnbind");
        return super.onUnbind(intent);
    }
    @Override
    public void onRebind(Intent intent)
    {
        if (debug) System.out.println("MyFirebaseMessagingService.onRebind");
        super.onRebind(intent);
    }
    @Override
    public void onTaskRemoved(Intent rootIntent)
    {
        if (debug) System.out.println("MyFirebaseMessagingService.onTaskRemoved");
        super.onTaskRemoved(rootIntent);
    } 
    @Override
    protected void dump(FileDescriptor fd, PrintWriter writer, String[] args)
    {
        if (debug) System.out.println("MyFirebaseMessagingService.dump");
        super.dump(fd, writer, args);
    }
}
