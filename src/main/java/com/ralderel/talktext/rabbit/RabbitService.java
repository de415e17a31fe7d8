/*
 * Keeps one AMQP connection to the broker at host and hands its messages to the player. connect
 * declares a server-named queue, binds it to a direct exchange named by a token and consumes from
 * it. For a token that is not the stored exchange, connect also publishes the token to
 * "talktext.auth" and holds it as pendingToken until an "/auth" reply arrives on that exchange.
 * That reply stores the token in prefs as the exchange, so connectInBackground(null) reuses it
 * later, while "/revoke" or logout forget it. Callers start with connectInBackground and may block
 * on awaitConnected until connect has finished.
 */
package com.ralderel.talktext.rabbit;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.BuiltinExchangeType;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.Consumer;
import com.rabbitmq.client.Envelope;
import com.rabbitmq.client.ShutdownSignalException;
import com.ralderel.cafecore.util2.StringJoiner;
import com.ralderel.cafedroid.telemetry.EventLogger;
import com.ralderel.cafedroid.telemetry.Telemetry;
import com.ralderel.talktext.App;
import com.ralderel.talktext.speech.TalkPlayer;

import java.io.IOException;
import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.concurrent.TimeoutException;

/**
 * Turns each incoming message into a TalkPlayer action, keyed by its topic string. One lock guards
 * the channel, both tokens and the listener set.
 */
public class RabbitService implements Consumer {
    private static final String TAG = "a";

    /**
     * Private preferences that hold "exchange" and "browser", so a pairing survives a restart. The
     * constructor reads both back.
     */
    private final SharedPreferences prefs;
    private final String host;
    private final Object lock = new Object();

    /**
     * Null while unpaired or while a new token is being paired. connect clears it before
     * publishing a new token, and logout clears it too.
     */
    private volatile String exchange;
    /**
     * Token sent for pairing. An "/auth" message is accepted only if it came through the exchange
     * of this name.
     */
    private volatile String pendingToken;
    private volatile Channel channel;
    private volatile String browser = "";

    /**
     * After a successful "/auth" or a "/revoke", each listener runs on its own thread. Because
     * this is a set, adding the same Runnable twice keeps only one.
     */
    private final HashSet<Runnable> listeners = new HashSet<Runnable>();

    public final TalkPlayer player = App.player;
    protected final EventLogger analytics;

    public RabbitService(Context context, String host) {
        this.prefs = context.getSharedPreferences("RabbitService", Context.MODE_PRIVATE);
        this.host = host;
        this.exchange = prefs.getString("exchange", null);
        this.browser = prefs.getString("browser", "");

        this.analytics = Telemetry.getEventLogger();
    }

    public String getExchange() {
        return exchange;
    }

