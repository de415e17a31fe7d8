/*
 * Abstract source of random doubles sharing one static SecureRandom; create returns a
 * UniformRandom.
 */
package com.ralderel.cafecore.util2;

import java.security.SecureRandom;

public abstract class RandomSource
{
	static final SecureRandom random = new SecureRandom();
	static int defaultBits = 64;

	public static RandomSource create(long min, long range)
	{
		return new UniformRandom(min, range, min, range, true);
	}

	/**
	 * 
	 * @return the next random value
	 */
	public abstract double nextDouble();
}
