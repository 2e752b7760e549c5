/*
 * Shows the home screen for the logged-in consumer's default connection: supply type, connection
 * state, account balance, last recharge and, when the app talks to the meter over BLE with the
 * in-home-display menu enabled, cards for days left, cost per hour, load, voltages and alert
 * count. onCreateView binds the views and either hands off to another screen based on the
 * "current_task" argument or calls setupUI, which onResume calls again. Several methods re-read
 * the session into the shared appUserDTO and consumerAppDTO fields before drawing. The connect
 * button reads the meter over classic Bluetooth or a BLE scan; after a BLE read, readMeter saves
 * the data and calls setupUI to redraw.
 */
package com.telrarex.liberty.online.fragments.consumer;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.telrarex.liberty.online.R;
import com.telrarex.liberty.online.activity.BaseSessionActivity;
import com.telrarex.liberty.online.activity.LoginConsumerActivitySumo;
import com.telrarex.liberty.online.appDTO.AppUserDTO;
import com.telrarex.liberty.online.appDTO.BLEScanResponse;
import com.telrarex.liberty.online.appDTO.ConsumerAppDTO;
import com.telrarex.liberty.online.appDTO.ConsumerLastRechargeDTO;
import com.telrarex.liberty.online.appDTO.ihd.MeterDataAccountInformation;
import com.telrarex.liberty.online.appDTO.ihd.MeterDataElectricalParameters;
import com.telrarex.liberty.online.appDTO.ihd.MeterDataRes;
import com.telrarex.liberty.online.common.Common;
import com.telrarex.liberty.online.common.Enums;
import com.telrarex.liberty.online.common.Shared;
import com.telrarex.liberty.online.commsLibrary.CommunicationHelper;
import com.telrarex.liberty.online.commsLibrary.interfaces.ICommunicationCallback;
import com.telrarex.liberty.online.commsLibrary.interfaces.IResponseCallback;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.IHDMasterMeterData;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.enums.DLMSReadType;
import com.telrarex.liberty.online.communication.ble.BLEInitializer;
import com.telrarex.liberty.online.communication.ble.advertiser.AdvertisingType;
import com.telrarex.liberty.online.communication.bluetooth.consumer.BluetoothCommunicationHelper;
import com.telrarex.liberty.online.controller.AppController;
import com.telrarex.liberty.online.fragments.ihd.DashboardIHDFragment;
import com.telrarex.liberty.online.fragments.ihd.UsageHistoryIHDFragment;
import com.telrarex.liberty.online.utils.Utils;
import com.telrarex.liberty.online.webAPI.enums.ApiEnums;
import com.telrarex.sahajdatabase.DBModel.Consumer.MeterEventsTable;
import com.telrarex.sahajdatabase.DBModel.MeterConnectionInfoTable;

import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import timber.log.Timber;

/**
 * The host activity must implement OnFragmentInteractionListener, because onAttach throws
 * otherwise; the listener receives the screen title.
 */
public class ConsumerConnectionHomeFragment extends Fragment {

  /**
   * Created again on each setupUI call that finds a session, so it stays null until the first such
   * call; getMeterBalance gives it a progress dialog before each Bluetooth connection.
   */
  private BluetoothCommunicationHelper bluetoothCommunicationHelper;
  /**
   * Set only on the BLE path of getMeterBalance; the scan's cancel action checks it for null
   * before stopping the scan.
   */
  private BLEInitializer bleInitializer = null;

  /**
   * Assigned in onAttach and cleared in onDetach, so callers must check for null before use.
   */
  private OnFragmentInteractionListener mListener;

  private LinearLayout llConnectionName, llV2, llV3, llUsage, llHistory, llEnterToken,
      llVerticalMenu;
  private TextView tvConnectionName, tvConnectionState, tvCurrencyBalance, tvBalance,
      tvEstDaysLeft, tvEstCostPerHour, tvCurrencyCostPerHour, tvLastRechargeOn,
      tvLastRechargeAmount, tvCurrencyLastRecharge, tvInstLoad, tvMeterAlertCount,
      tvV1, tvV2, tvV3;
  private Button btnConnectDevice;
  private ImageView ivSupplyType, ivAlertSign;
  private RelativeLayout cvEstDaysLeft, cvEstCostPerHour, rlLastRecharge, rlConnectMeter,
      cvInstLoad, cvMeterAlerts, cvVoltageInfo;
  private AppUserDTO appUserDTO;
  private ConsumerAppDTO consumerAppDTO;
  /**
   * Raw balance string from the session; a value containing "--" is treated as unknown and not
   * shown.
   */
  private String lastAccountBalance;
  /**
   * Captured in onCreateView before any low-credit colour is applied, so displayAccountBalance can
   * restore the layout's own colours.
   */
  private ColorStateList defaultCurrencyBalanceColors, defaultBalanceColors;

