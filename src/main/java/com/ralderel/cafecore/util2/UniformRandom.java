/*
 * Each nextDouble takes one uniform draw, scales it onto [min, min + range) and then clamps it
 * into the window [low, low + span].
 */
package com.ralderel.cafecore.util2;

import java.util.Random;

/**
 * Uniformly distributed values in [min, min + range), clipped to [low, low + span].
 */
class UniformRandom extends RandomSource
{
	private final long min;
	private final long range;
	private final long low;
	private final long span;
	private final Random source;

	/**
	 * @param secure whether to draw from the shared SecureRandom rather than a plain Random
	 */
	UniformRandom(long min, long range, long low, long span, boolean secure)
	{
		this.min = min;
		this.range = range;
		this.low = low;
		this.span = span;
		// The field random belongs to RandomSource and is shared; a plain Random is created per
		// instance.
		this.source = secure ? random : new Random();
	}

	@Override
	public double nextDouble()
	{
		double value = min + source.nextDouble() * range;
		// With min 10, range 5, low 12 and span 1, a draw of 0.1 gives 10.5, which is raised to
		// 12.
		return Math.max(low, Math.min(low + span, value));
	}
}
