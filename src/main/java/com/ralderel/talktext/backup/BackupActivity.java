/*
 * Screen for keeping backups on a remote store reached through netClient: it signs in and out,
 * writes a new backup, and lists, restores or deletes the folders under "/backup/". Each click
 * that needs the network starts a new thread, and those threads touch views only by posting to
 * handler, which onCreate creates on the main thread. The volatile flags loggedIn, hasBackups and
 * sureChecked are written from worker threads and from the checkbox listener, and updateButtons
 * reads them to decide which buttons show or work. Every action that can change the set of backups
 * ends by running reloadTask on a fresh thread, which lists them again through syncBackups.
 */
package com.ralderel.talktext.backup;

import android.app.ListActivity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.ralderel.audible.R;
import com.ralderel.cafecore.logging.Logger2;
import com.ralderel.cafedroid.net.condition.NetworkConditionLegacy;
import com.ralderel.talktext.App;
import com.ralderel.talktext.database.QueueHelper;
import com.ralderel.talktext.logging.SettingsStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Comparator;
import java.util.regex.Pattern;

public class BackupActivity extends ListActivity {
    private static final Logger2 LOG = Logger2.getLogger(BackupActivity.class);

    private static final SettingsStore settingsStore = App.settings;
    private static final QueueHelper database = App.database;

    /**
     * Four underscore-separated groups: digits and dashes, digits and dots, lowercase hex digits,
     * then anything. Only the last group may hold underscores, so the first three underscores
     * split the name and a device name with underscores still matches. A name whose third part has
     * other characters is left out of the list.
     */
    private static final Pattern BACKUP_NAME_PATTERN = Pattern.compile("([0-9-]*)_([0-9.]*)_([0-9a-f]*)_(.*)");
    private static final org.joda.time.format.DateTimeFormatter DATE_FORMAT = org.joda.time.format.DateTimeFormat.forPattern("yyyy-MM-dd HH.mm.ss");

    /**
     * Descending string order, because the comparison is negated: for "b" and "a", compareTo is
     * positive, the negation is negative, and "b" sorts first. Backup names begin with a
     * zero-padded date and time, so larger strings are newer ones.
     */
    private static final Comparator<String> REVERSE_ORDER = new Comparator<String>() {
        @Override
        public int compare(String o1, String o2) {
            return -o1.compareTo(o2);
        }
    };

    volatile Button loginButton;
    volatile Button logoutButton;
    volatile TextView emailText;
    volatile Button backupButton;
    volatile Button restoreButton;
    volatile Button removeButton;
    volatile CheckBox sureCheckBox;

    volatile NetworkConditionLegacy netClient;
    volatile BackupWriter backupWriter;
    volatile Handler handler;

    /**
     * loggedIn is set only by updateState, from whether netClient reports an account. hasBackups
     * is set by syncBackups, and sureChecked follows the checkbox.
     */
    volatile boolean loggedIn = false;
    volatile boolean hasBackups = false;
    volatile boolean sureChecked = false;

