/*
 * Settings screen for a consumer. It offers actions to clear recharge, payment and reissue history
 * after a yes/no confirmation, to set a low-credit threshold, and to edit six quick-recharge
 * amounts, each persisted through AppController. onCreateView binds the views and then calls
 * setupUI. setupUI reads the logged-in user's menu permissions and default consumer session,
 * stores the session in consumerAppDTO and wires the click listeners. Both prompts read
 * consumerAppDTO, so they depend on setupUI having run first. The quick-recharge and
 * clear-buy-token rows appear only with the VendingOnMobileApp menu, and the ABC row only with
 * ABCCodeMobileAppTransaction. The host activity must implement OnFragmentInteractionListener,
 * which receives the screen title.
 */
package com.telrarex.liberty.online.fragments.consumer;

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

import com.telrarex.liberty.online.R;
import com.telrarex.liberty.online.activity.BaseSessionActivity;
import com.telrarex.liberty.online.appDTO.ConsumerAppDTO;
import com.telrarex.liberty.online.common.Enums;
import com.telrarex.liberty.online.common.Shared;
import com.telrarex.liberty.online.common.SumoEditText;
import com.telrarex.liberty.online.controller.AppController;
import com.telrarex.liberty.online.webAPI.enums.ApiEnums;
import com.telrarex.sahajdatabase.DBModel.Consumer.ConsumerQuickRechargeSettings;
import com.telrarex.sahajdatabase.DBModel.Consumer.ConsumerSettingsTable;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Displays various utility settings to handle configurations like
 * removing prepayment history, abc history
 */
public class ConsumerSettingsFragment extends Fragment {

    /**
     * Host activity, set in onAttach and nulled in onDetach, so calls go through a null check.
     */
    private OnFragmentInteractionListener mListener;
    private TextView tvClearTokenTransferHistory, tvClearBuyTokenHistory,
            tvClearABCHistory, tvSetLowCredit, tvSetQuickRecharge, tvClearIssuedTokenHistory;
    private LinearLayout llSetQuickRechargeLayout, llClearBuyTokenLayout, llClearQuickReadingLayout;
    /**
     * Default consumer session captured by setupUI; the low-credit prompt reads its currency and
     * registration id, and the quick-recharge save reads its supply type.
     */
    private ConsumerAppDTO consumerAppDTO;
    /**
     * The six quick-recharge inputs are kept as fields because displayQuickRechargePrompt binds
     * them, while getSavedQuickRechargeSettings and saveQuickRechargeSettings fill and read them
     * afterwards.
     */
    private SumoEditText editQr1, editQr2, editQr3, editQr4, editQr5, editQr6;

    public ConsumerSettingsFragment() {
        // Required empty public constructor
    }

