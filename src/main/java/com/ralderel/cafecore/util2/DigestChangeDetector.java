/*
 * Reports whether a string differs from the previous one by comparing a MessageDigest of its UTF-8
 * bytes with the stored digest. last starts null, so the first call always reports a change.
 * digest() resets the reused MessageDigest after each use. Null counts as empty input.
 */
package com.ralderel.cafecore.util2;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

/**
 * Detects changed input by comparing message digests of its UTF-8 bytes.
 */
class DigestChangeDetector extends ChangeDetector
{
    private final MessageDigest digest;
    private byte[] last = null;

    DigestChangeDetector(MessageDigest digest, int cycletimeMillis)
    {
        super(cycletimeMillis);
        this.digest = digest;
    }

    /**
     * True for the first input and whenever the digest differs from the previous input's.
     */
    @Override
    public synchronized boolean changed(String input)
    {
        byte[] value = digest.digest(input != null ? input.getBytes(StandardCharsets.UTF_8) : new byte[0]);
        boolean changed = !Arrays.equals(value, last);
        last = value;
        return changed;
    }
}
