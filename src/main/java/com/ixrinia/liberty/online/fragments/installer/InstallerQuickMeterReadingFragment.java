/*
 * Lists the meter readings stored for one installer consumer that have an ABC token, and lets the
 * user sync each reading to the server. The consumer is chosen by the "local_id" argument.
 * onCreate loads that consumer for the active app registration. refreshRecyclerView reloads the
 * readings for the same local id, keeps only those with a token, and attaches an adapter whose
 * sync button calls syncMeterReading. syncMeterReading builds an ABCCodeMobileAppRequest from the
 * consumer and the reading and passes it to AppController.SyncABC with the two callback fields. A
 * successful response marks the reading as synced, saves it, and refreshes the list after the
 * dialog is dismissed.
 */
package com.ixrinia.liberty.online.fragments.installer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.adapter.installer.InstallerMeterReadingRecyclerViewAdapter;
import com.ixrinia.liberty.online.appDTO.ABCSyncAppDTO;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.gartenix.liberty.online.Utils.Encryption;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.vo.ABCCodeMobileAppRequest;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerMeterReadingTable;

import java.util.ArrayList;
import java.util.List;

public class InstallerQuickMeterReadingFragment extends Fragment {

    private RecyclerView rvReading;
    private TextView emptyLayout;
    private OnFragmentInteractionListener mListener;
    private InstallerConsumerInfoTable installerConsumerInfoTable;
    /**
     * Stays 0 when the fragment has no arguments. newInstance sets none, so callers must supply a
     * Bundle with "local_id" themselves.
     */
    private long mLocalId;

    public static InstallerQuickMeterReadingFragment newInstance() {
        return new InstallerQuickMeterReadingFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mLocalId = getArguments().getLong("local_id");

            // May stay null, either when there are no arguments or when no consumer matches.
            // syncMeterReading then shows an invalid-request alert instead of sending anything.
            installerConsumerInfoTable = AppController.GetInstallerSpecificConsumerByLocalId(AppController.GetActiveAppRegistrationID(),
                    mLocalId);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_installer_quick_meter_reading, container, false);
        if (mListener != null) {
            mListener.onFragmentInteraction(getString(R.string.title_quick_meter_reading));
        }

