/*
 * Lets a user pay outstanding debt: it fills in a consumer or meter number and an amount, checks
 * them, and hands the customer details and amount to showPaymentOptions as a Debt payment. The
 * arguments choose the mode. "payment_type_debt" fills the form from the stored customer details
 * and disables the number field. Anything else sets up quick pay, where a radio group picks
 * consumer or meter number and a suffix on the number field fetches details through
 * fetchConsumerDetailsCallBack. The detailsFetched flag links these steps: only that callback sets
 * it, and proceeding needs it unless the user is logged in. A history button loads the guest
 * recharge history for the typed number.
 */
package com.zalberel.fragments;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.zalberel.R;
import com.zalberel.callbacks.PageVisibleListener;
import com.zalberel.utility.AppConstants;
import com.zalberel.utility.Components;
import com.zalberel.utility.TelrarexEnums;
import com.zalberel.utility.TelrarexUtils;
import com.zalberel.webAPI.AppController;
import com.zalberel.webAPI.interfaces.TelrarexAnonymousCallback;
import com.zalberel.webAPI.model.CustomerDetailsResponse;
import com.zalberel.webAPI.model.CustomerDetailsResponseData;
import com.zalberel.webAPI.model.GuestRechargeHistoryResponse;

public class DebtPayFragment extends TelrarexBaseFragment implements PageVisibleListener {

    private TextView payment_bill_due_amount;
    private TextView consumer_name;
    private TextView meter_number;
    private TextView payment_debt_title;
    private TextInputEditText input_txt_meter_k_no;
    private TextInputEditText input_bill_debt_amount;
    private TextInputLayout meter_k_no_input_layout;
    private TextInputLayout credit_amount_layout;
    /**
     * Details of the consumer being paid for. It is filled from the stored details or by the fetch
     * callback, cleared by resetUI and by a failed fetch, and passed to showPaymentOptions.
     */
    private CustomerDetailsResponseData infoData;
    private RadioGroup radioGroup;
    /**
     * Written when details are requested and again when a payment proceeds.
     */
    private String valueOfKOrMeterNumber;
    private String amount;
    private TextView btnRechargeHistory;
    /**
     * True only after a fetch returned a consumer allowed to pay debt. It is cleared at each
     * payment hand-off, so every new payment by a guest needs a new fetch.
     */
    boolean detailsFetched = false;
    /**
     * Selects which identifier the number field holds, for detail lookups and for the history
     * request: true for consumer number, false for meter number.
     */
    boolean useConsumerNumber = true;
    /**
     * Read from the arguments; stays false when there are none.
     */
    private boolean isLoggedInUser = false;

