package com.ralderel.cafedroid.pattern;

/**
 * Example: {0, 200, 100, 200} starts at once, then on 200 ms, off 100 ms, on 200 ms.
 */
public interface PatternPlayer {

    /**
     * Play the sound/vibration pattern.
     * The first element represents the time (in milliseconds) to wait before the first ON.
     * After this, odd elements are the times for which the sound/vibration is ON
     * and even elements are times for which the sound/vibration is OFF.
     *
     * @param pattern the times for which to turn the vibrates ON and OFF
     */
    void play(int[] pattern);
}
