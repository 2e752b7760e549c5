/*
 * Collects a consumer or meter number and an amount, then either starts a recharge payment or
 * opens the guest recharge history. A radio group chooses which kind of number is typed and sets
 * its length cap. The pay button and the inherited quick-recharge path both store the amount in
 * the static rechargeAmount, then call fetchConsumerInfoOnPayment with
 * fetchConsumerDetailsCallBack. That callback reads the first returned customer record and shows
 * either payment options or an alert. The history button instead asks AppController for past
 * recharges and swaps GuestRechargeHistoryFragment into online_container.
 */
package com.zalberel.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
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
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.zalberel.R;
import com.zalberel.utility.AppConstants;
import com.zalberel.utility.Components;
import com.zalberel.utility.TelrarexEnums;
import com.zalberel.utility.TelrarexUtils;
import com.zalberel.webAPI.AppController;
import com.zalberel.webAPI.interfaces.TelrarexAnonymousCallback;
import com.zalberel.webAPI.model.CustomerDetailsResponse;
import com.zalberel.webAPI.model.CustomerDetailsResponseData;

public class TelrarexRechargeFragment extends TelrarexBaseFragment {

    private OnFragmentInteractionListener mListener;
    private EditText editTextKOrMeterNumber, textAmount;
    private TextInputLayout meter_k_no_input_layout;
    /**
     * True while the first radio option (consumer number) is chosen and false for the second
     * (meter number); both lookups receive it alongside the typed number.
     */
    private boolean isConsumerNoSelected;
    /**
     * Trimmed number captured at the moment a payment lookup starts.
     */
    private String valueOfKOrMeterNumber = "";
    /**
     * Static, so one value is shared by every instance of this class; it is written just before
     * fetchConsumerInfoOnPayment and read later when fetchConsumerDetailsCallBack fires, so it
     * must be set before each lookup.
     */
    private static String rechargeAmount;

