/*
 * Reports whether the most recently issued token is still unreleased; each new token replaces the
 * flag the source reads, so releasing an older token no longer changes isActive.
 */
package com.ralderel.cafecore.util2;

import java.util.concurrent.atomic.AtomicBoolean;

public class CancelSource {

    public static final class Token {

        private final AtomicBoolean alive = new AtomicBoolean(true);

        private Token(CancelSource src) {
            // Publishes this token's flag as the source's current flag.
            src.activeFlag = alive;
        }

        public void release() {
            alive.set(false);
        }

        @Override
        protected void finalize() throws Throwable {
            release();
            super.finalize();
        }
    }
    private volatile AtomicBoolean activeFlag = null;
    private static final AtomicBoolean initialState = new AtomicBoolean(false);

    public Token newToken() {
        return new Token(this);
    }

    public boolean isActive() {
        AtomicBoolean a = this.activeFlag;
        // Before any token has been issued the flag is null, which reads as inactive.
        return a != null && a.get();
    }
}
