/*
 * Lets a guest start a recharge for a consumer identified by either a K number or a meter number,
 * with the amount typed in or picked from six quick buttons. Either entry point stores the amount
 * in the static rechargeAmount and the trimmed identifier, then requests customer details. The
 * response callback opens a payment options screen for the first record returned. When the
 * "inter_recharge" argument matches the sumo recharge action, the identifier is prefilled and
 * locked on resume, and payment goes to the sumo options fragment instead of the guest one. The
 * host activity receives the screen title through OnFragmentInteractionListener if it implements
 * it.
 */
package com.telrarex.liberty.online.telrarex;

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

import com.telrarex.fragments.TelrarexBaseFragment;
import com.telrarex.fragments.TelrarexPaymentOptionsFragment;
import com.telrarex.liberty.online.R;
import com.telrarex.liberty.online.fragments.consumer.SumoPaymentOptionsFragment;
import com.telrarex.utility.Components;
import com.telrarex.utility.SharedPreferenceHelper;
import com.telrarex.utility.Utils;
import com.telrarex.utility.ValueFilter;
import com.telrarex.webAPI.AppController;
import com.telrarex.webAPI.interfaces.IAnonymousCallback;
import com.telrarex.webAPI.model.ConsumPatternRequest;
import com.telrarex.webAPI.model.ConsumRequestData;
import com.telrarex.webAPI.model.ConsumerQuickRechargeSettings;
import com.telrarex.webAPI.model.CustomerDetailsResponse;
import com.telrarex.webAPI.model.CustomerDetailsResponseData;

