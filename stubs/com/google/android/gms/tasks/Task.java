package com.google.android.gms.tasks;

/**
 * Stand-in for Google Play services' Task (not served here): the handle of an asynchronous call.
 * The stand-ins that return one have finished their work when they return it, and the code reads
 * nothing from it.
 */
public class Task<TResult> {
}
