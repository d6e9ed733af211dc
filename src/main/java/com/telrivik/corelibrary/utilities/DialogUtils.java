/*
 * Builds a spinner-style progress dialog with a title and message.
 */
package com.telrivik.corelibrary.utilities;

import android.app.ProgressDialog;
import android.content.Context;

public class DialogUtils {

    /**
     * Only builds and returns the dialog; the caller must show and dismiss it.
     */
    public static ProgressDialog spinner(Context ctxt, String title, String message) {

        ProgressDialog spinnerDialog = new ProgressDialog(ctxt);
        spinnerDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        spinnerDialog.setTitle(title);
        spinnerDialog.setMessage(message);

        return spinnerDialog;
    }
}
