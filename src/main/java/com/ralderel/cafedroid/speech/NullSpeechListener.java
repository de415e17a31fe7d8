/*
 * Placeholder SpeechListener that BaseSpeech and MorseSpeech install in place of a null listener,
 * so their callback fields are never null. Each callback ignores its arguments and only logs a
 * warning through java.util.logging, so any such line in the log shows a callback that fired
 * before a real listener was set.
 */
package com.ralderel.cafedroid.speech;

import java.util.Locale;
import java.util.logging.Logger;

class NullSpeechListener implements SpeechListener
{
	/**
	 * The logger is named after the class's fully qualified name, so its level can be set on its
	 * own.
	 */
	final private static Logger LOG = Logger.getLogger(NullSpeechListener.class.getName());

	@Override
	public void onSpeechInitiated(boolean initiated)
	{
		LOG.warning("using NullOnSpeechListener.onSpeechInitiated no real listener setted");
	}

	@Override
	public void onSpeechNeedInstall()
	{
		LOG.warning("using NullOnSpeechListener.onSpeechNeedInstall no real listener setted");
	}

	@Override
	public void onSpeechStart()
	{
		LOG.warning("using NullOnSpeechListener.onSpeechStart no real listener setted");
	}

	@Override
	public void onSpeechPlay()
	{
		LOG.warning("using NullOnSpeechListener.onSpeechPlay no real listener setted");
	}

	@Override
	public void onSpeechPlaying(int current, int total, Locale locale, String CutText, String text)
	{
		// The text and locale are dropped; only the warning is logged.
		LOG.warning("using NullOnSpeechListener.onSpeechPlaying no real listener setted");
	}

	@Override
	public void onSpeechStop()
	{
		LOG.warning("using NullOnSpeechListener.onSpeechStop no real listener setted");
	}

	@Override
	public void onSpeechPause()
	{
		LOG.warning("using NullOnSpeechListener.onSpeechPause no real listener setted");
	}

	@Override
	public void onSpeechPauseOnCall()
	{
		LOG.warning("using NullOnSpeechListener.onSpeechPauseOnCall no real listener setted");
	}

	@Override
	public void onSpeechPauseOnUnplug()
	{
		LOG.warning("using NullOnSpeechListener.onSpeechPauseOnUnplug no real listener setted");
	}

	@Override
	public void onSpeechPauseOnLossFocus()
	{
		LOG.warning("using NullOnSpeechListener.onSpeechPauseOnLossFocus no real listener setted");
	}

	@Override
	public void onSpeechPauseOnAudioBecomingNoisy()
	{
		LOG.warning("using NullOnSpeechListener.onSpeechPauseOnAudioBecomingNoisy no real listener setted");
	}

	@Override
	public void onLanguageNotAvailable(String message, Locale locale)
	{
		LOG.warning("using NullOnSpeechListener.onLanguageNotAvailable no real listener setted");
	}
}
