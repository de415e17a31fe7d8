/*
 * Five flags, fixed at construction, that say what a backup includes. BackupWriter gets one from
 * settingsStore.getBackupSettings() at the start of each backup.
 */
package com.ralderel.talktext.backup;

import com.ralderel.cafecore.logging.Logger2;

public class BackupSettings {
    private static final Logger2 LOG = Logger2.getLogger(BackupSettings.class);

    public final boolean settings;
    public final boolean deviceInfo;
    public final boolean media;
    public final boolean databaseIncluded;
    public final boolean historyIncluded;

    public BackupSettings(boolean settings, boolean deviceInfo, boolean media, boolean database, boolean history) {
        this.settings = settings;
        this.deviceInfo = deviceInfo;
        this.media = media;
        this.databaseIncluded = database;
        this.historyIncluded = history;
    }
}
