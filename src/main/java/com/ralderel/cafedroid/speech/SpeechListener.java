package com.ralderel.cafedroid.speech;

import java.util.Locale;

/**
 * Engine callbacks for lifecycle, playback and pauses. MorseSpeech calls onSpeechPlaying on the
 * calling thread while holding its lock, passing counts of 0 and a null CutText.
 */
public interface SpeechListener
{
	/**
	 * Called to indicate that speech synthesis support is not installed.
	 */
	public void onSpeechNeedInstall();

	/**
	 * Called when paused
	 */
	public void onSpeechPause();

	/**
	 * Called when paused because the headset was unplugged
	 */
	public void onSpeechPauseOnUnplug();

	/**
	 * Called when receive a quitting music event
	 */
	public void onSpeechPauseOnAudioBecomingNoisy();

	/**
	 * Called with the text chunk being played
	 */
	public void onSpeechPlaying(int current, int total, Locale locale, String CutText, String text);

	/**
	 * Called if missing the current locale
	 */
	public void onLanguageNotAvailable(String message, Locale locale);

	/**
	 * Called when the speech engine has been initiated
	 */
	public void onSpeechInitiated(boolean initiated);

	/**
	 * Called when paused because of a call
	 */
	public void onSpeechPauseOnCall();

	/**
	 * Called when paused because the audio focus was lost
	 */
	public void onSpeechPauseOnLossFocus();

	/**
	 * Called when speech starts
	 */
	public void onSpeechStart();

	/**
	 * Called when speech plays
	 */
	public void onSpeechPlay();
	
	/**
	 * Called when speech stops
	 */
	public void onSpeechStop();
}
