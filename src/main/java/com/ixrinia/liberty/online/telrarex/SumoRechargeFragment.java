/*
 * Lets a user start a recharge for the consumer linked to the session. It reads an amount, either
 * typed or chosen by a quick-recharge button, looks up the customer record on the server, and on a
 * usable reply swaps a payment-options fragment into the online container with the amount and
 * account numbers. Both entry paths, the pay button and setQuickAmountValue, first copy the inputs
 * into rechargeAmount and valueOfKOrMeterNumber and then call fetchConsumerInfo. The reply reaches
 * fetchConsumerDetailsCallBack and from there showPaymentOptions. The account field is filled from
 * the stored customer details and locked in onResume, so in practice the lookup uses that stored
 * number.
 */
package com.ixrinia.liberty.online.telrarex;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.zalberel.fragments.TelrarexBaseFragment;
import com.zalberel.utility.Components;
import com.zalberel.utility.TelrarexUtils;
import com.zalberel.webAPI.AppController;
import com.zalberel.webAPI.interfaces.TelrarexAnonymousCallback;
import com.zalberel.webAPI.model.ConsumerData;
import com.zalberel.webAPI.model.ConsumerDataRequest;
import com.zalberel.webAPI.model.CustomerDetailsResponse;
import com.zalberel.webAPI.model.CustomerDetailsResponseData;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.fragments.consumer.SumoPaymentOptionsFragment;

public class SumoRechargeFragment extends TelrarexBaseFragment {
    private TextInputLayout meter_k_no_input_layout;
    private EditText textAmount, editTextKOrMeterNumber;
    private View mainView;
    /**
     * Trimmed copy of the account field, taken just before each lookup; fetchConsumerInfo sends it
     * as either the K number or the meter serial.
     */
    private String valueOfKOrMeterNumber = "";
    /**
     * Static, so one value is shared by every instance of this fragment; it is set by both entry
     * paths before the lookup and read later in showPaymentOptions when the reply arrives.
     */
    private static String rechargeAmount;
    private boolean isConsumerNoSelected;
    /**
     * Set in onAttach only when the host implements the interface and cleared in onDetach, so
     * every use checks for null first.
     */
    private OnFragmentInteractionListener mListener;

    public SumoRechargeFragment() {
        // Required empty public constructor
    }

    /**
     * Builds a request for tenant 1 and hands it to AppController with the given callback, hiding
     * the keyboard first. Only one of kNumber or meterSerial is filled, chosen by
     * isConsumerNoSelected. The caller must set valueOfKOrMeterNumber before this runs.
     */
    private void fetchConsumerInfo(TelrarexAnonymousCallback<Void, CustomerDetailsResponse> callBack) {

        Components.hideKeyBoard(getActivity());
        ConsumerData consumerData = new ConsumerData();
        consumerData.tenantId = 1;

        if (isConsumerNoSelected) {
            consumerData.kNumber = valueOfKOrMeterNumber;
        } else {
            consumerData.meterSerial = valueOfKOrMeterNumber;
        }


        ConsumerDataRequest consumerDataRequest = new ConsumerDataRequest();
        consumerDataRequest.setData(consumerData);

        AppController.getCustomerDetails(getActivity(), consumerDataRequest, callBack, true);

    }


    public static SumoRechargeFragment newInstance() {
        SumoRechargeFragment fragment = new SumoRechargeFragment();

        return fragment;
    }

