/*
 * Decodes one frame through a FrameSource into separate left and right float arrays, and fills
 * StreamInfo and GaplessInfo from header fields. decodeFrame and decodeFrameToBuffers wrap the
 * source's readSamples or readBufferedSamples in a SampleReader. decodeInternal then reads into a
 * scratch buffer, derives stream info, and copies or de-interleaves the scratch samples into the
 * outputs. setSource must be called before any decode or header call, because source is used
 * without a null check.
 */
package mp3;

import audio.BitStream;
import audio.GaplessInfo;
import audio.StreamInfo;

import java.util.List;

public class FrameDecoder {
    /**
     * This constant is always true, so the AssertionError branches below never throw and
     * unexpected states return -1 instead.
     */
    private static final boolean assertionsOff = true;
    // Samples per frame, indexed by version index and layer
    private static final int[][] samplesPerFrame = new int[][]{new int[]{0, 384, 1152, 1152}, new int[]{0, 384, 1152, 576}};
    FrameSource source;

    /**
     * Lets decodeInternal run against either source read method. The implementation writes the
     * byte count into readState.bytesRead and returns a status: 0 means samples are ready, 1 means
     * none yet, and any other value is treated as an error.
     */
    interface SampleReader {
        int readSamples(FrameHeader hdr, byte[] src, int offset, int length, float[] dest, int destOffset, ReadState readState);
    }

    public static class OutputBuffer {
        byte[] pcmBytes;
        int offset;
        int length;
    }

    public static class FrameHeader {
        byte[] frameData;
        int frameDataOffset;
        boolean copyright;
        boolean crcProtected;
        BitStream bitStream;
        List<OutputBuffer> buffers;
        int bitrateIndex;
        long bitPosition;
        int totalFrames;
        boolean errorProtected;
        int encoderDelay;
        boolean original;
        int emphasis;
        boolean endOfFile;
        int encoderPadding;
        int mainDataBegin;
        byte[][] scaleFactorBits = new byte[2][3904];
        int decodedFrameSize;
        float[][][] samples = new float[2][2][576];
        int headerFrameSize;
        int subblockGain;
        int reservoirSize;
        int sideInfoSize;
        int[] subbandCount = new int[2];
        int frameCount;
        float[][][] overlap = new float[2][2][272];
        boolean freeFormat;
        boolean emphasisValid;
        GranuleParams granuleParams = new GranuleParams();

        public FrameHeader() {
        }
    }

    /**
     * A mutable out-parameter, so a reader can return a status code and also report how many bytes
     * it produced.
     */
    static class ReadState {
        int bytesRead;

        ReadState() {
        }
    }

    public void setSource(FrameSource s) {
        this.source = s;
    }

    /**
     * Copies the first n floats of pcm into dest starting at destOffset. n must not exceed pcm's
     * length or the space left in dest.
     */
    protected void copyFloats(float[] dest, int destOffset, int n, float[] pcm) {
        int j = 0;
        int idx = destOffset;
        while (j < n) {
            dest[idx] = pcm[j];
            idx++;
            j++;
        }
    }

    /**
     * pcm holds interleaved L,R pairs, so 2n floats are read. For example, pcm [a,b,c,d] with n=2
     * puts a,c into left and b,d into right.
     */
    protected void interleaveFloats(float[] left, int leftIndex, float[] right, int rightIndex, int n, float[] pcm) {
        int j = 0;
        int src = 0;
        while (j < n) {
            left[leftIndex] = pcm[src++];
            right[rightIndex] = pcm[src++];
            leftIndex++;
            rightIndex++;
            j++;
        }
    }

