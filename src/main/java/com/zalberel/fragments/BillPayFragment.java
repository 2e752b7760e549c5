/*
 * Lets a user pay an electricity bill, either for the account handed in through the fragment
 * arguments or through quick pay, where a consumer or meter number is typed in and its details are
 * looked up first. onViewCreated binds the views and picks the path from the arguments. Quick pay
 * goes through setQuickBillPay, whose "get details" suffix calls fetchConsumerInfoOnPayment;
 * fetchConsumerDetailsCallBack then stores customerDetails, sets detailsFetched and fills the
 * screen through setUI. The proceed button checks the inputs and the fetch state before handing
 * off to showPaymentOptions. isConsumerMode, detailsFetched and customerDetails are shared by
 * these steps, and resetUI clears them whenever the page becomes visible.
 */
package com.zalberel.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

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

public class BillPayFragment extends TelrarexBaseFragment implements PageVisibleListener {

    private TextView btnRechargeHistory;
    TextView consumerNameView, meterNumberView, dueTitleView, dueAmountView, payableBeforeView, dueDateUptoView, payableAfterView, dueDateView;
    TextInputLayout consumerNoLayout, amountLayout;
    TextInputEditText consumerNoInput;
    TextInputEditText billAmountInput;
    RadioGroup paymentTypeGroup;
    String amount, consumerNumber;
    CustomerDetailsResponseData customerDetails;
    /**
     * Set to true only when a fetched record is a credit meter that allows bill payment. It is
     * cleared by resetUI, by a failed lookup and by every successful proceed, so each new payment
     * needs a new lookup unless isLoggedInUser is true.
     */
    boolean detailsFetched = false;
    /**
     * True means the input holds a consumer number and false means a meter number. It follows
     * radio index 0 or 1, goes to the lookup and history calls, and decides which number setUI
     * writes back into the input.
     */
    boolean isConsumerMode = true;
    /**
     * Read from the "isLoggedInUser" argument. It lets the proceed button go on without a fresh
     * lookup.
     */
    private boolean isLoggedInUser = false;

    public static BillPayFragment newInstance() {
        return new BillPayFragment();
    }

    /**
     * Drops the fetched record and fetch state, empties both inputs and restores the base labels.
     * Each view is null-checked so the method can run before onViewCreated has bound them.
     */
    private void resetUI() {
        customerDetails = null;
        detailsFetched = false;
        if (consumerNameView != null)
            consumerNameView.setText(getString(R.string.txt_consume_name));
        if (meterNumberView != null)
            meterNumberView.setText(getString(R.string.hint_meter_no));
        if (dueAmountView != null)
            dueAmountView.setText("");
        if (payableBeforeView != null)
            payableBeforeView.setText("");
        if (payableAfterView != null)
            payableAfterView.setText("");
        if (consumerNoInput != null)
            consumerNoInput.setText("");
        if (billAmountInput != null)
            billAmountInput.setText("");
        if (dueDateView != null)
            dueDateView.setText(getString(R.string.txt_due_date));
    }

