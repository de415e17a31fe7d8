/*
 * Holds the two gapless-playback trim counts, set one at a time.
 */
package audio;

/** The samples an encoder added before (delay) and after (padding) the audio, to be cut for gapless play. */
public class GaplessInfo {
    private int delay;
    private int padding;

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }
}
