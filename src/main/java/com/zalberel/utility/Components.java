/*
 * Shows and removes the app's modal UI from static helpers: custom-layout alert dialogs, a
 * progress dialog, a plain alert, a toast, and keyboard hiding. One static slot holds the current
 * alert dialog and one holds the current progress dialog, so each new alert first dismisses the
 * previous alert. The methods that post to the UI thread first require an Activity that is not
 * finishing, and otherwise do nothing. Most custom alerts dismiss the progress dialog once they
 * are shown, and showing a progress dialog dismisses the current alert, so the two kinds replace
 * each other. Inside the dialog methods, exceptions are printed and swallowed, so callers get no
 * failure signal.
 */
package com.zalberel.utility;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.zalberel.R;
import com.zalberel.webAPI.model.BillResponseData;

import java.util.Objects;

public final class Components {
    /**
     * The one current custom alert. Each alert method dismisses and replaces it. Button listeners
     * read this field when they are clicked, so they act on whatever dialog it holds at that
     * moment.
     */
    private static AlertDialog alertDialog;
    private static AlertDialog.Builder alertDialogBuilder;
    /**
     * The one current progress dialog. showProgressMessage replaces it, and dismissProgressMessage
     * dismisses it but leaves it in the field.
     */
    private static ProgressDialog mProgressDlg = null;

    /**
     * Negative-button action of the current progress dialog. It is set from closeButtonCallback on
     * each showProgressMessage call and is read only when that button is clicked.
     */
    private static Runnable _cancelCallback;

