/*
 * Buffers a stream's incoming bytes in one array, between a read position (start) and a write
 * position (end), with a readable limit in between. The caller appends bytes as they arrive and
 * looks at them with size and byteAt. It then calls limit to open exactly one whole frame, and the
 * decoder's reads stop at that limit.
 */
package audio;

import java.io.InputStream;

/**
 * The bytes of one stream as they arrive. A decoder reading it as an InputStream gets no further
 * than the end of the frame it was last handed ({@link #limit}), so that it never meets a part-frame.
 */
public class BitStream extends InputStream {
    private byte[] data = new byte[8192];
    private int start;
    private int end;
    /**
     * Absolute index in data up to which reads may go; always between start and end after a call
     * to limit.
     */
    private int limit;

    public void append(byte[] src, int off, int len) {
        // No room after end: the unread bytes are slid to the front. This reuses the same array
        // when they plus len fit, else uses one at least twice as large. E.g. capacity 8192, start
        // 6000, end 8000, len 500 slides in place, leaving start 0, end 2000, and the limit moved
        // down by 6000.
        if (end + len > data.length) {
            byte[] grown = end - start + len > data.length ? new byte[Math.max(2 * data.length, end - start + len)] : data;
            System.arraycopy(data, start, grown, 0, end - start);
            data = grown;
            end -= start;
            limit -= start;
            start = 0;
        }
        System.arraycopy(src, off, data, end, len);
        end += len;
    }

    /** Bytes held and not yet read. */
    public int size() {
        return end - start;
    }

    /** The byte at i past the read position, 0..255. */
    public int byteAt(int i) {
        return data[start + i] & 0xFF;
    }

    /** Lets the next n bytes be read. */
    public void limit(int n) {
        limit = start + n;
    }

    @Override
    public long skip(long n) {
        // Moves past bytes whether or not they lie within the limit; the limit is raised to the
        // new position so available never goes negative.
        start += (int) n;
        limit = Math.max(limit, start);
        return n;
    }

    @Override
    public int available() {
        return limit - start;
    }

    @Override
    public int read() {
        // At the limit this reports end of stream even while more bytes are held, which keeps a
        // decoder inside its frame.
        return start < limit ? data[start++] & 0xFF : -1;
    }

    @Override
    public int read(byte[] b, int off, int len) {
        if (len == 0) {
            return 0;
        }
        int n = Math.min(len, limit - start);
        // Nothing left before the limit counts as end of stream, as InputStream requires.
        if (n <= 0) {
            return -1;
        }
        System.arraycopy(data, start, b, off, n);
        start += n;
        return n;
    }
}
