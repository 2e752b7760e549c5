/*
 * Runs the flow shared by the consumer dashboard pages: subclasses supply the list, the card lock,
 * the home screen and the reading store, while this class switches the default session, swaps
 * screens into the container and runs the balance read. A balance read goes from readBalance to
 * the BLE initializer's scan, then to bleScanCallback.OnResponseReceived, which asks Common for a
 * communication helper, then to readMeter, whose success stores the reading through the subclass
 * and redraws the list. consumerAppDTO is the shared state, so setDefaultSession must run before
 * readBalance for the read to use the tapped connection's meter, key and protocol. Most ends of
 * the flow, whether success, error, cancel or exception, call enableCards so taps work again.
 */
package com.ixrinia.liberty.online.fragments.consumer;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.BLEScanResponse;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.common.Common;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.commsLibrary.CommunicationHelper;
import com.ixrinia.liberty.online.commsLibrary.interfaces.ICommunicationCallback;
import com.ixrinia.liberty.online.commsLibrary.interfaces.IResponseCallback;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DLMSReadType;
import com.ixrinia.liberty.online.communication.ble.BLEInitializer;
import com.ixrinia.liberty.online.communication.ble.advertiser.AdvertisingType;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import java.util.Objects;

import timber.log.Timber;

/**
 * What the electricity and gas pages of the consumer dashboard share. A card's actions make its
 * connection the default session and then open that connection's screens; get balance reads the
 * meter over BLE, stores the reading and redraws the list.
 */
public abstract class ConsumerDashboardBaseFragment extends Fragment {

    /**
     * The default session set by setDefaultSession, or null when there is no logged-in user or no
     * default. readBalance and the scan callback read its meter number, request id, BLE key and
     * protocol from it.
     */
    protected ConsumerAppDTO consumerAppDTO;
    /**
     * Kept so the cancel button on the scan progress can stop the scan. Each readBalance replaces
     * it with a new initializer.
     */
    private BLEInitializer bleInitializer = null;

    /**
     * Rebuilds the list from the logged-in user's sessions of the page's supply type.
     */
    protected abstract void refreshConnectionList();

    /**
     * Lets the cards take taps again; after a tap they ignore taps until this is called.
     */
    protected abstract void enableCards();

    /**
     * The connection's home tabs of the page's supply type.
     */
    protected abstract Fragment newConnectionHome();

    /**
     * Stores what the meter sent and says how far the reading got.
     */
    protected abstract Enums.IHDReadingStatus storeReading(Object data);

    /**
     * Stores the chosen registration as the default one and reloads the user, so the screens
     * opened next work on it.
     */
    protected void setDefaultSession(long appRegistrationId) {
        AppUserDTO appUserDTO = BaseSessionActivity.getLoggedInUserInfo();
        if (appUserDTO != null) {
            ConsumerAppDTO selected = appUserDTO.getSpecificConsumerSession(appRegistrationId);
            // If the id is not among the user's sessions, nothing is stored, and consumerAppDTO
            // below falls back to whatever session is already the default.
            if (selected != null) {
                AppController.UpdateAppInfo(selected.appUserType, appRegistrationId);
                // Done after UpdateAppInfo so that the user fetched below reflects the
                // registration just stored.
                BaseSessionActivity.clearLoggedInUserInfo(true);
            }
        }
        // Fetched again rather than reusing appUserDTO because the cached user was cleared. This
        // also runs when nothing was stored, so consumerAppDTO is refreshed either way.
        AppUserDTO reloaded = BaseSessionActivity.getLoggedInUserInfo();
        consumerAppDTO = reloaded != null ? reloaded.getDefaultConsumerSession() : null;
    }

    /**
     * Opens the connection's home tabs; a task is handed on as "current_task".
     */
    protected void showConnectionHome(Enums.CurrentTask currentTask) {
        Fragment fragment = newConnectionHome();
        // A null task, as on a header tap, opens the home tabs with no arguments.
        if (currentTask != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("current_task", currentTask.getValue());
            fragment.setArguments(bundle);
        }
        showFragment(fragment);
    }

