package mp3;

import mp3.FrameDecoder.FrameHeader;
import mp3.FrameDecoder.ReadState;

import java.lang.reflect.Array;

public class HuffmanBlockDecoder {
    private static final boolean $assertionsOff = true;
    private Tables bitReader;
    private Synthesizer synthesizer;

    public HuffmanBlockDecoder(Tables aBR, Synthesizer aS) {
        this.bitReader = aBR;
        this.synthesizer = aS;
    }

    // Reads the 4-bit allocation of every subband, then a 6-bit scale factor for each allocated one
    private void readHuffmanPairs(FrameHeader hdr, int[] huff_scratch, int[] huff_values, GranuleParams gran_par) {
        int numHuffBits;
        if (!$assertionsOff) {
            if (gran_par.channels != 1 ? gran_par.channels != 2 : false) {
                throw new AssertionError();
            }
        }
        int i;
        int index;
        int index_val;
        if (gran_par.channels == 2) {
            numHuffBits = gran_par.bound;
            index = 0;
            for (i = 0; i < numHuffBits; i++) {
                huff_scratch[index++] = this.bitReader.readBits(hdr, 4);
                huff_scratch[index++] = this.bitReader.readBits(hdr, 4);
            }
            for (i = numHuffBits; i < 32; i++) {
                huff_scratch[index++] = this.bitReader.readBits(hdr, 4);
            }
            index = 0;
            index_val = 0;
            for (i = 0; i < numHuffBits; i++) {
                if (huff_scratch[index++] != 0) {
                    huff_values[index_val++] = this.bitReader.readBits(hdr, 6);
                }
                if (huff_scratch[index++] != 0) {
                    huff_values[index_val++] = this.bitReader.readBits(hdr, 6);
                }
            }
            // Above the bound one allocation is shared, but each channel has its own scale factor
            for (i = numHuffBits; i < 32; i++) {
                if (huff_scratch[index++] != 0) {
                    huff_values[index_val++] = this.bitReader.readBits(hdr, 6);
                    huff_values[index_val++] = this.bitReader.readBits(hdr, 6);
                }
            }
            return;
        }
        index = 0;
        for (i = 0; i < 32; i++) {
            huff_scratch[index++] = this.bitReader.readBits(hdr, 4);
        }
        index = 0;
        index_val = 0;
        for (i = 0; i < 32; i++) {
            if (huff_scratch[index++] != 0) {
                huff_values[index_val++] = this.bitReader.readBits(hdr, 6);
            }
        }
    }

