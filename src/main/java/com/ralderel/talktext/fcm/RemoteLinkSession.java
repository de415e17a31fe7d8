/*
 * Keeps the encrypted link between this phone and a remote browser. A login supplies a
 * Diffie-Hellman group and the peer's public value. store then draws this side's private value,
 * persists everything to SharedPreferences, rebuilds the cipher and calls register, which reports
 * the group and both public values to the push server under the device token. Incoming command
 * maps are decrypted by decryptMap and outgoing ones encrypted by send. One lock object serialises
 * cipher rebuilds, decryption, registration and the encryption loop, while volatile fields let
 * isReady read the cipher without taking it.
 */
package com.ralderel.talktext.fcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.ralderel.cafecore.crypto.AgreedKey;
import com.ralderel.cafecore.crypto.simple.SimpleAbstractCipher;
import com.ralderel.cafecore.crypto.simple.SimpleCipher;
import com.ralderel.cafecore.crypto.simple.SimpleDiffieHellman;
import com.ralderel.cafecore.crypto.simple.SimpleKeyAgreement;
import com.ralderel.cafecore.crypto.simple.SimpleSymetricCipher;
import com.ralderel.cafecore.build.BuildFlags;
import com.ralderel.cafecore.logging.Logger2;
import com.ralderel.cafecore.util2.Base91;
import com.ralderel.cafecore.util2.CodecException;
import com.ralderel.firebase.fcm.FcmBuilder;
import com.ralderel.firebase.fcm.HttpFcmPush;
import com.ralderel.talktext.App;
import com.ralderel.talktext.ui.RemoteActivity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;
import java.util.Date;
import java.util.Map;
import java.util.logging.Level;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RemoteLinkSession
{
    private static final String logTag = RemoteLinkSession.class.getSimpleName();
    private static final Logger2 logger = Logger2.getLogger(RemoteLinkSession.class);

    /**
     * Every SimpleCipher built here, both when restoring in the constructor and in rebuildCipher,
     * gets these same bytes, so both paths must keep passing this array.
     */
    private static final byte[] iv = new byte[]{0x00, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07,
            0x00, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07};


    private static final SimpleSymetricCipher.CipherMode symmetricMode = SimpleSymetricCipher.CipherMode.AesCbcPkcs5Padding;
    private static final SimpleCipher.Mode cipherMode = SimpleCipher.Mode.Base91;
    /**
     * Holds the session under keys p and g (base 36 text), A and b (Base91 text) and name. The
     * constructor reads them back in exactly the encodings store writes.
     */
    private final SharedPreferences prefs;
    /**
     * Guards swapping the key fields and cipher against use of the cipher in decrypt, register and
     * send, so a message is never handled with half of an old key and half of a new one.
     */
    private final Object lock = new Object();
    /**
     * Agreement state: prime and generator come from the login, publicValue is the peer's A, and
     * privateValue is this side's secret b. All four are non-null together or the cipher is null.
     */
    private volatile BigInteger prime;
    private volatile BigInteger generator;
    private volatile byte[] publicValue;
    private volatile byte[] privateValue;
    private volatile SimpleKeyAgreement keyAgreement;
    private volatile SimpleCipher cipher;
    private volatile String name;
    /**
     * Set and cleared by the UI through setActivity. rebuildCipher runs its refreshRunnable
     * whenever the key state changes.
     */
    private volatile RemoteActivity activity = null;
    /** the push server client: carries this side's public value and the player's messages back */
    private volatile HttpFcmPush push;
    /**
     * Gated on the CONFIG logging level rather than BuildFlags.isDebug, so decrypted values are
     * printed only when that level is loggable.
     */
    private static final boolean debug = BuildFlags.isLoggable(Level.CONFIG);

    /**
     * A session is restored only when all four of p, g, A and b are stored; otherwise the cipher
     * stays null and isReady is false. name is restored on its own, even without a key.
     */
    public RemoteLinkSession(Context context) throws NoSuchAlgorithmException, NoSuchProviderException
    {
        prefs = context.getSharedPreferences("RemoteLinkCommand", Context.MODE_PRIVATE);

        // restore the encryption session
        String sp = prefs.getString("p", null);
        String sg = prefs.getString("g", null);
        String sA = prefs.getString("A", null);
        String sb = prefs.getString("b", null);
        if (sp != null && sg != null && sA != null &&  sb != null)
        {
            // Base 36 text back to the number, for example "73" gives 7 × 36 + 3 = 255, which is
            // what bigP.toString(36) wrote in store.
            prime = new BigInteger(sp, 36);
            generator = new BigInteger(sg, 36);
            publicValue = Base91.decode(sA);
            privateValue = Base91.decode(sb);
            keyAgreement = SimpleKeyAgreement.getInstance(prime, generator, symmetricMode);
            cipher = SimpleCipher.getInstance(keyAgreement, privateValue, publicValue, iv, cipherMode, 128);
        }
        name = prefs.getString("name", null);
    }

    /**
     * Returns null if the crypto provider is unavailable, so callers must check the result before
     * use.
     */
    public static RemoteLinkSession create(Context context)
    {
        RemoteLinkSession session = null;
        try
        {
            session = new RemoteLinkSession(context);
        }
        catch(NoSuchAlgorithmException | NoSuchProviderException ex)
        {
            Log.e(logTag, "", ex);
        }
        return(session);
    }

    public boolean isReady()
    {
        // True only after a complete restore or a store with non-null p, g and A. A cleared
        // session sets cipher back to null.
        return(cipher != null);
    }

    public String decrypt(String txt) throws CodecException, UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
    {
        synchronized (lock)
        {
            return(cipher.decrypt(txt));
        }
    }
    /**
     * Decrypts values in place through entry.setValue and returns the same map, so the caller's
     * map is changed. Each value takes the lock separately through decrypt.
     */
    public Map<String, String> decryptMap(Map<String, String> input) throws CodecException, UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
    {
        for(Map.Entry<String, String> entry: input.entrySet())
        {
            String key = entry.getKey();
            String value = entry.getValue();

            // For example {command: <cipher text>, body: <cipher text>, name: "x"} has command and
            // body decrypted while name stays as sent. A and a plain "login" command are never
            // encrypted by the peer, and null values cannot be decrypted.
            boolean skip = (value == null) ||
                    key.equals("A") ||
                    key.equals("name") ||
                    (key.equals("command") && value.equals("login"));
            if(!skip)
            {
                String newValue = decrypt(value);
                entry.setValue(newValue);
                if(debug) System.out.println(value + " => " + newValue);
            }
        }
        return(input);
    }

    /**
     * Builds the key agreement and cipher from the four stored values, or drops both when any is
     * missing, which is what turns isReady off after a logout.
     */
    private void rebuildCipher() throws NoSuchAlgorithmException, NoSuchProviderException
    {
        synchronized (lock)
        {
            if (
                    prime != null &&
                    generator != null &&
                    publicValue != null &&
                    privateValue != null
                )
            {
                keyAgreement = SimpleKeyAgreement.getInstance(prime, generator, symmetricMode);
                cipher = SimpleCipher.getInstance(keyAgreement, privateValue, publicValue, iv, cipherMode, 128);
            }
            else
            {
                keyAgreement = null;
                cipher = null;
            }
            // The refresh runs on the calling thread while the lock is still held, so it must not
            // call back into a method here that waits on the lock from another thread.
            if(activity!=null)
            {
                // let the attached activity refresh its state
                activity.refreshRunnable.run();
            }
        }
    }
    /**
     * Null bigP, bigG or byteA clears the session. name is still assigned in that case but is not
     * persisted.
     */
    public void store(BigInteger bigP, BigInteger bigG, byte[] byteA, String name) throws NoSuchAlgorithmException, NoSuchProviderException
    {
        synchronized (lock)
        {
            this.prime       = bigP;
            this.generator   = bigG;
            this.publicValue = byteA;
            this.name        = name;
            if (
                    bigP != null &&
                    bigG != null &&
                    byteA != null
               )
            {
                // this side's own value of the agreement: only its public value leaves the phone
                this.privateValue = SimpleAbstractCipher.next(BigInteger.valueOf(2), bigP.subtract(BigInteger.valueOf(2))).toByteArray();
                // apply writes asynchronously, but the in-memory fields are already set, so the
                // rest of this call does not depend on the write finishing.
                prefs.edit()
                        .putString("p", bigP.toString(36))
                        .putString("g", bigG.toString(36))
                        .putString("A", Base91.encodeToString(byteA))
                        .putString("b", Base91.encodeToString(privateValue))
                        .putString("name", name)
                        .apply();
            }
            else
            {
                // Removing every key, name included, makes the next constructor start unpaired.
                this.privateValue = null;
                prefs.edit()
                        .remove("p")
                        .remove("g")
                        .remove("A")
                        .remove("b")
                        .remove("name")
                        .apply();
            }
            // The cipher is rebuilt before registering, so isReady and the attached activity
            // already reflect the new state when the network call starts. A failed registration
            // does not undo the stored key.
            rebuildCipher();
            try
            {
                register(FirebaseInstanceId.getInstance().getToken());
            }
            catch (IOException ex)
            {
                Log.w(logTag, "can't register the agreed key", ex);
            }
        }
    }

    /**
     * Registers this device's push token under the pairing code (the paired exchange) with the
     * push server, with the group and this side's public value once a login agreed them.
     */
    public int register(String token) throws IOException
    {
        synchronized (lock)
        {
            // This side's public value, g^b mod p, is recomputed from the stored secret instead of
            // being persisted. For example, if b is 200, toByteArray stored {0x00, 0xC8}, and new
            // BigInteger(1, ...) reads it back as 200. It stays null while no key is agreed.
            byte[] ownPublic = privateValue == null ? null
                    : new SimpleDiffieHellman(prime, generator, new BigInteger(1, privateValue)).getOwnedPublicKey().toByteArray();
            AgreedKey key = new AgreedKey(new Date(), App.getRabbit(App.appContext).getExchange(), token,
                    prime, generator, null, publicValue, null, ownPublic);
            // getPush uses the token only when it first creates the client; later calls reuse that
            // client whatever token is passed.
            return getPush(token).registerKey(key);
        }
    }

    /**
     * Pushes a message to the browser that logged in (its name is its push token); once the
     * cipher is ready every value goes encrypted, as the commands arrive.
     */
    public void send(Map<String, String> data)
    {
        try
        {
            // The stored name is the recipient address, so a send before any login has a null
            // recipient.
            FcmBuilder builder = new FcmBuilder().to(name).priority("high");
            synchronized (lock)
            {
                for (Map.Entry<String, String> entry : data.entrySet())
                {
                    if (entry.getValue() != null)
                    {
                        // Entries with null values are dropped. Each remaining value is encrypted
                        // on its own when a cipher exists and sent as plain text otherwise, so the
                        // same call sends plain text before login and cipher text after.
                        builder.data(entry.getKey(), cipher != null ? cipher.encrypt(entry.getValue()) : entry.getValue());
                    }
                }
            }
            getPush(FirebaseInstanceId.getInstance().getToken()).push(builder.build());
        }
        catch (Exception ex)
        {
            // Every failure, whether from encryption, building or the push call, ends here. The
            // message is dropped and the command name comes from the unencrypted input map.
            Log.w(logTag, "can't send " + data.get("command"), ex);
        }
    }

    private HttpFcmPush getPush(String token)
    {
        // Created lazily on first use from register or send and kept for the life of the session.
        if (push == null)
        {
            push = new HttpFcmPush(token, HttpFcmPush.LAN_URL, true);
        }
        return push;
    }
    /**
     * Pass null to detach. Taking the lock ensures a rebuild in progress runs either the old
     * activity's refresh or the new one's.
     */
    public void setActivity(RemoteActivity activity)
    {
        synchronized (lock)
        {
            this.activity = activity;
        }
    }
}
