package com.ralderel.cafecore.crypto.simple;

import java.math.BigInteger;
import java.security.SecureRandom;

public class SimpleDiffieHellman
{
	private static final SecureRandom random = SimpleAbstractCipher.random;
	
	private volatile BigInteger sharedPublicKey;
	private final BigInteger modulus;
	private final BigInteger base;
	private final BigInteger exponent;
	private final BigInteger ownedPublicKey;
	
	public SimpleDiffieHellman(BigInteger modulus, BigInteger base, BigInteger privateKey)
	{
		this.modulus = modulus;
		// Values at or above the modulus are reduced into [0, modulus).
		this.base = base.compareTo(modulus)<0?base:base.mod(modulus);
		this.exponent = privateKey.compareTo(modulus)<0?privateKey:privateKey.mod(modulus);
		this.ownedPublicKey = this.base.modPow(this.exponent, modulus);
	}
	
	/**
	 * Obtiene la clave pública que deberíamos intercambiar con nuestro interlocutor
	 */
	public BigInteger getOwnedPublicKey()
	{
		return ownedPublicKey;
	}
	
	/**
	 * Fija la clave pública del interlocutor
	 */
	public void setSharedPublicKey(BigInteger sharedPublicKey)
	{
		// Rejects values up to 1 and from modulus-1 up, which would give trivial secrets. With
		// modulus 23, only 2..21 are accepted.
		if (sharedPublicKey == null
				|| sharedPublicKey.compareTo(BigInteger.ONE) <= 0
				|| sharedPublicKey.compareTo(modulus.subtract(BigInteger.ONE)) >= 0)
		{
			throw new IllegalArgumentException("public key out of range");
		}
		this.sharedPublicKey = sharedPublicKey;
	}
	
	/**
	 * Obtiene el secreto compartido, Una vez conocida la clave pública del 
	 * interlocutor.
	 * 
	 * El secreto compartido se sirve para obtener claves
	 * simétricas para encriptar las comunicaciones con el interlocutor
	 */
	public BigInteger getSharedSecret()
	{
		// setSharedPublicKey must be called first. Until then sharedPublicKey is null and this
		// throws NullPointerException.
		return sharedPublicKey.modPow(
				exponent, 
				modulus);
	}
}
