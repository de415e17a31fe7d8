package com.ralderel.cafecore.progress;

/**
 * Base class of progress listeners.
 */
public abstract class BaseProgressListener implements ProgressListener
{
}