    View.OnClickListener noopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // N000P!
        }
    };

    /**
     * All three calls run in order on one worker thread. updateState must set loggedIn before
     * syncBackups reads it, or the first listing after signing in would come back empty.
     */
    View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    netClient.login();
                    updateState();
                    syncBackups();
                }
            }).start();
        }
    };

    View.OnClickListener logoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            logout(null);
        }
    };

    /**
     * writeBackup catches its own failures, so the reload also runs after a failed backup and
     * shows whatever folders remain.
     */
    View.OnClickListener backupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    backupWriter.writeBackup(netClient);
                    new Thread(reloadTask).start();
                }
            }).start();
        }
    };

    /**
     * Acts on the backup chosen in the list off the UI thread, then lists the backups again.
     */
    private abstract class ChosenBackupListener implements View.OnClickListener {
        abstract void apply(String folder) throws IOException;

        @Override
        public void onClick(View view) {
            // The choice is read here on the click's thread, before the worker starts, and passed
            // in as a final value. A click with nothing chosen does nothing.
            final String folder = chosenBackup();
            if (folder == null) {
                return;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        apply(folder);
                    } catch (IOException | RuntimeException ex) {
                        // Failures are only logged, with the folder as the message. The reload
                        // below still runs, so the list matches the store afterward.
                        Log.e(BackupActivity.class.getSimpleName(), folder, ex);
                    }
                    new Thread(reloadTask).start();
                }
            }).start();
        }
    }

    /**
     * Settings and database come back from the backup, each when it holds them.
     */
    View.OnClickListener restoreClickListener = new ChosenBackupListener() {
        @Override
        void apply(String folder) throws IOException {
            // list returns bare file names. Because folder ends in "/", appending a name gives the
            // full path, e.g. "/backup/X/" plus "database.db.gz". Settings are loaded before the
            // database.
            List<String> files = Arrays.asList(netClient.list(folder));
            if (files.contains("settings.properties.gz")) {
                settingsStore.loadSettings(folder + "settings.properties.gz", netClient);
            }
            if (files.contains("database.db.gz")) {
                database.importDatabase(folder + "database.db.gz", netClient);
            }
        }
    };

    View.OnClickListener removeClickListener = new ChosenBackupListener() {
        @Override
        void apply(String folder) throws IOException {
            netClient.delete(folder);
        }
    };

    CompoundButton.OnCheckedChangeListener sureCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean checked) {
            sureChecked = checked;
            updateButtons();
        }
    };

    private final Runnable updateButtonsTask = new Runnable() {
        @Override
        public void run() {
            emailText.setText(loggedIn ? netClient.getAccount() : "");
            // restore and remove ask to be sure again each time
            sureCheckBox.setChecked(false);
            // When the box was checked, setChecked(false) fires sureCheckedListener, which clears
            // sureChecked, so this call leaves restore and remove disabled.
            updateButtons();
        }
    };

    private final Runnable reloadTask = new Runnable() {
        @Override
        public void run() {
            syncBackups();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.ralderel.talktext.backup.BackupActivity");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.backup_activity);

        // A no-argument Handler binds to this thread's looper, which here is the main one. It must
        // exist before showBackups below, because showBackups posts through it.
        handler = new Handler();

        // Nothing here signs in, so loggedIn stays false: the first updateButtons shows login,
        // hides logout and disables the rest.
        netClient = new NetworkConditionLegacy();
        backupWriter = new BackupWriter(App.deviceName, App.device.id, App.database, settingsStore);

        loginButton = (Button) findViewById(R.id.login_button);
        logoutButton = (Button) findViewById(R.id.logout_button);
        emailText = (TextView) findViewById(R.id.email_text);
        backupButton = (Button) findViewById(R.id.backup_button);
        restoreButton = (Button) findViewById(R.id.restore_button);
        removeButton = (Button) findViewById(R.id.remove_button);
        sureCheckBox = (CheckBox) findViewById(R.id.sure_checkbox);

        updateButtons();
        showBackups(null);

        loginButton.setOnClickListener(loginClickListener);
        logoutButton.setOnClickListener(logoutClickListener);
        backupButton.setOnClickListener(backupClickListener);
        restoreButton.setOnClickListener(restoreClickListener);
        removeButton.setOnClickListener(removeClickListener);
        sureCheckBox.setOnCheckedChangeListener(sureCheckedListener);
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.ralderel.talktext.backup.BackupActivity");

        super.onStart();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.ralderel.talktext.backup.BackupActivity");

        super.onResume();
        updateButtons();
    }

    private void updateButtons() {
        loginButton.setVisibility(loggedIn ? View.GONE : View.VISIBLE);
        logoutButton.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        backupButton.setEnabled(loggedIn);
        restoreButton.setEnabled(loggedIn && hasBackups && sureChecked);
        removeButton.setEnabled(loggedIn && hasBackups && sureChecked);
        // Restore and remove wait for the checkbox, which is there while there are backups.
        sureCheckBox.setEnabled(loggedIn && hasBackups);
    }

    /**
     * Runs on worker threads. The button task is posted only when the value flips; when it stays
     * the same, syncBackups still posts it after listing.
     */
    protected void updateState() {
        boolean oldLoggedIn = this.loggedIn;
        loggedIn = netClient.getAccount() != null;
        if (loggedIn != oldLoggedIn) {
            handler.post(updateButtonsTask);
        }
    }

    /**
     * netClient.logout runs on the caller's thread. updateState then clears loggedIn, so the
     * reload lists nothing and sets hasBackups to false, which disables restore and remove.
     */
    private void logout(String address) {
        netClient.logout();
        updateState();
        new Thread(reloadTask).start();
    }

    /**
     * Lists the backups, newest first, while signed in.
     */
    private void syncBackups() {
        // loggedIn is read once, so one value decides both whether to list and the empty result,
        // even if another thread changes it meanwhile.
        final boolean oldLoggedIn = this.loggedIn;
        ArrayList<String> list = new ArrayList<>();
        if (oldLoggedIn) {
            for (String name : netClient.list("/backup/")) {
                if (BACKUP_NAME_PATTERN.matcher(name).matches()) {
                    list.add(name);
                }
            }
            Collections.sort(list, REVERSE_ORDER);
        }
        hasBackups = !list.isEmpty();
        showBackups(list);
        handler.post(updateButtonsTask);
    }

    /**
     * @return the folder of the backup chosen in the list, null when none is
     */
    private String chosenBackup() {
        // getCheckedItemPosition gives INVALID_POSITION when nothing is checked. The count check
        // also turns away a position past the end of a list that was just replaced by a shorter
        // one. A chosen "X" becomes "/backup/X/", and the trailing slash lets restore append file
        // names.
        ListView list = getListView();
        int position = list.getCheckedItemPosition();
        return (position != ListView.INVALID_POSITION && position < list.getCount())
                ? "/backup/" + list.getItemAtPosition(position) + "/" : null;
    }

    private void showBackups(final ArrayList<String> list) {
        // Posting lets worker threads call this method, because setListAdapter then runs on the
        // handler's thread. A null list gives an empty adapter.
        handler.post(new Runnable() {
            @Override
            public void run() {
                final ArrayAdapter<String> adapter;
                if (list != null) {
                    adapter = new ArrayAdapter<>(
                            BackupActivity.this,
                            R.layout.player_paragraph_textview,
                            list
                    );
                } else {
                    adapter = new ArrayAdapter<>(
                            BackupActivity.this,
                            R.layout.player_paragraph_textview
                    );
                }
                BackupActivity.this.setListAdapter(adapter);
            }
        });
    }
}
