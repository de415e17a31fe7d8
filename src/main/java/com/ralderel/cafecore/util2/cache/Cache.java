/*
 * Declares a keyed get/put store and nests Voice, an immutable value type whose equality and hash
 * depend only on pitch.
 */
package com.ralderel.cafecore.util2.cache;

/**
 * A store of values by key.
 */
public interface Cache<K, V>
{
    /**
     * @return the value stored for key, or null
     */
    V get(K key);

    void put(K key, V value);

    /**
     * The voice settings that cached speech was made with; equal settings give equal voices.
     */
    final class Voice
    {
        public final int pitch;

        private Voice(int pitch)
        {
            this.pitch = pitch;
        }

        public static Voice of(int pitch)
        {
            return new Voice(pitch);
        }

        @Override
        public boolean equals(Object o)
        {
            // Only pitch is compared, so two separate Voice.of(3) instances are equal and can
            // replace each other as map keys.
            return o instanceof Voice && ((Voice) o).pitch == pitch;
        }

        @Override
        public int hashCode()
        {
            // The pitch itself serves as the hash, which keeps it consistent with equals.
            return pitch;
        }

        @Override
        public String toString()
        {
            return "Voice[pitch=" + pitch + "]";
        }
    }
}
