/*
 * Gives fragments shared helpers: it caches the customer details stored in shared preferences,
 * loads the user object on each attach, builds customer lookup requests, sets up the toolbar,
 * fills quick-recharge buttons and opens the payment options screen. Subclasses assign the six
 * quickRecharge buttons, override setQuickAmountValue to receive a tapped amount, and then call
 * setQuickRechargeOptions and setQuickRechargeListeners. getCustomerDetails and setCustomerDetails
 * share one cached field that is written through to preferences. A nested formatter prints chart
 * values.
 */
package com.zalberel.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.zalberel.R;
import com.zalberel.utility.Components;
import com.zalberel.utility.TelrarexSharedPreferenceHelper;
import com.zalberel.webAPI.AppController;
import com.zalberel.webAPI.interfaces.TelrarexAnonymousCallback;
import com.zalberel.webAPI.model.ConsumerAppDTO;
import com.zalberel.webAPI.model.ConsumerData;
import com.zalberel.webAPI.model.ConsumerDataRequest;
import com.zalberel.webAPI.model.ConsumerQuickRechargeSettings;
import com.zalberel.webAPI.model.CustomerDetailsResponse;
import com.zalberel.webAPI.model.CustomerDetailsResponseData;

import java.text.DecimalFormat;
import java.util.Objects;

public class TelrarexBaseFragment extends Fragment {
    /**
     * Assigned by subclasses. setQuickRechargeOptions uses all six without null checks, while
     * setQuickRechargeListeners skips any that are null.
     */
    public Button quickRecharge1Button;
    public Button quickRecharge2Button;
    public Button quickRecharge3Button;
    public Button quickRecharge4Button;
    public Button quickRecharge5Button;
    public Button quickRecharge6Button;
    /**
     * Reloaded from preferences key "CONSUMERAPPDTO" on every attach.
     */
    public ConsumerAppDTO consumerAppDTO;
    /**
     * Filled lazily by getCustomerDetails and replaced by setCustomerDetails.
     */
    private CustomerDetailsResponseData customerDetails = null;

    public TelrarexBaseFragment() {
    }

    /**
     * Hides the keyboard, then sends one lookup with tenant id fixed at 1 by either kNumber or
     * meterSerial, as the flag chooses; the other field stays unset. The reply goes to
     * callBackHandler.
     */
    public void fetchConsumerInfoOnPayment(TelrarexAnonymousCallback<Void, CustomerDetailsResponse> callBackHandler, boolean isFetchByKNumber, String consumerIdentifier, int consumerPaymentType) {
        Components.hideKeyBoard(getActivity());
        ConsumerData consumerData = new ConsumerData();
        consumerData.tenantId = 1;
        consumerData.paymentType = consumerPaymentType;
        if (isFetchByKNumber)
            consumerData.kNumber = consumerIdentifier;
        else
            consumerData.meterSerial = consumerIdentifier;
        ConsumerDataRequest request = new ConsumerDataRequest();
        request.setData(consumerData);
        AppController.getCustomerDetails(getActivity(), request, callBackHandler, false);
    }

    /**
     * The first call reads "CUSTOMER_DETAILS_KEY" from preferences, and later calls return the
     * cached object. If nothing is stored the result is null, and the next call reads again.
     */
    public CustomerDetailsResponseData getCustomerDetails(){
        if(customerDetails == null){
            customerDetails = TelrarexSharedPreferenceHelper.getInstance(getContext()).getCustomerDetails("CUSTOMER_DETAILS_KEY");
        }
        return  customerDetails;
    }

    /**
     * requireContext throws when the fragment is not attached.
     */
    public String getStringValue(int id) {
        return requireContext().getString(id);
    }

    /* User data from shared preferences*/
    public ConsumerAppDTO getUserData() {
        // Reads preferences on every call; unlike customer details, nothing is cached.
        return TelrarexSharedPreferenceHelper.getInstance(getContext()).getObj("CONSUMERAPPDTO");
    }

    /**
     * Only hides the toolbar view and does not touch the activity's action bar.
     */
    public void hideActionBar(View view) {
        Toolbar toolbar = view.findViewById(R.id.telrarex_toolbar);

        if (toolbar != null) {
            toolbar.setVisibility(View.GONE);
        }

    }