import java.util.Objects;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ConsumerGuestRechargeFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ConsumerGuestRechargeFragment extends TelrarexBaseFragment {

    /**
     * Set only when the host activity implements the listener; cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Root view kept from onCreateView; onResume finds views through it, so it must be set before
     * the fragment resumes.
     */
    private View mainView;
    private EditText textAmount;

    /**
     * Holds either a consumer number or a meter number, as chosen by the radio group; typed text
     * is forced to upper case.
     */
    EditText kOrMeterNumberInput;
    /**
     * True puts the input into kNumber of the lookup request, false into meterSerial; set to true
     * in onCreateView.
     */
    private boolean isConsumerNoSelected;
    private TextView lastConnectedDeviceText;

    /**
     * Static, so one value is shared by every instance of this fragment; set just before a lookup
     * and cleared after navigating to payment.
     */
    private static String rechargeAmount;
    /**
     * Trimmed identifier copied from the input when a lookup starts; fetchConsumerInfo reads this
     * rather than the field.
     */
    private String valueOfKOrMeterNumber = "";
    private String labelOfKOrMeterNumber = "K Number";
    private Button quickRecharge1Button;
    private Button quickRecharge2Button;
    private Button quickRecharge3Button;
    private Button quickRecharge4Button;
    private Button quickRecharge5Button;
    private Button quickRecharge6Button;

    /**
     * Network is checked only once the lookup response arrives. Only the first record is used;
     * null data or an empty list throws, and the user is asked to try again.
     */
    private final IAnonymousCallback<Void, CustomerDetailsResponse> fetchConsumerDetailsCallBack = customerDetailsResponse -> {
        try {
            if (Utils.isNetworkAvailable(getContext())) {
                showPaymentOptions(customerDetailsResponse.getData().get(0));
            } else
                Components.showSimpleAlertDialog(getActivity(), getString(R.string.noInternet), true);
        } catch (Exception e) {
            e.printStackTrace();
            if (getActivity() != null) {
                Toast.makeText(getActivity(), getStringValue(R.string.msg_please_try_again), Toast.LENGTH_SHORT).show();
            }
        }
        return null;
    };

    /**
     * Sends one lookup request carrying either kNumber or meterSerial, never both, and hands the
     * callback to AppController.getCustomerDetails after hiding the keyboard.
     */
    private void fetchConsumerInfo(IAnonymousCallback<Void, CustomerDetailsResponse> callback) {

        Components.hideKeyBoard(getActivity());

        ConsumRequestData consumerInfoRequest = new ConsumRequestData();
        consumerInfoRequest.tenantId = 1;

        if (isConsumerNoSelected)
            consumerInfoRequest.kNumber = valueOfKOrMeterNumber;
        else
            consumerInfoRequest.meterSerial = valueOfKOrMeterNumber;

        ConsumPatternRequest consumPatternRequest = new ConsumPatternRequest();
        consumPatternRequest.setData(consumerInfoRequest);
        AppController.getCustomerDetails(getActivity(), consumPatternRequest, callback);
    }


    public ConsumerGuestRechargeFragment() {
        // Required empty public constructor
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
     * The amount is the pressed button's label, e.g. "1500". The lookup runs only when the
     * identifier field has text; otherwise an error is set on that field and rechargeAmount is
     * left unchanged.
     */
    private void setQuickAmountValue(String amount) {

        if (!kOrMeterNumberInput.getText().toString().isEmpty()) {
            rechargeAmount = amount;
            valueOfKOrMeterNumber = kOrMeterNumberInput.getText().toString().trim();
            fetchConsumerInfo(fetchConsumerDetailsCallBack);
        } else {
            kOrMeterNumberInput.setError(getStringValue(R.string.msg_enter_value_consumer_meter));
        }
    }

    /**
     * Each listener reads its own button's text at click time, so the amount sent is whatever
     * setQuickRechargeOptions wrote as the label.
     */
    private void setQuickRechargeListeners() {

        if (quickRecharge1Button != null) {
            quickRecharge1Button.setOnClickListener(v -> {
                setQuickAmountValue(quickRecharge1Button.getText().toString());
            });
        }
        if (quickRecharge2Button != null) {
            quickRecharge2Button.setOnClickListener(v -> {
                setQuickAmountValue(quickRecharge2Button.getText().toString());
            });
        }
        if (quickRecharge3Button != null) {
            quickRecharge3Button.setOnClickListener(v -> {
                setQuickAmountValue(quickRecharge3Button.getText().toString());
            });
        }
        if (quickRecharge4Button != null) {
            quickRecharge4Button.setOnClickListener(v -> {
                setQuickAmountValue(quickRecharge4Button.getText().toString());
            });
        }
        if (quickRecharge5Button != null) {
            quickRecharge5Button.setOnClickListener(v -> {
                setQuickAmountValue(quickRecharge5Button.getText().toString());
            });
        }
        if (quickRecharge6Button != null) {
            quickRecharge6Button.setOnClickListener(v -> {
                setQuickAmountValue(quickRecharge6Button.getText().toString());
            });
        }
    }

    /**
     * The six amounts are fixed here. A button shows its amount and is disabled when the amount is
     * null, empty or "0". With these values all six stay enabled; e.g. button 3 reads "1500". The
     * buttons must already be found in onCreateView before this runs.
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
            if (consumerQuickRechargeSettings.getAmount1().equalsIgnoreCase("0"))
                quickRecharge1Button.setEnabled(false);
        } else quickRecharge1Button.setEnabled(false);

        if (consumerQuickRechargeSettings.getAmount2() != null && !consumerQuickRechargeSettings.getAmount2().isEmpty()) {
            quickRecharge2Button.setText(consumerQuickRechargeSettings.getAmount2());
            if (consumerQuickRechargeSettings.getAmount2().equalsIgnoreCase("0"))
                quickRecharge2Button.setEnabled(false);
        } else quickRecharge2Button.setEnabled(false);

        if (consumerQuickRechargeSettings.getAmount3() != null && !consumerQuickRechargeSettings.getAmount3().isEmpty()) {
            quickRecharge3Button.setText(consumerQuickRechargeSettings.getAmount3());
            if (consumerQuickRechargeSettings.getAmount3().equalsIgnoreCase("0"))
                quickRecharge3Button.setEnabled(false);
        } else quickRecharge3Button.setEnabled(false);

        if (consumerQuickRechargeSettings.getAmount4() != null && !consumerQuickRechargeSettings.getAmount4().isEmpty()) {
            quickRecharge4Button.setText(consumerQuickRechargeSettings.getAmount4());
            if (consumerQuickRechargeSettings.getAmount4().equalsIgnoreCase("0"))
                quickRecharge4Button.setEnabled(false);
        } else quickRecharge4Button.setEnabled(false);

        if (consumerQuickRechargeSettings.getAmount5() != null && !consumerQuickRechargeSettings.getAmount5().isEmpty()) {
            quickRecharge5Button.setText(consumerQuickRechargeSettings.getAmount5());
            if (consumerQuickRechargeSettings.getAmount5().equalsIgnoreCase("0"))
                quickRecharge5Button.setEnabled(false);
        } else quickRecharge5Button.setEnabled(false);

        if (consumerQuickRechargeSettings.getAmount6() != null && !consumerQuickRechargeSettings.getAmount6().isEmpty()) {
            quickRecharge6Button.setText(consumerQuickRechargeSettings.getAmount6());
            if (consumerQuickRechargeSettings.getAmount6().equalsIgnoreCase("0"))
                quickRecharge6Button.setEnabled(false);
        } else quickRecharge6Button.setEnabled(false);
    }

    private void setWatcher(TextView textView) {
        textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Clears the field when the whole text is a single "0" or starts with ".". Typing
                // "0" then "5" therefore leaves "5", while "10" is kept. The clear fires this
                // watcher again with empty text, which matches neither case.
                if ((editable.toString().length() == 1 && editable.toString().startsWith("0")) || editable.toString().startsWith("."))
                    editable.clear();
            }
        });
    }

    private void showPaymentOptions(CustomerDetailsResponseData customerDetailsResponseData) {

        Bundle bundle = new Bundle();
        // The amount goes into the bundle for both branches; the sumo branch puts the same value
        // again.
        bundle.putString("RECHARGE_AMOUNT", rechargeAmount);

        if (customerDetailsResponseData != null) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            // Pops the "reg_user_b" entry and everything above it before the new screen replaces
            // the container.
            fm.popBackStack("reg_user_b", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            // Arguments must have been set by the caller. The action is matched as a suffix of
            // "com.telrarex.sumo_recharge", so e.g. "sumo_recharge" matches.
            String action = getArguments().getString("inter_recharge");
            if (action != null && "com.telrarex.sumo_recharge".endsWith(action)) {

                bundle.putString("RECHARGE_AMOUNT", rechargeAmount);
                // The sumo screen takes consumer and meter numbers from customerDetails, not from
                // the lookup response passed in.
                bundle.putString("CONSUMER_NUMBER_KEY", customerDetails.consumerno);
                bundle.putBoolean("Telrarex_linking", true);
                bundle.putString("METER_NUMBER_KEY", customerDetails.meterno);
                SumoPaymentOptionsFragment sumoPaymentOptionsFragment = new SumoPaymentOptionsFragment();
                sumoPaymentOptionsFragment.setArguments(bundle);
                // This branch commits its own new transaction without adding it to the back stack;
                // the transaction begun above is only committed in the guest branch.
                Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction()
                        .replace(R.id.online_container, sumoPaymentOptionsFragment, "dialog").commitAllowingStateLoss();
            } else {
                // The guest screen gets the whole response object plus a GUEST_RECHARGE flag, and
                // its transaction is added to the back stack.
                bundle.putBoolean("GUEST_RECHARGE", true);
                bundle.putSerializable("CONSUMER_INFO_RESPONSE", customerDetailsResponseData);
                TelrarexPaymentOptionsFragment paymentOptionsFragment = new TelrarexPaymentOptionsFragment();
                paymentOptionsFragment.setArguments(bundle);
                transaction.replace(R.id.online_container, paymentOptionsFragment).addToBackStack(null);
                transaction.commitAllowingStateLoss();
            }
            // Runs after either commit, so this screen afterwards shows empty fields and the
            // shared amount is cleared.
            textAmount.setText("");
            kOrMeterNumberInput.setText("");
            rechargeAmount = "";

        } else {
            // A null record gives a retry toast and no navigation.
            Toast.makeText(getActivity(), getStringValue(R.string.msg_please_try_again), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The listener is optional; a host that doesn't implement it receives no title updates.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    /**
     * Forwards msg to the host only while a listener is attached.
     */
    public void onButtonPressed(String msg) {
        if (mListener != null) {
            mListener.onFragmentInteraction(msg);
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
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_consumer_guest_recharge, container, false);

        // The host is given the guest recharge title as soon as the view is built.
        if (null != mListener) {
            mListener.onFragmentInteraction(getString(R.string.title_guest_recharge));
        }

        textAmount = (EditText) rootView.findViewById(R.id.input_amount);
        // The amount field gets both this watcher and ValueFilter; the watcher's leading-zero and
        // leading-dot rule applies alongside the filter.
        setWatcher(textAmount);
        textAmount.setFilters(new InputFilter[]{new ValueFilter()});

        Button onlineRechargeButton = rootView.findViewById(R.id.btn_online_pay);

        lastConnectedDeviceText = rootView.findViewById(R.id.text_last_connected_device);
        quickRecharge1Button = rootView.findViewById(R.id.btn_recharge_1);
        quickRecharge2Button = rootView.findViewById(R.id.btn_recharge_2);
        quickRecharge3Button = rootView.findViewById(R.id.btn_recharge_3);
        quickRecharge4Button = rootView.findViewById(R.id.btn_recharge_4);
        quickRecharge5Button = rootView.findViewById(R.id.btn_recharge_5);
        quickRecharge6Button = rootView.findViewById(R.id.btn_recharge_6);
        ((TextView) rootView.findViewById(R.id.label_quick_recharge)).setText(getString(R.string.label_quick_recharge) + " (" +
                getContext().getString(R.string.default_currency_symbol) + ")");

        RadioGroup radioGroup = rootView.findViewById(R.id.radio_group);


        kOrMeterNumberInput = rootView.findViewById(R.id.input_k_number);
        // setFilters replaces any filters already on the field, so only upper-casing applies here.
        kOrMeterNumberInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        setQuickRechargeOptions();
        setQuickRechargeListeners();

        // Consumer number is the mode until the radio group reports a change; the group's initial
        // checked state is not read.
        isConsumerNoSelected = true;
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            RadioButton radioButton = group.findViewById(checkedId);
            // The mode follows the checked button's position among the group's children: 0 means
            // consumer number and 1 means meter number. Any other position returns early without
            // clearing the input.
            int index = group.indexOfChild(radioButton);

            Components.hideKeyBoard(getContext());
            switch (index) {
                case 0: // first button
                    isConsumerNoSelected = true;
                    labelOfKOrMeterNumber = getStringValue(R.string.hint_service_consumer_no_);
                    break;
                case 1: // second button
                    isConsumerNoSelected = false;
                    labelOfKOrMeterNumber = getStringValue(R.string.hint_meter_no);
                    break;
                default:
                    return;
            }
            // Switching mode clears the input so a number typed for one mode isn't sent as the
            // other.
            kOrMeterNumberInput.setText("");
        });

        // Checks run in order. If both fields are filled, the lookup starts. Otherwise an
        // identifier that is empty after trimming is flagged first, and only after that an empty
        // amount. For example, with both fields empty only the identifier error shows. The amount
        // is tested untrimmed, the identifier trimmed.
        onlineRechargeButton.setOnClickListener(v -> {
            //validation
            if (!textAmount.getText().toString().isEmpty() && !kOrMeterNumberInput.getText().toString().trim().isEmpty()) {
                textAmount.setError(null);
                rechargeAmount = textAmount.getText().toString();
                valueOfKOrMeterNumber = kOrMeterNumberInput.getText().toString().trim();
                fetchConsumerInfo(fetchConsumerDetailsCallBack);
            } else if (kOrMeterNumberInput.getText().toString().trim().isEmpty()) {
                kOrMeterNumberInput.setError(getStringValue(R.string.msg_enter_value_consumer_meter));
            } else if (textAmount.getText().toString().isEmpty()) {
                textAmount.setError(getString(R.string.emptyAmount));
            }
        });
        mainView = rootView;
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Receives messages from this fragment, such as its screen title.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String msg);
    }

    @Override
    public void onResume() {
        // Same suffix match as showPaymentOptions. In sumo mode the history link is shown, the top
        // view is hidden, and the identifier is prefilled and locked so only the amount can
        // change.
        String action = getArguments().getString("inter_recharge");
        if (action != null && "com.telrarex.sumo_recharge".endsWith(action)) {
            mainView.findViewById(R.id.label_recharge_history).setVisibility(View.VISIBLE);
            mainView.findViewById(R.id.label_recharge_history).setOnClickListener(v -> {
                Bundle b = new Bundle();
                // History opens with consumer and meter numbers from customerDetails; the host is
                // cast to FragmentContainerActivity, so any other host type throws on click.
                b.putString("CONSUMER_NUMBER_KEY", customerDetails.consumerno);
                b.putBoolean("Telrarex_linking", true);
                b.putString("METER_NUMBER_KEY", customerDetails.meterno);
                ((FragmentContainerActivity) getActivity()).openRechargeHistory(b);

            });
            mainView.findViewById(R.id.top_view).setVisibility(View.GONE);
            // A consumer number saved under CONSUMER_NUMBER_KEY is used first; without one, the
            // service point number from consumerAppDTO fills the field.
            final String consumer = SharedPreferenceHelper.getInstance(getContext()).getConsumerNumber("CONSUMER_NUMBER_KEY");
            if (consumer != null) {
                kOrMeterNumberInput.setText(consumer);
            } else {
                kOrMeterNumberInput.setText(consumerAppDTO.servicePointNumber);
            }
            // Disabling the field keeps the prefilled identifier from being edited before a
            // lookup.
            kOrMeterNumberInput.setEnabled(false);
        }
        super.onResume();
    }
}
