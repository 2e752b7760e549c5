/*
 * Shows a recharge summary for one consumer and lets the user pick a payment gateway and pay. On
 * view creation it reads the amount and the serialized customer details from its arguments into
 * the labels, then requests the gateway list. The reply fills the radio group, preselects the
 * first entry and reveals the group and the Pay button. Pay sends a recharge transaction request,
 * and its callback launches BillDeskViewActivity or CCAvneueViewActivity for the chosen gateway
 * under request code 1007 or 1006. onActivityResult sends the returned JSON as a transaction
 * lookup, and that reply replaces the container with the result fragment.
 */
package com.ixrinia.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.ixrinia.R;
import com.ixrinia.billdeskweb.BillDeskViewActivity;
import com.ixrinia.ccavenuesdk.CCAvneueViewActivity;
import com.ixrinia.utility.Components;
import com.ixrinia.webAPI.AppController;
import com.ixrinia.webAPI.interfaces.IAnonymousCallback;
import com.ixrinia.webAPI.model.CitizenInfoDataRequest;
import com.ixrinia.webAPI.model.CitizenInfoDataResponse;
import com.ixrinia.webAPI.model.CitizenInfoRequest;
import com.ixrinia.webAPI.model.CitizenInfoResponse;
import com.ixrinia.webAPI.model.CustomerDetailsResponseData;
import com.ixrinia.webAPI.model.GuestRechargePaymentDataResponse;
import com.ixrinia.webAPI.model.GuestRechargeTransactionAndPaymentData;
import com.ixrinia.webAPI.model.GuestRechargeTransactionAndPaymentRequest;
import com.ixrinia.webAPI.model.SpecificTransRequest;
import com.ixrinia.webAPI.model.SpecificTransResponse;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TelrarexPaymentOptionsFragment extends Fragment {

    /**
     * Labels filled from CONSUMER_INFO_RESPONSE in setBundleValue; they must be found before that
     * call or setText would be called on null.
     */
    private TextView tvAmount, k_number, meter_number, current_balance, cust_name;
    private Button buttonPay;
    private RadioGroup radioGroupPG;

    /**
     * Holds the id of the checked radio button, which is the gateway id from the server;
     * guestRecharge compares it with CCAVENUE and BILLDESK, so an id matching neither launches no
     * activity.
     */
    private int selectedPaymentGatewayId;
    /**
     * Keyed by gateway id so that duplicate ids in a reply get only one button; recreated on each
     * non-empty reply.
     */
    private Map<Integer, CitizenInfoDataResponse> guestPaymentGatewayDetailsDictionary;
    /**
     * Static, so getBundle returns the arguments last set by any instance, and they remain after
     * this fragment is gone.
     */
    private static Bundle _arg;

    /**
     * Amount as text; it must parse as an int when Pay is clicked, so "500" works while "500.5"
     * throws NumberFormatException inside the click handler.
     */
    private String rechargeAmount;

    private final int CCAVENUE = 6;
    private final int BILLDESK = 7;
    CustomerDetailsResponseData customerDetails;

    /**
     * The button id is the gateway id, so the checked id read back later is also the payment mode
     * id sent with the recharge.
     */
    private RadioButton AddPaymentGatewayRadioButton(String name, int id) {
        RadioButton radioButton = new RadioButton(getActivity());
        radioButton.setId(id);
        radioButton.setText(name);
        radioButton.setTextSize(14);
        radioButton.setPadding(12, 0, 0, 0);
        return radioButton;
    }

    public TelrarexPaymentOptionsFragment() {
        // Required empty public constructor
    }

    /**
     * Exceptions while building the list are printed and swallowed, which can leave the group and
     * the Pay button hidden.
     */
    private final IAnonymousCallback<Void, CitizenInfoResponse> getPaymentGatewayList = (response) -> {
        try {
            ShowAvailablePaymentType(response.getData());
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    };


    private void Cancel() {

        // Pops at once so the previous screen is back before the click handler returns.
        getActivity().getSupportFragmentManager().popBackStackImmediate();

    }

    private void ShowAvailablePaymentType(List<CitizenInfoDataResponse> citizenInfoDataResponseList) {
        // A null or empty list leaves the radio group and the Pay button hidden, so no payment can
        // start.
        if (citizenInfoDataResponseList != null && citizenInfoDataResponseList.size() > 0) {
            guestPaymentGatewayDetailsDictionary = new HashMap<>();
            for (int i = 0; i < citizenInfoDataResponseList.size(); i++) {
                // Example: ids 6, 7, 6 give two buttons, and the second 6 is skipped.
                if (!guestPaymentGatewayDetailsDictionary.containsKey(citizenInfoDataResponseList.get(i).getId())) {
                    guestPaymentGatewayDetailsDictionary.put(citizenInfoDataResponseList.get(i).getId(), citizenInfoDataResponseList.get(i));
                    radioGroupPG.addView(AddPaymentGatewayRadioButton(citizenInfoDataResponseList.get(i).getName(), citizenInfoDataResponseList.get(i).getId()));
                }
            }
            // Checking the first button and setting the selection directly lets Pay work without a
            // user choice; with ids 6 and 7, 6 is preselected.
            if (radioGroupPG.getChildAt(0) != null && radioGroupPG.getChildCount() > 0) {
                ((RadioButton) radioGroupPG.getChildAt(0)).setChecked(true);
                selectedPaymentGatewayId = radioGroupPG.getChildAt(0).getId();
            }
            radioGroupPG.setVisibility(View.VISIBLE);
            buttonPay.setVisibility(View.VISIBLE);
        }
    }

    private void fetchCitizenInfo() {
        CitizenInfoRequest citizenInfoRequest = new CitizenInfoRequest();
        CitizenInfoDataRequest citizenInfoDataRequest = new CitizenInfoDataRequest();
        // Group and reference ids choose which list the server returns; the reply arrives in
        // getPaymentGatewayList.
        citizenInfoDataRequest.setGroupId(3);
        citizenInfoDataRequest.setRefGroupId(5);
        citizenInfoRequest.setData(citizenInfoDataRequest);
        AppController.getCitizenInfo(getActivity(), citizenInfoRequest, getPaymentGatewayList);
    }

    /**
     * Creates a new instance of this fragment.
     */
    public static TelrarexPaymentOptionsFragment newInstance() {
        TelrarexPaymentOptionsFragment fragment = new TelrarexPaymentOptionsFragment();
        return fragment;
    }


    private void openFragment(Bundle data) {
        Fragment fragment = new TelrarexGuestPaymentResultFragment();
        fragment.setArguments(data);
        // Replaces rather than adds, so this fragment's view leaves online_container.
        requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.online_container, fragment).commit();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void ProcessCCAvenueResponse(String ccavenueStatusResponse, String orderId, String data) {
        if (ccavenueStatusResponse.equals("Success")) {

        } else {

        }
    }

    /**
     * Only the first data element is used. If it is missing, the retry alert shows and Pay is
     * enabled again. Request codes 1007 and 1006 must match the
     * ones checked in onActivityResult.
     */
    private final IAnonymousCallback<Void, GuestRechargePaymentDataResponse> guestRecharge = (response) -> {
        try {
            // The BillDesk branch passes the full target URL as BillUrl, while the CCAvenue branch
            // strips the "?command=initiateTransaction" suffix first and also sets
            // Telrarex_linking.
            if (selectedPaymentGatewayId == BILLDESK) {
                Intent intent4 = new Intent(getActivity(), BillDeskViewActivity.class);
                intent4.putExtra("enc_val", response.getData().get(0).getPgRequest());
                intent4.putExtra("BillUrl", response.getData().get(0).getRequestTargetUrl());
                intent4.putExtra("amount", String.valueOf(response.getData().get(0).getAmount()));
                startActivityForResult(intent4, 1007);
            } else if (selectedPaymentGatewayId == CCAVENUE) {
                String name = response.getData().get(0).getRequestTargetUrl().replace("?command=initiateTransaction", "");
                Intent intent5 = new Intent(getContext(), CCAvneueViewActivity.class);
                intent5.putExtra("access_code", response.getData().get(0).getAccessCode());
                intent5.putExtra("Telrarex_linking", true);
                intent5.putExtra("access_code", response.getData().get(0).getAccessCode());
                intent5.putExtra("enc_val", response.getData().get(0).getPgRequest());
                intent5.putExtra("BillUrl", name);
                intent5.putExtra("amount", String.valueOf(response.getData().get(0).getAmount()));
                startActivityForResult(intent5, 1006);
            }
            // Undoes the disable done by the click handler whether or not a gateway matched.
            buttonPay.setEnabled(true);
        } catch (Exception ex) {
            buttonPay.setEnabled(true);
            Components.showAlertDialog(getContext(), getString(R.string.msg_please_try_again));
            ex.printStackTrace();
        }
        return null;
    };


    private final IAnonymousCallback<Void, SpecificTransResponse> responseCallBack = (data) -> {
        try {
            // Uses the activity's framework fragment manager, not the support manager that
            // openFragment uses.
            getActivity().getFragmentManager().popBackStack();
            Bundle bundle = new Bundle();
            // With no data an empty bundle is still passed, so the result fragment opens without
            // SPECIFICTRANS_RESPONSE.
            if (data != null && data.getData() != null && !data.getData().isEmpty()) {
                bundle.putSerializable("SPECIFICTRANS_RESPONSE", (Serializable) data.getData().get(0));
            }
            openFragment(bundle);

        } catch (Exception ex) {

            ex.printStackTrace();
        }
        return null;
    };

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Cancelled or data-less results are ignored, leaving the user on this screen.
        if (data != null && resultCode == Activity.RESULT_OK) {
            String paymentJsonPostData;
            // Both request codes hand back a JSON_RESPONSE extra, which is parsed into a
            // SpecificTransRequest and sent to the lookup, whose reply goes to responseCallBack.
            if (requestCode == 1007) {
                String paymentBillDeskStatusResponse = data.getStringExtra("INTENT_BILLDESK_PAYMENT_STATUS_RESPONSE");
                paymentJsonPostData = data.getStringExtra("JSON_RESPONSE");
                SpecificTransRequest specificTransRequest = new Gson().fromJson(paymentJsonPostData, SpecificTransRequest.class);
                AppController.getSpecificTransController(getActivity(), specificTransRequest, responseCallBack);
            } else if (requestCode == 1006) {
                String ccAVenueStatusResponse = data.getStringExtra("INTENT_CCAVENUE_STATUS_RESPONSE");
                paymentJsonPostData = data.getStringExtra("JSON_RESPONSE");
                SpecificTransRequest specificTransRequest = new Gson().fromJson(paymentJsonPostData, SpecificTransRequest.class);
                AppController.getSpecificTransController(getActivity(), specificTransRequest, responseCallBack);
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_guest_payment_options_sumo, container, false);
        tvAmount = view.findViewById(R.id.tvAmount);
        k_number = view.findViewById(R.id.tv_k_number);
        meter_number = view.findViewById(R.id.tv_meter_number);
        current_balance = view.findViewById(R.id.tv_current_Balance);
        cust_name = view.findViewById(R.id.tv_consumer_name);

        radioGroupPG = view.findViewById(R.id.radioGroupPG);
        buttonPay = view.findViewById(R.id.btnPay);
        final TextView cancel = view.findViewById(R.id.link_cancel);
        radioGroupPG.setVisibility(View.GONE);
        buttonPay.setVisibility(View.GONE);

        // requireArguments throws if the fragment has no arguments, as after newInstance alone; a
        // missing RECHARGE_AMOUNT gives null, and isEmpty then throws.
        rechargeAmount = requireArguments().getString("RECHARGE_AMOUNT");
        if (!rechargeAmount.isEmpty()) {
            // Example: "500" is shown as "₹ 500".
            tvAmount.setText("\u20B9 " + rechargeAmount);
        }
        // Reads RECHARGE_AMOUNT again and loads CONSUMER_INFO_RESPONSE; it must run after the
        // views above are found.
        setBundle(getArguments());
        fetchCitizenInfo();

        buttonPay.setOnClickListener(v -> {
            GuestRechargeTransactionAndPaymentRequest guestRechargeTransactionAndPaymentRequest = new GuestRechargeTransactionAndPaymentRequest();
            GuestRechargeTransactionAndPaymentData guestRechargeTransactionAndPaymentData = new GuestRechargeTransactionAndPaymentData();
            // customerDetails must have come in the arguments; the request is built from it, the
            // amount and the current gateway id.
            guestRechargeTransactionAndPaymentData.setkNumber(customerDetails.consumerno);
            guestRechargeTransactionAndPaymentData.setConsumerName(customerDetails.name);
            guestRechargeTransactionAndPaymentData.setAmount(Integer.parseInt(rechargeAmount));
            guestRechargeTransactionAndPaymentData.setTenantId(1);
            guestRechargeTransactionAndPaymentData.setPaymentCategoryId(5);
            guestRechargeTransactionAndPaymentData.setPaymentModeId(selectedPaymentGatewayId);
            guestRechargeTransactionAndPaymentRequest.setData(guestRechargeTransactionAndPaymentData);

            AppController.guestRechargeTransactionAndPayment(getActivity(), guestRechargeTransactionAndPaymentRequest, guestRecharge);
            // Disabled once the call is made so it cannot be repeated until guestRecharge enables
            // it again.
            buttonPay.setEnabled(false);
        });

        radioGroupPG.setOnCheckedChangeListener((group, checkedId) -> {
            // findViewById on the group returns the checked button, so this equals checkedId.
            selectedPaymentGatewayId = radioGroupPG.findViewById(checkedId).getId();
        });


        cancel.setOnClickListener(v -> Cancel());

        view.setFocusableInTouchMode(true);
        view.requestFocus();
        // Consumes the back key while this view has focus, so only the cancel link leaves the
        // screen this way.
        view.setOnKeyListener((v, keyCode, event) -> {

            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return true;
            }
            return false;
        });
        return view;
    }

    public static Bundle getBundle() {
        return _arg;
    }

    private void setBundle(Bundle bundle) {
        _arg = bundle;
        setBundleValue(bundle);
    }

    private void setBundleValue(Bundle bundle) {

        if (bundle != null) {
            // Overwrites the value read in onCreateView from the same key.
            rechargeAmount = bundle.getString("RECHARGE_AMOUNT");
            customerDetails = (CustomerDetailsResponseData) bundle.getSerializable("CONSUMER_INFO_RESPONSE");
            if (customerDetails != null) {
                cust_name.setText(customerDetails.name);
                meter_number.setText(customerDetails.meterno);
                k_number.setText(customerDetails.consumerno);
                // Example: a balance of 120 is shown as "₹ 120".
                String balAmt = "\u20B9 " + customerDetails.currentbalance;
                current_balance.setText(balAmt);
            }
        }
    }

}
