/*
 * Static helpers that show alert and progress dialogs, hide the soft keyboard and show toasts. One
 * alert and one progress dialog are held in static fields, so each new show replaces the previous
 * one. Methods that require an Activity post their UI work through runOnUiThread and do nothing
 * when the context is not an Activity or is finishing. Showing an alert dismisses the progress
 * dialog, and showing a progress dialog dismisses the alert, so the two never stay up together.
 * Exceptions are printed and swallowed rather than passed to callers.
 */
package com.telrarex.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.telrarex.R;

import java.util.Objects;

public final class Components {

    /**
     * The alert last shown by showAlertDialog or showSimpleAlertDialog. It is held so the next
     * call can dismiss it before showing a new one.
     */
    private static AlertDialog alertDialog;
    /**
     * Shared by showProgressMessage, which replaces it, and dismissProgressMessage, which
     * dismisses it without clearing the field.
     */
    private static ProgressDialog mProgressDlg;
    private static AlertDialog.Builder alertDialogBuilder;
    /**
     * Cancel action of the most recent progress dialog. Its negative button reads this field at
     * click time, so a later showProgressMessage call changes what an older button runs.
     */
    private static Runnable _cancelCallback;

    // This method dismiss dialog
    public static void dismissProgressMessage(Context context) {
        // The null check runs inside the posted runnable, so it also sees a progress dialog set by
        // a showProgressMessage runnable queued before it.
        try {
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (!activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (mProgressDlg != null) {
                                    mProgressDlg.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only on an Activity that has a focused view. It hides the keyboard through that view's
     * window token with no flags.
     */
    public static void hideKeyBoard(Context context) {
        try {
            if (context instanceof Activity) {
                if (((Activity) context).getCurrentFocus() != null) {
                    InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    View currentFocusedView = ((Activity) context).getCurrentFocus();
                    if (currentFocusedView != null) {
                        Objects.requireNonNull(inputMethodManager).hideSoftInputFromWindow(Objects.requireNonNull(currentFocusedView).getWindowToken(), 0);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // This method to show alerts as pop-up
    public static void showAlertDialog(Context context, String alertMessage) {
        showAlertDialog(context, alertMessage, null);
    }

    public static void showAlertDialog(Context context, String alertMessage, @Nullable Runnable okCallback) {
        // Defaults: OK and Cancel labels from resources, no cancel button, no neutral button, and
        // not cancelable.
        showAlertDialog(context, alertMessage, null, null, false, false, okCallback, null, false, null);
    }

    public static void showAlertDialog(Context context, String alertMessage, @Nullable String okButtonText, @Nullable String cancelButtonText, boolean isCancelButtonVisible, boolean isDismissOnTouchOutside, @Nullable Runnable okCallback, @Nullable Runnable cancelCallback) {
        showAlertDialog(context, alertMessage, okButtonText, cancelButtonText, isCancelButtonVisible, isDismissOnTouchOutside, okCallback, cancelCallback, false, null);
    }

    /**
     * Main alert builder. Every other showAlertDialog overload ends here.
     */
    public static void showAlertDialog(Context context, String alertMessage, @Nullable String okButtonText, @Nullable String cancelButtonText, boolean isCancelButtonVisible, boolean isDismissOnTouchOutside, @Nullable Runnable okCallback, @Nullable Runnable cancelCallback, boolean isNeutralbutton, String neutralText) {
        try {
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (!activity.isFinishing()) {
                    activity.runOnUiThread(() -> {
                        try {
                            // A null label falls back to a string resource. The neutral label
                            // falls back to the Cancel string, not a separate one.
                            String okButtonDesc = Utils.nullToReplaceString(okButtonText, context.getString(R.string.ok));
                            String cancelButtonDesc = Utils.nullToReplaceString(cancelButtonText, context.getString(R.string.cancel));
                            String neutraltext = Utils.nullToReplaceString(neutralText, context.getString(R.string.cancel));

                            // Dismiss errors from the previous alert are ignored, so a stale
                            // dialog cannot stop the new one from being built.
                            if (alertDialog != null) {
                                try {
                                    alertDialog.dismiss();
                                } catch (Exception ignored) {
                                }
                                alertDialog = null;
                            }
                            if (alertDialogBuilder != null) {
                                alertDialogBuilder = null;
                            }

                            alertDialogBuilder = new AlertDialog.Builder(context);
                            alertDialogBuilder.setMessage(alertMessage);
                            // With false, the back key and outside touches cannot close the alert,
                            // and only its buttons can.
                            alertDialogBuilder.setCancelable(isDismissOnTouchOutside);

                            // This will add a button to dismiss dialog
                            alertDialogBuilder.setPositiveButton(okButtonDesc, (dialog, id) -> {
                                dialog.cancel();
                                if (okCallback != null) okCallback.run();
                            });

                            if (isCancelButtonVisible) {
                                // This will add a button that dismisses the dialog and runs the cancel callback
                                alertDialogBuilder.setNegativeButton(cancelButtonDesc, (dialog, which) -> {
                                    dialog.cancel();
                                    if (cancelCallback != null) cancelCallback.run();
                                });
                            }

                            if (isNeutralbutton) {
                                // The neutral button only closes the dialog and runs no callback.
                                alertDialogBuilder.setNeutralButton(neutraltext, (dialog, which) -> dialog.cancel());
                            }

                            alertDialog = alertDialogBuilder.create();
                            // show it
                            alertDialog.show();

                            // getButton returns the buttons only after show(), so this must follow
                            // it. setAllCaps(false) keeps the labels exactly as given.
                            try {
                                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
                                if (isCancelButtonVisible) {
                                    alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
                                }
                                if (isNeutralbutton) {
                                    alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setAllCaps(false);
                                }
                            } catch (Exception ignored) {
                            }
                            // To hide ProgressDialog while alert dialog is about to popup on screen
                            dismissProgressMessage(context);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // This method to show progress dialog
    public static void showProgressMessage(Context context, String dialogMessage) {
        // Takes the chain of private overloads down to the full method with no buttons, not
        // cancelable, and default gravity.
        showProgressMessage(context, dialogMessage, null);
    }

    private static void showProgressMessage(Context context, String dialogMessage, @Nullable Runnable cancelCallback) {
        showProgressMessage(context, dialogMessage, cancelCallback, false);
    }

    private static void showProgressMessage(Context context, String dialogMessage, @Nullable Runnable cancelCallback, boolean bottomGravity) {
        // Both button labels are null here, so the full method adds no buttons and neither
        // callback passed on can be triggered.
        showProgressMessage(context, dialogMessage, null, null, false, cancelCallback, null, bottomGravity);
    }

    /**
     * Main progress builder. It replaces any current progress dialog, then dismisses any alert
     * once the new one is shown.
     */
    public static void showProgressMessage(Context context, String dialogMessage, @Nullable String okButtonText, @Nullable String cancelButtonText, boolean isDismissOnTouchOutside, @Nullable Runnable okCallback, @Nullable Runnable cancelCallback, boolean bottomGravity) {
        try {
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (!activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Dismiss errors from the old dialog are ignored. The field is
                                // cleared before a new dialog is created for this context.
                                if (mProgressDlg != null) {
                                    try {
                                        mProgressDlg.dismiss();
                                    } catch (Exception ignored) {
                                    }
                                    mProgressDlg = null;
                                }
                                mProgressDlg = new ProgressDialog(context);
                                mProgressDlg.setCancelable(isDismissOnTouchOutside);
                                mProgressDlg.setMessage(dialogMessage);
                                _cancelCallback = cancelCallback;

                                // A button is added only when the label, passed through
                                // Utils.nullToReplaceString, is non-empty.
                                if (!Utils.nullToReplaceString(okButtonText).isEmpty()) {
                                    mProgressDlg.setButton(DialogInterface.BUTTON_POSITIVE, okButtonText, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            if (okCallback != null) {
                                                okCallback.run();
                                            }
                                        }
                                    });
                                }

                                if (!Utils.nullToReplaceString(cancelButtonText).isEmpty()) {
                                    // Reads the static _cancelCallback instead of the parameter,
                                    // so it runs whatever the latest call stored.
                                    mProgressDlg.setButton(DialogInterface.BUTTON_NEGATIVE, cancelButtonText, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            if (_cancelCallback != null) _cancelCallback.run();
                                        }
                                    });
                                }
                                Log.d("Progress/Alert", dialogMessage);


                                mProgressDlg.show();
                                // When no negative button was added, getButton yields null, and
                                // the resulting exception is ignored.
                                try {
                                    mProgressDlg.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
                                } catch (Exception ignored) {
                                }
                                // Done after show(), so the alert is removed once the progress
                                // dialog is up.
                                if (alertDialog != null) {
                                    alertDialog.dismiss();
                                    alertDialog = null;
                                }
                                // Hide rectangle background
                                if (dialogMessage.isEmpty()) {
                                    // With an empty message only the spinner is visible, and the
                                    // window background is made transparent.
                                    Objects.requireNonNull(mProgressDlg.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                }
                                if (bottomGravity) {
                                    // Pins the dialog to the bottom centre of the screen instead
                                    // of the default centred position.
                                    Objects.requireNonNull(mProgressDlg.getWindow()).setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                                }

                                // A message containing this exact text moves the dialog to the
                                // bottom centre. It is lifted by 140 pixels from the bottom edge,
                                // because with BOTTOM gravity params.y is an upward offset.
                                if (dialogMessage.contains("Commissioning is in process. Please wait")) {
                                    Window window = mProgressDlg.getWindow();
                                    WindowManager.LayoutParams params = window.getAttributes();
                                    params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                                    params.y = 140;  // Offset from bottom
                                    window.setAttributes(params);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * isdismis becomes the cancelable flag. No buttons or callbacks are set, and gravity stays
     * default.
     */
    public static void showProgressMessage(Context context, String dialogMessage, boolean isdismis) {
        showProgressMessage(context, dialogMessage, null, null, isdismis, null, null, false);
    }

    /**
     * Unlike showAlertDialog, this runs on the calling thread without an Activity check. It
     * dismisses an alert that is already showing before replacing the stored reference, and its
     * button label is fixed to "Back".
     */
    public static void showSimpleAlertDialog(Context context, String alertMessage, boolean isCancelable) {
        // Leaves any progress dialog showing, unlike showAlertDialog.
        try {
            if (alertDialog != null) {
                alertDialog.dismiss();
                alertDialog = null;
            }
            alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setMessage(alertMessage);
            alertDialogBuilder.setCancelable(isCancelable);

            // This will add a button to dismiss dialog
            alertDialogBuilder.setPositiveButton("Back", (dialog, id) -> dialog.cancel());

            // create alert dialog
            alertDialog = alertDialogBuilder.create();

            // show it
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a short toast with no Activity or thread check.
     */
    public static void showToastMsg(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
