package com.ralderel.cafecore.speech;

import com.ralderel.cafecore.config.Settings;

/**
 * The settings of a speech engine's output.
 */
public abstract class SpeechSettings extends Settings
{
}
