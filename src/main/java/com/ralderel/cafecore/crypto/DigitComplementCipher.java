/*
 * Encodes only the digits of a string, starting from a random digit and choosing each next one so
 * that it plus the one before gives a source digit mod 10. The same input can therefore give
 * different outputs, and decode needs no key.
 */
package com.ralderel.cafecore.crypto;

class DigitComplementCipher extends HumanCipher
{

	private static int[] toDigits(String s)
	{
		// Every non-digit is dropped, so "a1-2" yields {1, 2} and decode returns digits only.
		String digits = s.replaceAll("[^0-9]+", "");
		int[] retValue = new int[digits.length()];
		for (int i = 0; i < retValue.length; i++)
		{
			retValue[i] = Integer.parseInt(digits.substring(i, i + 1));
		}
		return retValue;
	}

	@Override
	public String encode(String s)
	{
		int[] ints = toDigits(s);
		int[] encoded = new int[ints.length + 1];

		encoded[0] = random.nextInt(10);
		for (int i = 0; i < ints.length; i++)
		{
			// For "42" with first digit 7: (10+4-7)%10 is 7, then (10+2-7)%10 is 5, giving "775";
			// adding 10 keeps the sum from going negative.
			encoded[i + 1] = (10 + ints[i] - encoded[i]) % 10;
		}

		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < encoded.length; i++)
		{
			sb.append(encoded[i]);
		}

		return sb.toString();
	}

	@Override
	public String decode(String s)
	{
		int[] ints = toDigits(s);
		// The output had one digit more than its source; input with no digits gives size -1 here,
		// which throws NegativeArraySizeException.
		int[] decoded = new int[ints.length - 1];
		for (int i = 0; i < decoded.length; i++)
		{
			// For "775": (7+7)%10 is 4 and (7+5)%10 is 2, giving back "42".
			decoded[i] = (ints[i] + ints[i + 1]) % 10;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < decoded.length; i++)
		{
			sb.append(decoded[i]);
		}
		return sb.toString();
	}
}
