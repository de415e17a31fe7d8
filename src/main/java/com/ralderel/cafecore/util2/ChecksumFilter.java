/*
 * Reports whether a string differs from the previous one by comparing a checksum of its UTF-8
 * bytes with the stored value. The Checksum object is reused across calls, so changed is
 * synchronized and resets it first each time. Null is checksummed as empty input, so null and ""
 * count as equal.
 */
package com.ralderel.cafecore.util2;

import java.nio.charset.StandardCharsets;
import java.util.zip.Checksum;

/**
 * Detects changed input by comparing checksums of its UTF-8 bytes.
 */
class ChecksumFilter extends ChangeDetector
{
    private final Checksum checksum;
    private long last;
    /**
     * seen makes the very first call report a change whatever last happens to hold.
     */
    private boolean seen = false;

    ChecksumFilter(Checksum checksum, int cycletimeMillis)
    {
        super(cycletimeMillis);
        this.checksum = checksum;
    }

    /**
     * True for the first input and whenever the checksum differs from the previous input's.
     */
    @Override
    public synchronized boolean changed(String input)
    {
        byte[] bytes = input != null ? input.getBytes(StandardCharsets.UTF_8) : new byte[0];
        checksum.reset();
        checksum.update(bytes, 0, bytes.length);
        long value = checksum.getValue();
        boolean changed = !seen || value != last;
        seen = true;
        last = value;
        return changed;
    }
}
