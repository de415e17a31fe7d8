package com.ralderel.cafedroid.pattern;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.ralderel.cafecore.util2.queue.FifoQueue;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Plays a pattern as a sine tone through one streaming 16-bit mono AudioTrack.
 */
public class AudioPatternPlayer implements PatternPlayer {
  private static final String TAG = "b";

  private final Object lock = new Object();

  final AudioTrack track;

  private volatile boolean playing;
  private volatile boolean debugLogging = false;
  private volatile int frequency;

  private final Map<Integer,byte[]> cache = new WeakHashMap<Integer, byte[]>();
  private final FifoQueue<Integer> recentKeys = new FifoQueue<Integer>();

  private volatile boolean writing = false;
  private final int cacheSize;
  private final int sampleRate;
  private final boolean compensate;

  public AudioPatternPlayer(int toneFrequency, boolean compensateLaggyWrite, int sampleRate, int cacheSize) {
    this.frequency = toneFrequency;
    this.sampleRate = sampleRate;
    this.cacheSize = cacheSize;
    this.compensate = compensateLaggyWrite;

    synchronized (lock) {
      // With the minimum buffer, write() in stream mode blocks until the data fits, so play()
      // keeps pace with the audio output.
      int minSize = AudioTrack.getMinBufferSize(sampleRate
          , AudioFormat.CHANNEL_OUT_MONO
          , AudioFormat.ENCODING_PCM_16BIT);

      track = new AudioTrack(AudioManager.STREAM_MUSIC,
          sampleRate, AudioFormat.CHANNEL_OUT_MONO,
          AudioFormat.ENCODING_PCM_16BIT, minSize,
          AudioTrack.MODE_STREAM);
    }
  }

  public void setDebugLogging(boolean debugLogging) {
    this.debugLogging = debugLogging;
  }

  public AudioPatternPlayer(int toneFrequency, boolean compensateLaggyWrite
      , int sampleRate) {
    // Keeps the most recent 32 durations in the cache.
    this(toneFrequency, compensateLaggyWrite, sampleRate, 32);
  }

  /**
   * Cached tones were generated at the old frequency, so they are dropped. The cache is guarded
   * by this object, not by the play lock, so this does not wait for a whole pattern to play.
   */
  public synchronized void setFrequency(int toneFrequency){
    this.frequency = toneFrequency;
    cache.clear();
    recentKeys.clear();
  }

  /**
   * Positive t gives a tone of t ms; zero or negative gives -t ms of silence. The signed key keeps
   * a tone and a silence of the same length apart.
   */
  private synchronized byte[] getSamples(int t){
    byte[] samples = cache.get(t);
    if(null==samples){
      if(t>0){
        samples = generateTone(t);
      }else{
        // fast silence
        samples = silence(-t);
      }

      // add to cache; dropping the oldest key lets the weak cache release its entry
      while(this.recentKeys.size() > cacheSize){
        this.recentKeys.poll();
      }
      this.recentKeys.offer(t);
      cache.put(t, samples);
    }
    return samples;
  }

  private byte[] generateTone(int t) {
    final int numberOfSamplesPerSecond = sampleRate;

    // pressure data
    final int samples = t * numberOfSamplesPerSecond / 1000;
    double sample[] = new double[samples];

    // post-PCM data
    byte soundData[] = new byte[2 * samples];

    // fill out the array
    for (int i = 0; i < samples; ++i) {
      // The period in samples uses integer division, e.g. 44100 / 880 = 50; a frequency above the
      // sample rate divides by zero and throws.
      sample[i] = Math.sin(i * 6.282185307179586
          / (numberOfSamplesPerSecond / frequency));
    }

    // convert to 16 bit pcm sound array
    // assumes the sample buffer is normalised.

    int idx = 0;

    // Each ramp is one twentieth of the tone, 441 samples for 8820; tones under 20 samples get no
    // ramp.
    int fadeIn = (samples / 20);

    // fade in (anti-click)
    for (int i = 0; i < fadeIn; ++i) {
      // The gain rises linearly from 0 towards full scale.
      short val = (short) (sample[i] * Short.MAX_VALUE * i / fadeIn);

      // in 16 bit wav PCM, first byte is the low order byte
      soundData[idx++] = (byte) (val & 0x00ff);
      soundData[idx++] = (byte) ((val & 0xff00) >>> 8);
    }

    // main body
    for (int i = fadeIn, iLimit = samples-fadeIn; i < iLimit; ++i) {
      short val = (short) (sample[i] * Short.MAX_VALUE);

      // in 16 bit wav PCM, first byte is the low order byte
      soundData[idx++] = (byte) (val & 0x00ff);
      soundData[idx++] = (byte) ((val & 0xff00) >>> 8);
    }

    // fade out (anti-click)
    for (int i = samples-fadeIn, iLimit = samples; i < iLimit; ++i) {
      // The gain falls from full scale down to 1/fadeIn at the last sample.
      short val = (short) (sample[i] * Short.MAX_VALUE * (samples-i) / fadeIn);

      // in 16 bit wav PCM, first byte is the low order byte
      soundData[idx++] = (byte) (val & 0x00ff);
      soundData[idx++] = (byte) ((val & 0xff00) >>> 8);
    }
    return soundData;
  }