    /**
     * Returns the sample count per channel, 0 when the reader reports status 1, and -1 on error.
     * scratch must be large enough for every float the reader writes.
     */
    private int decodeInternal(FrameHeader hdr, byte[] src, int offset, int frameSize, float[] left, int leftOffset, float[] right, int rightOffset, StreamInfo info, GaplessInfo gapless, float[] scratch, int scratchLen, SampleReader reader) {
        // Cleared first so that an incomplete header leaves info marked invalid.
        info.valid = false;
        ReadState readState = new ReadState();
        int status = reader.readSamples(hdr, src, offset, frameSize, scratch, 0, readState);
        // The reader reports bytes, so dividing by 4 gives floats: 4608 bytes becomes 1152 floats.
        int consumed = readState.bytesRead / Float.BYTES;
        // Stream info is filled only for free-format frames or when the header carries a frame
        // size; otherwise info stays invalid even if decoding succeeds.
        if (hdr.freeFormat || hdr.decodedFrameSize > 0 || hdr.headerFrameSize > 0) {
            info.valid = true;
            info.channels = hdr.granuleParams.channels;
            info.sampleRate = Tables.sampleRates[hdr.granuleParams.sampleRateIndex];
            info.mode = hdr.granuleParams.mode;
            info.modeExtension = hdr.granuleParams.modeExtension;
            info.setSamplesPerFrame(samplesPerFrame[hdr.granuleParams.versionIndex][hdr.granuleParams.layer]);
            if (hdr.decodedFrameSize > 0) {
                // Adds the 4 header bytes, converts to bits per second and then to kbps, and
                // rounds. For example, 413 bytes at 44100 Hz with 1152 samples gives
                // 417·8·44100/1152000 ≈ 127.7, which rounds to 128.
                info.bitrate = (int) ((hdr.decodedFrameSize + 4) * 8 * info.sampleRate / (info.getSamplesPerFrame() * 1000.0) + 0.5);
            } else if (hdr.headerFrameSize > 0) {
                info.bitrate = (int) ((hdr.headerFrameSize + 4) * 8 * info.sampleRate / (info.getSamplesPerFrame() * 1000.0) + 0.5);
            } else {
                // Uses layer - 1 because the table's second index starts at layer 1.
                info.bitrate = Tables.bitrates[hdr.granuleParams.versionIndex][hdr.granuleParams.layer - 1][hdr.granuleParams.bitrateIndex];
            }
            // Frame count, total samples, delay and padding are set only when the header carries a
            // frame total; otherwise gapless is left untouched.
            if (hdr.totalFrames > 0) {
                info.setFrameCount(hdr.totalFrames);
                info.setTotalSamples(info.getSamplesPerFrame() * hdr.totalFrames);
                gapless.setDelay(hdr.encoderDelay);
                gapless.setPadding(hdr.encoderPadding);
            }
        }
        switch (status) {
            case -1:
                return -1;
            case 0:
                switch (hdr.granuleParams.channels) {
                    case 1:
                        copyFloats(left, leftOffset, consumed, scratch);
                        return consumed;
                    case 2:
                        // The interleaved float count is halved to get the count per channel: 2304
                        // floats become 1152 per channel.
                        consumed >>= 1;
                        interleaveFloats(left, leftOffset, right, rightOffset, consumed, scratch);
                        return consumed;
                    default:
                        if (!assertionsOff) {
                            throw new AssertionError();
                        }
                        return -1;
                }
            case 1:
                return 0;
            default:
                if (!assertionsOff) {
                    throw new AssertionError();
                }
                return -1;
        }
    }

    public FrameHeader getHeader() {
        return this.source.getHeader();
    }

    /**
     * A null header is ignored, and the result is always 0.
     */
    public int applyHeader(FrameHeader hdr) {
        if (hdr != null) {
            this.source.applyHeader(hdr);
        }
        return 0;
    }

    /**
     * info and gapless are created fresh on each call, so the stream info computed inside is
     * discarded. The scratch buffer of 2304 floats holds 1152 stereo pairs. A null header returns
     * 0, not -1.
     */
    public int decodeFrame(FrameHeader hdr, byte[] src, int off, int frameSize, float[] left, float[] right) {
        StreamInfo info = new StreamInfo();
        GaplessInfo gapless = new GaplessInfo();
        float[] scratch = new float[2304];
        if (hdr == null) {
            return 0;
        }
        SampleReader r = new SampleReader() {
            @Override
            public int readSamples(FrameHeader hdr, byte[] src, int off, int frameSize, float[] dest, int destOff, ReadState readState) {
                return FrameDecoder.this.source.readSamples(hdr, src, off, frameSize, dest, destOff, readState);
            }
        };
        return decodeInternal(hdr, src, off, frameSize, left, 0, right, 0, info, gapless, scratch, 2304, r);
    }

    /**
     * Reads src from offset 0 into a 4096-float scratch buffer, and fills the caller's info and
     * gapless. A null header returns -1.
     */
    public int decodeFrameToBuffers(FrameHeader hdr, byte[] src, int frameSize, float[] left, float[] right, StreamInfo info, GaplessInfo gapless) {
        if (hdr == null) {
            return -1;
        }
        SampleReader r = new SampleReader() {
            @Override
            public int readSamples(FrameHeader hdr, byte[] src, int off, int frameSize, float[] dest, int destOff, ReadState readState) {
                return FrameDecoder.this.source.readBufferedSamples(hdr, src, off, frameSize, dest, destOff, readState);
            }
        };
        return decodeInternal(hdr, src, 0, frameSize, left, 0, right, 0, info, gapless, new float[4096], 4096, r);
    }
}
