/*
 * Shows a list of meter events, each row with one action button: ARM rows offer to connect the
 * supply, and every other event offers to acknowledge it. A tap asks for confirmation. A confirmed
 * tap reads the default consumer session, starts a BLE scan through BLEInitializer, turns the scan
 * result into a CommunicationHelper with Common.GetCommunicationHelper, and then sends the meter
 * command. On success it saves any returned IHD data, shows the status if present, and replaces
 * the online container with a new IHD dashboard. The session and a click-gating flag are fields
 * shared across the asynchronous callbacks.
 */
package com.ixrinia.liberty.online.adapter.ihd;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.BLEScanResponse;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.common.Common;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.commsLibrary.CommunicationHelper;
import com.ixrinia.liberty.online.commsLibrary.interfaces.ICommunicationCallback;
import com.ixrinia.liberty.online.commsLibrary.interfaces.IResponseCallback;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.AcknowledgeEventResponse;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.ConnectSupplyResponse;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.IHDMasterMeterData;
import com.ixrinia.liberty.online.communication.ble.BLEInitializer;
import com.ixrinia.liberty.online.communication.ble.advertiser.AdvertisingType;
import com.ixrinia.liberty.online.fragments.ihd.DashboardIHDFragment;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import java.util.List;

import timber.log.Timber;

/**
 * Class Listing the Meter Event and its Action.
 */

public class MeterEventRecyclerViewAdapter extends RecyclerView.Adapter<MeterEventRecyclerViewAdapter.MeterEventItemViewHolder> {

    /**
     * Activity used for strings, dialogs, progress messages and the fragment manager in every step
     * of the flow.
     */
    @NonNull
    final FragmentActivity mFragmentActivity;
    /**
     * Passed to BLEInitializer and used to resolve the progress string shown before scanning.
     */
    @NonNull
    final Fragment mFragment;
    /**
     * Kept by reference; rows read it by position, so changes to the caller's list show up only
     * after the adapter is notified.
     */
    private final List<Enums.Event> eventNameList;
    /**
     * One flag is shared by every row, so a click on any row's button blocks all buttons until it
     * is set back to true. That happens inside a confirmation dialog's positive or cancel action.
     */
    boolean is_button_enable = true;
    /**
     * Filled when a confirmation is accepted, then read by the BLE helper setup and by the success
     * callbacks that save IHD data. It therefore holds the session from the most recent
     * confirmation.
     */
    ConsumerAppDTO consumerAppDTO;
    /* Connect Supply IHD Dashboard Callback */
    @NonNull
    private final Runnable connectSupplyCallback = new Runnable() {
        @Override
        public void run() {
            relaunchIHDDashboard();
        }
    };
    /**
     * Counterpart of connectSupplyCallback for the acknowledge flow; both end by rebuilding the
     * dashboard.
     */
    private final Runnable acknowledgeAlertCallback = new Runnable() {
        @Override
        public void run() {
            relaunchIHDDashboard();
        }
    };

    /**
     * Stores references only; no views or sessions are touched until binding and clicks.
     */
    public MeterEventRecyclerViewAdapter(@NonNull List<Enums.Event> eventNameList, @NonNull FragmentActivity fragmentActivity,
                                         @NonNull final Fragment fragment) {
        super();
        this.eventNameList = eventNameList;
        this.mFragmentActivity = fragmentActivity;
        this.mFragment = fragment;
    }

