/*
 * Hosts the in-home display tabs and a refresh flow that reads the meter over BLE. onCreateView
 * builds a pager of tab fragments, adding extra tabs from the user's app menu and version, and
 * opens the tab named by the "TARGET_FRAGMENT_ID" argument. It also loads the last saved reading
 * into the static meterDataRes, which is exposed by getMeterDataRes. Tapping refresh shows a
 * progress message and, one second later, starts a BLE scan. bleScanCallback then gets a
 * CommunicationHelper for the found device, and readMeter reads all data, saves it, reports the
 * reading status and replaces this fragment with a new instance so every tab reloads. The host
 * activity must implement OnFragmentInteractionListener, which receives the screen title.
 */
package com.ixrinia.liberty.online.fragments.ihd;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.adapter.ihd.IHDPagerAdapter;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.BLEScanResponse;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.appDTO.ihd.MeterDataRes;
import com.ixrinia.liberty.online.common.Common;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.commsLibrary.CommunicationHelper;
import com.ixrinia.liberty.online.commsLibrary.interfaces.ICommunicationCallback;
import com.ixrinia.liberty.online.commsLibrary.interfaces.IResponseCallback;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.IHDMasterMeterData;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DLMSReadType;
import com.ixrinia.liberty.online.communication.ble.BLEInitializer;
import com.ixrinia.liberty.online.communication.ble.advertiser.AdvertisingType;
import com.ixrinia.liberty.online.fragments.consumer.ConsumerLoadLimitConfigurationFragment;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

public class DashboardIHDFragment extends Fragment {
    /**
     * Static, so the reading outlives the fragment instance that relaunchIHDDashboard replaces and
     * is shared with every caller of getMeterDataRes.
     */
    private static MeterDataRes meterDataRes;
    private OnFragmentInteractionListener mListener;
    private IHDPagerAdapter adapter;
    private ConsumerAppDTO mConsumerAppDTO;
    private TabLayout tabLayout;
    /**
     * Set by connectAndReadData on each refresh; the cancel action in bleScanCallback checks it
     * for null before stopping the scan.
     */
    private BLEInitializer bleInitializer = null;
    /**
     * Scan callback. OnNotify turns scan messages into progress dialogs or alerts, and
     * OnResponseReceived connects to the device the scan found.
     */
    private final IResponseCallback bleScanCallback = new IResponseCallback() {
        @Override
        public void OnNotify(String message, boolean isProgress, boolean cancellable) {
            if (!Shared.isNullOrEmpty(message)) {
                if (isProgress) {
                    // The authentication message gets its own Runnable, which dismisses the
                    // dialog, clears Common.is_Gatt_connected and shows the retry progress message
                    // in its place.
                    if (message.equals(getString(R.string.progress_authenticating_ble_meter))) {
                        Shared.showProgressMessage(getContext(), message, getString(R.string.cancel), null, false, new Runnable() {
                            @Override
                            public void run() {
                                Shared.dismissProgressMessage(getContext());
                                Common.is_Gatt_connected = false;
                                Shared.showProgressMessage(getContext(), getString(R.string.progress_authenticating_ble_meter_retry), false);
                            }
                        }, null, false);
                    } else {
                        // The cancel label is given only when the step is cancellable; its
                        // Runnable dismisses the dialog and force-stops the scan.
                        String cancelText = cancellable ? getString(R.string.cancel) : null;
                        Shared.showProgressMessage(getContext(), message, null, cancelText, false, null, new Runnable() {
                            @Override
                            public void run() {
                                Shared.dismissProgressMessage(getContext());
                                if (bleInitializer != null)
                                    bleInitializer.forceStopScan();
                            }
                        }, false);
                    }
                } else {
                    Shared.showAlertDialog(getContext(), message);
                }
            }
        }

        @Override
        public void OnResponseReceived(Object object) {
            try {
                // The result is cast to BLEScanResponse; a wrong type, or a missing logged-in user
                // or session, lands in the catch and shows the generic try-again alert.
                BLEScanResponse response = (BLEScanResponse) object;
                ConsumerAppDTO consumerSession = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();
                // This second callback shows connection progress, and once a non-null
                // CommunicationHelper arrives it reads the meter with the same session.
                Common.GetCommunicationHelper(response.device, getContext(), consumerSession.appRequestId, consumerSession.encryptedBleKey, consumerSession.bluetoothProtocol, 0, getActivity(), new IResponseCallback() {
                    @Override
                    public void OnNotify(String message, boolean isProgress, boolean cancellable) {
                        if (!Shared.isNullOrEmpty(message)) {
                            if (isProgress) {
                                Shared.showProgressMessage(getContext(), message, cancellable);
                            } else {
                                Shared.showAlertDialog(getContext(), message);
                            }
                        }
                    }

                    @Override
                    public void OnResponseReceived(Object object) {
                        if (object != null) {
                            CommunicationHelper helperObject = (CommunicationHelper) object;
                            readMeter(helperObject, consumerSession);
                        }
                    }
                }, response.isIHD);
            } catch (Exception e) {
                e.printStackTrace();
                Shared.showAlertDialog(getContext(), getContext().getString(R.string.error_try_again));
            }
        }
    };

