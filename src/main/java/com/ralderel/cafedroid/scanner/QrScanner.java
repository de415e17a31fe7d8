package com.ralderel.cafedroid.scanner;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class QrScanner {

    private final Activity activity;
    private final int requestCode;
    private final int marketRequestCode;
    /**
     * volatile because handleResult writes it and getScanResult may read it from another thread.
     */
    private volatile String scanResult;

    public QrScanner(Activity activity, int requestCode, int marketRequestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.marketRequestCode = marketRequestCode;
    }


    /**
     * Flag 0 means any matching activity counts.
     */
    protected boolean isResolvable(Intent intent) {
        return activity.getPackageManager()
                .queryIntentActivities(intent, 0)
                .size() > 0;
    }

    public boolean canScan() {
        Intent intent = createScanIntent();
        return isResolvable(intent);
    }

    public Intent createScanIntent(){
        // The action targets the ZXing scanner app. SCAN_MODE limits scanning to QR codes.
        Intent intent = new Intent("com.google.zxing.client.android.SCAN");
        intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
        return intent;
    }

    public Intent createMarketIntent(){
        Uri marketUri = Uri.parse("market://details?id=com.google.zxing.client.android");
        return new Intent(Intent.ACTION_VIEW, marketUri);
    }

    public boolean startScan() {
        Intent intent = createScanIntent();
        if (isResolvable(intent)) {
            activity.startActivityForResult(intent, requestCode);
            return true;
        } else {
            return false;
        }
    }

    public void openMarket() {
        activity.startActivityForResult(createMarketIntent(), marketRequestCode);
    }

    /**
     * @param requestCode The request code of the finished activity
     * @param resultCode  The result code of the finished activity
     * @param intent      The returned data, holding the scan result on success
     * @return 1 if a scan result was read, -1 if the scan was cancelled, 2 after the market
     *         activity, 0 if the result was not handled
     */
    //checkstyle: NoWhitespaceAfter off
    //checkstyle: FinalParameters off
    public int handleResult(int requestCode, int resultCode, Intent intent) {
        // The scan code is compared first, so if both request codes are equal, the market branch
        // is never reached. An unexpected result code for a scan returns 0 and leaves scanResult
        // unchanged.
        if (requestCode == this.requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // do something with the result
                scanResult = intent.getStringExtra("SCAN_RESULT");
                return 1;
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // Handle cancel
                scanResult = null;
                return -1;
            } else {
                // strange result
                return 0;
            }
        } else if (requestCode == this.marketRequestCode) {
            // no result for the market
            scanResult = null;
            // The market's result code is ignored, and any earlier scan result is cleared.
            return 2;
        }
        return 0; // result not handled (someone else worried about this result)
    }

    public String getScanResult() {
        return scanResult;
    }
}
