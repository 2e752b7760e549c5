/*
 * Loads a consumer's account details from the web API and fills the dashboard cards with them:
 * meter, balance, benefit and usage figures, debt and recharge actions, and an unread-notification
 * badge. onViewCreated binds the views and listeners, may refresh API URLs from Firebase Remote
 * Config, and then calls getConsumerConnectionList. That list either feeds the consumer-number
 * spinner or falls back to consumerAppDTO.servicePointNumber, and each path ends in
 * fetchConsumerInfo. The details callback renders the first record, stores it with
 * setCustomerDetails, and only then requests the notification count, which reads that stored
 * record. The selected number is shared through the "CONSUMER_NUMBER_KEY" preference, which the
 * spinner, the list callback and onActivityResult all read or write.
 */
package com.ixrinia.liberty.online.telrarex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.transition.AutoTransition;
import androidx.transition.TransitionManager;
import androidx.transition.TransitionSet;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.zalberel.fragments.TelrarexBaseFragment;
import com.zalberel.utility.AppConstants;
import com.zalberel.utility.Components;
import com.zalberel.utility.TelrarexSharedPreferenceHelper;
import com.zalberel.utility.TelrarexUtils;
import com.zalberel.webAPI.ApiEnums;
import com.zalberel.webAPI.AppController;
import com.zalberel.webAPI.interfaces.TelrarexAnonymousCallback;
import com.zalberel.webAPI.model.ConsumerConnections;
import com.zalberel.webAPI.model.ConsumerData;
import com.zalberel.webAPI.model.ConsumerDataRequest;
import com.zalberel.webAPI.model.CustomerDetailsResponse;
import com.zalberel.webAPI.model.CustomerDetailsResponseData;
import com.zalberel.webAPI.model.GetNotification;
import com.zalberel.webAPI.model.GetNotificationReq;
import com.zalberel.webAPI.model.MarkReadNotificationRes;
import com.zalberel.webAPI.model.SearchConsumerPortal;
import com.zalberel.webAPI.model.SearchConsumerPortalRequest;
import com.zalberel.webAPI.model.SearchConsumerPortalResponse;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.activity.LoginConsumerActivitySumo;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;

import java.util.ArrayList;

import timber.log.Timber;

