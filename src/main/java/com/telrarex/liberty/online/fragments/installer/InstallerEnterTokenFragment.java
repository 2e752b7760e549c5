/*
 * Collects prepaid vend tokens and lets an installer send them to meters. Tokens come from stored
 * push notifications, manual paste and QR scans (single or multi-part). Each is parsed, matched to
 * a stored installer consumer by meter number and supply type, and saved as a pending
 * TokenInfoTable row unless its transaction number already exists, in which case the user may
 * re-enable or reset it. refreshRecyclerView rebuilds a per-consumer expandable list from the
 * database, and its send button starts sendToken, which uses classic Bluetooth or a BLE scan and
 * records the meter's answer through InsertInstallerRechargeInfo. sendToken stores the selected
 * vend, local id and consumer in fields because the asynchronous callbacks that finish the send
 * read them from there.
 */
package com.telrarex.liberty.online.fragments.installer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.telrarex.liberty.online.R;
import com.telrarex.liberty.online.activity.BaseSessionActivity;
import com.telrarex.liberty.online.adapter.installer.InstallerEnterTokenExpandableRecyclerViewAdapter;
import com.telrarex.liberty.online.appDTO.AddQRCodeTokenResponse;
import com.telrarex.liberty.online.appDTO.BLEScanResponse;
import com.telrarex.liberty.online.appDTO.FreedomTokenResponseCallback;
import com.telrarex.liberty.online.appDTO.GroupVendDTO;
import com.telrarex.liberty.online.appDTO.InstallerAppDTO;
import com.telrarex.liberty.online.appDTO.ParsedTokenDTO;
import com.telrarex.liberty.online.appDTO.UtrnRejectionDTO;
import com.telrarex.liberty.online.appDTO.VendDTO;
import com.telrarex.liberty.online.callbacks.IAnonymousCallback;
import com.telrarex.liberty.online.common.Common;
import com.telrarex.liberty.online.common.Constants;
import com.telrarex.liberty.online.common.Enums;
import com.telrarex.liberty.online.common.Shared;
import com.telrarex.liberty.online.common.SumoEditText;
import com.telrarex.liberty.online.commsLibrary.CommunicationHelper;
import com.telrarex.liberty.online.commsLibrary.interfaces.ICommunicationCallback;
import com.telrarex.liberty.online.commsLibrary.interfaces.IResponseCallback;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.IHDMasterMeterData;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.MultipleTokenSendStatusDTO;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.enums.TokenTransferBitMask;
import com.telrarex.liberty.online.communication.ble.BLEInitializer;
import com.telrarex.liberty.online.communication.ble.advertiser.AdvertisingType;
import com.telrarex.liberty.online.communication.bluetooth.installer.InstallerBluetoothCommunicationHelper;
import com.telrarex.liberty.online.controller.AppController;
import com.telrarex.liberty.online.services.InstallerBackgroundTask;
import com.telrarex.liberty.online.utils.Utils;
import com.telrarex.liberty.online.webAPI.dto.AppMeterInfoResponse;
import com.telrarex.liberty.online.webAPI.enums.ApiEnums;
import com.telrarex.liberty.online.webAPI.vo.AppMeterInfoRequest;
import com.telrarex.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;
import com.telrarex.sahajdatabase.DBModel.MultiQRScanTokenTable;
import com.telrarex.sahajdatabase.DBModel.NotificationTable;
import com.telrarex.sahajdatabase.DBModel.RechargeInfoTable;
import com.telrarex.sahajdatabase.DBModel.TokenInfoTable;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

import static com.telrarex.liberty.online.activity.BaseSessionActivity.gMessage;
import static com.telrarex.liberty.online.activity.BaseSessionActivity.getLoggedInUserInfo;
import static com.telrarex.liberty.online.activity.BaseSessionActivity.isCalledFromAnotherApp;
import static com.telrarex.liberty.online.common.Shared.AllowNextToken;
import static com.telrarex.liberty.online.common.Shared.getCommunicationErrorMessage;
import static com.telrarex.liberty.online.common.Shared.hideKeyBoard;
import static com.telrarex.liberty.online.common.Shared.isNullOrEmpty;

/**
 * Host activities must implement OnFragmentInteractionListener; onAttach throws otherwise. The
 * fragment is created through newInstance and loads its token list shortly after its view exists.
 */
public class InstallerEnterTokenFragment extends Fragment {

    /**
     * Receives the screen title from onCreateView; cleared in onDetach, so every use checks for
     * null.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Set only by the request-code 0 branch of onRequestPermissionsResult; backboneFunc only logs
     * it and does not change its flow.
     */
    private boolean permissionGranted = false;
    @SuppressLint("StaticFieldLeak")
    private static InstallerEnterTokenFragment installerEnterTokenFragment;
    /**
     * Parallel lists: entry j of sms is paired with entry j of smsDate when backboneFunc feeds
     * them to manualEntry, so both must grow together.
     */
    private final List<String> sms = new ArrayList<>();
    private final List<String> smsDate = new ArrayList<>();
    // master list containing vendList for each consumer
    private LinkedHashMap<String, List<TokenInfoTable>> mTokenList;
    /**
     * Consumer to vend rows, rebuilt from the database by refreshRecyclerView; insertion order
     * decides the group order shown.
     */
    private LinkedHashMap<InstallerConsumerInfoTable, List<VendDTO>> expandableListDetail;
    /**
     * Local id of the consumer whose token is being sent; set by sendToken and read by submitToken
     * and updateSuccessCallback.
     */
    private long mLocalId;
    /**
     * The vend being sent; bleScanCallback and submitToken read its token and transaction number,
     * and updateSuccessCallback re-sends it.
     */
    private VendDTO mVendDTO;
    /**
     * Filled from the fragment arguments only when the screen was opened by another app;
     * calledFromAnotherApp looks the consumer up with them.
     */
    private String mServicePoint, mMeterNumber;
    /**
     * Stored row found for the current transaction number; processExistingToken reads it, so
     * storeParsedToken or parseQRScanResult must set it to a non-null row first.
     */
    private TokenInfoTable pendingToken;
    /**
     * The new row built by storeParsedToken; backboneFunc resets it before each load.
     */
    private TokenInfoTable tokenData;
    /**
     * Bound in onCreateView; refreshRecyclerView gives it a fresh adapter each time.
     */
    private RecyclerView meterWiseVendRecyclerView;
    private SumoEditText manualTokenEntry;
    private TextView textEmpty;
    /**
     * Replaced by getVendsFromNotificationTable with the stored install-finished and vend
     * notifications.
     */
    private List<NotificationTable> vendFromNotificationTableList = new ArrayList<>();
    /**
     * Stays null unless the caller passed a valid non-negative supply_type argument; sent as-is in
     * the meter info request of calledFromAnotherApp.
     */
    private ApiEnums.SupplyType mSupplyType = null;
    /**
     * Logged-in installer session captured in onCreate; supplies the fallback currency symbol,
     * registration id and request id.
     */
    private InstallerAppDTO mInstallerAppDto;

    /**
     * Kept in a field so the cancel button of the BLE scan progress can call forceStopScan on it.
     */
    private BLEInitializer bleInitializer = null;
    /**
     * Consumer row read by sendToken; bleScanCallback uses its BLE key, protocol and supply type.
     */
    private InstallerConsumerInfoTable customerInfoTable;
    /**
     * Same object as customerInfoTable; updateSuccessCallback copies its account balance and
     * update time into the refreshed row so those values are carried over.
     */
    private InstallerConsumerInfoTable consumerTableToBeUpdated;

    public InstallerEnterTokenFragment() {
        // Required empty public constructor
    }

    /**
     * Takes no arguments; a caller from another app attaches the service_point_no, meter_no and
     * supply_type arguments separately.
     */
    public static InstallerEnterTokenFragment newInstance() {
        return new InstallerEnterTokenFragment();
    }

