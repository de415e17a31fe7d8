package com.ralderel.talktext.backup;

import android.app.ListActivity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.ralderel.audible.R;
import com.ralderel.cafecore.logging.Logger2;
import com.ralderel.cafedroid.net.condition.NetworkConditionLegacy;
import com.ralderel.talktext.App;
import com.ralderel.talktext.database.QueueHelper;
import com.ralderel.talktext.logging.SettingsStore;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.regex.Pattern;

/**
 * Lists backups and starts backup or restore. Button states follow from loggedIn, hasBackups and
 * sureChecked.
 */
public class BackupActivity extends ListActivity {
    private static final Logger2 LOG = Logger2.getLogger(BackupActivity.class);

    private static final SettingsStore settingsStore = App.settings;
    private static final QueueHelper database = App.messageBus;

    /**
     * The last group takes the rest of the name, underscores included. For example,
     * "1-2_3.4_ab_x_y" gives "1-2", "3.4", "ab" and "x_y".
     */
    private static final Pattern BACKUP_NAME_PATTERN = Pattern.compile("([0-9-]*)_([0-9.]*)_([0-9a-f]*)_(.*)");
    private static final org.joda.time.format.DateTimeFormatter DATE_FORMAT = org.joda.time.format.DateTimeFormat.forPattern("yyyy-MM-dd HH.mm.ss");

    /**
     * Negating is valid because String.compareTo returns a character or length difference, never
     * Integer.MIN_VALUE.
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

    volatile boolean loggedIn = false;
    volatile boolean hasBackups = false;
    volatile boolean sureChecked = false;

    View.OnClickListener noopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // N000P!
        }
    };

    View.OnClickListener logoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            logout(null);
        }
    };

    /**
     * The backup runs off the UI thread. The reload starts only after writeBackup returns.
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

    View.OnClickListener restoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                }
            }).start();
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

        // Created on the UI thread, so the Runnables from showBackups run there. It must exist
        // before showBackups is called below.
        handler = new Handler();

        backupWriter = new BackupWriter(App.device.id, App.installer, App.messageBus, settingsStore);

        loginButton = (Button) findViewById(R.id.login_button);
        logoutButton = (Button) findViewById(R.id.logout_button);
        emailText = (TextView) findViewById(R.id.email_text);
        backupButton = (Button) findViewById(R.id.backup_button);
        restoreButton = (Button) findViewById(R.id.restore_button);
        removeButton = (Button) findViewById(R.id.remove_button);
        sureCheckBox = (CheckBox) findViewById(R.id.sure_checkbox);

        // The views must already be found here, or updateButtons throws a NullPointerException.
        updateButtons();
        showBackups(null);

        loginButton.setOnClickListener(noopClickListener);
        logoutButton.setOnClickListener(logoutClickListener);
        backupButton.setOnClickListener(backupClickListener);
        restoreButton.setOnClickListener(restoreClickListener);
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
        restoreButton.setEnabled(loggedIn && hasBackups);
        removeButton.setEnabled(loggedIn && hasBackups);
        // The checkbox is enabled only once sureChecked is already true.
        sureCheckBox.setEnabled(loggedIn && sureChecked);
    }

    protected void updateState() {
        boolean oldLoggedIn = this.loggedIn;
    }

    private void logout(String address) {
        updateState();
        new Thread(reloadTask).start();
    }

    private void syncBackups() {
        final boolean oldLoggedIn = this.loggedIn;
    }

    /**
     * Posts through the handler so background threads can call it. A null list shows an empty
     * adapter.
     */
    private void showBackups(final ArrayList<String> list) {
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
