package com.gartenix.liberty.online.Shared;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.gartenix.liberty.online.Activity.MainActivity;
import com.gartenix.liberty.online.Comms.DBHelper;
import com.gartenix.liberty.online.R;
import com.ixrinia.liberty.online.activity.LoginConsumerActivitySumo;

/**
 * Screen helpers of the single-meter app. Alerts, progress messages and toasts are those of the
 * SUMO app's com.ixrinia.liberty.online.common.Shared.
 */
public class Shared {

    /**
     * Turns on the alerts, progress messages and toasts of the SUMO Shared that these screens use.
     */
    public Shared(Context context) {
        com.ixrinia.liberty.online.common.Shared.setGUI(true);
    }

    public static boolean checkMigrationStatus(String returnCode, Common common, Context context) {
        return checkMigrationStatus(returnCode, common, context, false);
    }

    /**
     * Once an account has moved to the SUMO platform, the services answer with the legacy return
     * codes (RE_SUCCESS_LEGACY to RE_UNKNOWN_LEGACY). Then the progress dialog of common closes,
     * the user is told to register in SUMO and true is returned, so the caller stops. With
     * showAsToast (app launch, where the next screen opens anyway) the message is a toast;
     * otherwise the local session is deleted and the SUMO login opens.
     */
    public static boolean checkMigrationStatus(String returnCode, Common common, Context context, boolean showAsToast) {
        int code;
        try {
            code = Integer.parseInt(returnCode.trim());
        } catch (Exception ex) {
            return false;
        }
        if (code < Enumerators.ReturnCodes.RE_SUCCESS_LEGACY.getValue()
                || code > Enumerators.ReturnCodes.RE_UNKNOWN_LEGACY.getValue()) {
            return false;
        }
        try {
            if (common.mProgressDlg != null)
                common.mProgressDlg.dismiss();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (showAsToast) {
            common.toastMessage(context.getString(R.string.message_register_sumo), context);
        } else {
            deleteLocalSessionAndCloseAppWithMessage(context, context.getString(R.string.message_register_sumo), true);
        }
        return true;
    }

    /**
     * Deletes the stored customer and pairing (the local session), so the SUMO router no longer
     * opens this app, and shows the message. Ok then opens the SUMO login when openLogin is set,
     * and otherwise closes the app.
     */
    public static void deleteLocalSessionAndCloseAppWithMessage(final Context context, String message, final boolean openLogin) {
        try {
            DBHelper.DeleteCustomerInfo();
            DBHelper.DeletePairConnectInfo();

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setMessage(message);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (openLogin) {
                        Intent intent = new Intent(context, LoginConsumerActivitySumo.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(intent);
                    } else if (context instanceof Activity) {
                        ((Activity) context).finishAffinity();
                    }
                }
            });
            alertDialogBuilder.create().show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the text as the title of the activity's header.
     */
    public static void commonActivityHeaderEvent(Activity activity, String title) {
        activity.setTitle(title);
    }

    public static String getStringWrapper(Context context, int id) {
        return context.getString(id);
    }

    /**
     * Asks the user to connect a meter first. Connect opens the connect-device page of
     * MainActivity.
     */
    public static void showAlertDialogWithConnectDevice(final Context context) {
        com.ixrinia.liberty.online.common.Shared.showAlertDialog(context,
                context.getString(R.string.connectFreedom),
                context.getString(R.string.connect),
                null,
                true, false, new Runnable() {
                    public void run() {
                        MainActivity mainActivity = MainActivity.getInstance();
                        if (mainActivity != null) {
                            mainActivity.menuItemClick(mainActivity.getString(R.string.title_connect_device),
                                    mainActivity.getSupportFragmentManager());
                        }
                    }
                }, null);
    }

    /**
     * Opens the Android security settings.
     */
    public static void showAndroidSecurity(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
    }
}
