/*
 * Converts AgreedKey values to and from JSON by hand with Gson's streaming JsonWriter and
 * JsonReader, so binary and big-number fields travel as text in the chosen StringJoiner encoding.
 * toJson writes the fields in a fixed order. fromJson accepts them in any order and leaves any
 * absent name as null. Both directions use the same encoding field and GsonAdapters.DATE_FORMAT,
 * so a writer and a reader must be built with the same encoding to understand each other.
 */
package com.ralderel.firebase.fcm;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.ralderel.cafecore.crypto.AgreedKey;
import com.ralderel.cafecore.json.GsonAdapters;
import com.ralderel.cafecore.json.JsonAdapter;
import com.ralderel.cafecore.util2.StringJoiner;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.math.BigInteger;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.joda.time.DateTime;

public class SandboxJsonAgreedKey implements JsonAdapter<AgreedKey> {

    private final StringJoiner.Encoding encoding;

    public SandboxJsonAgreedKey(StringJoiner.Encoding encoding) {
        this.encoding = encoding;
    }

    @Override
    public String toJson(AgreedKey key) {
        // key must not be null; an IOException is logged and returns null.
        try {
            // only non-null fields are written, binary values are text-encoded
            StringWriter out = new StringWriter();
            JsonWriter writer = new JsonWriter(out);
            writer.beginObject();
            // Joda's DateTime formats the date with the same formatter fromJson parses with, so
            // changing DATE_FORMAT changes both sides.
            if (key.createdAt != null) {
                writer.name("createdAt").value(
                        new DateTime(key.createdAt).toString(GsonAdapters.DATE_FORMAT));
            }
            if (key.qr != null) {
                writer.name("qr").value(key.qr);
            }
            if (key.token != null) {
                writer.name("token").value(key.token);
            }
            if (key.p != null) {
                // toByteArray gives two's-complement bytes with a sign bit, which new
                // BigInteger(byte[]) in fromJson reverses exactly. For example, 255 becomes the
                // two bytes 0x00 0xFF and reads back as 255, not -1.
                final byte[] data = key.p.toByteArray();
                writer.name("p").value(StringJoiner.encode(data, encoding));
            }
            if (key.g != null) {
                final byte[] data = key.g.toByteArray();
                writer.name("g").value(StringJoiner.encode(data, encoding));
            }
            // The four byte-array fields are encoded as they are, with no number conversion.
            if (key.a != null) {
                writer.name("a").value(StringJoiner.encode(key.a, encoding));
            }
            if (key.A != null) {
                writer.name("A").value(StringJoiner.encode(key.A, encoding));
            }
            if (key.b != null) {
                writer.name("b").value(StringJoiner.encode(key.b, encoding));
            }
            if (key.B != null) {
                writer.name("B").value(StringJoiner.encode(key.B, encoding));
            }
            writer.endObject();
            return out.toString();
        } catch (IOException ex) {
            Logger.getLogger(AgreedKey.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

    @Override
    public AgreedKey fromJson(Reader in) {
        try {
            // unknown names are ignored
            JsonReader reader = new JsonReader(in);
            reader.beginObject();

            Date createdAt = null;
            String qr = null;
            String token = null;
            BigInteger p = null;
            BigInteger g = null;
            byte[] a = null;
            byte[] A = null;
            byte[] b = null;
            byte[] B = null;

            // A name that appears twice keeps its last value, since each case overwrites its local
            // variable.
            while (reader.hasNext()) {
                final String name = reader.nextName();
                switch (name) {
                    case "createdAt": {
                        // A value that isn't a string or a number, such as null, makes nextString
                        // throw IllegalStateException. This catch doesn't handle it, so it reaches
                        // the caller.
                        createdAt = GsonAdapters.DATE_FORMAT.parseDateTime(reader.nextString()).toDate();
                        break;
                    }
                    case "qr": {
                        qr = reader.nextString();
                        break;
                    }
                    case "token": {
                        token = reader.nextString();
                        break;
                    }
                    case "p": {
                        final byte[] data = StringJoiner.decode(reader.nextString(), encoding);
                        p = new BigInteger(data);
                        break;
                    }
                    case "g": {
                        final byte[] data = StringJoiner.decode(reader.nextString(), encoding);
                        g = new BigInteger(data);
                        break;
                    }
                    case "a": {
                        a = StringJoiner.decode(reader.nextString(), encoding);
                        break;
                    }
                    case "A": {
                        A = StringJoiner.decode(reader.nextString(), encoding);
                        break;
                    }
                    case "b": {
                        b = StringJoiner.decode(reader.nextString(), encoding);
                        break;
                    }
                    case "B": {
                        B = StringJoiner.decode(reader.nextString(), encoding);
                        break;
                    }
                    default:
                        reader.skipValue();
                }
            }

            // The arguments are positional: createdAt, qr, token, p, g, a, A, b, B. HttpFcmPush's
            // registerToken and queryToken fill the same order.
            return new AgreedKey(createdAt, qr, token, p, g, a, A, b, B);
        } catch (IOException ex) {
            Logger.getLogger(AgreedKey.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

}
