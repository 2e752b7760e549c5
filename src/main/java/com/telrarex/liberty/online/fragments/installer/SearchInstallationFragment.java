/*
 * Lets an installer look up installation jobs by service point number, or by meter serial number
 * plus supply type, and list the results. Tapping a row opens the processing screen. A search that
 * finds no job while a meter number is typed falls back to a meter info lookup, which saves a
 * local record and opens commissioning. Searches start from the search button, the keyboard's
 * done/enter key or an incoming service point argument; all of these go through validateInput and
 * then run asynchronously through AppController callbacks. State is shared through statics:
 * Shared.appInstallationHistoryResponse holds the last result, and BaseSessionActivity holds the
 * status reported to a calling app.
 */
package com.telrarex.liberty.online.fragments.installer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.telrarex.liberty.online.R;
import com.telrarex.liberty.online.activity.BaseSessionActivity;
import com.telrarex.liberty.online.adapter.installer.InstallationJobRecyclerViewAdapter;
import com.telrarex.liberty.online.appDTO.AppUserDTO;
import com.telrarex.liberty.online.appDTO.InstallerAppDTO;
import com.telrarex.liberty.online.callbacks.IAnonymousCallback;
import com.telrarex.liberty.online.common.Constants;
import com.telrarex.liberty.online.common.ExternalAppEnums;
import com.telrarex.liberty.online.common.Shared;
import com.telrarex.liberty.online.common.SumoEditText;
import com.telrarex.liberty.online.controller.AppController;
import com.telrarex.liberty.online.utils.Utils;
import com.telrarex.liberty.online.webAPI.dto.AppInstallationHistoryResponse;
import com.telrarex.liberty.online.webAPI.dto.AppMeterInfoResponse;
import com.telrarex.liberty.online.webAPI.enums.ApiEnums;
import com.telrarex.liberty.online.webAPI.vo.AppInstallationHistoryRequest;
import com.telrarex.liberty.online.webAPI.vo.AppMeterInfoRequest;
import com.telrarex.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;

import java.util.List;
import java.util.Objects;

import timber.log.Timber;

/**
 * Host activities must implement OnFragmentInteractionListener, or onAttach throws.
 */
public class SearchInstallationFragment extends Fragment {

    /**
     * Set from the "retain_results" argument. It is read in onCreateView before the arguments are
     * parsed, so only a later view creation on this same instance redraws the stored list.
     */
    private boolean isRetainRecords = false;

    private SumoEditText mServicePointNumberText;

    private SumoEditText mMeterNumberText;

    private Spinner mSupplyTypeSpinner;

    /**
     * Filled only from the "supply_type" argument. fillSupplyTypeDropDown uses it to preselect the
     * spinner when the screen is opened by another app.
     */
    private ApiEnums.SupplyType mSupplyType;

    /**
     * Comes only from the "meter_no" argument, not from the text field, and is forwarded to the
     * processing fragment.
     */
    private String mMeterNumber;

    private OnFragmentInteractionListener mListener;

    private RecyclerView installationJobRecyclerView;
    private TextView recordListHeader;
    private Button mSearchButton;

    /**
     * Set by fillSupplyTypeDropDown from the logged-in user's default installer session. While it
     * is null, both network requests are refused with an "unable to process" alert.
     */
    private InstallerAppDTO mInstallerAppDto = null;

    public SearchInstallationFragment() {
        // Required empty public constructor
    }

