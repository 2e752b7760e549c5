/*
 * Runs a two-step flow. check_permission drops the permissions already held, requests the rest
 * (sometimes after a reason dialog) and remembers the request code. The activity must then pass
 * its onRequestPermissionsResult here, where the grants are counted and exactly one callback
 * method is called. The constructor casts the activity to the callback type, so an activity that
 * does not implement it fails at construction.
 */
package com.ixrinia.liberty.online.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ixrinia.liberty.online.common.IPermissionResultCallback;

import java.util.ArrayList;

import timber.log.Timber;

/**
 * Asks for runtime permissions for an activity that implements IPermissionResultCallback, and
 * reports the outcome to it: all granted, some granted, denied, or denied with "never ask again".
 */
public class PermissionUtils {

    private final Activity currentActivity;
    private final IPermissionResultCallback permissionResultCallback;
    /**
     * This holds only the code of the latest request, and results that arrive with any other code
     * are ignored.
     */
    private int requestCode;

    public PermissionUtils(Activity activity) {
        this.currentActivity = activity;
        this.permissionResultCallback = (IPermissionResultCallback) activity;
    }

    /**
     * Asks for the permissions not yet held. When the system wants a reason shown first, a dialog
     * with dialogContent comes before the request. When all are held, PermissionGranted is called
     * at once.
     */
    public void check_permission(ArrayList<String> permissions, String dialogContent, int requestCode) {
        this.requestCode = requestCode;
        final ArrayList<String> listPermissionsNeeded = new ArrayList<>();
        boolean showRationale = false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(currentActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(permission);
                // The dialog is shown if even one missing permission asks for a reason.
                showRationale |= ActivityCompat.shouldShowRequestPermissionRationale(currentActivity, permission);
            }
        }
        // An empty list, including an empty input, reports success without asking the system.
        if (listPermissionsNeeded.isEmpty()) {
            permissionResultCallback.PermissionGranted();
            return;
        }
        final String[] needed = listPermissionsNeeded.toArray(new String[0]);
        // The dialog cannot be dismissed by tapping outside it. Cancel reports PermissionDenied
        // without any system request.
        if (showRationale) {
            new AlertDialog.Builder(currentActivity)
                    .setMessage(dialogContent)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> ActivityCompat.requestPermissions(currentActivity, needed, requestCode))
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> permissionResultCallback.PermissionDenied())
                    .show();
        } else {
            ActivityCompat.requestPermissions(currentActivity, needed, requestCode);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The system sends empty arrays when a request is interrupted, and those results are
        // skipped.
        if (requestCode != this.requestCode || permissions == null || permissions.length == 0) {
            return;
        }
        int granted = 0;
        boolean neverAskAgain = false;
        // The loop stops at the shorter of the two arrays.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted++;
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(currentActivity, permissions[i])) {
                neverAskAgain = true;
            }
        }
        Timber.v("Permissions granted %d of %d", granted, permissions.length);
        // The checks run in a fixed order: all granted, then any granted, then never ask again,
        // then denied. For example, 1 of 3 granted gives PartialPermissionGranted even if another
        // permission was marked never ask again.
        if (granted == permissions.length) {
            permissionResultCallback.PermissionGranted();
        } else if (granted > 0) {
            permissionResultCallback.PartialPermissionGranted();
        } else if (neverAskAgain) {
            permissionResultCallback.NeverAskAgain();
        } else {
            permissionResultCallback.PermissionDenied();
        }
    }
}