  private byte[] silence(int t){
    final int numberOfSamplesPerSecond = sampleRate;
    // Same sample count as a tone of this length, all zero.
    final int samples = (t * numberOfSamplesPerSecond) / 1000;
    return new byte[2 * samples];
  }

  /**
   * Returns false if the track failed to initialize.
   */
  public boolean start(){
    synchronized (lock){
      if( (!playing) && (this.track.getState() == AudioTrack.STATE_INITIALIZED) ) {
        this.track.play();
        playing = true;
      }
      return playing;
    }
  }

  public void stop(){
    if(playing){
      synchronized (lock){
        this.track.stop();
        playing = false;
      }
    }
  }

  /**
   * Play the sound pattern.
   * The first element represents the time (in milliseconds) to wait before the first ON.
   * After this, odd elements are the times for which the sound is ON
   * and even elements are times for which the sound is OFF.
   *
   * @param pattern the times for which to turn the vibrates ON and OFF
   */
  @Override
  public void play(int pattern[]) {
    // The whole pattern is written under the lock, so concurrent calls run one after another;
    // cancel() still stops it because writing is volatile and checked before each element.
    long timeMarkNanos = 0;
    int patternDeltaMillis = 0;
    synchronized (lock) {
      writing = true;
      if (!playing) {
        this.start();
      }
      if (this.track.getState() == AudioTrack.STATE_INITIALIZED) {
        // accumulate the time
        timeMarkNanos = System.nanoTime();

        for (int i = 0; (i < pattern.length) && writing; ++i) {
          int t = pattern[i];

          // The mark is the scheduled end of element i, measured from the start; the long cast
          // keeps 3000 ms from overflowing int.
          timeMarkNanos += ((long)t * 1000000L);

          int compensation = 0;
          if (compensate) {
            // Positive means the writes are ahead of the schedule.
            int remainMillis = (int) ((timeMarkNanos - System.nanoTime()) / 1000000L);
            if (remainMillis >= 0) {
              // ahead of the mark time: lengthen the tone
              compensation = computeShift(remainMillis, t);
            } else {
              // already late for the mark time: shorten the tone
              compensation = -computeShift(-remainMillis, t);
            }
          }

          // The shift is computed from the pattern value before it is applied.
          t += compensation;

          if (debugLogging) {
            Log.v(TAG, "pattern[" + i + "]=" + pattern[i] + "/" + t);
          }

          if (i % 2 == 1) { // odd -> sound ON
          } else {         // even -> sound OFF
            // Negating selects silence in getSamples.
            t = -t;
          }

          final byte[] samples = getSamples(t);
          this.track.write(samples, 0, samples.length);
        }
        if (!writing) { // stopped before ending
          // After a cancel, 500 ms of silence follows the written part.
          final byte[] samples = getSamples(-500);
          this.track.write(samples, 0, samples.length);
        }

        // check accumulated time to see the time left till the last sound ON
        long lastSoundEndMark = timeMarkNanos;
        // Time from now to the scheduled end of the pattern; it is only logged.
        patternDeltaMillis = (int) ((lastSoundEndMark - System.nanoTime()) / 1000000L);
        if (debugLogging) {
          Log.v(TAG, "pattern.delta=" + patternDeltaMillis);
        }
      }
      // Cleared even when the track is not initialized, so cancel() has no lasting effect on the
      // next call.
      writing = false;
    }
  }

  /**
   * compute the shift to apply to the current tone length
   * @param remainMillis   number of millis till the marker
   * @param t          length of the tone
   *
   * @return the shift to apply to t, at most t/20
   */
  private int computeShift(int remainMillis, int t) {
    // Counts halvings until remainMillis reaches 0, i.e. its bit length, capped at t/20. Example:
    // 100 ms remaining and t = 200 gives 7; tones under 20 ms are never shifted.
    int maxShift = t / 20;
    int result = 0;
    for (int i = 0; (remainMillis > 0) && (i < maxShift); ++i) {
      remainMillis >>= 1;
      ++result;
    }
    return result;
  }

  /**
   * Takes no lock, so it can interrupt a play() in progress; the element being written still
   * finishes.
   */
  public void cancel() { // stop writing the current pattern
    writing = false;
  }

  @Override protected void finalize() throws Throwable {
    if (playing) {
      track.release();
    }
    super.finalize();
  }
}
