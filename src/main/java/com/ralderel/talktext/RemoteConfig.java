/*
 * Reads values from the telemetry remote config, which starts from an XML defaults resource, and
 * fetches new values only when the network checker reports a connection. Most getters call refresh
 * first, so each may cause a network fetch. checkForUpdate compares the remote version code with
 * App.versionCode and stores the remote version name for getNewVersionName. The country code is
 * built from three config values and cached until the next successful refresh.
 */
package com.ralderel.talktext;

import android.content.Context;

import com.ralderel.audible.R;
import com.ralderel.cafecore.build.BuildFlags;
import com.ralderel.cafecore.net.NetworkPolicy;
import com.ralderel.cafecore.util2.IntParser;
import com.ralderel.cafedroid.net.ConnectivityStateChecker;
import com.ralderel.cafedroid.telemetry.Telemetry;

public class RemoteConfig {

    public static RemoteConfig create(Context context) {
        return new RemoteConfig(context);
    }


    private final com.ralderel.cafedroid.telemetry.RemoteConfig config;

    private volatile String country;
    private final NetworkPolicy network;
    private volatile String newVersionName;

    private RemoteConfig(Context context) {
        country = null;
        config = Telemetry.getRemoteConfig();
        config.setDefaults(R.xml.remote_config_defaults);
        network = new ConnectivityStateChecker(context, 1234);
    }

    public boolean refresh() {
        // Never forces a fetch, so with no connection it returns false and the config keeps its
        // current values.
        return refreshIfNeeded(false);
    }

    /**
     * Fetches only when forced or when the network reports a connection. Otherwise it returns
     * false without touching the config. The value passed to fetch is 60 in debug builds,
     * otherwise 12 * 3600 = 43200, twelve hours in seconds.
     */
    public boolean refreshIfNeeded(boolean forceFetch) {
        boolean forceByPolicy = forceFetch || network.isConnected();
        boolean ready = false;
        if (forceByPolicy) {
            long expirationTime = BuildFlags.isDebug() ? 60 : (12L * 3600L);
            config.fetch(expirationTime);
            ready = config.isReady();
        }
        return ready;
    }

    public boolean checkForUpdate() {
        boolean updateRequired;
        // Example: remote code "42", App.versionCode 40 and a non-null name give true, and that
        // name is stored. An unparsable code becomes 0 and gives false. When no refresh happens,
        // newVersionName keeps its earlier value.
        if (refreshIfNeeded(false)) {
            final String currentVersionCodeStr = config.getString("current_version_code");
            final String currentVersionNameStr = config.getString("current_version_name");

            final int currentVersionCode = IntParser.parseInt(currentVersionCodeStr, 0);
            updateRequired = (currentVersionCode != 0)
                    && (currentVersionCode > App.versionCode)
                    && (currentVersionNameStr != null);
            newVersionName = updateRequired
                    ? currentVersionNameStr
                    : null;
        } else {
            updateRequired = false;
        }
        return updateRequired;
    }

    public String getCountryCode() {
        final boolean refresh = refresh();
        // Rebuilt on the first call and after each successful refresh; otherwise the cached string
        // is returned.
        if (refresh || (country == null)) {
            StringBuilder builder = new StringBuilder();
            // Each of the three parts goes through firstNonEmpty with "_" as the alternative, so
            // the result always has three parts joined with no separator.
            builder.append(IntParser.firstNonEmpty(config.getString("current_country_1"), "_"));
            builder.append(IntParser.firstNonEmpty(config.getString("current_country_2"), "_"));
            builder.append(IntParser.firstNonEmpty(config.getString("current_country_3"), "_"));
            country = builder.toString();
        }
        return country;
    }

    public String getAmqpUrl() {
        refresh();
        // Returns whatever value the config holds after the refresh attempt, even when no fetch
        // took place.
        return config.getString("amqp");
    }

    public String getNewVersionName() {
        // Set only by checkForUpdate; null before the first check and after any check that finds
        // no update.
        return newVersionName;
    }
}