  public ConsumerConnectionHomeFragment() {
    // Required empty public constructor
  }

  /**
   * Re-reads the session, then shows the balance only when the string is non-null, non-empty and
   * has no "--". For example, "12.50" is shown and parsed to 12.5 for the low-credit test, while
   * "--" hides the currency label. The string must parse as a double once it passes those checks.
   * The method finishes by dismissing any progress message still on screen.
   */
  private void displayAccountBalance() {
    appUserDTO = BaseSessionActivity.getLoggedInUserInfo();
    consumerAppDTO = appUserDTO.getDefaultConsumerSession();
    lastAccountBalance = consumerAppDTO.lastAccountBalance;
    // The threshold is stored per app registration, so each connection can have its own low-credit
    // limit.
    final Double lowCreditAmount =
        com.telrarex.liberty.online.common.Shared.GetConsumerLowCreditThresholdAmount(
            consumerAppDTO.appRegistrationId);

    boolean isLowCredit;
    if ((lastAccountBalance != null) && (!lastAccountBalance.isEmpty()) && (!lastAccountBalance
        .contains("--"))) {
      tvCurrencyBalance.setVisibility(View.VISIBLE);
      tvBalance.setText(Utils.getValueForDisplay(lastAccountBalance));
      final Double dBalance = Double.valueOf(lastAccountBalance);
      // The result also depends on the vend currency mode and currency multiplier, so the balance
      // and the threshold are compared in the units the session uses.
      isLowCredit = com.telrarex.liberty.online.common.Shared.IsLowCredit(lowCreditAmount, dBalance,
          consumerAppDTO.getVendCurrencyMode(), consumerAppDTO.currencyMultiplier);
      // The red low-credit colour is applied here. A later call with enough credit restores the
      // layout colours.
      if (isLowCredit) {
        tvCurrencyBalance.setTextColor(Color.parseColor("#D10429"));
        tvBalance.setTextColor(Color.parseColor("#D10429"));
      } else {
        tvCurrencyBalance.setTextColor(defaultCurrencyBalanceColors);
        tvBalance.setTextColor(defaultBalanceColors);
      }
      tvCurrencyBalance
          .setText(consumerAppDTO.getCurrencyFor(Enums.AmountType.MeterBalance));
    } else {
      tvCurrencyBalance.setVisibility(View.GONE);
    }

    com.telrarex.liberty.online.common.Shared.dismissProgressMessage(getContext());
  }

  /**
   * Leaves the layout's existing text in place when the session has no connection name.
   */
  private void displayConnectionName() {
    appUserDTO = BaseSessionActivity.getLoggedInUserInfo();
    consumerAppDTO = appUserDTO.getDefaultConsumerSession();
    if (!com.telrarex.liberty.online.common.Shared.isNullOrEmpty(consumerAppDTO.connectionName)) {
      tvConnectionName.setText(consumerAppDTO.connectionName);
    }
  }

  /**
   * Reads consumerAppDTO as set by an earlier call (setupUI runs displayAccountBalance first). The
   * recharge panel is shown only when a successful recharge log exists for this registration, and
   * the date is formatted with the supplier's date-time format.
   */
  private void displayLastRechargeDetails() {
    final ConsumerLastRechargeDTO consumerLastRechargeDTO = AppController
        .GetLastSuccessfulRechargeLog(consumerAppDTO.appRegistrationId);
    if (consumerLastRechargeDTO != null) {
      rlLastRecharge.setVisibility(View.VISIBLE);

      tvLastRechargeOn.setText(Utils
          .formatDateTime(consumerLastRechargeDTO.SentOn, consumerAppDTO.supplierDateTimeFormat));
      tvLastRechargeAmount.setText(Utils.getValueForDisplay(consumerLastRechargeDTO.Amount));
      tvCurrencyLastRecharge.setText(consumerLastRechargeDTO.Currency);
    } else {
      rlLastRecharge.setVisibility(View.GONE);
    }
  }

  /**
   * There is no default case, so any other supply type leaves the current image unchanged.
   */
  private void displaySupplyType(final ApiEnums.SupplyType supplyType) {
    switch (supplyType) {
      case Electricity:
        ivSupplyType.setImageResource(R.drawable.ux_electricity);
        break;
      case Heat:
        ivSupplyType.setImageResource(R.drawable.ic_heat);
        break;
      case Gas:
        ivSupplyType.setImageResource(R.drawable.ux_gas);
        break;
    }
  }