    protected void showFragment(Fragment fragment) {
        // Throws NullPointerException if the fragment is no longer attached to an activity.
        FragmentTransaction transaction = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.online_container, fragment);
        // Back pops the entries named "reg_user_b", which returns to this dashboard.
        transaction.addToBackStack("reg_user_b");
        transaction.commit();
    }

    protected void readBalance() {
        // With no default session there is no meter to scan for. Only the progress message is
        // dismissed; the cards are not re-enabled here.
        if (consumerAppDTO == null) {
            Shared.dismissProgressMessage(getContext());
            return;
        }
        // Results arrive through bleScanCallback, which builds the communication helper and
        // reads the meter.
        bleInitializer = new BLEInitializer(AdvertisingType.IHD, consumerAppDTO.meterNo, getActivity(), this, bleScanCallback, ApiEnums.SupplyType.valueOf(consumerAppDTO.supplyType));
        bleInitializer.init();
    }

    /**
     * Reads all DLMS values. Each log message replaces the progress text while the read runs.
     */
    private void readMeter(CommunicationHelper communicationHelper) {
        communicationHelper.ReadMeter(DLMSReadType.All, new ICommunicationCallback() {
            @Override
            public void onSuccess(Object data) {
                // Null data stores nothing and shows no prompt, but the cards are still unlocked
                // below.
                if (data != null) {
                    Enums.IHDReadingStatus readingStatus = storeReading(data);
                    Shared.dismissProgressMessage(getContext());
                    // The user is reloaded so the cards show the reading just stored.
                    BaseSessionActivity.clearLoggedInUserInfo(true);
                    refreshConnectionList();
                    // A status other than these three shows no prompt, though the list has already
                    // been redrawn.
                    if (readingStatus == Enums.IHDReadingStatus.Success) {
                        Shared.displaySuccessPrompt(getContext(), getString(R.string.reading_success));
                    } else if (readingStatus == Enums.IHDReadingStatus.PartiallyRead) {
                        Shared.displaySuccessPrompt(getContext(), getString(R.string.partial_reading_success));
                    } else if (readingStatus == Enums.IHDReadingStatus.Failure) {
                        Shared.displayErrorPrompt(getContext(), getString(R.string.reading_failure));
                    }
                }
                enableCards();
            }

            @Override
            public void onError(Enums.CommunicationErrorCodes error, String exception) {
                enableCards();
                // The error code and exception text are turned into one message for the user.
                String errorMessage = Shared.getCommunicationErrorMessage(getContext(), error, exception);
                Shared.displayErrorPrompt(getContext(), errorMessage);
            }

            @Override
            public void log(String message) {
                Timber.v(message);
                Shared.showProgressMessage(getContext(), message);
            }
        });
    }

    /**
     * Gets the scan's progress and its result. As a field initialised with the fragment, it exists
     * before readBalance hands it to the initializer.
     */
    private final IResponseCallback bleScanCallback = new IResponseCallback() {

        @Override
        public void OnNotify(String message, boolean inProgress, boolean cancellable) {
            if (!Shared.isNullOrEmpty(message)) {
                // An in-progress message shows a progress dialog, with a cancel button only when
                // cancellable. A message that is not in progress unlocks the cards and is shown as
                // an alert.
                if (inProgress) {
                    String cancelCaption = cancellable ? getString(R.string.cancel) : null;
                    Shared.showProgressMessage(getContext(), message, null, cancelCaption, false, null, new Runnable() {
                        @Override
                        public void run() {
                            // Cancel dismisses the dialog, stops the scan if one was started, and
                            // unlocks the cards.
                            Shared.dismissProgressMessage(getContext());
                            if (bleInitializer != null) {
                                bleInitializer.forceStopScan();
                            }
                            enableCards();
                        }
                    }, false);
                } else {
                    enableCards();
                    Shared.showAlertDialog(getContext(), message);
                }
            }
        }

        @Override
        public void OnResponseReceived(Object response) {
            try {
                // A response of another type throws ClassCastException, and a null response throws
                // NullPointerException on device. The catch below then resets the screen.
                BLEScanResponse bleScanResponse = (BLEScanResponse) response;
                // The helper is built for the found device using the session's request id, BLE key
                // and protocol, and it arrives in the inner OnResponseReceived.
                Common.GetCommunicationHelper(bleScanResponse.device,
                        getContext(),
                        consumerAppDTO.appRequestId,
                        consumerAppDTO.encryptedBleKey,
                        consumerAppDTO.bluetoothProtocol,
                        0L,
                        getActivity(),
                        new IResponseCallback() {
                            @Override
                            public void OnNotify(String message, boolean showDialog, boolean cancelable) {
                                if (!Shared.isNullOrEmpty(message)) {
                                    if (showDialog) {
                                        Shared.showProgressMessage(getActivity(), message, cancelable);
                                    } else {
                                        Shared.showAlertDialog(getActivity(), message);
                                    }
                                }
                            }

                            @Override
                            public void OnResponseReceived(Object responseData) {
                                if (responseData != null) {
                                    // The helper is handed straight to readMeter, which starts the
                                    // actual read.
                                    readMeter((CommunicationHelper) responseData);
                                }
                            }
                        },
                        bleScanResponse.isIHD);
            } catch (Exception ex) {
                // Any exception thrown while starting the helper, including one from a null
                // consumerAppDTO, clears the progress, unlocks the cards and asks the user to try
                // again.
                Timber.e(ex);
                Shared.dismissProgressMessage(getContext());
                enableCards();
                Shared.showAlertDialog(getContext(), Objects.requireNonNull(getContext()).getString(R.string.error_try_again));
            }
        }
    };
}
