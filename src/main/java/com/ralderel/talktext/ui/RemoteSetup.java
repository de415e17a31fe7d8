/*
 * One call sets a static default in SimpleCryptography, so it reaches every later use that relies
 * on that default.
 */
package com.ralderel.talktext.ui;

import com.ralderel.cafecore.crypto.simple.SimpleCryptography;

/**
 * Prepares the cryptography that remote pairing uses: the key agreement and ciphers made without
 * an explicit provider flag come from Bouncy Castle.
 */
public class RemoteSetup
{
    public static void init()
    {
        SimpleCryptography.setDefaultUseBouncyCastle(true);
    }
}
