/*
 * Provides static helpers that show and dismiss one shared progress dialog and one shared alert
 * dialog, plus helpers for hiding the keyboard and showing toasts. Because the dialogs live in
 * static fields, each new dialog of a kind first dismisses the previous one; showing an alert also
 * dismisses the progress dialog, and showing a progress dialog dismisses any open alert. Most
 * helpers act only when given an Activity that is not finishing, and they post their work with
 * runOnUiThread so that they can be called from background threads. The short overloads fill in
 * defaults and forward to the two full versions, and exceptions are caught and printed rather than
 * thrown.
 */
package com.ixrinia.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.ixrinia.R;

import java.util.Objects;

public final class Components {

    /**
     * Holds the current progress dialog, which each full showProgressMessage call replaces.
     * dismissProgressMessage dismisses it but does not clear the field.
     */
    private static ProgressDialog mProgressDlg;
    /**
     * Holds the cancel callback of the latest progress dialog; the negative button reads this
     * field at click time rather than capturing the callback.
     */
    private static Runnable _cancelCallback;
    /**
     * Holds the alert currently on screen; both alert builders dismiss and replace it, and showing
     * a progress dialog dismisses it.
     */
    private static AlertDialog alertDialog;
    /**
     * Holds the builder for the latest alert, which is created anew on every alert call.
     */
    private static AlertDialog.Builder alertDialogBuilder;

