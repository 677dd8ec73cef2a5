/*
 * Keeps at most one progress dialog in a static field: showProgress closes any earlier one before
 * opening a new indeterminate one that cannot be cancelled, and dimssProgress closes it and clears
 * the field.
 */
package com.lanberix.funcell.common.sdk.api;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * The dialogs the platform layer shows while paying; call them on the UI thread.
 */
public class Utils {
    private static ProgressDialog sProgress;

    public static void showProgress(Context context) {
        dimssProgress(context);
        sProgress = ProgressDialog.show(context, null, "Loading...", true, false);
    }

    public static void dimssProgress(Context context) {
        if (sProgress != null) {
            sProgress.dismiss();
            sProgress = null;
        }
    }

    public static void alert(String message, Context context) {
        // Each call opens a new dialog; OK only closes it.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }
}
