/*
 * Turns an FcmMessage into a compact JSON string by streaming its fields through a Gson JsonWriter
 * into a StringWriter, writing each field only when it is non-null and nesting data and
 * notification as sub-objects. Parsing the other way is not provided, so fromJson always throws.
 */
package com.ralderel.firebase.fcm;

import com.google.gson.stream.JsonWriter;
import com.ralderel.cafecore.crypto.AgreedKey;
import com.ralderel.cafecore.json.JsonAdapter;
import com.ralderel.cafecore.util2.StringJoiner;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SandboxJsonFcmMessage implements JsonAdapter<FcmMessage>
{   
    private final StringJoiner.Encoding encoding;

    public SandboxJsonFcmMessage(StringJoiner.Encoding encoding)
    {
        this.encoding = encoding;
    }

    @Override
    public String toJson(FcmMessage message)
    {
        try
        {
            StringWriter stringWriter = new StringWriter();
            // The writer appends into stringWriter, and the text is a complete object only after
            // the outer endObject call.
            JsonWriter writer = new JsonWriter(stringWriter);

            writer.beginObject(); 
            // Null fields are left out entirely rather than written as JSON null, so the output
            // holds only the keys that were set.
            if(message.to != null)
                writer.name("to").value(message.to);
            
            if(message.registration_ids != null)
            {
                // Ids are written in the list's iteration order, and an empty list still produces
                // "registration_ids":[].
                writer.name("registration_ids").beginArray();
                for (String registration_id: message.registration_ids)
                    writer.value(registration_id);
                writer.endArray();
            }
            if(message.condition != null)
                writer.name("condition").value(message.condition);
            if(message.collapse_key != null)
                writer.name("collapse_key").value(message.collapse_key);
            if(message.priority != null)
                writer.name("priority").value(message.priority);
            if(message.delay_while_idle != null)
                writer.name("delay_while_idle").value(message.delay_while_idle);
            if(message.time_to_live != null)
                writer.name("time_to_live").value(message.time_to_live);
            if(message.restricted_package_name != null)
                writer.name("restricted_package_name").value(message.restricted_package_name);
            if(message.dry_run != null)
                writer.name("dry_run").value(message.dry_run);
            if(message.data != null)
            {
                // Each data value must be non-null, since toString is called on it.
                writer.name("data").beginObject();
                // every data value is written as its string form
                for (Map.Entry<String, Object> entry : message.data.entrySet())
                    writer.name(entry.getKey()).value(entry.getValue().toString());
                writer.endObject();
            }
            if(message.notification != null)
            {
                // If title, body and icon are all null, this still writes "notification":{}.
                writer.name("notification").beginObject();
                if(message.notification.title != null)
                    writer.name("title").value(message.notification.title);
                if(message.notification.body != null)
                    writer.name("body").value(message.notification.body);
                if(message.notification.icon != null)
                    writer.name("icon").value(message.notification.icon);
                writer.endObject();
            }
            writer.endObject();
            // Keys come out in code order, so a message with only to="x" and priority="high" gives
            // {"to":"x","priority":"high"}.
            return stringWriter.toString();
        }
        catch (IOException ex)
        {
            // A write failure is logged at SEVERE under AgreedKey's logger name, and null is
            // returned, so callers must handle a null result.
            Logger.getLogger(AgreedKey.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

    @Override
    public FcmMessage fromJson(Reader reader)
    {
        // Any call to fromJson ends here with UnsupportedOperationException.
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
