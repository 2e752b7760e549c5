/*
 * Collects a consumer number or meter serial and a recharge amount, looks up the customer on the
 * server, and then opens a payment-options screen. The amount comes either from one of six
 * quick-amount buttons or from the typed amount field; both paths save the amount and the
 * identifier, then call fetchConsumerInfo, whose response handler calls showPaymentOptions. The
 * radio group decides whether the identifier is sent as kNumber or meterSerial. The
 * "inter_recharge" argument chooses between two targets: the sumo payment screen, or the guest
 * payment screen with the full lookup response. In sumo mode, onResume also prefills and locks the
 * identifier field.
 */
package com.ixrinia.liberty.online.telrarex;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.textfield.TextInputLayout;
import com.zalberel.fragments.TelrarexBaseFragment;
import com.zalberel.fragments.TelrarexPaymentOptionsFragment;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.fragments.consumer.SumoPaymentOptionsFragment;
import com.zalberel.utility.Components;
import com.zalberel.utility.SharedPreferenceHelper;
import com.zalberel.utility.TelrarexUtils;
import com.zalberel.webAPI.AppController;
import com.zalberel.webAPI.interfaces.IAnonymousCallback;
import com.zalberel.webAPI.model.ConsumPatternRequest;
import com.zalberel.webAPI.model.ConsumRequestData;
import com.zalberel.webAPI.model.ConsumerQuickRechargeSettings;
import com.zalberel.webAPI.model.CustomerDetailsResponse;
import com.zalberel.webAPI.model.CustomerDetailsResponseData;

