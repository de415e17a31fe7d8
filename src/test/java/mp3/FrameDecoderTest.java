package mp3;

import audio.GaplessInfo;
import audio.StreamInfo;
import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.SampleBuffer;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FrameDecoderTest {

    // tone.mp3: 0.3 s, 440 Hz left and 880 Hz right at -6 dB, made by
    // sox -n -r 44100 -c 2 -b 16 tone.wav synth 0.3 sine 440 sine 880 gain -6
    // lame -b 64 --resample 44.1 tone.wav tone.mp3
    @Test
    public void decodesMp3ToPcm() throws Exception {
        byte[] mp3;
        try (InputStream in = getClass().getResourceAsStream("/mp3/tone.mp3")) {
            mp3 = in.readAllBytes();
        }
        FrameDecoder decoder = new FrameDecoder();
        decoder.setSource(new FrameSource());
        FrameDecoder.FrameHeader hdr = decoder.getHeader();
        StreamInfo info = new StreamInfo();
        float[] l = new float[1152], r = new float[1152], left = new float[20000], right = new float[20000];
        int total = 0;
        for (int off = 0; off < mp3.length; off += 500) {
            byte[] chunk = Arrays.copyOfRange(mp3, off, Math.min(mp3.length, off + 500));
            // The first call passes the new chunk; each further call passes a length of 0 to take
            // more frames from what the decoder holds, until it returns 0. n is the sample count
            // per channel.
            int n = decoder.decodeFrameToBuffers(hdr, chunk, chunk.length, l, r, info, new GaplessInfo());
            for (; n > 0; n = decoder.decodeFrameToBuffers(hdr, chunk, 0, l, r, info, new GaplessInfo())) {
                System.arraycopy(l, 0, left, total, n);
                System.arraycopy(r, 0, right, total, n);
                total += n;
            }
        }
        assertTrue(info.valid);
        assertEquals(2, info.channels);
        assertEquals(44100, info.sampleRate);
        assertEquals(64, info.bitrate);
        // 0.3 s at 44100 Hz is 13230 samples; the decoder gives whole frames of 1152 samples, so
        // the total is a multiple of 1152 and at least that large.
        assertTrue(total >= 13230 && total % 1152 == 0);
        // The window from sample 2000 to 12000 skips the start and end of the stream and reads
        // only the steady tone.
        assertEquals(440, frequency(left, 2000, 12000), 5);
        assertEquals(880, frequency(right, 2000, 12000), 5);
    }

    /**
     * Counts sign changes between neighbouring samples; a sine crosses zero twice per cycle, so
     * the frequency is half the crossings over the window's length in seconds. At 440 Hz, 10000
     * samples last about 0.227 s, about 99.8 cycles or 199.5 crossings, giving 199.5 × 44100 / 2 /
     * 10000 ≈ 440. pcm[to] is read too, so the array must be longer than to.
     */
    private static double frequency(float[] pcm, int from, int to) {
        int crossings = 0;
        float peak = 0;
        for (int i = from; i < to; i++) {
            crossings += pcm[i] < 0 != pcm[i + 1] < 0 ? 1 : 0;
            peak = Math.max(peak, Math.abs(pcm[i]));
        }
        // The samples are on the 16-bit scale, where −6 dB is close to half of 32768.
        assertEquals(16384, peak, 1500);
        return crossings * 44100.0 / 2 / (to - from);
    }

    // A joint stereo Layer I frame: subband 0 in the left channel, 1 in the right, and above the
    // bound (subband 4) subband 5 shared, with a scale factor for each channel
    @Test
    public void decodesLayerOneFrame() throws Exception {
        StringBuilder bits = new StringBuilder();
        // Sync, MPEG-1, Layer I, no CRC, 64 kbit/s, 48 kHz, no padding, joint stereo, bound 4
        put(bits, 0xFFFF2440, 32);
        int[][] alloc = new int[2][32], scale = new int[2][32];
        alloc[0][0] = 3;
        alloc[1][1] = 5;
        alloc[0][5] = alloc[1][5] = 4;
        scale[0][0] = 10;
        scale[1][1] = 8;
        scale[0][5] = 12;
        scale[1][5] = 20;
        // Allocation takes 4 bits per subband, one field for each channel below the bound and one
        // shared field above it: 4 × 2 + 28 = 36 fields.
        for (int sb = 0; sb < 32; sb++) {
            for (int ch = 0; ch < (sb < 4 ? 2 : 1); ch++) {
                put(bits, alloc[ch][sb], 4);
            }
        }
        // Scale factors are 6 bits each and written only where a channel has an allocation;
        // subband 5 is shared but has one per channel.
        for (int sb = 0; sb < 32; sb++) {
            for (int ch = 0; ch < 2; ch++) {
                put(bits, alloc[ch][sb] != 0 ? scale[ch][sb] : 0, alloc[ch][sb] != 0 ? 6 : 0);
            }
        }
        for (int s = 0; s < 12; s++) {
            for (int sb = 0; sb < 32; sb++) {
                for (int ch = 0; ch < (sb < 4 ? 2 : 1); ch++) {
                    int n = alloc[ch][sb] + 1;
                    // Each sample has n bits, one more than its allocation; the modulo keeps each
                    // value between 0 and 2^n − 2, so it never has all n bits set.
                    put(bits, alloc[ch][sb] != 0 ? (s * 7 + sb * 3) % ((1 << n) - 1) : 0, alloc[ch][sb] != 0 ? n : 0);
                }
            }
        }
        // The frame is 12 × 64000 / 48000 = 16 slots of 4 bytes, 64 bytes; the 380 bits written
        // fill its start and the rest stays zero.
        byte[] frame = new byte[64];
        for (int i = 0; i < bits.length(); i++) {
            // Packs the most significant bit first: bit i lands in byte i/8 under mask 0x80
            // shifted right by i mod 8, so bit 9 sets 0x40 in byte 1.
            frame[i >> 3] |= bits.charAt(i) == '1' ? 0x80 >> (i & 7) : 0;
        }

        FrameDecoder decoder = new FrameDecoder();
        decoder.setSource(new FrameSource());
        float[] left = new float[1152], right = new float[1152];
        assertEquals(384, decoder.decodeFrame(decoder.getHeader(), frame, 0, frame.length, left, right));

        // jlayer's own Layer I decoder gives the same samples
        Bitstream stream = new Bitstream(new ByteArrayInputStream(frame));
        // jlayer's buffer interleaves the channels as shorts, left at 2i and right at 2i + 1.
        short[] expected = ((SampleBuffer) new Decoder().decodeFrame(stream.readFrame(), stream)).getBuffer();
        float peak = 0;
        for (int i = 0; i < 384; i++) {
            assertEquals(expected[2 * i], left[i], 1);
            assertEquals(expected[2 * i + 1], right[i], 1);
            peak = Math.max(peak, Math.abs(left[i]) + Math.abs(right[i]));
        }
        // Checks the frame is not silence, since two silent outputs would also match.
        assertTrue(peak > 1000);
    }

    private static void put(StringBuilder bits, int value, int n) {
        for (int i = n - 1; i >= 0; i--) {
            bits.append((value >> i & 1) == 1 ? '1' : '0');
        }
    }
}
