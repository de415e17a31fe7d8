package com.ralderel.cafedroid.control;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.zip.Adler32;

/**
 * Provides a simple way to get a "unique" device identifier.
 */
public class DeviceId {

    /**
     * Example: a part "abc" adds 3 * 3 + 3 = 12 to the total; null parts are skipped entirely.
     * Both values are hex-concatenated without a separator.
     */
    private static String computeId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID with value 9774d56d682e549c is not usable as an identifier
        if (androidId == null || "9774d56d682e549c".equals(androidId)) {
            // fall back to an Adler32 hash of the build properties plus a sum based on their lengths
            String[] parts = new String[] {
                    Build.BOARD, Build.BRAND, Build.CPU_ABI, Build.DEVICE,
                    Build.DISPLAY, Build.ID, Build.MANUFACTURER, Build.MODEL,
                    Build.PRODUCT, Build.TAGS, Build.TYPE};
            Adler32 adler = new Adler32();
            long total = 0;
            for (String part : parts) {
                if (part == null) {
                    continue;
                }
                // Bytes use the platform default charset.
                adler.update(part.getBytes());
                total += part.length() * part.length() + part.length();
            }
            androidId = Long.toHexString(adler.getValue()) + Long.toHexString(total);
        }
        return androidId;
    }

    public static DeviceId create(Context context) {
        return new DeviceId(context);
    }

    public final String id;
    public final byte[] idBytes;

    public DeviceId(Context context) {
        // Lowercases with the default locale; the hex fallback is already lowercase.
        this.id = computeId(context).toLowerCase();
        idBytes = id.getBytes();
    }
}
