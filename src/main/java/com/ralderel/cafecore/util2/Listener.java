/*
 * A single-method callback, so a lambda can implement it; it receives the event's source and the
 * event.
 */
package com.ralderel.cafecore.util2;

/**
 * Receives events of type E from a source of type S.
 */
public interface Listener<S, E>
{
    void handle(S source, E event);
}
