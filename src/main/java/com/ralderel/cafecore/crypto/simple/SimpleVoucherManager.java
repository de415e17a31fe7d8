/*
 * Turns a SKU, an optional validity window and a salt byte into a voucher code and back, and keeps
 * a registry of accepted vouchers. build packs the fields into a byte layout and hands it to a
 * SimpleVoucher to encode and turn into a string; parse reverses that with getBytes and decode.
 * put registers parsed or built Specs, using usedCodes to reject codes seen before and specsBySku
 * to group them by SKU. verifyOwned then looks for a registered voucher whose window covers a
 * given date. All instances share one fixed radix and algorithm.
 */
package com.ralderel.cafecore.crypto.simple;

import com.ralderel.cafecore.time.DateUtils;
import com.ralderel.cafecore.util2.MultiMap;

import java.nio.ByteBuffer;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;

public class SimpleVoucherManager
{
    public static final int RADIX = 36;
    
    public static final SimpleVoucher.Algorithm ALGORITHM = SimpleVoucher.Algorithm.MD5;
    
    /**
     * One voucher: its SKU, optional start and until dates, the encoded code and the salt byte
     * used to build it.
     */
    public static class Specs
    {
        public final String sku;
        public final Date start;
        public final Date until;
        public final String code;
        public final byte salt;

        public Specs(String sku, Date start, Date until, String code, byte salt)
        {
            this.sku = sku;
            this.start = start;
            this.until = until;
            this.code = code;
            this.salt = salt;
        }
        
        public Specs(String sku, Date start, Date until, String code)
        {
            this(sku, start, until, code, (byte)0);
        }

        /**
         * Uses only sku, start and until, matching equals; code and salt never take part, so two
         * vouchers for the same SKU and window with different salts or codes compare equal.
         */
        @Override
        public int hashCode()
        {
            int hash = 5;
            hash = 97 * hash + (this.sku != null ? this.sku.hashCode() : 0);
            hash = 97 * hash + (this.start != null ? this.start.hashCode() : 0);
            hash = 97 * hash + (this.until != null ? this.until.hashCode() : 0);
            return hash;
        }

        @Override
        public boolean equals(Object obj)
        {
            if (obj == null)
            {
                return false;
            }
            if (getClass() != obj.getClass())
            {
                return false;
            }
            final Specs other = (Specs) obj;
            if ((this.sku == null) ? (other.sku != null) : !this.sku.equals(other.sku))
            {
                return false;
            }
            if (this.start != other.start && (this.start == null || !this.start
                    .equals(other.start)))
            {
                return false;
            }
            if (this.until != other.until && (this.until == null || !this.until
                    .equals(other.until)))
            {
                return false;
            }
            return true;
        }
    }
    /**
     * Every code ever registered; it alone decides duplicates in put and answers contains.
     */
    final private HashSet<String> usedCodes = new HashSet<>();
    /**
     * Registered vouchers grouped by SKU, searched by get and verifyOwned.
     */
    final private MultiMap<String, Specs> specsBySku = new MultiMap<>();
    private final SimpleVoucher voucher;

    public SimpleVoucherManager(byte[] password, byte[] vector)
            throws NoSuchAlgorithmException
    {
        voucher = new SimpleVoucher(password, vector, RADIX, ALGORITHM);
    }

    public Specs[] get(String sku)
    {
        return specsBySku.getArray(new Specs[0], sku);
    }

    /**
     * Codes already registered become null without being decoded, and codes that fail to decode
     * also come back from parse as null; put(Specs...) skips both kinds.
     */
    public boolean put(String... codes)
    {
        int length = codes.length;
        Specs[] specs = new Specs[length];
        for (int i = 0; i < length; i++)
        {
            specs[i] = usedCodes.contains(codes[i]) ? null : parse(codes[i]);
        }
        return put(specs);
    }

    /**
     * Returns true when at least one voucher was added. usedCodes.add both tests and records the
     * code, so a code repeated within the same call is stored only once.
     */
    public boolean put(Specs... vouchers)
    {
        boolean result = false;
        
        int modifications = 0;
        
        for (Specs voucher : vouchers)
        {
            if ((voucher != null) && usedCodes.add(voucher.code))
            {
                specsBySku.put(voucher.sku, voucher);
                ++modifications;
            }
        }
        if (modifications!=0)
        {
            result = true;
        }
        
        return result;
    }
    
    public boolean contains(String code)
    {
        return usedCodes.contains(code);
    }

