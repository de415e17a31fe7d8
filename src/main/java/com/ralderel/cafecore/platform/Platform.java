/*
 * Detects once, from the java.vendor property, whether the code runs on Android or another JVM.
 */
package com.ralderel.cafecore.platform;

/**
 * The runtime the code is on, and what it allows.
 */
public enum Platform
{
    Android, Jvm;

    public static final Platform CURRENT = detect();

    private static Platform detect()
    {
        return System.getProperty("java.vendor", "").toLowerCase().contains("android") ? Android : Jvm;
    }

    /**
     * Whether https URLs must be reached over plain http here: only where the system property
     * "cafecore.forceHttp" is "true" (a test bench without TLS, for example).
     */
    public boolean forcesHttp()
    {
        // Boolean.getBoolean reads the system property at every call, so the answer follows later
        // changes and is the same for both constants.
        return Boolean.getBoolean("cafecore.forceHttp");
    }
}
