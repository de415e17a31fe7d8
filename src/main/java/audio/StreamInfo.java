/*
 * Plain holder that header parsing fills in: public fields for what each frame header gives,
 * setters for per-frame and whole-stream counts.
 */
package audio;

/**
 * What the frame headers of an MPEG audio stream tell: channels, sample rate, bitrate and, where the
 * stream carries a frame count, its length.
 */
public class StreamInfo {
    /**
     * Only meaningful once a header has been parsed; the other fields mean nothing while it is
     * false.
     */
    public boolean valid;
    public int channels;
    public int sampleRate;
    public int mode;
    public int modeExtension;
    public int bitrate;
    private int samplesPerFrame;
    private int frameCount;
    /**
     * A long, since frames times samples per frame can pass the int range.
     */
    private long totalSamples;

    public int getSamplesPerFrame() {
        return samplesPerFrame;
    }

    public void setSamplesPerFrame(int samplesPerFrame) {
        this.samplesPerFrame = samplesPerFrame;
    }

    public void setFrameCount(int frameCount) {
        this.frameCount = frameCount;
    }

    public void setTotalSamples(long totalSamples) {
        this.totalSamples = totalSamples;
    }
}
