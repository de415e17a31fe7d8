package com.ralderel.cafecore.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class StringCipherTest
{
    @Test
    public void aChainSpecRoundTrips()
    {
        String text = "Héllo \uD83D\uDE00 world, 12345678901";
        for (String spec : new String[] {"xor(KEY)/base64", "hex/reverse/rot13/toggle", "xor(k)/hex/shuffle"})
        {
            StringCipher cipher = StringCipher.getInstance(spec, "/");
            String encoded = cipher.encode(text);
            assertNotEquals(spec, text, encoded);
            assertEquals(spec, text, cipher.decode(encoded));
        }
        StringCipher digits = StringCipher.getInstance("digits");
        assertEquals("20261215", digits.decode(digits.encode("2026-12-15")));
    }

    @Test
    public void xorRepeatsTheKeyAndUnknownSpecsFail()
    {
        assertEquals("\u0003\u0000\u0001", StringCipher.xor("abc", "b"));
        assertEquals("abc", StringCipher.xor(StringCipher.xor("abc", "xy"), "xy"));
        assertEquals("006100a5", StringCipher.getInstance("hex").encode("a\u00a5"));
        assertEquals("a\uD83D\uDE00", StringCipher.getInstance("hex").decode("0061d83dde00"));
        for (String spec : new String[] {"rot14", "xor"})
        {
            try
            {
                StringCipher.getInstance(spec);
                throw new AssertionError(spec);
            }
            catch (IllegalArgumentException expected)
            {
            }
        }
    }
}