    /**
     * Shows a one-field dialog prefilled with the stored threshold for the active registration.
     * Saving writes the entered text as a ConsumerSettingsTable row and reports the outcome in a
     * second alert. An empty entry shows an error and keeps the dialog open.
     */
    private void displayLowCreditPrompt() {
        View promptView = LayoutInflater.from(getContext()).inflate(R.layout.prompt_single_text_input_layout, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(promptView);

        //Getting all the required views from the xml file and binding them with programming views
        final SumoEditText lowCreditEdit = promptView.findViewById(R.id.edit_low_credit_amount);
        //set Previously Saved Default Amount
        lowCreditEdit.setText(String.format(Locale.ENGLISH, "%.2f", Shared.GetConsumerLowCreditThresholdAmount(AppController.GetActiveAppRegistrationID())));
        // The currency label comes from the session's VendUtrn amount type, so consumerAppDTO must
        // be set before this prompt opens.
        TextView tvCurrency= promptView.findViewById(R.id.tvCurrency);
        tvCurrency.setText(consumerAppDTO.getCurrencyFor(Enums.AmountType.VendUtrn));

        // Kept in a variable so the same logic serves both the builder's positive button and the
        // override attached after show().
        final DialogInterface.OnClickListener saveListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (Shared.isNullOrEmpty(Objects.requireNonNull(lowCreditEdit.getText()).toString())) {
                            lowCreditEdit.setError(getString(R.string.error_invalid_amount));
                        } else {
                            ConsumerSettingsTable consumerSettingsTable = new ConsumerSettingsTable();
                            consumerSettingsTable.setAppRegistrationID(consumerAppDTO.appRegistrationId);
                            // The amount is stored as the raw entered text; no numeric parsing
                            // happens here.
                            consumerSettingsTable.setLowCreditAmount(lowCreditEdit.getText().toString());
                            if (AppController.InsertUpdateConsumerSettings(consumerSettingsTable)) {
                                // The dialog is closed on both success and failure, and the result
                                // is reported in a separate alert.
                                dialog.cancel();
                                Shared.showAlertDialog(getContext(), getString(R.string.low_credit_amount_saved));
                            } else {
                                dialog.cancel();
                                Shared.showAlertDialog(getContext(), getString(R.string.low_credit_amount_not_saved));
                            }
                        }
                    }
                };
        builder.setCancelable(false)
                .setPositiveButton(getString(R.string.label_save), saveListener)
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        // The dialog is created here; getButton only returns the buttons once show() has run
        // below.
        final AlertDialog alert = builder.create();
        alert.show();
        // A positive button set through the builder closes the dialog on every click. Replacing
        // its View listener after show() leaves closing to saveListener, so an empty amount keeps
        // the dialog open with its error visible.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveListener.onClick(alert, DialogInterface.BUTTON_POSITIVE);
            }
        });
        // Turning off all-caps button text is cosmetic, so any failure here is ignored and the
        // dialog stays usable.
        try {
            alert.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
            alert.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
        } catch (Exception ignored) {
        }

    }

    /**
     * Binds the six amount fields, prefills them from saved settings, and saves them on the Save
     * button. Unlike the low-credit prompt, the default button handling is kept here, so the
     * dialog closes on Save whatever the result, and the outcome appears in a new alert.
     */
    private void displayQuickRechargePrompt() {
        View promptView = LayoutInflater.from(getContext()).inflate(R.layout.prompt_set_qr_layout, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(promptView);

        //Getting all the required views from the xml file and binding them with programming views
        editQr1 = promptView.findViewById(R.id.edit_qr_1);
        editQr2 = promptView.findViewById(R.id.edit_qr_2);
        editQr3 = promptView.findViewById(R.id.edit_qr_3);
        editQr4 = promptView.findViewById(R.id.edit_qr_4);
        editQr5 = promptView.findViewById(R.id.edit_qr_5);
        editQr6 = promptView.findViewById(R.id.edit_qr_6);

        // Must run after the six findViewById calls above, since it writes into those fields.
        getSavedQuickRechargeSettings();

        builder.setCancelable(false)
                .setPositiveButton(getString(R.string.label_save), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveQuickRechargeSettings();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
        try {
            alert.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
            alert.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
        } catch (Exception ignored) {
        }

    }

    /**
     * Loads the stored quick-recharge amounts for the active registration into the six fields.
     * When nothing is stored, the fields keep whatever the layout provides.
     */
    private void getSavedQuickRechargeSettings() {
        ConsumerQuickRechargeSettings consumerQuickRechargeSettings = AppController.GetConsumerQuickRechargeOptions(AppController.GetActiveAppRegistrationID());
        if (consumerQuickRechargeSettings != null) {
            editQr1.setText(consumerQuickRechargeSettings.getAmount1());
            editQr2.setText(consumerQuickRechargeSettings.getAmount2());
            editQr3.setText(consumerQuickRechargeSettings.getAmount3());
            editQr4.setText(consumerQuickRechargeSettings.getAmount4());
            editQr5.setText(consumerQuickRechargeSettings.getAmount5());
            editQr6.setText(consumerQuickRechargeSettings.getAmount6());
        }
    }

    public static ConsumerSettingsFragment newInstance() {
        return new ConsumerSettingsFragment();
    }

    /**
     * Copies each field into a ConsumerQuickRechargeSettings object and stores "0" for any blank
     * field. For example, entries "100", "200" and four blanks are saved as "100", "200", "0",
     * "0", "0", "0". requireNonNull throws if a field returns null text.
     */
    private void saveQuickRechargeSettings() {
        boolean isSuccessful;
        ConsumerQuickRechargeSettings consumerQuickRechargeSettings = new ConsumerQuickRechargeSettings();
        if (!Shared.isNullOrEmpty(Objects.requireNonNull(editQr1.getText()).toString()))
            consumerQuickRechargeSettings.setAmount1(editQr1.getText().toString());
        else
            consumerQuickRechargeSettings.setAmount1("0");
        if (!Shared.isNullOrEmpty(Objects.requireNonNull(editQr2.getText()).toString()))
            consumerQuickRechargeSettings.setAmount2(editQr2.getText().toString());
        else
            consumerQuickRechargeSettings.setAmount2("0");
        if (!Shared.isNullOrEmpty(Objects.requireNonNull(editQr3.getText()).toString()))
            consumerQuickRechargeSettings.setAmount3(editQr3.getText().toString());
        else
            consumerQuickRechargeSettings.setAmount3("0");
        if (!Shared.isNullOrEmpty(Objects.requireNonNull(editQr4.getText()).toString()))
            consumerQuickRechargeSettings.setAmount4(editQr4.getText().toString());
        else
            consumerQuickRechargeSettings.setAmount4("0");
        if (!Shared.isNullOrEmpty(Objects.requireNonNull(editQr5.getText()).toString()))
            consumerQuickRechargeSettings.setAmount5(editQr5.getText().toString());
        else
            consumerQuickRechargeSettings.setAmount5("0");
        if (!Shared.isNullOrEmpty(Objects.requireNonNull(editQr6.getText()).toString()))
            consumerQuickRechargeSettings.setAmount6(editQr6.getText().toString());
        else
            consumerQuickRechargeSettings.setAmount6("0");

        // Enum valueOf throws IllegalArgumentException when the session's supplyType string does
        // not exactly match an ApiEnums.SupplyType constant name.
        isSuccessful = AppController.InsertUpdateConsumerQuickRechargeSettings(AppController.GetActiveAppRegistrationID(), consumerQuickRechargeSettings, false, ApiEnums.SupplyType.valueOf(consumerAppDTO.supplyType));

        if (isSuccessful){
            Shared.showAlertDialog(getContext(), getString(R.string.qr_updated));
        }
        else {
            Shared.showAlertDialog(getContext(), getString(R.string.qr_update_fail));
        }
    }

    private void setupUI() {

        // Both reads assume getLoggedInUserInfo returns a user; menuOption later decides which
        // rows are visible.
        List<Enums.AppMenu> menuOption = BaseSessionActivity.getLoggedInUserInfo().getAppMenu();
        this.consumerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();

        tvClearTokenTransferHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clear call runs inside the Runnable passed to the confirmation dialog, so
                // nothing is deleted at tap time. A follow-up alert reports whether AppController
                // returned success.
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
                // Same confirm-then-report pattern, applied to the payment history.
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
                // Same confirm-then-report pattern, applied to the reissue history.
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



        // Both the quick-recharge row and the clear-buy-token row depend on the VendingOnMobileApp
        // menu, while the ABC row depends on ABCCodeMobileAppTransaction. Rows without the
        // matching permission are removed from the layout with GONE.
        llSetQuickRechargeLayout.setVisibility(menuOption.contains(Enums.AppMenu.VendingOnMobileApp) ? View.VISIBLE : View.GONE);
        llClearBuyTokenLayout.setVisibility(menuOption.contains(Enums.AppMenu.VendingOnMobileApp) ? View.VISIBLE : View.GONE);
        llClearQuickReadingLayout.setVisibility(menuOption.contains(Enums.AppMenu.ABCCodeMobileAppTransaction) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            // Fails fast at attach time when the host activity cannot receive the title callback.
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Forwards a tag to the host activity, and does nothing when the fragment is detached.
     */
    public void onButtonPressed(String tag) {
        if (mListener != null) {
            mListener.onFragmentInteraction(tag);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_consumer_settings, container, false);

        // Sends the settings title to the host before the views are bound.
        if (mListener != null) {
            mListener.onFragmentInteraction(getString(R.string.title_settings));
        }

        // Every view must be bound before setupUI, which attaches listeners to these views and
        // changes their visibility.
        tvClearTokenTransferHistory = (TextView) view.findViewById(R.id.tv_clear_token_transfer_history);
        tvClearBuyTokenHistory = (TextView) view.findViewById(R.id.tv_clear_buy_token_history);
        tvClearABCHistory = (TextView) view.findViewById(R.id.tv_clear_abc_history);
        tvClearIssuedTokenHistory = (TextView) view.findViewById(R.id.tv_clear_issued_token_history);
        tvSetLowCredit = (TextView) view.findViewById(R.id.tv_set_low_credit);
        tvSetQuickRecharge = (TextView) view.findViewById(R.id.tv_set_qr);
        llSetQuickRechargeLayout = (LinearLayout) view.findViewById(R.id.ll_set_qr);
        llClearBuyTokenLayout = (LinearLayout) view.findViewById(R.id.ll_clear_but_token);
        llClearQuickReadingLayout = (LinearLayout) view.findViewById(R.id.clear_abc);
        setupUI();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the activity so it is not used after detach.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String tag);
    }
}