public class ConsumerGuestRechargeFragment extends TelrarexBaseFragment {
    /**
     * Quick-amount buttons; the text on each button is used directly as the recharge amount when
     * it is tapped.
     */
    private Button quickRecharge1Button, quickRecharge2Button, quickRecharge3Button, quickRecharge4Button, quickRecharge5Button, quickRecharge6Button;
    private TextInputLayout meter_k_no_input_layout;
    private View mainView;
    private EditText textAmount, editTextKOrMeterNumber;
    /**
     * True means the identifier is sent as kNumber, false means it is sent as meterSerial; the
     * radio group listener keeps it in step with the checked option.
     */
    private boolean isConsumerNoSelected;
    /**
     * Trimmed identifier captured at tap time, so later edits to the field do not change a lookup
     * that is already in flight.
     */
    private String valueOfKOrMeterNumber = "";
    /**
     * Static, so one value is shared by every instance of this fragment; the last amount chosen is
     * what gets passed to the next screen.
     */
    private static String rechargeAmount;
    /**
     * Set only when the host activity implements the interface, and cleared in onDetach, so every
     * use is null-checked.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * This only runs when the lookup answers. It takes the first entry of the response data. A
     * missing or empty list, a null data field, or a failing transaction throws, and the catch
     * shows a retry message while the user stays on this screen.
     */
    private final IAnonymousCallback<Void, CustomerDetailsResponse> fetchConsumerDetailsCallBack = customerDetailsResponse -> {
        // Any exception thrown while building the next screen, including inside
        // showPaymentOptions, ends up in this catch.
        try {
            // Connectivity is checked again after the response arrives, so a dropped connection at
            // that moment shows the no-internet dialog instead of navigating.
            if (TelrarexUtils.isNetworkAvailable(getContext())) {
                showPaymentOptions(customerDetailsResponse.getData().get(0));
            } else {
                Components.showSimpleAlertDialog(getActivity(), getString(R.string.noInternet), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (getActivity() != null) {
                Toast.makeText(getActivity(), getStringValue(R.string.msg_please_try_again), Toast.LENGTH_SHORT).show();
            }
        }
        return null;
    };

    /**
     * Builds the request from the current field state, so valueOfKOrMeterNumber and
     * isConsumerNoSelected must be set before calling; only one of kNumber or meterSerial is
     * filled.
     */
    private void fetchConsumerInfo(IAnonymousCallback<Void, CustomerDetailsResponse> fetchConsumerDetailsCallBack) {
        Components.hideKeyBoard(getActivity());
        ConsumRequestData consumRequestData = new ConsumRequestData();
        consumRequestData.tenantId = 1;
        if (isConsumerNoSelected) {
            consumRequestData.kNumber = valueOfKOrMeterNumber;
        } else {
            consumRequestData.meterSerial = valueOfKOrMeterNumber;
        }
        ConsumPatternRequest consumPatternRequest = new ConsumPatternRequest();
        consumPatternRequest.setData(consumRequestData);
        // The callback runs only when the server answers; nothing else on this screen changes
        // while the request is pending.
        AppController.getCustomerDetails(getActivity(), consumPatternRequest, fetchConsumerDetailsCallBack);
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment ConsumerGuestRechargeFragment.
     */
    public static ConsumerGuestRechargeFragment newInstance() {
        ConsumerGuestRechargeFragment fragment = new ConsumerGuestRechargeFragment();

        return fragment;
    }

    /**
     * Checks the untrimmed text, so a field holding only spaces passes this check and sends an
     * empty trimmed identifier. An empty field instead shows an error on it and starts no request.
     * The amount field is left unchanged.
     */
    private void setQuickAmountValue(String value) {
        if (!editTextKOrMeterNumber.getText().toString().isEmpty()) {
            rechargeAmount = value;
            valueOfKOrMeterNumber = editTextKOrMeterNumber.getText().toString().trim();
            fetchConsumerInfo(fetchConsumerDetailsCallBack);
        } else {
            editTextKOrMeterNumber.setError(getStringValue(R.string.msg_enter_value_consumer_meter));
        }
    }

    /**
     * Each listener reads its button's current label when tapped, so the label set in
     * setQuickRechargeOptions is the amount that is sent.
     */
    private void setQuickRechargeListeners() {
        if (quickRecharge1Button != null) {
            quickRecharge1Button.setOnClickListener(v -> setQuickAmountValue(quickRecharge1Button.getText().toString()));
        }
        if (quickRecharge2Button != null) {
            quickRecharge2Button.setOnClickListener(v -> setQuickAmountValue(quickRecharge2Button.getText().toString()));
        }
        if (quickRecharge3Button != null) {
            quickRecharge3Button.setOnClickListener(v -> setQuickAmountValue(quickRecharge3Button.getText().toString()));
        }
        if (quickRecharge4Button != null) {
            quickRecharge4Button.setOnClickListener(v -> setQuickAmountValue(quickRecharge4Button.getText().toString()));
        }
        if (quickRecharge5Button != null) {
            quickRecharge5Button.setOnClickListener(v -> setQuickAmountValue(quickRecharge5Button.getText().toString()));
        }
        if (quickRecharge6Button != null) {
            quickRecharge6Button.setOnClickListener(v -> setQuickAmountValue(quickRecharge6Button.getText().toString()));
        }
    }

    /**
     * A button is disabled when its amount is null, empty or "0"; with the six values set here,
     * from 500 up to 3000, every button gets its label and stays enabled.
     */
    private void setQuickRechargeOptions() {
        ConsumerQuickRechargeSettings consumerQuickRechargeSettings = new ConsumerQuickRechargeSettings();
        consumerQuickRechargeSettings.setAmount1("500");
        consumerQuickRechargeSettings.setAmount2("1000");
        consumerQuickRechargeSettings.setAmount3("1500");
        consumerQuickRechargeSettings.setAmount4("2000");
        consumerQuickRechargeSettings.setAmount5("2500");
        consumerQuickRechargeSettings.setAmount6("3000");
        if (consumerQuickRechargeSettings.getAmount1() != null && !consumerQuickRechargeSettings.getAmount1().isEmpty()) {
            quickRecharge1Button.setText(consumerQuickRechargeSettings.getAmount1());
            if (consumerQuickRechargeSettings.getAmount1().equalsIgnoreCase("0")) {
                quickRecharge1Button.setEnabled(false);
            }
        } else {
            quickRecharge1Button.setEnabled(false);
        }

        if (consumerQuickRechargeSettings.getAmount2() != null && !consumerQuickRechargeSettings.getAmount2().isEmpty()) {
            quickRecharge2Button.setText(consumerQuickRechargeSettings.getAmount2());
            if (consumerQuickRechargeSettings.getAmount2().equalsIgnoreCase("0")) {
                quickRecharge2Button.setEnabled(false);
            }
        } else {
            quickRecharge2Button.setEnabled(false);
        }

        if (consumerQuickRechargeSettings.getAmount3() != null && !consumerQuickRechargeSettings.getAmount3().isEmpty()) {
            quickRecharge3Button.setText(consumerQuickRechargeSettings.getAmount3());
            if (consumerQuickRechargeSettings.getAmount3().equalsIgnoreCase("0")) {
                quickRecharge3Button.setEnabled(false);
            }
        } else {
            quickRecharge3Button.setEnabled(false);
        }

        if (consumerQuickRechargeSettings.getAmount4() != null && !consumerQuickRechargeSettings.getAmount4().isEmpty()) {
            quickRecharge4Button.setText(consumerQuickRechargeSettings.getAmount4());
            if (consumerQuickRechargeSettings.getAmount4().equalsIgnoreCase("0")) {
                quickRecharge4Button.setEnabled(false);
            }
        } else {
            quickRecharge4Button.setEnabled(false);
        }

        if (consumerQuickRechargeSettings.getAmount5() != null && !consumerQuickRechargeSettings.getAmount5().isEmpty()) {
            quickRecharge5Button.setText(consumerQuickRechargeSettings.getAmount5());
            if (consumerQuickRechargeSettings.getAmount5().equalsIgnoreCase("0")) {
                quickRecharge5Button.setEnabled(false);
            }
        } else {
            quickRecharge5Button.setEnabled(false);
        }

        if (consumerQuickRechargeSettings.getAmount6() != null && !consumerQuickRechargeSettings.getAmount6().isEmpty()) {
            quickRecharge6Button.setText(consumerQuickRechargeSettings.getAmount6());
            if (consumerQuickRechargeSettings.getAmount6().equalsIgnoreCase("0")) {
                quickRecharge6Button.setEnabled(false);
            }
        } else {
            quickRecharge6Button.setEnabled(false);
        }
    }

    /**
     * Only afterTextChanged acts; the other two callbacks are required by TextWatcher and do
     * nothing.
     */
    private void setWatcher(final TextView textView) {
        textView.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

                // Java groups this as (length 1 and starts with "0") or (starts with "."). Typing
                // "0" into an empty field clears it; "05" has length 2 and is kept; ".5" or any
                // text beginning with a dot is cleared completely.
                if (s.toString().length() == 1 && s.toString().startsWith("0") || s.toString().startsWith(".")) {
                    s.clear();
                }
            }

            public void beforeTextChanged(CharSequence s,
                                          int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }
        });
    }

