/*
 * Immutable holder for one key-agreement exchange and its pairing data.
 */
package com.ralderel.cafecore.crypto;

import java.math.BigInteger;
import java.util.Date;

/**
 * What two sides of a Diffie-Hellman agreement exchange: the group (p, g), each side's private (a,
 * b) and public (A, B) values, with the pairing code (qr) and the push token it belongs to.
 */
public class AgreedKey
{
	public final Date createdAt;
	public final String qr;
	public final String token;
	public final BigInteger p;
	public final BigInteger g;
	public final byte[] a;
	public final byte[] A;
	public final byte[] b;
	public final byte[] B;

	/**
	 * The arrays and the Date are stored as given, so whoever passes them in must not change them
	 * afterwards.
	 */
	public AgreedKey(Date createdAt, String qr, String token, BigInteger p, BigInteger g, byte[] a, byte[] A, byte[] b, byte[] B)
	{
		this.createdAt = createdAt;
		this.qr = qr;
		this.token = token;
		this.p = p;
		this.g = g;
		this.a = a;
		this.A = A;
		this.b = b;
		this.B = B;
	}
}
