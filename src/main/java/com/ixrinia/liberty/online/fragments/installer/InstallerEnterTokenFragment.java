/*
 * Lets an installer gather prepayment tokens and send a chosen one to a meter. Tokens come from
 * typed text, QR scans (including scans split into several parts), the SMS lists and stored push
 * notifications. Each one is parsed, matched to a stored consumer by meter number and supply type,
 * checked for duplicates by transaction number, and saved. The list is then redrawn from the
 * database as one group per consumer. Sending needs meter details first; if they are missing they
 * are fetched from the server, and the send is then routed to classic Bluetooth or a BLE scan. The
 * fields mVendDTO, mLocalId and customerInfoTable are set by sendToken and read later by the
 * asynchronous callbacks, so a send must set them before any callback runs.
 */
package com.ixrinia.liberty.online.fragments.installer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.adapter.installer.InstallerEnterTokenExpandableRecyclerViewAdapter;
import com.ixrinia.liberty.online.appDTO.AddQRCodeTokenResponse;
import com.ixrinia.liberty.online.appDTO.BLEScanResponse;
import com.ixrinia.liberty.online.appDTO.FreedomTokenResponseCallback;
import com.ixrinia.liberty.online.appDTO.GroupVendDTO;
import com.ixrinia.liberty.online.appDTO.InstallerAppDTO;
import com.ixrinia.liberty.online.appDTO.ParsedTokenDTO;
import com.ixrinia.liberty.online.appDTO.UtrnRejectionDTO;
import com.ixrinia.liberty.online.appDTO.VendDTO;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.Common;
import com.ixrinia.liberty.online.common.Constants;
import com.gartenix.liberty.online.Utils.Encryption;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.common.SumoEditText;
import com.ixrinia.liberty.online.commsLibrary.CommunicationHelper;
import com.ixrinia.liberty.online.commsLibrary.interfaces.ICommunicationCallback;
import com.ixrinia.liberty.online.commsLibrary.interfaces.IResponseCallback;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.IHDMasterMeterData;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MultipleTokenSendStatusDTO;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.TokenTransferBitMask;
import com.ixrinia.liberty.online.communication.ble.BLEInitializer;
import com.ixrinia.liberty.online.communication.ble.advertiser.AdvertisingType;
import com.ixrinia.liberty.online.communication.bluetooth.installer.InstallerBluetoothCommunicationHelper;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.services.InstallerBackgroundTask;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.dto.AppMeterInfoResponse;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.vo.AppMeterInfoRequest;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.MultiQRScanTokenTable;
import com.ixrinia.sahajdatabase.DBModel.NotificationTable;
import com.ixrinia.sahajdatabase.DBModel.RechargeInfoTable;
import com.ixrinia.sahajdatabase.DBModel.TokenInfoTable;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

/**
 * Host activities must implement OnFragmentInteractionListener, or onAttach throws. onCreate must
 * run before any token loading, because it creates the maps and reads the installer session that
 * later steps use.
 */
public class InstallerEnterTokenFragment extends Fragment {

    /**
     * Set only in the request-code-0 branch of onRequestPermissionsResult; backboneFunc does
     * nothing with it except log it.
     */
    private boolean permissionGranted = false;

    /**
     * Holds the most recently created instance, assigned in onCreate and returned by getInstance;
     * it stays null until the first onCreate.
     */
    @SuppressLint("StaticFieldLeak")
    private static InstallerEnterTokenFragment installerEnterTokenFragment;
    /**
     * Tokens saved in this session, keyed by meter number, in insertion order; saveAndRefresh adds
     * to it, but refreshRecyclerView builds the list from the database instead.
     */
    private LinkedHashMap<String, List<TokenInfoTable>> mTokenList;
    /**
     * Consumer-to-vends map that refreshRecyclerView replaces on every redraw; its key order sets
     * the group order on screen.
     */
    private LinkedHashMap<InstallerConsumerInfoTable, List<VendDTO>> expandableListDetail;
    private RecyclerView meterWiseVendRecyclerView;
    private SumoEditText manualTokenEntry;
    private TextView textEmpty;
    private InstallerAppDTO mInstallerAppDto;
    /**
     * Stored token found by transaction number; processExistingToken reads this field rather than
     * a parameter, so callers set it just before calling.
     */
    private TokenInfoTable pendingToken;
    /**
     * Parallel to smsDate: the message at index i is paired with the date at the same index, so
     * both lists must grow together.
     */
    private final List<String> sms = new ArrayList<>();
    private final List<String> smsDate = new ArrayList<>();
    /**
     * Replaced wholesale by getVendsFromNotificationTable on each backboneFunc run.
     */
    private List<NotificationTable> vendFromNotificationTableList = new ArrayList<>();
    private OnFragmentInteractionListener mListener;
    /**
     * Filled from the fragment arguments only when BaseSessionActivity.isCalledFromAnotherApp is
     * set; an empty service point switches the lookup to meter number alone.
     */
    private String mMeterNumber, mServicePoint;
    /**
     * Stays null unless a non-negative supply_type argument parses; it is passed as is in the
     * meter-info request.
     */
    private ApiEnums.SupplyType mSupplyType = null;
    /**
     * Consumer local id of the send in progress, set by sendToken and reused by
     * updateSuccessCallback and by the recharge records written in submitToken.
     */
    private long mLocalId;
    /**
     * Token chosen for the current send; the BLE callback and submitToken take its transaction
     * number and token text from here.
     */
    private VendDTO mVendDTO;

    /**
     * Created anew for each BLE send; the cancel action of the scan progress dialog stops its
     * scan.
     */
    private BLEInitializer bleInitializer = null;
    private InstallerConsumerInfoTable customerInfoTable;// Reference to hold object which will be used by BLE Scan callback
    /**
     * Points to the same object as customerInfoTable at send time; its account balance and update
     * time are copied into the refreshed record so a meter-info update keeps them.
     */
    private InstallerConsumerInfoTable consumerTableToBeUpdated;

    public InstallerEnterTokenFragment() {

    }

    /**
     * Scratch record that backboneFunc clears and that the save step of processParsedToken fills
     * for a new token.
     */
    private TokenInfoTable tokenData;

