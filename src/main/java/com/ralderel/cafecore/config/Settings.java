package com.ralderel.cafecore.config;

/**
 * The settings a speech engine works with; the kinds of output extend it.
 */
public abstract class Settings
{
}
