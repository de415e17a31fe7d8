/*
 * Two-way JSON mapping for a single type.
 */
package com.ralderel.cafecore.json;

import java.io.Reader;

/**
 * Converts values of one type to and from JSON text.
 */
public interface JsonAdapter<T>
{
    String toJson(T value);

    T fromJson(Reader reader);
}
