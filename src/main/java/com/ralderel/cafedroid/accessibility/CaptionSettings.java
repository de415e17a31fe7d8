/*
 * Common type for the caption settings source picked by CaptionSettingsFactory; it declares no
 * methods.
 */
package com.ralderel.cafedroid.accessibility;

interface CaptionSettings
{

}
