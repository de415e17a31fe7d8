/*
 * Pairs the app through text read from a QR scan or, on a long press of the scan button, from the
 * clipboard. Either path passes the text to App.connectRabbit and then clears the clipboard if it
 * holds the same text. updateButtons reads the pairing state and shows one of three actions:
 * install, scan, or revoke together with the paired browser's title. Revoking shuts the rabbit
 * connection down on a new thread. refreshRunnable is registered with rabbit between onStart and
 * onStop, and it posts updateButtons to handler so views are only touched on handler's thread.
 */
package com.ralderel.talktext.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.ralderel.audible.R;
import com.ralderel.cafecore.crypto.StringCipher;
import com.ralderel.cafedroid.scanner.QrScanner;
import com.ralderel.talktext.App;
import com.ralderel.talktext.fcm.RemoteLinkSession;
import com.ralderel.talktext.rabbit.RabbitService;

import java.io.IOException;
import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeoutException;

public class RemoteActivity extends BaseActivity
{
    private static final String TAG = "RemoteActivity";


    // this is the rabbit service
    public volatile RabbitService rabbit;
    // this is the session
    public final RemoteLinkSession remoteLinkSession;
    // this is the QR scanner
    public final QrScanner qrScanner;

    private Button installQrButton;
    private Button scanQrButton;
    private Button revokePairingButton;
    private TextView browserView;
    // we are going to refresh only on resume
    private volatile boolean refreshPending = false;

    /**
     * Created in onCreate, so it posts to the thread that ran onCreate. refreshRunnable sends its
     * button updates through this handler.
     */
    private Handler handler;

    private static String xorKey = "XOR_KEY_PLACEHOLDER";
    private static final StringCipher cipher = StringCipher.getInstance("xor(" + xorKey + ")/base64", "/");

    /**
     * The scanner is built here with the values 1 and 2. Those same values are the request codes
     * that onActivityResult routes to qrScanner.handleResult.
     */
    public RemoteActivity()
    {
        remoteLinkSession = App.remoteLinkSession;
        qrScanner = new QrScanner(RemoteActivity.this, 1, 2);
    }

