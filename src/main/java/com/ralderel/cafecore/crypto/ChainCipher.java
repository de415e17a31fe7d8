/*
 * Runs several ciphers as one: encode passes the text through each in array order and decode
 * undoes them in reverse order, so a chain of A then B decodes by B then A.
 */
package com.ralderel.cafecore.crypto;

class ChainCipher extends StringCipher
{
	private final StringCipher[] ciphers;

	protected ChainCipher(String name, StringCipher[] ciphers)
	{
		super(name);
		this.ciphers = ciphers;
	}

	@Override
	public String encode(String s)
	{
		// With an empty array the input comes back unchanged.
		for (int i = 0; i < ciphers.length; i++)
			s = ciphers[i].encode(s);
		return s;
	}

	@Override
	public String decode(String s)
	{
		for (int i = ciphers.length - 1; i >= 0; i--)
			s = ciphers[i].decode(s);
		return s;
	}
}