    /**
     * Network is checked again when the response arrives. Any exception here is printed, and a
     * bad or empty response leaves the screen unchanged with a retry message.
     */
    private final TelrarexAnonymousCallback<Void, CustomerDetailsResponse> fetchConsumerDetailsCallBack = response -> {
        try {
            if (TelrarexUtils.isNetworkAvailable(getContext())) {
                // Only the first record of the response list is used.
                CustomerDetailsResponseData data=response.getData().get(0);
                // iscreditmeter equal to 0 goes on to payment with the amount saved at submit
                // time; any other value shows msg_correct_option and stops there.
                if (data.iscreditmeter==0) {
                    showPaymentOptions(data,rechargeAmount,TelrarexEnums.PaymentType.Recharge.getValue());
                } else {
                    Components.showAlertDialog(getContext(),getStringValue(R.string.msg_correct_option));
                }
            } else {
                Components.showSimpleAlertDialog(getActivity(), getString(R.string.noInternet), true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            if (getActivity() != null)
                Toast.makeText(getActivity(), getStringValue(R.string.msg_please_try_again), Toast.LENGTH_SHORT).show();
        }
        return null;
    };

    public TelrarexRechargeFragment() {
        // Required empty public constructor
    }

    public static TelrarexRechargeFragment newInstance() {
        return new TelrarexRechargeFragment();
    }

    private void setTitle() {
        if (getActivity() instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            if (activity.getSupportActionBar() != null) {
                activity.getSupportActionBar().setTitle(R.string.txt_recharge);
            }
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    public void onButtonPressed(String uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_telrarex_recharge, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle();
        if (mListener != null) {
            mListener.onFragmentInteraction(getString(R.string.title_guest_recharge));
        }
        meter_k_no_input_layout = view.findViewById(R.id.consumer_meter_no);
        editTextKOrMeterNumber = view.findViewById(R.id.input_k_number);
        textAmount = view.findViewById(R.id.input_amount);
        // These six buttons are fields inherited from the base class and are bound here, before
        // the two base-class setup calls below.
        quickRecharge1Button = view.findViewById(R.id.btn_recharge_1);
        quickRecharge2Button = view.findViewById(R.id.btn_recharge_2);
        quickRecharge3Button = view.findViewById(R.id.btn_recharge_3);
        quickRecharge4Button = view.findViewById(R.id.btn_recharge_4);
        quickRecharge5Button = view.findViewById(R.id.btn_recharge_5);
        quickRecharge6Button = view.findViewById(R.id.btn_recharge_6);
        InputFilter filter = new InputFilter.AllCaps();
        editTextKOrMeterNumber.setFilters(new InputFilter[]{filter});
        // setFilters replaces the whole array, so the field ends up with upper-casing plus a
        // 14-character cap, the same filters that case 0 of the radio listener applies for the
        // default consumer-number mode.
        editTextKOrMeterNumber.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(14)});

        setWatcher(textAmount);

        ((TextView) view.findViewById(R.id.label_quick_recharge)).setText(getString(R.string.label_quick_recharge) + " (" + getContext().getString(R.string.default_currency_symbol) + ")");
        Button btn_pay = view.findViewById(R.id.btn_online_pay);

        RadioGroup radio_select_option = view.findViewById(R.id.radio_group);

        setQuickRechargeOptions();
        setQuickRechargeListeners();
        // Starts in consumer-number mode, matching the 14-character cap set above.
        isConsumerNoSelected = true;
        radio_select_option.setOnCheckedChangeListener((group, checkedId) -> {
            RadioButton rb = group.findViewById(checkedId);
            // Position of the checked button in the group: 0 means consumer number and 1 means
            // meter number; if the check is cleared, findViewById returns null, indexOfChild gives
            // -1 and no case runs.
            int checkedRadioButtonId = group.indexOfChild(rb);
            Components.hideKeyBoard(getContext());
            switch (checkedRadioButtonId) {
                case 0: {
                    isConsumerNoSelected = true;
                    meter_k_no_input_layout.setHint(getText(R.string.hint_service_consumer_no_));
                    editTextKOrMeterNumber.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(14)});
                    // Clearing the text means the next entry starts empty under the new cap, so a
                    // 14-character consumer number is not carried into 10-character meter mode.
                    editTextKOrMeterNumber.setText("");
                    break;
                }
                case 1: {
                    isConsumerNoSelected = false;
                    meter_k_no_input_layout.setHint(getText(R.string.hint_meter_guest_no));
                    // Meter mode caps input at 10 characters instead of 14.
                    editTextKOrMeterNumber.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(10)});
                    editTextKOrMeterNumber.setText("");
                    break;
                }
            }
        });

        btn_pay.setOnClickListener(v -> {
            // The amount is checked as typed, but the number is trimmed, so a number made only of
            // spaces counts as empty.
            if (!textAmount.getText().toString().isEmpty() && !editTextKOrMeterNumber.getText().toString().trim().isEmpty()) {

                textAmount.setError(null);
                double amount;
                try {
                    // Unparseable text such as "12a" sets the emptyAmount error and stops before
                    // any lookup.
                    amount = Double.parseDouble(textAmount.getText().toString());
                } catch (NumberFormatException e) {
                    textAmount.setError(getString(R.string.emptyAmount));
                    return;
                }
                // Equality passes: 100000 proceeds, while 100000.01 shows amountExceed.
                if(amount > 100000) {
                    Components.showSimpleAlertDialog(getActivity(), getStringValue(R.string.amountExceed), true);
                } else{
                    // The raw text, not the parsed double, is saved, so "250.50" reaches the
                    // callback exactly as typed.
                    rechargeAmount = textAmount.getText().toString();
                    valueOfKOrMeterNumber = editTextKOrMeterNumber.getText().toString().trim();

                    // The result arrives in fetchConsumerDetailsCallBack, which reads the
                    // rechargeAmount set just above.
                    fetchConsumerInfoOnPayment(fetchConsumerDetailsCallBack, isConsumerNoSelected, valueOfKOrMeterNumber, TelrarexEnums.PaymentType.Recharge.getValue());

                }
            } else {
                // When both fields are empty, only the number field gets an error; the amount
                // error shows once a number is present.
                if (editTextKOrMeterNumber.getText().toString().trim().isEmpty()) {
                    editTextKOrMeterNumber.setError(getStringValue(R.string.msg_enter_value_consumer_meter));
                } else if (textAmount.getText().toString().isEmpty()) {
                    textAmount.setError(getString(R.string.emptyAmount));
                }
            }
        });

        view.findViewById(R.id.recharge_btn).setOnClickListener(v -> {
            // Network is checked before the history request is sent.
            if (TelrarexUtils.isNetworkAvailable(getContext())) {
                if (!editTextKOrMeterNumber.getText().toString().isEmpty()) {
                    editTextKOrMeterNumber.setError(null);
                    // The response lambda passes response.data to GuestRechargeHistoryFragment
                    // under the AppConstants.guestRechargeResponse key.
                    AppController.fetchGuestRechargeHistory(getContext(), editTextKOrMeterNumber.getText().toString(),
                            isConsumerNoSelected, TelrarexEnums.PaymentType.Recharge, response -> {
                                Bundle bundle = new Bundle();
                                bundle.putSerializable(AppConstants.guestRechargeResponse, response.data);
                                Fragment guestRechargeFragment = new GuestRechargeHistoryFragment();
                                guestRechargeFragment.setArguments(bundle);
                                // The replace is committed without addToBackStack, so this
                                // transaction is not recorded on the back stack.
                                requireActivity().getSupportFragmentManager().beginTransaction()
                                        .replace(R.id.online_container, guestRechargeFragment)
                                        .commit();
                                return null;
                            });
                } else {
                    editTextKOrMeterNumber.setError(getStringValue(R.string.msg_enter_value_consumer_meter));
                }
            } else {
                Components.showSimpleAlertDialog(getActivity(), getString(R.string.noInternet), true);
            }
        });
    }

    /**
     * Entry point for quick amounts: it needs a non-empty number but skips the parse and
     * 100000-limit checks the pay button applies, then runs the same lookup.
     */
    @Override
    protected void setQuickAmountValue(String rechargeAmount) {
        if (!editTextKOrMeterNumber.getText().toString().isEmpty()) {
            // Class-qualified because the parameter shadows the static field of the same name.
            TelrarexRechargeFragment.rechargeAmount = rechargeAmount;
            valueOfKOrMeterNumber = editTextKOrMeterNumber.getText().toString().trim();

            fetchConsumerInfoOnPayment(fetchConsumerDetailsCallBack, isConsumerNoSelected, valueOfKOrMeterNumber, TelrarexEnums.PaymentType.Recharge.getValue());

        } else {
            editTextKOrMeterNumber.setError(getStringValue(R.string.msg_enter_value_consumer_meter));
        }
    }

    /**
     * Host callback receiving a single string; onViewCreated sends title_guest_recharge through it
     * when a listener is set.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String uri);
    }
}