    /**
     * Dismisses the current progress dialog on the UI thread when an unfinished Activity is given.
     * The field is not cleared, so a later showProgressMessage dismisses it again before replacing
     * it. A null field or a non-Activity context makes this a no-op.
     */
    public static void dismissProgressMessage(final Context ctx) {
        try {
            if (ctx instanceof Activity && !((Activity) ctx).isFinishing()) {
                ((Activity) (ctx)).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (null != mProgressDlg) {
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
     * Shows a non-cancelable bill summary from layout_billing_tab, replacing any current alert,
     * and then dismisses the progress dialog. Only the close icon and the OK button inside the
     * layout dismiss it.
     */
    public static void displayBillPointInformation(final Context context, final BillResponseData billResponseData) {
        try {
            if (context instanceof Activity && !((Activity) context).isFinishing()) {
                ((Activity) (context)).runOnUiThread(() -> {
                    try {
                        if (null != alertDialog) {
                            try {
                                alertDialog.dismiss();
                            } catch (Exception ignored) {
                            }
                            alertDialog = null;
                        }

                        if (null != alertDialogBuilder) {
                            alertDialogBuilder = null;
                        }

                        alertDialogBuilder = new AlertDialog.Builder(context);
                        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                        @SuppressLint("InflateParams") final View dialogLayout = inflater.inflate(R.layout.layout_billing_tab, null);
                        alertDialogBuilder.setView(dialogLayout);

                        // A null bill month shows NA. The other fields are not null-checked, and
                        // string concatenation turns a null amount into the rupee sign followed by
                        // the text null.
                        if (billResponseData.billmonthyear!=null){
                            ((TextView) dialogLayout.findViewById(R.id.tv_bill_number_details)).setText(billResponseData.billmonthyear);
                        }
                        else
                        {
                            ((TextView) dialogLayout.findViewById(R.id.tv_bill_number_details)).setText("NA");
                        }
                        ((TextView) dialogLayout.findViewById(R.id.billNumberValue)).setText(billResponseData.billnumber);
                        ((TextView) dialogLayout.findViewById(R.id.amountValue)).setText("\u20B9 " + billResponseData.amount);
                        ((TextView) dialogLayout.findViewById(R.id.tv_total_amount_details)).setText("\u20B9 " + billResponseData.interestonsecurity);
                        ((TextView) dialogLayout.findViewById(R.id.tv_total_units_details)).setText("\u20B9 " + billResponseData.rebate);
                        ((TextView) dialogLayout.findViewById(R.id.tv_gas_charges_details)).setText("\u20B9 " + billResponseData.billinstallmentamountdeducted);
                        ((TextView) dialogLayout.findViewById(R.id.tv_vat_gst_details)).setText("\u20B9 " + billResponseData.govtsubsidy);
                        ((TextView) dialogLayout.findViewById(R.id.tv_debt_details)).setText(String.valueOf(billResponseData.consumption));

                        dialogLayout.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alertDialog.dismiss();
                            }
                        });
                        dialogLayout.findViewById(R.id.dialog_ok_btn).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alertDialog.dismiss();
                            }
                        });

                        alertDialog = alertDialogBuilder.create();
                        alertDialog.setCancelable(false);
                        // A transparent window background leaves only the inflated layout visible
                        // instead of the default dialog frame.
                        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);


                        // show comes before getButton, because the dialog's buttons exist only
                        // once the dialog has been created.
                        alertDialog.show();
                        try {
                            // -1 is DialogInterface.BUTTON_POSITIVE. This dialog sets no builder
                            // button, and any exception from the styling is ignored.
                            alertDialog.getButton(-1).setAllCaps(false);
                        } catch (Exception ignored) {
                        }

                        // Called after show so that the bill dialog takes the place of the
                        // progress spinner. This posts one more task to the UI thread.
                        Components.dismissProgressMessage(context);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the soft keyboard using the window token of the Activity's focused view. Nothing
     * happens for a non-Activity context or when no view has focus.
     */
    public static void hideKeyBoard(final Context context) {
        try {
            if (context instanceof Activity && null != ((Activity) context).getCurrentFocus()) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                View v = ((Activity) context).getCurrentFocus();
                if (v != null) {
                    Objects.requireNonNull(imm).hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Simplest alert: with no callback, the OK button only dismisses the dialog. Delegates to the
     * callback overload.
     */
    public static void showAlertDialog(final Context ctx, final String msg) {
        showAlertDialog(ctx, msg, null);
    }

    /**
     * Uses layout_dialog, which holds only a message and an OK button. cancelAble decides whether
     * back or an outside touch can dismiss it. OK dismisses the dialog first and then runs
     * callback if it is non-null.
     */
    public static void showAlertDialog(final Context ctx, final String msg, boolean cancelAble, final Runnable callback) {
        try {
            if (ctx instanceof Activity && !((Activity) ctx).isFinishing()) {
                ((Activity) (ctx)).runOnUiThread(() -> {
                    try {
                        if (null != alertDialog) {
                            try {
                                alertDialog.dismiss();
                            } catch (Exception ignored) {
                            }
                            alertDialog = null;
                        }

                        if (null != alertDialogBuilder) {
                            alertDialogBuilder = null;
                        }

                        alertDialogBuilder = new AlertDialog.Builder(ctx);
                        LayoutInflater inflater = ((Activity) ctx).getLayoutInflater();
                        @SuppressLint("InflateParams") final View dialogLayout = inflater.inflate(R.layout.layout_dialog, null);
                        alertDialogBuilder.setView(dialogLayout);
                        ((TextView) dialogLayout.findViewById(R.id.dialog_msg)).setText(msg);
                        dialogLayout.findViewById(R.id.telrarex_dialog_ok_btn).setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                alertDialog.dismiss();
                                Runnable tmpRun = callback;
                                if (null != tmpRun) {
                                    tmpRun.run();
                                }
                            }
                        });

                        alertDialog = alertDialogBuilder.create();
                        alertDialog.setCancelable(cancelAble);
                        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                        alertDialog.show();

                        // As with the bill dialog, showing this alert removes the progress dialog.
                        Components.dismissProgressMessage(ctx);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Goes through the full form with showCloseButton false, so back and outside touches cannot
     * cancel this dialog. Uses layout_dialog_box.
     */
    public static void showAlertDialog(final Context ctx, final String msg, @Nullable final Runnable callback) {
        showAlertDialog(ctx, msg, null, null, false, false, callback, null);
    }

    public static void showAlertDialog(final Context ctx, final String msg, @Nullable final String titleText, @Nullable final String negativeButtonText, boolean hasPositiveBtn, boolean showCloseButton, @Nullable final Runnable callback, @Nullable final Runnable closeButtonCallback) {
        // Passes hasNeutral false, so no builder neutral button is added.
        showAlertDialog(ctx, msg, titleText, negativeButtonText, hasPositiveBtn, showCloseButton, callback, closeButtonCallback, false, null);
    }

    /**
     * Full form. showCloseButton is used as the cancelable flag. hasNeutral adds a builder neutral
     * button labelled neutralBtn, or Cancel when it is null, that only cancels. OK runs callback
     * and the close icon runs closeButtonCallback, each after dismissing.
     */
    public static void showAlertDialog(final Context ctx, final String msg, @Nullable final String titleText, @Nullable final String negativeButtonText, boolean hasPositiveBtn, final boolean showCloseButton, @Nullable final Runnable callback, @Nullable final Runnable closeButtonCallback, final boolean hasNeutral, final String neutralBtn) {
        try {
            if (ctx instanceof Activity && !((Activity) ctx).isFinishing()) {
                ((Activity) (ctx)).runOnUiThread(() -> {
                    try {
                        final String neutralLabel = TelrarexUtils.nullToReplaceString(neutralBtn, ctx.getString(R.string.cancel));
                        if (null != alertDialog) {
                            try {
                                alertDialog.dismiss();
                            } catch (Exception ignored) {
                            }
                            alertDialog = null;
                        }

                        if (null != alertDialogBuilder) {
                            alertDialogBuilder = null;
                        }

                        alertDialogBuilder = new AlertDialog.Builder(ctx);
                        LayoutInflater inflater = ((Activity) ctx).getLayoutInflater();
                        @SuppressLint("InflateParams") final View dialogLayout;

                        dialogLayout = inflater.inflate(R.layout.layout_dialog_box, null);
                        alertDialogBuilder.setView(dialogLayout);
                        ((TextView) dialogLayout.findViewById(R.id.dialog_msg)).setText(msg);
                        // The close icon dismisses the dialog and then runs closeButtonCallback.
                        // The OK button below does the same with callback, so the two paths differ
                        // only in which runnable runs.
                        dialogLayout.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                                Runnable tmpRun = closeButtonCallback;
                                if (null != tmpRun) {
                                    tmpRun.run();
                                }
                            }
                        });

                        dialogLayout.findViewById(R.id.telrarex_dialog_ok_btn).setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                alertDialog.dismiss();
                                Runnable tmpRun = callback;
                                if (null != tmpRun) {
                                    tmpRun.run();
                                }
                            }
                        });

                        if (hasNeutral) {
                            // A builder neutral button is drawn outside the inflated layout.
                            // cancel dismisses the dialog, and no cancel listener is registered
                            // here, so nothing else runs.
                            alertDialogBuilder.setNeutralButton(neutralLabel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                        }

                        alertDialog = alertDialogBuilder.create();
                        // The close icon in the layout stays wired whatever this flag is.
                        alertDialog.setCancelable(showCloseButton);
                        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                        alertDialog.show();
                        try {
                            // -1, -2 and -3 are the positive, negative and neutral button
                            // constants. hasPositiveBtn gates styling of the negative button. An
                            // exception from any of these calls skips the rest of this block
                            // without stopping the dialog.
                            alertDialog.getButton(-1).setAllCaps(false);
                            if (hasPositiveBtn) {
                                alertDialog.getButton(-2).setAllCaps(false);
                            }
                            if (hasNeutral) {
                                alertDialog.getButton(-3).setAllCaps(false);
                            }
                        } catch (Exception ignored) {
                        }

                        Components.dismissProgressMessage(ctx);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Spinner with a message only: no buttons, no callbacks, default position.
     */
    public static void showProgressMessage(final Context ctx, String msg) {
        showProgressMessage(ctx, msg, null);
    }

    /**
     * Goes straight to the full form with null titleText and negBtnText, so no buttons are added.
     */
    public static void showProgressMessage(final Context ctx, String msg, boolean hideCancelBtn) {
        showProgressMessage(ctx, msg, null, null, hideCancelBtn, null, null, false);
    }

    /**
     * gravityCenter false keeps the default window position.
     */
    private static void showProgressMessage(final Context ctx, String msg, @Nullable Runnable callback) {
        showProgressMessage(ctx, msg, callback, false);
    }

    private static void showProgressMessage(final Context ctx, String msg, @Nullable Runnable callback, boolean gravityCenter) {
        showProgressMessage(ctx, msg, null, null, false, callback, null, gravityCenter);
    }

    /**
     * @param callback            First Button Listener
     * @param closeButtonCallback Second Button Listener
     */
    public static void showProgressMessage(final Context ctx, final String msg, @Nullable final String titleText, @Nullable final String negBtnText, boolean hideCancelBtn, @Nullable final Runnable callback, @Nullable final Runnable closeButtonCallback, boolean gravityCenter) {
        // Replaces the progress dialog. The previous one is dismissed and dropped, and a fresh
        // non-cancelable ProgressDialog is built and given any optional buttons. Then it is shown,
        // and the current alert is dismissed.
        try {
            if (ctx instanceof Activity && !((Activity) ctx).isFinishing()) {
                ((Activity) (ctx)).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (null != mProgressDlg) {
                                try {
                                    mProgressDlg.dismiss();
                                } catch (Exception ignored) {
                                }
                                mProgressDlg = null;
                            }

                            mProgressDlg = new ProgressDialog(ctx);
                            mProgressDlg.setCancelable(false);
                            mProgressDlg.setMessage(msg);

                            // Kept in a static field rather than captured, so the negative button
                            // always runs the callback from the most recent showProgressMessage
                            // call.
                            _cancelCallback = closeButtonCallback;

                            // The positive button is labelled with titleText and is added only
                            // when TelrarexUtils.nullToReplaceString(titleText) is non-empty. It
                            // runs callback if that is non-null.
                            if (!TelrarexUtils.nullToReplaceString(titleText).isEmpty()) {
                                mProgressDlg.setButton(DialogInterface.BUTTON_POSITIVE, titleText, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Runnable tmpRun = callback;
                                        if (null != tmpRun) {
                                            tmpRun.run();
                                        }
                                    }
                                });
                            }

                            // The same rule applies to the negative button, which is labelled
                            // negBtnText.
                            if (!TelrarexUtils.nullToReplaceString(negBtnText).isEmpty()) {
                                mProgressDlg.setButton(DialogInterface.BUTTON_NEGATIVE, negBtnText, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (null != _cancelCallback) {
                                            _cancelCallback.run();
                                        }
                                    }
                                });
                            }

                            Log.d("Progress/Alert", msg);
                            mProgressDlg.show();
                            try {
                                // Styled only after show. When no negative button was added, any
                                // exception from this call is ignored.
                                mProgressDlg.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
                            } catch (Exception ignored) {
                            }

                            // Removing the alert after the progress dialog is up keeps only one of
                            // the two kinds on screen.
                            if (null != alertDialog) {
                                try {
                                    alertDialog.dismiss();
                                } catch (Exception ignored) {
                                }
                                alertDialog = null;
                            }

                            // An empty message gets a fully transparent window background (colour
                            // 0), leaving just the spinner.
                            if (msg.isEmpty()) {
                                Objects.requireNonNull(mProgressDlg.getWindow()).setBackgroundDrawable(new ColorDrawable(0));
                            }

                            // Whatever the flag's name suggests, this places the dialog at the
                            // bottom edge, centred horizontally.
                            if (gravityCenter) {
                                Objects.requireNonNull(mProgressDlg.getWindow()).setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                            }

                            // One exact message text, matched as a substring, moves the dialog to
                            // the bottom centre and lifts it 140 pixels above the bottom edge.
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

    /**
     * Plain builder alert with a Back button that cancels it. Unlike the other dialog methods, it
     * skips the Activity check and the UI-thread post, so it must be called on the UI thread. It
     * also leaves the progress dialog as it is.
     */
    public static void showSimpleAlertDialog(final Context activity, final String text, boolean cancelable) {
        try {
            if (null != alertDialog) {
                try {
                    alertDialog.dismiss();
                } catch (Exception ignored) {
                }
                alertDialog = null;
            }
            alertDialogBuilder = new AlertDialog.Builder(activity);
            alertDialogBuilder.setMessage(text);
            alertDialogBuilder.setCancelable(cancelable);
            alertDialogBuilder.setPositiveButton("Back", (dialogInterface, i) ->
                    dialogInterface.cancel());
            alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Short toast, shown with no thread hop and no Activity check, unlike the dialog helpers.
     */
    public static void showToastMsg(final Context activity, final String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Non-cancelable message dialog from layout_payment_delay_dialog; OK dismisses it and then
     * runs callback. It replaces the current alert. Unlike the other custom alerts, it keeps the
     * default window background and leaves the progress dialog showing.
     */
    public static void showPaymentDelayDialog(final Context ctx, final String msg, @Nullable final Runnable callback) {
        try {
            if (ctx instanceof Activity && !((Activity) ctx).isFinishing()) {
                ((Activity) (ctx)).runOnUiThread(() -> {
                    try {
                        if (null != alertDialog) {
                            try {
                                alertDialog.dismiss();
                            } catch (Exception ignored) {
                            }
                            alertDialog = null;
                        }

                        if (null != alertDialogBuilder) {
                            alertDialogBuilder = null;
                        }

                        alertDialogBuilder = new AlertDialog.Builder(ctx);
                        LayoutInflater inflater = ((Activity) ctx).getLayoutInflater();
                        @SuppressLint("InflateParams") final View dialogLayout;

                        dialogLayout = inflater.inflate(R.layout.layout_payment_delay_dialog, null);
                        alertDialogBuilder.setView(dialogLayout);
                        ((TextView) dialogLayout.findViewById(R.id.dialog_msg)).setText(msg);

                        dialogLayout.findViewById(R.id.dialog_ok_btn).setOnClickListener(v -> {
                            alertDialog.dismiss();
                            Runnable tmpRun = callback;
                            if (null != tmpRun) {
                                tmpRun.run();
                            }
                        });

                        alertDialog = alertDialogBuilder.create();
                        alertDialog.setCancelable(false);

                        alertDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
