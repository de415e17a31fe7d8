/*
 * Exercises vouchers built and parsed under one key and vector. A code is added once, verifies
 * only for its own product inside its validity window, and is refused when read under another key
 * or when it is junk.
 */
package com.ralderel.cafecore.crypto.simple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralderel.cafecore.time.DateUtils;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class SimpleVoucherManagerTest
{
    private static final byte[] KEY = "test key".getBytes(StandardCharsets.UTF_8);
    private static final byte[] VECTOR = "test vector".getBytes(StandardCharsets.UTF_8);

    @Test
    public void aVoucherVerifiesForItsProductInsideItsDates() throws Exception
    {
        SimpleVoucherManager vouchers = new SimpleVoucherManager(KEY, VECTOR);
        String code = vouchers.build("premium", DateUtils.newDate(2026, 1, 1), DateUtils.newDate(2026, 6, 30)).code;
        assertTrue(vouchers.put(code));
        // Putting the same code twice returns false the second time, so duplicates are caught.
        assertFalse(vouchers.put(code));
        assertNotNull(vouchers.verifyOwned("premium", DateUtils.newDate(2026, 3, 15)));
        // Each end is probed one day outside the window, while a day inside returns a voucher.
        assertNull(vouchers.verifyOwned("premium", DateUtils.newDate(2025, 12, 31)));
        assertNull(vouchers.verifyOwned("premium", DateUtils.newDate(2026, 7, 1)));
        assertNull(vouchers.verifyOwned("remove_ads", DateUtils.newDate(2026, 3, 15)));
    }

    @Test
    public void codesOfAnotherKeyOrJunkAreRefusedAndOpenEndsKeepTheirPlace() throws Exception
    {
        SimpleVoucherManager vouchers = new SimpleVoucherManager(KEY, VECTOR);
        // A null start is allowed, and parse brings back the product and end date unchanged.
        String code = vouchers.build("premium", null, DateUtils.newDate(2026, 6, 30)).code;
        SimpleVoucherManager.Specs specs = vouchers.parse(code);
        assertEquals("premium", specs.sku);
        assertEquals(DateUtils.newDate(2026, 6, 30), specs.until);
        // The same code read under a different key gives null, not a wrong voucher.
        assertNull(new SimpleVoucherManager("other key".getBytes(StandardCharsets.UTF_8), VECTOR).parse(code));
        // put takes several codes at once; none of these three parses, and it returns false.
        assertFalse(vouchers.put("", "not a code", "zz"));
        // A large base-36 number, close in form to a code, still fails to parse.
        assertNull(vouchers.parse(Long.toString(Long.MAX_VALUE, 36)));
    }
}
