package com.google.zxing.client.android;

import android.app.Activity;

/**
 * Stand-in for ZXing's barcode scanner screen, which drives the phone's camera and is not rebuilt
 * here: a plain screen that scans nothing. Leaving it returns RESULT_CANCELED; the scanner's
 * answer is a RESULT_OK with the decoded text in the "SCAN_RESULT" extra.
 */
public class CaptureActivity extends Activity {
}
