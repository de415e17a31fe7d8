/*
 * Declares the player state kept across runs, read through getters and staged by setters until
 * save writes it, plus a lookup from voice names to locales.
 */
package com.ralderel.talktext.logging;

import com.ralderel.talktext.speech.TalkPlayer;

import java.util.Locale;

/**
 * What the player keeps between runs: the loop mode and the listening totals, and the locale of a
 * voice name.
 */
public interface StatsStore
{
    TalkPlayer.LoopMode getLoopMode();

    void setLoopMode(TalkPlayer.LoopMode loopMode);

    long getBaseChars();

    long getBaseMillis();

    void setChars(long chars);

    void setMillis(long millis);

    /** Writes the values set since the last save. */
    void save();

    /** The locale a voice name (an ISO 639 language, optionally with a country) stands for, or null. */
    Locale getLocale(String voiceName);
}
