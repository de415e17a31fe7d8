/*
 * Reverses the text in both directions, so reversing twice restores it; StringBuilder.reverse
 * keeps surrogate pairs in order.
 */
package com.ralderel.cafecore.crypto;

class ReverseCipher extends StringCipher
{
	protected ReverseCipher()
	{
		super("reverse");
	}

	private static String reverseString(String str)
	{
		return new StringBuilder(str).reverse().toString();
	}

	@Override
	public String encode(String s)
	{
		return reverseString(s);
	}
	
	@Override
	public String decode(String s)
	{
		return reverseString(s);
	}
}
