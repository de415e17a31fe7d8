/*
 * Converts PDF bytes to text by passing the gzip-compressed PDF to a separate plugin app through
 * its content provider, then polling that provider until the converted text comes back.
 * extractText gzips the input and names the batch with 32 random bytes encoded by StringJoiner. It
 * inserts the data in chunks under that name, then queries by the name, passing page counts to a
 * ProgressTracker whose listener is the ProgressController given to the constructor. Because the
 * loop sleeps between rounds, the calling thread is blocked for the whole conversion. isInstalled
 * and isUpToDate check the plugin package, and showInstallDialog offers the store page for
 * installing or updating it.
 */
package com.ralderel.talktext;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.ralderel.audible.R;
import com.ralderel.cafecore.logging.Logger2;
import com.ralderel.cafecore.progress.ProgressListener;
import com.ralderel.cafecore.progress.ProgressTracker;
import com.ralderel.cafecore.util2.StringJoiner;
import com.ralderel.cafedroid.progress.ProgressController;
import com.ralderel.cafedroid.system.ContextUtils;
import com.ralderel.cafedroid.telemetry.Telemetry;
import com.ralderel.talktext.ui.PlayerActivity;
import com.ralderel.talktext.ui.TalkActivity;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Arrays;

public class PdfTextLoader {
    private static final Logger2 LOG = Logger2.getLogger(PdfTextLoader.class);

    /**
     * Shared by every instance and only used here to draw the random bytes that make up each batch
     * name.
     */
    public static final SecureRandom random = new SecureRandom();

    private static final Uri PDF_URI = Uri.parse("content://com.ralderel.pdfplugin/PDF2TXT");
    private static final String PACKAGE_NAME = "com.ralderel.pdfplugin";

    private final boolean useNewlines;
    private final TalkActivity activity;
    private final Handler handler;
    /**
     * Gets the constructor's ProgressController as its listener; extractText resets it, labels it,
     * updates it on each poll and finishes it on success.
     */
    private final ProgressTracker progress = new ProgressTracker();


    /**
     * Overwritten at the start of every extractText call; it names the inserted chunks and is also
     * the selection string of the polling query.
     */
    private volatile String batchName;
    private volatile ContentResolver resolver;

    public PdfTextLoader(TalkActivity activity, Handler handler, ProgressController progressController, boolean useNewlines) {
        this.activity = activity;
        this.handler = handler;
        progress.addListeners(new ProgressListener[]{progressController});
        this.useNewlines = useNewlines;
    }

    public boolean isInstalled() {
        return ContextUtils.isPackageInstalled(activity, PACKAGE_NAME);
    }

    public boolean isUpToDate() {
        // True only when the installed plugin reports a version code of 3 or higher.
        return ContextUtils.getVersionCode(activity, PACKAGE_NAME) >= 3;
    }

    public void showInstallDialog(final boolean update) {
        // The update flag picks the update title and text pair; otherwise the install pair is
        // used.
        final String title = activity.getString(update ? R.string.need_update_pdfplugin_title : R.string.need_install_pdfplugin_title);
        final String text = activity.getString(update ? R.string.need_update_pdfplugin_text : R.string.need_install_pdfplugin_text);

        final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Yes opens the plugin's store details page and No just closes the dialog;
                        // since the dialog is not cancelable, these buttons are the only way to
                        // dismiss it.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ralderel.pdfplugin"));
                        activity.startActivity(intent);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(text)
                .setTitle(title)
                .setCancelable(false)
                .setPositiveButton(R.string.yes, dialogClickListener)
                .setNegativeButton(R.string.no, dialogClickListener);
        // The builder is set up on the caller's thread, but create and show are posted to the
        // handler and skipped if the activity is already finishing.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    builder.create().show();
                }
            }
        });
    }

    public String extractText(byte[] pdf) {
        try {
            final ContentValues values = new ContentValues();
            final byte batchRandom[] = new byte[32];

            random.nextBytes(batchRandom);
            final byte[] gzip = StringJoiner.gzip(pdf);
            batchName = StringJoiner.encode(batchRandom, false);
            resolver = activity.getContentResolver();
            // Example: a gzip of 1,200,000 bytes gives ptr values 0, 500000 and 1000000, so three
            // inserts of 500000, 500000 and 200000 bytes. A gzip of up to 500000 bytes is sent
            // whole, without a copy, and an empty one sends nothing.
            final int maxBlobSize = 500 * 1000;
            for (int ptr = 0; ptr < gzip.length; ptr += maxBlobSize) {
                final byte[] packet = gzip.length > maxBlobSize
                        ? Arrays.copyOfRange(gzip, ptr, Math.min(ptr + maxBlobSize, gzip.length))
                        : gzip;

                // The same ContentValues is reused, so each insert overwrites all four keys and
                // every chunk carries the same batch name.
                values.put("name", batchName);
                values.put("pdf.gz", packet);
                // With useNewlines each line ends in "\n", otherwise lines are joined with
                // nothing; paragraphs always end with a blank line.
                values.put("lineSeparator", useNewlines ? "\n" : "");
                values.put("paragraphEnd", "\n\n");
                resolver.insert(PDF_URI, values);
            }


            // Polling ends when column 2 holds a blob or when the query returns no row (the text
            // is then null), and each round waits 2345 ms. Columns 0 and 1 carry the current page
            // and the page total for the progress bar.
            byte[] gzipResult = null;
            boolean moved = true;
            progress.reset();
            progress.setLabel("[ PDF > TXT ]");
            // poll the plugin until the converted text is available
            while ((gzipResult == null) && moved) {
                // The batch name is passed as the selection argument, with no projection or sort
                // order.
                final Cursor cursor = resolver.query(PDF_URI, null, batchName, null, null);
                try {
                    // The sleep comes before the cursor is read, so even the first round waits.
                    StringJoiner.sleep(2345L);
                    moved = cursor.moveToFirst();
                    if (moved) {
                        int pageNumber = cursor.getInt(0);
                        int pageTotal = cursor.getInt(1);
                        progress.setProgress(pageNumber);
                        progress.setMax(pageTotal);
                        System.out.println("page " + pageNumber + "/" + pageTotal);
                        // A null blob means the plugin is still working, so the loop queries
                        // again.
                        gzipResult = cursor.getBlob(2);
                    }
                } finally {
                    cursor.close();
                }
            }
            final byte[] result = StringJoiner.gunzip(gzipResult);
            progress.finish();
            // The decompressed bytes are decoded with the platform default charset.
            return new String(result);
        } catch (IOException | NullPointerException ioException) {
            Log.e(PlayerActivity.class.getName(), "getPdfText", ioException);
            Telemetry.getCrashReporter().report(ioException);
        }
        return null;
    }
}