        rvReading = view.findViewById(R.id.reading_recycler_view);
        rvReading.setLayoutManager(new LinearLayoutManager(getActivity()));
        emptyLayout = view.findViewById(R.id.empty_layout);
        refreshRecyclerView();
        return view;
    }

    private void refreshRecyclerView() {
        List<InstallerMeterReadingTable> installerMeterReadingTable = AppController.GetInstallerMeterReadingsByLocalId(AppController.GetActiveAppRegistrationID(),
                mLocalId);

        List<InstallerMeterReadingTable> installerMeterReadingTablesWithABCToken = new ArrayList<>();
        // Readings whose token is null or empty are dropped. For example, three stored readings
        // with one empty token produce a two-row list.
        for (InstallerMeterReadingTable table : installerMeterReadingTable) {
            if (!Shared.isNullOrEmpty(table.getABCToken())) {
                installerMeterReadingTablesWithABCToken.add(table);
            }
        }
        // When no reading has a token, the list is hidden and the empty label is shown, even if
        // untokened readings exist.
        if (installerMeterReadingTablesWithABCToken.size() > 0) {
            rvReading.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);

            InstallerMeterReadingRecyclerViewAdapter adapter = new InstallerMeterReadingRecyclerViewAdapter(installerMeterReadingTablesWithABCToken, mLocalId);

            // The click listener is set on the adapter before it is attached, so every row's sync
            // button goes through syncMeterReading.
            adapter.setListener(new InstallerMeterReadingRecyclerViewAdapter.OnSyncButtonClickListener() {
                @Override
                public void onSyncButtonClick(InstallerMeterReadingTable installerMeterReadingTable) {
                    syncMeterReading(installerMeterReadingTable);
                }
            });
            rvReading.setAdapter(adapter);
        } else {
            rvReading.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    private void syncMeterReading(InstallerMeterReadingTable installerMeterReadingTable) {
        Encryption encryption = new Encryption();

        if (installerConsumerInfoTable != null && installerMeterReadingTable != null) {

            ABCCodeMobileAppRequest abcCodeMobileAppRequest = new ABCCodeMobileAppRequest();
            // The service point number is stored encrypted and is decrypted only to build the
            // request.
            abcCodeMobileAppRequest.ServicePointNo = encryption.decrypt(installerConsumerInfoTable.getServicePointNumber());
            // valueOf throws IllegalArgumentException when the stored supply type is not exactly
            // the name of a SupplyType constant.
            abcCodeMobileAppRequest.SupplyType = ApiEnums.SupplyType.valueOf(installerConsumerInfoTable.getSupplyType());
            abcCodeMobileAppRequest.UtrnCode = installerMeterReadingTable.getABCToken();
            abcCodeMobileAppRequest.Remarks = "Submitted from installer app";
            // The registration id comes from the reading itself rather than from the active
            // registration used to load the list.
            abcCodeMobileAppRequest.setAppRegistrationID(installerMeterReadingTable.getAppRegistrationId());
            abcCodeMobileAppRequest.setPhoneNo(BaseSessionActivity.getLoggedInUserInfo().phoneNo);

            AppController.SyncABC(getActivity(), Enums.AppUserType.Installer, null,
                    installerMeterReadingTable, abcCodeMobileAppRequest, syncMeterReadingSuccessCallback, syncMeterReadingFailureCallback, false);

        } else {
            Shared.showAlertDialog(getActivity(), getString(R.string.error_invalid_request));
        }
    }

    /**
     * Handles the server result in three cases: a return code is present (success or error), a
     * response without a return code (status-code message), or no DTO or response at all (generic
     * retry message).
     */
    private final IAnonymousCallback<Void, ABCSyncAppDTO> syncMeterReadingSuccessCallback = new IAnonymousCallback<Void, ABCSyncAppDTO>() {
        @Override
        public Void execute(ABCSyncAppDTO abcSyncAppDTO) {
            try {
                if (abcSyncAppDTO != null
                        && abcSyncAppDTO.apiResponse != null
                        && abcSyncAppDTO.apiResponse.getReturnCode() != null) {
                    // Only the success dialog is given onComplete, so the list is refreshed only
                    // after a successful sync. Error dialogs leave the rows unchanged.
                    Runnable onComplete = new Runnable() {
                        @Override
                        public void run() {
                            refreshRecyclerView();

                        }
                    };
                    if (abcSyncAppDTO.apiResponse.getReturnCode() == ApiEnums.ReturnCodes.Success) {

                        if (abcSyncAppDTO.installerMeterReadingTable != null) {

                            // Status and reason are both set to the Sync value before saving, so
                            // the stored row records why its state changed.
                            abcSyncAppDTO.installerMeterReadingTable.setSyncStatus(Enums.SyncStatus.Sync.toString());
                            abcSyncAppDTO.installerMeterReadingTable.setReason(Enums.SyncStatus.Sync.toString());

                            AppController.InsertUpdateInstallerMeterReadInformation(abcSyncAppDTO.installerMeterReadingTable);
                        }

                        Shared.showAlertDialog(getContext(), getString(R.string.reading_sync_ok), onComplete);

                    } else {
                        // A non-success return code is turned into a user message from the
                        // response's XStatusCode.
                        Shared.showAlertDialog(getContext(), Shared.getDescriptionByXStatusCode(getContext(), abcSyncAppDTO.apiResponse.XStatusCode));
                    }
                } else if (abcSyncAppDTO != null && abcSyncAppDTO.apiResponse != null) {
                    Shared.showAlertDialog(getContext(), Shared.getDescriptionByXStatusCode(getContext(), abcSyncAppDTO.apiResponse.XStatusCode));
                } else {
                    Shared.showAlertDialog(getContext(), getString(R.string.error_try_again));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // The callback's result type is Void, so null is the only value it can return.
            return null;
        }
    };

    /**
     * Used when SyncABC reports a failure without a result. It only shows a retry alert and leaves
     * the list as it is.
     */
    private final Runnable syncMeterReadingFailureCallback = new Runnable() {
        @Override
        public void run() {
            Shared.showAlertDialog(getActivity(), getString(R.string.error_try_again));
        }
    };


    public void onButtonPressed(String uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Unlike the notification fragment, a host without the listener is accepted here.
        // mListener then stays null and the title is not reported.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {

        void onFragmentInteraction(String uri);
    }
}
