package com.ralderel.cafecore.util2;

public class SizeFormatter extends UnitFormatter
{
	/**
	 * Powers of two up to 2^60, all within a long.
	 */
	private final static long[] binaryFactors = new long[]
	{
		1L, // byte
		1L << 10, // kbyte
		1L << 20, // mbyte
		1L << 30, // gbyte
		1L << 40, // tbyte
		1L << 50, // pbyte
		1L << 60, // ebyte
	};

	/**
	 * Powers of ten up to 10^18, still below Long.MAX_VALUE, which is about 9.22 * 10^18.
	 */
	private final static long[] decimalFactors = new long[]
	{
		1L,
		1000L, // kilo
		1000_000L, // mega
		1000_000_000L, // giga
		1000_000_000_000L, // tera
		1000_000_000_000_000L, // peta
		1000_000_000_000_000_000L, // exa
	};
	/**
	 * Entries line up by index with the factor tables; index 0 is the plain base unit.
	 */
	private final static String[] decimalSymbols = new String[]
	{
		"",
		"k",
		"M",
		"G",
		"T",
		"P",
		"E",
	};

	private final static String[] decimalNames = new String[]
	{
		"",
		"kilo", // kilobyte
		"mega", // megabyte
		"giga", // gigabyte
		"tera", // terabytes
		"peta", // petabytes
		"exa", // exbytes
	};

	private final static String[] binarySymbols = new String[]
	{
		"",
		"Ki",
		"Mi",
		"Gi",
		"Ti",
		"Pi",
		"Ei",
	};

	private final static String[] binaryNames = new String[]
	{
		"", // byte
		"kibi", // kilobyte
		"mebi", // megabyte
		"gibi", // gigabyte
		"tebi", // terabytes
		"pebi", // petabytes
		"exbi", // exabytes
	};

	/**
	 * <p><div class="en">Format for size using the binary (K=1024) or decimal (k=1000) shifting</div>
	 * <div class="es">Formato de tamaño usando un desplazamiento binario (K=1024) o decimal (k=1000)</div></p>
	 * <table (frame="border" rules="all" summary="">
	 * <tbody><tr><td>Binary    </td><td>Decimal   </td></tr><tr><td>k=1024    </td><td>k=1000    </td></tr>
	 * <tr><td>M=1024k =2^20</td><td>M=1000k =10^6</td></tr><tr><td>G=1024M =2^30</td><td>G=1000M =10^9</td></tr>
	 * <tr><td>T=1024G =2^40</td><td>T=1000G =10^12</td></tr><tr><td>P=1024T =2^50</td><td>P=1000T =10^15</td></tr>
	 * <tr><td>E=1024P =2^60</td><td>E=1000P =10^18</td></tr>
	 * </tbody></table>
	 * @param factors the unit factors, binary (1024) or decimal (1000)
	 * @param bitFlags bit 1 adds a space between value and unit; 1024 selects the binary symbols
	 * @param suffix a suffix like "b","bytes","B" depending on the base unit (normally 1)
	 */
	private SizeFormatter(long[] factors, int bitFlags, String suffix)
	{
		// Symbols and names follow bit 1024 of bitFlags, not the factors passed in, so binary()
		// callers set 1024 to get "Ki", "Mi" and so on.
		super(factors,
				isBinary(bitFlags) ? binarySymbols : decimalSymbols,
				isBinary(bitFlags) ? binaryNames : decimalNames,
				bitFlags,
				suffix);
	}

	/**
	 * <p><div class="en">Creates a formatter for size using the binary (K=1024) shifting</div>
	 * <div class="es">Crea un formateador de tamaño usando un desplazamiento binario (K=1024)</div></p>
	 * <table (frame="border" rules="all" summary="">
	 * <tbody><tr><td>Binary    </td></tr><tr><td>k=1024    </td></tr>
	 * <tr><td>M=1024k =2^20</td></tr><tr><td>G=1024M =2^30</td></tr>
	 * <tr><td>T=1024G =2^40</td></tr><tr><td>P=1024T =2^50</td></tr>
	 * <tr><td>E=1024P =2^60</td></tr>
	 * </tbody></table>
	 * @param bitFlags formatting flags; 1024 selects the binary symbols
	 * @param suffix a suffix like "b","bytes","B" depending on the base unit (normally 1)
	 * @return a formatter
	 */
	public static SizeFormatter binary(int bitFlags, String suffix)
	{
		return new SizeFormatter(binaryFactors, bitFlags, suffix);
	}

	/**
	 * <p><div class="en">Creates a formatter for size using the decimal (k=1000) shifting</div>
	 * <div class="es">Crea un formateador de tamaño usando un desplazamiento decimal (k=1000)</div></p>
	 * <table (frame="border" rules="all" summary="">
	 * <tbody><tr><td>Decimal    </td></tr><tr><td>k=1000    </td></tr>
	 * <tr><td>M=1000k =10^6</td></tr><tr><td>G=1000M =10^9</td></tr>
	 * <tr><td>T=1000G =10^12</td></tr><tr><td>P=1000T =10^15</td></tr>
	 * <tr><td>E=1000P =10^18</td></tr>
	 * </tbody></table>
	 * @return a formatter
	 */
	public static SizeFormatter decimal()
	{
		// Flag 1 sets bit0Flag, adds no space and keeps decimal symbols: format(1500, false) gives
		// "1k", with rounding "2k".
		return new SizeFormatter(decimalFactors, 1, "");
	}

	static boolean isBinary(int bitFlags)
	{
		// Tests the bit of value 1024 only; other flag bits do not affect the tables chosen.
		return 0 != (bitFlags & 1024);
	}
}
