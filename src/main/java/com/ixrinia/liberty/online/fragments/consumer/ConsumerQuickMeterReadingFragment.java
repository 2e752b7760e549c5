/*
 * Lists the meter readings stored for the active app registration and lets the user sync each one
 * to the server. onCreate takes the default consumer session from the logged-in user; onCreateView
 * binds the views, fills the footer with the last connected device and loads the readings. A sync
 * tap builds an ABCCodeMobileAppRequest from that session and the reading's token and passes it to
 * AppController.SyncABC with the two callback fields. On success the reading is marked Sync and
 * saved, and the list reload is handed to the confirmation dialog as its callback.
 */
package com.ixrinia.liberty.online.fragments.consumer;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.adapter.consumer.ConsumerMeterReadingRecyclerViewAdapter;
import com.ixrinia.liberty.online.appDTO.ABCSyncAppDTO;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.vo.ABCCodeMobileAppRequest;
import com.ixrinia.sahajdatabase.DBModel.MeterReadingTable;

import java.util.List;

import timber.log.Timber;

public class ConsumerQuickMeterReadingFragment extends Fragment {

    private OnFragmentInteractionListener mListener;
    private RecyclerView meterReadingListRecyclerView;
    private LinearLayout emptyLayout;
    /**
     * Stays null if no user was logged in or the lookup in onCreate threw; syncMeterReading then
     * shows an invalid-request alert instead of syncing.
     */
    private ConsumerAppDTO consumerAppDTO;

    private TextView lastConnectedDeviceText;

    public ConsumerQuickMeterReadingFragment() {
    }

    public static ConsumerQuickMeterReadingFragment newInstance() {
        return new ConsumerQuickMeterReadingFragment();
    }

    /**
     * Rebuilds the layout manager and adapter from the database on each call, so the same method
     * serves the first load and the reload after a successful sync.
     */
    private void refreshRecyclerView() {
        meterReadingListRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Readings are chosen by AppController's active registration id, not by
        // consumerAppDTO.appRegistrationId.
        List<MeterReadingTable> meterReadingList = AppController.GetMeterReadings(AppController.GetActiveAppRegistrationID());

        // A null or empty result hides the list and shows the empty layout.
        if (meterReadingList != null && meterReadingList.size() > 0) {
            meterReadingListRecyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            ConsumerMeterReadingRecyclerViewAdapter adapter = new ConsumerMeterReadingRecyclerViewAdapter(meterReadingList);
            adapter.setListener(new ConsumerMeterReadingRecyclerViewAdapter.OnSyncButtonClickListener() {
                @Override
                public void onSyncButtonClick(MeterReadingTable meterReadingTable) {
                    syncMeterReading(meterReadingTable);
                }
            });
            meterReadingListRecyclerView.setAdapter(adapter);
        } else {
            meterReadingListRecyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    private void setFooterInformation() {
        try {
            String lastConnectedDeviceId = Shared.getLastConnectedDevice();
            lastConnectedDeviceText.setText(lastConnectedDeviceId);
        } catch (Exception e) {
            Shared.dismissProgressMessage(getContext());
            e.printStackTrace();
            Utils.LogException(e);
        }
    }

    private void syncMeterReading(MeterReadingTable meterReadingTable) {
        // Both the consumer session and the tapped reading must be present; otherwise nothing is
        // sent.
        if (consumerAppDTO != null && meterReadingTable != null) {
            ABCCodeMobileAppRequest obj = new ABCCodeMobileAppRequest();
            obj.ServicePointNo = consumerAppDTO.servicePointNumber;
            // Enum.valueOf throws if supplyType does not exactly match a SupplyType constant name,
            // and nothing in this method catches it.
            obj.SupplyType = ApiEnums.SupplyType.valueOf(consumerAppDTO.supplyType);
            // The reading's stored token is sent as the UTRN code.
            obj.UtrnCode = meterReadingTable.getABCToken();
            obj.Remarks = "Synced from app";
            obj.setAppRegistrationID(consumerAppDTO.appRegistrationId);
            obj.setPhoneNo(consumerAppDTO.phoneNo);

            // The outcome arrives through syncMeterReadingSuccessCallback when a response is
            // returned, or syncMeterReadingFailureCallback when the request fails.
            AppController.SyncABC(getActivity(), consumerAppDTO.appUserType, meterReadingTable, null, obj,
                    syncMeterReadingSuccessCallback, syncMeterReadingFailureCallback, false);
        } else {
            Shared.showAlertDialog(getActivity(), getString(R.string.error_invalid_request));
        }
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        try {
            // A null user makes this line throw; the exception is logged and consumerAppDTO stays
            // null.
            AppUserDTO mFullUserDetail = BaseSessionActivity.getLoggedInUserInfo();
            consumerAppDTO = mFullUserDetail.getDefaultConsumerSession();
        }
        catch (Exception e)
        {
            Timber.e(e,"onCreate");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_consumer_quick_meter_reading, container, false);
        emptyLayout = (LinearLayout) view.findViewById(R.id.empty_layout);
        lastConnectedDeviceText = (TextView) view.findViewById(R.id.text_last_connected_device);
        meterReadingListRecyclerView = (RecyclerView) view.findViewById(R.id.meter_reading_recycler_view);

        // Without a logged-in user, neither the footer nor the list is loaded, so the layout's
        // defaults remain.
        if (BaseSessionActivity.getLoggedInUserInfo() != null) {
            setFooterInformation();
            refreshRecyclerView();
        }

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    //region Callbacks

    private final IAnonymousCallback<Void,ABCSyncAppDTO> syncMeterReadingSuccessCallback = new IAnonymousCallback<Void, ABCSyncAppDTO>() {
        @Override
        public Void execute(ABCSyncAppDTO appDTO) {
            // A missing DTO, response or return code ends here silently, with no dialog and no
            // refresh.
            if (appDTO!=null && appDTO.apiResponse!=null && appDTO.apiResponse.getReturnCode()!=null){
                try {
                    Runnable okCallBack = new Runnable() {
                        @Override
                        public void run() {
                            refreshRecyclerView();
                        }
                    };
                    if(appDTO.apiResponse.getReturnCode() == ApiEnums.ReturnCodes.Success){
                        if (appDTO.meterReadingTable!=null){
                            // Status and reason are both set to the Sync string before the row is
                            // saved, so the refreshed list reflects the sync.
                            appDTO.meterReadingTable.setSyncStatus(Enums.SyncStatus.Sync.toString());
                            appDTO.meterReadingTable.setReason(Enums.SyncStatus.Sync.toString());
                            AppController.InsertUpdateMeterReadInformation(appDTO.meterReadingTable);
                        }
                        Shared.showAlertDialog(getContext(), getString(R.string.reading_sync_ok), okCallBack);
                    }
                    else{
                        // A non-success code is turned into a message from XStatusCode; the
                        // reading is not updated and the list is not reloaded.
                        Shared.showAlertDialog(getContext(), Shared.getDescriptionByXStatusCode(getContext(), appDTO.apiResponse.XStatusCode));
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
            return null;
        }
    };

    /**
     * Shows a generic try-again alert and leaves the stored reading and the list unchanged.
     */
    private final Runnable syncMeterReadingFailureCallback = new Runnable() {
        @Override
        public void run() {
            Shared.showAlertDialog(getActivity(), getString(R.string.error_try_again));
        }
    };

    //endregion
}
