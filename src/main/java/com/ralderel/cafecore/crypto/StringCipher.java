/*
 * Builds ciphers from text specs and supplies the shared XOR helper. A single spec picks a cipher
 * by name; a chain spec is split and each part built in turn.
 */
package com.ralderel.cafecore.crypto;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A reversible text transform: decode(encode(s)) gives s back. Specs name them: "base64", "hex",
 * "reverse", "rot13", "toggle", "digits", "shuffle" and "xor(KEY)"; a chain spec such as
 * "xor(KEY)/base64" (separator "/") encodes left to right and decodes right to left.
 */
public abstract class StringCipher
{
	/**
	 * Group 1 is the name; group 2 is everything inside the outer parentheses, since ".*" is
	 * greedy, so "xor(a(b))" gives the key "a(b)".
	 */
	private static final Pattern SPEC = Pattern.compile("(\\w+)(?:\\((.*)\\))?");

	final String name;

	protected StringCipher(String name)
	{
		this.name = name;
	}

	public abstract String encode(String s);

	public abstract String decode(String s);

	/**
	 * @throws IllegalArgumentException for a name that is not one of the specs
	 */
	public static StringCipher getInstance(String spec)
	{
		final Matcher m = SPEC.matcher(spec.trim());
		if (m.matches())
		{
			// Names are matched case-insensitively, so "Base64" works too.
			switch (m.group(1).toLowerCase())
			{
				case "base64":
					return new Base64Cipher();
				case "hex":
					return new HexCipher();
				case "reverse":
					return new ReverseCipher();
				case "rot13":
					return new Rot13Cipher();
				case "toggle":
					return new ToggleCaseCipher();
				case "digits":
					return new DigitComplementCipher();
				case "shuffle":
					return new ShuffleCipher();
				case "xor":
					if (m.group(2) != null)
					{
						return getXorInstance(m.group(2));
					}
					// "xor" without a key in parentheses falls through to the exception.
					break;
			}
		}
		throw new IllegalArgumentException("unknown cipher: " + spec);
	}

	public static StringCipher getInstance(String chainSpec, String separator)
	{
		// Pattern.quote makes the separator literal, so "." or "|" split as themselves.
		final String[] specs = chainSpec.split(Pattern.quote(separator));
		final StringCipher[] ciphers = new StringCipher[specs.length];
		for (int i = 0; i < specs.length; i++)
		{
			ciphers[i] = getInstance(specs[i]);
		}
		// A chain of one is returned unwrapped.
		return ciphers.length == 1 ? ciphers[0] : new ChainCipher(chainSpec, ciphers);
	}

	public static StringCipher getXorInstance(String key)
	{
		return new XorCipher(key);
	}

	/**
	 * XORs each char of s with the char of the key at the same place, the key repeated as often
	 * as s needs; an empty key leaves s as it is.
	 */
	public static String xor(String s, String key)
	{
		// Also avoids a modulo by zero below.
		if (key.isEmpty())
		{
			return s;
		}
		final char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			// XOR undoes itself, so applying the same key twice restores the text; a key shorter
			// than s wraps, e.g. key length 3 uses key char 1 for index 4.
			chars[i] ^= key.charAt(i % key.length());
		}
		return new String(chars);
	}
}
