/*
 * Hides text by inserting one random digit at a random position from 1 to 9, reversing the result
 * when that position is odd, and prefixing the position as one digit. Decode reads that digit,
 * undoes the reversal and removes the inserted digit.
 */
package com.ralderel.cafecore.crypto;

import com.ralderel.cafecore.util2.IntParser;

class ShuffleCipher extends HumanCipher
{

	private final boolean allowOdd;
	private final boolean allowEven;

	public ShuffleCipher()
	{
		this(true, true);
	}

	public ShuffleCipher(boolean allowOdd, boolean allowEven)
	{
		this.allowOdd = allowOdd;
		this.allowEven = allowEven;
	}

	/**
	 * Draws from 0 to max until a value is at least min and has an allowed parity, trying 998
	 * times; if nothing qualifies, as when both flags are false, 0 is returned.
	 */
	private static int pickRandomNumber(int min, int max, boolean allowOdd, boolean allowEven)
	{
		int retValue = 0;
		for (int i = 1; i < 999; i++)
		{
			int value = random.nextInt(max + 1);
			if (value >= min && value <= max)
			{
				if (allowOdd && (value % 2) == 1)
				{
					retValue = value;
					break;
				}
				if (allowEven && (value % 2) == 0)
				{
					retValue = value;
					break;
				}
			}
		}
		return retValue;
	}

	@Override
	public String encode(String s)
	{
		int pos = pickRandomNumber(1, Math.min(9, Math.max(1, s.length())), allowOdd, allowEven);
		int c = pickRandomNumber(0, 9, true, true);


		StringBuilder sb = new StringBuilder(s);
		sb.insert(pos - 1, c); // else se ve al final como si no cambiara nada

		// For "abcd", position 3 and digit 5: "ab5cd" is reversed to "dc5ba" and becomes "3dc5ba".
		if ((pos % 2) == 1)
			sb = sb.reverse();

		// The position (1 to 9) goes in front as one digit, which decode reads back.
		sb.insert(0, pos);
		return sb.toString();
	}

	@Override
	public String decode(String s)
	{
		if (s == null || s.isEmpty())
		{
			return s;
		}

		// One character holds only a position, so it decodes to "".
		if (s.length() < 2)
			return "";

		int pos = IntParser.toInt(s.substring(0, 1));
		s = s.substring(1);

		StringBuffer sb = new StringBuffer(s);
		// For "3dc5ba": reversing "dc5ba" gives "ab5cd", and removing index 2 leaves "abcd"; a
		// position past the text length removes nothing.
		if (pos % 2 == 1)
		{
			sb = sb.reverse();
		}
		if (pos <= sb.length())
			sb = sb.deleteCharAt(pos - 1);

		return sb.toString();
	}
}
