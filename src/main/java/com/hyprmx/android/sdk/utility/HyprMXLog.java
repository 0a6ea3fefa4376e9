/*
 * Sends debug and error messages to Android's log, all under one fixed tag.
 */
package com.hyprmx.android.sdk.utility;

import android.util.Log;

/**
 * The SDK's log.
 */
public final class HyprMXLog {
    private static final String TAG = "AdSdk";

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }
}
