/*
 * Converts text to Base64 and back through Base64Codec under the cipher name "base64"; both
 * directions turn text into bytes and back with the platform default charset.
 */
package com.ralderel.cafecore.crypto;

import com.ralderel.cafecore.util2.Base64Codec;
import com.ralderel.cafecore.util2.CodecException;

import java.util.logging.Level;
import java.util.logging.Logger;

class Base64Cipher extends StringCipher
{
	protected Base64Cipher()
	{
		super("base64");
	}

	@Override
	public String encode(String s)
	{
		return Base64Codec.encode(s.getBytes());
	}

	@Override
	public String decode(String s)
	{
		try
		{
			return new String(Base64Codec.decode(s.getBytes()));
		} catch (CodecException ex)
		{
			// Malformed Base64 is logged and turned into a null result instead of an exception.
			Logger.getLogger(Base64Cipher.class.getName()).log(Level.SEVERE, null, ex);
			return null;
		}
	}
}