    /**
     * Receives the first record of the reply. A null record shows a retry toast and keeps the
     * inputs. Otherwise the record only decides that navigation happens: the bundle takes the
     * static amount plus the consumer and meter numbers from getCustomerDetails(), not from the
     * record.
     */
    private void showPaymentOptions(CustomerDetailsResponseData details) {

        Bundle bundle = new Bundle();
        bundle.putString("RECHARGE_AMOUNT", rechargeAmount);
        if (details != null) {
            bundle.putString("RECHARGE_AMOUNT", rechargeAmount);
            bundle.putString("CONSUMER_NUMBER_KEY", getCustomerDetails().consumerno);
            bundle.putBoolean("Telrarex_linking", true);
            bundle.putString("METER_NUMBER_KEY", getCustomerDetails().meterno);

            Fragment fragment = new SumoPaymentOptionsFragment();
            fragment.setArguments(bundle);

            // The payment fragment is added under the tag "dialog"; commit() schedules the swap,
            // and the inputs are cleared right after it, so the fields are emptied only on this
            // success path.
            requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.online_container, fragment, "dialog").commit();
            textAmount.setText("");
            editTextKOrMeterNumber.setText("");

        } else {
            Toast.makeText(getActivity(), getStringValue(R.string.msg_please_try_again), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    /**
     * Quick-recharge hook that stores the button's amount and runs the same lookup as the pay
     * button, but only when the account field has text; an empty field gets an error instead. The
     * amount field is neither read nor checked here.
     */
    @Override
    protected void setQuickAmountValue(String rechargeAmount) {
        if (!editTextKOrMeterNumber.getText().toString().isEmpty()) {
            SumoRechargeFragment.rechargeAmount = rechargeAmount;
            valueOfKOrMeterNumber = editTextKOrMeterNumber.getText().toString().trim();
            fetchConsumerInfo(fetchConsumerDetailsCallBack);

        } else {
            editTextKOrMeterNumber.setError(getStringValue(R.string.msg_enter_value_consumer_meter));
        }
    }


    /**
     * Forwards a string to the host and does nothing when no listener is attached.
     */
    public void onButtonPressed(String string) {
        if (mListener != null) {
            mListener.onFragmentInteraction(string);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_consumer_guest_recharge, container, false);
        return mainView;

    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onResume() {
        // The listener is set again on every resume. The history bundle carries the stored
        // consumer and meter numbers, and the cast needs the host to be a
        // FragmentContainerActivity.
        mainView.findViewById(R.id.label_recharge_history).setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putString("CONSUMER_NUMBER_KEY", getCustomerDetails().consumerno);
            bundle.putBoolean("Telrarex_linking", true);
            bundle.putString("METER_NUMBER_KEY", getCustomerDetails().meterno);

            ((FragmentContainerActivity) getActivity()).openRechargeHistory(bundle);
        });

        // onResume runs after onViewCreated, so the field is already bound. Disabling it stops the
        // user from changing the account that the lookup sends.
        editTextKOrMeterNumber.setText(getCustomerDetails().consumerno);

        editTextKOrMeterNumber.setEnabled(false);

        super.onResume();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // onAttach runs before this, so mListener is already set if the host implements the
        // interface.
        if (mListener != null)
            mListener.onFragmentInteraction(getString(R.string.title_guest_recharge));

        meter_k_no_input_layout = view.findViewById(R.id.consumer_meter_no);
        editTextKOrMeterNumber = view.findViewById(R.id.input_k_number);
        textAmount = view.findViewById(R.id.input_amount);
        quickRecharge1Button = view.findViewById(R.id.btn_recharge_1);
        quickRecharge2Button = view.findViewById(R.id.btn_recharge_2);
        quickRecharge3Button = view.findViewById(R.id.btn_recharge_3);
        quickRecharge4Button = view.findViewById(R.id.btn_recharge_4);
        quickRecharge5Button = view.findViewById(R.id.btn_recharge_5);
        quickRecharge6Button = view.findViewById(R.id.btn_recharge_6);

        // Letters typed into the account field are turned to upper case.
        editTextKOrMeterNumber.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        setWatcher(textAmount);

        TextView quickRecharge = view.findViewById(R.id.label_quick_recharge);

        quickRecharge.setText(getString(R.string.label_quick_recharge) + " (" + getContext().getString(R.string.default_currency_symbol) + ")");

        Button payBill = view.findViewById(R.id.btn_online_pay);

        RadioGroup radioGroup = view.findViewById(R.id.radio_group);
        setQuickRechargeOptions();
        setQuickRechargeListeners();

        // Set true here and changed nowhere in this class, so fetchConsumerInfo sends the account
        // value as a K number.
        isConsumerNoSelected = true;


        payBill.setOnClickListener(v -> {
            // Both fields must be non-empty. The amount is stored untrimmed, while the account
            // value is trimmed before the lookup.
            if (!textAmount.getText().toString().isEmpty() && !editTextKOrMeterNumber.getText().toString().isEmpty()) {
                textAmount.setError(null);
                rechargeAmount = textAmount.getText().toString();
                valueOfKOrMeterNumber = editTextKOrMeterNumber.getText().toString().trim();
                fetchConsumerInfo(fetchConsumerDetailsCallBack);
            } else {

                // When validation fails only one error shows, and the account field comes first.
                // For example, if both fields are empty only the account error appears; the amount
                // error shows only once the account has text.
                if (editTextKOrMeterNumber.getText().toString().trim().isEmpty()) {
                    editTextKOrMeterNumber.setError(getStringValue(R.string.msg_enter_value_consumer_meter));

                } else if (textAmount.getText().toString().isEmpty()) {
                    textAmount.setError(getString(R.string.emptyAmount));
                }
            }

        });
    }

    /**
     * Only the first record of the response is used. The network is checked after the reply
     * arrives. An empty or null data list throws inside the try, which is printed, and the user
     * is asked to try again.
     */
    private final TelrarexAnonymousCallback<Void, CustomerDetailsResponse> fetchConsumerDetailsCallBack = response -> {
        try {
            if (TelrarexUtils.isNetworkAvailable(getContext()))
                showPaymentOptions(response.getData().get(0));
            else
                Components.showSimpleAlertDialog(getActivity(), getString(R.string.noInternet), true);
        } catch (Exception ex) {
            ex.printStackTrace();
            // getActivity() is null once the fragment is detached, so the toast is skipped when a
            // failing reply arrives after the user has left.
            if (getActivity() != null)
                Toast.makeText(getActivity(), getStringValue(R.string.msg_please_try_again), Toast.LENGTH_SHORT).show();
        }
        // The callback's Void result is not used, so null is returned.
        return null;
    };


    /**
     * Implemented by a host activity that wants the title string this fragment sends when its view
     * is created.
     */
    public interface OnFragmentInteractionListener {

        void onFragmentInteraction(String string);
    }
}
