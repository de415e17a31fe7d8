/*
 * Wraps a KeyPairGenerator and a KeyFactory for RSA or DSA, both looked up by the enum constant's
 * name. Static factories build either algorithm with the process-wide BouncyCastle default or an
 * explicit flag. Key pairs come from the one generator, and keys are turned into bytes and back as
 * PKCS#8 for private keys and X.509 for public keys.
 */
package com.ralderel.cafecore.crypto.simple;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class SimpleAsymetricCipher extends SimpleCryptography
{
	static final SecureRandom random = SimpleAbstractCipher.random;
	private final KeyPairGenerator generator;
	private final KeyFactory keyFactory;

	public static enum Algorithm
	{
		RSA, DSA;
	}

	public SimpleAsymetricCipher(Algorithm algorithm, boolean useBouncyCastle) throws NoSuchAlgorithmException
	{
		super(useBouncyCastle);
		// No provider name is passed, so the flag only decides, in the superclass, whether
		// BouncyCastle is registered; the platform chooses the provider.
		generator = KeyPairGenerator.getInstance(algorithm.name());
		keyFactory = KeyFactory.getInstance(algorithm.name());
	}

	public static SimpleAsymetricCipher getInstanceDSA() throws NoSuchAlgorithmException
	{
		return getInstanceDSA(isDefaultUseBouncyCastle());
	}

	public static SimpleAsymetricCipher getInstanceDSA(boolean useBouncyCastle) throws NoSuchAlgorithmException
	{
		return new SimpleAsymetricCipher(Algorithm.DSA, useBouncyCastle);
	}

	public static SimpleAsymetricCipher getInstanceRSA() throws NoSuchAlgorithmException
	{
		return getInstanceRSA(isDefaultUseBouncyCastle());
	}

	public static SimpleAsymetricCipher getInstanceRSA(boolean useBouncyCastle) throws NoSuchAlgorithmException
	{
		return new SimpleAsymetricCipher(Algorithm.RSA, useBouncyCastle);
	}

	public void initialize(int keysize)
	{
		// Sets the size for every later generateKeyPair call on this instance; without it the
		// provider's default size applies.
		generator.initialize(keysize);
	}

	public KeyPair generateKeyPair()
	{
		return generator.generateKeyPair();
	}

	// utilidades
	public PrivateKey decodePrivateKey(byte[] keyBytes) throws InvalidKeySpecException
	{
		PKCS8EncodedKeySpec encodedKeySpec = new PKCS8EncodedKeySpec(keyBytes);
		return keyFactory.generatePrivate(encodedKeySpec);
	}

	public PublicKey decodePublicKey(byte[] keyBytes) throws InvalidKeySpecException
	{
		X509EncodedKeySpec encodedKeySpec = new X509EncodedKeySpec(keyBytes);
		return keyFactory.generatePublic(encodedKeySpec);
	}

	public byte[] encodePrivateKey(PrivateKey key) throws InvalidKeySpecException
	{
		// decodePrivateKey reads back the bytes written here, as decodePublicKey does for
		// encodePublicKey.
		PKCS8EncodedKeySpec keySpec = keyFactory.getKeySpec(key, PKCS8EncodedKeySpec.class);
		return keySpec.getEncoded();
	}

	public byte[] encodePublicKey(PublicKey key) throws InvalidKeySpecException
	{
		X509EncodedKeySpec keySpec = keyFactory.getKeySpec(key, X509EncodedKeySpec.class);
		return keySpec.getEncoded();
	}
}
