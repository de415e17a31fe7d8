/*
 * Turns a Diffie-Hellman agreement into JCA ciphers. The caller first calls init with its private
 * value, the peer's public value and an IV; init computes the shared secret. Each build call then
 * hashes that secret into a key of the requested size and returns a cipher set up in encrypt or
 * decrypt mode. Build calls before init have no secret or IV to use.
 */
package com.ralderel.cafecore.crypto.simple;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keys a symmetric cipher from a Diffie-Hellman agreement over the group (p, g): both sides get
 * the same key from their own private value and the other side's public value.
 */
public class SimpleKeyAgreement extends SimpleCryptography
{
	private final BigInteger p;
	private final BigInteger g;
	private final SimpleSymetricCipher.CipherMode mode;
	/**
	 * One digest for every build call, so it is locked while in use.
	 */
	private final MessageDigest digest;
	/**
	 * Volatile so a cipher built on another thread sees what init stored.
	 */
	private volatile byte[] secret;
	private volatile byte[] iv;

	private SimpleKeyAgreement(BigInteger p, BigInteger g, SimpleSymetricCipher.CipherMode mode, boolean useBouncyCastle)
			throws NoSuchAlgorithmException, NoSuchProviderException
	{
		super(useBouncyCastle);
		this.p = p;
		this.g = g;
		this.mode = mode;
		this.digest = useBouncyCastle
				? MessageDigest.getInstance(SHA256, BOUNCY_CASTLE_PROVIDER)
				: MessageDigest.getInstance(SHA256);
	}

	public static SimpleKeyAgreement getInstance(BigInteger p, BigInteger g, SimpleSymetricCipher.CipherMode mode)
			throws NoSuchAlgorithmException, NoSuchProviderException
	{
		return new SimpleKeyAgreement(p, g, mode, isDefaultUseBouncyCastle());
	}

	/**
	 * @param key this side's private value
	 * @param otherPublic the other side's public value
	 * @param iv the initialization vector of the cipher
	 */
	public void init(byte[] key, byte[] otherPublic, byte[] iv)
	{
		// Both byte arrays are read as unsigned magnitudes (signum 1), so a leading high bit does
		// not make the value negative.
		final SimpleDiffieHellman dh = new SimpleDiffieHellman(p, g, new BigInteger(1, key));
		dh.setSharedPublicKey(new BigInteger(1, otherPublic));
		// Both sides hold the same secret value, so its two's-complement bytes, and the hash of
		// them, come out equal on each side.
		this.secret = dh.getSharedSecret().toByteArray();
		this.iv = iv;
	}

	public Cipher buildEncryptCipher(int keyBits) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException
	{
		return buildCipher(Cipher.ENCRYPT_MODE, keyBits);
	}

	public Cipher buildDecryptCipher(int keyBits) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException
	{
		return buildCipher(Cipher.DECRYPT_MODE, keyBits);
	}

	/**
	 * The key is the first keyBits of the SHA-256 of the shared secret.
	 */
	private Cipher buildCipher(int opmode, int keyBits) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException
	{
		final byte[] key;
		synchronized (digest)
		{
			// digest(secret) also resets the digest for the next call. keyBits 128 keeps the first
			// 16 bytes of the hash.
			key = Arrays.copyOf(digest.digest(secret), keyBits / 8);
		}
		final Cipher cipher = Cipher.getInstance(mode.transformation);
		cipher.init(opmode, new SecretKeySpec(key, mode.algorithm), new IvParameterSpec(iv));
		return cipher;
	}
}