    /* Callback for successful Meter info api */
    private final IAnonymousCallback<Void, AppMeterInfoResponse> meterInfoSuccessCallback =
            appMeterInfoResponse -> {
                // Handles the meter info reply. A job is created only when the return code is
                // Success and WanStatus is WanAvailable; every other outcome ends in an alert.
                // Exceptions are swallowed so that the cleanup after the try still runs.
                try {
                    if (appMeterInfoResponse != null) {
                        // A missing return code means the server reply carried only a status code,
                        // so its text description is shown instead.
                        if (appMeterInfoResponse.getReturnCode() == null) {
                            Shared.showAlertDialog(getContext(), Shared.getDescriptionByXStatusCode(getContext(), appMeterInfoResponse.XStatusCode));
                        } else {
                            Timber.v("get meter info Success callback : %s", appMeterInfoResponse.getReturnCode().toString());
                            if (appMeterInfoResponse.getReturnCode() == ApiEnums.ReturnCodes.Success) {
                                if (appMeterInfoResponse.WanStatus == ApiEnums.WanStatus.WanAvailable) {
                                    InstallerConsumerInfoTable info = new InstallerConsumerInfoTable();
                                    info.setAppRegistrationId(AppController.GetActiveAppRegistrationID());
                                    info.setMeterNo(appMeterInfoResponse.MeterNo);
                                    info.setMeterProtocol(appMeterInfoResponse.MeterProtocol.getValue());
                                    info.setSupplyType(appMeterInfoResponse.SupplyType.getValue());
                                    info.setServicePointNumber(appMeterInfoResponse.ServicePointNo);
                                    info.setBleKey(appMeterInfoResponse.BLEKeys);
                                    info.setMeterStatus(appMeterInfoResponse.MeterStatus.getValue());
                                    // A missing Bluetooth protocol is stored as the None value
                                    // rather than left unset.
                                    info.setBluetoothProtocol((appMeterInfoResponse.BluetoothProtocol != null) ?appMeterInfoResponse.BluetoothProtocol.getValue() : ApiEnums.BluetoothProtocol.None.getValue());
                                    if (appMeterInfoResponse.WanStatus != null)
                                        info.setWanStatus(appMeterInfoResponse.WanStatus.getValue());

                                    /* Set is meter called */
                                    info.setIsMeterInfoCalled(true);

                                    // Saves the record locally. The returned row id identifies it
                                    // to the commissioning screen.
                                    Long installerInfoId = AppController.InsertInstallerConsumerInfo(info, true);

                                    /* Call installer commissioning fragment */
                                    navigateToCommissioningFragment(installerInfoId, appMeterInfoResponse.ServicePointNo);

                                } else {
                                    Shared.showAlertDialog(getContext(), getString(R.string.no_pending_job_found));
                                }
                            } else {
                                Shared.showAlertDialog(getContext(), getString(R.string.no_record_found));
                            }
                        }
                    } else {
                        Shared.showAlertDialog(getContext(), getString(R.string.fetch_metre_info_error));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after every branch, including a caught exception, so the keyboard and
                // progress message are always cleared.
                Shared.hideKeyBoard(getContext());
                Shared.dismissProgressMessage(getContext());
                return null;
            };

    /* Callback for failure Meter info api */
    private final Runnable meterInfoFailureCallback = () -> {
        // On a network failure the progress message is only dismissed; no alert is shown to the
        // user.
        try {
            Shared.dismissProgressMessage(getContext());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Shared.dismissProgressMessage(getContext());
        }
    };

    /* Callback for successful get installation job  api */
    private final IAnonymousCallback<Void, AppInstallationHistoryResponse> getInstallationJobSuccessCallback =
            appInstallationHistoryResponse -> {
                try {
                    // No data for the search. If the meter number field holds text, the flow moves
                    // to a meter info lookup. For example, a meter number search that finds no job
                    // calls getMeterInfo, which can then lead on to commissioning.
                    if (appInstallationHistoryResponse.getReturnCode() == ApiEnums.ReturnCodes.Database_NO_Data_Found) {
                        if (!Shared.isNullOrEmpty(Objects.requireNonNull(mMeterNumberText.getText()).toString())) {
                            getMeterInfo();
                        } else {
                            Shared.showAlertDialog(getContext(), getString(R.string.noRecordFound));
                        }
                    } else {
                        // Stored statically so a later view creation with retain_results can
                        // redraw the list without searching again.
                        Shared.appInstallationHistoryResponse = appInstallationHistoryResponse;
                        if (appInstallationHistoryResponse == null || appInstallationHistoryResponse.getInstallationList() == null ||
                                appInstallationHistoryResponse.getInstallationList().size() == 0) {

                            // Only when another app started this screen and no result has been
                            // recorded yet is JobNotFound saved with a message for that caller.
                            if (BaseSessionActivity.isCalledFromAnotherApp &&
                                    BaseSessionActivity.gInstallationJobSubmitStatus == ExternalAppEnums.InstallationJobSubmitStatus.NotSubmitted.getValue()) {
                                BaseSessionActivity.gInstallationJobSubmitStatus = ExternalAppEnums.InstallationJobSubmitStatus.JobNotFound.getValue();
                                BaseSessionActivity.gMessage = getString(R.string.no_installation_record);
                            }
                            Shared.showAlertDialog(getContext(), getString(R.string.no_installation_record));
                        } else {
                            /* Success */
                            if (BaseSessionActivity.isCalledFromAnotherApp &&
                                    BaseSessionActivity.gInstallationJobSubmitStatus == ExternalAppEnums.InstallationJobSubmitStatus.NotSubmitted.getValue()) {
                                BaseSessionActivity.gInstallationJobSubmitStatus = ExternalAppEnums.InstallationJobSubmitStatus.NotSubmitted.getValue();
                            }
                        }
                        // Runs for empty results too, so the header and list become visible even
                        // when no rows exist.
                        refreshRecyclerView(appInstallationHistoryResponse);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            };

    /* Callback for failure Get installation job api */
    private final Runnable getInstallationJobFailureCallback = () -> {
        try {

            // A failed job search only logs when started from another app. No alert or status
            // change happens here.
            if (BaseSessionActivity.isCalledFromAnotherApp) {
                Timber.v("Called from another app");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    };

    /* Refresh recyclerview */
    private void refreshRecyclerView(AppInstallationHistoryResponse appInstallationHistoryResponse) {

        // A null response leaves the list and header in their current state.
        if (appInstallationHistoryResponse != null) {
            recordListHeader.setVisibility(View.VISIBLE);
            installationJobRecyclerView.setVisibility(View.VISIBLE);
            final InstallationJobRecyclerViewAdapter adapter = new
                    InstallationJobRecyclerViewAdapter(appInstallationHistoryResponse.getInstallationList());
            // The adapter reports the tapped row's position, which is an index into the same
            // installation list passed to it.
            adapter.setListener(new InstallationJobRecyclerViewAdapter.OnDetailsButtonClickListener() {
                @Override
                public void onDetailButtonClick(int position) {
                    showProcessInstallationFragment(position);
                }
            });
            installationJobRecyclerView.setAdapter(adapter);
        }
    }

    /* Call Process installation  fragment */
    private void showProcessInstallationFragment(int selected_index) {

        // The bundle carries the selected row index and, when one was passed in, the meter number
        // argument.
        Bundle installationJobBundle = new Bundle();
        installationJobBundle.putInt("position", selected_index);
        if (!Shared.isNullOrEmpty(mMeterNumber)) {
            installationJobBundle.putString("meter_no", mMeterNumber);
        }

        FragmentTransaction fragmentTransaction =
                Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();

        Fragment processInstallationFragment = ProcessInstallationFragment.newInstance();
        processInstallationFragment.setArguments(installationJobBundle);


        // Shares the "installer_b" back stack name with the commissioning transaction, so back
        // returns to this search screen.
        fragmentTransaction.addToBackStack("installer_b");
        fragmentTransaction.replace(R.id.installer_container, processInstallationFragment);
        fragmentTransaction.commit();
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment SearchInstallationFragment.
     */
    public static SearchInstallationFragment newInstance() {

        // No arguments are set here; callers add service_point_no, meter_no, supply_type or
        // retain_results themselves.
        SearchInstallationFragment fragment = new SearchInstallationFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching; the fragment manager adds the view to the container.
        final View rootView = inflater.inflate(R.layout.fragment_search_installation, container, false);

        if (mListener != null) {
            // Asks the host to show the installation title. This is skipped if the fragment is not
            // attached to a listener.
            mListener.onFragmentInteraction(getString(R.string.title_installation));
        }

        mServicePointNumberText = rootView.findViewById(R.id.input_service_point_no);
        mSupplyTypeSpinner = rootView.findViewById(R.id.fuel_type_spinner);
        mMeterNumberText = rootView.findViewById(R.id.input_meter_serial_no);
        final ImageButton mButtonMeterBarcodeScan = rootView.findViewById(R.id.button_meter_barcode_scan);
        mSearchButton = rootView.findViewById(R.id.btnSearchRecord);
        installationJobRecyclerView = rootView.findViewById(R.id.installation_job_recycler_view);
        recordListHeader = rootView.findViewById(R.id.header_installation_list);
        // A vertical linear layout is required before any adapter is set on the job list.
        installationJobRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mServicePointNumberText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                try {
                    // Treats the keyboard's done action and the enter key on the service point
                    // field as a tap on search.
                    if (actionId == EditorInfo.IME_ACTION_DONE || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        // The ACTION_DOWN check stops a key's down and up events from starting two
                        // searches; a null event comes from an IME action.
                        if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                            mSearchButton.performClick();
                        }
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });

        mSearchButton.setOnClickListener(view -> validateInput());

        mButtonMeterBarcodeScan.setOnClickListener(view -> startScanActivity());

        // Fills the spinner and, as a side effect, loads mInstallerAppDto, which every later
        // search needs.
        fillSupplyTypeDropDown();

        if (isRetainRecords) {
            refreshRecyclerView(Shared.appInstallationHistoryResponse);
        }

        // Mock API builds prefill a test service point number.
        if (Constants.IS_MOCK_API) {
            mServicePointNumberText.setText("TEST00001");
        }

        if (getArguments() != null) {
            // An absent key gives false, so retention is off unless the caller asks for it.
            isRetainRecords = getArguments().getBoolean("retain_results");
            String servicePointNumber = getArguments().getString("service_point_no");
            mMeterNumber = getArguments().getString("meter_no");
            if (getArguments().containsKey("supply_type")) {
                try {
                    // The Electricity default applies only if the stored value is not an int,
                    // because the key is known to exist. Negative values are ignored.
                    int supplyType = getArguments().getInt("supply_type", ApiEnums.SupplyType.Electricity.getValue());
                    if (supplyType >= 0) {
                        // Uses the int overload of valueOf. If the value has no matching type, the
                        // catch records an invalid supply type message for the caller and alerts.
                        mSupplyType = ApiEnums.SupplyType.valueOf(supplyType);
                        // Refills the spinner so the supply type just read can be preselected.
                        fillSupplyTypeDropDown();
                    }
                } catch (Exception ex) {
                    BaseSessionActivity.gMessage = getString(R.string.invalid_supply_type);
                    Shared
                            .showAlertDialog(getContext(), getString(R.string.invalid_supply_type));
                }
            }

            // A service point number passed in triggers an immediate search through the same
            // validation as a manual tap.
            if (!Shared.isNullOrEmpty(servicePointNumber)) {
                mServicePointNumberText.setText(servicePointNumber);
                mSearchButton.performClick();
            }
        }
        return rootView;
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Decodes the barcode scanner's reply from the request code, result code and intent.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        // Null contents, for example a cancelled scan, leave the meter number field unchanged.
        if (result.getContents() != null) {
            try {
                String contents = result.getContents();
                mMeterNumberText.setText(contents);
            } catch (Exception e) {
                Shared.showToastMsg(getContext(), getString(R.string.invalidBarCode));
            }
        }
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
        try {
            // The host activity must implement the listener. Any other host makes attach fail with
            // a descriptive ClassCastException.
            mListener = (OnFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a detached fragment no longer calls into its former activity.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {

        void onFragmentInteraction(String description);
    }

    /* Fill the spinner with the supported supply types eg: Electricity ,Gas ,Water*/
    private void fillSupplyTypeDropDown() {
        // Only the default installer session of the logged-in user is used. If there is no user,
        // any previous mInstallerAppDto is kept.
        final AppUserDTO appUserDTO = BaseSessionActivity.getLoggedInUserInfo();

        if (appUserDTO != null) {
            mInstallerAppDto = appUserDTO.getDefaultInstallerSession();
        }
        if (mInstallerAppDto != null) {
            if (mInstallerAppDto.supportedSupply != null) {
                // The entries are text names that must match SupplyType enum names, because
                // searches turn the selected entry back into an enum with valueOf.
                final List<String> categories = Shared.getSupportedSupplyTypeList(mInstallerAppDto.supportedSupply);
                if (categories.size() > 0) {
                    // Creating adapter for spinner
                    final ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(Objects.requireNonNull(this.getActivity()), R.layout.supply_type_item_layout, categories);
                    // Drop down layout style
                    dataAdapter.setDropDownViewResource(R.layout.supply_type_item_layout);
                    // attaching data adapter to spinner
                    mSupplyTypeSpinner.setAdapter(dataAdapter);
                    // Preselection happens only when another app opened this screen and the passed
                    // supply type is among the supported entries; otherwise the spinner keeps its
                    // first entry.
                    if (BaseSessionActivity.isCalledFromAnotherApp) {
                        if (mSupplyType != null) {
                            if (categories.contains(mSupplyType.toString())) {
                                int spinnerPosition = dataAdapter.getPosition(mSupplyType.toString());
                                mSupplyTypeSpinner.setSelection(spinnerPosition);
                            }
                        }
                    }
                } else {
                    // Without any supported type the spinner is hidden and has no selection, so a
                    // meter number search stops with an invalid supply type alert.
                    mSupplyTypeSpinner.setVisibility(View.GONE);
                }
            }
        }
    }


    /* Get meter info */
    private void getMeterInfo() {

        // The meter number comes from the text field, not from mMeterNumber, and an empty field
        // stops the lookup.
        if (Objects.requireNonNull(mMeterNumberText.getText()).toString().isEmpty()) {
            Shared.showAlertDialog(getActivity(), getString(R.string.error_enter_meter_number));
            return;
        }
        try {
            if (mInstallerAppDto != null) {
                final AppMeterInfoRequest request = new AppMeterInfoRequest();
                request.MeterNo = Objects.requireNonNull(mMeterNumberText.getText()).toString();
                // Turns the spinner's selected text back into the enum by name.
                request.SupplyType = ApiEnums.SupplyType.valueOf(mSupplyTypeSpinner.getSelectedItem().toString());
                request.setAppRegistrationID(mInstallerAppDto.appRegistrationId);
                request.setPhoneNo(mInstallerAppDto.phoneNo);
                // Runs asynchronously; the result arrives in meterInfoSuccessCallback or
                // meterInfoFailureCallback.
                AppController.GetBasicMeterInfo(getActivity(), request, meterInfoSuccessCallback, meterInfoFailureCallback);
            } else {
                Shared.showAlertDialog(getContext(), getString(R.string.unableToProcessRequest));
            }
        } catch (Exception e) {
            Timber.e(e);
            // Only an exception whose message is exactly "Invalid request" is shown to the user;
            // other failures are only logged.
            if (Objects.equals(e.getMessage(), "Invalid request")) {
                Shared.showToastMsg(getActivity(), "Invalid request");
            }
        }
    }

    /* Call Commissioning Fragment */
    private void navigateToCommissioningFragment(Long installerInfoId, String servicePointNo) {

        FragmentTransaction fragmentTransaction =
                Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
        Fragment newFragment = InstallerCommissioningFragment.newInstance(installerInfoId, servicePointNo, -1);
        // Replaces this screen under the tag "dialog" and adds it to the back stack. The service
        // point number from the meter reply is passed on.
        fragmentTransaction.replace(R.id.installer_container, newFragment, "dialog");
        fragmentTransaction.addToBackStack("installer_b").commit();
    }

    /**
     * Start the barcode scanner activity, asking for the camera permission first if needed
     */
    private void startScanActivity() {
        try {
            // Before Android M the camera permission is granted at install, so scanning starts
            // directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Objects.requireNonNull(getActivity()).checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // On this path only the permission request is made; the scanner is not started by
                // this call.
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
            } else {
                scanMeterSerialNumber();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Scan meter serial number
     */
    private void scanMeterSerialNumber() {
        try {
            // The scan intent is built from the zxing integrator, and startActivityForResult uses
            // its REQUEST_CODE so onActivityResult can decode the reply.
            final Intent i = IntentIntegrator.createScanIntent(getActivity());
            i.putExtra("PROMPT_MESSAGE", getString(R.string.placeBarCode));
            // Sets the scan frame size passed to the scanner activity.
            i.putExtra("SCAN_WIDTH", 1000);
            i.putExtra("SCAN_HEIGHT", 600);
            i.putExtra("ORIENTATION_LOCKED", true);
            // The scanned text is delivered to onActivityResult on this fragment.
            startActivityForResult(i, IntentIntegrator.REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
            Utils.LogException(e);
            Shared.showAlertDialog(getContext(), getString(R.string.somethingWrong));
        }
    }

    /* Validate input data */
    private void validateInput() {

        try {
            // Reset errors.
            mServicePointNumberText.setError(null);
            mMeterNumberText.setError(null);

            final String servicePointNumber = Objects.requireNonNull(mServicePointNumberText.getText()).toString();
            final String meterNo = Objects.requireNonNull(mMeterNumberText.getText()).toString();
            // The supply type is null if the spinner has no selection.
            final Object selectedItem = mSupplyTypeSpinner.getSelectedItem();
            // The supply type is resolved even for service point searches, but it is sent only
            // with meter number searches.
            final ApiEnums.SupplyType selectedSupplyType = selectedItem != null ? ApiEnums.SupplyType.valueOf(selectedItem.toString()) : null;
            boolean cancel = false;
            View focusView = null;
            // A service point number takes priority. If both fields are filled, only the service
            // point is checked and sent, and the meter number is ignored.
            if (!Shared.isNullOrEmpty(servicePointNumber)) {
                // service point number is entered
                if (Utils.isServicePointNumberInValid(servicePointNumber)) {
                    mServicePointNumberText.setError(getString(R.string.error_invalid_service_point_no));
                    focusView = mServicePointNumberText;
                    cancel = true;
                }
            } else if (!Shared.isNullOrEmpty(meterNo)) {
                // A meter number search also needs a supply type selection. With no selection, an
                // alert is shown and no field gets focus.
                if (!Utils.isMeterSerialNumberValid(meterNo)) {
                    mMeterNumberText.setError(getString(R.string.error_invalid_meter_no));
                    focusView = mMeterNumberText;
                    cancel = true;
                } else if (selectedSupplyType == null) {
                    Shared.showAlertDialog(getContext(), getString(R.string.invalid_supply_type));
                    cancel = true;
                }
            } else if (Shared.isNullOrEmpty(meterNo) && Shared.isNullOrEmpty(servicePointNumber)) {
                mServicePointNumberText.requestFocus();
                Shared.showAlertDialog(getContext(), getString(R.string.installer_search_consumer_error));
                cancel = true;
            }

            if (cancel) {
                // There was an error; don't search and focus the form field with an error.
                if (focusView != null) {
                    focusView.requestFocus();
                }
            } else {
                // The request also needs the installer session's registration id and phone number,
                // so it is refused while no session is loaded.
                if (mInstallerAppDto != null) {
                    // Hide keyboard
                    Shared.hideKeyBoard(getContext());
                    final AppInstallationHistoryRequest request = new AppInstallationHistoryRequest();
                    request.setAppRegistrationID(mInstallerAppDto.appRegistrationId);
                    request.setPhoneNo(mInstallerAppDto.phoneNo);
                    if (!Shared.isNullOrEmpty(servicePointNumber)) {
                        request.setServicePointNo(servicePointNumber);
                    } else {
                        request.setMeterNo(meterNo);
                        request.setSupplyType(selectedSupplyType);

                    }
                    //Get Consumer Info and job details from api
                    AppController.GetInstallationJob(getActivity(), request, getInstallationJobSuccessCallback, getInstallationJobFailureCallback);
                } else {
                    Shared.showAlertDialog(getContext(), getString(R.string.unableToProcessRequest));
                }

            }
        } catch (Exception ex) {
            // Any error during validation or building the request is only logged; no search is
            // started.
            Timber.e(ex);
        }
    }
}
