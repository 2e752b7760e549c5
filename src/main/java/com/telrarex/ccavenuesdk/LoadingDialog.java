/*
 * Keeps one shared, non-cancelable progress dialog in a static field so that any class in the
 * package can show or hide it. showLoadingDialog does nothing when the context is null, its
 * activity is finishing, or a dialog is already showing. cancelLoading acts only on a visible
 * dialog, and the context must be an Activity because of the cast.
 */
package com.telrarex.ccavenuesdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

class LoadingDialog {

    static ProgressDialog progressDialog;

    public static void cancelLoading(){
        if(progressDialog!=null && progressDialog.isShowing())
            progressDialog.cancel();
    }


    public static void showLoadingDialog(Context context, String title) {

        if(context==null || ((Activity) context).isFinishing()){
            return;
        }
        if(progressDialog!=null && progressDialog.isShowing()){
            return;
        }
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(title);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }
}
