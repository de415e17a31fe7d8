/*
 * Decodes a frame whose subbands carry 4-bit allocations, 6-bit scale factors and samples of
 * allocation+1 bits. decodeBlock reads allocations and scale factors once, then 12 times reads and
 * dequantizes one value per subband into two 32-entry arrays and passes them to the Synthesizer.
 * All bits come from Tables.readBits against hdr, so the calls must run in stream order. In mode
 * 1, subbands from bound upward share a single allocation and sample between both channels. The
 * result is the sum of the synthesizer's byte counts.
 */
package mp3;

import mp3.FrameDecoder.FrameHeader;
import mp3.FrameDecoder.ReadState;

public class HuffmanBlockDecoder {
    private static final boolean assertionsOff = true;
    /**
     * Supplies both the bit reads and the scaleTable used for dequantization.
     */
    private Tables bitReader;
    private Synthesizer synthesizer;

    public HuffmanBlockDecoder(Tables tables, Synthesizer synthesizer) {
        this.bitReader = tables;
        this.synthesizer = synthesizer;
    }

    // Reads the 4-bit allocation of every subband, then a 6-bit scale factor for each allocated one
    private void readAllocationsAndScaleFactors(FrameHeader hdr, int[] allocations, int[] scaleFactors, GranuleParams params) {
        int bound;
        if (!assertionsOff) {
            // Fires only when channels is neither 1 nor 2, and only if assertions were enabled,
            // which the constant prevents.
            if (params.channels != 1 ? params.channels != 2 : false) {
                throw new AssertionError();
            }
        }
        int i;
        int index;
        int scaleIndex;
        if (params.channels == 2) {
            // Set by decodeBlock before this call. Below it, allocations alternate L,R; above it
            // there is one per subband. For example, bound 8 gives 16 + 24 = 40 entries.
            bound = params.bound;
            index = 0;
            for (i = 0; i < bound; i++) {
                allocations[index++] = this.bitReader.readBits(hdr, 4);
                allocations[index++] = this.bitReader.readBits(hdr, 4);
            }
            for (i = bound; i < 32; i++) {
                allocations[index++] = this.bitReader.readBits(hdr, 4);
            }
            index = 0;
            scaleIndex = 0;
            // scaleFactors is packed, with entries only for nonzero allocations, so its index does
            // not follow the subband number.
            for (i = 0; i < bound; i++) {
                if (allocations[index++] != 0) {
                    scaleFactors[scaleIndex++] = this.bitReader.readBits(hdr, 6);
                }
                if (allocations[index++] != 0) {
                    scaleFactors[scaleIndex++] = this.bitReader.readBits(hdr, 6);
                }
            }
            // Above the bound one allocation is shared, but each channel has its own scale factor
            for (i = bound; i < 32; i++) {
                if (allocations[index++] != 0) {
                    scaleFactors[scaleIndex++] = this.bitReader.readBits(hdr, 6);
                    scaleFactors[scaleIndex++] = this.bitReader.readBits(hdr, 6);
                }
            }
            return;
        }
        index = 0;
        for (i = 0; i < 32; i++) {
            allocations[index++] = this.bitReader.readBits(hdr, 4);
        }
        index = 0;
        scaleIndex = 0;
        for (i = 0; i < 32; i++) {
            if (allocations[index++] != 0) {
                scaleFactors[scaleIndex++] = this.bitReader.readBits(hdr, 6);
            }
        }
    }

