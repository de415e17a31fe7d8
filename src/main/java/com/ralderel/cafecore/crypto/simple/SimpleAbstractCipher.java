/*
 * Random helpers over one shared SecureRandom: primes of a given bit length kept inside a range,
 * primes p where p divided by two is also prime, and numbers inside a range. Each is found by
 * drawing again until the value fits.
 */
package com.ralderel.cafecore.crypto.simple;

import java.math.BigInteger;
import java.security.SecureRandom;

public abstract class SimpleAbstractCipher
{

	static final SecureRandom random = new SecureRandom();
	static final BigInteger TWO = BigInteger.valueOf(2);

	public static BigInteger probablePrime(int numBits, BigInteger min, BigInteger max)
	{
		BigInteger retValue = BigInteger.probablePrime(numBits, random);
		// Both bounds are inclusive; if no numBits-bit prime lies between min and max, this loop
		// never ends.
		while (isLessThan(retValue, min) || isGreaterThan(retValue, max))
		{
			retValue = BigInteger.probablePrime(numBits, random);
		}
		return retValue;
	}

	public static BigInteger safePrime(int numBits)
	{
		// The half is tested at certainty 100, so a composite passes with chance at most 2^-100.
		BigInteger prime = BigInteger.probablePrime(numBits, random);
		// safe: (prime - 1) / 2 is a prime too
		while(!prime.divide(TWO).isProbablePrime(100))
		{
			prime = BigInteger.probablePrime(numBits, random);
		}
		return prime;
	}
	
	public static BigInteger next(BigInteger min, BigInteger max)
	{
		int bitlen = max.bitLength();
		// Draws fall between 0 and 2^bitLength(max) - 1, so for max 10 (4 bits) values 0 to 15
		// come up and those outside min..max are drawn again.
		BigInteger retValue = new BigInteger(bitlen, random);
		while (isLessThan(retValue, min) || isGreaterThan(retValue, max))
		{
			retValue = new BigInteger(bitlen, random);
		}
		return retValue;
	}

	static boolean isLessThan(BigInteger val, BigInteger valToCompare)
	{
		return val.compareTo(valToCompare) < 0;
	}

	static boolean isGreaterThan(BigInteger val, BigInteger valToCompare)
	{
		return val.compareTo(valToCompare)>0;
	}

}
