/*
 * Shifts ASCII letters 13 places within their case in both directions and leaves every other code
 * point as is, so applying it twice restores the text.
 */
package com.ralderel.cafecore.crypto;

class Rot13Cipher extends StringCipher
{
	protected Rot13Cipher()
	{
		super("rot13");
	}

	private static String applyRot13(String s)
	{
		StringBuilder sb = new StringBuilder();
		int length = s.codePointCount(0, s.length());
		boolean modified = false;
		for (int i = 0; i < length; i++)
		{
			int origC = s.codePointAt(s.offsetByCodePoints(0, i));
			int modC = origC;

			if (modC >= 'A' && modC <= 'Z')
			{
				// 'N' (78) plus 13 is 91, past 'Z' (90), so it wraps to 65, 'A'; a shifted capital
				// stays within A to Z, so the lowercase test below never touches it.
				modC = ((modC + 13) > 'Z') ? (modC + 13 - 26) : modC + 13;
				modified = true;
			}
			if (modC >= 'a' && modC <= 'z')
			{
				modC = ((modC + 13) > 'z') ? (modC + 13 - 26) : modC + 13;
				modified = true;
			}
			sb.appendCodePoint(modC);
		}
		// Text without ASCII letters is returned as the same object.
		return modified ? sb.toString() : s;
	}

	@Override
	public String encode(String s)
	{
		return applyRot13(s);
	}
	
	@Override
	public String decode(String s)
	{
		return applyRot13(s);
	}

}
