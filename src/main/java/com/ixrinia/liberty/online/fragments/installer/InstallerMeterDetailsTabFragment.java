/*
 * Shows one meter's details as a set of tabs and, when the network is available, refreshes that
 * meter's stored record from the server. onCreate reads the default installer session and the
 * meter's local id from the arguments. onCreateView sends the refresh and builds the pager: the
 * meter-details tab always, plus a reissued-token tab when the user holds that permission. The
 * success callback overwrites the locally stored consumer row with the server's answer and saves
 * it, or shows an alert for an error status.
 */
package com.ixrinia.liberty.online.fragments.installer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.gartenix.liberty.online.Utils.Encryption;
import com.google.android.material.tabs.TabLayout;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.adapter.installer.InstallerMeterDetailsPagerAdapter;
import com.ixrinia.liberty.online.appDTO.InstallerAppDTO;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.dto.AppMeterInfoResponse;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.vo.AppMeterInfoRequest;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;

import java.util.List;
import java.util.Objects;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link InstallerMeterDetailsTabFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link InstallerMeterDetailsTabFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class InstallerMeterDetailsTabFragment extends Fragment {
    /**
     * Host activity, cast in onAttach and cleared in onDetach; it receives the screen title.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Stays null when the local id is not positive or the user's menu list is null or empty;
     * onCreateView checks for this before wiring the pager.
     */
    private InstallerMeterDetailsPagerAdapter adapter;
    private TabLayout tabLayout;
    /**
     * Taken from the "local_id" argument; getLong gives 0 when the key is absent, and any value of
     * 0 or below skips both the refresh and the tabs.
     */
    private long mLocalId;
    private InstallerAppDTO mInstallerAppDto;

    /**
     * Row loaded by updateMeterInfo and then changed and saved by updateSuccessCallback; the two
     * share this field.
     */
    private InstallerConsumerInfoTable consumerTableToBeUpdated;

    /**
     * Factory method to create a new instance of this fragment.
     *
     * @return A new instance of fragment InstallerMeterDetailsTabFragment.
     */
    public static InstallerMeterDetailsTabFragment newInstance() {
        return new InstallerMeterDetailsTabFragment();
    }

    public InstallerMeterDetailsTabFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_installer_meter_details_tab,
                container, false);

        if (mListener != null) {
            mListener.onFragmentInteraction(getString(R.string.title_meter_details));
        }

        if(mLocalId > 0) {
            // The refresh is sent before the tabs are built; the tabs themselves receive only the
            // local id.
            updateMeterInfo();
            tabLayout = view.findViewById(R.id.installer_meter_details_tab);
            List<Enums.AppMenu> appMenuList = BaseSessionActivity.getLoggedInUserInfo().getAppMenu();
            if (appMenuList != null && appMenuList.size() > 0) {
                adapter = new InstallerMeterDetailsPagerAdapter(getChildFragmentManager());
                // Example: a user whose menu includes ReissueVendTokenInstallerApp gets two tabs,
                // details and issued tokens; any other non-empty menu gives just the details tab.
                adapter.addFragment(new InstallerMeterDetailFragment(),
                        getString(R.string.title_meter_details), mLocalId);
                if(appMenuList.contains(Enums.AppMenu.ReissueVendTokenInstallerApp))
                    adapter.addFragment(new InstallerReissueVendListFragment(),
                        getString(R.string.title_issued_token), mLocalId);
            }

            ViewPager viewPager = view.findViewById(R.id.installer_meter_details_pager);
            if(adapter != null && adapter.getCount() > 0) {
                viewPager.setAdapter(adapter);
                tabLayout.setupWithViewPager(viewPager);
                setupTabIcons();
            } else {
                // No adapter or no pages: the pager and tab strip are hidden, leaving an empty
                // screen.
                viewPager.setVisibility(View.GONE);
                tabLayout.setVisibility(View.GONE);
            }
        }

        return view;
    }

    /**
     * setupWithViewPager creates one tab per adapter page in the same order, so tab i takes the
     * icon of page i. requireNonNull fails if a tab is missing at an index.
     */
    private void setupTabIcons() {
        int tabTotalCount = tabLayout.getTabCount();
        for (int tabIndex = 0; tabIndex < tabTotalCount; tabIndex++) {
            Objects.requireNonNull(tabLayout.getTabAt(tabIndex))
                    .setIcon(adapter.getIcon(tabIndex));
        }
    }

    private void updateMeterInfo(){
        // Without a network connection no request is sent, and the stored row is left as it is.
        if(mLocalId > 0 && Utils.isNetworkAvailable(getContext())){
            // The row is looked up by the session's registration id together with the local id; if
            // none is found, no request is sent.
            consumerTableToBeUpdated =  AppController
                                        .GetInstallerSpecificConsumerByLocalId(mInstallerAppDto.appRegistrationId,
                                        mLocalId);
            if (consumerTableToBeUpdated != null) {
                AppMeterInfoRequest requestDetails = new AppMeterInfoRequest();
                requestDetails.MeterNo = consumerTableToBeUpdated.getMeterNo();
                requestDetails.SupplyType = ApiEnums.SupplyType
                        .valueOf(consumerTableToBeUpdated.getSupplyType());
                requestDetails.setAppRegistrationID(consumerTableToBeUpdated
                        .getAppRegistrationId());
                requestDetails.setPhoneNo(mInstallerAppDto.phoneNo);
                AppController.GetBasicMeterInfo(getActivity(), requestDetails,
                        updateSuccessCallback, updateFailureCallback);
            }
        }
    }

    /**
     * Field initializers run during construction, so this callback and the failure callback
     * already exist when onCreateView passes them to the request.
     */
    private final IAnonymousCallback<Void, AppMeterInfoResponse> updateSuccessCallback =
        new IAnonymousCallback<Void, AppMeterInfoResponse>() {
            @Override
            public Void execute(AppMeterInfoResponse appMeterInfoResponse) {
                try {
                    if (appMeterInfoResponse != null && appMeterInfoResponse.getReturnCode() != null) {
                        if (appMeterInfoResponse.getReturnCode() ==
                                ApiEnums.ReturnCodes.Success) {
                            if (consumerTableToBeUpdated != null) {
                                // The stored registration id is replaced with the currently active
                                // one, not the one the request was built from.
                                consumerTableToBeUpdated.setAppRegistrationId(AppController
                                        .GetActiveAppRegistrationID());
                                consumerTableToBeUpdated.setMeterNo(appMeterInfoResponse.MeterNo);
                                consumerTableToBeUpdated.setMeterProtocol(
                                        appMeterInfoResponse.MeterProtocol.getValue());
                                consumerTableToBeUpdated.setSupplyType(appMeterInfoResponse.SupplyType.getValue());
                                // The service point number and BLE keys are encrypted before
                                // storing; null or empty BLE keys are stored as null.
                                consumerTableToBeUpdated.setServicePointNumber(new Encryption().encrypt(appMeterInfoResponse
                                        .ServicePointNo));
                                consumerTableToBeUpdated.setBleKey(Shared.isNullOrEmpty(appMeterInfoResponse.BLEKeys) ? null : new Encryption().encrypt(appMeterInfoResponse.BLEKeys));
                                consumerTableToBeUpdated.setMeterStatus(appMeterInfoResponse
                                        .MeterStatus.getValue());
                                // A response without a Bluetooth protocol is stored as None.
                                if (appMeterInfoResponse.BluetoothProtocol != null) {
                                    consumerTableToBeUpdated.setBluetoothProtocol(appMeterInfoResponse
                                            .BluetoothProtocol.getValue());
                                } else {
                                    consumerTableToBeUpdated.setBluetoothProtocol(
                                            ApiEnums.BluetoothProtocol.None.getValue());
                                }

                                consumerTableToBeUpdated.setIsMeterInfoCalled(true);
                                consumerTableToBeUpdated.setLocalId(mLocalId);
                                consumerTableToBeUpdated.setDetailsFetchedOn(Utils.getCurrentDate());
                                // The balance and its timestamp are set back to their own current
                                // values, so a meter-info refresh never changes the stored
                                // balance.
                                consumerTableToBeUpdated.setAccountBalance(consumerTableToBeUpdated
                                        .getAccountBalance());
                                consumerTableToBeUpdated.setAccountBalanceUpdatedOn(
                                        consumerTableToBeUpdated.getAccountBalanceUpdatedOn());

                                AppController.UpdateInstallerConsumerInfo(consumerTableToBeUpdated);
                            }
                        } else {
                            // A non-success return code shows the description mapped from the
                            // response's XStatusCode.
                            Shared.showAlertDialog(getContext(), Shared.getDescriptionByXStatusCode(
                                        getContext(), appMeterInfoResponse.XStatusCode));
                        }
                    } else if (appMeterInfoResponse == null) {
                        // A null response gets the generic fetch-error message.
                        Shared.showAlertDialog(getContext(), getString(R.string.fetch_metre_info_error));
                    } else {
                        // A response that is present but has no return code falls back to its
                        // XStatusCode description.
                        Shared.showAlertDialog(getContext(), Shared.getDescriptionByXStatusCode(
                                    getContext(), Objects.requireNonNull(appMeterInfoResponse).XStatusCode));
                    }
                } catch (Exception e) {
                    // Exceptions are printed and swallowed, so the progress message below is still
                    // dismissed.
                    e.printStackTrace();
                }

                // Runs after every branch of this callback, including when an exception was
                // caught.
                Shared.dismissProgressMessage(getContext());
                return null;
            }
        };

    /**
     * On request failure, only an alert with the generic fetch-error message is shown.
     */
    private final Runnable updateFailureCallback =
        new Runnable() {
            @Override
            public void run() {
                try {
                    Shared.showAlertDialog(getContext(), getString(R.string.fetch_metre_info_error));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener makes attach fail with a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String title);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Forwards an arbitrary title to the host, if one is attached.
     */
    public void onButtonPressed(String title) {
        if (mListener != null) {
            mListener.onFragmentInteraction(title);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The installer session supplies the registration id and phone number that updateMeterInfo
        // uses.
        mInstallerAppDto = BaseSessionActivity.getLoggedInUserInfo().getDefaultInstallerSession();
        if (getArguments() != null) {
            mLocalId = getArguments().getLong("local_id");
        }
    }
}