    // Reads one sample per allocated subband and scales it by its scale factor
    private void decodeHuffmanValues(FrameHeader hdr, float[][] xy, int[] huff_scratch, int[] huff_values, GranuleParams gran_par) {
        int i;
        int index;
        int index_val;
        int index_x;
        int index_y;
        int index_sc;
        int numHuffBits;
        int len;
        float factor;
        int[] l3bits = new int[64];
        if (!$assertionsOff) {
            if (gran_par.channels != 1 ? gran_par.channels != 2 : false) {
                throw new AssertionError();
            }
        }
        if (gran_par.channels == 2) {
            numHuffBits = gran_par.bound;
            index = 0;
            index_y = 0;
            for (i = 0; i < numHuffBits; i++) {
                len = huff_scratch[index++];
                if (len != 0) {
                    l3bits[index_y++] = this.bitReader.readBits(hdr, len + 1);
                }
                len = huff_scratch[index++];
                if (len != 0) {
                    l3bits[index_y++] = this.bitReader.readBits(hdr, len + 1);
                }
            }
            for (i = numHuffBits; i < 32; i++) {
                len = huff_scratch[index++];
                if (len != 0) {
                    l3bits[index_y++] = this.bitReader.readBits(hdr, len + 1);
                }
            }
            index = 0;
            index_x = 0;
            index_sc = 0;
            index_y = 0;
            index_val = 0;
            for (i = 0; i < numHuffBits; i++) {
                len = huff_scratch[index++];
                if (len != 0) {
                    factor = (-1 << len) + l3bits[index_y] + 1;
                    xy[0][index_x] = factor * this.bitReader.scaleTable[len + 1][huff_values[index_val]];
                    index_val++;
                    index_x++;
                    index_y++;
                } else {
                    xy[0][index_x] = 0.0f;
                    index_x++;
                }
                len = huff_scratch[index++];
                if (len != 0) {
                    factor = (-1 << len) + l3bits[index_y] + 1;
                    xy[1][index_sc] = factor * this.bitReader.scaleTable[len + 1][huff_values[index_val]];
                    index_val++;
                    index_sc++;
                    index_y++;
                } else {
                    xy[1][index_sc] = 0.0f;
                    index_sc++;
                }
            }
            // Above the bound both channels share the sample, each with its own scale factor
            while (numHuffBits < 32) {
                len = huff_scratch[index++];
                if (len != 0) {
                    factor = (-1 << len) + l3bits[index_y] + 1;
                    xy[0][index_x] = this.bitReader.scaleTable[len + 1][huff_values[index_val]] * factor;
                    xy[1][index_sc] = factor * this.bitReader.scaleTable[len + 1][huff_values[index_val + 1]];
                    index_sc++;
                    index_y++;
                    index_val += 2;
                    index_x++;
                } else {
                    xy[1][index_sc] = 0.0f;
                    xy[0][index_x] = 0.0f;
                    index_x++;
                    index_sc++;
                }
                numHuffBits++;
            }
            for (int j = gran_par.subbandLimit; j < 32; j++) {
                xy[1][j] = 0.0f;
                xy[0][j] = 0.0f;
            }
            return;
        }
        index = 0;
        index_y = 0;
        for (i = 0; i < 32; i++) {
            len = huff_scratch[index++];
            if (len != 0) {
                l3bits[index_y++] = this.bitReader.readBits(hdr, len + 1);
            }
        }
        index = 0;
        index_x = 0;
        index_y = 0;
        index_val = 0;
        for (i = 0; i < 32; i++) {
            len = huff_scratch[index++];
            if (len != 0) {
                factor = (-1 << len) + l3bits[index_y] + 1;
                xy[0][index_x] = factor * this.bitReader.scaleTable[len + 1][huff_values[index_val]];
                index_x++;
                index_val++;
                index_y++;
            } else {
                xy[0][index_x] = 0.0f;
                index_x++;
            }
        }
        for (i = gran_par.subbandLimit; i < 32; i++) {
            xy[0][i] = 0.0f;
        }
    }

    public int decodeBlock(FrameHeader hdr, float[] pcm_sample, ReadState read_state) {
        int i;
        int[] huff_scratch = new int[64];
        int[] huff_values = new int[64];
        float[][] xy = (float[][]) Array.newInstance(Float.TYPE, new int[]{2, 32});
        int bytesRead = 0;
        GranuleParams gran_par = hdr.granuleParams;
        int stereo = gran_par.channels;
        int channel = gran_par.outputChannel;
        gran_par.bound = gran_par.mode == 1 ? (gran_par.modeExtension << 2) + 4 : 32;
        if (stereo == 1 || channel == 3) {
            channel = 0;
        }
        readHuffmanPairs(hdr, huff_scratch, huff_values, gran_par);
        i = 0;
        while (i < 12) {
            decodeHuffmanValues(hdr, xy, huff_scratch, huff_values, gran_par);
            if (channel >= 0) {
                bytesRead += this.synthesizer.synthesize(hdr, xy[channel], 0, pcm_sample, read_state);
            } else {
                ReadState scrat_state = new ReadState();
                scrat_state.bytesRead = read_state.bytesRead;
                bytesRead += this.synthesizer.synthesizeChannel(hdr, xy[0], 0, 0, pcm_sample, scrat_state);
                bytesRead += this.synthesizer.synthesizeChannel(hdr, xy[1], 0, 1, pcm_sample, read_state);
            }
            i++;
        }
        return bytesRead;
    }
}
