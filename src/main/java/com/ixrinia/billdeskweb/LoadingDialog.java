/*
 * Keeps one ProgressDialog for this package in a static field, so show and cancel calls from
 * different callbacks act on the same dialog. cancelLoading cancels it only while it is showing.
 */
package com.ixrinia.billdeskweb;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

class LoadingDialog {

    static ProgressDialog progressDialog;

    LoadingDialog() {
    }

    public static void cancelLoading() {
        Dialog dialog = progressDialog;
        if (dialog != null && dialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    public static void showLoadingDialog(Context context, String text) {
        // The context must be an Activity, or the cast throws; nothing is shown for a finishing
        // Activity or while a dialog is visible, so calls never stack, and the new dialog ignores
        // Back and outside taps.
        if (context != null && !((Activity) context).isFinishing()) {
            Dialog dialog = progressDialog;
            if (dialog == null || !dialog.isShowing()) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage(text);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }
        }
    }
}