    private final View.OnClickListener installClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Flags a refresh so that onResume redraws the buttons when the user comes back to
            // this screen.
            refreshPending=true;
            qrScanner.openMarket();
        }
    };

    private final View.OnClickListener scanClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            qrScanner.startScan();
        }
    };

    private final View.OnLongClickListener clipboardRegisterListener = new View.OnLongClickListener()
    {
        @Override
        public boolean onLongClick(View v)
        {
            try
            {
                // readClipboard returns null when the clipboard has no text, and that null is
                // passed to registerPairing unchanged.
                String content = readClipboard();
                registerPairing(content);
                return true;
            }
            catch (IOException | KeyManagementException | NoSuchAlgorithmException | TimeoutException | URISyntaxException e)
            {
                Log.e(TAG, "can't register using clipboard", e);
                return false;
            }
        }
    };

    private final View.OnClickListener revokeClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The revoke work runs on a new thread. Its button update reaches the views through
            // refreshRunnable and handler.
            new Thread(revokeRunnable).start();
        }
    };

    private final Runnable revokeRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            try
            {
                App.shutdownRabbit(RemoteActivity.this);
                // The buttons are refreshed only after the shutdown returns normally. If it
                // throws, the exception is logged and no refresh happens here.
                refreshRunnable.run();
            }
            catch (Exception e)
            {
                Log.e(TAG, "error building intent", e);
            }
        }
    };

    public final Runnable refreshRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // Safe to call from any thread because it only posts updateButtons to handler.
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    updateButtons();
                }
            });
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        AppStartTrace.setLauncherActivityOnCreateTime("com.ralderel.talktext.ui.RemoteActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remote_control_activity);

        handler = new Handler();

        installQrButton = (Button) findViewById(R.id.install_qr_app);
        scanQrButton = (Button) findViewById(R.id.scan_qr_code);
        revokePairingButton = (Button) findViewById(R.id.revoke_pairing);
        browserView = (TextView)findViewById(R.id.browser);

        installQrButton.setOnClickListener(installClickListener);
        scanQrButton.setOnClickListener(scanClickListener);
        revokePairingButton.setOnClickListener(revokeClickListener);

        scanQrButton.setOnLongClickListener(clipboardRegisterListener);

        RemoteSetup.init();

        rabbit = App.getRabbit(this);

        // Draws the initial button state before any rabbit listener is added in onStart.
        updateButtons();
    }


    @Override
    protected void onStart()
    {
        AppStartTrace.setLauncherActivityOnStartTime("com.ralderel.talktext.ui.RemoteActivity");
        super.onStart();

        remoteLinkSession.setActivity(this);
        // Added here and removed in onStop, so rabbit callbacks redraw the buttons only while the
        // screen is started.
        rabbit.addListener(refreshRunnable);
    }

    @Override
    protected void onResume()
    {
        AppStartTrace.setLauncherActivityOnResumeTime("com.ralderel.talktext.ui.RemoteActivity");
        super.onResume();
        // Only the install button sets refreshPending.
        if (refreshPending)
        {
            updateButtons();
            refreshPending=false;
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onStop()
    {
        // Listener and activity are released in the reverse order of onStart.
        rabbit.removeListener(refreshRunnable);

        remoteLinkSession.setActivity(null);

        super.onStop();
    }

    private void updateButtons()
    {
        // Unpaired with a scanner able to scan shows only scan. Unpaired without one shows only
        // install. Paired shows revoke and the browser title. In every case exactly one of
        // install, scan and revoke is visible.
        boolean isPaired = App.isPaired(this);
        boolean isScanAvailable = !isPaired && qrScanner.canScan();
        boolean isInstallAvailable = !(isPaired || isScanAvailable);

        // When the app is not paired, the browser view is hidden and given an empty string.
        String browserTitle = isPaired ? App.getPairedBrowser(this) : "";

            installQrButton.setVisibility( isInstallAvailable ? View.VISIBLE : View.GONE );
            scanQrButton.setVisibility( isScanAvailable ? View.VISIBLE : View.GONE );

            revokePairingButton.setVisibility( isPaired ? View.VISIBLE : View.GONE );
            browserView.setVisibility( isPaired ? View.VISIBLE : View.GONE );
            browserView.setText(browserTitle);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            default:
            {
                super.onActivityResult(requestCode, resultCode, data);
            }
            break;

            case 1:
            case 2:
            {
                // Only a status of 1 from handleResult leads to reading and registering the scan
                // result. A failure while registering is logged, not rethrown.
                int scanStatus = qrScanner.handleResult(requestCode, resultCode, data);
                if (1==scanStatus)
                {
                    try
                    {
                        String content = qrScanner.getScanResult();
                        registerPairing(content);
                    }
                    catch (Exception e)
                    {
                        Log.e(TAG, "can't decode QR code'", e);
                    }
                }
            }
            break;
        }
    }

    private String readClipboard()
    {
        ClipboardManager clipa;

        clipa = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);

        // Returns the trimmed text. It returns an empty string when hasText is true but getText
        // yields null, and null when the clipboard has no text.
        if (clipa.hasText())
        {
            String content;
            CharSequence charSeq = clipa.getText();
            content = charSeq!=null? charSeq.toString().trim() : "";
            return content;
        }

        return null;
    }

    private void clearClipboardIfMatches(String content)
    {
        ClipboardManager clipa;

        clipa = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);

        if (clipa.hasText())
        {
            String clipboard;
            CharSequence charSeq = clipa.getText();
            clipboard = charSeq!=null? charSeq.toString().trim() : "";

            // The clipboard is cleared only when its trimmed text equals content exactly, so
            // unrelated clipboard text is kept.
            if ( clipboard.equals(content) )
            {
                clipa.setText("");
            }
        }
    }

    /**
     * connectRabbit runs first. If it throws, the method exits before the clipboard is checked, so
     * the pairing text stays on the clipboard for another try.
     */
    public void registerPairing(String content)
            throws IOException, KeyManagementException, NoSuchAlgorithmException, TimeoutException, URISyntaxException
    {
        App.connectRabbit(this, content);
        clearClipboardIfMatches(content);
    }
}
