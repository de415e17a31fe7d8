package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Google Mobile Ads' AdRequest under its shrunk name (AdMob, not served here): the
 * targeting a request carries. Its builder is a_2.
 */
public final class c_2 {
    final Set<String> testDevices;
    final Date birthday;
    final int gender;
    final boolean childDirected;
    final boolean familyDesigned;
    final Map<Class<?>, Bundle> networkExtras;

    private c_2(a_2 builder) {
        testDevices = new HashSet<String>(builder.testDevices);
        birthday = builder.birthday;
        gender = builder.gender;
        childDirected = builder.childDirected;
        familyDesigned = builder.familyDesigned;
        networkExtras = new HashMap<Class<?>, Bundle>(builder.networkExtras);
    }

    /** The AdRequest.Builder: b(String) test device, a(Date) birthday, a(int) gender, a() build. */
    public static final class a_2 {
        private final Set<String> testDevices = new HashSet<String>();
        private final Map<Class<?>, Bundle> networkExtras = new HashMap<Class<?>, Bundle>();
        private Date birthday;
        private int gender;
        private boolean childDirected;
        private boolean familyDesigned;

        public a_2 b(String testDevice) {
            testDevices.add(testDevice);
            return this;
        }

        public a_2 a(Date birthday) {
            this.birthday = birthday;
            return this;
        }

        public a_2 a(int gender) {
            this.gender = gender;
            return this;
        }

        public a_2 b(boolean childDirected) {
            this.childDirected = childDirected;
            return this;
        }

        public a_2 a(boolean familyDesigned) {
            this.familyDesigned = familyDesigned;
            return this;
        }

        public a_2 a(Class<?> adapter, Bundle extras) {
            networkExtras.put(adapter, extras);
            return this;
        }

        public c_2 a() {
            return new c_2(this);
        }
    }
}
