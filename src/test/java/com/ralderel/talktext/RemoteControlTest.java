/*
 * Tests remote control from end to end under Robolectric. A channel on the RabbitMQ broker plays
 * the pairing server. setUp binds a fresh queue to the talktext.auth exchange. confirm reads the
 * token the phone sends there and publishes the browser's name to the exchange named after the
 * token. publish sends commands the same way, with the command in the message type. One PushServer
 * serves the whole class and takes the app's push traffic through the fcm.lanUrl property. The
 * tests cover pairing by scan and by paste, a pairing that replaces an earlier one, and a key
 * agreement by push that carries encrypted commands and statuses.
 */
package com.ralderel.talktext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.BuiltinExchangeType;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.GetResponse;
import com.ralderel.audible.R;
import com.ralderel.cafedroid.referrer.ReferrerReceiver;
import com.ralderel.cafecore.crypto.AgreedKey;
import com.ralderel.cafecore.crypto.simple.SimpleAbstractCipher;
import com.ralderel.cafecore.crypto.simple.SimpleCipher;
import com.ralderel.cafecore.crypto.simple.SimpleKeyAgreement;
import com.ralderel.cafecore.crypto.simple.SimpleSymetricCipher;
import com.ralderel.cafecore.util2.Base91;
import com.ralderel.firebase.fcm.HttpFcmPush;
import com.ralderel.firebase.fcm.standin.PushServer;
import com.ralderel.talktext.fcm.RemoteInstanceIDService;
import com.ralderel.talktext.fcm.RemoteLinkSession;
import com.ralderel.talktext.fcm.RemoteMessagingService;
import com.ralderel.talktext.speech.TalkPlayer;
import com.ralderel.talktext.ui.RemoteActivity;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * Remote control from a browser: the pairing server's and the browser's parts are played here,
 * against the RabbitMQ broker on this machine and the stand-in push server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class RemoteControlTest
{
    /**
     * The browser side's fixed 16-byte initialisation vector; the test's cipher uses it both to
     * encrypt commands and to decrypt the phone's status pushes.
     */
    private static final byte[] IV = {0, 1, 2, 3, 4, 5, 6, 7, 0, 1, 2, 3, 4, 5, 6, 7};
    private static PushServer pushServer;

    private Application app;
    private Channel broker;
    private String authQueue;

    @BeforeClass
    public static void startPushServer() throws Exception
    {
        pushServer = new PushServer(0);
        // The property gives the app the push server's address, and it is set once before any test
        // runs.
        System.setProperty("fcm.lanUrl", pushServer.getUrl());
    }

    @AfterClass
    public static void stopPushServer()
    {
        pushServer.stop();
    }

    /**
     * Each test's App gets its own RabbitService; the pairing server listens on talktext.auth.
     */
    @Before
    public void setUp() throws Exception
    {
        // App keeps rabbit in a static field that outlives each test's application, so it is
        // cleared by reflection before each test.
        Field rabbit = App.class.getDeclaredField("rabbit");
        rabbit.setAccessible(true);
        rabbit.set(null, null);
        app = RuntimeEnvironment.getApplication();
        ConnectionFactory factory = new ConnectionFactory();
        // The test connects to the same broker URL the app reads from App.getRemoteConfig.
        factory.setUri(App.getRemoteConfig(app).getAmqpUrl());
        broker = factory.newConnection().createChannel();
        broker.exchangeDeclare("talktext.auth", BuiltinExchangeType.DIRECT, false);
        // queueDeclare with no arguments makes a server-named, exclusive, auto-deleted queue, so
        // each test reads only tokens sent during that test.
        authQueue = broker.queueDeclare().getQueue();
        // An empty binding key on the direct exchange receives what is published there with an
        // empty routing key.
        broker.queueBind(authQueue, "talktext.auth", "");
    }

    /**
     * Waits for a condition, running the main looper only when idle is set: the engine finishes
     * its sentences there.
     */
    private static void waitFor(Callable<Boolean> condition, boolean idle) throws Exception
    {
        // There is a ten-second deadline; the assertion fails the test instead of looping forever.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call())
        {
            assertTrue("timed out", System.currentTimeMillis() < end);
            if (idle) shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * The pairing server's part: it takes the token the phone sends and confirms it with the
     * browser's name.
     */
    private void confirm(String token, String browser) throws Exception
    {
        GetResponse sent;
        long end = System.currentTimeMillis() + 10000;
        // basicGet with auto-ack removes the message as it reads it; polling repeats every 10 ms
        // until the deadline.
        while ((sent = broker.basicGet(authQueue, true)) == null)
        {
            assertTrue("no token sent", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
        // The body must be exactly the token, so any trimming or changing by the phone shows up
        // here.
        assertEquals(token, new String(sent.getBody(), StandardCharsets.UTF_8));
        assertNotNull(sent.getProps().getCorrelationId());
        publish(token, "/auth", browser);
    }

    private void publish(String token, String topic, String body) throws Exception
    {
        // The exchange is the token and the routing key is empty; the topic travels in the message
        // type and the body is UTF-8.
        broker.basicPublish(token, "", new AMQP.BasicProperties.Builder().type(topic).build(), body.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Reads a text aloud, the engine's first sentence left unfinished.
     */
    private static ShadowTextToSpeech startReading(TalkPlayer player, Activity activity) throws Exception
    {
        player.attach(activity, new Handler(Looper.getMainLooper()));
        // The text holds four sentences in two paragraphs, so commands such as next sentence have
        // somewhere to go.
        player.startPlayback(0, null, null, "Title", "One. Two. Three.\n\nFour.", 0);
        player.playTrack();
        final ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The shadow engine is told by hand that it is ready, which lets the player start
        // speaking.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // The looper is not run here, so the first sentence is spoken but its completion never
        // arrives.
        waitFor(() -> tts.getSpokenTextList().size() == 1, false);
        return tts;
    }

    @Test
    public void aScannedPairingLetsTheBrokerDriveThePlayer() throws Exception
    {
        ResolveInfo scanner = new ResolveInfo();
        scanner.activityInfo = new ActivityInfo();
        scanner.activityInfo.packageName = "com.google.zxing.client.android";
        scanner.activityInfo.name = "CaptureActivity";
        // Registers an activity for the scan intent, so the scan button finds an app to start.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("com.google.zxing.client.android.SCAN"), scanner);
        final RemoteActivity activity = Robolectric.buildActivity(RemoteActivity.class).setup().get();

        // The scanner app reads the browser's code.
        activity.findViewById(R.id.scan_qr_code).performClick();
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        // nanoTime makes the token unique per run, so no exchange from an earlier run is reused.
        String token = "pair-" + System.nanoTime();
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", token));
        confirm(token, "Firefox");
        final TextView browser = activity.findViewById(R.id.browser);
        // The browser's name reaches the view only through main-looper tasks, so this wait runs
        // the looper.
        waitFor(() -> "Firefox".equals(browser.getText().toString()), true);
        assertTrue(App.isPaired(app));

        final TalkPlayer player = App.getRabbit(app).player;
        final ShadowTextToSpeech tts = startReading(player, activity);
        // The command goes to the exchange named after the token; the player is expected to move
        // on to "Two."
        publish(token, "/next_sentence", "");
        waitFor(() -> tts.getSpokenTextList().contains("Two."), false);
        publish(token, "/pause", "");
        waitFor(() -> player.getState() == TalkPlayer.PlayState.PAUSED && !player.isSpeechPlaying(), false);
        // Starting from volume 5, one volume_up must give exactly 6.
        player.getVolumeControl().setVolume(5);
        publish(token, "/volume_up", "");
        waitFor(() -> player.getVolumeControl().getVolume() == 6, false);

        activity.findViewById(R.id.revoke_pairing).performClick();
        waitFor(() -> !App.isPaired(app), true);

        // A token pasted from the browser: a long press on the scan button pairs with it.
        String pasted = "pair-" + System.nanoTime();
        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setText(" " + pasted + "\n");
        // performLongClick returns true only when a long-click listener handled the press.
        assertTrue(activity.findViewById(R.id.scan_qr_code).performLongClick());
        confirm(pasted, "Chromium");
        waitFor(() -> "Chromium".equals(browser.getText().toString()), true);
        // Shutting the service down keeps its connection from reaching the next test.
        App.shutdownRabbit(app);
    }

    @Test
    public void aNewPairingClosesThePreviousOne() throws Exception
    {
        String first = "pair-" + System.nanoTime();
        // Pairs through App.connectRabbit directly, with no activity involved.
        App.connectRabbit(app, first);
        confirm(first, "Firefox");
        waitFor(() -> App.isRemoteEnabled(app), true);
        String second = "pair-" + System.nanoTime();
        App.connectRabbit(app, second);
        confirm(second, "Chromium");
        waitFor(() -> "Chromium".equals(App.getPairedBrowser(app)), false);

        // The first browser's commands reach no queue any more: the broker returns them.
        final AtomicInteger returned = new AtomicInteger();
        broker.addReturnListener(r -> returned.incrementAndGet());
        broker.confirmSelect();
        // The publish is marked mandatory, so the broker returns it if no queue takes it. With
        // publisher confirms on, waitForConfirmsOrDie waits until the broker has handled it, and
        // the return comes before the ack, so the count is final when the wait ends.
        broker.basicPublish(first, "", true, new AMQP.BasicProperties.Builder().type("/stop").build(), new byte[0]);
        broker.waitForConfirmsOrDie(10000);
        assertEquals(1, returned.get());
        App.shutdownRabbit(app);
    }

    /**
     * The data holds key and value pairs in turn; an odd count would throw at data[i + 1]. The
     * message is handed straight to onMessageReceived, with no push delivery in between.
     */
    private static void deliver(RemoteMessagingService service, String... data)
    {
        Bundle extras = new Bundle();
        for (int i = 0; i < data.length; i += 2)
        {
            extras.putString(data[i], data[i + 1]);
        }
        service.onMessageReceived(new RemoteMessage(extras));
    }

    @Test
    public void aBrowserAgreesAKeyAndSendsEncryptedCommands() throws Exception
    {
        String token = "pair-" + System.nanoTime();
        App.connectRabbit(app, token);
        confirm(token, "Firefox");
        waitFor(() -> App.isRemoteEnabled(app), true);

        // A new push token registers under the pairing code.
        String device = FirebaseInstanceId.getInstance().getToken();
        // Refreshing the token registers the device token under the pairing code, and the browser
        // client then reads it back by that code.
        Robolectric.setupService(RemoteInstanceIDService.class).onTokenRefresh();
        HttpFcmPush browserPush = new HttpFcmPush("key=browser", pushServer.getUrl(), true);
        assertEquals(device, browserPush.queryToken(token).token);

        // The browser logs in with its half of the agreement; the phone's half comes back.
        String browser = "browser-" + System.nanoTime();
        // The browser registers its own device under a code made from its name, so the phone's
        // status pushes end up in its inbox.
        browserPush.registerToken(new Date(), "qr-" + browser, browser);
        // The browser's half of the agreement: a prime p, generator 2, a secret a from next(g, p -
        // g), and a public value g^a mod p.
        BigInteger p = SimpleAbstractCipher.probablePrime(256, BigInteger.ONE, BigInteger.ONE.shiftLeft(256));
        BigInteger g = BigInteger.valueOf(2);
        BigInteger a = SimpleAbstractCipher.next(g, p.subtract(g));
        RemoteMessagingService service = Robolectric.setupService(RemoteMessagingService.class);
        // Login carries p, g and the public value in Base91, plus the browser's name that was
        // registered for pushes.
        deliver(service, "command", "login", "p", Base91.encodeToString(p.toByteArray()), "g", Base91.encodeToString(g.toByteArray()),
                "A", Base91.encodeToString(g.modPow(a, p).toByteArray()), "name", browser);
        // After login, the key read back under the pairing code carries the phone's public half B.
        AgreedKey phone = browserPush.queryToken(token);
        // The browser's cipher combines p, g, its secret a and the phone's B, using AES-CBC with
        // PKCS5 padding and Base91 text, so what it encrypts is what the phone's session decrypts.
        SimpleCipher cipher = SimpleCipher.getInstance(SimpleKeyAgreement.getInstance(p, g, SimpleSymetricCipher.CipherMode.AesCbcPkcs5Padding),
                a.toByteArray(), phone.B, IV, SimpleCipher.Mode.Base91, SimpleCipher.SYMETRIC_SAFE_KEY_BITS);

        TalkPlayer player = App.player;
        ShadowTextToSpeech tts = startReading(player, Robolectric.buildActivity(Activity.class).setup().get());
        // Commands sent by push are encrypted and carry no leading slash, unlike the broker
        // topics.
        deliver(service, "command", cipher.encrypt("next_sentence"));
        waitFor(() -> tts.getSpokenTextList().contains("Two."), false);
        deliver(service, "command", cipher.encrypt("pause"));
        // The check comes straight after delivery with no waiting, so the command is applied
        // within onMessageReceived.
        assertEquals(TalkPlayer.PlayState.PAUSED, player.getState());
        player.getVolumeControl().setVolume(5);
        deliver(service, "command", cipher.encrypt("volume_up"));
        assertEquals(6, player.getVolumeControl().getVolume());

        // Each command's status goes back to the browser, encrypted.
        List<JsonObject> inbox = pushServer.received(browser);
        // The last push received is the latest status; both its command and its state fields are
        // encrypted with the agreed key.
        JsonObject status = inbox.get(inbox.size() - 1).getAsJsonObject("data");
        assertEquals("status", cipher.decrypt(status.get("command").getAsString()));
        assertEquals("PAUSED", cipher.decrypt(status.get("state").getAsString()));

        // A push wakes a dropped connection; the status with the text goes to the browser.
        App.getRabbit(app).disconnect();
        // The plain "/connect" push should reconnect before onMessageReceived returns, since the
        // connection is checked right after it.
        deliver(service, "command", "/connect");
        assertTrue(App.getRabbit(app).isConnected());
        inbox = pushServer.received(browser);
        status = inbox.get(inbox.size() - 1).getAsJsonObject("data");
        // The status sent after reconnecting carries the text that is being read, encrypted like
        // the other fields.
        assertTrue(cipher.decrypt(status.get("text").getAsString()).startsWith("One. Two."));

        // A referral comes in plain: the friend who invited is kept.
        deliver(service, "command", "referrer", "id", "friend-7");
        // The referral arrives unencrypted, and its id is stored in ReferrerReceiver's
        // preferences.
        assertEquals("friend-7", ReferrerReceiver.getPreferences(app).getString("referrer", null));

        // The agreement survives a restart.
        assertTrue(new RemoteLinkSession(app).isReady());
        assertEquals("play", new RemoteLinkSession(app).decrypt(cipher.encrypt("play")));
        App.shutdownRabbit(app);
    }
}
