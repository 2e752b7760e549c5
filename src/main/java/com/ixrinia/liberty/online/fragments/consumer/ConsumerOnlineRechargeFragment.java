/*
 * Lets a consumer pick a recharge amount, either by typing it or by tapping one of six preset
 * buttons, and then opens the payment-options screen with that amount. onCreateView finds the
 * views and reads the default consumer session. It fills the preset buttons from stored
 * quick-recharge settings, wires their listeners, sets up the vend-limit info icon and footer, and
 * shows a pending-transaction card when the session has one. Every amount path stores the value in
 * rechargeAmount and calls showPaymentOptions. That method re-reads the session, parses its
 * payment gateway JSON and swaps in SumoPaymentOptionsFragment only when at least one gateway
 * exists. The pending-transaction link instead replaces the container with the history screen on
 * its buy-token tab.
 */
package com.ixrinia.liberty.online.fragments.consumer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.dto.PaymentGatewayInfo;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerQuickRechargeSettings;

import java.util.List;
import java.util.Objects;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link ConsumerOnlineRechargeFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link ConsumerOnlineRechargeFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ConsumerOnlineRechargeFragment extends Fragment {
    //******************************** Instance Variables ********************************************
    private static ConsumerAppDTO consumerAppDTO;
    /**
     * Static, so all instances share it; holds the last chosen amount as text, which
     * showPaymentOptions puts in the bundle.
     */
    private static String rechargeAmount;
    /**
     * Typed amount; the pay button proceeds only when it is non-empty and passes the text on
     * unchanged.
     */
    private EditText textAmount;
    private TextView lastConnectedDeviceText;
    /**
     * Shows the session's high currency symbol next to the preset buttons.
     */
    private TextView quickRechargeCurrencyTextView;
    private OnFragmentInteractionListener mListener;
    /**
     * Six preset buttons whose labels come from the quick-recharge settings; a tapped button's
     * label text becomes the amount.
     */
    private Button quickRecharge1Button;
    private Button quickRecharge2Button;
    private Button quickRecharge3Button;
    private Button quickRecharge4Button;
    private Button quickRecharge5Button;
    private Button quickRecharge6Button;

    //******************************** Private Methods *************************************************
    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment ConsumerOnlineRechargeFragment.
     */
    public static ConsumerOnlineRechargeFragment newInstance() {
        return new ConsumerOnlineRechargeFragment();
    }

    /**
     * A failure here is logged and any open progress message is dismissed; the exception does not
     * propagate.
     */
    private void setFooterInformation() {
        try {
            lastConnectedDeviceText.setText(Shared.getLastConnectedDevice());
        }
        catch (Exception ex) {
            Shared.dismissProgressMessage(getContext());
            ex.printStackTrace();
            Utils.LogException(ex);
        }
    }

    /**
     * Needs consumerAppDTO set and the views found first, since its first step dereferences both.
     * Each listener reads its button's label at tap time, so the value set by
     * setQuickRechargeOptions is used. For example, a button showing "50" sets rechargeAmount to
     * "50" and opens payment options. Buttons disabled by setQuickRechargeOptions receive no
     * clicks.
     */
    private void setQuickRechargeListeners() {
        //Set quick recharge currency
        quickRechargeCurrencyTextView.setText(consumerAppDTO.highCurrencySymbol);
        if (quickRecharge1Button != null) {
            quickRecharge1Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reading the text at click time, not when wiring, picks up whatever label the
                    // settings applied.
                    rechargeAmount = quickRecharge1Button.getText().toString();
                    showPaymentOptions();
                }
            });
        }
        if (quickRecharge2Button != null) {
            quickRecharge2Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rechargeAmount = quickRecharge2Button.getText().toString();
                    showPaymentOptions();
                }
            });
        }
        if (quickRecharge3Button != null) {
            quickRecharge3Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rechargeAmount = quickRecharge3Button.getText().toString();
                    showPaymentOptions();
                }
            });
        }
        if (quickRecharge4Button != null) {
            quickRecharge4Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rechargeAmount = quickRecharge4Button.getText().toString();
                    showPaymentOptions();
                }
            });
        }
        if (quickRecharge5Button != null) {
            quickRecharge5Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rechargeAmount = quickRecharge5Button.getText().toString();
                    showPaymentOptions();
                }
            });
        }
        if (quickRecharge6Button != null) {
            quickRecharge6Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rechargeAmount = quickRecharge6Button.getText().toString();
                    showPaymentOptions();
                }
            });
        }
    }

    //Set quick recharge options
    private void setQuickRechargeOptions() {
        // Settings are looked up by the session's app registration id. With no settings the method
        // returns early, so all six buttons keep their layout text and enabled state.
        ConsumerQuickRechargeSettings consumerQuickRechargeSettings = AppController.GetConsumerQuickRechargeOptions(consumerAppDTO.appRegistrationId);
        if (consumerQuickRechargeSettings == null)
            return;
        // Rule for each slot: a null or empty amount disables the button and keeps its layout
        // text, and "0" is shown but disabled. For example, amount1 "100" gives an enabled "100",
        // amount2 "0" gives a disabled "0", and amount3 null gives a disabled button.
        if (consumerQuickRechargeSettings.getAmount1() != null && !consumerQuickRechargeSettings.getAmount1().isEmpty()) {
            quickRecharge1Button.setText(consumerQuickRechargeSettings.getAmount1());
            if (consumerQuickRechargeSettings.getAmount1().equalsIgnoreCase("0")) {
                quickRecharge1Button.setEnabled(false);
            }
        }
        else {
            quickRecharge1Button.setEnabled(false);
        }
        if (consumerQuickRechargeSettings.getAmount2() != null && !consumerQuickRechargeSettings.getAmount2().isEmpty()) {
            quickRecharge2Button.setText(consumerQuickRechargeSettings.getAmount2());
            if (consumerQuickRechargeSettings.getAmount2().equalsIgnoreCase("0")) {
                quickRecharge2Button.setEnabled(false);
            }
        }
        else {
            quickRecharge2Button.setEnabled(false);
        }
        if (consumerQuickRechargeSettings.getAmount3() != null && !consumerQuickRechargeSettings.getAmount3().isEmpty()) {
            quickRecharge3Button.setText(consumerQuickRechargeSettings.getAmount3());
            if (consumerQuickRechargeSettings.getAmount3().equalsIgnoreCase("0")) {
                quickRecharge3Button.setEnabled(false);
            }
        }
        else {
            quickRecharge3Button.setEnabled(false);
        }
        if (consumerQuickRechargeSettings.getAmount4() != null && !consumerQuickRechargeSettings.getAmount4().isEmpty()) {
            quickRecharge4Button.setText(consumerQuickRechargeSettings.getAmount4());
            if (consumerQuickRechargeSettings.getAmount4().equalsIgnoreCase("0")) {
                quickRecharge4Button.setEnabled(false);
            }
        }
        else {
            quickRecharge4Button.setEnabled(false);
        }
        if (consumerQuickRechargeSettings.getAmount5() != null && !consumerQuickRechargeSettings.getAmount5().isEmpty()) {
            quickRecharge5Button.setText(consumerQuickRechargeSettings.getAmount5());
            if (consumerQuickRechargeSettings.getAmount5().equalsIgnoreCase("0")) {
                quickRecharge5Button.setEnabled(false);
            }
        }
        else {
            quickRecharge5Button.setEnabled(false);
        }
        if (consumerQuickRechargeSettings.getAmount6() != null && !consumerQuickRechargeSettings.getAmount6().isEmpty()) {
            quickRecharge6Button.setText(consumerQuickRechargeSettings.getAmount6());
            if (consumerQuickRechargeSettings.getAmount6().equalsIgnoreCase("0")) {
                quickRecharge6Button.setEnabled(false);
            }
        }
        else {
            quickRecharge6Button.setEnabled(false);
        }
    }

    /**
     * Opens the history screen, passing the buy-token tab as its enum name under
     * TARGET_FRAGMENT_ID. It replaces the container without adding a back-stack entry.
     */
    private void showPaymentHistoryFragment() {
        Bundle bundle = new Bundle();
        bundle.putString("TARGET_FRAGMENT_ID", Enums.ConsumerHistoryTab.BuyTokenHistory.toString());
        Fragment fragment = ConsumerHistoryFragment.newInstance();
        fragment.setArguments(bundle);
        FragmentActivity activity = getActivity();
        // Throws NullPointerException here when the fragment has no activity, before any
        // transaction is started.
        Objects.requireNonNull(activity);
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.online_container, fragment);
        transaction.commit();
    }

    /**
     * gatewayAdded becomes true only when a logged-in user exists, the session's gateway JSON is
     * non-null and it parses to a non-empty list. For example, "[]" parses to an empty list and
     * shows the no-gateway dialog. A malformed string makes Gson throw, and this method does not
     * catch that.
     */
    private void showPaymentOptions()  {
        //Select the available payment options
        Fragment fragment;
        Bundle bundle;
        List<PaymentGatewayInfo> paymentGateways;
        boolean gatewayAdded = false;
        //Check payment gateway availability
        if(BaseSessionActivity.getLoggedInUserInfo() != null) {
            // Re-reads the session at payment time and overwrites the shared static field with it.
            consumerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();
            if (consumerAppDTO.paymentGatewayDetails != null) {
                //Convert from json to object
                paymentGateways = new Gson().fromJson(consumerAppDTO.paymentGatewayDetails, new TypeToken<List<PaymentGatewayInfo>>() {}.getType());
                if (paymentGateways != null && paymentGateways.size() > 0)
                    gatewayAdded = true;
            }
        }
        if (!gatewayAdded) { //Show dialog
            Shared.showAlertDialog(getContext(), getString(R.string.no_payment_gateway_configured));
        }
        else {
            bundle = new Bundle();
            // The amount is passed as the raw string chosen by the user or read from a preset
            // label.
            bundle.putString("RECHARGE_AMOUNT", rechargeAmount);
            fragment = new SumoPaymentOptionsFragment();
            fragment.setArguments(bundle);
            FragmentActivity activity = getActivity();
            Objects.requireNonNull(activity);
            // Replaces the container content with the payment-options fragment under the tag
            // "dialog", with no back-stack entry.
            activity.getSupportFragmentManager().beginTransaction().replace(R.id.online_container, fragment, "dialog").commit();
        }
    }


    //******************************** Lifecycle Callbacks ********************************************

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails at attach time.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Forwards a title to the host and does nothing after detach.
     */
    public void onButtonPressed(String title) {
        if (mListener != null) {
            mListener.onFragmentInteraction(title);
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
        View view = inflater.inflate(R.layout.fragment_online_recharge, container, false);
        if (mListener != null) {
            // Reports the buy-token title before the views are set up.
            mListener.onFragmentInteraction(getString(R.string.title_buy_token));
        }
        CardView pendingTransactionCard = view.findViewById(R.id.card_pending_transaction);
        TextView targetCurrencyLabel = view.findViewById(R.id.label_currency);
        textAmount = view.findViewById(R.id.input_amount);
        Button payButton = view.findViewById(R.id.btn_online_pay);
        TextView pendingTransactionTab = view.findViewById(R.id.link_view_pending_transaction);
        lastConnectedDeviceText = view.findViewById(R.id.text_last_connected_device);
        ImageView vendLimitInfoImageView = view.findViewById(R.id.iv_vend_limit_info);
        quickRechargeCurrencyTextView = view.findViewById(R.id.text_view_high_currency_symbol);
        quickRecharge1Button = view.findViewById(R.id.btn_recharge_1);
        quickRecharge2Button = view.findViewById(R.id.btn_recharge_2);
        quickRecharge3Button = view.findViewById(R.id.btn_recharge_3);
        quickRecharge4Button = view.findViewById(R.id.btn_recharge_4);
        quickRecharge5Button = view.findViewById(R.id.btn_recharge_5);
        quickRecharge6Button = view.findViewById(R.id.btn_recharge_6);

        //Set view values
        if(BaseSessionActivity.getLoggedInUserInfo() != null) {
            consumerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();
            //Set target currency
            targetCurrencyLabel.setText(consumerAppDTO.getCurrencyFor(Enums.AmountType.VendUtrn));
            //Display vend limit messages
            if (consumerAppDTO.appVendAmountInfoDTO != null) {
                vendLimitInfoImageView.setVisibility(View.VISIBLE);
                vendLimitInfoImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Shared.displayNumericRangeInfoPrompt(getContext(), consumerAppDTO.appVendAmountInfoDTO);
                    }
                });
            }
            else {
                vendLimitInfoImageView.setVisibility(View.GONE);
            }
            //Set up quick recharge cards
            setQuickRechargeOptions();
            setQuickRechargeListeners();
            //Set footer information
            setFooterInformation();
        }
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only emptiness is checked here; any other text is passed on as typed, and the
                // network is checked before payment options open.
                if (!textAmount.getText().toString().isEmpty()) {
                    // Clears an earlier empty-amount error once text is present.
                    textAmount.setError(null);
                    rechargeAmount = textAmount.getText().toString();
                    if (Utils.isNetworkAvailable(getContext())) {
                        showPaymentOptions();
                    }
                    else {
                        Shared.showAlertDialog(getContext(), getString(R.string.noInternet));
                    }
                }
                else {
                    textAmount.setError(getString(R.string.emptyAmount));
                }
            }
        });
        pendingTransactionTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPaymentHistoryFragment();
            }
        });
        //Show pending transaction card
        if (BaseSessionActivity.getLoggedInUserInfo() != null && AppController.IsPendingOnlineTransactionForSpecificSession(consumerAppDTO.appRegistrationId)) {
            pendingTransactionCard.setVisibility(View.VISIBLE);
        }
        else {
            pendingTransactionCard.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference stops a detached fragment from calling into the old activity.
        mListener = null;
    }

    //******************************** Nested/Inner Types *********************************************

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */

    public interface OnFragmentInteractionListener {
        /**
         * Receives the title text the fragment wants the host to display.
         */
        void onFragmentInteraction(String title);
    }
}
