/*
 * Swaps the case of each letter code point in both directions, lower to upper and upper to lower,
 * so for ASCII letters toggling twice restores the text.
 */
package com.ralderel.cafecore.crypto;

class ToggleCaseCipher extends StringCipher
{
	protected ToggleCaseCipher()
	{
		super("toggle");
	}

	private static String toggleCase(String s)
	{
		StringBuilder sb = new StringBuilder();
		int length = s.codePointCount(0, s.length());
		for (int i = 0; i < length; i++)
		{
			int origC = s.codePointAt(s.offsetByCodePoints(0, i));
			int modC = origC;
			// Letters that are neither lower nor upper case, such as titlecase letters, pass
			// through unchanged.
			if (Character.isLetter(modC))
			{
				if (Character.isLowerCase(modC))
					modC = Character.toUpperCase(modC);
				else if (Character.isUpperCase(modC))
					modC = Character.toLowerCase(modC);
			}
			sb.appendCodePoint(modC);
		}
		return sb.toString();
	}

	@Override
	public String encode(String s)
	{
		return toggleCase(s);
	}
	
	@Override
	public String decode(String s)
	{
		return toggleCase(s);
	}
}
