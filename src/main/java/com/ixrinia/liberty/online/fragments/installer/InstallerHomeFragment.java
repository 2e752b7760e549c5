/*
 * Builds the installer's home dashboard: a grid of cards, each of which opens another installer
 * screen when tapped. onCreate captures the logged-in user, and onCreateView fills the header and
 * looks up the cards, but only for an Installer user with a default installer session. It then
 * calls showHideMenu, setListeners and setNotificationCount in that order. showHideMenu hides each
 * card the user's app-menu permissions do not grant, and collapses a row when neither of its cards
 * is visible. setNotificationCount reads the card visibility that showHideMenu leaves behind,
 * which is why it runs after it.
 */
package com.ixrinia.liberty.online.fragments.installer;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.InstallerAppDTO;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.sahajdatabase.DBModel.NotificationTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link InstallerHomeFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link InstallerHomeFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class InstallerHomeFragment extends Fragment {
    /**
     * Host activity, cast in onAttach and cleared in onDetach; it receives the screen title.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * The cards are looked up only inside the installer branch of onCreateView, so they stay null
     * for any other user, which is why setListeners checks each one.
     */
    private CardView cvInstallation;
    private CardView cvMeterList;
    private CardView cvEnterToken;
    private CardView cvSupplyControl;
    private CardView cvRetainRefund;
    private CardView cvDecomToken;
    private CardView cvNotifications;
    private CardView cvHistory;
    private CardView cvMeterReset;
    private CardView cvBTCube;

    /**
     * Row containers, each holding two cards; showHideMenu sets a row to GONE only when neither of
     * its cards is visible.
     */
    private LinearLayout llSupplyControlAndRetainRefund;
    private LinearLayout llMeterRemovalAndNotifications;
    private LinearLayout llMeterReset;

    /**
     * Unread-notification badge, found in the same installer branch as the cards.
     */
    private TextView notificationCountTextView;
    /**
     * Menu permissions of the logged-in user, null until showHideMenu runs; both getVisibility
     * helpers assume it is non-null and are only called after that check.
     */
    private List<Enums.AppMenu> appMenuList = null;

    /**
     * Self-reference set in onCreate, used inside the anonymous click listeners to reach the host
     * activity.
     */
    private InstallerHomeFragment installerHomeFragment;
    private AppUserDTO appUserDTO;

    /**
     * Factory method to create a new instance of this fragment.
     *
     * @return A new instance of fragment InstallerHomeFragment.
     */
    public static InstallerHomeFragment newInstance() {
        return new InstallerHomeFragment();
    }

    public InstallerHomeFragment() {
        // Required empty public constructor
    }

    /**
     * Returns INVISIBLE rather than GONE, so a hidden card still takes up its space and its row
     * partner keeps its position.
     */
    private int getVisibility(Enums.AppMenu menu)
    {
        return appMenuList.contains(menu) ? View.VISIBLE : View.INVISIBLE;
    }

    /**
     * Visible if the user has any one of the given menus, otherwise GONE; an empty list always
     * gives GONE.
     */
    private int getVisibility(List<Enums.AppMenu> menuList)
    {
        for(Enums.AppMenu appMenu1:menuList){
            if (appMenuList.contains(appMenu1)){
                return View.VISIBLE;
            }
        }
        return View.GONE;
    }

    /**
     * Every card swaps installer_container for its target fragment under the tag "dialog" and adds
     * the swap to the back stack as "installer_b", so Back returns to this dashboard.
     */
    private void setListeners(){

        if (cvInstallation != null) {
            cvInstallation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Throws a NullPointerException if the click arrives after the fragment has
                    // been detached from its activity.
                    Objects.requireNonNull(installerHomeFragment.getActivity())
                            .getSupportFragmentManager().beginTransaction()
                            .replace(R.id.installer_container, new SearchInstallationFragment(), "dialog")
                            .addToBackStack("installer_b")
                            .commit();
                }
            });
        }

        if (cvMeterList != null) {
            cvMeterList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Meter list, supply control, retain/refund and meter reset all open the same
                    // list fragment with a null first argument; only the task value changes what
                    // the list is for.
                    Objects.requireNonNull(installerHomeFragment.getActivity())
                            .getSupportFragmentManager().beginTransaction()
                            .replace(R.id.installer_container, InstallerMeterListFragment
                                            .newInstance(null, Enums.InstallerSecondaryTask.SearchMeter)
                                    , "dialog")
                            .addToBackStack("installer_b")
                            .commit();
                }
            });
        }
        
        if (cvEnterToken != null) {
            cvEnterToken.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Objects.requireNonNull(installerHomeFragment.getActivity())
                            .getSupportFragmentManager().beginTransaction()
                            .replace(R.id.installer_container, new InstallerEnterTokenFragment(), "dialog")
                            .addToBackStack("installer_b")
                            .commit();
                }
            });
        }

        if (cvHistory != null) {
            cvHistory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Objects.requireNonNull(installerHomeFragment.getActivity())
                            .getSupportFragmentManager().beginTransaction()
                            .replace(R.id.installer_container, new InstallationHistoryFragment(), "dialog")
                            .addToBackStack("installer_b")
                            .commit();
                }
            });
        }

        if (cvRetainRefund != null) {
            cvRetainRefund.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Objects.requireNonNull(installerHomeFragment.getActivity())
                            .getSupportFragmentManager().beginTransaction()
                            .replace(R.id.installer_container, InstallerMeterListFragment
                                            .newInstance(null, Enums.InstallerSecondaryTask.RetainRefund),
                                    "dialog")
                            .addToBackStack("installer_b")
                            .commit();
                }
            });
        }

        if (cvSupplyControl != null) {
            cvSupplyControl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Objects.requireNonNull(installerHomeFragment.getActivity())
                            .getSupportFragmentManager().beginTransaction()
                            .replace(R.id.installer_container, InstallerMeterListFragment
                                            .newInstance(null, Enums.InstallerSecondaryTask.SupplyControl),
                                    "dialog")
                            .addToBackStack("installer_b")
                            .commit();
                }
            });
        }

        if (cvDecomToken != null) {
            cvDecomToken.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Objects.requireNonNull(installerHomeFragment.getActivity())
                            .getSupportFragmentManager().beginTransaction()
                            .replace(R.id.installer_container, new InstallerGetDecommissionTokenFragment(), "dialog")
                            .addToBackStack("installer_b")
                            .commit();
                }
            });
        }

        if (cvNotifications != null) {
            cvNotifications.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Objects.requireNonNull(installerHomeFragment.getActivity())
                            .getSupportFragmentManager().beginTransaction()
                            .replace(R.id.installer_container, new InstallerNotificationFragment(), "dialog")
                            .addToBackStack("installer_b")
                            .commit();
                }
            });
        }

        if (cvMeterReset != null) {
            cvMeterReset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Objects.requireNonNull(installerHomeFragment.getActivity())
                            .getSupportFragmentManager().beginTransaction()
                            .replace(R.id.installer_container, InstallerMeterListFragment
                                            .newInstance(null, Enums.InstallerSecondaryTask.MeterReset),
                                    "dialog")
                            .addToBackStack("installer_b")
                            .commit();
                }
            });
        }

        if (cvBTCube != null) {
            cvBTCube.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Objects.requireNonNull(installerHomeFragment.getActivity())
                            .getSupportFragmentManager().beginTransaction()
                            .replace(R.id.installer_container, new InstallerAddBTCubeFragment(), "dialog")
                            .addToBackStack("installer_b")
                            .commit();
                }
            });
        }
    }

    /**
     * Does nothing unless the notifications card is visible, so it relies on showHideMenu having
     * set that card's visibility first.
     */
    private void setNotificationCount(){
        if (cvNotifications != null && cvNotifications.getVisibility() == View.VISIBLE) {
            List<NotificationTable> notifications = AppController.GetNotifications();
            if (notifications != null && notifications.size() > 0) {
                notificationCountTextView.setVisibility(View.VISIBLE);
                // Locale.ENGLISH keeps the digits ASCII whatever the device locale; three stored
                // notifications show as "3".
                notificationCountTextView.setText(String.format(Locale.ENGLISH, "%d",
                        notifications.size()));
            } else {
                // A null or empty notification list hides the badge entirely.
                notificationCountTextView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The meter list and history cards are never touched here and keep their layout visibility;
     * when the user has no menu list, no card or row is changed at all.
     */
    private void showHideMenu()
    {
        // Reads the permissions again from the session instead of using the appUserDTO captured in
        // onCreate.
        appMenuList = BaseSessionActivity.getLoggedInUserInfo().getAppMenu();
        if (appMenuList != null) {
            // A row is hidden only when none of its cards is visible
            boolean first;
            boolean second;
            boolean fourth;
            int visibility;

            visibility = getVisibility(Enums.AppMenu.ViewInstallationJobsOnMobileApp);
            cvInstallation.setVisibility(visibility);

            visibility = getVisibility(Enums.AppMenu.OfflineRecharge);
            cvEnterToken.setVisibility(visibility);

            //First Row
            visibility = getVisibility(Enums.AppMenu.SupplyControlTransactionHistory);

            // The retain/refund card is shown when any one of these three menus is granted.
            List<Enums.AppMenu> list = Arrays.asList(
                    Enums.AppMenu.RetainCreditTransactionHistory,
                    Enums.AppMenu.RefundCodeTransactionHistory,
                    Enums.AppMenu.ProcessRefund);

            int visibility1 = getVisibility(new ArrayList<>(list));
            // Example: with only ProcessRefund granted, supply control is INVISIBLE and
            // retain/refund is VISIBLE, so first is false and the row stays. With none of the four
            // menus, the values are INVISIBLE and GONE, so the row becomes GONE.
            first = visibility != View.VISIBLE && visibility1 != View.VISIBLE;
            cvSupplyControl.setVisibility(visibility);
            cvRetainRefund.setVisibility(visibility1);
            if(first)
                llSupplyControlAndRetainRefund.setVisibility(View.GONE);

            //Second Row
            visibility = getVisibility(Enums.AppMenu.MeterReplacementOnMobileApp);

            visibility1 = getVisibility(Enums.AppMenu.AppNotifications);
            // Same rule as the first row: the row collapses only when both decommission-token and
            // notifications are not visible.
            second = visibility != View.VISIBLE && visibility1 != View.VISIBLE;
            cvDecomToken.setVisibility(visibility);
            cvNotifications.setVisibility(visibility1);
            if(second)
                llMeterRemovalAndNotifications.setVisibility(View.GONE);

            //Fourth Row
            visibility = getVisibility(Enums.AppMenu.MeterResetTransactionHistory);

            visibility1 = getVisibility(Enums.AppMenu.FTAManagement);
            // Meter reset is gated on MeterResetTransactionHistory and the BT cube card on
            // FTAManagement.
            fourth  = visibility != View.VISIBLE && visibility1 != View.VISIBLE;

            cvMeterReset.setVisibility(visibility);
            cvBTCube.setVisibility(visibility1);
            if(fourth)
                llMeterReset.setVisibility(View.GONE);
        }
    }

    /**
     * The header, cards, listeners and badge are set up only for an Installer user with a default
     * installer session. Otherwise the inflated layout is returned as it is, and the progress
     * message is not dismissed here.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_installer_home, container, false);

        // onAttach runs before onCreateView, so the host normally receives the home title here.
        if (mListener != null) {
            mListener.onFragmentInteraction(getString(R.string.title_home));
        }

        llSupplyControlAndRetainRefund = view.findViewById(R.id.installer_dashboard_row_2a);
        llMeterRemovalAndNotifications = view.findViewById(R.id.installer_dashboard_row_3);
        llMeterReset = view.findViewById(R.id.installer_dashboard_row_4);

        if (appUserDTO != null && appUserDTO.appUserType == Enums.AppUserType.Installer){
            InstallerAppDTO adb = appUserDTO.getDefaultInstallerSession();
            if(adb != null){
                TextView title = view.findViewById(R.id.installer_utility_name_header);
                title.setText(adb.supplierName);

                ImageView imageView = view.findViewById(R.id.iv_utility_logo);
                // decodeByteArray returns null for bytes it cannot decode, which leaves the
                // ImageView with no bitmap.
                if (imageView != null && adb.logoBytes != null) {
                    imageView.setImageBitmap(BitmapFactory.decodeByteArray(adb.logoBytes, 0,
                            adb.logoBytes.length));
                }

                notificationCountTextView = view.findViewById(R.id.home_notification_badge);

                cvInstallation = view.findViewById(R.id.card_view_installation);
                cvMeterList = view.findViewById(R.id.card_view_meter);
                cvEnterToken = view.findViewById(R.id.card_view_enter_token);
                cvHistory = view.findViewById(R.id.card_view_history);

                cvSupplyControl = view.findViewById(R.id.card_view_supply_control);
                cvRetainRefund = view.findViewById(R.id.card_view_retain_refund);

                cvDecomToken = view.findViewById(R.id.card_view_remove);
                cvNotifications = view.findViewById(R.id.card_view_notification);

                cvMeterReset = view.findViewById(R.id.card_view_comissioningreset);
                cvBTCube = view.findViewById(R.id.card_view_bt_cube);

                // Order matters: cards must be looked up before showHideMenu and setListeners, and
                // setNotificationCount must follow showHideMenu because it reads the card
                // visibility.
                showHideMenu();
                setListeners();

                setNotificationCount();

                Shared.dismissProgressMessage(getContext());
            }
        }
        return view;
    }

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
        // Captures the session user once for onCreateView's user-type check, and stores this
        // fragment for the click listeners.
        this.appUserDTO = BaseSessionActivity.getLoggedInUserInfo();
        installerHomeFragment = this;
    }
}
