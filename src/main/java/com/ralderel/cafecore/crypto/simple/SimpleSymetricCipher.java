/*
 * Lists the cipher setups a key agreement can key.
 */
package com.ralderel.cafecore.crypto.simple;

/**
 * The symmetric ciphers a SimpleKeyAgreement can key.
 */
public class SimpleSymetricCipher
{
	public static enum CipherMode
	{
		/**
		 * algorithm names the key type for SecretKeySpec, and transformation is passed to
		 * Cipher.getInstance.
		 */
		AesCbcPkcs5Padding("AES", "AES/CBC/PKCS5Padding");

		/** the JCA key algorithm and cipher transformation */
		final String algorithm;
		final String transformation;

		CipherMode(String algorithm, String transformation)
		{
			this.algorithm = algorithm;
			this.transformation = transformation;
		}
	}
}
