/*
 * Installs Gson type adapters for byte[], BigInteger and Date, or nothing, according to a Config.
 * register returns the builder so calls can be chained. Every adapter writes JSON null for null
 * and reads null back. Decode and parse failures become IOException so they surface as Gson read
 * errors.
 */
package com.ralderel.cafecore.json;

import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.ralderel.cafecore.util2.Base91;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Date;

/**
 * The JSON forms a Gson may use for binary values and dates.
 */
public class GsonAdapters
{
    /**
     * How binary values and dates are written.
     */
    public enum Config
    {
        /** Gson's own forms. */
        None,
        /** byte[] and BigInteger (its two's-complement bytes) as Base91 text, dates as UTC ("Zulu") timestamps in DATE_FORMAT. */
        Base91Zulu
    }

    /**
     * UTC timestamps with milliseconds, e.g. 2017-03-01T10:20:30.456Z.
     */
    public static final DateTimeFormatter DATE_FORMAT =
            DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZoneUTC();

    public static GsonBuilder register(GsonBuilder builder, Config config)
    {
        // Config.None registers nothing and leaves Gson's defaults.
        if (config == Config.Base91Zulu)
        {
            builder.registerTypeAdapter(byte[].class, new TypeAdapter<byte[]>()
            {
                @Override
                public void write(JsonWriter out, byte[] value) throws IOException
                {
                    if (value == null) out.nullValue();
                    else out.value(Base91.encodeToString(value));
                }

                @Override
                public byte[] read(JsonReader in) throws IOException
                {
                    String text = readString(in);
                    return text != null ? decode(text) : null;
                }
            });
            builder.registerTypeAdapter(BigInteger.class, new TypeAdapter<BigInteger>()
            {
                @Override
                public void write(JsonWriter out, BigInteger value) throws IOException
                {
                    if (value == null) out.nullValue();
                    else out.value(Base91.encodeToString(value.toByteArray()));
                }

                @Override
                public BigInteger read(JsonReader in) throws IOException
                {
                    String text = readString(in);
                    // The decoded bytes are read back as a two's-complement value, the inverse of
                    // toByteArray in write.
                    return text != null ? new BigInteger(decode(text)) : null;
                }
            });
            builder.registerTypeAdapter(Date.class, new TypeAdapter<Date>()
            {
                @Override
                public void write(JsonWriter out, Date value) throws IOException
                {
                    if (value == null) out.nullValue();
                    else out.value(DATE_FORMAT.print(value.getTime()));
                }

                @Override
                public Date read(JsonReader in) throws IOException
                {
                    try
                    {
                        String text = readString(in);
                        // The 'Z' is a literal in the pattern, so a timestamp with another offset,
                        // such as +01:00, fails to parse.
                        return text != null ? new Date(DATE_FORMAT.parseMillis(text)) : null;
                    }
                    catch (IllegalArgumentException ex)
                    {
                        // Makes a bad date a read error rather than an unchecked exception.
                        throw new IOException("bad date: " + ex.getMessage(), ex);
                    }
                }
            });
        }
        return builder;
    }

    private static String readString(JsonReader in) throws IOException
    {
        // A JSON null must be consumed with nextNull, or the reader would not advance past it.
        if (in.peek() == JsonToken.NULL)
        {
            in.nextNull();
            return null;
        }
        return in.nextString();
    }

    private static byte[] decode(String text) throws IOException
    {
        try
        {
            return Base91.decode(text);
        }
        catch (IllegalArgumentException ex)
        {
            // Any IllegalArgumentException from Base91.decode is rethrown as an IOException with
            // the same message.
            throw new IOException(ex.getMessage(), ex);
        }
    }
}