    /**
     * Called only from the lookup callback, with the first entry of the response; a null entry
     * shows a retry toast and no navigation happens.
     */
    private void showPaymentOptions(CustomerDetailsResponseData responseData) {
        Bundle bundle = new Bundle();
        bundle.putString("RECHARGE_AMOUNT", rechargeAmount);
        if (responseData != null) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Pops the "reg_user_b" entry and everything above it before the new screen is shown.
            fragmentManager.popBackStack("reg_user_b", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            // The sumo branch runs when the constant string ends with this argument, for example
            // when the argument is "sumo_recharge".
            String string = getArguments().getString("inter_recharge");
            if (string != null && "com.telrarex.sumo_recharge".endsWith(string)) {
                bundle.putString("RECHARGE_AMOUNT", rechargeAmount);
                // Passes the customer details held by this fragment rather than values taken from
                // responseData.
                bundle.putString("CONSUMER_NUMBER_KEY", customerDetails.consumerno);
                bundle.putBoolean("Telrarex_linking", true);
                bundle.putString("METER_NUMBER_KEY", customerDetails.meterno);
                Fragment sumoPaymentOptionsFragment = new SumoPaymentOptionsFragment();
                sumoPaymentOptionsFragment.setArguments(bundle);
                // This is not added to the back stack, so Back does not return to this form.
                this.requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.online_container, sumoPaymentOptionsFragment, "dialog").commitAllowingStateLoss();
            } else {
                bundle.putBoolean("GUEST_RECHARGE", true);
                bundle.putSerializable("CONSUMER_INFO_RESPONSE", responseData);
                Fragment paymentOptionsFragment = new TelrarexPaymentOptionsFragment();
                paymentOptionsFragment.setArguments(bundle);
                // Added to the back stack, so Back returns to this form, which is cleared just
                // below.
                fragmentTransaction.replace(R.id.online_container, paymentOptionsFragment).addToBackStack(null);
                fragmentTransaction.commitAllowingStateLoss();
            }
            // Both inputs are emptied after either branch so the form is blank when the user comes
            // back to it.
            textAmount.setText("");
            editTextKOrMeterNumber.setText("");
        } else {
            Toast.makeText(getActivity(), getStringValue(R.string.msg_please_try_again), Toast.LENGTH_SHORT).show();
        }

    }

    public ConsumerGuestRechargeFragment() {
    }

    /**
     * A host that does not implement the interface still attaches; it simply receives no title or
     * button callbacks.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    /**
     * Forwards the given string to the host if one is attached, and does nothing otherwise.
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
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_consumer_guest_recharge, container, false);
        if (mListener != null) {
            // Reports the screen title to the host on every view creation, before any fields are
            // bound.
            mListener.onFragmentInteraction(getString(R.string.title_guest_recharge));
        }
        meter_k_no_input_layout = rootView.findViewById(R.id.consumer_meter_no);
        editTextKOrMeterNumber = rootView.findViewById(R.id.input_k_number);
        textAmount = rootView.findViewById(R.id.input_amount);
        quickRecharge1Button = rootView.findViewById(R.id.btn_recharge_1);
        quickRecharge2Button = rootView.findViewById(R.id.btn_recharge_2);
        quickRecharge3Button = rootView.findViewById(R.id.btn_recharge_3);
        quickRecharge4Button = rootView.findViewById(R.id.btn_recharge_4);
        quickRecharge5Button = rootView.findViewById(R.id.btn_recharge_5);
        quickRecharge6Button = rootView.findViewById(R.id.btn_recharge_6);

        // Forces upper case on the identifier, so it is sent exactly as shown in the field.
        editTextKOrMeterNumber.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        setWatcher(textAmount);

        TextView label_quick_recharges = rootView.findViewById(R.id.label_quick_recharge);
        label_quick_recharges.setText(getString(R.string.label_quick_recharge) + " (" + getContext().getString(R.string.default_currency_symbol) + ")");
        Button btnPay = rootView.findViewById(R.id.btn_online_pay);
        RadioGroup radioGroup = rootView.findViewById(R.id.radio_group);
        // Labels must be set before listeners are added, because each listener reads its button's
        // label on tap.
        setQuickRechargeOptions();
        setQuickRechargeListeners();
        // Starts in consumer-number mode, whichever radio option the layout checks initially.
        isConsumerNoSelected = true;
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // position of the checked radio button within the group
            int selectedId = group.indexOfChild((RadioButton) group.findViewById(checkedId));
            Components.hideKeyBoard(getContext());
            switch (selectedId) {
                case 0:
                    isConsumerNoSelected = true;
                    meter_k_no_input_layout.setHint(R.string.hint_service_consumer_no_);
                    // Clears the field when the mode changes, so a value typed for one identifier
                    // type is not sent as the other.
                    editTextKOrMeterNumber.setText("");
                    break;
                case 1:
                    isConsumerNoSelected = false;
                    meter_k_no_input_layout.setHint(R.string.hint_meter_guest_no);
                    editTextKOrMeterNumber.setText("");
                    break;
            }
        });
        btnPay.setOnClickListener(v -> {

            // The identifier is trimmed for this check but the amount is not; only emptiness is
            // tested, with no numeric or range check.
            if (!textAmount.getText().toString().isEmpty() && !editTextKOrMeterNumber.getText().toString().trim().isEmpty()) {
                textAmount.setError(null);
                rechargeAmount = textAmount.getText().toString();
                valueOfKOrMeterNumber = editTextKOrMeterNumber.getText().toString().trim();
                fetchConsumerInfo(fetchConsumerDetailsCallBack);
            } else {
                // Only one error is shown at a time, and the identifier field is checked first;
                // for example, with both fields empty only the identifier field gets an error.
                if (editTextKOrMeterNumber.getText().toString().trim().isEmpty()) {
                    editTextKOrMeterNumber.setError(getStringValue(R.string.msg_enter_value_consumer_meter));
                } else if (textAmount.getText().toString().isEmpty()) {
                    textAmount.setError(getString(R.string.emptyAmount));
                }
            }

        });
        // Kept so that onResume can reach views in the layout after onCreateView has finished.
        mainView = rootView;
        return rootView;


    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped here so no callback reaches an activity after it has been detached.
        mListener = null;
    }

    /**
     * Runs on every resume, so in sumo mode the identifier is filled again and locked each time
     * the screen returns.
     */
    @Override
    public void onResume() {
        String string = getArguments().getString("inter_recharge");
        if (string != null && "com.telrarex.sumo_recharge".endsWith(string)) {
            // The recharge-history link appears only in sumo mode and passes the same customer
            // keys used for the sumo payment screen.
            mainView.findViewById(R.id.label_recharge_history).setVisibility(View.VISIBLE);
            mainView.findViewById(R.id.label_recharge_history).setOnClickListener(v -> {
                Bundle bundle = new Bundle();
                bundle.putString("CONSUMER_NUMBER_KEY", customerDetails.consumerno);
                bundle.putBoolean("Telrarex_linking", true);
                bundle.putString("METER_NUMBER_KEY", customerDetails.meterno);
                ((FragmentContainerActivity) getActivity()).openRechargeHistory(bundle);
            });
            mainView.findViewById(R.id.top_view).setVisibility(View.GONE);
            // A consumer number saved in shared preferences wins; the service point number is used
            // only when none is saved.
            String consumerNumber = SharedPreferenceHelper.getInstance(getContext()).getConsumerNumber("CONSUMER_NUMBER_KEY");
            if (consumerNumber != null) {
                editTextKOrMeterNumber.setText(consumerNumber);
            } else {
                editTextKOrMeterNumber.setText(consumerAppDTO.servicePointNumber);
            }
            // Locked so the user cannot change which account is recharged in this mode.
            editTextKOrMeterNumber.setEnabled(false);
        }

        super.onResume();
    }


    /**
     * Implemented by the host activity; in the code shown it receives the screen title from
     * onCreateView and any string passed to onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String message);
    }
}