  /**
   * Starts a meter read for the current communication type, and only logs any exception. On
   * Bluetooth, a stored MAC address is needed; without one the user is asked to connect a device.
   * On BLE, a new scanner is built for the IHD advertising type and this connection's meter
   * number, and its results arrive in bleScanCallback. Other communication types do nothing.
   */
  private void getMeterBalance() {
    try {
      switch (AppController.GetCommunicationType()) {
        case Bluetooth:
          MeterConnectionInfoTable meterInfo = AppController.GetLastConnectedMeterInformation();
          if (meterInfo == null || meterInfo.getDeviceMacID() == null || meterInfo.getDeviceMacID()
              .isEmpty()) {
            com.telrarex.liberty.online.common.Shared
                .showAlertDialogWithConnectDevice(getContext(), 0L);
          } else {
            // The progress dialog must be attached to the helper before makeConnection so that the
            // connection can show it, with cancelling disabled.
            bluetoothCommunicationHelper.mProgressDlg = new ProgressDialog(getActivity());
            bluetoothCommunicationHelper.mProgressDlg
                .setMessage(getString(R.string.fetchAccountBalance));
            bluetoothCommunicationHelper.mProgressDlg.setCancelable(false);

            // The task is passed as the ordinal of GetAccountBalance, so the helper knows what to
            // read once connected.
            bluetoothCommunicationHelper.makeConnection(null, null,
                meterInfo.getDeviceMacID(), getActivity(),
                Enums.FreedomTaskType.GetAccountBalance.ordinal(),
                getString(R.string.fetchAccountBalance));
          }
          break;
        case BLE:
          bleInitializer = new BLEInitializer(AdvertisingType.IHD, consumerAppDTO.meterNo,
              getActivity(), this, bleScanCallback,
              ApiEnums.SupplyType.valueOf(consumerAppDTO.supplyType));
          bleInitializer.init();
          break;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Creates the fragment with no arguments, so onCreateView skips the "current_task" redirect and
   * goes straight to setupUI.
   */
  public static ConsumerConnectionHomeFragment newInstance() {
    final ConsumerConnectionHomeFragment fragment = new ConsumerConnectionHomeFragment();
    return fragment;
  }

  /**
   * Receives BLE scan progress and results. Empty messages are ignored. With showProgress, a
   * progress message is shown, with a Cancel button only when showCancel is set. Without it, the
   * message is shown as an alert.
   */
  private final IResponseCallback bleScanCallback = new IResponseCallback() {
    @Override
    public void OnNotify(String message, boolean showProgress, boolean showCancel) {
      if (!com.telrarex.liberty.online.common.Shared.isNullOrEmpty(message)) {
        if (showProgress) {
          String cancel = null;
          if (showCancel) {
            cancel = getString(R.string.cancel);
          }
          com.telrarex.liberty.online.common.Shared
              .showProgressMessage(getContext(), message, null, cancel, false, null, new Runnable() {
                @Override
                public void run() {
                  // Cancelling dismisses the progress message and stops the scan, so no result
                  // should reach OnResponseReceived after the user gives up.
                  com.telrarex.liberty.online.common.Shared.dismissProgressMessage(getContext());
                  if (bleInitializer != null) {
                    bleInitializer.forceStopScan();
                  }
                }
              }, false);
        } else {
          com.telrarex.liberty.online.common.Shared.showAlertDialog(getContext(), message);
        }
      }
    }

    // Turns the scan result into a communication helper for the found device, using the session's
    // request id, encrypted BLE key and Bluetooth protocol, and starts a full meter read once the
    // helper is ready. A failed cast or any other exception shows a generic try-again alert.
    @Override
    public void OnResponseReceived(final Object response) {
      try {
        final BLEScanResponse bleScanRes = (BLEScanResponse) response;
        // Progress and alerts from the service request go to the activity instead of the
        // fragment's context. A null response means no helper was produced, so no read is started.
        final IResponseCallback onRequestServiceCallback = new IResponseCallback() {
          @Override
          public void OnNotify(String message, boolean showProgress, boolean showCancel) {
            if (!com.telrarex.liberty.online.common.Shared.isNullOrEmpty(message)) {
              if (showProgress) {
                com.telrarex.liberty.online.common.Shared
                    .showProgressMessage(getActivity(), message, showCancel);
              } else {
                com.telrarex.liberty.online.common.Shared
                    .showAlertDialog(getActivity(), message);
              }
            }
          }

          @Override
          public void OnResponseReceived(Object response) {
            if (response != null) {
              readMeter((CommunicationHelper) response);
            }
          }
        };

        com.telrarex.liberty.online.common.Common
            .GetCommunicationHelper(bleScanRes.device, getContext(),
                consumerAppDTO.appRequestId, consumerAppDTO.encryptedBleKey,
                consumerAppDTO.bluetoothProtocol, 0L, getActivity(), onRequestServiceCallback,
                bleScanRes.isIHD);
      } catch (Exception e) {
        e.printStackTrace();
        com.telrarex.liberty.online.common.Shared
            .showAlertDialog(getContext(), Objects.requireNonNull(getContext())
                .getString(R.string.error_try_again));
      }
    }
  };

  /**
   * Reads every DLMS item through the given helper. Each log line replaces the progress message,
   * and an error code is turned into a readable prompt.
   */
  private void readMeter(CommunicationHelper communicationHelper) {
    communicationHelper
        .ReadMeter(DLMSReadType.All, new ICommunicationCallback() {
          @Override
          public void log(String message) {
            Timber.v(message);
            com.telrarex.liberty.online.common.Shared.showProgressMessage(getContext(), message);
          }

          @Override
          public void onError(Enums.CommunicationErrorCodes communicationErrorCodes,
              String message) {
            final String errorMessage = com.telrarex.liberty.online.common.Shared
                .getCommunicationErrorMessage(getContext(), communicationErrorCodes,
                    message);
            com.telrarex.liberty.online.common.Shared
                .displayErrorPrompt(getContext(), errorMessage);
          }

          @Override
          public void onSuccess(Object ihdInstantMeterData) {
            if (ihdInstantMeterData != null) {
              // On success the data is stored for this registration, user type and meter number,
              // and then the progress message is dismissed and the screen redrawn. A prompt
              // follows that matches the reading status. A status outside the three checked here
              // gets no prompt. A null result does nothing, so the progress message stays up.
              IHDMasterMeterData ihdMasterMeterData = (IHDMasterMeterData) ihdInstantMeterData;

              //Save the IHD Data into the Local Database
              com.telrarex.liberty.online.common.Shared
                  .saveIHDData(ihdMasterMeterData, consumerAppDTO.appRegistrationId,
                      consumerAppDTO.appUserType, 0L, consumerAppDTO.meterNo);

              com.telrarex.liberty.online.common.Shared.dismissProgressMessage(getContext());
              setupUI();

              if (ihdMasterMeterData.ReadingStatus == Enums.IHDReadingStatus.Success) {
                com.telrarex.liberty.online.common.Shared.displaySuccessPrompt(getContext(),
                    getString(R.string.reading_success));
              } else if (ihdMasterMeterData.ReadingStatus
                  == Enums.IHDReadingStatus.PartiallyRead) {
                com.telrarex.liberty.online.common.Shared.displaySuccessPrompt(getContext(),
                    getString(R.string.partial_reading_success));
              } else if (ihdMasterMeterData.ReadingStatus == Enums.IHDReadingStatus.Failure) {
                com.telrarex.liberty.online.common.Shared
                    .displayErrorPrompt(getContext(), getString(R.string.reading_failure));
              }
            }
          }
        });
  }

  /**
   * Replaces the container's content with the online recharge screen without adding to the back
   * stack, so Back does not return here. It throws if the fragment is no longer attached to an
   * activity.
   */
  private void redirectToBuyTokenFragment(int containerId) {
    final FragmentTransaction ft = Objects.requireNonNull(getActivity())
        .getSupportFragmentManager()
        .beginTransaction();
    ft.replace(containerId, ConsumerOnlineRechargeFragment.newInstance());
    ft.commit();
  }

  /**
   * Same replacement as redirectToBuyTokenFragment, here for the token entry screen.
   */
  private void redirectToEnterTokenFragment(int containerId) {
    final FragmentTransaction ft = Objects.requireNonNull(getActivity())
        .getSupportFragmentManager()
        .beginTransaction();
    ft.replace(containerId, ConsumerEnterTokenFragment.newInstance());
    ft.commit();
  }

  /**
   * Same replacement, here for the IHD dashboard.
   */
  private void redirectToIHDFragment(int contanerId) {
    final FragmentTransaction ft = Objects.requireNonNull(getActivity())
        .getSupportFragmentManager()
        .beginTransaction();
    ft.replace(contanerId, DashboardIHDFragment.newInstance());
    ft.commit();
  }

  /**
   * Adds click handlers only for a non-zero container, which setupUI gives only to registered,
   * secondary and offline consumers. Each handler replaces the container with tag "dialog" and
   * adds the change to back stack "reg_user_b", so Back returns to this screen. Calling this again
   * replaces the earlier handlers instead of stacking them.
   */
  private void setListeners(final int containerId) {
    if (containerId != 0) {
      cvMeterAlerts.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // The alerts card opens the IHD dashboard with no arguments, while the four cards below
          // open it with TARGET_FRAGMENT_ID set to AccountInfo.
          Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction()
              .replace(containerId, new DashboardIHDFragment(), "dialog")
              .addToBackStack("reg_user_b").commit();
        }
      });

      llEnterToken.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction()
              .replace(containerId, new ConsumerEnterTokenFragment(), "dialog")
              .addToBackStack("reg_user_b").commit();
        }
      });

      llHistory.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Registered and secondary consumers get token history and offline consumers get
          // recharge history; any other user type gets no navigation.
          if (BaseSessionActivity.getAppUserType() == Enums.AppUserType.RegisteredConsumer
              || BaseSessionActivity.getAppUserType() == Enums.AppUserType.SecondaryConsumer) {
            Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction()
                .replace(containerId, new ConsumerTokenHistoryFragment(),
                    "dialog").addToBackStack("reg_user_b").commit();
          } else if (BaseSessionActivity.getAppUserType() == Enums.AppUserType.OfflineConsumer) {
            Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction()
                .replace(containerId, new ConsumerRechargeHistoryFragment(),
                    "dialog").addToBackStack("reg_user_b").commit();
          }
        }
      });

      llUsage.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction()
              .replace(containerId, new UsageHistoryIHDFragment(), "dialog")
              .addToBackStack("reg_user_b").commit();
        }
      });

      cvInstLoad.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          Bundle bundle = new Bundle();
          bundle.putString("TARGET_FRAGMENT_ID", Enums.IHDFragmentType.AccountInfo.toString());
          Fragment oFragment = new DashboardIHDFragment();
          oFragment.setArguments(bundle);
          Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction()
              .replace(containerId, oFragment, "dialog").addToBackStack("reg_user_b")
              .commit();
        }
      });

      cvEstCostPerHour.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          Bundle bundle = new Bundle();
          bundle.putString("TARGET_FRAGMENT_ID", Enums.IHDFragmentType.AccountInfo.toString());
          Fragment oFragment = new DashboardIHDFragment();
          oFragment.setArguments(bundle);
          Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction()
              .replace(containerId, oFragment, "dialog").addToBackStack("reg_user_b")
              .commit();
        }
      });

      cvEstDaysLeft.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          Bundle bundle = new Bundle();
          bundle.putString("TARGET_FRAGMENT_ID", Enums.IHDFragmentType.AccountInfo.toString());
          Fragment oFragment = new DashboardIHDFragment();
          oFragment.setArguments(bundle);
          Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction()
              .replace(containerId, oFragment, "dialog").addToBackStack("reg_user_b")
              .commit();
        }
      });

      cvVoltageInfo.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          Bundle bundle = new Bundle();
          bundle.putString("TARGET_FRAGMENT_ID", Enums.IHDFragmentType.AccountInfo.toString());
          Fragment oFragment = new DashboardIHDFragment();
          oFragment.setArguments(bundle);
          Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction()
              .replace(containerId, oFragment, "dialog").addToBackStack("reg_user_b")
              .commit();
        }
      });
    }
  }

  /**
   * Sets which parts of the screen show from the user's menu list. A null or empty list changes
   * nothing, so the layout's own visibility stays. The meter data cards appear only when the type
   * is BLE and AppIHDConnect is present; otherwise all five are hidden. History shows if any one
   * of the three related menus is present; usage shows only with AppIHDConnect.
   */
  private void setMenu() {
    final List<Enums.AppMenu> appMenus = appUserDTO.getAppMenu();
    if (appMenus != null && appMenus.size() > 0) {
      Enums.CommunicationType commType = AppController
          .GetCommunicationType();
      if (commType == Enums.CommunicationType.BLE &&
          appMenus.contains(Enums.AppMenu.AppIHDConnect)) {
        setMeterData();
      } else {
        cvEstDaysLeft.setVisibility(View.GONE);
        cvEstCostPerHour.setVisibility(View.GONE);
        cvInstLoad.setVisibility(View.GONE);
        cvMeterAlerts.setVisibility(View.GONE);
        cvVoltageInfo.setVisibility(View.GONE);
      }

      if (appMenus.contains(Enums.AppMenu.OfflineRecharge)) {
        llEnterToken.setVisibility(View.VISIBLE);
      } else {
        llEnterToken.setVisibility(View.GONE);
      }

      final boolean showUsageHistory = appMenus.contains(Enums.AppMenu.ReissueVendTokenConsumerApp)
          || appMenus.contains(Enums.AppMenu.MeterRechargeHistory)
          || appMenus.contains(Enums.AppMenu.ABCCodeMobileAppTransaction);
      if (showUsageHistory) {
        llHistory.setVisibility(View.VISIBLE);
      } else {
        llHistory.setVisibility(View.GONE);
      }

      if (appMenus.contains(Enums.AppMenu.AppIHDConnect)) {
        llUsage.setVisibility(View.VISIBLE);
      } else {
        llUsage.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Fills the meter cards from the session's saved meter data, where "--" marks a value that was
   * not read. Such values are shown as they are, with no currency or unit added. The getters are
   * dereferenced directly, so each must return a non-null string. A voltage containing "--" hides
   * its whole row; V1 is always shown.
   */
  private void setMeterData() {
    if (consumerAppDTO.meterData != null) {
      if (consumerAppDTO.meterData.AccountInformation != null) {
        tvEstDaysLeft.setText(consumerAppDTO.meterData.AccountInformation.getEstimated_days_left());
        if (!consumerAppDTO.meterData.AccountInformation.getEstimated_cost_per_hour()
            .equalsIgnoreCase("--")) {
          tvEstCostPerHour.setText(Utils.getValueForDisplay(
              consumerAppDTO.meterData.AccountInformation.getEstimated_cost_per_hour()));
          tvCurrencyCostPerHour.setText(consumerAppDTO.getCurrencyFor(Enums.AmountType.MeterBalance));
        } else {
          tvEstCostPerHour.setText(
              consumerAppDTO.meterData.AccountInformation.getEstimated_cost_per_hour());
        }

      }

      if (consumerAppDTO.meterData.ElectricalParameters != null) {
        if (!consumerAppDTO.meterData.ElectricalParameters.getInstantaneous_load()
            .equalsIgnoreCase("--")) {
          // Joins the formatted load and its unit with a space; for example "1.2" and "kW" become
          // "1.2 kW".
          tvInstLoad.setText(MessageFormat
              .format("{0} {1}", Utils.getValueForDisplay(
                  consumerAppDTO.meterData.ElectricalParameters.getInstantaneous_load()),
                  consumerAppDTO.meterData.ElectricalParameters.getInstantaneousLoadUnit()));
        } else {
          tvInstLoad.setText(consumerAppDTO.meterData.ElectricalParameters.getInstantaneous_load());
        }

        tvV1.setText(consumerAppDTO.meterData.ElectricalParameters.getV1WithUnit());
        if (consumerAppDTO.meterData.ElectricalParameters.getV2WithUnit().contains("--")) {
          llV2.setVisibility(View.GONE);
        } else {
          llV2.setVisibility(View.VISIBLE);
          tvV2.setText(consumerAppDTO.meterData.ElectricalParameters.getV2WithUnit());
        }

        if (consumerAppDTO.meterData.ElectricalParameters.getV3WithUnit().contains("--")) {
          llV3.setVisibility(View.GONE);
        } else {
          llV3.setVisibility(View.VISIBLE);
          tvV3.setText(consumerAppDTO.meterData.ElectricalParameters.getV3WithUnit());
        }
      }
    }

    // The alert count comes from the active events stored for this meter, parsed from a
    // comma-separated id list. Three parsed events show the alert icon and "3"; none, or no
    // record, hides the icon and shows "0".
    final MeterEventsTable activeMeterEvents = AppController
        .GetActiveMeterEvents(consumerAppDTO.meterNo);
    if (activeMeterEvents != null) {
      List<Enums.Event> eventList = com.telrarex.liberty.online.common.Shared
          .getMeterEvent(activeMeterEvents.getEventIdCsv());
      if (eventList != null && eventList.size() > 0) {
        ivAlertSign.setVisibility(View.VISIBLE);
        // Locale.ENGLISH keeps the count in ASCII digits whatever the device locale.
        tvMeterAlertCount.setText(String.format(Locale.ENGLISH, "%d", eventList.size()));
      } else {
        ivAlertSign.setVisibility(View.GONE);
        tvMeterAlertCount.setText("0");
      }
    } else {
      ivAlertSign.setVisibility(View.GONE);
      tvMeterAlertCount.setText("0");
    }
  }

  /**
   * Redraws the whole screen from the default consumer session and needs appUserDTO to be
   * non-null, which both callers check first. It picks the navigation container by user type, sets
   * the menu visibility, and then shows either the balance and last recharge, when a device has
   * been connected before, or the connect-meter panel.
   */
  private void setupUI() {
    consumerAppDTO = appUserDTO.getDefaultConsumerSession();
    if (consumerAppDTO != null) {
      // A null connection status counts as active, so the status label is shown only for a known
      // non-active status.
      if (consumerAppDTO.connectionStatus == null
          || consumerAppDTO.connectionStatus == ApiEnums.ConnectionStatus.Active) {
        tvConnectionState.setVisibility(View.GONE);
      } else {
        tvConnectionState.setText(com.telrarex.liberty.online.common.Shared
            .GetConnectionStatusDescription(getContext(), consumerAppDTO.connectionStatus));
        tvConnectionState.setVisibility(View.VISIBLE);
      }

      boolean isDeviceConnected = com.telrarex.liberty.online.common.Shared
          .getLastConnectedDevice(consumerAppDTO.appRegistrationId);

      lastAccountBalance = consumerAppDTO.lastAccountBalance;
      bluetoothCommunicationHelper = new BluetoothCommunicationHelper();

      int containerId = 0;
      // Registered and secondary consumers use the online container and see the connection name
      // row with the supply icon. Offline consumers use the other container and have the vertical
      // menu hidden. Any other type keeps container 0, so setListeners adds nothing.
      if (appUserDTO.appUserType == Enums.AppUserType.RegisteredConsumer
          || BaseSessionActivity.getAppUserType() == Enums.AppUserType.SecondaryConsumer) {
        containerId = R.id.online_container;
        llConnectionName.setVisibility(View.VISIBLE);
        displaySupplyType(ApiEnums.SupplyType.valueOf(consumerAppDTO.supplyType));
        displayConnectionName();
      } else if (appUserDTO.appUserType == Enums.AppUserType.OfflineConsumer) {
        containerId = R.id.container;
        displayConnectionName();
        llVerticalMenu.setVisibility(View.GONE);
      }

      // setMenu runs before the balance is drawn, and in the connected branch the vertical menu is
      // made visible again even for offline consumers.
      setMenu();
      if (isDeviceConnected) {
        rlConnectMeter.setVisibility(View.GONE);
        displayAccountBalance();
        displayLastRechargeDetails();
        setListeners(containerId);
        llVerticalMenu.setVisibility(View.VISIBLE);
      } else {
        // Without a known device, the balance currency and last recharge are hidden until a read
        // succeeds.
        tvCurrencyBalance.setVisibility(View.GONE);
        rlLastRecharge.setVisibility(View.GONE);

        rlConnectMeter.setVisibility(View.VISIBLE);
        btnConnectDevice.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // The Handler is created on the main thread inside the click, so getMeterBalance runs
            // there one second after the progress message appears.
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
              public void run() {
                getMeterBalance();
              }
            }, 1000);

            Shared.showProgressMessage(getContext(),
                getString(R.string.progress_initialize_channel));
          }
        });

        setListeners(containerId);
      }
    }
  }

  /**
   * Forwards a title to the host when attached; it does nothing after onDetach.
   */
  public void onButtonPressed(String title) {
    if (mListener != null) {
      mListener.onFragmentInteraction(title);
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof OnFragmentInteractionListener) {
      mListener = (OnFragmentInteractionListener) context;
    } else {
      throw new RuntimeException(
          context.toString() + " must implement OnFragmentInteractionListener");
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Needed for onCreateOptionsMenu to be called; that method only calls the superclass and adds
    // no items.
    setHasOptionsMenu(true);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
  }

  /**
   * Binds all views and sets the title on the host. An int argument "current_task" other than 0
   * can send the user straight to token entry (Offline), online recharge (Online, with the vending
   * menu) or the IHD dashboard (Alerts, with the IHD menu). In those cases the view is returned
   * without running setupUI. A task whose menu is missing falls through to the normal home screen.
   * With no logged-in user, the consumer login activity is opened instead.
   */
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.fragment_consumer_connection_home, container, false);

    if (mListener != null) {
      mListener.onFragmentInteraction(getString(R.string.title_home));
    }

    llConnectionName = view.findViewById(R.id.ll_connection);
    tvConnectionName = view.findViewById(R.id.tvConnectionName);
    ivSupplyType = view.findViewById(R.id.iv_supply_type);
    tvConnectionState = view.findViewById(R.id.tvConnectionState);

    tvCurrencyBalance = view.findViewById(R.id.tvCurrencySymbol);
    tvBalance = view.findViewById(R.id.tvBalance);
    // These must be read before setupUI can turn the text red, so they hold the layout's original
    // colours.
    defaultCurrencyBalanceColors = tvCurrencyBalance.getTextColors();
    defaultBalanceColors = tvBalance.getTextColors();
    cvEstDaysLeft = view.findViewById(R.id.rl_account);
    cvEstCostPerHour = view.findViewById(R.id.rl_cost_info);
    tvEstDaysLeft = view.findViewById(R.id.tv_est_days_left);
    tvEstCostPerHour = view.findViewById(R.id.tv_cost);
    tvCurrencyCostPerHour = view.findViewById(R.id.tv_cost_unit);

    tvLastRechargeOn = view.findViewById(R.id.tvLastRechargeDate);
    tvLastRechargeAmount = view.findViewById(R.id.tvLastRechargeAmount);
    tvCurrencyLastRecharge = view.findViewById(R.id.tvLastRechargeCurrency);
    rlLastRecharge = view.findViewById(R.id.rl_last_recharge);

    llVerticalMenu = view.findViewById(R.id.vertical_menu);
    rlConnectMeter = view.findViewById(R.id.rl_connect_meter);
    btnConnectDevice = view.findViewById(R.id.btn_connect_device);

    cvInstLoad = view.findViewById(R.id.rl_electric_info);
    tvInstLoad = view.findViewById(R.id.tv_inst_load);
    ivAlertSign = view.findViewById(R.id.iv_alert);
    tvMeterAlertCount = view.findViewById(R.id.tv_alert_count);
    cvMeterAlerts = view.findViewById(R.id.rl_alert_info);

    cvVoltageInfo = view.findViewById(R.id.rl_voltage);
    tvV1 = view.findViewById(R.id.v1_value);
    llV2 = view.findViewById(R.id.ll_v2);
    tvV2 = view.findViewById(R.id.v2_value);
    llV3 = view.findViewById(R.id.ll_v3);
    tvV3 = view.findViewById(R.id.v3_value);

    llEnterToken = view.findViewById(R.id.ll_enter_token);
    llHistory = view.findViewById(R.id.ll_history);
    llUsage = view.findViewById(R.id.ll_usage_history);

    appUserDTO = BaseSessionActivity.getLoggedInUserInfo();
    int containerId = 0;

    if (appUserDTO != null) {
      final List<Enums.AppMenu> appMenus = appUserDTO.getAppMenu();
      if (getArguments() != null && getArguments().getInt("current_task") != 0) {
        Enums.CurrentTask currentTask = Enums.CurrentTask
            .valueOf(getArguments().getInt("current_task"));

        // Offline consumers use R.id.container and all others use R.id.online_container, the same
        // choice setupUI makes for listeners.
        if (appUserDTO.appUserType == Enums.AppUserType.OfflineConsumer) {
          containerId = R.id.container;
        } else {
          containerId = R.id.online_container;
        }

        if (currentTask == Enums.CurrentTask.Offline) {
          redirectToEnterTokenFragment(containerId);
          return view;
        } else if (currentTask == Enums.CurrentTask.Online && appMenus != null
            && appMenus.contains(Enums.AppMenu.VendingOnMobileApp)) {
          redirectToBuyTokenFragment(containerId);
          return view;
        } else if (currentTask == Enums.CurrentTask.Alerts && appMenus != null
            && appMenus.contains(Enums.AppMenu.AppIHDConnect)) {
          redirectToIHDFragment(containerId);
          return view;
        }
      }
      setupUI();
    } else {
      Shared.callNextActivity(getActivity(), LoginConsumerActivitySumo.class, true);
    }
    return view;
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Prevents title callbacks into an activity the fragment no longer belongs to.
    mListener = null;
  }

  @Override
  public void onResume() {
    super.onResume();

    // The session is read again and the screen redrawn on every resume, so balance or meter
    // changes made elsewhere appear on return; on first display setupUI therefore runs from both
    // onCreateView and here.
    appUserDTO = BaseSessionActivity.getLoggedInUserInfo();
    if (appUserDTO != null) {
      setupUI();
    }
  }

  /**
   * Implemented by the host activity to receive the title this screen wants shown.
   */
  public interface OnFragmentInteractionListener {

    void onFragmentInteraction(String title);
  }
}
