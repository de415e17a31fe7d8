package com.ralderel.talktext.backup;

import com.ralderel.cafecore.logging.Logger2;
import com.ralderel.cafecore.net.condition.NetworkConditionBase;
import com.ralderel.talktext.database.QueueHelper;
import com.ralderel.talktext.logging.SettingsStore;

import org.joda.time.DateTimeZone;

import java.io.IOException;

public class BackupWriter {
    private static final Logger2 LOG = Logger2.getLogger(BackupWriter.class);

    private static final org.joda.time.format.DateTimeFormatter DATE_FORMAT = org.joda.time.format.DateTimeFormat.forPattern("yyyy-MM-dd_HH.mm.ss").withZoneUTC();

    private final String deviceName;
    private final String deviceId;
    private final QueueHelper database;
    private final SettingsStore settingsStore;

    public BackupWriter(
            String deviceName,
            String deviceId,
            QueueHelper database,
            SettingsStore settingsStore
    ) {
        this.deviceName = deviceName;
        this.deviceId = deviceId;
        this.database = database;
        this.settingsStore = settingsStore;
    }

    /**
     * Any failure is printed and swallowed. The steps after it are skipped, and what the failed
     * backup wrote is removed, so it is not listed as a backup.
     */
    public void writeBackup(NetworkConditionBase netClient) {
        final BackupSettings backupSettings = settingsStore.getBackupSettings();
        final org.joda.time.DateTime startAt = org.joda.time.DateTime.now();
        final String timeStamp = startAt.withZone(DateTimeZone.UTC).toString(DATE_FORMAT);
        // The DATE_FORMAT pattern itself contains an underscore, so the folder name has more
        // underscore-separated parts than the three fields joined here; the hex id comes before
        // the name, which may hold underscores, as the backup list reads them.
        final String backupFolder = "/backup/" + timeStamp + "_" + deviceId + "_" + deviceName + "/";
        try {
            if (backupSettings.settings) {
                String settingsFile = backupFolder + "settings.properties.gz";

                // deviceInfo and media only take effect when settings is true.
                settingsStore.saveSettings(settingsFile, netClient, backupSettings.deviceInfo, backupSettings.media);
            }

            if (backupSettings.databaseIncluded) {
                String databaseFile = backupFolder + "database.db.gz";
                database.exportDatabase(databaseFile, netClient);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            try {
                netClient.delete(backupFolder);
            } catch (IOException deleteEx) {
                deleteEx.printStackTrace();
            }
        }
    }
}
