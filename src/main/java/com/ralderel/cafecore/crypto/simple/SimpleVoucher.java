/*
 * Seals and opens short byte payloads with a shared password and vector, and converts codes to and
 * from radix text. Encode computes the tag from the payload, then XORs the payload with a
 * keystream derived from the tag. Decode recovers the payload with the tag it finds and accepts it
 * only if the tag recomputes. Tag and keystream both run through one MessageDigest, so encode and
 * decode are synchronized.
 */
package com.ralderel.cafecore.crypto.simple;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * Seals short payloads into codes: a 4-byte tag, the digest of password, payload and vector, goes
 * in front, and the payload is XORed with a digest stream keyed by password, vector and tag.
 * Only the holder of the password and vector can make a code that opens. As text a code is the
 * bytes as one signed number in the radix.
 */
public class SimpleVoucher
{
	public static enum Algorithm
	{
		MD5
	}

	private static final int TAG = 4;

	private final byte[] password;
	private final byte[] vector;
	private final int radix;
	private final MessageDigest digest;

	public SimpleVoucher(byte[] password, byte[] vector, int radix, Algorithm algorithm) throws NoSuchAlgorithmException
	{
		// Copied so later changes to the caller's arrays cannot alter the codes.
		this.password = password.clone();
		this.vector = vector.clone();
		this.radix = radix;
		this.digest = MessageDigest.getInstance(algorithm.name());
	}

	/**
	 * @return the bytes of the code; none for text that is no number in the radix
	 */
	public byte[] getBytes(String code)
	{
		try
		{
			// Trim lets pasted codes with white space still parse.
			return new BigInteger(code.trim(), radix).toByteArray();
		}
		catch (NumberFormatException ex)
		{
			return new byte[0];
		}
	}

	public String getString(byte[] bytes)
	{
		return new BigInteger(bytes).toString(radix);
	}

	public synchronized byte[] encode(byte[] data)
	{
		final byte[] tag = tag(data);
		// copyOf puts the tag first and leaves room for the payload after it.
		final byte[] result = Arrays.copyOf(tag, TAG + data.length);
		final byte[] stream = stream(tag, data.length);
		for (int i = 0; i < data.length; i++)
		{
			result[TAG + i] = (byte) (data[i] ^ stream[i]);
		}
		return result;
	}

	/**
	 * @return the payload, or null when the code was not sealed with this password and vector
	 */
	public synchronized byte[] decode(byte[] code)
	{
		// A code of only a tag, or shorter, holds no payload.
		if (code == null || code.length <= TAG)
		{
			return null;
		}
		final byte[] tag = Arrays.copyOf(code, TAG);
		final byte[] data = new byte[code.length - TAG];
		final byte[] stream = stream(tag, data.length);
		for (int i = 0; i < data.length; i++)
		{
			data[i] = (byte) (code[TAG + i] ^ stream[i]);
		}
		// The tag is recomputed from the recovered payload, with the same first-byte adjustment,
		// so an untouched code matches. A constant-time comparison is used.
		return MessageDigest.isEqual(tag, tag(data)) ? data : null;
	}

	/**
	 * The first byte is never 0x00 or 0xFF, so the code as a number keeps every byte.
	 */
	private byte[] tag(byte[] data)
	{
		// digest() at the end resets the state, so each tag starts fresh.
		digest.update(password);
		digest.update(data);
		final byte[] tag = Arrays.copyOf(digest.digest(vector), TAG);
		// With 0x00 or 0xFF first, BigInteger.toByteArray could drop or change leading bytes when
		// the code goes through text.
		if (tag[0] == 0 || tag[0] == (byte) 0xFF)
		{
			tag[0] = 1;
		}
		return tag;
	}

	private byte[] stream(byte[] tag, int length)
	{
		final byte[] stream = new byte[length];
		// Each block hashes vector, tag, block number and password. An MD5 block gives 16 bytes,
		// so a 20-byte payload takes block 0 whole and 4 bytes of block 1.
		for (int block = 0, at = 0; at < length; block++)
		{
			digest.update(vector);
			digest.update(tag);
			digest.update((byte) block);
			final byte[] bytes = digest.digest(password);
			final int n = Math.min(bytes.length, length - at);
			System.arraycopy(bytes, 0, stream, at, n);
			at += n;
		}
		return stream;
	}
}
