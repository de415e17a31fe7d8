/*
 * XORs the text with a fixed key in both directions through StringCipher.xor, first cutting the
 * key to the text length, so "abc" with key "secret" uses "sec".
 */
package com.ralderel.cafecore.crypto;

class XorCipher extends StringCipher
{
	private final String key;

	protected XorCipher(String key)
	{
		super("xor");
		this.key = key;
	}

	@Override
	public String encode(String s)
	{
		int keylen = Math.min(s.length(), key.length());
		return StringCipher.xor(s, key.substring(0, keylen));
	}

	@Override
	public String decode(String s)
	{
		int keylen = Math.min(s.length(), key.length());
		return StringCipher.xor(s, key.substring(0, keylen));
	}
}