    public DashboardIHDFragment() {
    }

    /**
     * BLE scan and start reading the data
     */
    private void connectAndReadData() {
        // A new BLEInitializer is built on each refresh for the IHD advertising type and the
        // session's meter number. supplyType must be the name of an ApiEnums.SupplyType constant,
        // or valueOf throws IllegalArgumentException.
        ConsumerAppDTO consumerSession = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();
        bleInitializer = new BLEInitializer(AdvertisingType.IHD, consumerSession.meterNo, getActivity(), this, bleScanCallback, ApiEnums.SupplyType.valueOf(consumerSession.supplyType));
        bleInitializer.init();
    }

    public static MeterDataRes getMeterDataRes() {
        return meterDataRes;
    }

    private void getMeterReadingFromAppDb() {
        try {
            if (mConsumerAppDTO != null) {
                // Any exception is printed and swallowed, which leaves meterDataRes at its
                // previous value; with no session, nothing is loaded.
                meterDataRes = Shared.getMeterReadingFromAppDb(mConsumerAppDTO.appRegistrationId);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static DashboardIHDFragment newInstance() {
        return new DashboardIHDFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the listener fails straight away with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    public void onButtonPressed(String title) {
        if (mListener != null) {
            mListener.onFragmentInteraction(title);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // To show options menu in Dash board
        setHasOptionsMenu(true);

        // The session is read once per instance; because relaunchIHDDashboard creates a new
        // instance, each relaunch reads the current default session again.
        AppUserDTO appUserInfo = BaseSessionActivity.getLoggedInUserInfo();
        if (appUserInfo != null) {
            mConsumerAppDTO = appUserInfo.getDefaultConsumerSession();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dashboard_ihd, container, false);

        if (mListener != null) {
            // Tells the host to show the IHD screen title.
            mListener.onFragmentInteraction(getString(R.string.title_ihd));
        }
        tabLayout = view.findViewById(R.id.ihd_tab);
        ImageButton imageButtonRefresh = view.findViewById(R.id.button_detail_refresh);
        // The child fragment manager makes this fragment own the tab fragments. The order of
        // addFragment sets the page indices used by the switch below: 0 alerts, 1 info, 2 history,
        // 3 tokens, then the optional tabs.
        adapter = new IHDPagerAdapter(getChildFragmentManager());
        adapter.addFragment(AlertInfoIHDFragment.newInstance(), getString(R.string.tab_alerts));
        adapter.addFragment(AccountInfoIHDFragment.newInstance(), getString(R.string.tab_info));
        adapter.addFragment(UTRNHistoryIHDFragment.newInstance(), getString(R.string.tab_history));
        adapter.addFragment(MeterGeneratedUtrnIHDFragment.newInstance(), getString(R.string.tab_tokens));
        List<Enums.AppMenu> localAppVersionStringList = BaseSessionActivity.getLoggedInUserInfo().getAppMenu();
        // The load-configuration tab needs both the ReduceLoadLimit menu and app version 1; each
        // optional tab switches the tab strip to scrollable mode.
        if (localAppVersionStringList != null
                && localAppVersionStringList.contains(Enums.AppMenu.ReduceLoadLimit)
                && BaseSessionActivity.getLoggedInUserInfo().getAppVersion() == 1) {
            adapter.addFragment(ConsumerLoadLimitConfigurationFragment.newInstance(), "Load Configuration");
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }
        if (BaseSessionActivity.getLoggedInUserInfo().getAppMenu().contains(Enums.AppMenu.AppDeveloperMenu)) {
            // The HAN tab is added after the load-configuration tab, when that tab is present.
            adapter.addFragment(new HanIHDFragment(), getString(R.string.tab_han));
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }


        ViewPager viewPager = view.findViewById(R.id.ihd_pager);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        if (getArguments() != null && getArguments().getString("TARGET_FRAGMENT_ID") != null) {
            // Maps the argument name to a page index; an unknown name makes valueOf throw. HANInfo
            // selects index 4, the fifth tab added, which is the HAN tab only when the
            // load-configuration tab was not added.
            Enums.IHDFragmentType targerFragment = Enums.IHDFragmentType.valueOf(getArguments().getString("TARGET_FRAGMENT_ID"));
            switch (targerFragment) {
                case AccountInfo:
                    viewPager.setCurrentItem(1);
                    break;
                case AlertInfo:
                    viewPager.setCurrentItem(0);
                    break;
                case MeterGeneratedUTRNInfo:
                    viewPager.setCurrentItem(3);
                    break;
                case UTRNHistoryInfo:
                    viewPager.setCurrentItem(2);
                    break;
                case HANInfo:
                    viewPager.setCurrentItem(4);
                    break;
                default:
                    break;
            }
        }
        imageButtonRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress message appears at once, and the scan starts 1000 ms later on a
                // Handler bound to the current thread's looper.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        connectAndReadData();
                    }
                }, 1000);
                Shared.showProgressMessage(getContext(), getString(R.string.progress_initialize_channel));
            }
        });
        // Copies each page title from the adapter onto its tab after the pager has been linked.
        setupTabText();
        // Runs on every view creation, including after a relaunch that follows a read, so
        // meterDataRes picks up the newly saved reading.
        getMeterReadingFromAppDb();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * @param meterToCommunicate CommunicationHelper used to read the meter
     */
    private void readMeter(CommunicationHelper meterToCommunicate, ConsumerAppDTO consumerSession) {
        // Reads everything (DLMSReadType.All); each log message is written to Timber and also
        // shown as the current progress text.
        meterToCommunicate.ReadMeter(DLMSReadType.All, new ICommunicationCallback() {
            @Override
            public void log(String message) {
                Timber.v(message);
                Shared.showProgressMessage(getContext(), message);
            }

            @Override
            public void onError(Enums.CommunicationErrorCodes errorCode, String customMessage) {
                // Nothing to show once the user has left the dashboard.
                if (getActivity() == null) {
                    return;
                }
                // The error code and custom message are turned into one user-facing text.
                String messageToShow = Shared.getCommunicationErrorMessage(getContext(), errorCode, customMessage);
                Shared.displayErrorPrompt(getContext(), messageToShow);
            }

            @Override
            public void onSuccess(Object meterDataObject) {
                if (meterDataObject != null) {
                    IHDMasterMeterData data = (IHDMasterMeterData) meterDataObject;
                    // The reading is saved before the activity check, so it is kept even when the
                    // user has left.
                    Shared.saveIHDData(data, consumerSession.appRegistrationId, consumerSession.appUserType, 0, consumerSession.meterNo);
                    // The user may have left the dashboard while the meter was read: the reading
                    // stays saved, and there is no screen to tell or relaunch.
                    if (getActivity() == null) {
                        return;
                    }
                    Shared.dismissProgressMessage(getContext());
                    // The reading status picks the prompt. Any other status shows no prompt, but
                    // the dashboard is still relaunched.
                    if (data.ReadingStatus == Enums.IHDReadingStatus.Success) {
                        Shared.displaySuccessPrompt(getContext(), getString(R.string.reading_success));
                    } else if (data.ReadingStatus == Enums.IHDReadingStatus.PartiallyRead) {
                        Shared.displaySuccessPrompt(getContext(), getString(R.string.partial_reading_success));
                    } else if (data.ReadingStatus == Enums.IHDReadingStatus.Failure) {
                        Shared.displayErrorPrompt(getContext(), getString(R.string.reading_failure));
                    }
                    relaunchIHDDashboard();

                }
            }
        });
    }

