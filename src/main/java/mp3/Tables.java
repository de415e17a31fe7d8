package mp3;

import mp3.FrameDecoder.FrameHeader;

/** Reads a frame's data bit by bit; holds the sample rate, bitrate and Layer I scale factor tables. */
public class Tables {
    /**
     * Nine rates, indexed by GranuleParams.sampleRateIndex.
     */
    static final int[] sampleRates = {44100, 48000, 32000, 22050, 24000, 16000, 11025, 12000, 8000};
    // kbit/s, by version index, layer - 1 and bitrate index
    static final int[][][] bitrates = {
            {{0, 32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448, 0},
                    {0, 32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384, 0},
                    {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0}},
            {{0, 32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256, 0},
                    {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160, 0},
                    {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160, 0}}};
    // By bits per sample and scale factor index: the step of a sample times the scale factor
    // 2^(1 - index/3); index 63 is not allowed and gives 0
    final float[][] scaleTable = new float[17][64];

    public Tables() {
        for (int bits = 2; bits < 17; bits++) {
            for (int i = 0; i < 63; i++) {
                // Example: bits 2, index 0 gives 2/3 * 2 ≈ 1.333, and index 3 gives ≈ 0.667. Rows
                // 0 and 1 stay all zero.
                scaleTable[bits][i] = (float) (2.0 / ((1 << bits) - 1) * Math.pow(2.0, (3 - i) / 3.0));
            }
        }
    }

    int readBits(FrameHeader hdr, int n) {
        int value = 0;
        for (int i = 0; i < n; i++) {
            // Bits are read most significant first: position 33 is byte 4, bit 6 from the right,
            // and the position moves on by n.
            int bit = (int) hdr.bitPosition++;
            value = value << 1 | hdr.frameData[hdr.frameDataOffset + (bit >> 3)] >> (7 - (bit & 7)) & 1;
        }
        return value;
    }
}