/**
 * Fragment showing the consumer's details.
 * Use the {@link CustomerDetailsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CustomerDetailsFragment extends TelrarexBaseFragment {
    // Activity result request codes
    private final int NOTIFICATION_COUNT = 1021;

    // Layout views
    private CardView cardView, cardView_1, cardView_2, cardViewBenefit;
    /**
     * Each Group is the collapsible body of one card and is toggled together with its CardView and
     * arrow icon: hiddenGroup with cardView and arrow, hiddenGroup_1 with cardView_1 and arrow_1,
     * hiddenGroup_2 with cardView_2 and arrow_2, and hiddenGroupNew with cardViewBenefit and open.
     */
    private Group hiddenGroup, hiddenGroup_1, hiddenGroup_2, hiddenGroupNew;
    private ImageView arrow, arrow_1, arrow_2, open, openNotification;
    /**
     * The four prepayRebate views are shown only for accounts where iscreditmeter is 0.
     * setUIWithData hides them for every other value.
     */
    private TextView notificationCount, sansactionLoad, prepayRebateValueView, prepayRebateMonthValueView, interestOnSecurityValueView,
            interestOnSecurityMonthValueView, govtSubsidyValueView, govtSubsidyMonthView, prepayRebateView, prepayRebateMonthView;
    private TextView disconnection_date;
    private Spinner consumer_no_spinner;
    /**
     * Backing list of the spinner adapter, filled in the same order as dataList, so a spinner
     * position indexes the matching kno directly.
     */
    private ArrayList<String> consumerNumberList;
    private LinearLayout linearLayout_TDC;

    // Other fields
    public ArrayList<ConsumerConnections> dataList;
    private View mainView;
    /**
     * Set to false just before a new adapter is attached, so the selection the Spinner reports on
     * its own after setAdapter is swallowed instead of triggering a second details request.
     */
    private boolean isSpinnerInitialized = false;
    @SuppressLint("StaticFieldLeak")
    private static FirebaseRemoteConfig mFirebaseRemoteConfig;

    // Helper method to check for null and return "-" if null
    private String checkNull(String check) {
        // A null field is shown as "-". Empty strings pass through unchanged.
        if (check == null)
            return "-";
        return check;
    }

    // Helper method to append a unit, or return "NA" if null
    private String checkNullEmptyString(String check, String append) {
        // Joins the value and the unit with one space, for example ("320", "kWh") gives "320 kWh".
        // A null value gives "NA" and the unit is dropped.
        if (check == null)
            return "NA";
        else
            return check + " " + append;
    }

    //This method is used to show the visibility of expandable layout
    private void controllerExpandableCardView(View view) {
        // Every card gets two triggers, its arrow icon and its title view, and both pass the same
        // group, card and icon, so either one toggles the same state.
        arrow.setOnClickListener(v -> openDropDownTab(hiddenGroup, cardView, arrow));
        open.setOnClickListener(v -> openDropDownTab(hiddenGroupNew, cardViewBenefit, open));
        arrow_1.setOnClickListener(v -> openDropDownTab(hiddenGroup_1, cardView_1, arrow_1));
        arrow_2.setOnClickListener(v -> openDropDownTab(hiddenGroup_2, cardView_2, arrow_2));
        view.findViewById(R.id.more_info_title).setOnClickListener(v -> openDropDownTab(hiddenGroup, cardView, arrow));
        view.findViewById(R.id.balance_info_title).setOnClickListener(v -> openDropDownTab(hiddenGroup_1, cardView_1, arrow_1));
        view.findViewById(R.id.benifit_info).setOnClickListener(v -> openDropDownTab(hiddenGroupNew, cardViewBenefit, open));
        view.findViewById(R.id.title_consume_info).setOnClickListener(v -> openDropDownTab(hiddenGroup_2, cardView_2, arrow_2));
    }

    //This method is used to fetch consumer info
    private void fetchConsumerInfo(final ConsumerData consumerData) {
        // The request is sent asynchronously. Its result arrives in fetchConsumerDetailsCallBack,
        // which redraws the whole screen from the first record returned.
        ConsumerDataRequest consumerDataRequest = new ConsumerDataRequest();
        consumerDataRequest.setData(consumerData);
        AppController.getCustomerDetails(getActivity(), consumerDataRequest, fetchConsumerDetailsCallBack, true);
    }

    private void getConsumerConnectionList() {
        // Secondary consumers skip the connection search and use their own service point number
        // directly, so the spinner stays hidden and the plain header title is shown instead.
        if (BaseSessionActivity.getAppUserType() == Enums.AppUserType.SecondaryConsumer) {
            mainView.findViewById(R.id.counsumer_header_title).setVisibility(View.VISIBLE);
            ((TextView) mainView.findViewById(R.id.counsumer_header_title)).setText(consumerAppDTO.servicePointNumber);
            fetchConsumerInfo(setConsumerRequestObj(consumerAppDTO.servicePointNumber));
            TelrarexSharedPreferenceHelper.getInstance(getContext()).addConsumerNumber("CONSUMER_NUMBER_KEY", consumerAppDTO.servicePointNumber);
            consumer_no_spinner.setVisibility(View.GONE);
        } else {
            SearchConsumerPortalRequest searchConsumerPortalRequest = new SearchConsumerPortalRequest();
            searchConsumerPortalRequest.kNumber = "";
            searchConsumerPortalRequest.meterSerial = "";
            // Only the mobile number identifies the search, with every "+91" removed:
            // "+911234567890" becomes "1234567890". kNumber and meterSerial are sent empty.
            searchConsumerPortalRequest.mobileNo = consumerAppDTO.phoneNo.replace("+91", "");
            searchConsumerPortalRequest.tenantId = 1;
            SearchConsumerPortal searchConsumerPortal = new SearchConsumerPortal();
            searchConsumerPortal.data = searchConsumerPortalRequest;
            // The result is handled in getConsumerList, which decides between spinner mode and the
            // single-number fallback.
            AppController.searchConsumerPortal(getActivity(),
                    searchConsumerPortal, getConsumerList);
        }

    }

    //This method is used to fetch notification count
    private void getNotificationCount() {
        GetNotification getNotification = new GetNotification();
        GetNotificationReq getNotificationReq = new GetNotificationReq();
        getNotificationReq.tenantID = 1;
        // Reads the record stored by setCustomerDetails, so this must run only after a details
        // response has been stored. Both callers make sure of that.
        getNotificationReq.kNumber = getCustomerDetails().consumerno;
        getNotification.data = getNotificationReq;
        AppController.getUnreadNotificationsCount(getActivity(), getNotification, getNotificationCountRes);
    }


    // This method is used to open the dropdown tab
    private void openDropDownTab(Group hiddenGroup, CardView cardView, ImageView imageView) {
        // A new transition is built for each toggle, and its 50 ms duration makes the expand or
        // collapse almost instant.
        TransitionSet transitionSet = new AutoTransition();
        transitionSet.setDuration(50);
        if (hiddenGroup.getVisibility() == View.VISIBLE) {
            // beginDelayedTransition must come before the visibility change so the framework can
            // capture the start state. After the change, the resize would jump without animation.
            TransitionManager.beginDelayedTransition(cardView, transitionSet);
            hiddenGroup.setVisibility(View.GONE);
            imageView.setImageResource(R.drawable.ic_arraw_down);
        } else {
            TransitionManager.beginDelayedTransition(cardView, transitionSet);
            hiddenGroup.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.ic_arraw_up);
        }
    }

    // This method is used to set the consumer request object
    private ConsumerData setConsumerRequestObj(String kno) {
        // meterSerial is left empty and tenantId is fixed at 1, so the lookup relies only on kno.
        ConsumerData consumerData = new ConsumerData();
        consumerData.meterSerial = "";
        consumerData.kNumber = kno;
        consumerData.tenantId = 1;
        return consumerData;
    }

    // This method is used to set for debt payment
    private void setDebtPay(String amount) {
        TextView outstandingDebtAmount = mainView.findViewById(R.id.outstanding_debt_amount);
        TextView payDebtButton = mainView.findViewById(R.id.pay_debt_btn);
        int debtAmount = 0;
        // Null, empty and "0" skip parsing and leave 0. Any text Integer.parseInt rejects, such as
        // "12.50" or "abc", also falls back to 0 because of the empty catch.
        if (!TextUtils.isEmpty(amount) && !amount.equals("0")) {
            try {
                debtAmount = Integer.parseInt(amount);
            } catch (NumberFormatException ignored) {
            }
        }

        // The parsed amount is shown, not the raw text, so "abc" is displayed as 0.
        outstandingDebtAmount.setText(String.valueOf(debtAmount));
        // Only a positive amount enables the button: "1500" gives an enabled, fully opaque button,
        // while 0 or "-5" gives a disabled button at half opacity.
        payDebtButton.setEnabled(debtAmount > 0);
        payDebtButton.setAlpha(debtAmount > 0 ? 1.0f : 0.5f);
        // A new listener replaces the previous one on each render. Request code 1 is shared with
        // the bill and recharge launches, so onActivityResult reloads the details after any of
        // them succeeds.
        payDebtButton.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), FragmentContainerActivity.class);
            intent.putExtra("fragment_navigation", "com.telrarex.payment");
            intent.putExtra("payment_type", "payment_type_debt");
            startActivityForResult(intent, 1);
        });
    }

    private String setDueDate(String date) {
        // Produces a single line, the due-date label, a space, then the date, or "-" when the date
        // is null.
        return getStringValue(R.string.sub_header_due_date) + " " + checkNull(date);
    }

    private String setLastStatus(String status) {
        // Unlike setDueDate, the label and the value go on separate lines.
        return getStringValue(R.string.sub_header_last_update) + "\n" + checkNull(status);
    }

    private void setText(int resourceId, CharSequence value) {
        // Looks the view up in mainView on each call, so it works only after onCreateView has set
        // mainView.
        TextView textView = mainView.findViewById(resourceId);
        textView.setText(value);
    }

    // This method is used to set UI with data
    private void setUIWithData(CustomerDetailsResponseData customerDetailsResponseData) {
        View rootView = mainView;
        // Every field of the record is written on each call, so switching consumers in the spinner
        // fully replaces what was shown for the previous one.
        setActionBarTitle(rootView, customerDetailsResponseData.consumerno);
        TextView kno = rootView.findViewById(R.id.counsumer_header_title);
        kno.setVisibility(View.VISIBLE);
        kno.setText(customerDetailsResponseData.consumerno);

        ImageView connectionImageView = rootView.findViewById(R.id.con_status_img);
        TextView connectionTextView = rootView.findViewById(R.id.con_status);
        // Only a case-insensitive "yes" counts as connected. Null or any other text shows the
        // no-connection icon in the text colour.
        if (customerDetailsResponseData.communicationstatus != null &&
                customerDetailsResponseData.communicationstatus.equalsIgnoreCase("yes")) {
            connectionImageView.setImageResource(R.drawable.ic_wifi);
            connectionImageView.setColorFilter(
                    ContextCompat.getColor(getContext(), R.color.appGreenColor));
        } else {
            connectionImageView.setImageResource(R.drawable.ic_no_connection);
            connectionImageView.setColorFilter(
                    ContextCompat.getColor(getContext(), R.color.appTextColor));
        }
        // When communicationstatus is null the line is cleared completely. Otherwise the label
        // sits above the converted last-communication time.
        connectionTextView.setText(customerDetailsResponseData.communicationstatus != null ? checkNull(
                getStringValue(R.string.sub_header_Last_communicated) + "\n" + TelrarexUtils.convertDate(
                        customerDetailsResponseData.communicationlastdatetime, getContext(),
                        AppConstants.outputDateFormat, AppConstants.homeInputDateFormat)) : "");

        setText(R.id.meter_number_home, customerDetailsResponseData.meterno);

        setText(R.id.traiff_code, customerDetailsResponseData.tariffcode);
        setText(R.id.supply_switch_status, customerDetailsResponseData.switchstatus);

        // Updates last recharge stuff
        setText(R.id.last_recharge, checkNull(customerDetailsResponseData.lastrechargeamount));

        // Dates are converted from AppConstants.homeInputDateFormat to
        // AppConstants.outputDateFormat before display. The bill due date further down uses
        // payBillInputDateFormat instead.
        setText(R.id.last_update_recharge, setLastStatus(checkNull(
                TelrarexUtils.convertDate(customerDetailsResponseData.lastrechargedatetime,
                        getContext(), AppConstants.outputDateFormat, AppConstants.homeInputDateFormat))));

        setText(R.id.def_balance, checkNull(customerDetailsResponseData.defermentbalance));

        setText(R.id.last_update_def_blnc,
                setLastStatus(checkNull(TelrarexUtils.convertDate(
                        customerDetailsResponseData.defermentbalancedatetime,
                        getContext(), AppConstants.outputDateFormat, AppConstants.homeInputDateFormat))));

        // Updates month staring balance
        setText(R.id.month_starting_balance, checkNull(customerDetailsResponseData.monthopeningbalance));

        setText(R.id.last_update_mth_start,
                setLastStatus(TelrarexUtils.convertDate(
                        customerDetailsResponseData.monthopeningbalancedatetime,
                        getContext(), AppConstants.outputDateFormat, AppConstants.homeInputDateFormat)));

        // Updates arrear balance
        setText(R.id.arrear_balance, checkNull(customerDetailsResponseData.arrearbalance));

        setText(R.id.last_update_arrear_balance,
                setLastStatus(checkNull(TelrarexUtils.convertDate(customerDetailsResponseData.arrearbalancedatetime,
                        getContext(), AppConstants.outputDateFormat, AppConstants.homeInputDateFormat))));

        // Updates current balance
        TextView title_current_balance = rootView.findViewById(R.id.title_current_balance);
        TextView current_balance = rootView.findViewById(R.id.current_balance);
        TextView updateCurrentBalance = rootView.findViewById(R.id.last_update_cur_blnc);
        Button rechargeButton = rootView.findViewById(R.id.btn_recharge_main);
        TextView accountType = rootView.findViewById(R.id.account_type);

        // iscreditmeter 0 selects the prepayment layout: current balance, a recharge button, the
        // balance card, the debt row and the rebate rows. Any other value selects the bill layout.
        if (customerDetailsResponseData.iscreditmeter == 0) {
            title_current_balance.setText(getString(R.string.txt_current_balance));
            current_balance.setText(checkNull(customerDetailsResponseData.currentbalance));
            updateCurrentBalance.setText(setLastStatus(
                    TelrarexUtils.convertDate(customerDetailsResponseData.currentbalancedate, getContext(),
                            AppConstants.outputDateFormat, AppConstants.homeInputDateFormat)));
            rechargeButton.setText(R.string.btn_recharge);
            rootView.findViewById(R.id.balance_info).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.outstanding_debt_amount_layout).setVisibility(View.VISIBLE);
            // The debt row is fed from arrearbalance, the same value shown in the arrear balance
            // field above.
            setDebtPay(customerDetailsResponseData.arrearbalance);
            accountType.setText(R.string.txt_prepayment);
            prepayRebateMonthView.setVisibility(View.VISIBLE);
            prepayRebateView.setVisibility(View.VISIBLE);
            prepayRebateValueView.setVisibility(View.VISIBLE);
            prepayRebateMonthValueView.setVisibility(View.VISIBLE);
            // rebate is shown with String.valueOf, unlike the month fields, which go through
            // checkNull.
            prepayRebateValueView.setText(String.valueOf(customerDetailsResponseData.rebate));
            prepayRebateMonthValueView.setText(checkNull(customerDetailsResponseData.prepayrebatemonth));
        } else {
            prepayRebateMonthView.setVisibility(View.GONE);
            prepayRebateView.setVisibility(View.GONE);
            prepayRebateValueView.setVisibility(View.GONE);
            prepayRebateMonthValueView.setVisibility(View.GONE);
            rootView.findViewById(R.id.outstanding_debt_amount_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.balance_info).setVisibility(View.GONE);
            // Credit accounts reuse the current-balance views for the bill amount, and the update
            // line below shows the due date instead of the last update.
            title_current_balance.setText(getString(R.string.txt_amount_due));
            current_balance.setText(checkNull(customerDetailsResponseData.billamount));
            updateCurrentBalance.setText(setDueDate(
                    TelrarexUtils.convertDate(customerDetailsResponseData.billduedate,
                            getContext(), AppConstants.outputDateFormat, AppConstants.payBillInputDateFormat)));
            rechargeButton.setText(R.string.btn_pay_bill);
            // The account type label depends on isnetmeter, compared case-insensitively with
            // "yes".
            accountType.setText(customerDetailsResponseData.isnetmeter.equalsIgnoreCase("yes")
                    ? R.string.txt_credit_net_meter : R.string.txt_credit_meter);
        }

        // Update TDC and TDC date
        if (customerDetailsResponseData.connectionstatus.contains(AppConstants.TDC) &&
                customerDetailsResponseData.connectionstatusdatetime != null &&
                !customerDetailsResponseData.connectionstatusdatetime.isEmpty()) {

            linearLayout_TDC.setVisibility(View.VISIBLE);
            disconnection_date.setText(customerDetailsResponseData.connectionstatusdatetime);
        } else
            linearLayout_TDC.setVisibility(View.GONE);

        // Update Sactioned Load
        if (customerDetailsResponseData.sactionedload != null &&
                !customerDetailsResponseData.sactionedload.isEmpty()) {
            // A null or empty value shows "NA" rather than blank text.
            sansactionLoad.setText(customerDetailsResponseData.sactionedload);
        } else {
            sansactionLoad.setText("NA");
        }

        // Update Interest on Security
        interestOnSecurityValueView.setText(String.valueOf(customerDetailsResponseData.interestonsecurity));

        // Update Subsidy
        govtSubsidyValueView.setText(String.valueOf(customerDetailsResponseData.govtsubsidyvalue));

        // Update Subsidy Month
        govtSubsidyMonthView.setText(checkNull(customerDetailsResponseData.govtsubsidymonth));

        // Update Interest Month
        interestOnSecurityMonthValueView.setText(checkNull(customerDetailsResponseData.interestonsecmonth));

        // Updates monthly average
        setText(R.id.monthly_average,
                checkNullEmptyString(customerDetailsResponseData.monthlyavg, customerDetailsResponseData.billingunit));

        // Uses the same billingunit as the monthly average, so both usage figures are shown in one
        // unit.
        setText(R.id.high_in_12,
                checkNullEmptyString(
                        customerDetailsResponseData.highestinpart12month,
                        customerDetailsResponseData.billingunit));
    }

    // This method is used to fetch and activate the remote config firebase

    public void fetchAndActivateRemoteConfig() {

        // The try block covers only the synchronous setup. The listeners below run later on task
        // completion, outside this catch.
        try {
            //Reading data from remote config
            FirebaseRemoteConfig mFirebaseRemoteConfig = BaseSessionActivity.GetFirebaseRemoteConfigObject();

            // Declared locally here, so the listeners use the object returned by
            // BaseSessionActivity rather than the static field of the same name.
            if (mFirebaseRemoteConfig != null) {
                Timber.v("Fetching Firebase Remote Config...");
                // A cache expiry of 0 asks Remote Config to fetch from the server instead of
                // serving cached values. Activation then runs only if that fetch succeeds.
                mFirebaseRemoteConfig.fetch(0).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            mFirebaseRemoteConfig.activate().addOnCompleteListener(task1 -> {
                                if (task1.isSuccessful()) {
                                    Timber.v("Remote Config activated!");
                                    // The three URLs are read only after activation succeeds, so
                                    // they reflect the freshly fetched values and not the
                                    // previously active ones.
                                    String key_groutinerecharge_api_url = mFirebaseRemoteConfig.getString(AppConstants.KEY_GR_API_URL);
                                    String key_api_url = mFirebaseRemoteConfig.getString(AppConstants.KEY_API_URL);

                                    String key_signalr_api_url = mFirebaseRemoteConfig.getString(AppConstants.KEY_SIGNALR_API_URL);

                                    // Each URL is stored under the same AppConstants key that was
                                    // used to read it from Remote Config.
                                    TelrarexSharedPreferenceHelper.getInstance(CustomerDetailsFragment.this.getContext()).saveApiUrl(CustomerDetailsFragment.this.getContext(), key_groutinerecharge_api_url, AppConstants.KEY_GR_API_URL);
                                    TelrarexSharedPreferenceHelper.getInstance(CustomerDetailsFragment.this.getContext()).saveApiUrl(CustomerDetailsFragment.this.getContext(), key_api_url, AppConstants.KEY_API_URL);
                                    TelrarexSharedPreferenceHelper.getInstance(CustomerDetailsFragment.this.getContext()).saveApiUrl(CustomerDetailsFragment.this.getContext(), key_signalr_api_url, AppConstants.KEY_SIGNALR_API_URL);

                                    Timber.v("Updated api URL at home dashboard: %s", key_api_url);
                                    Timber.v("Updated guest recharge URL at home dashboard: %s", key_groutinerecharge_api_url);
                                    Timber.v("Updated signalR URL at home dashboard: %s", key_signalr_api_url);
                                    // Records the sync for this API path. onViewCreated checks
                                    // TelrarexUtils.doCallApi for the same path before calling
                                    // this method.
                                    TelrarexUtils.UpdateApiSyncInfo(ApiEnums.ApiPathName.GET_FIREBASE_REMOTE_CONFIG.getUrl(), 1);

                                } else {
                                    Timber.e("Activation Failed!");
                                }

                            });
                        } else {
                            Timber.e("Fetch failed: %s", task.getException());
                        }
                    }
                });
            } else {
                Timber.e("FirebaseRemoteConfig object is null");
            }
        } catch (Exception e) {
            Timber.e("Exception in FetchAndActivateRemoteConfig: %s", e.getMessage());
        }

    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment CustomerDetailsFragment.
     */
    public static CustomerDetailsFragment newInstance() {
        return new CustomerDetailsFragment();

    } // newInstance


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 comes from the debt, bill and recharge launches. Only RESULT_OK reloads,
        // using the consumer number currently stored in preferences.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            String kno = TelrarexSharedPreferenceHelper.getInstance(getContext()).getConsumerNumber("CONSUMER_NUMBER_KEY");
            fetchConsumerInfo(setConsumerRequestObj(kno));
        } else if (requestCode == NOTIFICATION_COUNT && getCustomerDetails() != null) {
            getNotificationCount();
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        mainView = inflater.inflate(R.layout.fragment_customer_details, container, false);
        // Kept in mainView because the callbacks and helpers look up views through it after the
        // asynchronous responses arrive.
        return mainView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Views must be bound before the listeners and API calls below, since the callbacks write
        // to these fields.
        super.onViewCreated(view, savedInstanceState);
        // Init all variables here
        cardView = (CardView) view.findViewById(R.id.meter_info);
        hiddenGroup = (Group) view.findViewById(R.id.card_group);
        hiddenGroupNew = (Group) view.findViewById(R.id.cardgroup);
        arrow = (ImageView) view.findViewById(R.id.show);
        open = (ImageView) view.findViewById(R.id.open);
        arrow_1 = (ImageView) view.findViewById(R.id.show_1);
        cardView_1 = (CardView) view.findViewById(R.id.balance_info);
        cardViewBenefit = (CardView) view.findViewById(R.id.benefits_info);
        hiddenGroup_1 = (Group) view.findViewById(R.id.card_group_1);
        arrow_2 = (ImageView) view.findViewById(R.id.show_2);
        cardView_2 = (CardView) view.findViewById(R.id.consume_info);
        hiddenGroup_2 = (Group) view.findViewById(R.id.card_group_2);
        notificationCount = (TextView) view.findViewById(R.id.notificationNumber);
        openNotification = (ImageView) view.findViewById(R.id.bellIcon);
        consumer_no_spinner = (Spinner) view.findViewById(R.id.title_drop);
        disconnection_date = (TextView) view.findViewById(R.id.disconnection_date);
        linearLayout_TDC = (LinearLayout) view.findViewById(R.id.layout_TDC);
        sansactionLoad = (TextView) view.findViewById(R.id.sanctioned_load);

        // Created before getConsumerConnectionList runs, because the getConsumerList callback
        // clears and refills this list.
        consumerNumberList = new ArrayList<>();
        prepayRebateValueView = view.findViewById(R.id.prepayRebateValue);
        prepayRebateMonthValueView = view.findViewById(R.id.prepayRebateMonthValue);
        interestOnSecurityValueView = view.findViewById(R.id.interestOnSecurityValue);
        interestOnSecurityMonthValueView = view.findViewById(R.id.interestOnSecurityMonthValue);
        govtSubsidyValueView = view.findViewById(R.id.govtSubsidyValue);
        govtSubsidyMonthView = view.findViewById(R.id.govtSubsidyMonth);
        prepayRebateView = view.findViewById(R.id.prepayRebate);
        prepayRebateMonthView = view.findViewById(R.id.prepayRebateMonth);

        view.findViewById(R.id.btn_recharge_main).setOnClickListener(v -> {
            // iscreditmeter 1 opens bill payment directly. Any other value counts as a recharge
            // and needs the meter to be linked to a registration.
            if (getCustomerDetails().iscreditmeter == 1) {
                Intent intent = new Intent(getActivity(), FragmentContainerActivity.class);
                intent.putExtra("fragment_navigation", "com.telrarex.payment");
                intent.putExtra("payment_type", "payment_type_bill");
                startActivityForResult(intent, 1);
            } else {
                // Falls back to 0 when no user is logged in. Together with an unlinked meter, that
                // leads to the not-linked alert instead of the recharge screen.
                long loginRegId = BaseSessionActivity.getLoggedInUserInfo() != null ? BaseSessionActivity.getLoggedInUserInfo().getAppRegistrationIdByMeterNumber(getCustomerDetails().meterno) : 0;
                if (loginRegId != 0) {
                    Intent intent = new Intent(getActivity(), FragmentContainerActivity.class);
                    intent.putExtra("fragment_navigation", "com.telrarex.payment");
                    intent.putExtra("payment_type", "payment_type_recharge");
                    startActivityForResult(intent, 1);
                } else {
                    Shared.showAlertDialog(getContext(), getString(R.string.meter_not_linked));
                }
            }
        });

        // Uses the NOTIFICATION_COUNT request code so the badge is refreshed when the notification
        // screen returns.
        openNotification.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), FragmentContainerActivity.class);
            intent.putExtra("fragment_navigation", "com.telrarex.notification");
            startActivityForResult(intent, NOTIFICATION_COUNT);
        });

        consumer_no_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first callback after an adapter is set is treated as the automatic initial
                // selection and only arms the flag. Later selections store the number, set
                // UPDATE_FCM_TOKEN and reload the details.
                if (isSpinnerInitialized == true) {
                    TelrarexSharedPreferenceHelper.getInstance(getContext()).addConsumerNumber("CONSUMER_NUMBER_KEY", consumerNumberList.get(position));
                    // This flag makes the details callback update the device token with the mobile
                    // number of the newly selected consumer.
                    TelrarexSharedPreferenceHelper.getInstance(getContext()).addBooleanValue("UPDATE_FCM_TOKEN", true);
                    fetchConsumerInfo(setConsumerRequestObj(consumerNumberList.get(position)));
                } else {
                    isSpinnerInitialized = true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Listeners are attached before any data loads, so the cards can be toggled while requests
        // are still pending.
        controllerExpandableCardView(view);
        // get remote config
        if (TelrarexUtils.doCallApi(ApiEnums.ApiPathName.GET_FIREBASE_REMOTE_CONFIG.getUrl())) {
            fetchAndActivateRemoteConfig();
        }
        // Runs last so every view, list and listener above is ready before the asynchronous
        // responses come back.
        getConsumerConnectionList();
    }

    /**
     * Interface for interaction events between the fragment and its parent activity.
     * Methods:
     * - onFragmentInteraction(String interaction): Called when a fragment interaction event occurs.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String interaction);
    }

    private final TelrarexAnonymousCallback<Void, CustomerDetailsResponse> fetchConsumerDetailsCallBack = customerDetailsResponse -> {
        // The network is checked when the response arrives, not when the request is sent. With no
        // connection, a dialog is shown and the response is ignored.
        if (TelrarexUtils.isNetworkAvailable(getContext())) {
            if (customerDetailsResponse.getData() != null && customerDetailsResponse.getData().size() > 0) {
                Timber.tag(">>>>>>").d(customerDetailsResponse.toString());
                // Only the first record of a non-empty list is used, and any further records are
                // ignored.
                CustomerDetailsResponseData customerDetailsResponseData = customerDetailsResponse.getData().get(0);
                setUIWithData(customerDetailsResponseData);
                setCustomerDetails(customerDetailsResponse.getData().get(0));
                getNotificationCount();
                // getCustomerDetails() must already hold the new data, so this check comes after
                // setCustomerDetails. The cast needs the fragment to be hosted in
                // TelrarexDashboardActivity whenever the flag is set.
                if (TelrarexSharedPreferenceHelper.getInstance(getContext()).getValueBoolean("UPDATE_FCM_TOKEN")) {
                    ((TelrarexDashboardActivity) getActivity()).updateDeviceToken(getCustomerDetails().mobileno);
                }
            } else {
                // An empty or null data list counts as a failure. Only the R_PDC_CONSUMER return
                // code gets a dialog, and its dismissal removes the LTCT_CONSUMER_INFO preference
                // and opens the consumer login screen.
                if (customerDetailsResponse.getDataResponse().getReturnCode() != null &&
                        customerDetailsResponse.getDataResponse().getReturnCode() == AppConstants.R_PDC_CONSUMER) {
                    Components.showAlertDialog(getContext(), customerDetailsResponse.getDataResponse().getDescription(), () -> {
                        TelrarexSharedPreferenceHelper.getInstance(getContext()).remove("LTCT_CONSUMER_INFO");
                        Intent intent = new Intent(getContext(), LoginConsumerActivitySumo.class);
                        getContext().startActivity(intent);
                    });
                }
            }

        } else {
            Components.showSimpleAlertDialog(getActivity(), getString(R.string.noInternet), true);
        }
        // The callback type returns Void, so null is the only possible return value.
        return null;
    };


    private final TelrarexAnonymousCallback<Void, MarkReadNotificationRes> getNotificationCountRes = getNotificationCountResponse -> {
        try {
            if (TelrarexUtils.isNetworkAvailable(getContext())) {
                Log.d("Notification Count >>> ", "Successful");
                // A count above zero shows the badge with that number, for example 3 shows "3".
                // Zero or a negative count hides it.
                if (getNotificationCountResponse.data.UnReadNotifications > 0) {
                    notificationCount.setVisibility(View.VISIBLE);
                    notificationCount.setText(String.valueOf(getNotificationCountResponse.data.UnReadNotifications));
                } else {
                    notificationCount.setVisibility(View.GONE);
                }
            } else {
                // show internet error
                Components.showSimpleAlertDialog(getActivity(), getContext().getString(R.string.noInternet), true);
            }
        } catch (Exception e) {
            // Any exception, including a missing data object, is logged and the badge stays as it
            // was.
            Timber.d(e.toString());
        }
        return null;
    };

    private final TelrarexAnonymousCallback<Void, SearchConsumerPortalResponse> getConsumerList = (searchConsumerPortalResponse) -> {
        try {
            if (TelrarexUtils.isNetworkAvailable(getContext())) {
                // Spinner mode needs at least two connections. Zero or one connection, or a null
                // list, falls through to the single-number header using servicePointNumber.
                if (searchConsumerPortalResponse.data != null && searchConsumerPortalResponse.data.size() > 1) {
                    consumerNumberList.clear();
                    dataList = searchConsumerPortalResponse.data;
                    for (ConsumerConnections consumerConnections : dataList) {
                        consumerNumberList.add(consumerConnections.kno);
                    }
                    ArrayAdapter aa = new ArrayAdapter(getContext(), android.R.layout.simple_spinner_item, consumerNumberList);
                    aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    // Reset just before setAdapter so the automatic selection that follows is
                    // swallowed by the listener. This callback then loads the details itself.
                    isSpinnerInitialized = false;
                    consumer_no_spinner.setAdapter(aa);

                    // A stored number missing from the new list, for example one left from an
                    // earlier login, is removed so it cannot select a nonexistent entry.
                    if (!consumerNumberList.contains(TelrarexSharedPreferenceHelper.getInstance(getContext()).getConsumerNumber("CONSUMER_NUMBER_KEY"))) {
                        TelrarexSharedPreferenceHelper.getInstance(getContext()).remove("CONSUMER_NUMBER_KEY");
                    }

                    // Read after the cleanup above, so this is either a number present in the list
                    // or null.
                    String latestConsumerno = TelrarexSharedPreferenceHelper.getInstance(getContext()).getConsumerNumber("CONSUMER_NUMBER_KEY");
                    // When nothing is stored, the first kno in the list is stored as the default
                    // selection.
                    if (!consumerNumberList.isEmpty() && latestConsumerno == null) {
                        TelrarexSharedPreferenceHelper.getInstance(getContext()).addConsumerNumber("CONSUMER_NUMBER_KEY", consumerNumberList.get(0));
                    }

                    // A stored number is selected in the spinner and its details are loaded.
                    // aa.getPosition finds its index in consumerNumberList.
                    if (latestConsumerno != null && !latestConsumerno.isEmpty()) {
                        int spinnerPosition = aa.getPosition(latestConsumerno);
                        consumer_no_spinner.setSelection(spinnerPosition);
                        fetchConsumerInfo(setConsumerRequestObj(latestConsumerno));

                    } else {
                        // Otherwise servicePointNumber is stored, selected and loaded. If that
                        // number is not in the list, getPosition returns -1 for the selection
                        // call.
                        TelrarexSharedPreferenceHelper.getInstance(getContext()).addConsumerNumber("CONSUMER_NUMBER_KEY", consumerAppDTO.servicePointNumber);
                        int spinnerPosition = aa.getPosition(consumerAppDTO.servicePointNumber);
                        consumer_no_spinner.setSelection(spinnerPosition);
                        fetchConsumerInfo(setConsumerRequestObj(consumerAppDTO.servicePointNumber));
                    }
                    // In spinner mode the spinner replaces the header title, which is the reverse
                    // of the single-number branch below.
                    consumer_no_spinner.setVisibility(View.VISIBLE);
                    mainView.findViewById(R.id.counsumer_header_title).setVisibility(View.GONE);

                } else {
                    mainView.findViewById(R.id.counsumer_header_title).setVisibility(View.VISIBLE);
                    ((TextView) mainView.findViewById(R.id.counsumer_header_title)).setText(consumerAppDTO.servicePointNumber);
                    fetchConsumerInfo(setConsumerRequestObj(consumerAppDTO.servicePointNumber));
                    TelrarexSharedPreferenceHelper.getInstance(getContext()).addConsumerNumber("CONSUMER_NUMBER_KEY", consumerAppDTO.servicePointNumber);
                    consumer_no_spinner.setVisibility(View.GONE);
                }
            } else {
                // show internet error
                Components.showSimpleAlertDialog(getActivity(), getString(R.string.noInternet), true);

            }
        } catch (Exception e) {
            // Any exception while building the list only prints a stack trace, so no details
            // request is made in that case.
            e.printStackTrace();
        }
        return null;
    };
} // CustomerDetailsFragment