    private void relaunchIHDDashboard() {
        // requireNonNull throws if the fragment is detached, which is why onSuccess checks
        // getActivity first.
        FragmentActivity activity = Objects.requireNonNull(getActivity());
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        // Replacing the content of online_container with a new instance reruns onCreate and
        // onCreateView, rebuilding every tab from the saved data.
        fragmentTransaction.replace(R.id.online_container, DashboardIHDFragment.newInstance());
        // Lets the commit go ahead even after the activity's state has been saved, when a plain
        // commit would throw.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Setting the Dashboard tabs name
     */
    private void setupTabText() {
        int tabCount = tabLayout.getTabCount();
        for (int i = 0; i < tabCount; i++) {
            // A missing tab at an index would throw here via requireNonNull.
            Objects.requireNonNull(tabLayout.getTabAt(i)).setText(adapter.getPageTitle(i));
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String title);
    }

    /**
     * Gson adapter that writes byte arrays as single-line Base64 strings (NO_WRAP) and reads them
     * back; input that is not valid Base64 makes Base64.decode throw IllegalArgumentException.
     */
    public static class ByteArrayToBase64TypeAdapter implements JsonSerializer<byte[]>, JsonDeserializer<byte[]> {
        @Override
        public byte[] deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return Base64.decode(json.getAsString(), Base64.NO_WRAP);
        }

        @Override
        public JsonElement serialize(byte[] src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(Base64.encodeToString(src, Base64.NO_WRAP));
        }
    }
}
