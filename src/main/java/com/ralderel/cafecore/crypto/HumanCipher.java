/*
 * Base for ciphers with randomized digit output.
 */
package com.ralderel.cafecore.crypto;

import java.util.Random;

/**
 * Ciphers whose text a person can read out or type (digits), with some randomness in it: the same
 * input encodes differently each time and still decodes back.
 */
abstract class HumanCipher extends StringCipher
{
	/**
	 * One generator shared by every instance of every subclass.
	 */
	static final Random random = new Random();

	protected HumanCipher()
	{
		super("human");
	}
}