    @NonNull
    @Override
    public MeterEventRecyclerViewAdapter.MeterEventItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_meter_event_layout, parent, false);
        return new MeterEventRecyclerViewAdapter.MeterEventItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MeterEventRecyclerViewAdapter.MeterEventItemViewHolder holder, int position) {
        // Binding does nothing when there is no list, which matches getItemCount returning 0 in
        // that case.
        if (eventNameList != null) {
            final Enums.Event event = eventNameList.get(position);
            // The row label is the enum's toString text.
            holder.eventNameText.setText(event.toString());
            // Holders are recycled, so both branches set visibility, text and listener each time;
            // otherwise a reused row could keep the previous event's action.
            if (event == Enums.Event.ARM) {
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.actionButton.setText(mFragmentActivity.getString(R.string.label_connect_supply));
                holder.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clearing the shared flag before the dialog opens makes a second tap, on
                        // this row or any other, a no-op until the dialog's confirm or cancel
                        // action resets it.
                        if (is_button_enable) {
                            is_button_enable = false;
                            connectSupply();
                        }
                    }
                });
            } else {
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.actionButton.setText(mFragmentActivity.getString(R.string.label_acknowledge));
                holder.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (is_button_enable) {
                            is_button_enable = false;
                            // The event's numeric value is captured here and carried through the
                            // BLE chain to performAckAlert.
                            acknowledgeAlert(event.getValue());
                        }
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null list, so RecyclerView asks for no rows.
        return eventNameList == null ? 0 : eventNameList.size();
    }

    /**
     * Asks the user to confirm, then on "yes" scans for the meter over BLE, obtains a
     * communication helper and hands it to performAckAlert with the chosen event value.
     */
    private void acknowledgeAlert(final int eventValue) {

        Shared.showAlertDialog(this.mFragmentActivity, this.mFragmentActivity.getString(R.string.ack_alert_confirmation),
                this.mFragmentActivity.getString(R.string.yes), this.mFragmentActivity.getString(R.string.cancel), true, false, new Runnable() {
                    @Override
                    public void run() {
                        // The flag is reset as soon as the user confirms, before any BLE work
                        // starts, so the buttons accept taps again while the scan and command run.
                        is_button_enable = true;
                        // The session is read at confirmation time, and the later callbacks use
                        // this same object.
                        consumerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();
                        Shared.showProgressMessage(mFragmentActivity, mFragment.getString(R.string.progress_initialize_channel));
                        // Scans with IHD advertising for the session's meter number. The supply
                        // type string must match an ApiEnums.SupplyType constant name, or valueOf
                        // throws IllegalArgumentException before init is reached.
                        BLEInitializer bleInitializer = new BLEInitializer(AdvertisingType.IHD, consumerAppDTO.meterNo,
                                mFragmentActivity,
                                mFragment,
                                new IResponseCallback() {
                                    @Override
                                    public void OnNotify(String message, boolean indeterminate, boolean canCancel) {
                                        // Null or empty messages are dropped. Indeterminate
                                        // messages update the progress display, with the caller's
                                        // cancel option; all others are shown as an alert dialog.
                                        if (!Shared.isNullOrEmpty(message)) {
                                            if (indeterminate) {
                                                Shared.showProgressMessage(mFragmentActivity, message, canCancel);
                                            } else {
                                                Shared.showAlertDialog(mFragmentActivity, message);
                                            }
                                        }
                                    }

                                    @Override
                                    public void OnResponseReceived(Object result) {
                                        // The scan result supplies the device and the isIHD flag
                                        // for building the helper; the key, request id and
                                        // protocol come from the session.
                                        BLEScanResponse bleScanResponse = (BLEScanResponse) result;
                                        Common.GetCommunicationHelper(bleScanResponse.device,
                                                mFragmentActivity,
                                                consumerAppDTO.appRequestId,
                                                consumerAppDTO.encryptedBleKey,
                                                consumerAppDTO.bluetoothProtocol,
                                                0L, mFragmentActivity, new IResponseCallback() {
                                                    @Override
                                                    public void OnNotify(String message, boolean indeterminate, boolean canCancel) {
                                                        if (!Shared.isNullOrEmpty(message)) {
                                                            if (indeterminate) {
                                                                Shared.showProgressMessage(mFragmentActivity, message, canCancel);
                                                            } else {
                                                                Shared.showAlertDialog(mFragmentActivity, message);
                                                            }
                                                        }
                                                    }

                                                    @Override
                                                    public void OnResponseReceived(Object object) {
                                                        // If no helper object is returned, no acknowledge
                                                        // command is sent.
                                                        if (object != null) {
                                                            CommunicationHelper communicationHelper = (CommunicationHelper) object;
                                                            performAckAlert(communicationHelper, eventValue);
                                                        }
                                                    }
                                                }, bleScanResponse.isIHD);
                                    }
                                }, ApiEnums.SupplyType.valueOf(consumerAppDTO.supplyType));
                        // init only starts the scan; results arrive later through the callback
                        // above.
                        bleInitializer.init();
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        // Cancelling just re-enables the buttons; no BLE work is started.
                        is_button_enable = true;
                    }
                });
    }

    /**
     * Sends the acknowledge command for eventValue. Log lines go to verbose logging and the
     * progress display, and errors are translated into a dialog message. Success saves IHD data
     * and then shows the status, or rebuilds the dashboard straight away when there is no status.
     */
    final void performAckAlert(final CommunicationHelper communicationHelper, final int eventValue) {
        communicationHelper.AcknowledgeAlert(new ICommunicationCallback() {
            @Override
            public void log(String message) {
                Timber.v(message);
                Shared.showProgressMessage(mFragmentActivity, message);
            }

            @Override
            public void onError(Enums.CommunicationErrorCodes bleErrorCode, String message) {
                // The error code and the raw message are combined into the text the user sees.
                message = Shared.getCommunicationErrorMessage(mFragmentActivity, bleErrorCode, message);
                Shared.showAlertDialog(mFragmentActivity, message);
            }

            @Override
            public void onSuccess(Object data) {
                // A null result ends the flow without a dialog or a dashboard reload.
                if (data != null) {
                    AcknowledgeEventResponse response = (AcknowledgeEventResponse) data;
                    IHDMasterMeterData ihdMasterMeterData = response.IHDMasterMeterData;
                    if (ihdMasterMeterData != null) {
                        // Saved under the registration id, user type and meter number of the
                        // session captured at confirmation.
                        Shared.saveIHDData(ihdMasterMeterData, consumerAppDTO.appRegistrationId, consumerAppDTO.appUserType, 0L, consumerAppDTO.meterNo);
                    }
                    // With a status, the dialog displays its text and receives the callback.
                    // Without one, the progress message is dismissed here and the dashboard is
                    // rebuilt directly.
                    if (response.AcknowledgeEventStatus != null) {
                        Shared.showAlertDialog(mFragmentActivity, response.AcknowledgeEventStatus.toString(), acknowledgeAlertCallback);
                    } else {
                        Shared.dismissProgressMessage(mFragmentActivity);
                        acknowledgeAlertCallback.run();
                    }
                }
            }
        }, eventValue);
    }

    /**
     * Same confirmation and BLE chain as acknowledgeAlert, but with the connect-supply
     * confirmation text and button label, and it ends in performConnectSupply.
     */
    private void connectSupply() {

        Shared.showAlertDialog(this.mFragmentActivity, this.mFragmentActivity.getString(R.string.arm_mode_supply_confirmation),
                this.mFragmentActivity.getString(R.string.alert_confirm), this.mFragmentActivity.getString(R.string.cancel), true, false, new Runnable() {
                    @Override
                    public void run() {
                        is_button_enable = true;
                        // As in the acknowledge flow, the session captured here is reused by the
                        // helper setup and by the save in performConnectSupply.
                        consumerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();
                        Shared.showProgressMessage(mFragmentActivity, mFragment.getString(R.string.progress_initialize_channel));
                        BLEInitializer bleInitializer = new BLEInitializer(AdvertisingType.IHD, consumerAppDTO.meterNo,
                                mFragmentActivity,
                                mFragment,
                                new IResponseCallback() {
                                    @Override
                                    public void OnNotify(String message, boolean indeterminate, boolean canCancel) {
                                        if (!Shared.isNullOrEmpty(message)) {
                                            if (indeterminate) {
                                                Shared.showProgressMessage(mFragmentActivity, message, canCancel);
                                            } else {
                                                Shared.showAlertDialog(mFragmentActivity, message);
                                            }
                                        }
                                    }

                                    @Override
                                    public void OnResponseReceived(Object result) {
                                        BLEScanResponse bleScanResponse = (BLEScanResponse) result;
                                        Common.GetCommunicationHelper(bleScanResponse.device,
                                                mFragmentActivity,
                                                consumerAppDTO.appRequestId,
                                                consumerAppDTO.encryptedBleKey,
                                                consumerAppDTO.bluetoothProtocol,
                                                0L, mFragmentActivity, new IResponseCallback() {
                                                    @Override
                                                    public void OnNotify(String message, boolean indeterminate, boolean canCancel) {
                                                        if (!Shared.isNullOrEmpty(message)) {
                                                            if (indeterminate) {
                                                                Shared.showProgressMessage(mFragmentActivity, message, canCancel);
                                                            } else {
                                                                Shared.showAlertDialog(mFragmentActivity, message);
                                                            }
                                                        }
                                                    }

                                                    @Override
                                                    public void OnResponseReceived(Object object) {
                                                        if (object != null) {
                                                            CommunicationHelper communicationHelper = (CommunicationHelper) object;
                                                            // Only a non-null helper leads to the connect-supply
                                                            // command.
                                                            performConnectSupply(communicationHelper);
                                                        }
                                                    }
                                                }, bleScanResponse.isIHD);
                                    }
                                }, ApiEnums.SupplyType.valueOf(consumerAppDTO.supplyType));
                        bleInitializer.init();
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        is_button_enable = true;
                    }
                });
    }

    /**
     * Sends the connect-supply command, which takes no event value, and handles log, error and
     * success the same way performAckAlert does, using ConnectSupplyResponse and
     * connectSupplyCallback.
     */
    private void performConnectSupply(final CommunicationHelper communicationHelper) {
        communicationHelper.ConnectSupply(new ICommunicationCallback() {
            @Override
            public void log(String message) {
                Timber.v(message);
                Shared.showProgressMessage(mFragmentActivity, message);
            }

            @Override
            public void onError(Enums.CommunicationErrorCodes bleErrorCode, String message) {
                message = Shared.getCommunicationErrorMessage(mFragmentActivity, bleErrorCode, message);
                Shared.showAlertDialog(mFragmentActivity, message);
            }

            @Override
            public void onSuccess(Object data) {
                if (data != null) {
                    ConnectSupplyResponse response = (ConnectSupplyResponse) data;
                    IHDMasterMeterData ihdMasterMeterData = response.IHDMasterMeterData;
                    if (ihdMasterMeterData != null) {
                        Shared.saveIHDData(ihdMasterMeterData, consumerAppDTO.appRegistrationId, consumerAppDTO.appUserType, 0L, consumerAppDTO.meterNo);
                    }
                    // A status leads to a dialog that receives the callback. Otherwise the
                    // progress message is dismissed and the dashboard is rebuilt at once.
                    if (response.ConnectSupplyStatus != null) {
                        Shared.showAlertDialog(mFragmentActivity, response.ConnectSupplyStatus.toString(), connectSupplyCallback);
                    } else {
                        Shared.dismissProgressMessage(mFragmentActivity);
                        connectSupplyCallback.run();
                    }

                }
            }
        });

    }

    /**
     * Replaces whatever is in the online container with a new IHD dashboard so it shows data saved
     * by the last command. Any exception from the transaction is logged and not rethrown.
     */
    private void relaunchIHDDashboard() {
        try {
            FragmentTransaction transaction = mFragmentActivity.getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.online_container, DashboardIHDFragment.newInstance());
            // commitAllowingStateLoss lets the commit go through even after the activity has saved
            // its state, where commit would throw.
            transaction.commitAllowingStateLoss();
        } catch (Exception ex) {
            Timber.e(ex);
        }

    }

    /**
     * View holder for Meter Events
     */
    static class MeterEventItemViewHolder extends RecyclerView.ViewHolder {
        /* Text holder for Event Name */
        @NonNull
        final TextView eventNameText;

        @NonNull
        final Button actionButton;

        /**
         * Views are looked up once per holder and reused on every bind.
         */
        MeterEventItemViewHolder(@NonNull View view) {
            super(view);
            eventNameText = view.findViewById(R.id.text_event_name);
            actionButton = view.findViewById(R.id.link_event_action);
        }
    }

}