    public static DebtPayFragment newInstance() {
        DebtPayFragment fragment = new DebtPayFragment();
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bill_debt_payment, container, false);
    }
    /**
     * Clears infoData, detailsFetched and all fields. The null checks allow calls before the views
     * are bound, for example through onVisible.
     */
    private void resetUI(){
        infoData = null;
        detailsFetched = false;
        if(input_txt_meter_k_no != null){
            input_txt_meter_k_no.setText("");
        }
        if(consumer_name != null){
            consumer_name.setText(getString(R.string.txt_consume_name));
        }
        if(meter_number != null){
            meter_number.setText(getString(R.string.hint_meter_no));
        }

        if(payment_bill_due_amount != null){
            payment_bill_due_amount.setText("");
        }
        if(input_bill_debt_amount != null){
            input_bill_debt_amount.setText("");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A logged-in user's debt was filled in from the stored details in onViewCreated.
        if (!isLoggedInUser) {
            resetUI();
        }

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The due date views of the shared layout are hidden on this screen.
        view.findViewById(R.id.date_due_amount).setVisibility(View.GONE);
        view.findViewById(R.id.due_date_info).setVisibility(View.GONE);
        consumer_name = view.findViewById(R.id.consumer_name);
        meter_number = view.findViewById(R.id.meter_number);
        payment_debt_title = view.findViewById(R.id.payment_bill_due_title);
        payment_bill_due_amount = view.findViewById(R.id.payment_bill_due_amount);
        meter_k_no_input_layout = view.findViewById(R.id.meter_k_no_input_layout);
        credit_amount_layout = view.findViewById(R.id.input_credit_amount_layout);

        input_txt_meter_k_no = view.findViewById(R.id.input_txt_meter_k_no);
        input_bill_debt_amount = view.findViewById(R.id.input_bill_debt_amount);
        credit_amount_layout.setHint(getText(R.string.txt_pay_debt_amount));
        payment_debt_title.setText(getString(R.string.txt_current_debt_due));
        btnRechargeHistory =  view.findViewById(R.id.recharge_btn);

        //set all caps and max fixed length
        input_txt_meter_k_no.setFilters(new InputFilter[] {new InputFilter.AllCaps(), new InputFilter.LengthFilter(14)});
        btnRechargeHistory.setText("Debt payment history");
        radioGroup = (RadioGroup) view.findViewById(R.id.radio_group);
        Bundle bundle = this.getArguments();
        if(bundle != null){
            String paymentType =  bundle.getString("payment_type");
            // getBoolean returns false when the key is absent.
            isLoggedInUser =  bundle.getBoolean("isLoggedInUser");

            // Debt mode takes the number from the stored details, and the field cannot be edited.
            // With no stored details setUI is skipped and the form stays empty.
            if(paymentType != null && paymentType.equalsIgnoreCase("payment_type_debt")){
                infoData =  getCustomerDetails();
                input_txt_meter_k_no.setEnabled(false);
                if(infoData != null)setUI();
            }else {
                setQuickDebtPay();
            }
        }else {
            setQuickDebtPay();
        }

        // Both fields are trimmed and must be non-empty, and each empty one gets its own inline
        // error. A local amount shadows the field of the same name until it is copied into
        // this.amount.
        view.findViewById(R.id.btn_proceed_pay).setOnClickListener(view1 -> {
            String amount = input_bill_debt_amount.getText().toString().trim();
            String key = input_txt_meter_k_no.getText().toString().trim();

            if (!amount.isEmpty() && !key.isEmpty()) {
                try {
                    // Zero and negative amounts are rejected with a dialog. Text that is not a
                    // number gets an inline error so the user can correct it.
                    double inputAmount = Double.parseDouble(amount);
                    if (inputAmount <= 0) {
                        Components.showAlertDialog(getContext(), getStringValue(R.string.negative_amount));
                    } else {
                        input_bill_debt_amount.setError(null);
                        input_txt_meter_k_no.setError(null);
                        this.amount = amount;
                        this.valueOfKOrMeterNumber = key;
                        // A guest must have fetched details first, while a logged-in user skips
                        // this check. detailsFetched is cleared before the hand-off, so a guest's
                        // second payment needs another fetch. For example, a guest who enters
                        // "150.5" after a successful fetch has the amount kept and the options
                        // opened. Entering "0" instead shows the negative-amount dialog.
                        if (this.detailsFetched || isLoggedInUser) {
                            detailsFetched = false;
                            showPaymentOptions(infoData, amount, TelrarexEnums.PaymentType.Debt.getValue());
                        } else {
                            Components.showSimpleAlertDialog(getActivity(), getString(R.string.fetchDetails), true);
                        }
                    }
                } catch (NumberFormatException e) {
                    input_bill_debt_amount.setError(getString(R.string.emptyAmount));
                }
            } else {
                if (key.isEmpty()) {
                    input_txt_meter_k_no.setError(getString(R.string.msg_enter_value_consumer_meter));
                }
                if (amount.isEmpty()) {
                    input_bill_debt_amount.setError(getString(R.string.emptyAmount));
                }
            }
        });

        // The network is checked before the field. The untrimmed text and the current
        // useConsumerNumber select the history lookup. The result's data goes as a serializable
        // argument to a new GuestRechargeHistoryFragment, which replaces online_container without
        // a back stack entry.
        this.btnRechargeHistory.setOnClickListener(view12 -> {
            if (TelrarexUtils.isNetworkAvailable(getContext())) {
                if (!input_txt_meter_k_no.getText().toString().isEmpty()) {
                    input_txt_meter_k_no.setError(null);
                    AppController.fetchGuestRechargeHistory(this.getContext(), input_txt_meter_k_no.getText().toString(), useConsumerNumber, TelrarexEnums.PaymentType.Debt, (GuestRechargeHistoryResponse response) -> {
                        Bundle arguments = new Bundle();
                        arguments.putSerializable(AppConstants.guestRechargeResponse, response.data);
                        GuestRechargeHistoryFragment fragment = new GuestRechargeHistoryFragment();
                        fragment.setArguments(arguments);
                        requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.online_container, fragment).commit();
                        return null;
                    });
                } else {
                    input_txt_meter_k_no.setError(getStringValue(R.string.msg_enter_value_consumer_meter));
                }
            } else {
                Components.showSimpleAlertDialog(getActivity(), getString(R.string.noInternet), true);
            }
        });
    }

    /**
     * Sets up quick pay for guests. It shows the consumer/meter choice, starts in consumer mode
     * with an empty field, and turns the layout's suffix text into the control that fetches
     * details.
     */
    private void setQuickDebtPay() {
        this.radioGroup.setVisibility(View.VISIBLE);
        this.meter_k_no_input_layout.setHint(getText(R.string.hint_service_consumer_no_));
        this.input_txt_meter_k_no.setText("");
        // Index 0 selects consumer number with a 14-character limit, and index 1 selects meter
        // number with a 10-character limit. setFilters replaces the whole filter array, so AllCaps
        // is passed again each time. Both choices call resetUI, so details fetched for one
        // identifier type cannot be used to pay under the other. Any other index only resets the
        // hint to consumer number and clears the field.
        this.radioGroup.setOnCheckedChangeListener((radioGroup, i) -> {
            int tabIndex = radioGroup.indexOfChild(radioGroup.findViewById(i));
            Components.hideKeyBoard(getContext());
            this.meter_k_no_input_layout.setHint(getText(R.string.hint_service_consumer_no_));
            this.input_txt_meter_k_no.setText("");
            if (tabIndex != 0) {
                if (tabIndex == 1) {
                    this.useConsumerNumber = false;
                    this.meter_k_no_input_layout.setHint(getText(R.string.hint_meter_guest_no));
                    this.input_txt_meter_k_no.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(10)});
                    this.input_txt_meter_k_no.setText("");
                    this.resetUI();
                }
            } else {
                this.useConsumerNumber = true;
                this.meter_k_no_input_layout.setHint(getText(R.string.hint_service_consumer_no_));
                this.input_txt_meter_k_no.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(14)});
                this.input_txt_meter_k_no.setText("");
                this.resetUI();
            }
        });

        this.meter_k_no_input_layout.setSuffixText(getText(R.string.txt_get_details));
        // An empty field gets an inline error. Otherwise the typed value is stored and passed,
        // with the current identifier type and the Debt payment type, to
        // fetchConsumerInfoOnPayment, which reports back through fetchConsumerDetailsCallBack.
        this.meter_k_no_input_layout.getSuffixTextView().setOnClickListener(v -> {
            if (this.input_txt_meter_k_no.getText().toString().isEmpty()) {
                this.input_txt_meter_k_no.setError(getStringValue(R.string.msg_enter_value_consumer_meter));
            } else {
                this.input_txt_meter_k_no.setError(null);
                this.valueOfKOrMeterNumber = this.input_txt_meter_k_no.getText().toString();
                fetchConsumerInfoOnPayment(this.fetchConsumerDetailsCallBack, this.useConsumerNumber, this.valueOfKOrMeterNumber, TelrarexEnums.PaymentType.Debt.getValue());
            }
        });
    }


    /**
     * Network availability is checked after the response arrives. Only the first element of the
     * data list is used. Any exception, such as an empty list, is printed, clears infoData and
     * detailsFetched, and asks the user to try again.
     */
    private final TelrarexAnonymousCallback<Void, CustomerDetailsResponse> fetchConsumerDetailsCallBack = (response) -> {

        try {
            if (TelrarexUtils.isNetworkAvailable(getContext()))
            {
                infoData =  response.getData().get(0);

                if (infoData != null) {
                    // Only a consumer with iscreditmeter 0 and debtpaymentallowed can proceed. For
                    // example, iscreditmeter 1 shows the correct-option message and sets
                    // detailsFetched to false. A null first element leaves detailsFetched and the
                    // form unchanged.
                    if (infoData.iscreditmeter ==0 && infoData.debtpaymentallowed) {
                        this.detailsFetched = true;
                        setUI();
                    } else {
                        this.detailsFetched = false;
                        Components.showAlertDialog(getContext(), getStringValue(R.string.msg_correct_option));
                    }
                }
            }else {
                Components.showSimpleAlertDialog(getActivity(), getString(R.string.noInternet), true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            this.infoData = null;
            this.detailsFetched = false;
            if (getContext() != null)
                Components.showAlertDialog(getContext(), getStringValue(R.string.msg_please_try_again));
        }
        return null;
    };

    /**
     * Fills the form from infoData, which must be non-null. The number field shows the consumer or
     * meter number according to useConsumerNumber, and both the due label and the amount field
     * show arrearbalance as given. The amount field stays editable only when arrearbalance parses
     * above zero: "125.50" keeps it editable, while "0.00" or text that is not a number disables
     * it.
     */
    private void setUI() {
        if (this.useConsumerNumber) {
            this.input_txt_meter_k_no.setText(this.infoData.consumerno);
        } else {
            this.input_txt_meter_k_no.setText(this.infoData.meterno);
        }

        this.consumer_name.setText(getString(R.string.txt_consume_name) + " - " + this.infoData.name);
        this.meter_number.setText(getString(R.string.hint_meter_no) + " - " + this.infoData.meterno);
        this.payment_bill_due_amount.setText("₹ " + this.infoData.arrearbalance);
        this.input_bill_debt_amount.setText(this.infoData.arrearbalance);

        try {
            double amount = Double.parseDouble(infoData.arrearbalance);
            this.input_bill_debt_amount.setEnabled(amount > 0.0);
            this.input_bill_debt_amount.setFocusable(amount > 0.0);
        } catch (NumberFormatException ignore) {
            this.input_bill_debt_amount.setEnabled(false);
            this.input_bill_debt_amount.setFocusable(false);
        }
    }

    @Override

    public void onVisible() {
        // Runs whenever the page is reported visible and resets the form whatever isLoggedInUser
        // is, unlike onResume.
        resetUI();
    }
}
