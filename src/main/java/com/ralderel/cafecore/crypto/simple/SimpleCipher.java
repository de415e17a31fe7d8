/*
 * Defines string and byte encryption with one implementation built on a SimpleKeyAgreement.
 * getInstance stores the agreement and key material, and the JCA ciphers are built only on the
 * first encrypt or decrypt call. String encryption encodes text as UTF-8, encrypts it and renders
 * the bytes as Base91, Base64 or web-safe Base64 according to Mode. Decryption runs those steps in
 * reverse. One lock per instance covers cipher creation and every doFinal.
 */
package com.ralderel.cafecore.crypto.simple;

import com.ralderel.cafecore.util2.Base64Codec;
import com.ralderel.cafecore.util2.CodecException;
import com.ralderel.cafecore.util2.Base91;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

abstract public class SimpleCipher
{

	/**
	 * Key sizes in bits, named for symmetric ciphers; this class applies none of them, as keySize
	 * comes from the caller.
	 */
	public static final int SYMETRIC_HALF_KEY_BITS = 192;
	public static final int SYMETRIC_SAFE_KEY_BITS = 128;
	public static final int SYMETRIC_HIGH_KEY_BITS = 256;

	/**
	 * Both ends must use the same Mode, since decrypt decodes with it; a null mode throws
	 * NullPointerException at the switch.
	 */
	public static enum Mode
	{
		Base91, Base64, Base64WebSafe
	};		
	
	/**
	 * Builds each JCA cipher on first use and then keeps it. The key, otherPublic and iv arrays are
	 * stored as given, not copied.
	 */
	private static class KeyedCipher extends SimpleCipher {
		/**
		 * Written only under lock; volatile makes a built cipher visible to every thread that
		 * reads it.
		 */
		volatile Cipher encryptCipher;
		volatile Cipher decryptCipher;
		/**
		 * Also held around each doFinal, since one Cipher object serves every call; the getters
		 * take it again, which Java's reentrant monitors allow.
		 */
		private final Object lock = new Object();
		final SimpleKeyAgreement agreement;
		final byte[] key;
		final byte[] otherPublic;
		final byte[] iv;
		final Mode mode;
		final int keySize;

		public KeyedCipher(SimpleKeyAgreement agreement, byte[] key, byte[] otherPublic, byte[] iv, Mode mode, int keySize){
			this.agreement = agreement;
			this.key = key;
			this.otherPublic = otherPublic;
			this.iv = iv;
			this.mode = mode;
			this.keySize = keySize;
		}
		
		private Cipher getEncryptCipher() throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException{
			synchronized(lock) {
				if(encryptCipher == null){
					// Both getters share the agreement, so init runs again right before each
					// build, under the lock so the two never interleave. If either step throws,
					// the field stays null and the next call tries again.
					agreement.init(key, otherPublic, iv);
					encryptCipher = agreement.buildEncryptCipher(keySize);
				}
				return encryptCipher;
			}
		}
		
		private Cipher getDecryptCipher() throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException, NoSuchPaddingException{
			synchronized(lock) {
				if(decryptCipher == null){
					agreement.init(key, otherPublic, iv);
					decryptCipher = agreement.buildDecryptCipher(keySize);
				}
				return decryptCipher;
			}
		}
		@Override
		public String encrypt(String s) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
			String retValue; 
			if(s != null) {
				// Text is UTF-8 encoded here and decrypt decodes with UTF-8, so non-ASCII text
				// round-trips. The one cipher is used under the lock, as it holds state while it works.
				byte[] bytes;
				synchronized(lock) {
					bytes = getEncryptCipher().doFinal(s.getBytes("UTF-8"));
				}

				// Mode affects only how ciphertext bytes become text, not the encryption itself.
				switch(mode){
					case Base91:
						retValue = Base91.encodeToString(bytes, "UTF-8");
						break;
					case Base64:
						retValue = Base64Codec.encode(bytes);
						break;
					case Base64WebSafe:
					// Any mode other than Base91 and Base64 lands here.
					default:
						retValue = Base64Codec.encodeWebSafe(bytes, true);
						break;
				}
			} else {
				retValue = null;
			}
			return retValue;
		}

		@Override
		public String decrypt(String s) throws CodecException, UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
			String retValue; 
			if(s != null) {
				byte[] bytes;
				
				// Undoes the text encoding chosen in encrypt; text in another Mode or damaged text
				// fails here or in doFinal, and the exception goes to the caller.
				switch(mode){
					case Base91:
						bytes = Base91.decode(s, "UTF-8");
						break;
					case Base64:
						bytes = Base64Codec.decodeString(s);
						break;
					case Base64WebSafe:
					default:
						bytes = Base64Codec.decodeWebSafe(s);
						break;
				}
				
				byte[] decrypted;
				synchronized(lock) {
					decrypted = getDecryptCipher().doFinal(bytes);
				}
				// Decoded as UTF-8 to match the encoding used in encrypt.
				retValue = new String(decrypted, "UTF-8");
			} else {
				retValue = null;
			}
			return retValue;
		}

		@Override
		public byte[] encrypt(byte[] bytes) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
			synchronized(lock) {
				// No text step: the bytes go straight to doFinal, and null gives null.
				return (bytes!=null)?getEncryptCipher().doFinal(bytes):null;
			}
		}

		@Override
		public byte[] decrypt(byte[] bytes) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
			synchronized(lock) {
				return (bytes!=null)?getDecryptCipher().doFinal(bytes):null;
			}
		}
	}
		
	
	public static SimpleCipher getInstance(SimpleKeyAgreement agreement, byte[] key, byte[] otherPublic, byte[] iv, Mode mode, int keySize){
		// No cipher is built yet; the first encrypt or decrypt call builds one.
		return new KeyedCipher(agreement, key, otherPublic, iv, mode, keySize);
	}
	
	public static SimpleCipher getInstance(SimpleAsymetricCipher acipher){
		return null;
	}
    
	/**
	 * KeyedCipher returns null for null input in both string forms.
	 */
	abstract public String encrypt(String s) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException;
	abstract public String decrypt(String s) throws CodecException, UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException;
	
	abstract public byte[] encrypt(byte[] bytes) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException;
	abstract public byte[] decrypt(byte[] bytes) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException;
}
