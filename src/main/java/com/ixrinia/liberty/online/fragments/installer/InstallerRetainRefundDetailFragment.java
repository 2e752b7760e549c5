/*
 * Shows one installer consumer's meter details above a tabbed pager of retain-token and
 * refund-token screens. onCreate reads the installer session and the "local_id" argument.
 * onCreateView uses that id to load the consumer record, fills the header views, tints the tab bar
 * by supply type, and adds only the tabs the logged-in user's menu allows. The host context must
 * implement OnFragmentInteractionListener, which onAttach enforces before the view is built, and
 * it receives the screen title.
 */
package com.ixrinia.liberty.online.fragments.installer;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.adapter.installer.InstallerRetainRefundPagerAdapter;
import com.ixrinia.liberty.online.appDTO.InstallerAppDTO;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;

import java.util.List;
import java.util.Objects;

/**
 * Everything past inflation depends on a positive local id being passed in the arguments bundle.
 */
public class InstallerRetainRefundDetailFragment extends Fragment {

    private OnFragmentInteractionListener mListener;

    private InstallerAppDTO mInstallerAppDto;
    /**
     * Stays 0 when there are no arguments or no "local_id" key, because getLong defaults to 0;
     * onCreateView then returns the bare layout.
     */
    private long mLocalId;

    private TextView textServicePointNumber;
    private TextView textSupplyType;
    private TextView textMeterNo;
    private TextView textMeterState;

    private ImageView ivSupplyType;

    public InstallerRetainRefundDetailFragment() {
        // Required empty public constructor
    }


    /**
     * Sets no arguments, so the caller must supply a bundle with "local_id" or the detail view
     * stays empty.
     */
    public static InstallerRetainRefundDetailFragment newInstance() {
        InstallerRetainRefundDetailFragment fragment = new InstallerRetainRefundDetailFragment();
        return fragment;
    }