    /**
     * Handles the consumer lookup result and checks connectivity again before it reads the
     * response.
     */
    private final TelrarexAnonymousCallback<Void, CustomerDetailsResponse> fetchConsumerDetailsCallBack = (response) -> {

        try {
            if (TelrarexUtils.isNetworkAvailable(getContext())) {
                // Only the first record is used. An empty or null data list raises an exception
                // here, and the catch below asks the user to try again.
                customerDetails = response.getData().get(0);

                if (customerDetails != null) { //has data

                    // Accepts only a credit meter (iscreditmeter == 1) with bill payment allowed.
                    // Any other record leaves detailsFetched false, so proceed stays blocked and
                    // the user is asked to pick the correct option.
                    if ((customerDetails.iscreditmeter == 1) && customerDetails.billpaymentallowed) { //credit
                        detailsFetched = true;
                        setUI();
                    } else {//incorrect data
                        detailsFetched = false;
                        Components.showAlertDialog(getContext(), getStringValue(R.string.msg_correct_option));
                    }
                }
            } else {
                Components.showSimpleAlertDialog(getActivity(), getString(R.string.noInternet), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            customerDetails = null;
            detailsFetched = false;
            if (getContext() != null)
                Components.showAlertDialog(getContext(), getStringValue(R.string.msg_please_try_again));
        }

        return null;
    };

    /**
     * Sets up quick pay by showing the consumer/meter choice and wiring the "get details" suffix
     * that starts the lookup.
     */
    private void setQuickBillPay() {
        paymentTypeGroup.setVisibility(View.VISIBLE);

        consumerNoLayout.setHint(getText(R.string.hint_service_consumer_no_));
        consumerNoInput.setText("");

        paymentTypeGroup.setOnCheckedChangeListener((group, checkedId) -> {
            RadioButton rb = group.findViewById(checkedId);
            int index = group.indexOfChild(rb);
            Components.hideKeyBoard(getContext());
            // The index is the checked button's position in the group: 0 selects consumer mode and
            // 1 selects meter mode, and any other index changes nothing.
            switch (index) {
                case 0:
                    isConsumerMode = true;
                    consumerNoLayout.setHint(getText(R.string.hint_service_consumer_no_));
                    // Consumer numbers are limited to 14 uppercase characters here, and meter
                    // numbers to 10 in the meter case.
                    consumerNoInput.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(14)});
                    consumerNoInput.setText("");
                    // resetUI also drops details fetched in the other mode, so a record looked up
                    // by consumer number cannot be paid after switching to meter mode.
                    resetUI();
                    break;
                case 1:
                    isConsumerMode = false;
                    consumerNoLayout.setHint(getText(R.string.hint_meter_guest_no));
                    consumerNoInput.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(10)});
                    consumerNoInput.setText("");
                    resetUI();
                    break;
            }
        });
        consumerNoLayout.setSuffixText(getText(R.string.txt_get_details));
        // An empty input puts the error on the layout and makes no request. Otherwise the number
        // is kept in consumerNumber and looked up for the Bill payment type in the current mode.
        consumerNoLayout.getSuffixTextView().setOnClickListener(v -> {
            if (consumerNoInput.getText().toString().isEmpty()) {
                consumerNoLayout.setError(getStringValue(R.string.msg_enter_value_consumer_meter));
            } else {
                consumerNumber = consumerNoInput.getText().toString();
                consumerNoLayout.setError(null);
                fetchConsumerInfoOnPayment(fetchConsumerDetailsCallBack, isConsumerMode, consumerNumber, TelrarexEnums.PaymentType.Bill.getValue());
            }
        });
    }


    /**
     * Fills the screen from customerDetails, which must be non-null. Amounts are shown after a
     * rupee sign and the bill amount is pre-filled as the payable amount.
     */
    @SuppressLint("SetTextI18n")
    private void setUI() {

        // Puts the canonical number from the record back into the input, using the consumer number
        // or the meter number to match the current mode.
        if (isConsumerMode)
            consumerNoInput.setText(customerDetails.consumerno);
        else
            consumerNoInput.setText(customerDetails.meterno);

        consumerNameView.setText(getString(R.string.txt_consume_name) + " - " + customerDetails.name);
        meterNumberView.setText(getString(R.string.hint_meter_no) + " - " + customerDetails.meterno);
        dueAmountView.setText("₹ " + customerDetails.billamount);
        payableBeforeView.setText("₹ " + customerDetails.billamountbeforeduedate);
        payableAfterView.setText("₹ " + customerDetails.billamountafterduedate);
        billAmountInput.setText(customerDetails.billamount);

        // The amount stays editable only when the bill amount parses to more than zero. For
        // example "450.50" keeps it editable, while "0" or a non-numeric value such as "abc" locks
        // it.
        try {
            double validAmount = Double.parseDouble(customerDetails.billamount);
            billAmountInput.setEnabled(validAmount > 0);
            billAmountInput.setFocusable(validAmount > 0);
        } catch (NumberFormatException e) {
            billAmountInput.setEnabled(false);
            billAmountInput.setFocusable(false);
        }

        // Reformats the due date from the API's pay-bill date format into the app's display
        // format.
        String billDate = TelrarexUtils.convertDate(customerDetails.billduedate, getContext(), AppConstants.outputDateFormat, AppConstants.payBillInputDateFormat);
        dueDateView.setText(getString(R.string.txt_due_date) + " " + billDate);

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_bill_debt_payment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Bill Layout's Views
        view.findViewById(R.id.date_due_amount).setVisibility(View.VISIBLE);
        consumerNameView = view.findViewById(R.id.consumer_name);
        meterNumberView = view.findViewById(R.id.meter_number);

        dueTitleView = view.findViewById(R.id.payment_bill_due_title);
        dueAmountView = view.findViewById(R.id.payment_bill_due_amount);

        payableBeforeView = view.findViewById(R.id.net_payable_before);
        dueDateUptoView = view.findViewById(R.id.due_date_upto);
        payableAfterView = view.findViewById(R.id.due_date_after);
        dueDateView = view.findViewById(R.id.date_due_amount);

        // User options
        paymentTypeGroup = view.findViewById(R.id.radio_group);
        // Input views
        consumerNoLayout = view.findViewById(R.id.meter_k_no_input_layout);
        amountLayout = view.findViewById(R.id.input_credit_amount_layout);
        consumerNoInput = view.findViewById(R.id.input_txt_meter_k_no);
        billAmountInput = view.findViewById(R.id.input_bill_debt_amount);

        amountLayout.setHint(getText(R.string.txt_pay_bill_amount));
        dueTitleView.setText(getString(R.string.txt_current_bill_due));

        consumerNoInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        // This is the filter set that is in effect, uppercase with a 14-character limit, until the
        // mode switch replaces it.
        consumerNoInput.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(14)});

        btnRechargeHistory = view.findViewById(R.id.recharge_btn);
        btnRechargeHistory.setText("Bill payment history");

        // A "payment_type" of "payment_type_bill" (any case) pays the current account's bill. In
        // that case the number input is locked and the details come from getCustomerDetails
        // without a lookup. Missing arguments or any other value fall back to quick pay.
        Bundle bundle = getArguments();
        if(bundle!=null){
            String paymentType = bundle.getString("payment_type");
            isLoggedInUser = bundle.getBoolean("isLoggedInUser");

            if (paymentType != null && paymentType.equalsIgnoreCase("payment_type_bill")) {
                consumerNoInput.setEnabled(false);
                // Clears the amount layout's suffix text on this path.
                amountLayout.setSuffixText("");
                customerDetails = getCustomerDetails();
                if (customerDetails != null)
                    setUI();
            } else {
                setQuickBillPay();
            }
        }else {
            setQuickBillPay();
        }

        view.findViewById(R.id.btn_proceed_pay).setOnClickListener(v -> {
            String amountStr = billAmountInput.getText().toString().trim();
            String consumerNumberStr = consumerNoInput.getText().toString().trim();

            // Both empty-field errors are shown together before returning, so the user sees every
            // missing value at once.
            if (amountStr.isEmpty() || consumerNumberStr.isEmpty()) {
                if (consumerNumberStr.isEmpty()) {
                    consumerNoInput.setError(getString(R.string.msg_enter_value_consumer_meter));
                }
                if (amountStr.isEmpty()) {
                    billAmountInput.setError(getString(R.string.emptyAmount));
                }
                return;
            }

            try {
                double validAmount = Double.parseDouble(amountStr);
                // Rejects zero and negative amounts, for example "0" or "-5", after the text has
                // parsed.
                if (validAmount <= 0) {
                    Components.showAlertDialog(getContext(), getStringValue(R.string.negative_amount));
                    return;
                }
                billAmountInput.setError(null);
                consumerNoInput.setError(null);
                amount = amountStr;
                consumerNumber = consumerNumberStr;

                // Check if details have been fetched and the bill payment is allowed
                if (!detailsFetched && !isLoggedInUser) {
                    Components.showAlertDialog(getContext(), getStringValue(R.string.fetchDetails));
                } else {
                    // Clears the fetch state before handing off, so coming back to pay again needs
                    // a new lookup.
                    detailsFetched = false;
                    showPaymentOptions(customerDetails, amountStr, TelrarexEnums.PaymentType.Bill.getValue());
                }
            } catch (NumberFormatException e) {
                // A non-numeric amount shows an inline error so the user can correct it.
                billAmountInput.setError(getString(R.string.emptyAmount));
            }
        });

        // Loads payment history for the typed number, read as a consumer or meter number according
        // to isConsumerMode. It needs a network connection and a non-empty input.
        btnRechargeHistory.setOnClickListener(v -> {
            if (TelrarexUtils.isNetworkAvailable(getContext())) {
                if (!consumerNoInput.getText().toString().isEmpty()){
                    consumerNoInput.setError(null);
                    AppController.fetchGuestRechargeHistory(getContext(), consumerNoInput.getText().toString(), isConsumerMode,
                            TelrarexEnums.PaymentType.Bill, (TelrarexAnonymousCallback<Void, GuestRechargeHistoryResponse>) response -> {
                                Bundle bundle1 = new Bundle();
                                // The history list is passed to GuestRechargeHistoryFragment as a
                                // serialized argument. That fragment then replaces the online
                                // container's content without adding a back stack entry.
                                bundle1.putSerializable(AppConstants.guestRechargeResponse, response.data);
                                Fragment historyFragment = new GuestRechargeHistoryFragment();
                                historyFragment.setArguments(bundle1);
                                requireActivity().getSupportFragmentManager()
                                        .beginTransaction()
                                        .replace(R.id.online_container, historyFragment)
                                        .commit();
                                return null;
                            });
                }else {
                    consumerNoInput.setError(getStringValue(R.string.msg_enter_value_consumer_meter));
                }
            } else {
                Components.showSimpleAlertDialog(getActivity(), getString(R.string.noInternet), true);
            }
        });
    }

    /**
     * Each time the page becomes visible, the previous lookup and inputs are cleared.
     */
    @Override
    public void onVisible() {
        resetUI();
    }
}
