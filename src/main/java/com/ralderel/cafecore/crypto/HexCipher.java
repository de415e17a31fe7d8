package com.ralderel.cafecore.crypto;

class HexCipher extends StringCipher
{

	protected HexCipher()
	{
		super("hex");
	}

	@Override
	public String encode(String s)
	{
		final String padding[] = { "0000", "000", "00", "0", "" };
		final StringBuilder sb = new StringBuilder();
		int length = s.length();
		for (int i = 0; i < length; i++)
		{
			int c = s.charAt(i);
			String hex = Integer.toHexString(c);
			// Each char is padded to four hex digits, e.g. 'A' (0x41) becomes "0041"; a code point
			// above U+FFFF goes as its two surrogate chars.
			sb.append(padding[hex.length()]).append(hex);
		}
		return sb.toString();

	}

	@Override
	public String decode(String s)
	{
		StringBuilder sb = new StringBuilder();
		// Decoding reads fixed groups of four hex digits. A trailing partial group is dropped.
		int length = s.length() / 4;
		for (int i = 0; i < length; i++)
		{
			sb.appendCodePoint(Integer.valueOf(s.substring(i * 4, (i + 1) * 4), 16));
		}

		return sb.toString();
	}
}