    private TabLayout tabLayout;
    private InstallerRetainRefundPagerAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read here and read again in onCreateView if it is still null by then.
        mInstallerAppDto = BaseSessionActivity.getLoggedInUserInfo().getDefaultInstallerSession();
        if (getArguments() != null) {
            mLocalId = getArguments().getLong("local_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_installer_retain_refund_detail, container, false);

        if (mListener != null) {
            mListener.onFragmentInteraction(getString(R.string.title_retain_refund_flow));
        }

        // With no positive id, the header views, tab layout and adapter stay unset and the layout
        // is returned as inflated.
        if (mLocalId > 0) {
            if (mInstallerAppDto == null) {
                mInstallerAppDto = BaseSessionActivity.getLoggedInUserInfo().getDefaultInstallerSession();
            }
            // The lookup may return null; the display method and the theme call below both check
            // for that.
            InstallerConsumerInfoTable consumerInfo = AppController.GetInstallerSpecificConsumerByLocalId(AppController.GetActiveAppRegistrationID(), mLocalId);

            textServicePointNumber = (TextView) view.findViewById(R.id.text_view_service_point_no);
            textSupplyType = (TextView) view.findViewById(R.id.text_view_supply_type);
            textMeterNo = (TextView) view.findViewById(R.id.text_view_meter_no);
            textMeterState = (TextView) view.findViewById(R.id.text_view_meter_status);
            ivSupplyType = (ImageView) view.findViewById(R.id.image_view_supply_type);

            displayConsumerMeterInformation(consumerInfo);

            tabLayout = (TabLayout) view.findViewById(R.id.retain_refund_tab);

            if (consumerInfo != null) {
                // valueOf requires the stored supply type string to match a SupplyType constant
                // name exactly.
                setColorTheme(ApiEnums.SupplyType.valueOf(consumerInfo.getSupplyType()));
            }

            List<Enums.AppMenu> appMenu = BaseSessionActivity.getLoggedInUserInfo().getAppMenu();
            if (appMenu != null && appMenu.size() > 0) {
                // Created only when the menu is non-empty; otherwise adapter stays null and the
                // pager is hidden below.
                adapter = new InstallerRetainRefundPagerAdapter(getChildFragmentManager());

                // Check if retain token menu is present, then show retain token tab
                if (appMenu.contains(Enums.AppMenu.RetainCreditTransactionHistory)) {
                    // Every tab receives the same local id, so all pages work on the consumer
                    // shown in the header.
                    adapter.addFragment(new InstallerRetainTokenFragment(), getString(R.string.title_retain_token), mLocalId);
                }
                // Check if refund token menu is present, then show refund token
                if (appMenu.contains(Enums.AppMenu.RefundCodeTransactionHistory) || appMenu.contains(Enums.AppMenu.ProcessRefund)) {
                    adapter.addFragment(new InstallerRefundTokenFragment(), getString(R.string.title_refund_token), mLocalId);
                }
            }

            ViewPager viewPager = (ViewPager) view.findViewById(R.id.retain_refund_pager);
            // For example, a menu holding only ProcessRefund yields a count of 1, so the pager
            // shows a single refund tab.
            if (adapter != null && adapter.getCount() > 0) {
                viewPager.setAdapter(adapter);
                tabLayout.setupWithViewPager(viewPager);
                // Runs after setupWithViewPager, because that call creates the tabs this method
                // titles.
                setupTabText();
            } else {
                // Hide the view pager if there is no menu option
                viewPager.setVisibility(View.GONE);
                tabLayout.setVisibility(View.GONE);
            }
        }

        return view;
    }

    /**
     * Only Electricity and Gas have a color; any other type returns before a listener is added, so
     * the tab bar keeps its layout color.
     */
    private void setColorTheme(ApiEnums.SupplyType supplyType) {
        if (supplyType != null) {
            try {
                String colorCode = "";
                switch (supplyType) {
                    case Electricity:
                        colorCode = "#4B8EAB";
                        break;
                    case Gas:
                        colorCode = "#DEAE2A";
                        break;
                    default:
                        return;
                }
                int color = Color.parseColor(colorCode);
                setupTabColor(color);
            } catch (Exception e) {
            }
        }
    }

    /**
     * The color is applied in onTabSelected, so the tab bar takes it when a tab becomes selected
     * rather than at registration time.
     */
    private void setupTabColor(final int color) {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tabLayout.setBackgroundColor(color);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void setupTabText() {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            // The loop bound keeps the index within getTabCount, so getTabAt returns a tab and
            // requireNonNull does not throw in this loop.
            Objects.requireNonNull(tabLayout.getTabAt(i)).setText(adapter.getPageTitle(i));
        }
    }

    /**
     * The meter number is always set for a non-null record, while the status and service point are
     * set only when present. Electricity, Gas and Heat each show an icon; other types leave the
     * icon as the layout defines it.
     */
    private void displayConsumerMeterInformation(InstallerConsumerInfoTable consumerInfo) {
        if (consumerInfo != null) {
            String meterNo = consumerInfo.getMeterNo();
            textMeterNo.setText(meterNo);

            if (consumerInfo.getMeterStatus() != null) {
                // The status string becomes an enum constant and then its name, and that name is
                // the key for the shared description lookup together with the enum's simple class
                // name.
                textMeterState.setText(Shared.getDescriptionByEnum(ApiEnums.DeviceStatus.class.getSimpleName(), ApiEnums.DeviceStatus.valueOf(consumerInfo.getMeterStatus()).name()));
            }

            if (consumerInfo.getServicePointNumber() != null) {
                String servicePointNumber = consumerInfo.getServicePointNumber();
                textServicePointNumber.setText(servicePointNumber);
            }

            // Heat gets an icon here but no tab color in setColorTheme.
            ApiEnums.SupplyType supplyType = ApiEnums.SupplyType.valueOf(consumerInfo.getSupplyType());
            textSupplyType.setText(supplyType.toString());
            switch (supplyType) {
                case Electricity:
                    ivSupplyType.setVisibility(View.VISIBLE);
                    ivSupplyType.setImageResource(R.drawable.ic_ux_e_color);
                    break;
                case Gas:
                    ivSupplyType.setVisibility(View.VISIBLE);
                    ivSupplyType.setImageResource(R.drawable.ic_ux_g_color);
                    break;
                case Heat:
                    ivSupplyType.setVisibility(View.VISIBLE);
                    ivSupplyType.setImageResource(R.drawable.ic_heat);
                    break;
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before onCreateView, so the title callback there sees the listener set
        // here.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            // A host without the interface fails here at attach time instead of later.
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

    /**
     * Forwards any title to the host, and does nothing while detached.
     */
    public void onButtonPressed(String title) {
        if (mListener != null) {
            mListener.onFragmentInteraction(title);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so no callback reaches the host after detach.
        mListener = null;
    }
}
