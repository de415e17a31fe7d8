package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Google Mobile Ads' AdRequest (AdMob, not served here): the targeting a request
 * carries. Its builder is Builder.
 */
public final class AdRequest {
    final Set<String> testDevices;
    final Date birthday;
    final int gender;
    final boolean childDirected;
    final boolean familyDesigned;
    final Map<Class<?>, Bundle> networkExtras;

    private AdRequest(Builder builder) {
        testDevices = new HashSet<String>(builder.testDevices);
        birthday = builder.birthday;
        gender = builder.gender;
        childDirected = builder.childDirected;
        familyDesigned = builder.familyDesigned;
        networkExtras = new HashMap<Class<?>, Bundle>(builder.networkExtras);
    }

    /** The AdRequest.Builder. */
    public static final class Builder {
        private final Set<String> testDevices = new HashSet<String>();
        private final Map<Class<?>, Bundle> networkExtras = new HashMap<Class<?>, Bundle>();
        private Date birthday;
        private int gender;
        private boolean childDirected;
        private boolean familyDesigned;

        public Builder addTestDevice(String testDevice) {
            testDevices.add(testDevice);
            return this;
        }

        public Builder setBirthday(Date birthday) {
            this.birthday = birthday;
            return this;
        }

        public Builder setGender(int gender) {
            this.gender = gender;
            return this;
        }

        public Builder tagForChildDirectedTreatment(boolean childDirected) {
            this.childDirected = childDirected;
            return this;
        }

        public Builder setIsDesignedForFamilies(boolean familyDesigned) {
            this.familyDesigned = familyDesigned;
            return this;
        }

        /**
         * Takes any class here, while the SDK's builder accepts only a MediationAdapter class.
         */
        public Builder addNetworkExtrasBundle(Class<?> adapter, Bundle extras) {
            networkExtras.put(adapter, extras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
