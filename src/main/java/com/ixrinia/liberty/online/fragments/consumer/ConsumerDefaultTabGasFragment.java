/*
 * Shows the default consumer session's gas dashboard: balance, last recharge, connection status,
 * estimated days left, cost per day, valve status and firmware name. onCreate loads the session,
 * then onCreateView binds the views, runs setMenu to decide whether the recharge button shows, and
 * runs UpdateUI to fill the screen. UpdateUI depends on displayAccountBalance running first,
 * because that step reloads the user and session objects that every later step reads. Meter data
 * comes from AppController, and the recharge button swaps in ConsumerEnterTokenFragment in offline
 * mode. A hidden tap sequence on the valve row opens a diagnostic dialog.
 */
package com.ixrinia.liberty.online.fragments.consumer;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.appDTO.ConsumerLastRechargeDTO;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.common.CommonEnum;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.dto.FavSessionResponse;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.DateUtil;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ConsumerDefaultTabGasFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ConsumerDefaultTabGasFragment extends Fragment {
    /**
     * Kept as a field rather than a local so the valve-row click listener reads the value fetched
     * by the most recent UpdateUI call.
     */
    private FavSessionResponse f;
    /**
     * First set in onCreate, then reloaded by displayAccountBalance on each UpdateUI pass.
     */
    private ConsumerAppDTO consumerAppDTO;
    private AppUserDTO appUserDTO;
    private Button btnRecharge;
    private TextView tvConnectionStatus;
    private TextView tvCaptionKNumber;
    private TextView tvKNumber;
    private TextView tvCurrencyBalance;
    private TextView tvBalance;
    private TextView tvLastRechargeOn;
    private TextView tvLastRechargeAmount;
    private TextView tvCurrencyLastRecharge;
    private RelativeLayout rlLastRecharge;
    private TextView tvLastUpdatedOn;
    private TextView tvEstDaysLeft;
    private TextView tvEstCostPerDay;
    private TextView tvCurrencyCostPerDay;
    private OnFragmentInteractionListener mListener;
    private RelativeLayout rlValveStatus;
    private TextView tvValveStatus;
    private TextView tvFirmwareVersion;

    public ConsumerDefaultTabGasFragment() {
        // Required empty public constructor
    }

    /**
     * Fills every display field in a fixed order. Any exception is printed and ends the pass, so
     * later steps, including dismissing the progress message, do not run on that pass.
     */
    private void UpdateUI() {
        try {
            // Must come first: it refreshes consumerAppDTO, which every following line reads.
            displayAccountBalance();
            displayLastRechargeDetails();

            String balanceLastUpdatedTime = consumerAppDTO.lastAccountBalanceUpdatedOn;
            String dateTimeSupplierFormat = consumerAppDTO.supplierDateTimeFormat;
            // The relative "last updated" text is set only when both the timestamp and the
            // supplier format are present. Otherwise the layout's text stays.
            if (balanceLastUpdatedTime != null && dateTimeSupplierFormat != null) {
                String lastRefreshDateFormat = "dd MMM yyyy hh:mm:ss a";
                String relativeTime = DateUtil.getRelativeTimeSpanString(balanceLastUpdatedTime, lastRefreshDateFormat, dateTimeSupplierFormat);
                tvLastUpdatedOn.setText(relativeTime);
            }

            // The caption is replaced only for a non-empty description, and the layout's caption
            // is kept otherwise.
            if (!Shared.isNullOrEmpty(consumerAppDTO.servicePointDescription)) {
                tvCaptionKNumber.setText(getString(R.string.pl_service_point_desc, consumerAppDTO.servicePointDescription));
            }

            ApiEnums.ConnectionStatus connectionStatus = consumerAppDTO.connectionStatus;
            // The status label is shown only for a known non-Active status. A null status or
            // Active hides it.
            if (null != connectionStatus && connectionStatus != ApiEnums.ConnectionStatus.Active) {
                tvConnectionStatus.setText(Shared.GetConnectionStatusDescription(this.getContext(), consumerAppDTO.connectionStatus));
                tvConnectionStatus.setVisibility(View.VISIBLE);
            } else {
                tvConnectionStatus.setVisibility(View.GONE);
            }

            tvKNumber.setText(consumerAppDTO.servicePointNumber);

            // May return null, or a value with no currentSnapshot. In either case the else branch
            // only hides the cost-per-day currency.
            f = AppController.GetLastMeterReading(AppController.GetActiveAppRegistrationID());
            if (null != f && null != f.currentSnapshot) {
                // The "No data" marker is matched case-insensitively and swapped for the localized
                // no_data string resource.
                if(f.currentSnapshot.GetDaysLeftForDisplay().equalsIgnoreCase("No data")) {
                    tvEstDaysLeft.setText(R.string.no_data);
                } else {
                    tvEstDaysLeft.setText(f.currentSnapshot.GetDaysLeftForDisplay());
                }

                // The currency label and the cost value are set only when a cost is available.
                if (!f.currentSnapshot.GetAverageCostPerDay().equalsIgnoreCase("No data")) {
                    tvCurrencyCostPerDay.setVisibility(View.VISIBLE);

                    tvCurrencyCostPerDay.setText(consumerAppDTO.getCurrencyFor(Enums.AmountType.MeterBalance));
                    tvEstCostPerDay.setText(f.currentSnapshot.GetAverageCostPerDay());
                }

                CommonEnum.ValveStatus valveStatus = f.currentSnapshot.GetValveStatus();
                // Fault and Leak are drawn in the same colour used for low credit. Other states
                // keep the layout's text colour.
                if (valveStatus == CommonEnum.ValveStatus.Fault || valveStatus == CommonEnum.ValveStatus.Leak) {
                    tvValveStatus.setTextColor(Color.parseColor("#D10429"));
                }
                tvValveStatus.setText(valveStatus.toString());
                rlValveStatus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Date currentTime = new Date();
                        // Integer division by 1000 counts any gap under one full second as quick.
                        // For example, a 999 ms gap gives 0 and increments the counter, while a
                        // 1000 ms gap gives 1 and resets it to 0.
                        long secondsDifference = (currentTime.getTime() - lastClickTime.getTime()) / 1000;
                        if (secondsDifference < 1) {
                            clickCounter++;
                        } else {
                            clickCounter = 0;
                        }
                        lastClickTime = new Date();

                        // The dialog first appears on the 25th tap in a quick run, which is the
                        // first tap followed by 24 quick increments. It then reappears on every
                        // further quick tap.
                        if (clickCounter >= 24) {
                            if (null != f)
                                Shared.showAlertDialog(getContext(), "Diagnostic information:"
                                        + "\n\nBattery left: " + f.currentSnapshot.estimatedRemainingBatteryDays
                                        + "\nMagnetTamper: " + f.currentSnapshot.IsMagnetTamper()
                                        + "\nMeterTilt: " + f.currentSnapshot.IsMeterTilt()
                                        + "\nOverloaded: " + f.currentSnapshot.IsOverloaded()
                                        + "\nFrontCoverOpen: " + f.currentSnapshot.IsFrontCoverOpen()
                                        + "\nBatteryStatus: " + f.currentSnapshot.GetBatteryStatus()
                                        + "\nValveStatus: " + f.currentSnapshot.GetValveStatusWithoutLeak()
                                        + "\nIsValveLeak: " + f.currentSnapshot.IsValveLeak()
                                        + "\nClockStatus: " + (f.currentSnapshot.GetClockStatus() == 0 ? "Healthy" : "Invalid"));
                        }
                    }
                });

                // Shows the device program name taken from the same reading object.
                tvFirmwareVersion.setText(f.deviceInformation.deviceProgramName);
            } else {
                tvCurrencyCostPerDay.setVisibility(View.GONE);
            }

            // The progress message is dismissed only after every step above has succeeded.
            Shared.dismissProgressMessage(getActivity());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Both fields belong to the fragment instance, so the tap count survives repeated UpdateUI
     * calls. The time starts at construction, so the first tap is measured against fragment
     * creation.
     */
    private Date lastClickTime = new Date();
    private int clickCounter = 0;

    /**
     * Reloads the logged-in user and default session, then shows the balance with its currency,
     * coloured when below the session's low-credit threshold.
     */
    private void displayAccountBalance() {
        appUserDTO = BaseSessionActivity.getLoggedInUserInfo();
        consumerAppDTO = appUserDTO.getDefaultConsumerSession();
        String accountBalance = consumerAppDTO.lastAccountBalance;
        Double lowCreditThreshold = Shared.GetConsumerLowCreditThresholdAmount(consumerAppDTO.appRegistrationId);
        // A null or empty balance, or one containing "--", hides the currency symbol and leaves
        // the balance text unset.
        if (accountBalance != null && !accountBalance.isEmpty() && !accountBalance.contains("--")) {
            tvCurrencyBalance.setVisibility(View.VISIBLE);
            tvBalance.setText(Utils.getValueForDisplay(accountBalance));
            // Double.valueOf throws on non-numeric text. That exception propagates to UpdateUI's
            // catch and ends the pass.
            if (Shared.IsLowCredit(lowCreditThreshold, Double.valueOf(accountBalance),
                    consumerAppDTO.getVendCurrencyMode(), consumerAppDTO.currencyMultiplier)) {
                tvCurrencyBalance.setTextColor(Color.parseColor("#D10429"));
                tvBalance.setTextColor(Color.parseColor("#D10429"));
            }
            tvCurrencyBalance.setText(consumerAppDTO.getCurrencyFor(Enums.AmountType.MeterBalance));
        } else {
            tvCurrencyBalance.setVisibility(View.GONE);
        }
        Shared.dismissProgressMessage(this.getContext());
    }

    /**
     * Shows the row only when a successful recharge log exists. Otherwise the row keeps its layout
     * visibility.
     */
    private void displayLastRechargeDetails() {
        ConsumerLastRechargeDTO rechargeLog = AppController.GetLastSuccessfulRechargeLog(consumerAppDTO.appRegistrationId);
        if (rechargeLog != null) {
            rlLastRecharge.setVisibility(View.VISIBLE);
            tvLastRechargeOn.setText(Utils.formatDateTime(rechargeLog.SentOn, consumerAppDTO.supplierDateTimeFormat));
            tvLastRechargeAmount.setText(Utils.getValueForDisplay(rechargeLog.Amount));
            tvCurrencyLastRecharge.setText(rechargeLog.Currency);
            tvCurrencyLastRecharge.setVisibility(View.VISIBLE);
        }
    }

    public static ConsumerDefaultTabGasFragment newInstance() {
        return new ConsumerDefaultTabGasFragment();
    }

    /**
     * Replaces the activity's online_container with the token-entry screen and passes current_task
     * set to the Offline task value.
     */
    private void redirectToRecharge() {
        FragmentManager fragmentManager = Objects.requireNonNull(getActivity()).getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment enterTokenFragment = ConsumerEnterTokenFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putInt("current_task", Enums.CurrentTask.Offline.getValue());
        enterTokenFragment.setArguments(bundle);
        transaction.replace(R.id.online_container, enterTokenFragment);
        transaction.commit();
    }

    /**
     * The button is shown if either the OfflineRecharge or the VendingOnMobileApp menu entry is
     * present, and hidden otherwise. A null or empty menu list leaves the layout's visibility
     * untouched.
     */
    private void setMenu() {
        List<Enums.AppMenu> app_menu_list = appUserDTO.getAppMenu();
        if (app_menu_list != null && app_menu_list.size() > 0) {
            if (app_menu_list.contains(Enums.AppMenu.OfflineRecharge) || app_menu_list.contains(Enums.AppMenu.VendingOnMobileApp))
                btnRecharge.setVisibility(View.VISIBLE);
            else
                btnRecharge.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Declares that this fragment contributes to the options menu.
        this.setHasOptionsMenu(true);

        appUserDTO = BaseSessionActivity.getLoggedInUserInfo();
        // With no logged-in user, consumerAppDTO stays null here until displayAccountBalance runs.
        if (appUserDTO != null) {
            consumerAppDTO = appUserDTO.getDefaultConsumerSession();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_consumer_default_tab_gas, container, false);

        btnRecharge = (Button) view.findViewById(R.id.btn_recharge);
        tvConnectionStatus = (TextView) view.findViewById(R.id.tvConnectionState);
        tvCaptionKNumber = (TextView) view.findViewById(R.id.tvCaptionServicePointNo);
        tvKNumber = (TextView) view.findViewById(R.id.tvServicePointNo);
        tvCurrencyBalance = (TextView) view.findViewById(R.id.tvCurrencySymbol);
        tvBalance = (TextView) view.findViewById(R.id.tvBalance);
        tvLastRechargeOn = (TextView) view.findViewById(R.id.tvLastRechargeDate);
        tvLastRechargeAmount = (TextView) view.findViewById(R.id.tvLastRechargeAmount);
        tvCurrencyLastRecharge = (TextView) view.findViewById(R.id.tvLastRechargeCurrency);
        rlLastRecharge = (RelativeLayout) view.findViewById(R.id.rl_last_recharge);
        tvLastUpdatedOn = (TextView) view.findViewById(R.id.tvLastUpdatedOn);
        tvEstDaysLeft = (TextView) view.findViewById(R.id.tv_est_days_left);
        tvEstCostPerDay = (TextView) view.findViewById(R.id.tv_cost);
        tvCurrencyCostPerDay = (TextView) view.findViewById(R.id.tv_cost_unit);
        rlValveStatus = (RelativeLayout) view.findViewById(R.id.rl_valve_status);
        tvValveStatus = (TextView) view.findViewById(R.id.tv_valve_status);
        tvFirmwareVersion = (TextView) view.findViewById(R.id.tv_fw_version);

        btnRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redirectToRecharge();
            }
        });

        // setMenu reads appUserDTO set in onCreate. If it throws, UpdateUI is skipped and the
        // error is only printed.
        try {
            setMenu();
            UpdateUI();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Passes a page name to the host, and does nothing while detached.
     */
    public void onButtonPressed(String page) {
        if (mListener != null) {
            mListener.onFragmentInteraction(page);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context that does not implement the listener throws a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String page);
    }
}
