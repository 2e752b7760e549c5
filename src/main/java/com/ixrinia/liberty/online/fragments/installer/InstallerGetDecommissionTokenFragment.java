/*
 * Lets an installer look up meter removal jobs for a service point and meter, save them locally,
 * list them and send a chosen job for processing. The search either asks for the removal history
 * directly, when the typed service point matches the consumer picked from the dropdown, or first
 * fetches basic meter info, saves that consumer locally and then asks for the history.
 * methodCallback saves the qualifying jobs, and refreshRecyclerView rebuilds the list from the
 * local store, whose process button sends an AppMeterRemovalRequest that callback may resend with
 * the refund check skipped. When BaseSessionActivity.isCalledFromAnotherApp is set, fragment
 * arguments fill the fields, the search starts by itself, and outcomes go into static
 * BaseSessionActivity fields such as gMessage. onCreate must run before onCreateView, because
 * setupUI and the callbacks read mInstallerAppDto.
 */
package com.ixrinia.liberty.online.fragments.installer;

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
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gartenix.liberty.online.Utils.Encryption;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.adapter.installer.InstallerConsumerArrayAdapter;
import com.ixrinia.liberty.online.adapter.installer.InstallerDecommissionedTokenRecyclerViewAdapter;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.InstallerAppDTO;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.callbacks.MeterRemovalJobSwipeToDeleteCallback;
import com.ixrinia.liberty.online.common.ExternalAppEnums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.common.SumoEditText;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.dto.AppMeterInfoResponse;
import com.ixrinia.liberty.online.webAPI.dto.AppMeterRemovalJobResponse;
import com.ixrinia.liberty.online.webAPI.dto.AppMeterRemovalResponse;
import com.ixrinia.liberty.online.webAPI.dto.MeterRemovalJob;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.vo.AppMeterInfoRequest;
import com.ixrinia.liberty.online.webAPI.vo.AppMeterRemovalHistoryRequest;
import com.ixrinia.liberty.online.webAPI.vo.AppMeterRemovalRequest;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerMeterRemovalTable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link OnFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class InstallerGetDecommissionTokenFragment extends Fragment {
    /**
     * Request code passed to startActivityForResult for the barcode scan; onActivityResult does
     * not compare it itself but hands the request code to IntentIntegrator.parseActivityResult.
     */
    private static final int REQUEST_CODE = 49374;
    /**
     * Installer session of the logged-in user, set in onCreate; gives the registration id for
     * local lookups and the phone number for most requests, and stays null when no user is logged
     * in.
     */
    private InstallerAppDTO mInstallerAppDto;
    /**
     * Host activity, captured in onAttach and cleared in onDetach; it only receives the screen
     * title.
     */
    private OnFragmentInteractionListener mListener;

    private LinearLayout llSearchHeader, layoutSearch, emptyLayout;
    private RelativeLayout rlAdditionalSearch;
    private ImageButton ibSearch, ibMeterNoScan;
    private ImageView ivExpandSearch;
    private AutoCompleteTextView textServicePointNo;
    /**
     * Tracks whether the search detail panel is shown; only toggleSearch flips it, and setupUI
     * starts with the panel collapsed so the views match the initial false.
     */
    private boolean isSearchExpanded = false;

    private SumoEditText editMeterNo;
    private RadioGroup rgSupplyType;
    private RecyclerView removeJobRecyclerView;
    /**
     * The swipe helper attached to the current adapter, kept so refreshRecyclerView can detach it
     * before attaching a new one.
     */
    private ItemTouchHelper mItemTouchHelper;

    /**
     * Consumer last picked from the service point dropdown or built from a successful meter info
     * response; getMeterRemovalJob compares its decrypted service point to the typed text to
     * choose a request, and methodCallback saves jobs under its local id.
     */
    private InstallerConsumerInfoTable mSelectedConsumer;
    /**
     * Supply type from the "supply_type" argument when another app opened the screen; setupUI
     * checks its radio button when set, and null means no usable value was given.
     */
    private ApiEnums.SupplyType mSupplyType = null;
    /**
     * Last request built by processMeterRemovalJob; kept so the refund confirmation can resend it
     * with IsIgnoreRefundCheck set, and so the already-processed reply can delete the job by its
     * registration id and JobID.
     */
    private AppMeterRemovalRequest request;
    // The local id of the consumer that the job being processed belongs to, taken from the job.
    private long mJobLocalId;

    /**
     * Uses the enum value as the view id, so rgSupplyType.check, getCheckedRadioButtonId and
     * SupplyType.valueOf(int) convert directly between a button and its supply type. The caller
     * adds the button to the group.
     */
    private RadioButton addSupplyTypeRadioButton(ApiEnums.SupplyType supplyType) {
        RadioButton rb = new RadioButton(getActivity());
        rb.setText(supplyType.toString());
        rb.setId(supplyType.getValue());
        rb.setPadding(30, 0, 0, 0);
        return rb;
    }

    /**
     * Checks the service point first and the meter number second, stopping at the first empty one.
     * With both filled, it picks the history request when the selected consumer matches the typed
     * service point, and otherwise the basic meter info request, whose success callback then
     * requests the history itself.
     */
    private void getMeterRemovalJob() {

        if (textServicePointNo.getText().toString().isEmpty()) {

            // In the external-call case the message is also stored for handing back to the calling
            // app, besides being shown on the field.
            if (BaseSessionActivity.isCalledFromAnotherApp) {
                BaseSessionActivity.gMessage = getString(R.string.error_invalid_service_point_no);
            }

            // The panel is only opened here, never closed, so an already expanded panel stays as
            // it is.
            if (!isSearchExpanded)
                toggleSearch();

            textServicePointNo.setError(getString(R.string.error_invalid_service_point_no));
            textServicePointNo.requestFocus();

        } else if (Shared.isNullOrEmpty(Objects.requireNonNull(editMeterNo.getText()).toString())) {

            if (BaseSessionActivity.isCalledFromAnotherApp) {
                BaseSessionActivity.gMessage = getString(R.string.error_enter_meter_number);
            }

            editMeterNo.setError(getString(R.string.error_enter_meter_number));
            editMeterNo.requestFocus();
        } else {
            // Example: a consumer picked from the dropdown whose stored service point decrypts to
            // "SP100", with "sp100" typed, takes the history path because the match ignores case;
            // if the text was edited to "SP101", the meter info path runs even though
            // mSelectedConsumer is still set.
            if (mSelectedConsumer != null && new Encryption().decrypt(mSelectedConsumer.getServicePointNumber()).equalsIgnoreCase(textServicePointNo.getText().toString())) {
                // GET METER REMOVAL JOB RECORDS
                AppMeterRemovalHistoryRequest p = new AppMeterRemovalHistoryRequest();
                p.ServicePointNo = new Encryption().decrypt(mSelectedConsumer.getServicePointNumber());
                // The consumer's stored supply type is an int, the same value setupUI uses as a
                // radio button id, and valueOf maps it back to the enum.
                p.SupplyType = ApiEnums.SupplyType.valueOf(mSelectedConsumer.getSupplyType());
                p.setAppRegistrationID(AppController.GetActiveAppRegistrationID());
                p.setPhoneNo(mInstallerAppDto.phoneNo);
                AppController.GetMeterRemovalJob(getActivity(), p, methodCallback);
            } else {
                // GET BASIC METER INFO
                AppMeterInfoRequest ai = new AppMeterInfoRequest();
                ai.MeterNo = editMeterNo.getText().toString();

                // The checked button's id is the supply type value set in
                // addSupplyTypeRadioButton; with no button checked Android returns -1.
                ai.SupplyType = ApiEnums.SupplyType.valueOf(rgSupplyType.getCheckedRadioButtonId());
                ai.setAppRegistrationID(AppController.GetActiveAppRegistrationID());
                // The phone number is read here from the current logged-in user's session rather
                // than from mInstallerAppDto.
                ai.setPhoneNo(BaseSessionActivity.getLoggedInUserInfo().getDefaultInstallerSession().phoneNo);
                // Success continues to save the consumer and request the history; failure only
                // refreshes the job list.
                AppController.GetBasicMeterInfo(getActivity(), ai, getMeterInfoSuccessCallback, getMeterInfoFailureCallback);
            }

        }
    }

    /**
     * The framework recreates fragments through a public no-argument constructor, so any input
     * must come through setArguments.
     */
    public InstallerGetDecommissionTokenFragment() { /*Required empty constructor*/ }

    /**
     * Returns a fragment without arguments; the "service_point_no", "meter_no" and "supply_type"
     * values read by onCreateView must be set by the caller through setArguments.
     */
    public static InstallerGetDecommissionTokenFragment newInstance() {
        InstallerGetDecommissionTokenFragment fragment = new InstallerGetDecommissionTokenFragment();
        return fragment;
    }

    /**
     * The refund check starts enabled, and callback may resend this same request with it disabled
     * after the user confirms. The service point is stored encrypted and decrypted before sending,
     * and the registration id comes from the job row rather than the active session. mJobLocalId
     * is stored so callback can write the returned job back under that id.
     */
    private void processMeterRemovalJob(InstallerMeterRemovalTable info) {
        // PROCESS ADD JOB INFO
        request = new AppMeterRemovalRequest();
        request.JobID = info.getJobId();
        request.TCN = info.getTCN();
        request.IsIgnoreRefundCheck = false;
        request.ServicePointNo = new Encryption().decrypt(info.getServicePointNo());
        request.SupplyType = ApiEnums.SupplyType.valueOf(info.getSupplyType());
        request.setAppRegistrationID(info.getAppRegistrationId());
        request.setPhoneNo(mInstallerAppDto.phoneNo);
        mJobLocalId = info.getLocalId();
        AppController.ProcessMeterRemovalJob(getActivity(), request, callback);
    }


    /**
     * Reads every stored job for the current registration id. With one or more records it shows
     * the list, creates a new adapter whose detail button opens the details screen and whose
     * process button calls processMeterRemovalJob, and attaches a new swipe-to-delete helper; with
     * null or an empty list it hides the list and shows the empty layout. Called after searches,
     * after processing and on meter info failure, so the screen follows the local store.
     */
    private void refreshRecyclerView() {
        // GET ALL RECORDS FROM DB
        List<InstallerMeterRemovalTable> list = AppController.GetMeterRemovalJobRecords(mInstallerAppDto.appRegistrationId);
        if (list != null && list.size() > 0) {
            removeJobRecyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);

            InstallerDecommissionedTokenRecyclerViewAdapter mAdapter = new InstallerDecommissionedTokenRecyclerViewAdapter(getContext(), list, mInstallerAppDto);
            mAdapter.setListener(new InstallerDecommissionedTokenRecyclerViewAdapter.OnDetailsButtonClickListener() {
                @Override
                public void onDetailButtonClick(long supplierJobUniqueId, long localId) {
                    showMeterRemovalJobDetailsFragment(supplierJobUniqueId, localId);
                }

                @Override
                public void onProcessButtonClick(InstallerMeterRemovalTable installerMeterRemovalTable) {
                    InstallerGetDecommissionTokenFragment.this.processMeterRemovalJob(installerMeterRemovalTable);
                }
            });
            removeJobRecyclerView.setAdapter(mAdapter);

            // An ItemTouchHelper stays attached until detached, so without this each refresh would
            // leave another helper handling swipes on the same RecyclerView.
            if (mItemTouchHelper != null)
                mItemTouchHelper.attachToRecyclerView(null);
            mItemTouchHelper = new ItemTouchHelper(new MeterRemovalJobSwipeToDeleteCallback(mAdapter));
            mItemTouchHelper.attachToRecyclerView(removeJobRecyclerView);

        } else {
            removeJobRecyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts the zxing scan activity with a prompt, a 1000 by 600 scan box and locked orientation;
     * startActivityForResult is called on the fragment, so onActivityResult here receives the
     * result. Any failure to build or start the intent is logged and shown as a generic alert.
     */
    private void scanMeterSerialNumber() {
        try {
            Intent intent = new IntentIntegrator(getActivity()).createScanIntent();
            intent.putExtra("PROMPT_MESSAGE", getString(R.string.placeBarCode));
            intent.putExtra("SCAN_WIDTH", 1000);
            intent.putExtra("SCAN_HEIGHT", 600);
            intent.putExtra("ORIENTATION_LOCKED", true);
            startActivityForResult(intent, REQUEST_CODE);
        } catch (Exception ex) {
            ex.printStackTrace();
            Utils.LogException(ex);
            Shared.showAlertDialog(getContext(), getString(R.string.somethingWrong));
        }
    }

    /**
     * Wires the views found in onCreateView: collapses the search panel, hooks the header, search,
     * scan and keyboard actions, adds one radio button per supported supply type, fills the
     * service point dropdown from stored consumers and loads the job list. It must run after the
     * views are assigned and mInstallerAppDto is set.
     */
    private void setupUI() {

        ivExpandSearch.setImageResource(R.drawable.ic_down);
        layoutSearch.setVisibility(View.GONE);
        rlAdditionalSearch.setVisibility(View.GONE);

        llSearchHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSearch();
            }
        });

        ibSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Shared.hideKeyBoard(getActivity());
                getMeterRemovalJob();
            }
        });

        ibMeterNoScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startScanActivity();
            }
        });

        textServicePointNo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                try {
                    // The Done action or the Enter key counts as pressing search. For Enter, only
                    // the key-down event runs the search, while the matching key-up is still
                    // consumed by returning true, so one press runs one search.
                    if (actionId == EditorInfo.IME_ACTION_DONE || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                            ibSearch.performClick();
                        }
                        return true;
                    }
                } catch (Exception ex) {
                    // Any error in handling the key is printed and the event is reported as not
                    // consumed.
                    ex.printStackTrace();
                }
                return false;
            }
        });

        // SETUP SUPPLY TYPES
        List<String> supportedSupplyTypes = Shared.getSupportedSupplyTypeList(mInstallerAppDto.supportedSupply);
        // Each supported type string must match an enum constant name for valueOf(String). With no
        // supported types no button is added and nothing is checked, so the external automatic
        // search in this method is skipped.
        if (supportedSupplyTypes != null && supportedSupplyTypes.size() > 0) {
            for (String type : supportedSupplyTypes) {
                rgSupplyType.addView(addSupplyTypeRadioButton(ApiEnums.SupplyType.valueOf(type)));
            }

            if (rgSupplyType.getChildCount() > 0 && rgSupplyType.getChildAt(0) != null) {
                // A supply type passed by another app is checked only if its button exists among
                // the supported ones; a missing button throws so it reaches the same invalid
                // supply type message as a failed check. Without a passed type, or outside an
                // external call, the first button is checked. After an invalid type nothing is
                // checked, so the automatic search below does not run.
                if (BaseSessionActivity.isCalledFromAnotherApp && mSupplyType != null) {
                    try {
                        if (rgSupplyType.findViewById(mSupplyType.getValue()) == null)
                            throw new IllegalArgumentException();
                        rgSupplyType.check(mSupplyType.getValue());
                    } catch (Exception ex) {
                        BaseSessionActivity.gMessage = getString(R.string.invalid_supply_type);
                        Shared.showAlertDialog(getContext(), getString(R.string.invalid_supply_type));
                    }
                } else
                    ((RadioButton) rgSupplyType.getChildAt(0)).setChecked(true);
            }
        }


        // LOAD SERVICE POINT RECORDS
        ArrayList<InstallerConsumerInfoTable> list = Shared.getInstallerServicePointList(mInstallerAppDto.appRegistrationId);
        // With a null list neither the adapter nor the selection listener is set, and
        // mSelectedConsumer can then only come from a meter info success.
        if (list != null) {
            InstallerConsumerArrayAdapter servicePointListAdapter = new InstallerConsumerArrayAdapter(
                    Objects.requireNonNull(getContext()),
                    R.layout.list_item_service_point_layout,
                    list);

            textServicePointNo.setAdapter(servicePointListAdapter);
            textServicePointNo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Picking a consumer fills the meter number when it has one and checks its
                    // supply type button, using the stored int as the radio id. Editing the text
                    // afterwards does not clear the selection; getMeterRemovalJob compares the
                    // service point text instead.
                    mSelectedConsumer = (InstallerConsumerInfoTable) parent.getItemAtPosition(position);
                    if (!Shared.isNullOrEmpty(mSelectedConsumer.getMeterNo()))
                        editMeterNo.setText(mSelectedConsumer.getMeterNo());
                    rgSupplyType.check(mSelectedConsumer.getSupplyType());
                }
            });
        }

        // Loads the stored jobs as soon as the screen opens, before any search.
        refreshRecyclerView();

        // When another app opened this screen, the fields are already filled from the arguments,
        // so the search runs by itself once the UI is set up and a supply type is checked.
        if (BaseSessionActivity.isCalledFromAnotherApp && rgSupplyType.getCheckedRadioButtonId() != -1)
            ibSearch.performClick();

    }

    /**
     * Replaces the installer container with the details screen, passing "job_id" and "local_id",
     * and adds it to the back stack "installer_b". Going back rebuilds this fragment's view, so
     * onCreateView and setupUI run again and reload the list; in the external-call case the stored
     * arguments are applied again too.
     */
    private void showMeterRemovalJobDetailsFragment(long jobId, long localId) {
        Bundle args = new Bundle();
        args.putLong("job_id", jobId);
        args.putLong("local_id", localId);
        FragmentManager fragmentManager = Objects.requireNonNull(getActivity()).getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = InstallerMeterRemovalFragment.newInstance();
        fragment.setArguments(args);
        fragmentTransaction.replace(R.id.installer_container, fragment);
        fragmentTransaction.addToBackStack("installer_b");
        fragmentTransaction.commit();
    }

    /**
     * Below API 23 the camera permission is granted at install, so scanning starts at once. From
     * API 23 on, a missing permission is requested with request code 1 and this call ends without
     * scanning; pressing scan again after granting starts it. Any exception is dropped silently.
     */
    private void startScanActivity() {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                scanMeterSerialNumber();
            } else {
                if (Objects.requireNonNull(getActivity()).checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
                    return;
                } else
                    scanMeterSerialNumber();
            }

        } catch (Exception ex) {
        }
    }

    /**
     * The arrow icon, the detail layout, the additional info layout and the flag always change
     * together, so the flag matches what is shown.
     */
    private void toggleSearch() {
        if (isSearchExpanded) {
            ivExpandSearch.setImageResource(R.drawable.ic_down);
            layoutSearch.setVisibility(View.GONE);
            isSearchExpanded = false;
            rlAdditionalSearch.setVisibility(View.GONE);
        } else {
            ivExpandSearch.setImageResource(R.drawable.ic_up);
            layoutSearch.setVisibility(View.VISIBLE);
            isSearchExpanded = true;
            rlAdditionalSearch.setVisibility(View.VISIBLE);
        }
    }

    /**
     * zxing parses the returned intent; only non-null contents are written into the meter number
     * field, so a cancelled scan leaves the field unchanged.
     */
    @SuppressLint("SimpleDateFormat")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result.getContents() != null) {
            try {
                String serialNumber = result.getContents();
                editMeterNo.setText(serialNumber);

            } catch (Exception ex) {
                Shared.showToastMsg(getContext(), getString(R.string.invalidBarCode));
            }
        }

    }

    /**
     * The host must implement OnFragmentInteractionListener; otherwise attaching fails with a
     * RuntimeException naming the context.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Sends a title to the host, and does nothing while the fragment is detached.
     */
    public void onButtonPressed(String title) {
        if (mListener != null) {
            mListener.onFragmentInteraction(title);
        }
    }

    /**
     * Reads the installer session before any view is built, because setupUI and the callbacks
     * depend on it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // CHECK USER
        AppUserDTO loggedInUser = BaseSessionActivity.getLoggedInUserInfo();

        if (loggedInUser != null)
            mInstallerAppDto = loggedInUser.getDefaultInstallerSession();
    }

    /**
     * The arguments are applied before setupUI, so setupUI sees mSupplyType and the filled fields
     * when it decides to check a button and start the automatic search.
     */
    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_installer_get_decommission_token, container, false);

        if (mListener != null)
            mListener.onFragmentInteraction(getString(R.string.title_decom_token));

        llSearchHeader = view.findViewById(R.id.search_header_layout);
        textServicePointNo = view.findViewById(R.id.text_service_point_no);
        ibSearch = view.findViewById(R.id.btnSearchRecord);
        ivExpandSearch = view.findViewById(R.id.btn_search_expand);
        layoutSearch = view.findViewById(R.id.search_detail_layout);
        rlAdditionalSearch = view.findViewById(R.id.rl_additional_search_info);
        rgSupplyType = view.findViewById(R.id.radioGroupSupplyType);
        editMeterNo = view.findViewById(R.id.input_meter_serial_no);
        ibMeterNoScan = view.findViewById(R.id.button_meter_barcode_scan);
        emptyLayout = view.findViewById(R.id.empty_layout);
        removeJobRecyclerView = view.findViewById(R.id.rv_remove_meter_job_list);
        removeJobRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        if (BaseSessionActivity.isCalledFromAnotherApp) {

            if (getArguments() != null) {
                String servicePointNo = getArguments().getString("service_point_no");
                String meterNo = getArguments().getString("meter_no");

                // "supply_type" is read with -1 as its default; a negative value leaves
                // mSupplyType null so setupUI checks the first button, and an exception from
                // valueOf shows the invalid supply type alert.
                if (getArguments().containsKey("supply_type")) {
                    try {
                        int supplyTypeValue = getArguments().getInt("supply_type", -1);
                        if (supplyTypeValue >= 0)
                            mSupplyType = ApiEnums.SupplyType.valueOf(supplyTypeValue);
                    } catch (Exception e) {
                        BaseSessionActivity.gMessage = getString(R.string.invalid_supply_type);
                        Shared.showAlertDialog(getContext(), getString(R.string.invalid_supply_type));
                    }
                }

                textServicePointNo.setText(servicePointNo);
                editMeterNo.setText(meterNo);
            } else {
                // gMessage gets the invalid arguments string while the dialog shows the missing
                // arguments string. setupUI still runs with empty fields; when it checks a supply
                // type, the automatic search fails validation on the empty service point and
                // overwrites gMessage.
                BaseSessionActivity.gMessage = getString(R.string.invalid_arguments);
                Shared.showAlertDialog(getContext(), getString(R.string.missing_arguments));
            }

        }

        setupUI();

        return view;
    }

    /**
     * Clearing the listener keeps onButtonPressed from reaching a detached activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Implemented by the host activity to receive this screen's title.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String title);
    }


    /**
     * On Success, builds a consumer row from the response with the service point and BLE keys
     * encrypted, missing BLE keys stored as null and a missing Bluetooth protocol stored as None.
     * It saves the row, and on a positive id makes it the selected consumer and requests the
     * history, so methodCallback can save jobs under its local id. A non-success or null return
     * code gives an alert from XStatusCode; a null result does nothing, and exceptions are only
     * printed.
     */
    private final IAnonymousCallback<Void, AppMeterInfoResponse> getMeterInfoSuccessCallback =
            new IAnonymousCallback<Void, AppMeterInfoResponse>() {
                @Override
                public Void execute(AppMeterInfoResponse result) {
                    try {

                        if (result != null && result.getReturnCode() != null) {
                            if (result.getReturnCode() == ApiEnums.ReturnCodes.Success) {

                                InstallerConsumerInfoTable s = new InstallerConsumerInfoTable();
                                s.setAppRegistrationId(AppController.GetActiveAppRegistrationID());
                                s.setMeterNo(result.MeterNo);
                                s.setMeterProtocol(result.MeterProtocol.getValue());
                                s.setSupplyType(result.SupplyType.getValue());
                                s.setServicePointNumber(new Encryption().encrypt(result.ServicePointNo));
                                s.setBleKey(Shared.isNullOrEmpty(result.BLEKeys) ? null : new Encryption().encrypt(result.BLEKeys));
                                s.setMeterStatus(result.MeterStatus.getValue());
                                s.setBluetoothProtocol((result.BluetoothProtocol != null ? result.BluetoothProtocol.getValue() : ApiEnums.BluetoothProtocol.None.getValue()));
                                s.setIsMeterInfoCalled(true);
                                long id = AppController.CheckAndUpdateInstallerConsumerInfo(s);
                                // A positive id means the row was stored; any other value shows a
                                // fetch error and no history request is sent.
                                if (id > 0) {
                                    s.setLocalId(id);

                                    // GET METER REMOVAL JOB RECORDS
                                    InstallerGetDecommissionTokenFragment.this.mSelectedConsumer = s;
                                    AppMeterRemovalHistoryRequest p = new AppMeterRemovalHistoryRequest();
                                    // The history request uses the typed service point text and
                                    // the supply type returned by the server, not the checked
                                    // radio button.
                                    p.ServicePointNo = textServicePointNo.getText().toString();
                                    p.SupplyType = result.SupplyType;
                                    p.setAppRegistrationID(AppController.GetActiveAppRegistrationID());
                                    p.setPhoneNo(mInstallerAppDto.phoneNo);
                                    AppController.GetMeterRemovalJob(getActivity(), p, methodCallback);


                                } else
                                    Shared.showAlertDialog(getContext(), getString(R.string.fetch_metre_info_error));
                            } else {
                                if (BaseSessionActivity.isCalledFromAnotherApp) {
                                    BaseSessionActivity.gMessage = Shared.getDescriptionByXStatusCode(getContext(), result.XStatusCode);
                                }
                                Shared.showAlertDialog(getContext(), Shared.getDescriptionByXStatusCode(getContext(),
                                        result.XStatusCode));
                            }

                        } else if (result != null) {
                            if (BaseSessionActivity.isCalledFromAnotherApp) {
                                BaseSessionActivity.gMessage = Shared.getDescriptionByXStatusCode(getContext(), result.XStatusCode);
                            }
                            Shared.showAlertDialog(getContext(),
                                    Shared.getDescriptionByXStatusCode(getContext(), result.XStatusCode));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    return null;
                }
            };

    /**
     * On meter info failure the screen still shows whatever jobs are already stored.
     */
    private final Runnable getMeterInfoFailureCallback = new Runnable() {
        @Override
        public void run() {
            try {
                // REFRESH REMOVE METER JOB LIST
                refreshRecyclerView();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * On Success, only logs in the Decommissioned, SettlementPending or Draft state are counted
     * and saved against mSelectedConsumer's local id. Example: three logs, one Draft and two in
     * other states, give a count of one, so that log is saved and the list refreshed; a count of
     * zero or an empty list shows the no-record alert. An expired account return code also sets
     * the expired flag in the local store. Whatever the outcome, both inputs are cleared and the
     * list refreshed.
     */
    private final IAnonymousCallback<Void, AppMeterRemovalResponse> methodCallback =
            new IAnonymousCallback<Void, AppMeterRemovalResponse>() {

                @Override
                public Void execute(AppMeterRemovalResponse result) {
                    try {
                        if (result != null && result.getReturnCode() != null) {
                            if (result.getReturnCode() == ApiEnums.ReturnCodes.Success) {
                                if (result.RemovalLogs != null && result.RemovalLogs.size() > 0) {

                                    int decommissionedRecords = 0;
                                    for (MeterRemovalJob obj : result.RemovalLogs) {
                                        // Logs in any other state are skipped and are neither
                                        // counted nor saved.
                                        if (obj.JobState != ApiEnums.MeterRemovalState.Decommissioned &&
                                                obj.JobState != ApiEnums.MeterRemovalState.SettlementPending &&
                                                obj.JobState != ApiEnums.MeterRemovalState.Draft)
                                            continue;
                                        decommissionedRecords++;
                                        try {
                                            if (BaseSessionActivity.isCalledFromAnotherApp) {
                                                // Each qualifying log overwrites the shared tokens,
                                                // so with several logs the last qualifying one is
                                                // what the calling app receives.
                                                BaseSessionActivity.gDecommissionToken = obj.DecommissionUtrnCode;
                                                BaseSessionActivity.gSettlementToken = obj.SettlementUtrnCode;
                                                BaseSessionActivity.gMessage = "Meter removal record(s) found";
                                            }
                                            // Both paths into this callback set or check
                                            // mSelectedConsumer first; a failure saving one log is
                                            // ignored so the remaining logs are still saved.
                                            Shared.InsertUpdateMeterRemovalJob(obj, mInstallerAppDto.appRegistrationId,
                                                    mSelectedConsumer.getLocalId());

                                        } catch (Exception ignore) {}
                                    }

                                    // On this path the progress message is dismissed after the
                                    // list is rebuilt.
                                    if (decommissionedRecords > 0) {
                                        refreshRecyclerView();
                                        Shared.dismissProgressMessage(getContext());
                                    } else {
                                        if (BaseSessionActivity.isCalledFromAnotherApp) {
                                            BaseSessionActivity.gMessage = getString(R.string.no_decommissioned_record);
                                        }
                                        Shared.showAlertDialog(getContext(), getString(R.string.no_decommissioned_record));
                                    }
                                } else {
                                    if (BaseSessionActivity.isCalledFromAnotherApp) {
                                        BaseSessionActivity.gMessage = getString(R.string.no_decommissioned_record);
                                    }
                                    Shared.showAlertDialog(getContext(), getString(R.string.no_decommissioned_record));
                                }


                            } else {
                                // The expired state is also stored for the active registration,
                                // besides the alert shown below.
                                if (result.getReturnCode() == ApiEnums.ReturnCodes.Authentication_User_AC_Expired) {
                                    // UPDATE DB FLAG
                                    AppController.UpdateInstallerAccountExpiredStatus(AppController.GetActiveAppRegistrationID(), true);
                                }

                                if (BaseSessionActivity.isCalledFromAnotherApp) {
                                    BaseSessionActivity.gMessage = Shared.getDescriptionByXStatusCode(getContext(), result.XStatusCode);
                                }
                                Shared.showAlertDialog(getContext(),
                                        Shared.getDescriptionByXStatusCode(getContext(), result.XStatusCode));
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // This runs after the try, so the inputs are cleared and the list reloaded on
                    // every outcome, including a null result or an exception.
                    Objects.requireNonNull(editMeterNo.getText()).clear();
                    textServicePointNo.getText().clear();
                    Shared.hideKeyBoard(getContext());
                    refreshRecyclerView();
                    return null;
                }
            };

    /**
     * Handles the reply to a process request. Success with a job saves it under mJobLocalId and
     * refreshes after the prompt; a pending refund code asks the user and resends the request; an
     * already-processed code deletes the local job and refreshes; any other code shows an error.
     * In the external-call case the outcome is recorded in gMeterRemovalStatus and gMessage.
     */
    private final IAnonymousCallback<Void, AppMeterRemovalJobResponse> callback = new IAnonymousCallback<Void, AppMeterRemovalJobResponse>() {
        @Override
        public Void execute(AppMeterRemovalJobResponse result) {
            if (result != null) {
                if (result.getReturnCode() == ApiEnums.ReturnCodes.Success && result.RemovalJob != null) {
                    // Unlike the search callbacks, the message is looked up from the return code
                    // value, not from XStatusCode.
                    String msg = Shared.getDescriptionByXStatusCode(getContext(), result.getReturnCode().getValue());
                    if (BaseSessionActivity.isCalledFromAnotherApp) {
                        BaseSessionActivity.gMeterRemovalStatus = ExternalAppEnums.MeterRemovalStatus.Success;
                        BaseSessionActivity.gMessage = msg;
                    }
                    Shared.InsertUpdateMeterRemovalJob(result.RemovalJob, mInstallerAppDto.appRegistrationId, mJobLocalId);

                    Shared.displaySuccessPrompt(getContext(), msg, new Runnable() {
                        @Override
                        public void run() {
                            refreshRecyclerView();
                        }
                    });

                } else if (result.getReturnCode() == ApiEnums.ReturnCodes.Consumer_MeterRemoval_Not_Allowed_Pending_Refund_Processing) {

                    // Example: the first send has IsIgnoreRefundCheck false, the server answers
                    // with the pending refund code, the user taps yes, and the same request is
                    // resent with the flag true and with this same callback, so the next reply
                    // comes back here. Tapping no runs nothing.
                    Shared.showAlertDialog(getActivity(), getString(R.string.confirmation_ignore_refund),
                            getString(R.string.yes),
                            getString(R.string.no), true, false, new Runnable() {
                                @Override
                                public void run() {

                                    Timber.v("User confirmed to process meter removal job without refund processing");
                                    if (request != null) {
                                        request.IsIgnoreRefundCheck = true;
                                        AppController.ProcessMeterRemovalJob(getActivity(), request, callback);
                                    }
                                }
                            }, null);

                } else if (result.getReturnCode() == ApiEnums.ReturnCodes.ERR_Job_Already_Processed) {
                    // request holds what processMeterRemovalJob sent, so its registration id and
                    // JobID identify the local job to delete before the error prompt, and the list
                    // refreshes once the prompt is dismissed.
                    if (request != null) {
                        String message = Shared.getDescriptionByXStatusCode(getContext(), result.getReturnCode().getValue());
                        if (BaseSessionActivity.isCalledFromAnotherApp) {
                            BaseSessionActivity.gMeterRemovalStatus = ExternalAppEnums.MeterRemovalStatus.Error;
                            BaseSessionActivity.gMessage = message;
                        }
                        // REMOVE REQUEST FROM DB
                        AppController.RemoveMeterRemovalJob(request.getAppRegistrationID(), request.JobID);
                        Shared.displayErrorPrompt(getContext(), message, new Runnable() {
                            @Override
                            public void run() {
                                refreshRecyclerView();
                            }
                        });
                        return null;
                    } else {
                        String message = Shared.getDescriptionByXStatusCode(getContext(), result.getReturnCode().getValue());
                        if (BaseSessionActivity.isCalledFromAnotherApp) {
                            BaseSessionActivity.gMeterRemovalStatus = ExternalAppEnums.MeterRemovalStatus.Error;
                            BaseSessionActivity.gMessage = message;
                        }
                        Shared.displayErrorPrompt(getContext(), message);
                    }

                } else {
                    // A null return code falls back to the generic error message.
                    String message = "";
                    if (result.getReturnCode() != null) {
                        message = Shared.getDescriptionByXStatusCode(getContext(), result.getReturnCode().getValue());
                        if (BaseSessionActivity.isCalledFromAnotherApp) {
                            BaseSessionActivity.gMeterRemovalStatus = ExternalAppEnums.MeterRemovalStatus.Error;
                            BaseSessionActivity.gMessage = message;
                        }
                    } else {
                        message = getString(R.string.somethingWrong);
                        if (BaseSessionActivity.isCalledFromAnotherApp) {
                            BaseSessionActivity.gMeterRemovalStatus = ExternalAppEnums.MeterRemovalStatus.Error;
                            BaseSessionActivity.gMessage = message;
                        }
                    }
                    Shared.displayErrorPrompt(getContext(), message);
                }

            } else {
                // A null reply is reported as a generic error, and no local data changes.
                String message = getString(R.string.somethingWrong);
                if (BaseSessionActivity.isCalledFromAnotherApp) {
                    BaseSessionActivity.gMeterRemovalStatus = ExternalAppEnums.MeterRemovalStatus.Error;
                    BaseSessionActivity.gMessage = message;
                }
                Shared.displayErrorPrompt(getContext(), getString(R.string.somethingWrong));
            }

            return null;
        }
    };

}
