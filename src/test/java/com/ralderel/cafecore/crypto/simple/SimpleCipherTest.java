/*
 * Checks the Diffie-Hellman key agreement and the symmetric cipher built on it. Two parties with
 * swapped private and public values must derive the same key, while a third value must not. One
 * cipher instance must also work from two threads, and the bare agreement must hold even for a
 * private value above the modulus. Every test shares one 256-bit probable prime, generator 2 and a
 * fixed 16-byte IV.
 */
package com.ralderel.cafecore.crypto.simple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.crypto.BadPaddingException;

import org.junit.Test;

public class SimpleCipherTest
{
    private static final BigInteger P = SimpleAbstractCipher.probablePrime(256, BigInteger.ONE, BigInteger.ONE.shiftLeft(256));
    private static final BigInteger G = BigInteger.valueOf(2);
    private static final byte[] IV = new byte[16];

    private static SimpleCipher cipher(BigInteger own, BigInteger other, SimpleCipher.Mode mode) throws Exception
    {
        // Only the other side's public value is derived here, while the own private value is
        // passed raw, so cipher(a, b) and cipher(b, a) are the two ends of one agreement.
        byte[] otherPublic = new SimpleDiffieHellman(P, G, other).getOwnedPublicKey().toByteArray();
        return SimpleCipher.getInstance(SimpleKeyAgreement.getInstance(P, G, SimpleSymetricCipher.CipherMode.AesCbcPkcs5Padding),
            own.toByteArray(), otherPublic, IV, mode, SimpleCipher.SYMETRIC_SAFE_KEY_BITS);
    }

    @Test
    public void bothSidesOfAnAgreementShareTheKey() throws Exception
    {
        BigInteger a = SimpleAbstractCipher.next(G, P.subtract(G));
        BigInteger b = SimpleAbstractCipher.next(G, P.subtract(G));
        // Every output mode must round-trip, and the sealed text must differ from the plain text.
        for (SimpleCipher.Mode mode : SimpleCipher.Mode.values())
        {
            String sealed = cipher(a, b, mode).encrypt("/play ñ");
            assertNotEquals("/play ñ", sealed);
            assertEquals("/play ñ", cipher(b, a, mode).decrypt(sealed));
        }
    }

    @Test
    public void twoThreadsCanShareOneCipher() throws Exception
    {
        // Fixed private values keep the test repeatable, and the two ends mirror each other.
        SimpleCipher one = cipher(BigInteger.valueOf(12345), BigInteger.valueOf(67890), SimpleCipher.Mode.Base64);
        SimpleCipher two = cipher(BigInteger.valueOf(67890), BigInteger.valueOf(12345), SimpleCipher.Mode.Base64);
        ExecutorService pool = Executors.newFixedThreadPool(2);
        try
        {
            List<Future<?>> runs = new ArrayList<>();
            for (int t = 0; t < 2; t++)
            {
                String text = "/play " + t + " ñ";
                // Each thread does 2000 round trips with its own text, so state leaking between
                // concurrent calls would fail an assertion.
                runs.add(pool.submit(() -> {
                    for (int i = 0; i < 2000; i++)
                    {
                        assertEquals(text, two.decrypt(one.encrypt(text)));
                    }
                    return null;
                }));
            }
            for (Future<?> run : runs)
            {
                // get rethrows a worker's assertion failure wrapped in an ExecutionException, so
                // the failure reaches the test.
                run.get();
            }
        }
        finally
        {
            pool.shutdownNow();
        }
    }

    @Test(expected = BadPaddingException.class)
    public void aThirdValueCannotRead() throws Exception
    {
        BigInteger a = BigInteger.valueOf(12345), b = BigInteger.valueOf(67890), c = BigInteger.valueOf(13579);
        byte[] sealed = cipher(a, b, SimpleCipher.Mode.Base64).encrypt(new byte[32]);
        // Pairing c with a yields a different key, so the bytes sealed under a and b fail the
        // padding check.
        cipher(c, a, SimpleCipher.Mode.Base64).decrypt(sealed);
    }

    @Test
    public void aPrivateValueAboveTheModulusStillAgrees()
    {
        BigInteger p = BigInteger.valueOf(23), g = BigInteger.valueOf(5);
        // 30 lies above p = 23. With g^x mod p, the two sides' secrets are 16^6 and 8^30 mod 23,
        // and both equal 4.
        SimpleDiffieHellman one = new SimpleDiffieHellman(p, g, BigInteger.valueOf(30));
        SimpleDiffieHellman two = new SimpleDiffieHellman(p, g, BigInteger.valueOf(6));
        one.setSharedPublicKey(two.getOwnedPublicKey());
        two.setSharedPublicKey(one.getOwnedPublicKey());
        assertEquals(one.getSharedSecret(), two.getSharedSecret());
    }
}