    /**
     * Dismisses the current progress dialog on the UI thread. It does nothing for a non-Activity
     * context or for an Activity that is finishing.
     */
    public static void dismissProgressMessage(final Context context) {
        try {
            // The labelled if lets break activity skip the rest of the block, which acts like an
            // early return.
            activity:
            if (context instanceof Activity) {
                if (((Activity) context).isFinishing()) {
                    break activity;
                }
                ((Activity) context).runOnUiThread(new Runnable() {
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
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Hides the soft keyboard using the window token of the focused view. It does nothing when the
     * context is not an Activity or when no view has focus.
     */
    public static void hideKeyBoard(final Context context) {
        try {


            activity:
            if (context instanceof Activity) {

                if (((Activity) context).getCurrentFocus() == null) {
                    break activity;
                }
                InputMethodManager mInputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                View v = ((Activity) context).getCurrentFocus();
                if (v != null) {
                    // A flags value of 0 asks for the keyboard to be hidden with no extra
                    // condition; requireNonNull turns a missing service into an exception, which
                    // the catch below prints.
                    Objects.requireNonNull(mInputMethodManager).hideSoftInputFromWindow(Objects.requireNonNull(v).getWindowToken(), 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param context Context
     * @param msg     Message
     */
    public static void showAlertDialog(final Context context, final String msg) {
        // The cast makes the choice of the Runnable overload explicit, so this call becomes an
        // alert with no callback.
        showAlertDialog(context, msg, (Runnable) null);
    }

    public static void showProgressMessage(final Context context, final String msg) {
        // Goes through the private Runnable overload, which ends as a non-cancellable dialog with
        // null button texts and no bottom placement.
        showProgressMessage(context, msg, (Runnable) null);
    }


    /**
     * Unlike the other helpers, this one runs on the calling thread with no Activity or finishing
     * check. It dismisses an alert that is already showing before overwriting the shared fields.
     */
    public static void showSimpleAlertDialog(final Context context, final String msg,
                                             final boolean cancelable) {

        try {

            if (alertDialog != null) {
                alertDialog.dismiss();
                alertDialog = null;
            }

            // This uses the platform's default dialog layout, unlike the custom view that
            // showAlertDialog inflates.
            alertDialogBuilder = new AlertDialog.Builder(context);

            alertDialogBuilder.setMessage(msg);

            alertDialogBuilder.setCancelable(cancelable);

            // The button label is fixed text rather than a string resource; cancel also dismisses
            // the dialog.
            alertDialogBuilder.setPositiveButton("Back", (dialog, which) -> {
                dialog.cancel();
            });

            alertDialog = alertDialogBuilder.create();

            alertDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void showToastMsg(final Context context, final String msg) {
        // Runs on the calling thread with a short duration and performs no Activity check.
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }


    /**
     * @param context        Context
     * @param msg            Message
     * @param positiveButton positiveButton
     */
    public static void showAlertDialog(final Context context, final String msg, @Nullable final Runnable positiveButton) {
        // Forwards with no button texts, a hidden cancel option, a non-cancellable dialog and no
        // neutral button; positiveButton runs when the OK view is tapped.
        showAlertDialog(context, msg, null, null, false, false, positiveButton, null, false, null);
    }

    public static void showProgressMessage(final Context context, final String msg, final boolean cancelAble) {
        // Only the cancellable flag is passed through; there are no buttons, no callbacks and no
        // bottom placement.
        showProgressMessage(context, msg, null, null, cancelAble, null, null, false);
    }

    /**
     * @param context        Context
     * @param msg            Message
     * @param positiveText   positiveText
     * @param negativeText   negativeText
     * @param positiveButton Callback
     */
    public static void showAlertDialog(final Context context, final String msg, @Nullable final String positiveText, @Nullable final String negativeText, final boolean showCancel, final boolean cancelable, @Nullable final Runnable positiveButton, @Nullable final Runnable finishButtonAction) {
        // Fills in the neutral-button defaults: the button is hidden and has no label.
        showAlertDialog(context, msg, positiveText, negativeText, showCancel, cancelable, positiveButton, finishButtonAction, false, null);
    }

    private static void showProgressMessage(final Context context, final String msg, @Nullable final Runnable positiveButton) {
        showProgressMessage(context, msg, positiveButton, false);
    }

    /**
     * Builds and shows an alert on the UI thread from the custom layout layout_dialog_box. The
     * message goes into its text view; the close view runs finishButtonAction and the OK view runs
     * positiveButton, each after dismissing the dialog. When showNeutralButton is true, a platform
     * neutral button is added that cancels the dialog, labelled from neutralMsg with the cancel
     * string passed as the replacement.
     */
    public static void showAlertDialog(final Context context, final String msg, @Nullable final String positiveText, @Nullable final String negativeText, final boolean showCancel, final boolean cancelable, @Nullable final Runnable positiveButton, @Nullable final Runnable finishButtonAction, boolean showNeutralButton, String neutralMsg) {

        try {
            if (context instanceof Activity) {

                if (((Activity) context).isFinishing()) {
                    return;
                }

                ((Activity) context).runOnUiThread(() -> {
                    try {
                        final String neutralLabel = TelrarexUtils.nullToReplaceString(neutralMsg, context.getString(R.string.cancel));

                        // Dismisses the previous alert before the field is reassigned, so that
                        // only one alert stays on screen.
                        if (alertDialog != null) {
                            alertDialog.dismiss();
                            alertDialog = null;
                        }
                        if (alertDialogBuilder != null) {
                            alertDialogBuilder = null;
                        }

                        alertDialogBuilder = new AlertDialog.Builder(context);
                        // Inflated with a null parent, so the layout params on the root of
                        // layout_dialog_box are not applied.
                        final View DialogView = ((Activity) context).getLayoutInflater().inflate
                                (R.layout.layout_dialog_box, null);
                        alertDialogBuilder.setView(DialogView);
                        TextView dialog_msg = DialogView.findViewById(R.id.dialog_msg);
                        dialog_msg.setText(msg);

                        DialogView.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Reads the static field at click time; it still points to this
                                // dialog unless another alert has replaced it since.
                                alertDialog.dismiss();
                                if (finishButtonAction != null) {
                                    finishButtonAction.run();
                                }
                            }
                        });

                        DialogView.findViewById(R.id.telrarex_dialog_ok_btn).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                                if (positiveButton != null) {
                                    positiveButton.run();
                                }
                            }
                        });

                        if (showNeutralButton) {
                            alertDialogBuilder.setNeutralButton(neutralLabel, new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    dialog.cancel();
                                }
                            });
                        }

                        alertDialog = alertDialogBuilder.create();

                        alertDialog.setCancelable(cancelable);
                        // A transparent window background lets the custom layout's own shape show
                        // in place of the default dialog frame.
                        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        alertDialog.show();

                        // Button styling is best effort: any exception raised here is ignored so
                        // that the dialog stays shown.
                        try {
                            Button positiveButtonImpl = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                            positiveButtonImpl.setAllCaps(false);
                            if (showCancel) {
                                Button negativeButtonImpl = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                                negativeButtonImpl.setAllCaps(false);
                            }
                            if (showNeutralButton) {
                                alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setAllCaps(false);
                            }
                        } catch (Exception localException) {
                        }
                        // The new alert takes over from any progress dialog, which is dismissed
                        // immediately because this code already runs on the UI thread.
                        Components.dismissProgressMessage(context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }

    /**
     * @param context        Context
     * @param msg            Message
     * @param positiveButton positiveButton
     */
    private static void showProgressMessage(final Context context, final String msg, @Nullable final Runnable positiveButton,
                                            final boolean alignTop) {
        // alignTop is passed into the bottomGravity argument of the full version.
        showProgressMessage(context, msg, null, null, false, positiveButton, null, alignTop);
    }

    /**
     * Shows a ProgressDialog on the UI thread, replacing any earlier one, and adds positive and
     * negative buttons only when their texts are non-empty. The positive button runs
     * positiveButton, and the negative button runs whatever callback _cancelCallback holds at
     * click time. An empty msg makes the window background transparent, bottomGravity moves the
     * dialog to the bottom centre, and any open alert is dismissed once the progress dialog is
     * shown.
     */
    public static void showProgressMessage(final Context context, final String msg, @Nullable final String positiveText, @Nullable final String negativeText, final boolean cancellable, @Nullable final Runnable positiveButton,
                                           @Nullable final Runnable cancelbutton, final boolean bottomGravity) {
        try {
            if (context instanceof Activity) {

                if (((Activity) context).isFinishing()) {
                    return;
                }

                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {

                        try {
                            if (mProgressDlg != null) {
                                mProgressDlg.dismiss();
                                mProgressDlg = null;
                            }

                            mProgressDlg = new ProgressDialog(context);
                            mProgressDlg.setCancelable(cancellable);
                            mProgressDlg.setMessage(msg);
                            _cancelCallback = cancelbutton;

                            // The text is passed through nullToReplaceString before the emptiness
                            // test, so isEmpty is never called directly on a null label.
                            if (!TelrarexUtils.nullToReplaceString(positiveText).isEmpty()) {
                                mProgressDlg.setButton(Dialog.BUTTON_POSITIVE, positiveText, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (positiveButton != null) {
                                            positiveButton.run();
                                        }
                                    }
                                });
                            }

                            if (!TelrarexUtils.nullToReplaceString(negativeText).isEmpty()) {
                                mProgressDlg.setButton(Dialog.BUTTON_NEGATIVE, negativeText, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (_cancelCallback != null) {
                                            _cancelCallback.run();
                                        }
                                    }
                                });

                            }

                            // Logs each message at debug level before the dialog is shown.
                            Log.d("Progress/Alert", msg);
                            mProgressDlg.show();
                            // getButton returns null when no negative text was set; the resulting
                            // exception is ignored.
                            try {
                                Button negativeButton = mProgressDlg.getButton(Dialog.BUTTON_NEGATIVE);
                                negativeButton.setAllCaps(false);
                            } catch (Exception e) {
                            }

                            // The alert is dismissed only after the progress dialog is already on
                            // screen.
                            if (alertDialog != null) {
                                alertDialog.dismiss();
                                alertDialog = null;
                            }

                            // With an empty message only the spinner remains, so the grey dialog
                            // background is removed.
                            if (msg.isEmpty()) {
                                Objects.requireNonNull((Objects.requireNonNull(mProgressDlg.getWindow()))).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            }

                            if (bottomGravity) {
                                Objects.requireNonNull((Objects.requireNonNull(mProgressDlg.getWindow()))).setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                            }

                            // Dialogs whose message contains this phrase sit at the bottom centre,
                            // raised 140 pixels by the y offset, whatever bottomGravity says.
                            if (msg.contains("Commissioning is in process. Please wait")) {
                                Window window = mProgressDlg.getWindow();
                                WindowManager.LayoutParams wlp = window.getAttributes();
                                wlp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                                wlp.y = 140;
                                window.setAttributes(wlp);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
}