    @Override
    public void onAttach(@NonNull Context context) {
        // Runs on each attach, so the user object reflects what preferences hold at that time.
        consumerAppDTO = getUserData();
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Makes this layout's toolbar the activity's action bar. It does nothing if the layout has no
     * telrarex_toolbar, and throws if no action bar results.
     */
    public void setActionBarTitle(View view, String title) {
        // Find the Toolbar in your fragment's layout
        Toolbar toolbar = view.findViewById(R.id.telrarex_toolbar);

        if (toolbar != null) {
            // Set the Toolbar as the ActionBar
            ((AppCompatActivity) requireActivity()).setSupportActionBar(toolbar);

            // Show the title on the ActionBar
            ActionBar supportActionBar = ((AppCompatActivity) requireActivity()).getSupportActionBar();
            Objects.requireNonNull(supportActionBar);
            supportActionBar.setTitle(title);
        }
    }

    /**
     * Saves to preferences first and then updates the cache, so getCustomerDetails returns this
     * same object without reading again.
     */
    public void setCustomerDetails(CustomerDetailsResponseData details){
        TelrarexSharedPreferenceHelper.getInstance(getContext()).addCustomerDetailsObj("CUSTOMER_DETAILS_KEY", details);
        this.customerDetails = details;
    }


    /**
     * Does nothing here. Subclasses override it to get the tapped button's text.
     */
    protected void setQuickAmountValue(String amount) {
    }

    /**
     * Each listener reads its button's text at tap time, so a tap on button 3 after
     * setQuickRechargeOptions passes "1500".
     */
    public void setQuickRechargeListeners() {
        if (quickRecharge1Button != null) {
            quickRecharge1Button.setOnClickListener(v -> TelrarexBaseFragment.this.setQuickAmountValue(TelrarexBaseFragment.this.quickRecharge1Button.getText().toString()));
        }
        if (quickRecharge2Button != null) {
            quickRecharge2Button.setOnClickListener(v -> TelrarexBaseFragment.this.setQuickAmountValue(TelrarexBaseFragment.this.quickRecharge2Button.getText().toString()));
        }
        if (quickRecharge3Button != null) {
            quickRecharge3Button.setOnClickListener(v -> TelrarexBaseFragment.this.setQuickAmountValue(TelrarexBaseFragment.this.quickRecharge3Button.getText().toString()));
        }
        if (quickRecharge4Button != null) {
            quickRecharge4Button.setOnClickListener(v -> TelrarexBaseFragment.this.setQuickAmountValue(TelrarexBaseFragment.this.quickRecharge4Button.getText().toString()));
        }
        if (quickRecharge5Button != null) {
            quickRecharge5Button.setOnClickListener(v -> TelrarexBaseFragment.this.setQuickAmountValue(TelrarexBaseFragment.this.quickRecharge5Button.getText().toString()));
        }
        if (quickRecharge6Button != null) {
            quickRecharge6Button.setOnClickListener(v -> TelrarexBaseFragment.this.setQuickAmountValue(TelrarexBaseFragment.this.quickRecharge6Button.getText().toString()));
        }
    }

    /**
     * Each button gets its amount as text. "0" disables the button after setting the text, and
     * null or empty disables it with its old text kept. Nothing here enables a button again.
     */
    public void setQuickRechargeOptions() {

        // Fixed quick recharge amounts
        ConsumerQuickRechargeSettings quickRechargeOptions = new ConsumerQuickRechargeSettings();
        quickRechargeOptions.setAmount1("500");
        quickRechargeOptions.setAmount2("1000");
        quickRechargeOptions.setAmount3("1500");
        quickRechargeOptions.setAmount4("2000");
        quickRechargeOptions.setAmount5("2500");
        quickRechargeOptions.setAmount6("3000");


        if (quickRechargeOptions.getAmount1() != null && !quickRechargeOptions.getAmount1().isEmpty()) {
            quickRecharge1Button.setText(quickRechargeOptions.getAmount1());
            if (quickRechargeOptions.getAmount1().equalsIgnoreCase("0"))
                quickRecharge1Button.setEnabled(false);
        } else {
            quickRecharge1Button.setEnabled(false);
        }

        if (quickRechargeOptions.getAmount2() != null && !quickRechargeOptions.getAmount2().isEmpty()) {
            quickRecharge2Button.setText(quickRechargeOptions.getAmount2());
            if (quickRechargeOptions.getAmount2().equalsIgnoreCase("0"))
                quickRecharge2Button.setEnabled(false);
        } else {
            quickRecharge2Button.setEnabled(false);
        }

        if (quickRechargeOptions.getAmount3() != null && !quickRechargeOptions.getAmount3().isEmpty()) {
            quickRecharge3Button.setText(quickRechargeOptions.getAmount3());
            if (quickRechargeOptions.getAmount3().equalsIgnoreCase("0"))
                quickRecharge3Button.setEnabled(false);
        } else {
            quickRecharge3Button.setEnabled(false);
        }

        if (quickRechargeOptions.getAmount4() != null && !quickRechargeOptions.getAmount4().isEmpty()) {
            quickRecharge4Button.setText(quickRechargeOptions.getAmount4());
            if (quickRechargeOptions.getAmount4().equalsIgnoreCase("0"))
                quickRecharge4Button.setEnabled(false);
        } else {
            quickRecharge4Button.setEnabled(false);
        }

        if (quickRechargeOptions.getAmount5() != null && !quickRechargeOptions.getAmount5().isEmpty()) {
            quickRecharge5Button.setText(quickRechargeOptions.getAmount5());
            if (quickRechargeOptions.getAmount5().equalsIgnoreCase("0"))
                quickRecharge5Button.setEnabled(false);
        } else {
            quickRecharge5Button.setEnabled(false);
        }

        if (quickRechargeOptions.getAmount6() != null && !quickRechargeOptions.getAmount6().isEmpty()) {
            quickRecharge6Button.setText(quickRechargeOptions.getAmount6());
            if (quickRechargeOptions.getAmount6().equalsIgnoreCase("0"))
                quickRecharge6Button.setEnabled(false);
        } else {
            quickRecharge6Button.setEnabled(false);
        }

    }

    /**
     * Empties the field when its whole text is a single "0" or starts with ".". For example "0"
     * and ".5" are cleared and "10" is kept, and deleting the "1" from "10" leaves "0", which is
     * then cleared.
     */
    public void setWatcher(TextView tvAmount) {
        tvAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (((s.toString().length() == 1 && s.toString().startsWith("0")) || (s.toString().startsWith(".")))) {
                    // Clearing calls this watcher again with empty text, which matches neither
                    // test, so it does not loop.
                    s.clear();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    /**
     * With null details only a retry toast appears. Otherwise the bundle carries the recharge
     * amount, the bill amount, the payment type and the details as a Serializable.
     */
    public void showPaymentOptions(CustomerDetailsResponseData customerDetails, String amount, int paymentTypeValue) {
        if (customerDetails != null) {

            Bundle dataBundle = new Bundle();
            dataBundle.putString("RECHARGE_AMOUNT", amount);
            dataBundle.putString("BILL_AMOUNT", customerDetails.billamount);
            dataBundle.putInt("PAYMENT_TYPE_VALUE", paymentTypeValue);

            dataBundle.putSerializable("CONSUMER_INFO_RESPONSE", customerDetails);

            FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // The pop is queued before the commit below, so the entries up to and including
            // "reg_user_b" are removed before the replace runs.
            fragmentManager.popBackStack("reg_user_b", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            TelrarexPaymentOptionsFragment fragment = new TelrarexPaymentOptionsFragment();
            fragment.setArguments(dataBundle);
            // Puts the payment fragment into online_container and records the change on the back
            // stack, so Back returns to the previous content.
            fragmentTransaction.replace(R.id.online_container, fragment);
            fragmentTransaction.addToBackStack(null);
            // Commits even after state is saved; such a commit can be lost if the activity is
            // restored.
            fragmentTransaction.commitAllowingStateLoss();

        } else {
            Toast.makeText(getActivity(), getStringValue(R.string.msg_please_try_again), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Formats chart values with at most three decimals, no trailing zeros and no grouping. For
     * example 12.5f gives "12.5", 3.14159f gives "3.142" and 0.25f gives ".25", since no integer
     * digit is required.
     */
    public static class customValueFormatter extends ValueFormatter {
        private final DecimalFormat mFormat;

        customValueFormatter() {
            // The count of "#" signs does not cap the integer part, so 123456.7 prints as
            // "123456.7".
            mFormat = new DecimalFormat("#####.###");
        }

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            return mFormat.format(value);
        }
    }
}