    /**
     * Reads the layout written by build: SKU bytes up to a zero byte, then the salt, then an
     * optional 4-byte start and an optional 4-byte until. Returns null for a null code or when
     * decode gives null. For SKU "ABC" with both dates the 13 bytes hold the terminator at 3, the
     * salt at 4, start at 5 to 8 and until at 9 to 12.
     */
    public Specs parse(String code)
    {
        Specs result = null;
        
        if (code != null)
        {
            byte[] b1 = voucher.getBytes(code);
            byte[] b2 = voucher.decode(b1);
            if (b2 != null)
            {
                int i = 0;
                StringBuilder sb = new StringBuilder();
                while (i < b2.length && b2[i] != 0)
                {
                    sb.append((char) (b2[i++]));
                }
                String sku = sb.toString();
                // The pre-increment steps over the zero terminator, so i lands on the salt byte.
                byte salt = b2[++i];
                Date startDate = null;
                Date untilDate = null;

                // Any bytes past the salt mean a start date; more than four further bytes mean an
                // until date as well.
                if (b2.length > i + 1)
                {
                    ByteBuffer buffer = ByteBuffer.wrap(b2, i + 1, 4);
                    startDate = DateUtils.readDate(buffer);
                    if (b2.length > i + 5)
                    {
                        buffer = ByteBuffer.wrap(b2, i + 5, 4);
                        untilDate = DateUtils.readDate(buffer);
                    }
                }
                result = new Specs(sku, startDate, untilDate, code, salt);
            }
        }
        
        return result;
    }

    public Collection<Specs> get()
    {
        return specsBySku.values();
    }

    public Specs build(String sku, Date start, Date until)
    {
        return build(sku, start, until, (byte)0);
    }
    
    /**
     * Tries salts 0 to 255 in order and returns the first Specs whose code does not start with a
     * minus sign; if none qualifies, the salt-0 result is returned.
     */
    public Specs build(String sku, Date start, Date until, boolean forcePositive)
    {
        Specs result = build(sku, start, until, (byte)0);
        for (int i=0;i<256;++i)
        {
            Specs temp = build(sku, start, until, (byte)i);
            if (!temp.code.startsWith("-"))
            {
                result = temp;
                break;
            }
        }
        return result;
    }

    /**
     * The buffer holds SKU length plus terminator and salt, plus 4 when either date is set and 4
     * more when until is set: "ABC" with only until gives 3 + 2 + 4 + 4 = 13 bytes, with only
     * start 9 bytes.
     */
    public Specs build(String sku, Date start, Date until, byte salt) 
    {

        // A null SKU is written as zero bytes, so parsing its code gives an empty SKU rather than
        // null.
        byte[] skuBytes = (sku != null) ? sku.getBytes() : new byte[0];

        ByteBuffer buffer = ByteBuffer.allocate(skuBytes.length + 2
                + ((start != null || until != null) ? 4 : 0)
                + ((until == null) ? 0 : 4)
        );

        buffer.put(skuBytes);
        buffer.put((byte) 0);
        buffer.put(salt);

        if (start != null || until != null)
        {
            // with no start, the epoch stands in for it, so that until keeps its place
            DateUtils.writeDate(start != null ? start : new Date(0L), buffer);
            if (until != null)
            {
                DateUtils.writeDate(until, buffer);
            }
        }
        
        // allocate sized the buffer to exactly what was written, so the whole backing array is the
        // payload.
        byte[] data   = buffer.array();
        byte[] encode = voucher.encode(data);
        String code   = voucher.getString(encode);
        
        return new Specs(sku, start, until, code, salt);
        
    }
    
    /**
     * Verifica si un SKU es propiedad del usuario
     * @param sku SKU
     * @param now fecha de referencia
     * @return información de propiedad (si el usuario posee el SKU) <br> null (si el usuario no posee el SKU)
     */
    public Specs verifyOwned(String sku, Date now)
    {
        Specs result = null;
        
        Specs[] candidates = specsBySku.getArray(new Specs[0], sku);
        if (candidates != null)
        {
            for (Specs specs : candidates)
            {
                // Both window ends are inclusive: a voucher starting or ending exactly at now
                // matches, and a missing date leaves that side open. The first match in stored
                // order wins.
                if ((specs.sku.equalsIgnoreCase(sku))
                        && (specs.start == null || !specs.start.after(now))
                        && (specs.until == null || !specs.until.before(now))
                    )
                {
                    result = specs;
                    break;
                }
            }
        }

        return result;
    }
}
