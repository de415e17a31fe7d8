/*
 * Builds a readable message from the extras Bundle of a share Intent. The text is taken as plain
 * EXTRA_TEXT or, when that is missing, from a gzip byte array under EXTRA_TEXT + "_GZ". Each
 * message carries an MD5 hash of its subject and text, computed in the constructor.
 */
package com.ralderel.talktext;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ralderel.cafecore.hash.Hasher;
import com.ralderel.cafecore.logging.Logger2;
import com.ralderel.cafecore.util2.IntParser;
import com.ralderel.cafecore.util2.StringJoiner;

import java.io.IOException;

public class ShareMessage {
    private static final String TAG = "f";
    private static final Logger2 LOG = Logger2.getLogger(ShareMessage.class);

    private static final Hasher HASHER = new Hasher("MD5", "UTF-8");

    public final String id;
    public final String subject;
    public final String text;
    public final String hash;
    public final String sign;
    public final String mode;

    public ShareMessage(String id, String subject, String text, String sign, String mode) {
        this.id = id;
        this.subject = subject;
        this.text = text;
        // The hash depends only on subject and text, so two messages with the same content but
        // different ids or modes get the same hash.
        this.hash = HASHER.digest(subject, text);
        this.sign = sign;
        this.mode = mode;
    }

    public static ShareMessage fromBundle(Bundle bundle) {
        if (bundle == null) return null;

        final String id = bundle.getString("ID");

        String subject = IntParser.toStringOrNull(bundle.getCharSequence(Intent.EXTRA_SUBJECT));
        String text = IntParser.toStringOrNull(bundle.getCharSequence(Intent.EXTRA_TEXT));
        String sign = IntParser.toStringOrNull(bundle.getCharSequence("SIGN"));
        String mode = IntParser.toStringOrNull(bundle.getCharSequence("MODE"));

        // The gzip key is read only when there is no plain text. A null gunzip result breaks out
        // of the labelled block before decoding, and an IOException is logged; in both cases text
        // stays null.
        if (text == null) { // not found
            really:
            try {
                byte[] byteArray = StringJoiner.gunzip(bundle.getByteArray(Intent.EXTRA_TEXT + "_GZ"));
                if (byteArray == null)
                    break really;
                text = new String(byteArray, "UTF-8");
            } catch (IOException ioException) {
                Log.e(TAG, "", ioException);
            }
        }
        // Null is returned only when both subject and text are missing; otherwise a missing one
        // becomes "", so a share with only a subject has empty text.
        if ((subject == null) && (text == null)) return null; // nothing to read
        return new ShareMessage(id, IntParser.firstNonNull(subject, ""), IntParser.firstNonNull(text, ""), sign, mode);
    }
}