    /**
     * Called from onViewCreated on the main thread, so the no-argument Handler posts to the main
     * looper; together with the 100 ms delay inside checkSmsReadPermission, loading starts about
     * 600 ms after the view is created.
     */
    private void ReadOperationWrapper() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                try {
                    checkSmsReadPermission(true);
                } catch (Exception e) {
                    Shared.dismissProgressMessage(getContext());
                    e.printStackTrace();
                }
            }
        }, 500);
    }

    /**
     * Performs no permission check; after 100 ms it routes an external-app launch through
     * calledFromAnotherApp and any other launch straight to backboneFunc, passing the refresh flag
     * on.
     */
    private void checkSmsReadPermission(final boolean isRefreshNeeded) {
        try {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    try {
                        if (isCalledFromAnotherApp) {
                            calledFromAnotherApp();
                        } else {
                            backboneFunc(isRefreshNeeded);
                        }

                    } catch (Exception e) {
                        Shared.dismissProgressMessage(getContext());
                        e.printStackTrace();
                    }
                }
            }, 100);
        } catch (Exception e) {
            Shared.dismissProgressMessage(getContext());
            e.printStackTrace();
        }
    }

    /**
     * Runs the token import on a worker thread while a progress dialog is shown. Each SMS entry
     * and each stored notification message is fed to manualEntry with its source and receive date;
     * one bad message is caught on its own so the rest still load. With isRefreshNeeded false the
     * list is not rebuilt here, though each stored token still refreshes it through
     * saveAndRefresh.
     */
    private void backboneFunc(final boolean isRefreshNeeded) {
        Shared.showProgressMessage(getActivity(), getString(R.string.fetchTokens));
        new Thread(new Runnable() {
            public void run() {
                try {

                    Thread.sleep(500);
                    // Discards any row left from an earlier load before new tokens are parsed.
                    tokenData = new TokenInfoTable();

                    if (permissionGranted) {
                        Timber.v("permissionGranted");
                    }

                    // Reloads the notification list on every call, so vends received since the
                    // last load are picked up.
                    getVendsFromNotificationTable();
                    for (int j = 0; j < sms.size(); j++) {
                        try {
                            manualEntry(sms.get(j), Enums.TokenSource.SMS, smsDate.get(j));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    for (int i = 0; i < vendFromNotificationTableList.size(); i++) {
                        try {
                            // Notification timestamps are formatted with the same pattern
                            // getConsumerWiseVendList uses for issue dates.
                            String notificationDate = Utils.formatDateTime(vendFromNotificationTableList.get(i).getTimestamp(), "dd MMM yyyy hh:mm:ss a");
                            manualEntry(vendFromNotificationTableList.get(i).getMessage(), Enums.TokenSource.PushNotification, notificationDate);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // manualEntry only queues parsing onto the UI thread and returns, so this
                    // pause gives the queued work time to run before the list is rebuilt.
                    Thread.sleep(1000);
                    if (isRefreshNeeded) {
                        // View updates must run on the UI thread, so the refresh is posted there
                        // from the worker.
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                refreshRecyclerView();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs on success and failure alike, so the fetch progress never stays open.
                    Shared.dismissProgressMessage(getActivity());
                }
            }
        }).start();
    }

    /**
     * Used when another app opened the screen for one meter. If the meter is already stored,
     * tokens load at once; otherwise basic meter info is requested, getMeterInfoSuccessCallback
     * stores the consumer and calls backboneFunc, and getMeterInfoFailureCallback just shows the
     * list.
     */
    private void calledFromAnotherApp() {
        try {
            long appRegId = AppController.GetActiveAppRegistrationID();
            List<InstallerConsumerInfoTable> installerConsumerInfoTableList = null;
            // With a service point number the lookup matches meter and service point; without one
            // it matches the meter number alone. Both lookups use the Electricity supply type.
            if (!Shared.isNullOrEmpty(mServicePoint)) {
                installerConsumerInfoTableList = AppController.GetInstallerSpecificConsumers(appRegId, mMeterNumber, mServicePoint, ApiEnums.SupplyType.Electricity, Enums.InstallerConsumerSearchBy.MeterNoAndServicePointNo);
            } else {
                installerConsumerInfoTableList = AppController.GetInstallerSpecificConsumers(appRegId, mMeterNumber, null, ApiEnums.SupplyType.Electricity, Enums.InstallerConsumerSearchBy.MeterNo);
            }

            // A null or empty result is treated the same way: the meter is not known locally yet.
            if (installerConsumerInfoTableList != null && installerConsumerInfoTableList.size() > 0) {
                backboneFunc(true);
            } else {
                // fetch meter info and then again call backbonefunc
                AppMeterInfoRequest appMeterInfoRequest = new AppMeterInfoRequest();
                appMeterInfoRequest.MeterNo = mMeterNumber;
                appMeterInfoRequest.SupplyType = mSupplyType;
                appMeterInfoRequest.setAppRegistrationID(AppController.GetActiveAppRegistrationID());
                appMeterInfoRequest.setPhoneNo(getLoggedInUserInfo().getDefaultInstallerSession().phoneNo);

                AppController.GetBasicMeterInfo(getActivity(), appMeterInfoRequest, getMeterInfoSuccessCallback, getMeterInfoFailureCallback);
            }

        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Shows one choice per matching consumer, labelled with its supply type name. Labels are built
     * in list order, so the tapped index maps straight back to supplyTypeList.get(item). Only a
     * tap calls onSupplyTypeSelected; cancel just closes the dialog and the progress, so the token
     * is not stored.
     */
    private void displaySupplyTypeOptions(final List<InstallerConsumerInfoTable> supplyTypeList, final IAnonymousCallback<Void, InstallerConsumerInfoTable> onSupplyTypeSelected) {
        try {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    AlertDialog dialog;
                    try {
                        List<String> options = new ArrayList<>();
                        for (InstallerConsumerInfoTable installerConsumerInfoTable : supplyTypeList
                        ) {
                            // The stored supply type value is turned back into its enum to get the
                            // label; a value with no enum member throws and is caught below, so no
                            // dialog is shown.
                            ApiEnums.SupplyType supplyType = ApiEnums.SupplyType.valueOf(installerConsumerInfoTable.getSupplyType());
                            options.add(supplyType.toString());
                        }

                        // Copies the labels into the array the single-choice list needs, keeping
                        // their order.
                        String[] items = new String[options.size()];
                        int i = 0;
                        for (String name : options) {
                            items[i] = name;
                            i++;
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setTitle(getString(R.string.select_supply_type));

                        // Item 0 is only preselected; nothing happens until the user taps an
                        // entry.
                        builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {

                                dialog.dismiss();
                                onSupplyTypeSelected.execute(supplyTypeList.get(item));
                            }
                        });
                        builder.setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Shared.dismissProgressMessage(getContext());
                            }
                        });
                        dialog = builder.create();
                        // Not cancelable, so the dialog ends only through a tap on an item or the
                        // cancel button.
                        dialog.setCancelable(false);
                        dialog.show();

                    } catch (Exception e) {
                        e.printStackTrace();
                        // This return is what makes dialog definitely assigned for the styling
                        // block below; without it the code would not compile.
                        return;
                    }

                    // Button styling is cosmetic, so any failure here is ignored and the dialog
                    // stays open.
                    try {
                        Button btnPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        btnPositive.setAllCaps(false);

                        Button btnNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                        btnNegative.setAllCaps(false);
                    } catch (Exception ignored) {
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Both maps start empty for each new fragment instance; token rows live in the database,
        // not in these maps.
        mTokenList = new LinkedHashMap<>();
        expandableListDetail = new LinkedHashMap<>();
        // Makes this instance the one getInstance returns.
        installerEnterTokenFragment = this;
        mInstallerAppDto = getLoggedInUserInfo().getDefaultInstallerSession();
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Converts the scanner's result; only scanned text containing "#vend" is treated as a vend
        // QR code.
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanningResult.getContents() != null) {
            try {
                String result = scanningResult.getContents();

                if (result.contains("#vend")) {
                    // Single and multi-part QR codes are told apart inside parseQRScanResult.
                    parseQRScanResult(result);
                } else {
                    Shared.showAlertDialog(getActivity(), getString(R.string.invalidQR));
                }
            } catch (Exception e) {
                // A parse exception gets a toast instead of the alert used for non-vend codes.
                Shared.showToastMsg(getActivity(), getString(R.string.invalidQR));
            }
        } else {
            Timber.v("onActivityResult : barcode no result");
        }
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_installer_enter_token, container, false);
        try {
            if (mListener != null) {
                mListener.onFragmentInteraction(getString(R.string.title_enter_token));
            }

            TextView txtLastConnectedDeviceName = view.findViewById(R.id.text_last_connected_device);
            txtLastConnectedDeviceName.setText(Shared.getLastConnectedDevice());

            meterWiseVendRecyclerView = view.findViewById(R.id.vend_recycler_view);
            meterWiseVendRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

            manualTokenEntry = view.findViewById(R.id.input_vend);
            textEmpty = view.findViewById(R.id.empty_list_text);

            ImageView btnAdd = view.findViewById(R.id.btn_add_vend);
            btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Both buttons require at least one stored installer consumer, because a
                        // token can only be saved against a known meter.
                        if (AppController.GetInstallerSpecificConsumers(AppController.GetActiveAppRegistrationID()).size() > 0) {
                            hideKeyBoard(getActivity());
                            if (!Objects.requireNonNull(manualTokenEntry.getText()).toString().isEmpty()) {
                                // Pasted text is labelled TokenSource.Copy with the current date;
                                // that source gets alerts for parse errors, duplicates and unknown
                                // meters, and a toast once the token is stored.
                                manualEntry(manualTokenEntry.getText().toString(), Enums.TokenSource.Copy, Utils.getCurrentDate());
                                // Cleared right after queueing, since manualEntry works on its own
                                // copy of the text.
                                manualTokenEntry.setText("");
                            } else {
                                Shared.showAlertDialog(getActivity(), getString(R.string.pasteTokenMsg));
                            }
                        } else {
                            Shared.showAlertDialog(getActivity(), getString(R.string.noMeterRecordFound));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        Utils.LogException(e);
                    }
                }
            });

            ImageButton qrBtn = view.findViewById(R.id.button_qr_scan);
            qrBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (AppController.GetInstallerSpecificConsumers(AppController.GetActiveAppRegistrationID()).size() > 0) {

                            // From API 23 camera access is a runtime permission; request code 1
                            // routes the answer to the camera branch of
                            // onRequestPermissionsResult, which starts the scan when granted.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (Objects.requireNonNull(getActivity()).checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                    String[] mStringArray = new String[1];
                                    mStringArray[0] = Manifest.permission.CAMERA;
                                    requestPermissions(mStringArray, 1);
                                } else {
                                    startScanActivity();
                                }
                            } else {
                                startScanActivity();
                            }
                        } else {
                            Shared.showAlertDialog(getActivity(), getString(R.string.noMeterRecordFound));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Utils.LogException(e);
                    }
                }
            });

            // Change animations are turned off so rows that are rebound, for example after a
            // status update, do not cross-fade.
            final RecyclerView.ItemAnimator animator = meterWiseVendRecyclerView.getItemAnimator();

            if (animator instanceof DefaultItemAnimator) {
                ((DefaultItemAnimator) animator).setSupportsChangeAnimations(false);
            }

            // Arguments are read only when another app opened the screen; calledFromAnotherApp
            // uses them later.
            if (isCalledFromAnotherApp) {
                if (getArguments() != null) {

                    mServicePoint = getArguments().getString("service_point_no");

                    mMeterNumber = getArguments().getString("meter_no");

                    if (getArguments().containsKey("supply_type")) {
                        try {
                            // A missing supply_type key is skipped by the check above; a present
                            // key falls back to the Electricity value only if it holds no int.
                            int supplyType = getArguments().getInt("supply_type", ApiEnums.SupplyType.Electricity.getValue());
                            // Negative values are ignored and leave mSupplyType null.
                            if (supplyType >= 0) {  // valid supplytype
                                // A non-negative number with no matching enum throws; the catch
                                // then stores the invalid supply type text in gMessage and shows
                                // an alert.
                                ApiEnums.SupplyType supplyTypeEnum = ApiEnums.SupplyType.valueOf(supplyType);
                                mSupplyType = supplyTypeEnum;

                            }
                        } catch (Exception e) {
                            gMessage = getString(R.string.invalid_supply_type);
                            Shared.showAlertDialog(getContext(), getString(R.string.invalid_supply_type));
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Loading starts only after the view exists, because refreshRecyclerView writes to
        // textEmpty and the recycler view.
        ReadOperationWrapper();

    }


    private void getVendsFromNotificationTable() {
        // Notifications are selected by the names of the two reason types, install-finished prepay
        // and vend.
        List<String> pushCodes = new ArrayList<>(Arrays.asList(ApiEnums.PushNotificationReasonType.InstallationFinished_Prepay.toString(), ApiEnums.PushNotificationReasonType.Vend.toString()));
        vendFromNotificationTableList = AppController.GetNotificationsByType(pushCodes);
    }

    /**
     * Launched from the fragment, so the scan result comes back to this fragment's
     * onActivityResult.
     */
    private void startScanActivity() {
        try {
            Intent intent = IntentIntegrator.createScanIntent(getActivity());

            intent.putExtra("PROMPT_MESSAGE", getString(R.string.placeQrCode));
            // Asks the scanner for a 1000 by 1000 viewfinder, leaving room for dense multi-part QR
            // codes.
            intent.putExtra("SCAN_WIDTH", 1000);
            intent.putExtra("SCAN_HEIGHT", 1000);
            startActivityForResult(intent, 49374);
        } catch (Exception e) {
            e.printStackTrace();
            Utils.LogException(e);
            Shared.showAlertDialog(getActivity(), getString(R.string.somethingWrong));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {

            // Code 0 reloads tokens without rebuilding the list, whatever the answer;
            // permissionGranted only records the result, and a grant waits 200 ms before loading.
            case 0:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Permission is granted
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            permissionGranted = true;
                            backboneFunc(false);
                        }
                    }, 200);

                } else {
                    permissionGranted = false;
                    Shared.dismissProgressMessage(getActivity());
                    // Permission is denied
                    backboneFunc(false);
                }
                break;
            case 1: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startScanActivity();
                } else {
                    Shared.dismissProgressMessage(getActivity());
                    Shared.showAlertDialog(getActivity(), getString(R.string.permissionDenied));
                }
            }
            break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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

    /**
     * Returns the most recently created instance, or null before any onCreate has run.
     */
    public static InstallerEnterTokenFragment getInstance() {
        return installerEnterTokenFragment;
    }

    public void onButtonPressed(String uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String uri);
    }

    /**
     * Builds the consumer-to-vend map behind the list. Each consumer of the active registration
     * gets its pending vends, looked up by local id and meter number, or an empty list, so
     * consumers with no tokens still appear as groups. A token's currency is its own description
     * when set; otherwise the meter currency, and if that is empty the session's high currency
     * symbol, converted by Shared. Example: meter currency empty, token description empty, so the
     * converted session symbol is shown.
     */
    private LinkedHashMap<InstallerConsumerInfoTable, List<VendDTO>> getConsumerWiseVendList() {
        //fetch consumer token list from db and return
        LinkedHashMap<InstallerConsumerInfoTable, List<VendDTO>> consumerWiseVends = new LinkedHashMap<>();
        List<InstallerConsumerInfoTable> consumerTableList = AppController.GetInstallerSpecificConsumers(AppController.GetActiveAppRegistrationID());
        String currency;
        if (consumerTableList != null) {
            for (InstallerConsumerInfoTable installerConsumerInfoTableNew : consumerTableList) {

                List<TokenInfoTable> tokenList = AppController.GetInstallerPendingVendListByLocalId(AppController.GetActiveAppRegistrationID(), installerConsumerInfoTableNew.getLocalId(), installerConsumerInfoTableNew.getMeterNo());
                List<VendDTO> vendList = new ArrayList<>();

                currency = Shared.convertCurrencySymbolToUniversalSymbolicRepresentation(isNullOrEmpty(installerConsumerInfoTableNew.getMeterCurrency()) ? mInstallerAppDto.highCurrencySymbol : installerConsumerInfoTableNew.getMeterCurrency());
                if (tokenList != null && tokenList.size() > 0) {
                    for (TokenInfoTable tokenInfoTable : tokenList) {
                        String tokenCurrency = Shared.isNullOrEmpty(tokenInfoTable.getCurrencyDescription()) ? currency : tokenInfoTable.getCurrencyDescription();
                        VendDTO vendDTO;
                        // Issue dates use the same display pattern as notification dates in
                        // backboneFunc.
                        vendDTO = new VendDTO(tokenInfoTable.getTransactionNumber(), tokenInfoTable.getAmount(), tokenCurrency, Utils.formatDateTime(tokenInfoTable.getTokenIssueDate(), "dd MMM yyyy hh:mm:ss a"), tokenInfoTable.getTokenString(), tokenInfoTable.getStatus(), tokenInfoTable.getMeterSerialNo(), tokenInfoTable.getTransactionStatus(), tokenInfoTable.getTokenReceiveDateTime(), tokenInfoTable.getApiRejectCode());
                        vendList.add(vendDTO);
                    }
                }

                consumerWiseVends.put(installerConsumerInfoTableNew, vendList);
            }
        }
        return consumerWiseVends;
    }

    public void refreshRecyclerView() {

        try {
            // Always reloaded from the database, so tokens saved from any source show up here.
            expandableListDetail = getConsumerWiseVendList();
            if (expandableListDetail != null && expandableListDetail.size() > 0) {
                textEmpty.setVisibility(View.GONE);
                List<GroupVendDTO> groupVendDTOList = new ArrayList<>();

                for (Iterator<InstallerConsumerInfoTable> iterator = expandableListDetail.keySet().iterator(); iterator.hasNext(); ) {
                    InstallerConsumerInfoTable value = iterator.next();
                    // Each group is identified by the consumer's local id as a string; sendToken
                    // gets that id back from the adapter.
                    GroupVendDTO vendDTO = new GroupVendDTO(Long.toString((value.getLocalId())), expandableListDetail.get(value));
                    groupVendDTOList.add(vendDTO);
                }

                // A new adapter is built on every refresh, so expansion state held by the adapter
                // does not survive a refresh.
                InstallerEnterTokenExpandableRecyclerViewAdapter expandableRecyclerViewAdapter = new InstallerEnterTokenExpandableRecyclerViewAdapter(getActivity(), groupVendDTOList);

                expandableRecyclerViewAdapter.setListener(new InstallerEnterTokenExpandableRecyclerViewAdapter.OnSendButtonClickListener() {
                    @Override
                    public void onSendButtonClick(Long localId, VendDTO vendDTO) {
                        sendToken(localId, vendDTO);
                    }
                });

                meterWiseVendRecyclerView.setAdapter(expandableRecyclerViewAdapter);

            } else {
                // No consumers stored: the empty text is shown and the user is offered a jump to
                // meter search.
                textEmpty.setVisibility(View.VISIBLE);
                // if meter information is not there, then give option of searching in installed meter list
                Shared.showAlertDialog(getContext(), getString(R.string.installer_hint_get_meter_info), getString(R.string.title_search_meter), getString(R.string.cancel), true, false, new Runnable() {
                    @Override
                    public void run() {

                        Shared.goToInstallerMeterListFragment(getActivity(), Enums.InstallerSecondaryTask.SearchMeter);
                    }

                }, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sent tokens disappear because the pending vend query no longer returns them, so a plain
     * refresh is enough.
     */
    public void removeSentTokens() {
        refreshRecyclerView();
    }

    /**
     * Spawns a thread whose only job is to post manualEntryThread to the UI thread, so callers on
     * a worker thread, such as backboneFunc, still parse on the main thread. The progress
     * dismissal below can run before the posted parsing does.
     */
    private void manualEntry(final String token, final Enums.TokenSource tokenSource, final String receivedDate) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            manualEntryThread(token, tokenSource, receivedDate);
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
     * Parses one token string and passes the result to processParsedToken. Tokens from SMS or push
     * notifications fail silently; user-entered ones (Copy, Scan) get an alert when parsing fails.
     * Progress is not shown for SMS, and it is dismissed in finally whatever the outcome.
     */
    final void manualEntryThread(final String token, final Enums.TokenSource tokenSource, final String receivedDate) {
        ParsedTokenDTO output;

        try {

            if (tokenSource != Enums.TokenSource.SMS)
                Shared.showProgressMessage(getActivity(), getString(R.string.parsingTokens));

            // A null result means the text is not a valid token.
            output = Utils.parseToken(token);

            if (output != null) {
                processParsedToken(tokenSource, receivedDate, output);
            } else if (tokenSource != Enums.TokenSource.SMS && tokenSource != Enums.TokenSource.PushNotification) {
                Shared.showAlertDialog(getActivity(), getString(R.string.pasteTokenMsg));
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (tokenSource != Enums.TokenSource.SMS && tokenSource != Enums.TokenSource.PushNotification)
                Shared.showAlertDialog(getActivity(), getString(R.string.parseTokenMsgPrblm));
            Utils.LogException(e);
        } finally {
            Shared.dismissProgressMessage(getActivity());
        }
    }

    /**
     * Picks the consumer the parsed token belongs to. The supply type comes from the token; a
     * value with no enum member falls back to Electricity. Several matches open
     * displaySupplyTypeOptions and the token is stored only after a pick; one match is used
     * directly. No match alerts only for user-entered sources.
     */
    private void processParsedToken(final Enums.TokenSource tokenSource, final String receivedDate, final ParsedTokenDTO output) {
        final InstallerConsumerInfoTable consumerInfoTable = new InstallerConsumerInfoTable();
        ApiEnums.SupplyType supplyType;
        try {
            supplyType = ApiEnums.SupplyType.valueOf(output.SupplyType);
        } catch (Exception e) {
            Timber.e(e);
            supplyType = ApiEnums.SupplyType.Electricity;
        }
        try {
            // Matching is by meter number and supply type, so one meter with separate supply types
            // produces several rows.
            List<InstallerConsumerInfoTable> installerConsumerInfoTableList = AppController.GetInstallerSpecificConsumers(AppController.GetActiveAppRegistrationID(), output.MeterNo, null, supplyType, Enums.InstallerConsumerSearchBy.MeterNoAndSupplyType);
            if (installerConsumerInfoTableList != null && installerConsumerInfoTableList.size() > 0) {

                if (installerConsumerInfoTableList.size() > 1) {
                    displaySupplyTypeOptions(installerConsumerInfoTableList, new IAnonymousCallback<Void, InstallerConsumerInfoTable>() {
                        @Override
                        public Void execute(InstallerConsumerInfoTable response) {
                            // Fields are copied into a new object; storeParsedToken itself reads
                            // only the local id from it.
                            consumerInfoTable.setMeterStatus(response.getMeterStatus());
                            consumerInfoTable.setDetailsFetchedOn(response.getDetailsFetchedOn());
                            consumerInfoTable.setLocalId(response.getLocalId());
                            consumerInfoTable.setIsMeterInfoCalled(response.getIsMeterInfoCalled());
                            consumerInfoTable.setBluetoothProtocol(response.getBluetoothProtocol());
                            consumerInfoTable.setAppRegistrationId(response.getAppRegistrationId());
                            consumerInfoTable.setBleKey(response.getBleKey());
                            consumerInfoTable.setServicePointNumber(response.getServicePointNumber());
                            consumerInfoTable.setSupplyType(response.getSupplyType());
                            consumerInfoTable.setMeterProtocol(response.getMeterProtocol());
                            consumerInfoTable.setMeterNo(response.getMeterNo());
                            consumerInfoTable.setAccountBalanceUpdatedOn(response.getAccountBalanceUpdatedOn());
                            consumerInfoTable.setAccountBalance(response.getAccountBalance());
                            consumerInfoTable.setIsDGSupport(response.getIsDGSupport());
                            consumerInfoTable.setConnectedDeviceAddress(response.getConnectedDeviceAddress());
                            consumerInfoTable.setConnectedDeviceName(response.getConnectedDeviceName());
                            consumerInfoTable.setPreviousAccountBalance(response.getPreviousAccountBalance());
                            storeParsedToken(tokenSource, receivedDate, output, consumerInfoTable);
                            return null;
                        }
                    });
                } else {
                    InstallerConsumerInfoTable installerConsumerInfoTable = installerConsumerInfoTableList.get(0);
                    consumerInfoTable.setMeterStatus(installerConsumerInfoTable.getMeterStatus());
                    consumerInfoTable.setDetailsFetchedOn(installerConsumerInfoTable.getDetailsFetchedOn());
                    consumerInfoTable.setLocalId(installerConsumerInfoTable.getLocalId());
                    consumerInfoTable.setIsMeterInfoCalled(installerConsumerInfoTable.getIsMeterInfoCalled());
                    consumerInfoTable.setBluetoothProtocol(installerConsumerInfoTable.getBluetoothProtocol());
                    consumerInfoTable.setAppRegistrationId(installerConsumerInfoTable.getAppRegistrationId());
                    consumerInfoTable.setBleKey(installerConsumerInfoTable.getBleKey());
                    consumerInfoTable.setServicePointNumber(installerConsumerInfoTable.getServicePointNumber());
                    consumerInfoTable.setSupplyType(installerConsumerInfoTable.getSupplyType());
                    consumerInfoTable.setMeterProtocol(installerConsumerInfoTable.getMeterProtocol());
                    consumerInfoTable.setMeterNo(installerConsumerInfoTable.getMeterNo());
                    consumerInfoTable.setAccountBalanceUpdatedOn(installerConsumerInfoTable.getAccountBalanceUpdatedOn());
                    consumerInfoTable.setAccountBalance(installerConsumerInfoTable.getAccountBalance());
                    consumerInfoTable.setIsDGSupport(installerConsumerInfoTable.getIsDGSupport());
                    consumerInfoTable.setConnectedDeviceAddress(installerConsumerInfoTable.getConnectedDeviceAddress());
                    consumerInfoTable.setConnectedDeviceName(installerConsumerInfoTable.getConnectedDeviceName());
                    consumerInfoTable.setPreviousAccountBalance(installerConsumerInfoTable.getPreviousAccountBalance());
                    storeParsedToken(tokenSource, receivedDate, output, consumerInfoTable);
                }
            } else if (tokenSource != Enums.TokenSource.SMS && tokenSource != Enums.TokenSource.PushNotification) {
                Shared.showAlertDialog(getActivity(), getString(R.string.homeMeterNumberText) + output.MeterNo + "\n" + getString(R.string.meterDetailNotFound));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Shared.dismissProgressMessage(getContext());
        }
    }

    /**
     * Stores the parsed token for the given consumer, or hands it to the duplicate handling.
     */
    private void storeParsedToken(final Enums.TokenSource tokenSource, final String receivedDate, final ParsedTokenDTO output, final InstallerConsumerInfoTable consumerInfoTable) {
        // Dedup is by transaction number: a row already holding this number is never inserted
        // again.
        try {
            pendingToken = AppController.GetDBTokenInfoModelByTransactionNumber(output.TransactionId);

            if (pendingToken == null) {
                // New rows start as Pending with token counter 0, tagged with the consumer's local
                // id, the active registration and the token source.
                tokenData = new TokenInfoTable();
                tokenData.setAmount(output.Amount);
                tokenData.setCurrencyDescription(output.Currency);
                tokenData.setTransactionNumber(output.TransactionId);
                tokenData.setTokenString(output.RawToken);
                tokenData.setStatus(Enums.TokenTransactionStatus.Pending.toString());
                tokenData.setTransactionStatus(Enums.TokenTransactionStatus.Pending.getValue());
                tokenData.setMeterSerialNo(output.MeterNo);
                tokenData.setTokenCounter(0);
                tokenData.setTokenReceiveDateTime(receivedDate);
                tokenData.setTokenIssueDate(output.IssueDate);
                tokenData.setSupplyType(output.SupplyType);
                tokenData.setLocalId(consumerInfoTable.getLocalId());
                tokenData.setTokenType(output.TokenType);
                tokenData.setAppRegistrationId(AppController.GetActiveAppRegistrationID());
                tokenData.setIsTokenStatusSyncedToServer(false);
                tokenData.setTokenSource(tokenSource.getValue());
                // Inserts and refreshes; an insert failure alerts unless the source is SMS.
                saveAndRefresh(output.MeterNo, tokenData, tokenSource);
            } else {
                // a token with this transaction number is already stored
                processExistingToken(tokenSource, receivedDate, output);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Shared.dismissProgressMessage(getContext());
        }
    }

    /**
     * Decides what to do with a token whose transaction number is already stored, offering to
     * restore or reset it. It reads the pendingToken field, which must already be set to that
     * non-null row. SMS and push notification sources return silently so background reloads never
     * prompt; only Copy and Scan reach the dialogs.
     */
    private void processExistingToken(final Enums.TokenSource tokenSource, final String receivedDate, final ParsedTokenDTO output) {

        if (tokenSource == Enums.TokenSource.SMS || tokenSource == Enums.TokenSource.PushNotification) {
            return;
        }
        final TokenInfoTable existingToken = pendingToken;
        // Restores the row: clears the delete mark and puts back the status saved in the
        // pre-transaction status.
        final Runnable confirmAccept = new Runnable() {
            @Override
            public void run() {
                existingToken.setMarkedToBeDeleted(false);
                existingToken.setTransactionStatus(existingToken.getPreTransactionStatus());
                existingToken.setTokenReceiveDateTime(receivedDate);
                saveAndRefresh(output.MeterNo, existingToken, tokenSource);
            }
        };

        // Resets the row to Pending and keeps its current transaction status as the
        // pre-transaction status.
        final Runnable confirmReset = new Runnable() {
            @Override
            public void run() {
                existingToken.setPreTransactionStatus(existingToken.getTransactionStatus());
                existingToken.setTransactionStatus(Enums.TokenTransactionStatus.Pending.getValue());
                existingToken.setTokenReceiveDateTime(receivedDate);
                existingToken.setStatus(Enums.TokenTransactionStatus.Pending.toString());
                saveAndRefresh(output.MeterNo, existingToken, tokenSource);
            }
        };

        // && binds tighter than ||, so this reads: (status not Clear and not marked deleted) or
        // previously Accepted or status text holds the accept or reason 102 text. Example: a row
        // with status Clear and marked deleted, pre-status Pending and neither text matches every
        // test, so the else branch offers re-enabling.
        if (pendingToken.getTransactionStatus() != Enums.TokenTransactionStatus.Clear.getValue() && !pendingToken.getMarkedToBeDeleted()
                || pendingToken.getPreTransactionStatus() == Enums.TokenTransactionStatus.Accepted.getValue()
                || pendingToken.getStatus().contains(getString(R.string.tokenAcceptMsg))
                || pendingToken.getStatus().contains(getString(R.string.reason102))
        ) {
            // An authentication failure, found in the status text or the API reject code, may be
            // reset to Pending if the user agrees.
            if (pendingToken.getStatus().contains(TokenTransferBitMask.Authentication_Fail.toString())
                    || pendingToken.getApiRejectCode() == ApiEnums.UtrnRejectionReason.Authentication_Failure.getValue()
            ) {
                Shared.showAlertDialog(getActivity(), getString(R.string.reEnableAuthFailToken), getString(R.string.yes), getString(R.string.no), true, false, confirmReset, null);
            } else if (Shared.IsRejectedTokenAllowedForReEnable(pendingToken.getApiRejectCode())) {
                Shared.showAlertDialog(getActivity(), getString(R.string.reEnableOtherRejectedReasonToken), getString(R.string.yes), getString(R.string.no), true, false, confirmReset, null);
            } else {
                Shared.showAlertDialog(getActivity(), getString(R.string.duplicateEntry));
            }
        } else {
            Shared.showAlertDialog(getActivity(), getString(R.string.reEnable), getString(R.string.yes), getString(R.string.no), true, false, confirmAccept, null);
        }
    }

    /**
     * Stamps the active registration and marks the row unsynced before inserting, so a later
     * server sync picks it up.
     */
    private void saveAndRefresh(String meterNo, TokenInfoTable infoTable, Enums.TokenSource tokenSource) {

        infoTable.setAppRegistrationId(AppController.GetActiveAppRegistrationID());
        infoTable.setIsTokenStatusSyncedToServer(false);

        // On success the row is also appended to the meter's list in mTokenList, creating the list
        // for a new meter number.
        if (AppController.InsertTokenInfo(infoTable)) {
            List<TokenInfoTable> vendList = new ArrayList<>();
            vendList.add(infoTable);
            if (mTokenList.containsKey(meterNo)) {
                vendList = mTokenList.get(meterNo);
                Objects.requireNonNull(vendList).add(infoTable);
            }
            mTokenList.put(meterNo, vendList);
            if (tokenSource == Enums.TokenSource.Copy) {
                Shared.showToastMsg(getContext(), getString(R.string.tokenAdded));
            }
            refreshRecyclerView();

        } else if (tokenSource != Enums.TokenSource.SMS) {
            Shared.showAlertDialog(getActivity(), getString(R.string.tokenNotSave));
        }
    }

    /**
     * Handles a scanned vend QR code. TotalCount 1 is a whole token and goes through manualEntry
     * as Scan. For TotalCount above 1 each part is stored in MultiQRScanTokenTable; once
     * CheckAndInsertMultiPartQRToken reports every part present, its assembled token replaces
     * RawToken and goes straight to processParsedToken. A TotalCount below 1 or an unparsable code
     * alerts.
     */
    private void parseQRScanResult(String result) {
        try {
            String currentDate = Utils.getCurrentDate();

            final ParsedTokenDTO output = Utils.parseToken(result);

            if (output != null) {
                if (output.TotalCount < 1) {
                    Shared.showAlertDialog(getContext(), getString(R.string.pasteTokenMsg));
                    return;
                } else if (output.TotalCount == 1) {
                    manualEntry(result, Enums.TokenSource.Scan, currentDate);
                    return;
                } else {

                    // Multi-part parts share the transaction id, so a token already stored in full
                    // is caught here before any part is saved.
                    pendingToken = AppController.GetDBTokenInfoModelByTransactionNumber(output.TransactionId);
                    // An unknown supply type throws here, and the outer catch shows the
                    // invalid-token alert.
                    List<InstallerConsumerInfoTable> installerConsumerInfoTableList = AppController.GetInstallerSpecificConsumers(mInstallerAppDto.appRegistrationId, output.MeterNo, null, ApiEnums.SupplyType.valueOf(output.SupplyType), Enums.InstallerConsumerSearchBy.MeterNoAndSupplyType);
                    if (pendingToken != null) {
                        processExistingToken(Enums.TokenSource.Scan, currentDate, output);
                        return;
                    } else {
                        final ParsedTokenDTO parsedToken = output;

                        MultiQRScanTokenTable multiQRScanTokenTable = new MultiQRScanTokenTable();

                        multiQRScanTokenTable.setTransactionNumber(output.TransactionId);
                        multiQRScanTokenTable.setTotalCount(output.TotalCount);
                        multiQRScanTokenTable.setTokenIndex(output.TokenIndex);
                        multiQRScanTokenTable.setToken(output.RawToken);
                        multiQRScanTokenTable.setAppRegId(mInstallerAppDto.appRegistrationId);
                        // The consumer link is set only when the meter and supply type match a
                        // stored consumer.
                        if (installerConsumerInfoTableList != null && installerConsumerInfoTableList.size() > 0)
                            multiQRScanTokenTable.setLocalId(installerConsumerInfoTableList.get(0).getLocalId());
                        AddQRCodeTokenResponse addQRCodeTokenResponse = AppController.CheckAndInsertMultiPartQRToken(multiQRScanTokenTable);
                        if (addQRCodeTokenResponse.allTokenAdded) {
                            // Assembled text replaces this part's raw token; the other parsed
                            // fields still come from the part just scanned.
                            parsedToken.RawToken = addQRCodeTokenResponse.completeToken;
                            processParsedToken(Enums.TokenSource.Scan, currentDate, parsedToken);
                            return;
                        }

                        // Scan opens the scanner again for the next part.
                        Runnable onPositionbuttonClick = new Runnable() {
                            public void run() {
                                startScanActivity();
                            }
                        };

                        // Reset deletes every stored part of this transaction and reports whether
                        // the delete succeeded.
                        Runnable onNegativeButtonClick = new Runnable() {
                            public void run() {
                                if (AppController.DeleteMultiQRToken(mInstallerAppDto.appRegistrationId, parsedToken.TransactionId)) {
                                    Shared.showAlertDialog(getContext(), getString(R.string.payment_history_item_delete_success));
                                } else {
                                    Shared.showAlertDialog(getContext(), getString(R.string.payment_history_item_delete_failure));
                                }
                            }
                        };

                        // The prompt appears only when the insert returned a message; otherwise
                        // nothing is shown.
                        if (!isNullOrEmpty(addQRCodeTokenResponse.displayMessage)) {
                            Shared.showAlertDialog(getContext(), addQRCodeTokenResponse.displayMessage,"Scan","Reset",true,false,onPositionbuttonClick,onNegativeButtonClick,true,"Cancel");
                        }
                        return;

                    }
                }
            } else {
                Shared.showAlertDialog(getContext(), getString(R.string.pasteTokenMsg));
                return;
            }


        } catch (Exception ex) {
            Timber.e(ex);
            Shared.showAlertDialog(getContext(), getString(R.string.pasteTokenMsg));
        }

    }


    /**
     * Starts sending one vend. All inputs are stored in fields first because the Bluetooth, BLE
     * and meter info callbacks read them later. If meter info was never fetched, it is requested
     * online and updateSuccessCallback calls sendToken again once the consumer row is updated.
     * With info present, the consumer's communication type selects classic Bluetooth, BLE or an
     * unknown-protocol alert.
     */
    private void sendToken(Long localId, VendDTO vendDTO) {
        try {
            mVendDTO = vendDTO;
            mLocalId = localId;
            customerInfoTable = AppController.GetInstallerSpecificConsumerByLocalId(AppController.GetActiveAppRegistrationID(), localId);
            consumerTableToBeUpdated = customerInfoTable;
            // The consumer is read fresh from the database each call, so the second call after a
            // meter info update sees the updated flag.
            if (customerInfoTable.getIsMeterInfoCalled()) {
                if (AppController.GetInstallerCommunicationType(localId) == Enums.CommunicationType.Bluetooth) {
                    // Classic Bluetooth needs a remembered device address; without one the
                    // connect-device dialog is shown instead.
                    if (customerInfoTable.getConnectedDeviceAddress() == null || customerInfoTable.getConnectedDeviceAddress().isEmpty()) {
                        Shared.dismissProgressMessage(getContext());

                        Shared.showAlertDialogWithConnectDevice(getContext(), mLocalId);

                        return;
                    }

                    // The recharge record mirrors the vend's amount, meter, currency, transaction,
                    // receive date and token string for the Bluetooth helper.
                    final RechargeInfoTable rechargeInfoTable = new RechargeInfoTable();
                    rechargeInfoTable.setAppRegistrationID(AppController.GetActiveAppRegistrationID());
                    rechargeInfoTable.setAmount(vendDTO.getTransactionAmount());
                    rechargeInfoTable.setMeterSerialNumber(vendDTO.getMeterNo());
                    rechargeInfoTable.setCurrencyDescription(vendDTO.getCurrency());
                    rechargeInfoTable.setTransactionID(vendDTO.getTransactionNo());
                    rechargeInfoTable.setTokenReceiveDateTime(vendDTO.getTokenReceivedDate());
                    rechargeInfoTable.setToken(vendDTO.getToken());

                    final InstallerBluetoothCommunicationHelper bluetoothCommunicationHelper = new InstallerBluetoothCommunicationHelper();
                    bluetoothCommunicationHelper.mProgressDlg = new ProgressDialog(getActivity());
                    bluetoothCommunicationHelper.mProgressDlg.setCancelable(false);
                    // Results come back through tokenTransferCallback.
                    bluetoothCommunicationHelper.makeConnection(rechargeInfoTable, null, customerInfoTable.getConnectedDeviceAddress(), getContext(), Enums.FreedomTaskType.Offline.ordinal(), getString(R.string.pl_sendToken, vendDTO.getTransactionNo()), tokenTransferCallback, true, true, mLocalId);

                } else if (AppController.GetInstallerCommunicationType(localId) == Enums.CommunicationType.BLE) {
                    Shared.showProgressMessage(getContext(), getString(R.string.progress_initialize_channel));
                    // BLE first scans for the meter by number with the IHD advertising type;
                    // bleScanCallback continues once a device is found.
                    bleInitializer = new BLEInitializer(AdvertisingType.IHD, vendDTO.getMeterNo(),
                            getContext(), getInstance(), bleScanCallback, ApiEnums.SupplyType.valueOf(customerInfoTable.getSupplyType()));
                    bleInitializer.init();
                } else {
                    Shared.showAlertDialog(getContext(), "Unknown meter/bluetooth protocol");
                }
            } else {
                // Fetching meter info needs a network; offline the user is told details cannot be
                // fetched.
                if (Utils.isNetworkAvailable(getContext())) {
                    // meter info is not called, call meter info and then call send token
                    AppMeterInfoRequest appMeterInfoRequest = new AppMeterInfoRequest();
                    appMeterInfoRequest.MeterNo = customerInfoTable.getMeterNo();
                    appMeterInfoRequest.SupplyType = ApiEnums.SupplyType.valueOf(customerInfoTable.getSupplyType());
                    appMeterInfoRequest.setAppRegistrationID(AppController.GetActiveAppRegistrationID());
                    appMeterInfoRequest.setPhoneNo(getLoggedInUserInfo().getDefaultInstallerSession().phoneNo);

                    AppController.GetBasicMeterInfo(getActivity(), appMeterInfoRequest, updateSuccessCallback, updateFailureCallback);
                } else {
                    Shared.showAlertDialog(getContext(), getString(R.string.no_internet_meter_details));
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            Utils.LogException(e);
            Shared.showAlertDialog(getContext(), getString(R.string.somethingWrong));
        }
    }

    /**
     * Outcome of a classic Bluetooth send. A non-empty message is shown as an error or success
     * prompt and returns without refreshing; a null response or empty message dismisses progress
     * and rebuilds the list.
     */
    private final IAnonymousCallback<Void, FreedomTokenResponseCallback> tokenTransferCallback = new IAnonymousCallback<Void, FreedomTokenResponseCallback>() {
        @Override
        public Void execute(final FreedomTokenResponseCallback response) {

            try {
                if (response != null) {
                    if (!isNullOrEmpty(response.message)) {
                        if (response.isErrorMessage) {
                            Shared.displayErrorPrompt(getContext(), response.message);
                        } else {
                            Shared.displaySuccessPrompt(getContext(), response.message);
                        }
                        return null;
                    }
                }
                Shared.dismissProgressMessage(getContext());
                refreshRecyclerView();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
    };


    /**
     * Continues a BLE send once the scan reports a device. A communication helper is built from
     * the device, the consumer's BLE key and Bluetooth protocol, and the vend's transaction
     * number, and the stored vend's token is then passed to submitToken.
     */
    private final IResponseCallback bleScanCallback = new IResponseCallback() {
        @Override
        public void OnResponseReceived(Object responseObj) {
            try {
                BLEScanResponse bleScanResponse = (BLEScanResponse) responseObj;
                Common.GetCommunicationHelper(bleScanResponse.device, getContext(), mInstallerAppDto.appRequestId, customerInfoTable.getBleKey(), ApiEnums.BluetoothProtocol.valueOf(customerInfoTable.getBluetoothProtocol()), mVendDTO.getTransactionNo(), getActivity(), new IResponseCallback() {
                    @Override
                    public void OnResponseReceived(Object value) {
                        // A null helper means the connection was not set up, so nothing is sent.
                        if (value != null) {
                            submitToken((CommunicationHelper) value, mVendDTO.getToken(), customerInfoTable);
                        }
                    }

                    @Override
                    public void OnNotify(String message, boolean showProgress, boolean ShowCancelButton) {
                        if (!isNullOrEmpty(message)) {
                            if (showProgress) {
                                Shared.showProgressMessage(getContext(), message, ShowCancelButton);
                            } else {
                                Shared.showAlertDialog(getContext(), message);
                            }
                        }
                    }
                }, bleScanResponse.isIHD);


            } catch (Exception ex) {
                ex.printStackTrace();
                Shared.showAlertDialog(getContext(), Objects.requireNonNull(getContext()).getString(R.string.error_try_again));
            }
        }

        @Override
        public void OnNotify(String message, boolean showProgress, boolean showCancelButton) {
            if (!isNullOrEmpty(message)) {
                if (showProgress) {
                    // The cancel button is offered only when the scanner asks for it; pressing it
                    // closes progress and stops the running scan.
                    String btnCaption = showCancelButton ? getString(R.string.cancel) : null;

                    Shared.showProgressMessage(getContext(), message, null, btnCaption, false, null, new Runnable() {
                        @Override
                        public void run() {

                            Shared.dismissProgressMessage(getContext());
                            if (bleInitializer != null) {
                                bleInitializer.forceStopScan();
                            }
                        }
                    }, false);
                } else {
                    Shared.showAlertDialog(getContext(), message);
                }
            }
        }
    };


    /**
     * Sends the token and turns the meter's reply into a stored result and a prompt. SMAP replies
     * are converted by Common; other protocols already return MultipleTokenSendStatusDTO. The
     * balance comes from IHD data when present, otherwise from the send status. Every status
     * description is appended to the message. The status stored depends on whether all tokens were
     * attempted, on Transaction_Successful, on the pending sequence and on AllowNextToken. After
     * any non-empty status list, a prompt refreshes the list when closed.
     */
    private void submitToken(CommunicationHelper communicationHelper, String token, final InstallerConsumerInfoTable consumerInfoTable) {
        communicationHelper.SendToken(token, new ICommunicationCallback() {

            @Override
            public void log(String message) {
                Timber.v(message);
                Shared.showProgressMessage(getContext(), message);
            }

            @Override
            public void onError(Enums.CommunicationErrorCodes errorCode, String message) {
                // Shared maps the error code, plus any message, to text for the alert.
                String errorMessage = getCommunicationErrorMessage(getContext(), errorCode, message);
                Shared.showAlertDialog(getContext(), errorMessage);
            }

            @Override
            public void onSuccess(Object response) {

                if (response != null) {

                    final StringBuilder transactionMessage = new StringBuilder();

                    MultipleTokenSendStatusDTO multipleTokenSendStatusDTO;

                    if (ApiEnums.BluetoothProtocol.valueOf(consumerInfoTable.getBluetoothProtocol()) == ApiEnums.BluetoothProtocol.SMAP) {
                        multipleTokenSendStatusDTO = Common.createMultiSendTokenStatusDTO(response, consumerInfoTable.getAppRegistrationId(), consumerInfoTable.getMeterNo());
                    } else {
                        multipleTokenSendStatusDTO = (MultipleTokenSendStatusDTO) response;
                    }

                    String accountBalance = "";
                    // save IHD info if not null
                    IHDMasterMeterData ihdMasterMeterData = multipleTokenSendStatusDTO.IHDData;

                    if (ihdMasterMeterData != null) {
                        accountBalance = Shared.saveIHDData(ihdMasterMeterData, consumerInfoTable.getAppRegistrationId(), Enums.AppUserType.Installer, consumerInfoTable.getLocalId(), consumerInfoTable.getMeterNo());

                    } else {    // take the balance from the send token response

                        if (multipleTokenSendStatusDTO.SendTokenStatus != null) {
                            accountBalance = multipleTokenSendStatusDTO.SendTokenStatus.NewAccountBalance;
                        }
                    }

                    // Stays true only on the Transaction_Successful path and the AllowNextToken
                    // path; every other outcome sets it false and gets the error prompt.
                    boolean isPositive = true;
                    try {
                        if (multipleTokenSendStatusDTO.SendTokenStatus != null) {

                            if (multipleTokenSendStatusDTO.SendTokenStatus.StatusDescriptionList != null && multipleTokenSendStatusDTO.SendTokenStatus.StatusDescriptionList.size() > 0) {
                                // capture the original reason, cause code and utrn response inorder to utilize this for api reporting
                                UtrnRejectionDTO utrnRejectionDTO = new UtrnRejectionDTO();

                                // Each description is appended in order, but the rejection reason
                                // is overwritten each time, so the last description decides it.
                                for (TokenTransferBitMask statusDescription : multipleTokenSendStatusDTO.SendTokenStatus.StatusDescriptionList) {
                                    transactionMessage.append(statusDescription.toString());

                                    utrnRejectionDTO.UtrnRejectionReason = Shared.getApiTokenRejectionReason(statusDescription);
                                }

                                if (multipleTokenSendStatusDTO.AreAllTokensAttempted) {

                                    // Success: stored as Accepted with the balance, and an
                                    // updated-balance line is added when a balance is known.
                                    if (multipleTokenSendStatusDTO.SendTokenStatus.StatusDescriptionList.contains(TokenTransferBitMask.Transaction_Successful)) {

                                        try {
                                            AppController.InsertInstallerRechargeInfo(mVendDTO.getTransactionNo(), Enums.TokenTransactionStatus.Accepted, transactionMessage.toString(), mLocalId, multipleTokenSendStatusDTO.SendTokenStatus.TokenTransactionStatusCode.getValue(), accountBalance, utrnRejectionDTO);

                                            if (!isNullOrEmpty(accountBalance)) {
                                                // Uses the same currency fallback as
                                                // getConsumerWiseVendList: meter currency, else the
                                                // session's high currency symbol.
                                                String currency = Shared.convertCurrencySymbolToUniversalSymbolicRepresentation(isNullOrEmpty(consumerInfoTable.getMeterCurrency()) ? mInstallerAppDto.highCurrencySymbol : consumerInfoTable.getMeterCurrency());
                                                transactionMessage.append(Constants.LINE_SEPARATOR).append(String.format("%s ", getString(R.string.label_updated_acc_balance))).append(currency).append(" ").append(Utils.getValueForDisplay(accountBalance));
                                            }

                                        } catch (Exception e) {
                                            Timber.e(e);
                                        }
                                    } else if (multipleTokenSendStatusDTO.CurrentPendingTokenSequence == 1) {
                                        isPositive = false;
                                        AppController.InsertInstallerRechargeInfo(mVendDTO.getTransactionNo(), Enums.TokenTransactionStatus.Rejected, transactionMessage.toString(), mLocalId, multipleTokenSendStatusDTO.SendTokenStatus.TokenTransactionStatusCode.getValue(), "", utrnRejectionDTO);
                                    } else {

                                        // Example: all tokens attempted, no success, sequence 2.
                                        // If AllowNextToken approves the status it is stored as
                                        // Accepted; otherwise it is stored as Partially_Accepted
                                        // and " [2]" is appended to the message.
                                        if (AllowNextToken(multipleTokenSendStatusDTO.SendTokenStatus)) {
                                            AppController.InsertInstallerRechargeInfo(mVendDTO.getTransactionNo(), Enums.TokenTransactionStatus.Accepted, transactionMessage.toString(), mLocalId, multipleTokenSendStatusDTO.SendTokenStatus.TokenTransactionStatusCode.getValue(), accountBalance, utrnRejectionDTO);
                                        } else {
                                            isPositive = false;
                                            AppController.InsertInstallerRechargeInfo(mVendDTO.getTransactionNo(), Enums.TokenTransactionStatus.Partially_Accepted, transactionMessage.toString(), mLocalId, multipleTokenSendStatusDTO.SendTokenStatus.TokenTransactionStatusCode.getValue(), "", utrnRejectionDTO);
                                            transactionMessage.append(MessageFormat.format(" [{0}]", multipleTokenSendStatusDTO.CurrentPendingTokenSequence));
                                        }
                                    }

                                    // Runs only after every token was attempted, pushing
                                    // acceptance states to the server.
                                    Shared.checkAndSyncTokenAcceptanceStatusWithServer(getActivity(), consumerInfoTable.getAppRegistrationId(), getLoggedInUserInfo().phoneNo, true);

                                } else {
                                    // Not all tokens attempted: always negative; sequence 1 is
                                    // Rejected, later sequences are Partially_Accepted with the
                                    // sequence appended.
                                    isPositive = false;
                                    if (multipleTokenSendStatusDTO.CurrentPendingTokenSequence == 1) {

                                        AppController.InsertInstallerRechargeInfo(mVendDTO.getTransactionNo(), Enums.TokenTransactionStatus.Rejected, transactionMessage.toString(), mLocalId, multipleTokenSendStatusDTO.SendTokenStatus.TokenTransactionStatusCode.getValue(), "", utrnRejectionDTO);
                                    } else {
                                        isPositive = false;
                                        transactionMessage.append(MessageFormat.format(" [{0}]", multipleTokenSendStatusDTO.CurrentPendingTokenSequence));
                                        AppController.InsertInstallerRechargeInfo(mVendDTO.getTransactionNo(), Enums.TokenTransactionStatus.Partially_Accepted, transactionMessage.toString(), mLocalId, multipleTokenSendStatusDTO.SendTokenStatus.TokenTransactionStatusCode.getValue(), "", utrnRejectionDTO);
                                    }
                                }
                            } else {
                                // An empty status list records nothing in the database; it only
                                // builds the error text, tagged with the pending sequence.
                                isPositive = false;
                                if (!Shared.isNullOrEmpty(multipleTokenSendStatusDTO.SendTokenStatus.ErrorMessage)) {
                                    transactionMessage.append(multipleTokenSendStatusDTO.SendTokenStatus.ErrorMessage);
                                    transactionMessage.append(MessageFormat.format(" [{0}]", multipleTokenSendStatusDTO.CurrentPendingTokenSequence));
                                } else {
                                    transactionMessage.append(getString(R.string.comms_error));
                                    transactionMessage.append(MessageFormat.format(" [{0}]", multipleTokenSendStatusDTO.CurrentPendingTokenSequence));
                                }
                            }
                            if (isPositive) {
                                Shared.displaySuccessPrompt(getContext(), transactionMessage.toString(), new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshRecyclerView();
                                    }
                                });
                            } else {
                                Shared.displayErrorPrompt(getContext(), transactionMessage.toString(), new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshRecyclerView();
                                    }
                                });
                            }

                            // Started after each prompt on this path; the task itself is defined
                            // in InstallerBackgroundTask.
                            new InstallerBackgroundTask().execute();

                        } else {
                            // A missing send status is reported as a communication error from the
                            // UI thread; nothing is recorded.
                            transactionMessage.append(getString(R.string.comms_error));
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    Shared.displayErrorPrompt(getContext(), transactionMessage.toString(), new Runnable() {
                                        @Override
                                        public void run() {
                                            refreshRecyclerView();
                                        }
                                    });
                                }
                            });

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        });
    }

    /**
     * Answer to the meter info request made by calledFromAnotherApp. On Success a new consumer row
     * is built from the reply, without a local id, and saved; a positive result from
     * CheckAndUpdateInstallerConsumerInfo loads tokens with a refresh. Any other return code shows
     * the X status description, also stored in gMessage when another app opened the screen. A null
     * reply does nothing.
     */
    final private IAnonymousCallback<Void, AppMeterInfoResponse> getMeterInfoSuccessCallback = new IAnonymousCallback<Void, AppMeterInfoResponse>() {
        @Override
        public Void execute(AppMeterInfoResponse arg) {
            try {

                if (arg != null) {
                    if (arg.getReturnCode() != null) {
                        if (arg.getReturnCode() == ApiEnums.ReturnCodes.Success) {

                            InstallerConsumerInfoTable newConsumer = new InstallerConsumerInfoTable();
                            newConsumer.setAppRegistrationId(AppController.GetActiveAppRegistrationID());
                            newConsumer.setMeterNo(arg.MeterNo);
                            newConsumer.setMeterProtocol(arg.MeterProtocol.getValue());
                            newConsumer.setSupplyType(arg.SupplyType.getValue());
                            newConsumer.setServicePointNumber(arg.ServicePointNo);
                            newConsumer.setBleKey(arg.BLEKeys);
                            newConsumer.setMeterStatus(arg.MeterStatus.getValue());
                            // A reply without a Bluetooth protocol is stored as None.
                            newConsumer.setBluetoothProtocol(arg.BluetoothProtocol != null ? arg.BluetoothProtocol.getValue() : ApiEnums.BluetoothProtocol.None.getValue());
                            // Marking info as fetched lets sendToken skip the meter info request
                            // for this consumer later.
                            newConsumer.setIsMeterInfoCalled(true);

                            long status = AppController.CheckAndUpdateInstallerConsumerInfo(newConsumer);
                            if (status > 0) {
                                backboneFunc(true);
                                Timber.v("Meter info fetched for enter token screen called from external app");
                            } else {
                                Shared.showAlertDialog(getContext(), getString(R.string.fetch_metre_info_error));
                            }
                        } else {
                            if (BaseSessionActivity.isCalledFromAnotherApp) {
                                gMessage = Shared.getDescriptionByXStatusCode(getContext(), arg.XStatusCode);
                            }

                            Shared.showAlertDialog(getContext(), Shared.getDescriptionByXStatusCode(getContext(), arg.XStatusCode));
                        }
                    } else {
                        if (BaseSessionActivity.isCalledFromAnotherApp) {
                            gMessage = Shared.getDescriptionByXStatusCode(getContext(), arg.XStatusCode);
                        }

                        Shared.showAlertDialog(getContext(), Shared.getDescriptionByXStatusCode(getContext(), arg.XStatusCode));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    };

    /**
     * A failed request still shows the regular list built from stored data.
     */
    final private Runnable getMeterInfoFailureCallback = new Runnable() {
        @Override
        public void run() {
            try {
                // incase of failure, just show regular screen
                refreshRecyclerView();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Answer to the meter info request made by sendToken. The reply is written over the existing
     * row by reusing mLocalId, with account balance and its update time carried over from
     * consumerTableToBeUpdated. A successful update calls sendToken again; with IsMeterInfoCalled
     * now set it goes on to the send branch instead of fetching info again.
     */
    final private IAnonymousCallback<Void, AppMeterInfoResponse> updateSuccessCallback = new IAnonymousCallback<Void, AppMeterInfoResponse>() {
        @Override
        public Void execute(AppMeterInfoResponse arg1) {
            try {
                if (arg1 != null) {
                    // A null return code is described from XStatusCode, while a non-success code
                    // is described from its own value.
                    if (arg1.getReturnCode() == null) {
                        Shared.showAlertDialog(getContext(), Shared.getDescriptionByXStatusCode(getContext(), arg1.XStatusCode));
                        return null;
                    }
                    if (arg1.getReturnCode() != ApiEnums.ReturnCodes.Success) {
                        Shared.showAlertDialog(getContext(), Shared.getDescriptionByXStatusCode(getContext(), arg1.getReturnCode().getValue()));
                        return null;
                    }

                    InstallerConsumerInfoTable consumerInfoTable = new InstallerConsumerInfoTable();
                    consumerInfoTable.setAppRegistrationId(AppController.GetActiveAppRegistrationID());
                    consumerInfoTable.setMeterNo(arg1.MeterNo);
                    consumerInfoTable.setMeterProtocol(arg1.MeterProtocol.getValue());
                    consumerInfoTable.setSupplyType(arg1.SupplyType.getValue());
                    consumerInfoTable.setServicePointNumber(arg1.ServicePointNo);
                    consumerInfoTable.setBleKey(arg1.BLEKeys);
                    consumerInfoTable.setBluetoothProtocol(arg1.BluetoothProtocol != null ? arg1.BluetoothProtocol.getValue() : ApiEnums.BluetoothProtocol.None.getValue());
                    // set meter info flag and local id to update
                    consumerInfoTable.setIsMeterInfoCalled(true);
                    consumerInfoTable.setLocalId(mLocalId);
                    consumerInfoTable.setAccountBalance(consumerTableToBeUpdated.getAccountBalance());
                    consumerInfoTable.setAccountBalanceUpdatedOn(consumerTableToBeUpdated.getAccountBalanceUpdatedOn());

                    if (AppController.UpdateInstallerConsumerInfo(consumerInfoTable)) {
                        sendToken(mLocalId, mVendDTO);
                    } else {
                        Shared.showAlertDialog(getContext(), getString(R.string.fetch_metre_info_error));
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

    /**
     * Network or request failure: only an alert is shown, and the token stays pending.
     */
    final private Runnable updateFailureCallback = new Runnable() {
        @Override
        public void run() {
            try {
                Shared.showAlertDialog(getContext(), getString(R.string.fetch_metre_info_error));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
}
