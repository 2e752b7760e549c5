/*
 * Presents a consumer settings screen for clearing recharge, payment and reissue history, setting
 * a low-credit threshold and setting six quick-recharge amounts. The host activity must implement
 * OnFragmentInteractionListener: onAttach enforces this, and onCreateView then reports the
 * settings title to it. onCreateView binds the views and then calls setupUI. setupUI reads the
 * logged-in user's menu and default consumer session, wires the click handlers and hides the rows
 * the menu does not grant. Each clear action asks for confirmation and reports the boolean outcome
 * in an alert. Both prompt dialogs read current values through AppController and save through it,
 * using the consumerAppDTO that setupUI stored.
 */
package com.ixrinia.liberty.online.fragments.consumer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.common.SumoEditText;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerQuickRechargeSettings;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerSettingsTable;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class ConsumerSettingsFragment extends Fragment {


    /**
     * Host callback, set in onAttach and cleared in onDetach, so every use checks it for null
     * first.
     */
    private OnFragmentInteractionListener mListener;
    private TextView tvClearTokenTransferHistory, tvClearBuyTokenHistory, tvClearIssuedTokenHistory, tvClearABCHistory, tvSetLowCredit, tvSetQuickRecharge;
    /**
     * Default consumer session, assigned in setupUI. Both prompts read it, so they depend on
     * setupUI having run from onCreateView.
     */
    private ConsumerAppDTO consumerAppDTO;
    /**
     * Rows whose visibility setupUI sets from the user's app menu.
     */
    private LinearLayout llSetQuickRechargeLayout, llClearBuyTokenLayout, llClearQuickReadingLayout;

    public ConsumerSettingsFragment() {
        // Required empty public constructor
    }

    /**
     * Shows a non-cancelable dialog prefilled with the stored low-credit threshold for the active
     * registration, formatted to two decimals, so 5 is shown as "5.00".
     */
    private void displayLowCreditPrompt() {
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.prompt_single_text_input_layout, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setView(dialogView);

        final SumoEditText editLowCreditAmount = dialogView.findViewById(R.id.edit_low_credit_amount);
        // Locale.ENGLISH keeps a dot as the decimal separator whatever the device locale, giving
        // "5.00" rather than "5,00".
        String lowCreditAmount = String.format(Locale.ENGLISH, "%.2f", Shared.GetConsumerLowCreditThresholdAmount(AppController.GetActiveAppRegistrationID()));
        editLowCreditAmount.setText(lowCreditAmount);

        TextView tvCurrency = dialogView.findViewById(R.id.tvCurrency);
        // The currency label uses the currency of the VendUtrn amount type.
        tvCurrency.setText(consumerAppDTO.getCurrencyFor(Enums.AmountType.VendUtrn));

        alertDialogBuilder.setCancelable(false)
                .setPositiveButton(getString(R.string.label_save), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {

                        // Only emptiness is checked here; any non-empty text is stored exactly as
                        // typed. An empty field gets an error mark and an alert instead of a save.
                        if (Shared.isNullOrEmpty(Objects.requireNonNull(editLowCreditAmount.getText()).toString())) {
                            editLowCreditAmount.setError(getString(R.string.error_invalid_amount));
                            Shared.showAlertDialog(getContext(), getString(R.string.error_invalid_amount));
                        } else {
                            // The row carries only the registration id and the amount text. The
                            // boolean returned by InsertUpdateConsumerSettings selects the success
                            // or failure message.
                            ConsumerSettingsTable consumerSettingsTable = new ConsumerSettingsTable();
                            consumerSettingsTable.setAppRegistrationID(consumerAppDTO.appRegistrationId);
                            consumerSettingsTable.setLowCreditAmount(editLowCreditAmount.getText().toString());
                            boolean result = AppController.InsertUpdateConsumerSettings(consumerSettingsTable);
                            if (result) {
                                dialog.cancel();
                                Shared.showAlertDialog(getContext(), getString(R.string.low_credit_amount_saved));
                            } else {
                                dialog.cancel();
                                Shared.showAlertDialog(getContext(), getString(R.string.low_credit_amount_not_saved));
                            }
                        }


                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        // getButton is only usable once the dialog is shown, so the button styling follows show().
        // Any exception is swallowed, so a styling failure never stops the dialog.
        try {
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);
        } catch (Exception ex) {
        }
    }

    /**
     * These are kept as fields so that saveQuickRechargeSettings, run from the positive button,
     * can read them. They always refer to the most recently shown quick-recharge dialog.
     */
    private SumoEditText editQr1, editQr2, editQr3, editQr4, editQr5, editQr6;

    /**
     * Binds six amount fields, prefills them from the stored quick-recharge options, and on save
     * hands them to saveQuickRechargeSettings.
     */
    private void displayQuickRechargePrompt() {
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.prompt_set_qr_layout, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setView(dialogView);

        editQr1 = dialogView.findViewById(R.id.edit_qr_1);
        editQr2 = dialogView.findViewById(R.id.edit_qr_2);
        editQr3 = dialogView.findViewById(R.id.edit_qr_3);
        editQr4 = dialogView.findViewById(R.id.edit_qr_4);
        editQr5 = dialogView.findViewById(R.id.edit_qr_5);
        editQr6 = dialogView.findViewById(R.id.edit_qr_6);

        // This must follow the six findViewById calls, because it writes into those fields.
        getSavedQuickRechargeSettings();

        alertDialogBuilder.setCancelable(false)
                .setPositiveButton(getString(R.string.label_save), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        saveQuickRechargeSettings();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        try {
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);
        } catch (Exception ex) {
        }
    }

    /**
     * When no settings are stored for the active registration, the fields keep their layout
     * defaults.
     */
    private void getSavedQuickRechargeSettings() {
        ConsumerQuickRechargeSettings settings = AppController.GetConsumerQuickRechargeOptions(AppController.GetActiveAppRegistrationID());
        if (settings != null) {
            editQr1.setText(settings.getAmount1());
            editQr2.setText(settings.getAmount2());
            editQr3.setText(settings.getAmount3());
            editQr4.setText(settings.getAmount4());
            editQr5.setText(settings.getAmount5());
            editQr6.setText(settings.getAmount6());
        }
    }

    /**
     * Creates the fragment with no arguments; all state comes from the logged-in session in
     * setupUI.
     */
    public static ConsumerSettingsFragment newInstance() {
        ConsumerSettingsFragment fragment = new ConsumerSettingsFragment();
        return fragment;
    }

    /**
     * Each blank field is stored as "0" and every other field as typed. For example, inputs "10",
     * "", "50", "", "", "200" are saved as "10", "0", "50", "0", "0", "200".
     */
    private void saveQuickRechargeSettings() {
        ConsumerQuickRechargeSettings settings = new ConsumerQuickRechargeSettings();
        if (Shared.isNullOrEmpty(Objects.requireNonNull(editQr1.getText()).toString())) {
            settings.setAmount1("0");
        } else {
            settings.setAmount1(editQr1.getText().toString());
        }
        if (Shared.isNullOrEmpty(Objects.requireNonNull(editQr2.getText()).toString())) {
            settings.setAmount2("0");
        } else {
            settings.setAmount2(editQr2.getText().toString());
        }
        if (Shared.isNullOrEmpty(Objects.requireNonNull(editQr3.getText()).toString())) {
            settings.setAmount3("0");
        } else {
            settings.setAmount3(editQr3.getText().toString());
        }
        if (Shared.isNullOrEmpty(Objects.requireNonNull(editQr4.getText()).toString())) {
            settings.setAmount4("0");
        } else {
            settings.setAmount4(editQr4.getText().toString());
        }
        if (Shared.isNullOrEmpty(Objects.requireNonNull(editQr5.getText()).toString())) {
            settings.setAmount5("0");
        } else {
            settings.setAmount5(editQr5.getText().toString());
        }
        if (Shared.isNullOrEmpty(Objects.requireNonNull(editQr6.getText()).toString())) {
            settings.setAmount6("0");
        } else {
            settings.setAmount6(editQr6.getText().toString());
        }

        // The supply type is parsed by name with Enum.valueOf, which throws
        // IllegalArgumentException if consumerAppDTO.supplyType matches no SupplyType constant.
        // The boolean result selects the alert text.
        if (AppController.InsertUpdateConsumerQuickRechargeSettings(AppController.GetActiveAppRegistrationID(), settings, false, ApiEnums.SupplyType.valueOf(consumerAppDTO.supplyType))) {
            Shared.showAlertDialog(getContext(), getString(R.string.qr_updated));
        } else {
            Shared.showAlertDialog(getContext(), getString(R.string.qr_update_fail));
        }
    }

    /**
     * Requires every view field to be bound first, because it dereferences each one. Also loads
     * the session state that the prompts use.
     */
    private void setupUI() {
        List<Enums.AppMenu> appMenu = BaseSessionActivity.getLoggedInUserInfo().getAppMenu();
        consumerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();
        tvClearTokenTransferHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The yes/no confirmation is handed to Shared.showAlertDialog with a Runnable.
                // That Runnable clears the recharge history and reports whether it succeeded.
                Shared.showAlertDialog(getContext(), getString(R.string.confirmClearRechargeHistory), getString(R.string.yes), getString(R.string.no), true, false, new Runnable() {
                    @Override
                    public void run() {
                        if (AppController.ClearRechargeHistory()) {
                            Shared.showAlertDialog(getContext(), getString(R.string.historyCleared));
                        } else {
                            Shared.showAlertDialog(getContext(), getString(R.string.historyNotCleared));
                        }
                    }
                }, null);
            }
        });

        tvClearBuyTokenHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same confirmation pattern for payment history; a failure reuses the generic
                // not-cleared message.
                Shared.showAlertDialog(getContext(), getString(R.string.confirmClearPaymentHistory), getString(R.string.yes), getString(R.string.no), true, false, new Runnable() {
                    @Override
                    public void run() {
                        if (AppController.ClearPaymentHistory()) {
                            Shared.showAlertDialog(getContext(), getString(R.string.paymentHistoryCleared));
                        } else {
                            Shared.showAlertDialog(getContext(), getString(R.string.historyNotCleared));
                        }
                    }
                }, null);
            }
        });

        tvClearABCHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Shared.showAlertDialog(getContext(), getString(R.string.clearABC), getString(R.string.yes), getString(R.string.no), true, false, new Runnable() {
                    @Override
                    public void run() {
                        Shared.showAlertDialog(getContext(), getString(R.string.abcNotCleared));
                    }
                }, null);
            }
        });

        tvClearIssuedTokenHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same confirmation pattern for reissue history.
                Shared.showAlertDialog(getContext(), getString(R.string.confirmClearReissueVendHistory), getString(R.string.yes), getString(R.string.no), true, false, new Runnable() {
                    @Override
                    public void run() {
                        if (AppController.ClearReissueHistory()) {
                            Shared.showAlertDialog(getContext(), getString(R.string.reissueHistoryCleared));
                        } else {
                            Shared.showAlertDialog(getContext(), getString(R.string.historyNotCleared));
                        }
                    }
                }, null);
            }
        });

        tvSetLowCredit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayLowCreditPrompt();
            }
        });

        tvSetQuickRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayQuickRechargePrompt();
            }
        });
        // The quick-recharge row and the buy-token clear row show only when the menu contains
        // VendingOnMobileApp. The ABC clear row shows only with ABCCodeMobileAppTransaction.
        // Otherwise they are GONE and take no space.
        llSetQuickRechargeLayout.setVisibility(appMenu.contains(Enums.AppMenu.VendingOnMobileApp) ? View.VISIBLE : View.GONE);
        llClearBuyTokenLayout.setVisibility(appMenu.contains(Enums.AppMenu.VendingOnMobileApp) ? View.VISIBLE : View.GONE);
        llClearQuickReadingLayout.setVisibility(appMenu.contains(Enums.AppMenu.ABCCodeMobileAppTransaction) ? View.VISIBLE : View.GONE);
    }

    /**
     * Fails fast with a RuntimeException if the host cannot receive interaction callbacks.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Forwards the string to the host, and does nothing while detached.
     */
    public void onButtonPressed(String uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated without attaching it, since the fragment manager adds it to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_consumer_settings, container, false);
        // Reports the screen title to the host each time the view is created.
        if (mListener != null) {
            mListener.onFragmentInteraction(getString(R.string.title_settings));
        }
        tvClearTokenTransferHistory = view.findViewById(R.id.tv_clear_token_transfer_history);
        tvClearBuyTokenHistory = view.findViewById(R.id.tv_clear_buy_token_history);
        tvClearABCHistory = view.findViewById(R.id.tv_clear_abc_history);
        tvClearIssuedTokenHistory = view.findViewById(R.id.tv_clear_issued_token_history);
        tvSetLowCredit = view.findViewById(R.id.tv_set_low_credit);
        tvSetQuickRecharge = view.findViewById(R.id.tv_set_qr);
        llSetQuickRechargeLayout = view.findViewById(R.id.ll_set_qr);
        llClearBuyTokenLayout = view.findViewById(R.id.ll_clear_but_token);
        llClearQuickReadingLayout = view.findViewById(R.id.clear_abc);
        // Runs after all nine findViewById calls, since setupUI uses every one of them.
        setupUI();
        return view;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference stops callbacks from reaching an activity the fragment has left.
        mListener = null;
    }

    /**
     * Implemented by the host activity to receive strings from this fragment, such as the screen
     * title.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String string);
    }
}
