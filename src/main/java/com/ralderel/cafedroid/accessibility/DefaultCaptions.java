package com.ralderel.cafedroid.accessibility;

/**
 * Empty default implementation with no interesting behavior.
 */
class DefaultCaptions implements CaptionSettings
{

}