    //    Start loading tokens after a short delay
    private void ReadOperationWrapper() {
        // Called from onViewCreated. Uses the calling thread's Looper, which is the main thread
        // here, so after 500 ms checkSmsReadPermission runs on the UI thread and adds its own 100
        // ms delay. A failure dismisses any progress dialog so the screen does not stay blocked.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    checkSmsReadPermission(true);
                } catch (Exception ex) {
                    Shared.dismissProgressMessage(getContext());
                    ex.printStackTrace();
                }
            }
        }, 500);
    }

    //    Main Execution
    private void backboneFunc(boolean refreshRecyclerView) {
        // Shows the fetch progress, then works off the UI thread. It waits 500 ms, reloads the
        // vend notifications, and hands each SMS entry and then each notification message to
        // manualEntry. It then waits 1000 ms and, if asked, posts a redraw. Parse tasks that the
        // manualEntry threads have already posted to the UI queue run before that redraw. The
        // finally block dismisses the progress dialog on success and on failure alike.
        Shared.showProgressMessage(getActivity(), getString(R.string.fetchTokens));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                    // A fresh record, so fields from an earlier load do not carry into the next
                    // save.
                    tokenData = new TokenInfoTable();
                    if (permissionGranted) {
                        Timber.v("permissionGranted");
                    }
                    getVendsFromNotificationTable();

                    // Each entry has its own try, so one malformed message is logged and skipped
                    // without stopping the rest.
                    for (int i = 0; i < sms.size(); i++) {
                        try {
                            manualEntry(sms.get(i), Enums.TokenSource.SMS, smsDate.get(i));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    for (int i = 0; i < vendFromNotificationTableList.size(); i++) {
                        try {
                            // Uses the same day, short month, year and 12-hour time pattern that
                            // getConsumerWiseVendList uses for issue dates, so all received-date
                            // texts look alike.
                            @NonNull String formattedDate = Utils.formatDateTime(vendFromNotificationTableList.get(i).getTimestamp(), "dd MMM yyyy hh:mm:ss a");

                            manualEntry(vendFromNotificationTableList.get(i).getMessage(), Enums.TokenSource.PushNotification, formattedDate);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    Thread.sleep(1000);

                    // When false (the permission-result path), nothing is redrawn here; new rows
                    // still appear because saveAndRefresh redraws after each insert.
                    if (refreshRecyclerView) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshRecyclerView();
                            }
                        });
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    Shared.dismissProgressMessage(getActivity());
                }
            }
        }).start();
    }

    /**
     * Entry path when another app opened this screen. It looks for a local consumer by meter and
     * service point, or by meter alone when no service point was given. If one is found, it loads
     * tokens at once. If none is found, it asks the server for meter details.
     * getMeterInfoSuccessCallback then stores the consumer and starts the load, and the failure
     * callback only redraws what is stored locally.
     */
    private void calledFromAnotherApp() {
        try {
            List<InstallerConsumerInfoTable> searchedMeter, consumerContainingServicePointNo;
            if (!Shared.isNullOrEmpty(mServicePoint)) {
                consumerContainingServicePointNo = AppController.GetInstallerSpecificConsumers(AppController.GetActiveAppRegistrationID(), mMeterNumber, mServicePoint, ApiEnums.SupplyType.Electricity, Enums.InstallerConsumerSearchBy.MeterNoAndServicePointNo);
                if (consumerContainingServicePointNo != null && consumerContainingServicePointNo.size() > 0) {
                    backboneFunc(true);
                } else {
                    AppMeterInfoRequest appMeterInfoRequest = new AppMeterInfoRequest();
                    appMeterInfoRequest.MeterNo = mMeterNumber;
                    appMeterInfoRequest.SupplyType = mSupplyType;
                    appMeterInfoRequest.setAppRegistrationID(AppController.GetActiveAppRegistrationID());
                    // The phone number sent comes from the logged-in user's default installer
                    // session.
                    appMeterInfoRequest.setPhoneNo(BaseSessionActivity.getLoggedInUserInfo().getDefaultInstallerSession().phoneNo);
                    AppController.GetBasicMeterInfo(getActivity(), appMeterInfoRequest, getMeterInfoSuccessCallback, getMeterInfoFailureCallback);
                }
            } else {
                searchedMeter = AppController.GetInstallerSpecificConsumers(AppController.GetActiveAppRegistrationID(), mMeterNumber, null, ApiEnums.SupplyType.Electricity, Enums.InstallerConsumerSearchBy.MeterNo);
                if (searchedMeter != null && searchedMeter.size() > 0) {
                    backboneFunc(true);
                } else {
                    AppMeterInfoRequest appMeterInfoRequest = new AppMeterInfoRequest();
                    appMeterInfoRequest.MeterNo = mMeterNumber;
                    appMeterInfoRequest.SupplyType = mSupplyType;
                    appMeterInfoRequest.setAppRegistrationID(AppController.GetActiveAppRegistrationID());
                    appMeterInfoRequest.setPhoneNo(BaseSessionActivity.getLoggedInUserInfo().getDefaultInstallerSession().phoneNo);
                    AppController.GetBasicMeterInfo(getActivity(), appMeterInfoRequest, getMeterInfoSuccessCallback, getMeterInfoFailureCallback);
                }
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Despite its name, checks no permission. After 100 ms it routes to the external-app path or
     * straight to backboneFunc. The flag only reaches backboneFunc; the external-app path always
     * redraws. Any error closes the progress dialog.
     */
    private void checkSmsReadPermission(boolean refreshRecyclerView) {
        try {
            new android.os.Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            try {
                                if (BaseSessionActivity.isCalledFromAnotherApp) {
                                    calledFromAnotherApp();
                                } else {
                                    backboneFunc(refreshRecyclerView);
                                }
                            } catch (Exception ex) {
                                Shared.dismissProgressMessage(getContext());
                                ex.printStackTrace();
                            }
                        }
                    }, 100);
        } catch (Exception ex) {
            Shared.dismissProgressMessage(getContext());
            ex.printStackTrace();
        }
    }

    /**
     * Lets the user pick one of several consumers that match a token. Item i of the dialog is
     * labelled from consumerInfoList.get(i), so a tap at index i passes that same consumer to
     * onOkAction on the UI thread. The dialog cannot be cancelled, so the token is saved only once
     * a choice is made. The work is posted to the UI thread because callers may not be on it.
     */
    private void displaySupplyTypeOptions(List<InstallerConsumerInfoTable> consumerInfoList, IAnonymousCallback<Void, InstallerConsumerInfoTable> onOkAction) {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final CharSequence[] items = new CharSequence[consumerInfoList.size()];
                    for (int i = 0; i < consumerInfoList.size(); i++) {
                        items[i] = Shared.prepareSupplyTypeMessage(getContext(), consumerInfoList.get(i).getSupplyType(), consumerInfoList.get(i).getMeterNo());
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(R.string.mpd_select_supply_type);
                    builder.setCancelable(false);
                    builder.setItems(items, (dialog, item) -> onOkAction.execute(consumerInfoList.get(item)));
                    AlertDialog alert = builder.create();
                    alert.show();
                    DialogInterface.OnShowListener onShowListener = new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            alert.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);
                            alert.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
                        }
                    };

                    alert.setOnShowListener(onShowListener);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the data for the list. Consumers of the active registration come in the order the
     * database returns, kept by LinkedHashMap. Each maps to its pending tokens turned into
     * VendDTOs. A consumer with no pending tokens still gets an empty list, so its group is shown.
     * A null consumer list gives an empty map, which makes refreshRecyclerView show the empty
     * state.
     */
    private LinkedHashMap<InstallerConsumerInfoTable, List<VendDTO>> getConsumerWiseVendList() {

        LinkedHashMap<InstallerConsumerInfoTable, List<VendDTO>> data = new LinkedHashMap<>();

        List<InstallerConsumerInfoTable> consumerList = AppController.GetInstallerSpecificConsumers(AppController.GetActiveAppRegistrationID());

        if (consumerList != null) {

            for (InstallerConsumerInfoTable consumer : consumerList) {

                List<TokenInfoTable> tokenList = AppController.GetInstallerPendingVendListByLocalId(AppController.GetActiveAppRegistrationID(), consumer.getLocalId(), consumer.getMeterNo());

                List<VendDTO> vendDTOList = new ArrayList<>();

                // Currency is worked out once per consumer. For example, a meter with an empty
                // currency uses the session's highCurrencySymbol, and either value is then
                // normalised by convertCurrencySymbolToUniversalSymbolicRepresentation.
                String currency = Shared.convertCurrencySymbolToUniversalSymbolicRepresentation(Shared.isNullOrEmpty(consumer.getMeterCurrency()) ? mInstallerAppDto.highCurrencySymbol : consumer.getMeterCurrency());

                if (tokenList != null && tokenList.size() > 0) {

                    for (TokenInfoTable tokenInfoTable : tokenList) {

                        // A token's own currency description wins; a token without one shows
                        // the meter currency.
                        String tokenCurrency = Shared.isNullOrEmpty(tokenInfoTable.getCurrencyDescription()) ? currency : tokenInfoTable.getCurrencyDescription();


                        // The arguments follow the VendDTO constructor order, and only the issue
                        // date is reformatted; the received date is passed as stored.
                        VendDTO vendDTO = new VendDTO(tokenInfoTable.getTransactionNumber(), tokenInfoTable.getAmount(), tokenCurrency, Utils.formatDateTime(tokenInfoTable.getTokenIssueDate(), "dd MMM yyyy hh:mm:ss a"), tokenInfoTable.getTokenString(), tokenInfoTable.getStatus(), tokenInfoTable.getMeterSerialNo(), tokenInfoTable.getTransactionStatus(), tokenInfoTable.getTokenReceiveDateTime(), tokenInfoTable.getApiRejectCode());
                        vendDTOList.add(vendDTO);
                    }
                }

                data.put(consumer, vendDTOList);
            }
        }

        return data;
    }

    /**
     * Result handler for the classic Bluetooth send in sendToken. A non-empty message is shown as
     * an error or success prompt, depending on isErrorMessage, and nothing is redrawn. An empty
     * message or a null response closes the progress dialog and redraws the list.
     */
    private final IAnonymousCallback<Void, FreedomTokenResponseCallback> tokenTransferCallback = new IAnonymousCallback<Void, FreedomTokenResponseCallback>() {
        @Override
        public Void execute(FreedomTokenResponseCallback responseCallback) {
            try {
                if (responseCallback != null) {
                    if (!Shared.isNullOrEmpty(responseCallback.message)) {
                        if (responseCallback.isErrorMessage) {
                            Shared.displayErrorPrompt(getContext(), responseCallback.message);
                        } else {
                            Shared.displaySuccessPrompt(getContext(), responseCallback.message);
                        }
                    } else {
                        Shared.dismissProgressMessage(getContext());
                        refreshRecyclerView();
                    }
                } else {
                    Shared.dismissProgressMessage(getContext());
                    refreshRecyclerView();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return null;
        }
    };

    //region Interface stuff
    private final IResponseCallback bleScanCallback = new IResponseCallback() {

        // Decrypts the stored BLE key. It reverses the encrypt calls in the meter-info callbacks,
        // which store the key encrypted.
        Encryption encryption = new Encryption();


        // Ignores empty messages. With an option dialog it shows progress whose negative button
        // reads Cancel only when the step can be cancelled; that button closes the dialog and
        // forces the BLE scan to stop. Without one, it shows a plain alert.
        @Override
        public void OnNotify(String message, boolean hasOptionDialog, boolean isCancelable) {

            if (!Shared.isNullOrEmpty(message)) {
                if (hasOptionDialog) {
                    String strNegativeLabel = null;
                    if (isCancelable) {
                        strNegativeLabel = getString(R.string.cancel);
                    }
                    Shared.showProgressMessage(getContext(), message, null, strNegativeLabel, false, null, new Runnable() {
                                @Override
                                public void run() {
                                    Shared.dismissProgressMessage(getContext());
                                    if (bleInitializer != null) {
                                        bleInitializer.forceStopScan();
                                    }
                                }
                            }
                            , false);


                } else {
                    Shared.showAlertDialog(getContext(), message);
                }
            }


        }

        // Called when the BLE scan finds the device. It builds a communication helper from the
        // found device, the decrypted key, the consumer's Bluetooth protocol and the transaction
        // number of mVendDTO. When the helper is ready it submits mVendDTO's token. This depends
        // on sendToken having set customerInfoTable and mVendDTO before the scan began. Any
        // exception ends with a try-again alert.
        @Override
        public void OnResponseReceived(Object response) {
            try {

                BLEScanResponse scanResponse = (BLEScanResponse) response;
                Common.GetCommunicationHelper(scanResponse.device, getContext(), mInstallerAppDto.appRequestId, encryption.decrypt(customerInfoTable.getBleKey()), ApiEnums.BluetoothProtocol.valueOf(customerInfoTable.getBluetoothProtocol()), mVendDTO.getTransactionNo(), getActivity(), new IResponseCallback() {
                    @Override
                    public void OnNotify(String message, boolean hasOptionDialog, boolean isCancelable) {
                        if (!Shared.isNullOrEmpty(message)) {
                            if (hasOptionDialog) {
                                Shared.showProgressMessage(getContext(), message, isCancelable);
                            } else {
                                Shared.showAlertDialog(getContext(), message);
                            }
                        }
                    }

                    @Override
                    public void OnResponseReceived(Object response) {
                        if (response != null) {
                            CommunicationHelper helper = (CommunicationHelper) response;
                            submitToken(helper, mVendDTO.getToken(), customerInfoTable);
                        }
                    }
                }, scanResponse.isIHD);

            } catch (Exception ex) {
                ex.printStackTrace();
                Shared.showAlertDialog(getContext(), getContext().getString(R.string.error_try_again));
            }
        }
    };


    //Update meter info for support details before transfer token
    private final IAnonymousCallback<Void, AppMeterInfoResponse> updateSuccessCallback = new IAnonymousCallback<Void, AppMeterInfoResponse>() {

        // Encrypts the service point number and BLE keys before they are stored, matching the
        // decrypt in bleScanCallback.
        Encryption encryption = new Encryption();

        // Handles the meter-info reply fetched during a send. On success it builds a record from
        // the server data, keeps mLocalId and the previous local balance, and updates the
        // consumer. It then calls sendToken again; the stored record now has IsMeterInfoCalled
        // true, so the second pass goes on to communication. A failed reply shows the description
        // of its return code, or of XStatusCode when there is no return code.
        @Override
        public Void execute(AppMeterInfoResponse appMeterInfoResponse) {
            try {
                if (appMeterInfoResponse != null) {
                    if (appMeterInfoResponse.getReturnCode() != null) {
                        if (appMeterInfoResponse.getReturnCode() == ApiEnums.ReturnCodes.Success) {
                            InstallerConsumerInfoTable consumerInfo = new InstallerConsumerInfoTable();

                            consumerInfo.setAppRegistrationId(AppController.GetActiveAppRegistrationID());
                            consumerInfo.setMeterNo(appMeterInfoResponse.MeterNo);
                            consumerInfo.setMeterProtocol(appMeterInfoResponse.MeterProtocol.getValue());
                            consumerInfo.setSupplyType(appMeterInfoResponse.SupplyType.getValue());
                            consumerInfo.setServicePointNumber(encryption.encrypt(appMeterInfoResponse.ServicePointNo));
                            consumerInfo.setBleKey(encryption.encrypt(appMeterInfoResponse.BLEKeys));
                            // A reply without a Bluetooth protocol is stored as None rather than
                            // left unset.
                            if (appMeterInfoResponse.BluetoothProtocol != null) {
                                consumerInfo.setBluetoothProtocol(appMeterInfoResponse.BluetoothProtocol.getValue());
                            } else {
                                consumerInfo.setBluetoothProtocol(ApiEnums.BluetoothProtocol.None.getValue());
                            }
                            consumerInfo.setIsMeterInfoCalled(true);
                            consumerInfo.setLocalId(mLocalId);

                            //set last local account balance here
                            consumerInfo.setAccountBalance(consumerTableToBeUpdated.getAccountBalance());
                            consumerInfo.setAccountBalanceUpdatedOn(consumerTableToBeUpdated.getAccountBalanceUpdatedOn());


                            //update consumer info
                            if (AppController.UpdateInstallerConsumerInfo(consumerInfo)) {
                                //now we can call send token request
                                sendToken(mLocalId, mVendDTO);
                            } else {
                                Shared.showAlertDialog(getContext(), getString(R.string.fetch_metre_info_error));
                            }
                        } else {
                            Shared.showAlertDialog(getContext(), Shared.getDescriptionByXStatusCode(getContext(), appMeterInfoResponse.getReturnCode().getValue()));
                        }
                    } else {
                        Shared.showAlertDialog(getContext(), Shared.getDescriptionByXStatusCode(getContext(), appMeterInfoResponse.XStatusCode));
                    }
                } else {
                    Shared.showAlertDialog(getContext(), getString(R.string.fetch_metre_info_error));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    };


    //update meter info failure callback
    private final Runnable updateFailureCallback = new Runnable() {
        // Shows an alert only; the send is not retried, and the user has to press send again.
        @Override
        public void run() {
            try {
                Shared.showAlertDialog(getContext(), getString(R.string.fetch_metre_info_error));
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    };

    /**
     * API call success callback after meter info is called.
     */
    private final IAnonymousCallback<Void, AppMeterInfoResponse> getMeterInfoSuccessCallback = new IAnonymousCallback<Void, AppMeterInfoResponse>() {

        // Handles the meter-info reply on the external-app path. Unlike updateSuccessCallback, it
        // also stores MeterStatus, carries no local id or balance, and uses insert-or-update. A
        // positive returned id means the record is stored, and tokens are loaded next. For a
        // failed reply with a return code, the status text is also placed in gMessage for the
        // calling app. A null reply does nothing.
        Encryption encryption = new Encryption();

        @Override
        public Void execute(AppMeterInfoResponse appMeterInfoResponse) {
            try {
                // A non-null reply without a return code goes to the else-if branch below, which
                // shows the XStatusCode description.
                if (appMeterInfoResponse != null && appMeterInfoResponse.getReturnCode() != null) {
                    if (appMeterInfoResponse.getReturnCode() == ApiEnums.ReturnCodes.Success) {

                        //region Insert Consumer Info into DB
                        InstallerConsumerInfoTable consumerInfo = new InstallerConsumerInfoTable();

                        consumerInfo.setAppRegistrationId(AppController.GetActiveAppRegistrationID());
                        consumerInfo.setMeterNo(appMeterInfoResponse.MeterNo);
                        consumerInfo.setMeterProtocol(appMeterInfoResponse.MeterProtocol.getValue());
                        consumerInfo.setSupplyType(appMeterInfoResponse.SupplyType.getValue());
                        consumerInfo.setServicePointNumber(encryption.encrypt(appMeterInfoResponse.ServicePointNo));
                        consumerInfo.setBleKey(encryption.encrypt(appMeterInfoResponse.BLEKeys));
                        consumerInfo.setMeterStatus(appMeterInfoResponse.MeterStatus.getValue());

                        if (appMeterInfoResponse.BluetoothProtocol != null) {
                            consumerInfo.setBluetoothProtocol(appMeterInfoResponse.BluetoothProtocol.getValue());
                        } else {
                            consumerInfo.setBluetoothProtocol(ApiEnums.BluetoothProtocol.None.getValue());
                        }
                        consumerInfo.setIsMeterInfoCalled(true);

                        long id = AppController.CheckAndUpdateInstallerConsumerInfo(consumerInfo);
                        if (id > 0) {
                            //meter info stored, now load the tokens
                            backboneFunc(true);
                            Timber.v("Meter info fetched for enter token screen called from external app");
                        } else {
                            Shared.showAlertDialog(getContext(), getString(R.string.fetch_metre_info_error));
                        }
                    } else {
                        if (BaseSessionActivity.isCalledFromAnotherApp) {
                            BaseSessionActivity.gMessage = Shared.getDescriptionByXStatusCode(getContext(), appMeterInfoResponse.XStatusCode);
                        }
                        Shared.showAlertDialog(getContext(), Shared.getDescriptionByXStatusCode(getContext(), appMeterInfoResponse.XStatusCode));
                    }
                } else if (appMeterInfoResponse != null) {
                    if (BaseSessionActivity.isCalledFromAnotherApp) {
                        BaseSessionActivity.gMessage = Shared.getDescriptionByXStatusCode(getContext(), appMeterInfoResponse.XStatusCode);
                    }
                    Shared.showAlertDialog(getContext(), Shared.getDescriptionByXStatusCode(getContext(), appMeterInfoResponse.XStatusCode));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    };

    /**
     * On a failed request only the locally stored data is redrawn; with no consumers this leads to
     * the search-meter prompt.
     */
    private final Runnable getMeterInfoFailureCallback = new Runnable() {
        @Override
        public void run() {
            try {
                refreshRecyclerView();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
    //endregion

    private void manualEntry(final String input, final Enums.TokenSource tokenSource, final String receivedDate) {
        // Parses one input without blocking the caller. A new thread posts manualEntryThread to
        // the UI thread, because parsing shows dialogs, and then closes the progress dialog from
        // the worker. That close may come before the posted parse has run.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            manualEntryThread(input, tokenSource, receivedDate);
                        }
                    });
                    Shared.dismissProgressMessage(getActivity());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Runs on the UI thread. Token sources differ only in feedback: SMS gets no parsing progress,
     * and SMS and push-notification input fail silently, while typed or scanned input gets an
     * alert. For example, typed text that parseToken cannot read returns null and shows the
     * paste-token message. The finally block closes the progress dialog on every path.
     */
    final void manualEntryThread(String input, Enums.TokenSource tokenSource, final String receivedDate) {
        try {
            ParsedTokenDTO parsedTokenDTO;

            if (tokenSource != Enums.TokenSource.SMS) {
                Shared.showProgressMessage(getActivity(), getString(R.string.parsingTokens));
            }
            parsedTokenDTO = Utils.parseToken(input);

            //region will crate the token info according to parser token
            if (parsedTokenDTO != null) {
                processParsedToken(tokenSource, receivedDate, parsedTokenDTO);
            } else if (tokenSource != Enums.TokenSource.SMS && tokenSource != Enums.TokenSource.PushNotification) {
                Shared.showAlertDialog(getActivity(), getString(R.string.pasteTokenMsg));
            }
            //endregion
        } catch (Exception ex) {
            ex.printStackTrace();
            if (tokenSource != Enums.TokenSource.SMS && tokenSource != Enums.TokenSource.PushNotification) {
                Shared.showAlertDialog(getActivity(), getString(R.string.parseTokenMsgPrblm));
            }
            Utils.LogException(ex);
        } finally {
            Shared.dismissProgressMessage(getActivity());
        }
    }


    /**
     * Opens the scanner with a prompt and a 1000 by 1000 scan area. It is started from the
     * fragment, so the result comes back to this fragment's onActivityResult.
     */
    private void startScanActivity() {
        try {
            Intent integrator = new IntentIntegrator(getActivity()).createScanIntent();

            integrator.putExtra("PROMPT_MESSAGE", getString(R.string.placeQrCode));
            integrator.putExtra("SCAN_WIDTH", 1000);
            integrator.putExtra("SCAN_HEIGHT", 1000);
            // parseActivityResult returns null for any request code other than
            // IntentIntegrator.REQUEST_CODE.
            startActivityForResult(integrator, IntentIntegrator.REQUEST_CODE);
        } catch (Exception ex) {
            ex.printStackTrace();
            Utils.LogException(ex);
            Shared.showAlertDialog(getActivity(), getString(R.string.somethingWrong));
        }
    }

    /**
     * TotalCount picks the path. A count below 1 is rejected. A count of 1 is a complete token and
     * goes through manualEntry as a Scan. A higher count is one part of a split token. For
     * example, part 2 of 3 is stored, the user is asked to scan again, and once the last part
     * arrives the joined token is processed. The received date is taken once at the time of
     * scanning.
     */
    private void parseQRScanResult(String rawToken) {
        try {
            String receivedDate = Utils.getCurrentDate();
            ParsedTokenDTO parsedTokenDTO = Utils.parseToken(rawToken);
            if (parsedTokenDTO != null) {
                if (parsedTokenDTO.TotalCount < 1) {
                    Shared.showAlertDialog(getContext(), getString(R.string.pasteTokenMsg));
                } else if (parsedTokenDTO.TotalCount == 1) {
                    manualEntry(rawToken, Enums.TokenSource.Scan, receivedDate);
                } else {
                    @NonNull
                    long transactionNo = parsedTokenDTO.TransactionId;

                    // A full token already stored under this transaction number skips part
                    // collection and goes to processExistingToken.
                    pendingToken = AppController.GetDBTokenInfoModelByTransactionNumber(transactionNo);
                    //region get meter info for this token and save correctly
                    List<InstallerConsumerInfoTable> consumerList = AppController.GetInstallerSpecificConsumers(mInstallerAppDto.appRegistrationId, parsedTokenDTO.MeterNo, null, ApiEnums.SupplyType.valueOf(parsedTokenDTO.SupplyType), Enums.InstallerConsumerSearchBy.MeterNoAndSupplyType);

                    //endregion

                    if (pendingToken == null) {
                        MultiQRScanTokenTable tokenTable = new MultiQRScanTokenTable();
                        tokenTable.setTransactionNumber(parsedTokenDTO.TransactionId);
                        tokenTable.setTotalCount(parsedTokenDTO.TotalCount);
                        tokenTable.setTokenIndex(parsedTokenDTO.TokenIndex);
                        tokenTable.setToken(parsedTokenDTO.RawToken);


                        tokenTable.setAppRegId(mInstallerAppDto.appRegistrationId);
                        if (consumerList != null && consumerList.size() > 0) {
                            // Without a matching local consumer the part is still stored, but with
                            // no local id.
                            tokenTable.setLocalId(consumerList.get(0).getLocalId());
                        }


                        //check if token available
                        AddQRCodeTokenResponse qrCodeTokenResponse = AppController.CheckAndInsertMultiPartQRToken(tokenTable);

                        if (qrCodeTokenResponse.allTokenAdded) {
                            parsedTokenDTO.RawToken = qrCodeTokenResponse.completeToken;
                            processParsedToken(Enums.TokenSource.Scan, receivedDate, parsedTokenDTO);
                        } else {
                            Runnable scanAgain = new Runnable() {
                                @Override
                                public void run() {
                                    startScanActivity();
                                }
                            };

                            Runnable resetScanning = new Runnable() {
                                @Override
                                public void run() {
                                    // Reset removes every stored part for this transaction, so
                                    // collection starts again from nothing.
                                    if (AppController.DeleteMultiQRToken(mInstallerAppDto.appRegistrationId, parsedTokenDTO.TransactionId)) {
                                        Shared.showAlertDialog(getContext(), getString(R.string.payment_history_item_delete_success));
                                    } else {
                                        Shared.showAlertDialog(getContext(), getString(R.string.payment_history_item_delete_failure));
                                    }
                                }
                            };

                            if (!Shared.isNullOrEmpty(qrCodeTokenResponse.displayMessage)) {
                                // The Scan/Reset dialog appears only when a display message comes
                                // back; otherwise nothing is shown and the next scan must be
                                // started by hand.
                                Shared.showAlertDialog(getContext(), qrCodeTokenResponse.displayMessage, "Scan", "Reset", true, false, scanAgain, resetScanning, true, "Cancel");
                            }
                        }
                    } else {
                        processExistingToken(Enums.TokenSource.Scan, receivedDate, parsedTokenDTO);
                    }
                }
            } else {
                Shared.showAlertDialog(getContext(), getString(R.string.pasteTokenMsg));
            }
        } catch (Exception ex) {
            Timber.e(ex);
            Shared.showAlertDialog(getContext(), getString(R.string.pasteTokenMsg));
        }
    }

    /**
     * Decides what a repeated token means, but only for Copy and Scan sources; SMS and push
     * duplicates are ignored without a prompt. There are three outcomes. A cleared or deleted
     * token that was never accepted may be restored. A rejected token may be reset to Pending.
     * Anything else is reported as a duplicate.
     */
    private void processExistingToken(Enums.TokenSource source, @NonNull String receivedDate, ParsedTokenDTO parsedTokenDTO) {
        //region 1st scenario is already pending
        if (source != Enums.TokenSource.SMS && source != Enums.TokenSource.PushNotification) {
            final TokenInfoTable existingToken = pendingToken;

            Runnable reEnable = new Runnable() {
                @Override
                public void run() {
                    // Restores the status saved earlier in PreTransactionStatus and stamps a new
                    // received date before saving again.
                    existingToken.setMarkedToBeDeleted(false);
                    existingToken.setTransactionStatus(existingToken.getPreTransactionStatus());
                    existingToken.setTokenReceiveDateTime(receivedDate);
                    saveAndRefresh(parsedTokenDTO.MeterNo, existingToken, source);
                }
            };

            Runnable reEnableRejectedToken = new Runnable() {
                @Override
                public void run() {
                    // Saves the current status into PreTransactionStatus before setting Pending,
                    // so a later restore can find it.
                    existingToken.setPreTransactionStatus(existingToken.getTransactionStatus());

                    existingToken.setTransactionStatus(Enums.TokenTransactionStatus.Pending.getValue());
                    existingToken.setTokenReceiveDateTime(receivedDate);
                    existingToken.setStatus(Enums.TokenTransactionStatus.Pending.toString());
                    saveAndRefresh(parsedTokenDTO.MeterNo, existingToken, source);
                }
            };

            // Both halves must hold. For example, a token with status Clear, PreTransactionStatus
            // Rejected and a status text lacking the acceptance and reason102 texts gets the
            // re-enable prompt. The same token with PreTransactionStatus Accepted falls through to
            // the rejection checks.
            if ((pendingToken.getTransactionStatus() == Enums.TokenTransactionStatus.Clear.getValue() || pendingToken.getMarkedToBeDeleted()) && (pendingToken.getPreTransactionStatus() != Enums.TokenTransactionStatus.Accepted.getValue() && !pendingToken.getStatus().contains(getString(R.string.tokenAcceptMsg)) && !pendingToken.getStatus().contains(getString(R.string.reason102)))) {
                Shared.showAlertDialog(getActivity(), getString(R.string.reEnable), getString(R.string.yes), getString(R.string.no), true, false, reEnable, null);
            } else {
                // Authentication failure is found by either sign: the status text containing that
                // bit-mask name, or the stored API reject code.
                if (pendingToken.getStatus().contains(TokenTransferBitMask.Authentication_Fail.toString()) || pendingToken.getApiRejectCode() == ApiEnums.UtrnRejectionReason.Authentication_Failure.getValue()) {
                    //Authentication fail token re-enable reset transaction pre status and current status
                    Shared.showAlertDialog(getActivity(), getString(R.string.reEnableAuthFailToken), getString(R.string.yes), getString(R.string.no), true, false, reEnableRejectedToken, null);
                } else if (Shared.IsRejectedTokenAllowedForReEnable(pendingToken.getApiRejectCode())) {
                    Shared.showAlertDialog(getActivity(), getString(R.string.reEnableOtherRejectedReasonToken), getString(R.string.yes), getString(R.string.no), true, false, reEnableRejectedToken, null);
                } else {
                    // Any other existing token, such as one already accepted, only gets the
                    // duplicate notice.
                    Shared.showAlertDialog(getActivity(), getString(R.string.duplicateEntry));
                }
            }
            //endregion
        }
    }

    /**
     * Turns a parsed token into a stored record tied to a consumer. An unknown supply type falls
     * back to Electricity. It then looks up consumers by meter number and supply type. With one
     * match, the consumer fields are copied and the token is saved straight away. With several,
     * the user chooses first. With none, only Copy and Scan sources are told the meter is not
     * found.
     */
    private void processParsedToken(Enums.TokenSource source, @NonNull String receivedDate, ParsedTokenDTO parsedTokenDTO) {
        final InstallerConsumerInfoTable consumerInfo = new InstallerConsumerInfoTable();
        ApiEnums.SupplyType supplyType;
        try {
            supplyType = ApiEnums.SupplyType.valueOf(parsedTokenDTO.SupplyType);
        } catch (Exception e) {
            Timber.e(e);
            supplyType = ApiEnums.SupplyType.Electricity;
        }

        try {

            List<InstallerConsumerInfoTable> consumerList = AppController.GetInstallerSpecificConsumers(AppController.GetActiveAppRegistrationID(), parsedTokenDTO.MeterNo, null, supplyType, Enums.InstallerConsumerSearchBy.MeterNoAndSupplyType);

            if (consumerList != null && consumerList.size() > 0) {

                // A one-slot array lets the anonymous callback refer to a Runnable assigned
                // further down. The callback runs only when the user taps an item, which is after
                // that assignment.
                final Runnable[] saveToken = new Runnable[1];
                if (consumerList.size() > 1) {
                    displaySupplyTypeOptions(consumerList, new IAnonymousCallback<Void, InstallerConsumerInfoTable>() {
                        @Override
                        public Void execute(InstallerConsumerInfoTable installerConsumerInfoTable) {
                            // Copies the chosen consumer into consumerInfo so the saved token
                            // takes its local id.
                            consumerInfo.setMeterStatus(installerConsumerInfoTable.getMeterStatus());
                            consumerInfo.setDetailsFetchedOn(installerConsumerInfoTable.getDetailsFetchedOn());
                            consumerInfo.setLocalId(installerConsumerInfoTable.getLocalId());
                            consumerInfo.setIsMeterInfoCalled(installerConsumerInfoTable.getIsMeterInfoCalled());
                            consumerInfo.setBluetoothProtocol(installerConsumerInfoTable.getBluetoothProtocol());
                            consumerInfo.setAppRegistrationId(installerConsumerInfoTable.getAppRegistrationId());
                            consumerInfo.setBleKey(installerConsumerInfoTable.getBleKey());
                            consumerInfo.setServicePointNumber(installerConsumerInfoTable.getServicePointNumber());
                            consumerInfo.setSupplyType(installerConsumerInfoTable.getSupplyType());
                            consumerInfo.setMeterProtocol(installerConsumerInfoTable.getMeterProtocol());
                            consumerInfo.setMeterNo(installerConsumerInfoTable.getMeterNo());
                            consumerInfo.setAccountBalanceUpdatedOn(installerConsumerInfoTable.getAccountBalanceUpdatedOn());
                            consumerInfo.setAccountBalance(installerConsumerInfoTable.getAccountBalance());
                            consumerInfo.setIsDGSupport(installerConsumerInfoTable.getIsDGSupport());
                            consumerInfo.setConnectedDeviceAddress(installerConsumerInfoTable.getConnectedDeviceAddress());
                            consumerInfo.setConnectedDeviceName(installerConsumerInfoTable.getConnectedDeviceName());
                            consumerInfo.setPreviousAccountBalance(installerConsumerInfoTable.getPreviousAccountBalance());
                            saveToken[0].run();
                            return null;
                        }
                    });
                } else {
                    // With exactly one match no dialog is shown; the copy is made here, and
                    // saveToken[0] runs right after it is created.
                    InstallerConsumerInfoTable installerConsumerInfoTable = consumerList.get(0);
                    consumerInfo.setMeterStatus(installerConsumerInfoTable.getMeterStatus());
                    consumerInfo.setDetailsFetchedOn(installerConsumerInfoTable.getDetailsFetchedOn());
                    consumerInfo.setLocalId(installerConsumerInfoTable.getLocalId());
                    consumerInfo.setIsMeterInfoCalled(installerConsumerInfoTable.getIsMeterInfoCalled());
                    consumerInfo.setBluetoothProtocol(installerConsumerInfoTable.getBluetoothProtocol());
                    consumerInfo.setAppRegistrationId(installerConsumerInfoTable.getAppRegistrationId());
                    consumerInfo.setBleKey(installerConsumerInfoTable.getBleKey());
                    consumerInfo.setServicePointNumber(installerConsumerInfoTable.getServicePointNumber());
                    consumerInfo.setSupplyType(installerConsumerInfoTable.getSupplyType());
                    consumerInfo.setMeterProtocol(installerConsumerInfoTable.getMeterProtocol());
                    consumerInfo.setMeterNo(installerConsumerInfoTable.getMeterNo());
                    consumerInfo.setAccountBalanceUpdatedOn(installerConsumerInfoTable.getAccountBalanceUpdatedOn());
                    consumerInfo.setAccountBalance(installerConsumerInfoTable.getAccountBalance());
                    consumerInfo.setIsDGSupport(installerConsumerInfoTable.getIsDGSupport());
                    consumerInfo.setConnectedDeviceAddress(installerConsumerInfoTable.getConnectedDeviceAddress());
                    consumerInfo.setConnectedDeviceName(installerConsumerInfoTable.getConnectedDeviceName());
                    consumerInfo.setPreviousAccountBalance(installerConsumerInfoTable.getPreviousAccountBalance());
                }

                // Runs right after the consumer step, or after the user's choice when
                // displaySupplyTypeOptions was shown. The duplicate check uses the transaction
                // number alone.
                saveToken[0] = new Runnable() {
                    @Override
                    public void run() {
                        // Checks for a duplicate once more, at save time, by transaction number
                        // only, so the same transaction on another meter still counts as a
                        // duplicate.
                        pendingToken = AppController.GetDBTokenInfoModelByTransactionNumber(parsedTokenDTO.TransactionId);
                        if (pendingToken == null) {
                            tokenData = new TokenInfoTable();
                            tokenData.setAmount(parsedTokenDTO.Amount);
                            tokenData.setCurrencyDescription(parsedTokenDTO.Currency);
                            tokenData.setTransactionNumber(parsedTokenDTO.TransactionId);
                            tokenData.setTokenString(parsedTokenDTO.RawToken);
                            tokenData.setStatus(Enums.TokenTransactionStatus.Pending.toString());
                            tokenData.setTransactionStatus(Enums.TokenTransactionStatus.Pending.getValue());
                            tokenData.setMeterSerialNo(parsedTokenDTO.MeterNo);
                            // A new token starts with counter 0, is marked as not yet synced, and
                            // links to its consumer through the local id; that id is how
                            // getConsumerWiseVendList groups it.
                            tokenData.setTokenCounter(0);
                            tokenData.setTokenReceiveDateTime(receivedDate);
                            tokenData.setTokenIssueDate(parsedTokenDTO.IssueDate);
                            tokenData.setSupplyType(parsedTokenDTO.SupplyType);
                            tokenData.setLocalId(consumerInfo.getLocalId());
                            tokenData.setTokenType(parsedTokenDTO.TokenType);
                            tokenData.setAppRegistrationId(AppController.GetActiveAppRegistrationID());
                            tokenData.setIsTokenStatusSyncedToServer(false);
                            tokenData.setTokenSource(source.getValue());
                            saveAndRefresh(parsedTokenDTO.MeterNo, tokenData, source);
                        } else {
                            processExistingToken(source, receivedDate, parsedTokenDTO);
                        }
                    }
                };
                if (consumerList.size() == 1) {
                    saveToken[0].run();
                }
            } else {
                // Background sources skip tokens for unknown meters without telling the user.
                if (source != Enums.TokenSource.SMS && source != Enums.TokenSource.PushNotification) {
                    Shared.showAlertDialog(getActivity(), getString(R.string.homeMeterNumberText) + parsedTokenDTO.MeterNo + "\n" + getString(R.string.meterDetailNotFound));
                }
            }
        } catch (Exception e) {
            // Any failure closes the progress dialog; the token is not saved.
            e.printStackTrace();
            Shared.dismissProgressMessage(getContext());
        }
    }

    /**
     * Stamps the active registration and marks the token unsynced before inserting. This also
     * applies to re-enabled tokens passing through. After a successful insert the token is added
     * under its meter in mTokenList; the first token for a meter creates that list. The screen is
     * then redrawn from the database. Only Copy input gets a toast. A failed insert alerts every
     * source except SMS, so push-notification input does see it.
     */
    private void saveAndRefresh(String meterNo, TokenInfoTable tokenInfoTable, Enums.TokenSource source) {

        tokenInfoTable.setAppRegistrationId(AppController.GetActiveAppRegistrationID());
        tokenInfoTable.setIsTokenStatusSyncedToServer(false);
        if (AppController.InsertTokenInfo(tokenInfoTable)) {
            List<TokenInfoTable> tokenInfoTables = new ArrayList<>();
            tokenInfoTables.add(tokenInfoTable);

            if (!mTokenList.containsKey(meterNo)) {
                mTokenList.put(meterNo, tokenInfoTables);
            } else {
                Objects.requireNonNull(mTokenList.get(meterNo)).add(tokenInfoTable);
                mTokenList.put(meterNo, mTokenList.get(meterNo));
            }

            if (source == Enums.TokenSource.Copy) {
                Shared.showToastMsg(getContext(), getString(R.string.tokenAdded));
            }
            refreshRecyclerView();
        } else {
            if (source != Enums.TokenSource.SMS) {
                Shared.showAlertDialog(getActivity(), getString(R.string.tokenNotSave));
            }
        }
    }

    private void getVendsFromNotificationTable() {
        // Only notifications whose reason is prepay installation finished or vend are treated as
        // tokens.
        List<String> notificationReason = new ArrayList<>(Arrays.asList(ApiEnums.PushNotificationReasonType.InstallationFinished_Prepay.toString(), ApiEnums.PushNotificationReasonType.Vend.toString()));

        vendFromNotificationTableList = AppController.GetNotificationsByType(notificationReason);

    }

    /**
     * Sends the token through the ready helper and reads the result. Progress text follows the
     * helper's log lines, and errors become an alert. A result becomes one of Accepted,
     * Partially_Accepted or Rejected, saved as recharge info under mVendDTO's transaction and
     * mLocalId. The user then gets a success or error prompt, and the list is redrawn when it
     * closes.
     */
    private void submitToken(CommunicationHelper helper, String token, InstallerConsumerInfoTable consumer) {
        helper.SendToken(token, new ICommunicationCallback() {
            @Override
            public void log(String message) {
                Timber.v(message);
                Shared.showProgressMessage(getContext(), message);
            }

            @Override
            public void onError(Enums.CommunicationErrorCodes error, String message) {
                String strErrorMsg = Shared.getCommunicationErrorMessage(getContext(), error, message);
                Shared.showAlertDialog(getContext(), strErrorMsg);
            }

            @Override
            public void onSuccess(Object data) {
                if (data != null) {
                    MultipleTokenSendStatusDTO multipleTokenSendStatusDTO;
                    // SMAP results come in another form and are converted first; any other
                    // protocol's result is cast directly.
                    if (ApiEnums.BluetoothProtocol.valueOf(consumer.getBluetoothProtocol()) == ApiEnums.BluetoothProtocol.SMAP)
                        multipleTokenSendStatusDTO = Common.createMultiSendTokenStatusDTO(data, consumer.getAppRegistrationId(), consumer.getMeterNo());
                    else
                        multipleTokenSendStatusDTO = (MultipleTokenSendStatusDTO) data;

                    final String newAccountBalance;
                    // The new balance comes from the IHD data when present, because saving it
                    // returns the balance. Otherwise it comes from the send status, and it is an
                    // empty string when neither exists.
                    IHDMasterMeterData IHDData = multipleTokenSendStatusDTO == null ? null : multipleTokenSendStatusDTO.IHDData;


                    if (IHDData != null) {
                        newAccountBalance = Shared.saveIHDData(IHDData, consumer.getAppRegistrationId(), Enums.AppUserType.Installer, consumer.getLocalId(), consumer.getMeterNo());
                    } else if (multipleTokenSendStatusDTO != null && multipleTokenSendStatusDTO.SendTokenStatus != null) {
                        newAccountBalance = multipleTokenSendStatusDTO.SendTokenStatus.NewAccountBalance;
                    } else {
                        newAccountBalance = "";
                    }

                    StringBuilder builder = new StringBuilder();

                    try {

                        if (multipleTokenSendStatusDTO != null && multipleTokenSendStatusDTO.SendTokenStatus != null) {

                            boolean isTokenTransferSuccessful = false;

                            // An empty or missing status list skips the status handling and goes
                            // to the error-message branch.
                            if (multipleTokenSendStatusDTO.SendTokenStatus.StatusDescriptionList != null && multipleTokenSendStatusDTO.SendTokenStatus.StatusDescriptionList.size() > 0) {

                                UtrnRejectionDTO utrnRejectionDTO = new UtrnRejectionDTO();

                                // Bit-mask names are joined with no separator, and the rejection
                                // reason is overwritten each pass. For example, a list [A, B]
                                // gives the text "AB" and B's rejection reason.
                                for (TokenTransferBitMask bitMask : multipleTokenSendStatusDTO.SendTokenStatus.StatusDescriptionList) {
                                    builder.append(bitMask.toString());

                                    utrnRejectionDTO.UtrnRejectionReason = Shared.getApiTokenRejectionReason(bitMask);
                                }

                                // Only when every token part was tried can Transaction_Successful
                                // in the list count as full success.
                                if (multipleTokenSendStatusDTO.AreAllTokensAttempted) {
                                    isTokenTransferSuccessful = multipleTokenSendStatusDTO.SendTokenStatus.StatusDescriptionList.contains(TokenTransferBitMask.Transaction_Successful);

                                    if (isTokenTransferSuccessful) {
                                        try {
                                            // Update rechage with final
                                            AppController.InsertInstallerRechargeInfo(mVendDTO.getTransactionNo(), Enums.TokenTransactionStatus.Accepted, builder.toString(), mLocalId, multipleTokenSendStatusDTO.SendTokenStatus.TokenTransactionStatusCode.getValue(), newAccountBalance, utrnRejectionDTO);

                                            // The balance is added on a new line with the meter
                                            // currency, falling back to the session's high
                                            // currency symbol when the meter has none.
                                            if (!Shared.isNullOrEmpty(newAccountBalance)) {

                                                final String currency = Shared.convertCurrencySymbolToUniversalSymbolicRepresentation(Shared.isNullOrEmpty(consumer.getMeterCurrency()) ? mInstallerAppDto.highCurrencySymbol : consumer.getMeterCurrency());
                                                builder.append(Constants.LINE_SEPARATOR).append(String.format("%s ", getString(R.string.label_updated_acc_balance))).append(currency).append(" ").append(Utils.getValueForDisplay(newAccountBalance));
                                            }

                                        } catch (Exception ex) {
                                            Timber.e(ex);
                                        }
                                    } else {
                                        // A pending sequence of 1 means the first token part was
                                        // not taken, so the whole vend is stored as Rejected with
                                        // no balance.
                                        if (multipleTokenSendStatusDTO.CurrentPendingTokenSequence == 1) {
                                            //this means token not accepted at all
                                            AppController.InsertInstallerRechargeInfo(mVendDTO.getTransactionNo(), Enums.TokenTransactionStatus.Rejected, builder.toString(), mLocalId, multipleTokenSendStatusDTO.SendTokenStatus.TokenTransactionStatusCode.getValue(), "", utrnRejectionDTO);
                                        } else {
                                            // Past the first part, AllowNextToken decides whether
                                            // the vend counts as Accepted, with the balance, or
                                            // Partially_Accepted.
                                            if (Shared.AllowNextToken(multipleTokenSendStatusDTO.SendTokenStatus)) {
                                                AppController.InsertInstallerRechargeInfo(mVendDTO.getTransactionNo(), Enums.TokenTransactionStatus.Accepted, builder.toString(), mLocalId, multipleTokenSendStatusDTO.SendTokenStatus.TokenTransactionStatusCode.getValue(), newAccountBalance, utrnRejectionDTO);
                                                isTokenTransferSuccessful = true;
                                            } else {
                                                AppController.InsertInstallerRechargeInfo(mVendDTO.getTransactionNo(), Enums.TokenTransactionStatus.Partially_Accepted, builder.toString(), mLocalId, multipleTokenSendStatusDTO.SendTokenStatus.TokenTransactionStatusCode.getValue(), "", utrnRejectionDTO);
                                                // The pending sequence is added to the prompt after
                                                // saving, so the stored text lacks it. For example,
                                                // sequence 2 appends " [2]".
                                                builder.append(MessageFormat.format(" [{0}]", multipleTokenSendStatusDTO.CurrentPendingTokenSequence));
                                            }
                                        }
                                    }
                                    // Runs after each outcome in the all-attempted branch, to push
                                    // acceptance status to the server.
                                    Shared.checkAndSyncTokenAcceptanceStatusWithServer(getActivity(), consumer.getAppRegistrationId(), BaseSessionActivity.getLoggedInUserInfo().phoneNo, true);
                                } else {
                                    //this means token partially successful

                                    if (multipleTokenSendStatusDTO.CurrentPendingTokenSequence == 1) {
                                        // Not every part was tried. Sequence 1 is stored as
                                        // Rejected. Otherwise the sequence suffix is added before
                                        // saving, so here the stored text includes it.
                                        AppController.InsertInstallerRechargeInfo(mVendDTO.getTransactionNo(), Enums.TokenTransactionStatus.Rejected, builder.toString(), mLocalId, multipleTokenSendStatusDTO.SendTokenStatus.TokenTransactionStatusCode.getValue(), "", utrnRejectionDTO);
                                    } else {
                                        builder.append(MessageFormat.format(" [{0}]", multipleTokenSendStatusDTO.CurrentPendingTokenSequence));
                                        AppController.InsertInstallerRechargeInfo(mVendDTO.getTransactionNo(), Enums.TokenTransactionStatus.Partially_Accepted, builder.toString(), mLocalId, multipleTokenSendStatusDTO.SendTokenStatus.TokenTransactionStatusCode.getValue(), "", utrnRejectionDTO);
                                    }
                                }

                            } else {
                                // With no status list, no recharge record is written; the prompt
                                // shows the helper's error message, or the generic comms error,
                                // with the pending sequence.
                                if (!Shared.isNullOrEmpty(multipleTokenSendStatusDTO.SendTokenStatus.ErrorMessage)) {
                                    builder.append(multipleTokenSendStatusDTO.SendTokenStatus.ErrorMessage).append(MessageFormat.format(" [{0}]", multipleTokenSendStatusDTO.CurrentPendingTokenSequence));
                                } else {
                                    builder.append(getString(R.string.comms_error)).append(MessageFormat.format(" [{0}]", multipleTokenSendStatusDTO.CurrentPendingTokenSequence));
                                }

                            }
                            // Both prompts redraw the list when closed, so new statuses show
                            // whether or not the send worked.
                            if (isTokenTransferSuccessful) {
                                Shared.displaySuccessPrompt(getContext(), builder.toString(), new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshRecyclerView();
                                    }
                                });
                            } else {
                                Shared.displayErrorPrompt(getContext(), builder.toString(), new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshRecyclerView();
                                    }
                                });
                            }
                            // Started after every evaluated status, whether the send succeeded or
                            // not.
                            new InstallerBackgroundTask().execute();
                        } else {
                            // A result with no send status is shown as a comms error, posted to
                            // the UI thread, and nothing is saved.
                            builder.append(getString(R.string.comms_error));
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Shared.displayErrorPrompt(getContext(), builder.toString(), new Runnable() {
                                        @Override
                                        public void run() {
                                            refreshRecyclerView();
                                        }
                                    });
                                }
                            });

                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Starts sending one token. It first marks the transaction unsynced and keeps the vend, local
     * id and consumer for the callbacks. A consumer whose meter details were never fetched
     * triggers an online fetch, and updateSuccessCallback then calls back into this method. A
     * consumer with details is routed by communication type. Classic Bluetooth needs a saved
     * device address, or the user is asked to connect one. BLE starts a scan that bleScanCallback
     * continues. Any other type gets an alert.
     */
    private void sendToken(Long localId, VendDTO vendDTO) {

        try {

            AppController.UpdateIsTokenStatusSyncedToServer(vendDTO.getTransactionNo(), false);
            mVendDTO = vendDTO;
            mLocalId = localId;

            customerInfoTable = AppController.GetInstallerSpecificConsumerByLocalId(AppController.GetActiveAppRegistrationID(), localId);
            // Both fields refer to the same object here; updateSuccessCallback reads the balance
            // through consumerTableToBeUpdated.
            consumerTableToBeUpdated = customerInfoTable;


            if (customerInfoTable.getIsMeterInfoCalled()) {
                if (AppController.GetInstallerCommunicationType(localId) == Enums.CommunicationType.Bluetooth) {
                    if (customerInfoTable.getConnectedDeviceAddress() != null && !customerInfoTable.getConnectedDeviceAddress().isEmpty()) {
                        // The classic Bluetooth helper takes a recharge record, so the vend's
                        // amount, meter, currency, transaction, received date and token are copied
                        // into one.
                        RechargeInfoTable rechargeInfoTable = new RechargeInfoTable();
                        rechargeInfoTable.setAppRegistrationID(AppController.GetActiveAppRegistrationID());
                        rechargeInfoTable.setAmount(vendDTO.getTransactionAmount());
                        rechargeInfoTable.setMeterSerialNumber(vendDTO.getMeterNo());
                        rechargeInfoTable.setCurrencyDescription(vendDTO.getCurrency());
                        rechargeInfoTable.setTransactionID(vendDTO.getTransactionNo());
                        rechargeInfoTable.setTokenReceiveDateTime(vendDTO.getTokenReceivedDate());
                        rechargeInfoTable.setToken(vendDTO.getToken());
                        InstallerBluetoothCommunicationHelper bluetoothCommunicationHelper = new InstallerBluetoothCommunicationHelper();
                        bluetoothCommunicationHelper.mProgressDlg = new ProgressDialog(getActivity());
                        bluetoothCommunicationHelper.mProgressDlg.setCancelable(false);

                        // send token
                        bluetoothCommunicationHelper.makeConnection(rechargeInfoTable, null, customerInfoTable.getConnectedDeviceAddress(), getContext(), Enums.FreedomTaskType.Offline.ordinal(), getString(R.string.pl_sendToken, vendDTO.getTransactionNo()), tokenTransferCallback, true, true, mLocalId);

                    } else {
                        Shared.dismissProgressMessage(getContext());
                        Shared.showAlertDialogWithConnectDevice(getContext(), mLocalId);
                    }
                } else if (AppController.GetInstallerCommunicationType(localId) == Enums.CommunicationType.BLE) {
                    // The progress dialog stays up until bleScanCallback's notifications replace
                    // it or the user cancels the scan.
                    Shared.showProgressMessage(getContext(), getString(R.string.progress_initialize_channel));
                    // The scan looks for the vend's meter number and is given getInstance(), the
                    // fragment created most recently, rather than this.
                    bleInitializer = new BLEInitializer(AdvertisingType.IHD, vendDTO.getMeterNo(), getContext(), getInstance(), bleScanCallback, ApiEnums.SupplyType.valueOf(customerInfoTable.getSupplyType()));
                    bleInitializer.init();
                } else {
                    Shared.showAlertDialog(getContext(), "Unknown meter/bluetooth protocol");
                }
            } else {
                // Without a network the details cannot be fetched, so nothing is sent and the user
                // is told why.
                if (Utils.isNetworkAvailable(getContext())) {
                    //call meter info via api
                    AppMeterInfoRequest appMeterInfoRequest = new AppMeterInfoRequest();
                    appMeterInfoRequest.MeterNo = customerInfoTable.getMeterNo();
                    appMeterInfoRequest.SupplyType = ApiEnums.SupplyType.valueOf(customerInfoTable.getSupplyType());
                    appMeterInfoRequest.setAppRegistrationID(AppController.GetActiveAppRegistrationID());
                    appMeterInfoRequest.setPhoneNo(BaseSessionActivity.getLoggedInUserInfo().getDefaultInstallerSession().phoneNo);
                    AppController.GetBasicMeterInfo(getActivity(), appMeterInfoRequest, updateSuccessCallback, updateFailureCallback);
                } else {
                    Shared.showAlertDialog(getContext(), getString(R.string.no_internet_meter_details));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Utils.LogException(ex);
            Shared.showAlertDialog(getContext(), getString(R.string.somethingWrong));
        }
    }

    /**
     * Receives the scanner result. Content must contain "#vend" to be treated as a token; other
     * content gets the invalid-QR alert, and an exception during parsing shows it as a toast. A
     * cancelled scan has null content and is only logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //retrieve scan result
        @SuppressLint("SimpleDateFormat") IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

        if (scanningResult.getContents() != null) {
            try {

                String scanContent = scanningResult.getContents();

                if (scanContent.contains("#vend")) {
                    parseQRScanResult(scanContent);
                } else {
                    Shared.showAlertDialog(getActivity(), getString(R.string.invalidQR));
                }
            } catch (Exception e) {
                Shared.showToastMsg(getActivity(), getString(R.string.invalidQR));
            }
        } else {
            Timber.v("onActivityResult : barcode no result");
        }
    }

    /**
     * Fails at attach time with a RuntimeException if the host cannot receive title updates.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Forwards text to the host; it is ignored after onDetach clears the listener.
     */
    public void onButtonPressed(String message) {
        if (mListener != null) {
            mListener.onFragmentInteraction(message);
        }
    }

    /**
     * Creates both maps and registers the static instance before any view or loading step can use
     * them. It also reads the installer session that the currency fallback and multi-part QR
     * storage rely on.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTokenList = new LinkedHashMap<>();
        expandableListDetail = new LinkedHashMap<>();
        installerEnterTokenFragment = this;

        mInstallerAppDto = BaseSessionActivity.getLoggedInUserInfo().getDefaultInstallerSession();
    }

    /**
     * Sets the title and the last connected device, and wires the add and scan buttons. When
     * another app opened this screen, it also reads the meter, service point and supply type
     * arguments that calledFromAnotherApp uses later.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_installer_enter_token, container, false);
        try {
            if (mListener != null) {
                mListener.onFragmentInteraction(getString(R.string.title_enter_token));
            }

            ((TextView) view.findViewById(R.id.text_last_connected_device)).setText(Shared.getLastConnectedDevice());

            meterWiseVendRecyclerView = (RecyclerView) view.findViewById(R.id.vend_recycler_view);

            meterWiseVendRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

            manualTokenEntry = view.findViewById(R.id.input_vend);
            textEmpty = view.findViewById(R.id.empty_list_text);

            view.findViewById(R.id.btn_add_vend).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Both buttons need at least one stored consumer, because a token can only
                        // be saved against one.
                        if (AppController.GetInstallerSpecificConsumers(AppController.GetActiveAppRegistrationID()).size() > 0) {
                            Shared.hideKeyBoard(getActivity());
                            // Empty input gets the paste prompt. Otherwise the text is parsed as a
                            // Copy source, dated now, and the field is cleared at once, before
                            // parsing finishes.
                            if (!Objects.requireNonNull(manualTokenEntry.getText()).toString().isEmpty()) {
                                manualEntry(manualTokenEntry.getText().toString(), Enums.TokenSource.Copy, Utils.getCurrentDate());
                                manualTokenEntry.setText("");
                            } else {
                                Shared.showAlertDialog(getActivity(), getString(R.string.pasteTokenMsg));
                            }
                        } else {
                            Shared.showAlertDialog(getActivity(), getString(R.string.noMeterRecordFound));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Utils.LogException(ex);
                    }

                }
            });

            view.findViewById(R.id.button_qr_scan).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (AppController.GetInstallerSpecificConsumers(AppController.GetActiveAppRegistrationID()).size() > 0) {
                            // Request code 1 here matches the camera case in
                            // onRequestPermissionsResult, which opens the scanner once permission
                            // is granted.
                            if (getActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                String[] permissions = new String[1];
                                permissions[0] = Manifest.permission.CAMERA;
                                requestPermissions(permissions, 1);
                            } else {
                                startScanActivity();
                            }
                        } else {
                            Shared.showAlertDialog(getActivity(), getString(R.string.noMeterRecordFound));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Utils.LogException(ex);

                    }
                }
            });

            RecyclerView.ItemAnimator itemAnimator = meterWiseVendRecyclerView.getItemAnimator();

            // Turning off change animations stops rows from flashing when the adapter data
            // changes.
            if (itemAnimator instanceof DefaultItemAnimator) {
                ((DefaultItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
            }

            if (BaseSessionActivity.isCalledFromAnotherApp) {
                if (getArguments() != null) {
                    mServicePoint = getArguments().getString("service_point_no");
                    mMeterNumber = getArguments().getString("meter_no");
                    if (getArguments().containsKey("supply_type")) {
                        try {
                            // The Electricity default matters only if the key holds a non-int
                            // value. A negative value leaves mSupplyType null, and an unknown
                            // value throws; that sets gMessage for the calling app and shows an
                            // alert.
                            int supplyType = getArguments().getInt("supply_type", ApiEnums.SupplyType.Electricity.getValue());
                            if (supplyType >= 0)
                                mSupplyType = ApiEnums.SupplyType.valueOf(supplyType);
                        } catch (Exception exception) {
                            //Exception parsing the supply type
                            BaseSessionActivity.gMessage = getString(R.string.invalid_supply_type);
                            Shared.showAlertDialog(getContext(), getString(R.string.invalid_supply_type));
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Request code 0 loads tokens without a redraw whether permission is granted or not. The
     * granted case waits 200 ms and sets the flag first. Code 1 opens the scanner, or reports a
     * denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 0: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new android.os.Handler().postDelayed(
                            new Runnable() {
                                public void run() {
                                    permissionGranted = true;
                                    backboneFunc(false);
                                }
                            }, 200);

                } else {
                    Shared.dismissProgressMessage(getActivity());
                    permissionGranted = false;
                    backboneFunc(false);
                }
                break;
            }
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startScanActivity();
                } else {
                    Shared.dismissProgressMessage(getActivity());
                    Shared.showAlertDialog(getActivity(), getString(R.string.permissionDenied));
                }
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts the delayed chain: ReadOperationWrapper, then checkSmsReadPermission, then
        // backboneFunc or the external-app path.
        ReadOperationWrapper();
    }

    /**
     * Rebuilds the whole list from the database with a new adapter each time. Each group is keyed
     * by the consumer's local id as text. The send button hands that id and the chosen vend to
     * sendToken. With no consumers it shows the empty text and offers a shortcut to the meter
     * search screen.
     */
    public void refreshRecyclerView() {
        try {

            expandableListDetail = getConsumerWiseVendList();

            if (expandableListDetail != null && expandableListDetail.size() > 0) {
                textEmpty.setVisibility(View.GONE);

                List<GroupVendDTO> groups = new ArrayList<>();

                for (InstallerConsumerInfoTable consumerInfo : expandableListDetail.keySet()) {

                    groups.add(new GroupVendDTO(Long.toString(consumerInfo.getLocalId()), expandableListDetail.get(consumerInfo)));
                }

                InstallerEnterTokenExpandableRecyclerViewAdapter adapter = new InstallerEnterTokenExpandableRecyclerViewAdapter(getActivity(), groups);

                adapter.setListener(new InstallerEnterTokenExpandableRecyclerViewAdapter.OnSendButtonClickListener() {
                    @Override
                    public void onSendButtonClick(Long localId, VendDTO vendDTO) {
                        sendToken(localId, vendDTO);
                    }
                });

                meterWiseVendRecyclerView.setAdapter(adapter);
            } else {
                textEmpty.setVisibility(View.VISIBLE);
                Shared.showAlertDialog(getContext(), getString(R.string.installer_hint_get_meter_info), getString(R.string.title_search_meter), getString(R.string.cancel), true, false, new Runnable() {
                    @Override
                    public void run() {
                        Shared.goToInstallerMeterListFragment(getActivity(), Enums.InstallerSecondaryTask.SearchMeter);
                    }
                }, null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only redraws; the list is rebuilt from the stored pending tokens.
     */
    public void removeSentTokens() {
        refreshRecyclerView();
    }

    /**
     * Lets the host receive text from this fragment, such as the screen title set in onCreateView.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String txt);
    }

    /**
     * Returns the shared instance set in onCreate, or null if none has been created; BLE sends
     * pass it to BLEInitializer.
     */
    public static InstallerEnterTokenFragment getInstance() {
        return installerEnterTokenFragment;
    }

    /**
     * Returns a fragment with no arguments; getInstance points to it only after its onCreate runs.
     */
    public static InstallerEnterTokenFragment newInstance() {
        return new InstallerEnterTokenFragment();
    }
}
