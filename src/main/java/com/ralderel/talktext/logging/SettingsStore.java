/*
 * Declares what backup code needs from the settings: the current backup settings, and writing or
 * reading settings as a named file through a storage condition.
 */
package com.ralderel.talktext.logging;

import com.ralderel.cafecore.net.condition.NetworkConditionBase;
import com.ralderel.talktext.backup.BackupSettings;

import java.io.IOException;

/**
 * The settings as the backup sees them: what a backup includes, and the settings written to it and read back.
 */
public interface SettingsStore
{
    BackupSettings getBackupSettings();

    /**
     * The two flags go to the implementation unchanged, and a failed write comes back as
     * IOException.
     */
    void saveSettings(String file, NetworkConditionBase storage, boolean deviceInfo, boolean media) throws IOException;

    void loadSettings(String file, NetworkConditionBase storage) throws IOException;
}
