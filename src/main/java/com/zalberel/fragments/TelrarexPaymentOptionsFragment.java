/*
 * Shows the consumer's details and the amount due, lets the user pick one payment gateway, and
 * hands the payment to that gateway's web activity. On view creation the arguments fill the
 * consumer fields, and the controller delivers the gateway list, which becomes ordered radio
 * buttons. The pay button then posts a transaction request, and guestRecharge turns the reply into
 * a BillDesk or CCAvenue activity. The activity result returns through onActivityResult and is
 * parsed into a SpecificTransRequest. openPaymentFragment then either queries the transaction
 * through responseCallBack or moves on to PaymentProgressFragment. selectedPaymentGatewayId links
 * these steps: the checked radio button sets it, and it later picks both the activity and the
 * request code (1006 or 1007) that onActivityResult matches.
 */
package com.zalberel.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zalberel.R;
import com.zalberel.callbacks.TelrarexPaymentOptionsCallback;
import com.zalberel.controller.TelrarexPaymentOptionsController;
import com.zalberel.utility.AppConstants;
import com.zalberel.utility.Components;
import com.zalberel.utility.TelrarexEnums;
import com.zalberel.utility.TelrarexUtils;
import com.zalberel.webAPI.AppController;
import com.zalberel.webAPI.interfaces.TelrarexAnonymousCallback;
import com.zalberel.webAPI.model.CitizenInfoDataRequest;
import com.zalberel.webAPI.model.CitizenInfoDataResponse;
import com.zalberel.webAPI.model.CitizenInfoRequest;
import com.zalberel.webAPI.model.CitizenInfoResponse;
import com.zalberel.webAPI.model.CustomerDetailsResponseData;
import com.zalberel.webAPI.model.GuestRechargePaymentDataResponse;
import com.zalberel.webAPI.model.GuestRechargeTransactionAndPaymentRequest;
import com.zalberel.webAPI.model.PaymentRequest;
import com.zalberel.webAPI.model.SpecificTransData;
import com.zalberel.webAPI.model.SpecificTransRequest;
import com.zalberel.webAPI.model.SpecificTransResponse;
import com.ixrinia.billdeskweb.BillDeskViewActivity;
import com.ixrinia.ccavenuesdk.CCAvneueViewActivity;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class TelrarexPaymentOptionsFragment extends TelrarexBaseFragment {

    private TextView tvAmount;
    private TextView tv_label_amount;
    private RadioGroup radioGroupPG;
    private TextView link_cancel;
    private Button buttonPay;
    TelrarexPaymentOptionsController paymentController;
    CustomerDetailsResponseData customerDetails;
    private String rechargeAmount;
    /**
     * Static, so getBundle returns the arguments from the most recent onViewCreated of any
     * instance, and they stay after this fragment is gone.
     */
    private static Bundle savedArguments;
    private GuestRechargeTransactionAndPaymentRequest paymentRequest;
    /**
     * Gateway ids as they appear in the server list. The radio buttons use these ids as view ids,
     * so selectedPaymentGatewayId can be compared with them directly.
     */
    private final int CCAVENUE = 6;
    private final int BILLDESK = 7;
    /**
     * Keyed by gateway id. ShowAvailablePaymentType uses it to skip any later entry whose id was
     * already added, so each gateway gets one radio button.
     */
    private Map<Integer, CitizenInfoDataResponse> guestPaymentGatewayDetailsDictionary;
    private PaymentRequest data;
    /**
     * Holds the view id of the checked radio button, which is the gateway id. It stays 0 until the
     * list arrives, and 0 matches neither gateway in guestRecharge.
     */
    private int selectedPaymentGatewayId;
    private int paymentType;
    private TextView k_number;
    private TextView meter_number;
    private TextView current_balance;
    private TextView cust_name;
    private TextView label_current_Balance;
    private String billAmount;
    /**
     * True for an LT CT meter type or a credit meter. It is set in setBundleValue and decides
     * which amount goes in which field on screen.
     */
    private boolean isLTCT = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guest_payment_options_sumo, container, false);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tvAmount = view.findViewById(R.id.tvAmount);
        tv_label_amount = view.findViewById(R.id.tv_label_amount);
        k_number = view.findViewById(R.id.tv_k_number);
        meter_number = view.findViewById(R.id.tv_meter_number);
        current_balance = view.findViewById(R.id.tv_current_Balance);
        cust_name = view.findViewById(R.id.tv_consumer_name);
        radioGroupPG = view.findViewById(R.id.radioGroupPG);
        buttonPay = view.findViewById(R.id.btnPay);
        link_cancel = view.findViewById(R.id.link_cancel);
        paymentController = new TelrarexPaymentOptionsController(getActivity());

        // Both stay hidden until ShowAvailablePaymentType receives a non-empty list, so the user
        // cannot pay before there is a gateway to select.
        radioGroupPG.setVisibility(View.GONE);
        buttonPay.setVisibility(View.GONE);
        label_current_Balance = view.findViewById(R.id.label_current_Balance);
        rechargeAmount = requireArguments().getString("RECHARGE_AMOUNT");
        paymentType = requireArguments().getInt("PAYMENT_TYPE_VALUE", 0);

        setTitle();
        // This must run before the amount block below, because it sets billAmount, customerDetails
        // and isLTCT. It also re-reads rechargeAmount from the same key.
        setBundle(getArguments());


        if (rechargeAmount != null && !rechargeAmount.isEmpty()) {
            // For LT CT or credit meters the bill amount becomes the headline amount, and the
            // recharge amount replaces the balance that setBundleValue wrote. For example, bill
            // "1200" and recharge "500" show ₹ 1200 in tvAmount and ₹ 500 under "Payment amount
            // :".
            if (isLTCT && billAmount!=null && !billAmount.isEmpty()) {
                label_current_Balance.setText("Payment amount :");
                current_balance.setText(String.format("₹ %s", rechargeAmount));
                tvAmount.setText(String.format("₹ %s", billAmount));
            } else {
                tvAmount.setText(String.format("₹ %s", rechargeAmount));
            }
            // paymentType defaults to 0 when the argument is missing, which keeps the label from
            // the layout.
            if (paymentType != 0) {
                if (paymentType == TelrarexEnums.PaymentType.Recharge.getValue()) {
                    tv_label_amount.setText(R.string.label_recharge_amount);
                } else if (paymentType == TelrarexEnums.PaymentType.Debt.getValue()) {
                    tv_label_amount.setText(R.string.label_debt_amount);
                } else if (paymentType == TelrarexEnums.PaymentType.Bill.getValue()) {
                    tv_label_amount.setText(R.string.label_bill_amount);
                }
            }
        }
        // The controller hands the gateway list to fragmentCallback, which builds the radio
        // buttons.
        paymentController.handleTelrarexPaymentOptions(fragmentCallback);

        buttonPay.setOnClickListener(v -> {
            paymentRequest = new GuestRechargeTransactionAndPaymentRequest();
            data = new PaymentRequest();

            // customerDetails comes from the CONSUMER_INFO_RESPONSE argument read in
            // setBundleValue.
            data.setkNumber(customerDetails.consumerno);
            data.setConsumerName(customerDetails.name);

            if (rechargeAmount != null && !rechargeAmount.isEmpty()) {
                try {
                    // Decimals are truncated, not rounded, so "499.75" becomes 499. Text that does
                    // not parse, or no amount at all, sends 0.
                    double amount = Double.parseDouble(rechargeAmount);
                    int integerAmount = (int) amount;
                    data.setAmount(integerAmount);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    data.setAmount(0);
                }
            } else {
                data.setAmount(0);
            }
            data.versionNoAndroid = TelrarexUtils.getAppVersionNameForGR(getContext());
            data.setTenantId(1);
            data.setPaymentCategoryId(5);
            data.setPaymentType(paymentType);
            // This is the gateway id from the checked radio button; guestRecharge later reads the
            // same field to pick the web activity.
            data.setPaymentModeId(selectedPaymentGatewayId);
            paymentRequest.setData(data);

            // The reply arrives in the guestRecharge callback.
            AppController.guestRechargeTransactionAndPayment(getActivity(), paymentRequest, guestRecharge);
            // Blocks repeat taps while the request is in flight. It is re-enabled when
            // guestRecharge finishes.
            buttonPay.setEnabled(false);
        });

        radioGroupPG.setOnCheckedChangeListener((group, checkedId) -> {
            // findViewById on the checked id returns that same button, so this stores checkedId,
            // which is the gateway id set in AddPaymentGatewayRadioButton.
            selectedPaymentGatewayId = radioGroupPG.findViewById(checkedId).getId();
        });

        link_cancel.setOnClickListener(v -> {
            Cancel();
        });

        view.setFocusableInTouchMode(true);
        view.requestFocus();
        // Consumes the back key, so it does nothing while this view has focus. The cancel link is
        // the way out.
        view.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return true;
            }
            return false;
        });
    }

    /**
     * The gateway id doubles as the view id, which is how the check listener and guestRecharge
     * recover the chosen gateway.
     */
    private RadioButton AddPaymentGatewayRadioButton(String name, int id) {
        RadioButton rdButton = new RadioButton(getActivity());
        rdButton.setId(id);
        rdButton.setText(name);
        rdButton.setTextSize(14);
        rdButton.setPadding(12, 0, 0, 0);
        return rdButton;
    }


    /**
     * Pops the back stack at once, returning to the screen that added this fragment.
     */
    private void Cancel() {
        getActivity().getSupportFragmentManager().popBackStackImmediate();
    }

    /**
     * Builds one radio button per distinct gateway id and preselects the first. Null or empty
     * input leaves the group and the pay button hidden.
     */
    private void ShowAvailablePaymentType(List<CitizenInfoDataResponse> responseDataList) {
        if (responseDataList != null) {
            if (responseDataList.size() > 0) {
                Collections.sort(responseDataList, new Comparator<CitizenInfoDataResponse>() {
                    @Override
                    public int compare(CitizenInfoDataResponse o1, CitizenInfoDataResponse o2) {
                        return Integer.compare(o1.getId(), o2.getId());
                    }
                });
                // Final order is ascending id, then CCAvenue first and BillDesk right after it.
                // Example: ids 7, 3, 6, 1 sort to 1, 3, 6, 7, then become 6, 1, 3, 7, then 6, 7,
                // 1, 3.
                moveToFront(responseDataList, CCAVENUE);
                moveAfterId(responseDataList, BILLDESK, CCAVENUE);
                RadioButton rdButton;
                guestPaymentGatewayDetailsDictionary = new HashMap<>();
                for (int i = 0; i < responseDataList.size(); i++) {
                    if (!guestPaymentGatewayDetailsDictionary.containsKey(responseDataList.get(i).getId())) {
                        guestPaymentGatewayDetailsDictionary.put(responseDataList.get(i).getId(), responseDataList.get(i));
                        rdButton = AddPaymentGatewayRadioButton(responseDataList.get(i).getName(), responseDataList.get(i).getId());
                        radioGroupPG.addView(rdButton);
                    }
                }
                // The first button in display order becomes the default selection; that is
                // CCAvenue whenever it is offered.
                if (radioGroupPG.getChildAt(0) != null && radioGroupPG.getChildCount() > 0) {
                    ((RadioButton) (radioGroupPG.getChildAt(0))).setChecked(true);
                    selectedPaymentGatewayId = radioGroupPG.getChildAt(0).getId();
                }

                radioGroupPG.setVisibility(View.VISIBLE);
                buttonPay.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Requests the gateway list from the server with group 3 and reference group 5. The reply goes
     * to getPaymentGatewayList, and from there into the same ShowAvailablePaymentType that handles
     * the controller's list.
     */
    private void fetchCitizenInfo() {
        CitizenInfoRequest citizenInfoRequest = new CitizenInfoRequest();
        CitizenInfoDataRequest citizenInfoDataRequest = new CitizenInfoDataRequest();
        citizenInfoDataRequest.setGroupId(3);
        citizenInfoDataRequest.setRefGroupId(5);
        citizenInfoRequest.setData(citizenInfoDataRequest);

        AppController.getCitizenInfo(getActivity(), citizenInfoRequest, getPaymentGatewayList);
    }

    /**
     * Returns the static savedArguments, which is null until some instance has run onViewCreated.
     */
    public static Bundle getBundle() {
        return savedArguments;
    }

    private void setBundle(Bundle bundle) {
        savedArguments = bundle;
        setBundleValue(savedArguments);
    }

    /**
     * Fills the consumer fields from the bundle. If the customer data is absent, the fields keep
     * their layout values and isLTCT stays false.
     */
    private void setBundleValue(Bundle savedArguments) {
        if (savedArguments != null) {

            rechargeAmount = savedArguments.getString("RECHARGE_AMOUNT");
            billAmount =savedArguments.getString("BILL_AMOUNT");
            customerDetails = (CustomerDetailsResponseData) savedArguments.getSerializable("CONSUMER_INFO_RESPONSE");

            if (customerDetails != null) {

                cust_name.setText(customerDetails.name);
                meter_number.setText(customerDetails.meterno);
                k_number.setText(customerDetails.consumerno);
                current_balance.setText(String.format("₹ %s", customerDetails.currentbalance));
                // metertype is compared case-insensitively, so "lt ct" also counts.
                isLTCT = customerDetails.metertype.equalsIgnoreCase("LT CT") || customerDetails.iscreditmeter == 1;
            }
        }
    }

    private void setTitle() {
        if (getActivity() instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            if (activity.getSupportActionBar() != null) {
                activity.getSupportActionBar().setTitle("Recharge");
            }
        }
    }


    public void ProcessCCAvenueResponse(String status, String amount, String date) {
        status.equals("Success");
    }


    // Callbacks

    private final TelrarexAnonymousCallback<Void, GuestRechargePaymentDataResponse> guestRecharge = response -> {
        // Handles the reply to the pay request. It reads the first data entry for the encrypted
        // request, target URL and amount, then opens the web activity for the selected gateway
        // with a request code that onActivityResult matches. Any exception, such as an empty data
        // list, shows a retry alert. Every path enables the pay button again.
        try {
            if (selectedPaymentGatewayId == BILLDESK) {
                Intent i = new Intent(getActivity(), BillDeskViewActivity.class);
                i.putExtra("enc_val", response.getData().get(0).getPgRequest());
                i.putExtra("BillUrl", response.getData().get(0).getRequestTargetUrl());
                i.putExtra("amount", String.valueOf(response.getData().get(0).getAmount()));
                i.putExtra("signal_r_enabled",customerDetails.enableoldprocess);
                // onActivityResult treats request code 1007 as BillDesk.
                startActivityForResult(i, 1007);

            } else if (selectedPaymentGatewayId == CCAVENUE) {
                String url = response.getData().get(0).getRequestTargetUrl();
                // Strips the initiate command from the target URL, so
                // ".../pay?command=initiateTransaction" is passed on as ".../pay".
                String newUrl = url.replace("?command=initiateTransaction", "");

                Intent i = new Intent(getContext(), CCAvneueViewActivity.class);
                i.putExtra("access_code", response.getData().get(0).getAccessCode());
                i.putExtra("Telrarex_linking", true);

                i.putExtra("access_code", response.getData().get(0).getAccessCode());
                i.putExtra("enc_val", response.getData().get(0).getPgRequest());
                i.putExtra("BillUrl", newUrl);
                i.putExtra("amount", String.valueOf(response.getData().get(0).getAmount()));
                i.putExtra("signal_r_enabled",customerDetails.enableoldprocess);
                // onActivityResult treats request code 1006 as CCAvenue.
                startActivityForResult(i, 1006);
            }

            // This line is also reached when the gateway is neither id; then no activity starts
            // and the user can tap pay again.
            buttonPay.setEnabled(true);
        } catch (Exception e) {
            buttonPay.setEnabled(true);
            Components.showAlertDialog(getContext(), getString(R.string.msg_please_try_again));
            e.printStackTrace();
        }
        return null;
    };

    private final TelrarexPaymentOptionsCallback<Void, List<CitizenInfoDataResponse>> fragmentCallback = response -> {
        // Runs after the controller delivers the gateway list requested in onViewCreated.
        ShowAvailablePaymentType(response);
        return null;
    };

    private final TelrarexAnonymousCallback<Void, CitizenInfoResponse> getPaymentGatewayList = response -> {
        try {
            // Errors from a null reply or from building the buttons are only printed, so the
            // gateway group stays hidden if it was not already shown.
            ShowAvailablePaymentType(response.getData());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    };

    private final TelrarexAnonymousCallback<Void, SpecificTransResponse> responseCallBack = response -> {
        // Reply to getSpecificTransController in openPaymentFragment; its first data entry opens
        // the result fragment. Failures, such as a detached activity or empty data, show the
        // payment-taking-longer alert when a context is still available.
        try {
            // Pops from the support fragment manager before the result fragment replaces the
            // container.
            getActivity().getSupportFragmentManager().popBackStack();
            if (response != null) {

                openFragment(response.getData().get(0));
            }
        } catch (Exception e) {
            if (getContext() != null)
                Components.showAlertDialog(getContext(), getString(R.string.msg_payment_longer));
            e.printStackTrace();
        }
        return null;
    };

    /**
     * Replaces the online container with the result fragment. A null entry leaves the screen
     * unchanged.
     */
    private void openFragment(SpecificTransData transData) {

        Fragment fragment;
        Bundle args = new Bundle();

        if (transData != null) {
            args.putSerializable("SPECIFICTRANS_RESPONSE", transData);
            fragment = new TelrarexGuestPaymentResultFragment();
            fragment.setArguments(args);
            requireActivity().getSupportFragmentManager()
                    .beginTransaction().replace(R.id.online_container, fragment).commit();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK. Cancelled results and results without an intent are ignored.
        if (data != null) {
            if (resultCode == -1) {
                Timber.v("LogSignalR Pg response Received");
                // BillDesk result path; it pairs with request code 1007 from guestRecharge.
                if (requestCode == 1007) {
                    String paymentResponse = data.getStringExtra("INTENT_BILLDESK_PAYMENT_STATUS_RESPONSE");
                    String jsonResponse = data.getStringExtra("JSON_RESPONSE");

                    Gson gson = new Gson();
                    if (jsonResponse != null) {
                        try{
                            // Only text starting with "{" is parsed. Anything else is dropped
                            // without a log here, while the CCAvenue branch logs it.
                            if (jsonResponse.startsWith("{")) {
                                SpecificTransRequest jsonResponse_object = gson.fromJson(jsonResponse, SpecificTransRequest.class);
                                Timber.v("LogSignalR Pg Response Parsing Done");
                                openPaymentFragment(jsonResponse_object);
                            }
                        }catch (JsonSyntaxException e) {
                            Log.e("JsonParseError", "Failed to parse JSON: " + jsonResponse, e);
                        }
                    }
                } else if (requestCode == 1006) {
                    // CCAvenue result path; it pairs with request code 1006 from guestRecharge.
                    String paymentResponse = data.getStringExtra("INTENT_CCAVENUE_STATUS_RESPONSE");
                    String jsonResponse = data.getStringExtra("JSON_RESPONSE");
                    Gson gson = new Gson();
                    try {
                        // Check if the JSON response is not null and starts with a curly brace
                        if (jsonResponse != null && jsonResponse.startsWith("{")) {
                            SpecificTransRequest jsonResponse_object = gson.fromJson(jsonResponse, SpecificTransRequest.class);
                            Timber.v("LogSignalR Pg Response Parsing Done CCCAvenue");
                            openPaymentFragment(jsonResponse_object);
                        } else {
                            // Log invalid JSON response
                            Log.e("PaymentError", "Invalid JSON response: " + jsonResponse);
                        }
                    } catch (JsonSyntaxException e) {
                        Log.e("JsonParseError", "Failed to parse JSON: " + jsonResponse, e);
                    }
                }

            }
        }
    }

    /**
     * Copies the meter and consumer numbers from customerDetails onto the parsed gateway result.
     * enableoldprocess then chooses one of two paths: query the transaction now, with the answer
     * going to responseCallBack, or pass the request and payment type to PaymentProgressFragment.
     * A null result does nothing.
     */
    private void openPaymentFragment(SpecificTransRequest jsonResponse_object) {

        Fragment fragment;
        Timber.v(" in open payment func");

        Bundle args = new Bundle();
        if (jsonResponse_object != null) {

            jsonResponse_object.data.meterNumber = customerDetails.meterno;
            jsonResponse_object.data.consumerNumber = customerDetails.consumerno;

            if (customerDetails.enableoldprocess) {
                AppController.getSpecificTransController(getActivity(), jsonResponse_object, responseCallBack);
            } else {
                Timber.v("LogSignalR navigating to payment process fragment");
                args.putSerializable("PAYMENT_GET_WAT_RESPONSE", jsonResponse_object);
                args.putInt(AppConstants.paymentType, TelrarexPaymentOptionsFragment.this.paymentType);
                fragment = new PaymentProgressFragment();
                fragment.setArguments(args);
                requireActivity().getSupportFragmentManager()
                        .beginTransaction().replace(R.id.online_container, fragment).commit();
            }
        }

    }

    /**
     * Moves the first element with the given id to index 0, keeping the others in order. With no
     * match the list is unchanged. remove(Object) takes out the first element equal to the one
     * found.
     */
    static void moveToFront(List<CitizenInfoDataResponse> responseDataList, int id) {
        CitizenInfoDataResponse targetDetail = null;

        // Find the detail with the given id
        for (CitizenInfoDataResponse detail : responseDataList) {
            if (detail.getId() == id) {
                targetDetail = detail;
                break;
            }
        }

        // If the detail is found, move it to the front
        if (targetDetail != null) {
            responseDataList.remove(targetDetail); // Remove the detail from its current position
            responseDataList.add(0, targetDetail); // Add the detail at the first position
        }
    }

    /**
     * Places the first element with idToMove right after the first element with afterId. If either
     * one is missing, nothing moves. The insertion index is looked up after the removal, so it is
     * correct whether the target sat before or after the anchor. Example: in 6, 1, 3, 7, moving 7
     * after 6 first gives 6, 1, 3, then puts 7 at index 1.
     */
    static void moveAfterId(List<CitizenInfoDataResponse> responseDataList, int idToMove, int afterId) {
        CitizenInfoDataResponse targetDetail = null;
        CitizenInfoDataResponse afterDetail = null;

        // Find the detail with idToMove
        for (CitizenInfoDataResponse detail : responseDataList) {
            if (detail.getId() == idToMove) {
                targetDetail = detail;
                break;
            }
        }

        // Find the detail with afterId
        for (CitizenInfoDataResponse detail : responseDataList) {
            if (detail.getId() == afterId) {
                afterDetail = detail;
                break;
            }
        }

        // If both details are found, move the target detail to just after the afterId detail
        if (targetDetail != null && afterDetail != null) {
            // Remove the target detail from its current position
            responseDataList.remove(targetDetail);
            // Add the target detail to its new position just after the afterId detail
            int newIndex = responseDataList.indexOf(afterDetail) + 1;
            responseDataList.add(newIndex, targetDetail);
        }
    }

    /**
     * Creates a fragment with no arguments. onViewCreated calls requireArguments, which throws
     * when arguments are absent, so the caller must set RECHARGE_AMOUNT, PAYMENT_TYPE_VALUE and
     * CONSUMER_INFO_RESPONSE before the fragment is shown.
     */
    public static TelrarexPaymentOptionsFragment newInstance() {
        return new TelrarexPaymentOptionsFragment();
    }

}
