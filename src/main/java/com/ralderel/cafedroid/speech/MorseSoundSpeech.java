package com.ralderel.cafedroid.speech;

import com.ralderel.cafedroid.pattern.AudioPatternPlayer;

import java.util.Locale;

/**
 * Plays text as Morse code tones.
 */
public class MorseSoundSpeech extends MorseSpeech
{
	private static final String TAG = "e";
	private volatile boolean playing = false;
	/**
	 * Separate from MorseSpeech's lock. It only serializes access to the player.
	 */
	private final Object lock = new Object();
	private volatile AudioPatternPlayer morsePlayer;

	MorseSoundSpeech(Locale locale, int dotLength, int morseGap, int morseFqc)
	{
		super(locale, SpeechEngine.EngineType.MorseSound, dotLength, morseGap);
		morsePlayer = new AudioPatternPlayer(morseFqc, true, 8000);
		morsePlayer.setDebugLogging(DEBUG);
	}
	public void setFrequency(int morseFqc){
		morsePlayer.setFrequency(morseFqc);
	}

	/**
	 * Plays the pattern and returns when the play is done.
	 */
	@Override
	protected void playPattern(int[] morseCode)
	{
            // The playing flag lets isInitialized skip starting the player while a pattern is in
            // progress.
            synchronized (lock)
            {
                playing = true;
                try
                {
                    morsePlayer.play(morseCode);
                }
                finally
                {
                    playing = false;
                }
            }
	}

	@Override
	public boolean isInitialized()
	{
                // Starts the player only when nothing is playing, and always reports true.
                if (!playing)
                {
                    synchronized (lock)
                    {
                        morsePlayer.start();
                    }
                }
		return true;
	}

	@Override
	public void pause()
	{
            // Cancel is issued first, because playPattern holds the base lock for the whole play.
            // This lock is not held around the base call: playPattern takes it inside the base
            // lock, so holding it here would take the two in the opposite order.
            morsePlayer.cancel();
            super.pause();
	}

	@Override
	public void resume()
	{
            morsePlayer.cancel();
            super.resume();
	}

	@Override
	public void wake()
	{
            // Stops the player, then ends any silence wait in the base class.
            morsePlayer.stop();
            super.wake();
	}

	@Override
	public void shutdown()
	{
            morsePlayer.cancel();
	}

	/**
	 * there is no need do anything here
	 */
	@Override
	public void setPitch(float pitch)
	{
	}

	@Override
	public void setSpeed(float speed)
	{
	}

	@Override
	public void onUtteranceCompleted(String utteranceId)
	{
	}

	@Override
	public boolean isFinished()
	{
		return true;
	}

	@Override
	public String getLastText()
	{
		// Fixed value; no played text is kept.
		return "sound";
	}
}