    public void connectInBackground(final String token) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The choice is made inside the thread, so a null token uses the exchange stored
                // at that moment. When both are null, connect returns before its try without
                // calling notifyAll, so an awaitConnected caller waits out its timeout.
                connect(token != null ? token : exchange);
            }
        }).start();
    }

    /**
     * Clears the channel in finally, so even a failing close (or one the broker already closed)
     * leaves the service disconnected. Calling it when already disconnected does nothing.
     */
    public void disconnect() {
        synchronized (lock) {
            if (channel != null) {
                try {
                    channel.getConnection().close();
                } catch (IOException | ShutdownSignalException e) {
                    Log.e(TAG, "stop()", e);
                } finally {
                    channel = null;
                }
            }
        }
    }

    /**
     * disconnect takes the same lock again, which is allowed because Java monitors are reentrant. The
     * stored "browser" preference is kept.
     */
    public void logout() {
        synchronized (lock) {
            disconnect();
            exchange = null;
            pendingToken = null;
            this.prefs.edit().remove("exchange").apply();
        }
    }

    /**
     * Runs entirely under the lock, so awaitConnected and isConnected block until setup finishes
     * or fails. A previous channel is closed first, and a failed one is closed too. The finally
     * block wakes waiters on both paths.
     */
    private void connect(String token) {
        synchronized (lock) {
            if (token == null && exchange == null) return;
            try {
                disconnect();
                ConnectionFactory factory = new ConnectionFactory();
                factory.setUri(host);
                // The heartbeat is in seconds (900, fifteen minutes) and the connection timeout in
                // milliseconds (60000, one minute). A channel max of 0 asks for no limit, and
                // frames are capped at 60000 bytes.
                factory.setRequestedHeartbeat(900);
                factory.setConnectionTimeout(60000);
                factory.setRequestedChannelMax(0);
                factory.setRequestedFrameMax(60000);

                // channel is set before the later steps, so if any of them throws, the disconnect
                // in the catch closes this new connection.
                channel = factory.newConnection().createChannel();

                // With no arguments the client declares a server-named, exclusive, auto-delete,
                // non-durable queue, so each connection gets a fresh queue.
                String queue = channel.queueDeclare().getQueue();

                // The binding uses an empty routing key, so on this direct exchange only messages
                // published with routing key "" reach the queue.
                channel.exchangeDeclare(token, BuiltinExchangeType.DIRECT, false);
                channel.queueBind(queue, token, "");
                String consumerTag = channel.basicConsume(queue, this);

                // A token equal to the stored exchange is a reconnect and skips the handshake.
                // Otherwise the in-memory pairing is dropped, the token becomes pending, and its
                // bytes go to "talktext.auth" with the consumer tag as the correlation id.
                if (!token.equals(exchange)) {
                    exchange = null;
                    pendingToken = token;
                    AMQP.BasicProperties props = new AMQP.BasicProperties.Builder().correlationId(consumerTag).build();
                    channel.basicPublish("talktext.auth", "", props, token.getBytes());
                }
            } catch (URISyntaxException | IOException | TimeoutException | KeyManagementException | NoSuchAlgorithmException e) {
                Log.e(TAG, "error building intent", e);
                disconnect();
            } finally {
                // This runs after both success and failure, so waiters wake and read isConnected
                // again, which is false after a failure.
                lock.notifyAll();
            }
        }
    }

    /**
     * There is only one wait, and it returns with whatever isConnected then says, after a notify,
     * the timeout or a spurious wakeup. A timeout of 0 waits until notified, and an interrupt is
     * logged and gives false. A caller arriving during connect gets in only after it finishes. It
     * returns at once on success, but after a failure it waits for the next notify or its timeout.
     */
    public boolean awaitConnected(int timeoutMillis) {
        synchronized (lock) {
            boolean connected = isConnected();
            if (!connected) {
                try {
                    lock.wait(timeoutMillis);
                    connected = isConnected();
                } catch (InterruptedException e) {
                    Log.e(TAG, "waitConnected", e);
                }
            }
            return connected;
        }
    }

    public boolean isConnected() {
        synchronized (lock) {
            try {
                // Any exception, including one from isOpen, is read as not connected.
                return channel != null && channel.isOpen();
            } catch (Exception e) {
                return false;
            }
        }
    }

    public String getBrowser() {
        return browser;
    }

    /**
     * Required by Consumer. These notifications are ignored.
     */
    @Override
    public void handleConsumeOk(String s) {

    }

    @Override
    public void handleShutdownSignal(String s, ShutdownSignalException shutdownSignalException) {

    }

    @Override
    public void handleCancelOk(String s) {

    }

    @Override
    public void handleCancel(String s) {

    }

    @Override
    public void handleRecoverOk(String s) {

    }

    @Override
    public void handleDelivery(String consumerTag, Envelope envelope, AMQP.BasicProperties properties, byte[] body) {
        // Runs on the client's delivery thread while holding the lock, so it never overlaps
        // connect, logout or another delivery. The topic is the message's AMQP type property. A
        // message with no type gives null, the switch throws NullPointerException, and the catch
        // logs it with no action and no analytics event.
        synchronized (lock) {
            String topic = properties.getType();

            try {
                switch (topic) {
                    // register handshake
                    case "/auth":
                        // Accepted only while unpaired, with a token pending, and when the message
                        // came through the exchange named by that token; any other "/auth" only
                        // reaches analytics. The body becomes browser, and both values are saved.
                        if (exchange == null && pendingToken != null && pendingToken.equals(envelope.getExchange())) {
                            browser = new String(body);
                            exchange = pendingToken;
                            prefs.edit().putString("exchange", exchange).putString("browser", browser).apply();
                            pendingToken = null;
                            player.playFeedbackSound();
                            // Listeners start on new threads so this callback does not wait for
                            // them. Iterating under the lock keeps addListener and removeListener
                            // from changing the set meanwhile.
                            for (Runnable listener : listeners) {
                                new Thread(listener).start();
                            }
                        }
                        break;

                    case "/revoke":
                        // logout closes the connection and forgets the stored exchange, and then
                        // the listeners are started as after "/auth".
                        logout();
                        player.playFeedbackSound();
                        for (Runnable listener : listeners) {
                            new Thread(listener).start();
                        }
                        break;

                    case "/load":
                        // A null body only plays the sound. Otherwise StringJoiner.decode turns
                        // the body into the URL that the player opens.
                        if (body != null) {
                            final String url = new String(StringJoiner.decode(body));
                            player.openPlayer(null, "", url);
                            player.playFeedbackSound();
                        } else {
                            player.playFeedbackSound();
                        }
                        break;

                    case "/queue_head":
                    case "/queue_tail":
                        // Both topics share this code, and the last openQueue argument is true
                        // only for "/queue_head". A null or empty body only plays the sound, and
                        // the success path plays no sound.
                        if (body != null && body.length != 0) {
                            final String url = new String(StringJoiner.decode(body));
                            player.openQueue(null, "", url, topic.equals("/queue_head"));
                            player.fetchArticle(false);
                        } else {
                            player.playFeedbackSound();
                        }
                        break;

                    case "/play":
                        player.playTrack();
                        player.playFeedbackSound();
                        break;

                    case "/pause":
                        // Acts as a toggle: it pauses while speech is playing and resumes
                        // otherwise.
                        if (player.isSpeechPlaying()) {
                            player.pause();
                        } else {
                            player.resume();
                        }
                        player.playFeedbackSound();
                        break;

                    case "/stop":
                        player.stop();
                        player.playFeedbackSound();
                        break;

                    case "/play_pause":
                        // Works like "/pause", except that when speech is not ready to resume, it
                        // starts the track instead.
                        if (player.isSpeechPlaying()) {
                            player.pause();
                        } else if (player.isSpeechReady()) {
                            player.resume();
                        } else {
                            player.playTrack();
                        }
                        player.playFeedbackSound();
                        break;

                    case "/fork":
                        player.forwardQueue();
                        player.playFeedbackSound();
                        break;

                    case "/next":
                        // Going by the four cases below, next and previous take true for sentence
                        // steps and false for paragraph steps. "/next" passes true, as
                        // "/next_sentence" does.
                        player.next(true);
                        player.playFeedbackSound();
                        break;

                    case "/keep":
                        player.keepCurrent();
                        player.playFeedbackSound();
                        break;

                    case "/prev_paragraph":
                        player.previous(false);
                        player.playFeedbackSound();
                        break;

                    case "/prev_sentence":
                        player.previous(true);
                        player.playFeedbackSound();
                        break;

                    case "/next_paragraph":
                        player.next(false);
                        player.playFeedbackSound();
                        break;

                    case "/next_sentence":
                        player.next(true);
                        player.playFeedbackSound();
                        break;

                    case "/volume_up":
                        player.getVolumeControl().adjustVolume(1);
                        player.playFeedbackSound();
                        break;

                    case "/volume_down":
                        player.getVolumeControl().adjustVolume(-1);
                        player.playFeedbackSound();
                        break;

                    case "/download":
                        player.fetchArticle(true);
                        player.playFeedbackSound();
                        break;

                    case "/download_all":
                        player.startQueue();
                        player.playFeedbackSound();
                        break;

                    case "/forward":
                        player.forward();
                        player.playFeedbackSound();
                        break;

                    case "/tweet":
                        player.playFeedbackSound();
                        break;

                    case "/loop_off":
                        player.setLoopMode(TalkPlayer.LoopMode.LoopOff);
                        player.playFeedbackSound();
                        break;

                    case "/loop_on":
                        player.setLoopMode(TalkPlayer.LoopMode.LoopOn);
                        player.playFeedbackSound();
                        break;

                    case "/loop_fwd":
                        player.setLoopMode(TalkPlayer.LoopMode.Advance);
                        player.playFeedbackSound();
                        break;

                    case "/loop_one":
                        player.setLoopMode(TalkPlayer.LoopMode.LoopOne);
                        player.playFeedbackSound();
                        break;

                    case "/shuffle":
                        player.setLoopMode(TalkPlayer.LoopMode.Shuffle);
                        player.playFeedbackSound();
                        break;

                    default:
                }

                // Unknown topics also reach this call. replace removes every slash, so
                // "/play_pause" is sent as "play_pause".
                analytics.event("rabbit", "cmd", topic.replace("/", "")).send();
            } catch (Exception e) {
                // Failures from the player or from analytics are only logged with the topic, so
                // they never propagate out of this callback.
                Log.e(TAG, topic, e);
            }
        }
    }

    /**
     * Takes the lock, so an add waits for any delivery that is in progress.
     */
    public void addListener(Runnable runnable) {
        synchronized (lock) {
            listeners.add(runnable);
        }
    }

    public void removeListener(Runnable runnable) {
        synchronized (lock) {
            listeners.remove(runnable);
        }
    }
}
