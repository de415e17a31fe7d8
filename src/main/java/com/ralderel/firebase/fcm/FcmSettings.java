/*
 * Holds two base-address constants, one for desktop and one for mobile, set to the same address.
 */
package com.ralderel.firebase.fcm;

public class FcmSettings {

    public static final String deskUrlBase = "https://push.example/";
    public static final String mobiUrlBase = "https://push.example/";
}
