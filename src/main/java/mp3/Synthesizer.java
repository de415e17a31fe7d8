package mp3;

import javazoom.jl.decoder.Obuffer;
import mp3.FrameDecoder.FrameHeader;
import mp3.FrameDecoder.ReadState;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Turns 32 subband samples into 32 PCM samples by jlayer's polyphase synthesis filter, one filter
 * per channel (the library keeps that class to its package, so it is reached by reflection). It is also the output that jlayer's frame decoder writes into: samples go to the
 * array given to {@link #setOutput}, the channels interleaved, in the range of 16-bit PCM
 * (rounded and held to it when {@link #clip} is set). A ReadState counts the bytes written
 * (4 to a sample).
 */
public class Synthesizer extends Obuffer {
    // The level jlayer's decoder gives its filters, so that all layers come out alike
    private static final float SCALE = 32700.0f;
    private static final Constructor<?> newFilter;
    private static final Method inputSamples;
    private static final Method calculatePcmSamples;
    /**
     * One filter per channel, each keeping its own channel's history between calls.
     */
    private final Object[] filters = {filter(0), filter(1)};
    /**
     * Reused on every call, so one Synthesizer serves one thread at a time.
     */
    private final float[] input = new float[32];
    /**
     * Write cursors for channels 0 and 1, held as indexes into pcm.
     */
    private final int[] next = new int[2];
    private float[] pcm;
    private int stride;
    boolean clip;

    /** Writes from pcm[off] on, channels (1 or 2) interleaved. */
    void setOutput(float[] pcm, int off, int channels) {
        this.pcm = pcm;
        this.stride = channels;
        next[0] = off;
        // The second channel starts one slot later, so with stride 2 the channels alternate: off
        // 10 puts channel 0 at 10, 12, … and channel 1 at 11, 13, ….
        next[1] = off + 1;
    }

    /** Where the next sample of the first channel goes. */
    int position() {
        return next[0];
    }

    int synthesize(FrameHeader hdr, float[] sb, int off, float[] pcm, ReadState state) {
        // The cursor comes from bytesRead in bytes, so 512 bytes already written puts the first
        // sample at index 128.
        setOutput(pcm, state.bytesRead / Float.BYTES, 1);
        filter(filters[0], sb, off);
        state.bytesRead += 32 * Float.BYTES;
        return 32 * Float.BYTES;
    }

    // Fills one channel of 32 interleaved stereo pairs; the state moves past the pairs
    int synthesizeChannel(FrameHeader hdr, float[] sb, int off, int ch, float[] pcm, ReadState state) {
        setOutput(pcm, state.bytesRead / Float.BYTES, 2);
        filter(filters[ch], sb, off);
        // Moves past all 64 floats of the 32 pairs, though the value returned counts only this
        // channel's 32 samples.
        state.bytesRead += 64 * Float.BYTES;
        return 32 * Float.BYTES;
    }

    static {
        try {
            // Looked up once per class. If the class or these members are missing, loading
            // Synthesizer fails with ExceptionInInitializerError.
            Class<?> c = Class.forName("javazoom.jl.decoder.SynthesisFilter");
            newFilter = c.getDeclaredConstructor(int.class, float.class, float[].class);
            inputSamples = c.getDeclaredMethod("input_samples", float[].class);
            calculatePcmSamples = c.getDeclaredMethod("calculate_pcm_samples", Obuffer.class);
            newFilter.setAccessible(true);
            inputSamples.setAccessible(true);
            calculatePcmSamples.setAccessible(true);
        } catch (ReflectiveOperationException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private static Object filter(int channel) {
        try {
            return newFilter.newInstance(channel, SCALE, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void filter(Object f, float[] sb, int off) {
        System.arraycopy(sb, off, input, 0, 32);
        try {
            inputSamples.invoke(f, (Object) input);
            // Hands this object over as the buffer the filter writes its samples to.
            calculatePcmSamples.invoke(f, this);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void appendSamples(int channel, float[] f) {
        for (int i = 0; i < 32; i++) {
            // Clipping rounds, then clamps: 40000.4 becomes 32767 and -12.5 rounds to -12.
            // Unclipped values pass through unrounded.
            pcm[next[channel]] = clip ? Math.max(-32768, Math.min(32767, Math.round(f[i]))) : f[i];
            next[channel] += stride;
        }
    }

    @Override
    public void append(int channel, short value) {
        pcm[next[channel]] = value;
        next[channel] += stride;
    }

    /**
     * Nothing to flush, because samples already sit in the caller's array.
     */
    @Override
    public void write_buffer(int val) {
    }

    @Override
    public void close() {
    }

    @Override
    public void clear_buffer() {
    }

    @Override
    public void set_stop_flag() {
    }
}