    // Reads one sample per allocated subband and scales it by its scale factor
    private void readSamples(FrameHeader hdr, float[][] subbandSamples, int[] allocations, int[] scaleFactors, GranuleParams params) {
        int i;
        int index;
        int scaleIndex;
        int leftIndex;
        int sampleIndex;
        int rightIndex;
        int bound;
        int len;
        float factor;
        // 64 entries cover up to two codes for each of 32 subbands.
        int[] samples = new int[64];
        if (!assertionsOff) {
            if (params.channels != 1 ? params.channels != 2 : false) {
                throw new AssertionError();
            }
        }
        if (params.channels == 2) {
            bound = params.bound;
            index = 0;
            sampleIndex = 0;
            for (i = 0; i < bound; i++) {
                len = allocations[index++];
                if (len != 0) {
                    samples[sampleIndex++] = this.bitReader.readBits(hdr, len + 1);
                }
                len = allocations[index++];
                if (len != 0) {
                    samples[sampleIndex++] = this.bitReader.readBits(hdr, len + 1);
                }
            }
            for (i = bound; i < 32; i++) {
                len = allocations[index++];
                if (len != 0) {
                    samples[sampleIndex++] = this.bitReader.readBits(hdr, len + 1);
                }
            }
            index = 0;
            leftIndex = 0;
            rightIndex = 0;
            sampleIndex = 0;
            scaleIndex = 0;
            for (i = 0; i < bound; i++) {
                len = allocations[index++];
                if (len != 0) {
                    // Centers the raw code around zero. With len 3, (-1<<3) is -8, so codes 0..15
                    // map to -7..8; the result is then scaled by scaleTable[len+1][scale factor].
                    factor = (-1 << len) + samples[sampleIndex] + 1;
                    subbandSamples[0][leftIndex] = factor * this.bitReader.scaleTable[len + 1][scaleFactors[scaleIndex]];
                    scaleIndex++;
                    leftIndex++;
                    sampleIndex++;
                } else {
                    subbandSamples[0][leftIndex] = 0.0f;
                    leftIndex++;
                }
                len = allocations[index++];
                if (len != 0) {
                    factor = (-1 << len) + samples[sampleIndex] + 1;
                    subbandSamples[1][rightIndex] = factor * this.bitReader.scaleTable[len + 1][scaleFactors[scaleIndex]];
                    scaleIndex++;
                    rightIndex++;
                    sampleIndex++;
                } else {
                    subbandSamples[1][rightIndex] = 0.0f;
                    rightIndex++;
                }
            }
            // Above the bound both channels share the sample, each with its own scale factor
            while (bound < 32) {
                len = allocations[index++];
                if (len != 0) {
                    factor = (-1 << len) + samples[sampleIndex] + 1;
                    subbandSamples[0][leftIndex] = this.bitReader.scaleTable[len + 1][scaleFactors[scaleIndex]] * factor;
                    // Right takes the next scale factor, matching the pair order written above the
                    // bound by readAllocationsAndScaleFactors.
                    subbandSamples[1][rightIndex] = factor * this.bitReader.scaleTable[len + 1][scaleFactors[scaleIndex + 1]];
                    rightIndex++;
                    sampleIndex++;
                    scaleIndex += 2;
                    leftIndex++;
                } else {
                    subbandSamples[1][rightIndex] = 0.0f;
                    subbandSamples[0][leftIndex] = 0.0f;
                    leftIndex++;
                    rightIndex++;
                }
                bound++;
            }
            // Subbands from subbandLimit to 31 are zeroed after decoding, which overrides any
            // values written there.
            for (int j = params.subbandLimit; j < 32; j++) {
                subbandSamples[1][j] = 0.0f;
                subbandSamples[0][j] = 0.0f;
            }
            return;
        }
        index = 0;
        sampleIndex = 0;
        for (i = 0; i < 32; i++) {
            len = allocations[index++];
            if (len != 0) {
                samples[sampleIndex++] = this.bitReader.readBits(hdr, len + 1);
            }
        }
        index = 0;
        leftIndex = 0;
        sampleIndex = 0;
        scaleIndex = 0;
        for (i = 0; i < 32; i++) {
            len = allocations[index++];
            if (len != 0) {
                factor = (-1 << len) + samples[sampleIndex] + 1;
                subbandSamples[0][leftIndex] = factor * this.bitReader.scaleTable[len + 1][scaleFactors[scaleIndex]];
                leftIndex++;
                scaleIndex++;
                sampleIndex++;
            } else {
                subbandSamples[0][leftIndex] = 0.0f;
                leftIndex++;
            }
        }
        for (i = params.subbandLimit; i < 32; i++) {
            subbandSamples[0][i] = 0.0f;
        }
    }

    /**
     * Returns the total number of bytes the synthesizer reports over all 12 rounds.
     */
    public int decodeBlock(FrameHeader hdr, float[] pcm, ReadState readState) {
        int i;
        int[] allocations = new int[64];
        int[] scaleFactors = new int[64];
        float[][] subbandSamples = new float[2][32];
        int bytesRead = 0;
        GranuleParams params = hdr.granuleParams;
        int channels = params.channels;
        int channel = params.outputChannel;
        // Mode 1 gives modeExtension·4+4, so values 0..3 yield bound 4, 8, 12 or 16; other modes
        // use 32, which means nothing is shared.
        params.bound = params.mode == 1 ? (params.modeExtension << 2) + 4 : 32;
        // Mono streams and output channel 3 synthesize subband array 0; a negative channel
        // synthesizes both channels.
        if (channels == 1 || channel == 3) {
            channel = 0;
        }
        readAllocationsAndScaleFactors(hdr, allocations, scaleFactors, params);
        i = 0;
        // 12 rounds of 32 subband values give 384 samples per channel.
        while (i < 12) {
            readSamples(hdr, subbandSamples, allocations, scaleFactors, params);
            if (channel >= 0) {
                bytesRead += this.synthesizer.synthesize(hdr, subbandSamples[channel], 0, pcm, readState);
            } else {
                // The left call starts from a copy of the current count, so both calls start at
                // the same output position, and only the right call's update is kept in readState.
                ReadState leftState = new ReadState();
                leftState.bytesRead = readState.bytesRead;
                bytesRead += this.synthesizer.synthesizeChannel(hdr, subbandSamples[0], 0, 0, pcm, leftState);
                bytesRead += this.synthesizer.synthesizeChannel(hdr, subbandSamples[1], 0, 1, pcm, readState);
            }
            i++;
        }
        return bytesRead;
    }
}
