/*
 * Filled by FrameSource.readHeader from each header it accepts and then read by the decoders
 * through hdr.granuleParams, so each new frame overwrites it.
 */
package mp3;

/** The values of a frame's header that decoding its audio data needs. */
public class GranuleParams {
    int channels;
    // 0..8: 44.1, 48, 32 kHz for MPEG-1, then MPEG-2, then MPEG-2.5
    int sampleRateIndex;
    // 0 for MPEG-1, 1 for MPEG-2 and 2.5
    int versionIndex;
    int layer;
    int bitrateIndex;
    int mode;
    int modeExtension;
    // First subband where joint stereo shares one sample between the channels
    int bound;
    /**
     * readHeader sets it to 32 for every frame.
     */
    int subbandLimit;
    // The one channel to put out (0, 1, 3 = the left one), or -1 for both
    int outputChannel = -1;
}
