/*
 * Builds the grid menu that the dashboard shows for its "more" item. onViewCreated fills a list of
 * MenuModel entries, each with a title, an icon and a click action, and hands the list to
 * FragmentMenuAdapter for the grid. Most actions open FragmentContainerActivity with a
 * "fragment_navigation" key naming the target screen; three open web pages through a view intent,
 * and two call back into TelrarexDashboardActivity. Which entries appear depends on the stored
 * customer details and on the device's biometric state, both checked each time the view is
 * created.
 */
package com.ixrinia.liberty.online.telrarex;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.biometric.BiometricManager;

import com.zalberel.adapter.FragmentMenuAdapter;
import com.zalberel.fragments.TelrarexBaseFragment;
import com.zalberel.webAPI.model.MenuModel;
import com.ixrinia.liberty.online.R;

import java.util.ArrayList;

public class TelrarexMenuFragment extends TelrarexBaseFragment {
    /**
     * Bound in onViewCreated and used only while the view is built.
     */
    GridView menuGrid;
    TextView userNameText;

    /**
     * Decides between the touch-ID settings entry and the payment-location entry. It asks about
     * weak biometrics or the device credential and returns true on BIOMETRIC_SUCCESS and also on
     * BIOMETRIC_ERROR_NONE_ENROLLED; unavailable hardware and every other code give false. For
     * example, a phone with a sensor but nothing enrolled still gets the settings entry.
     */
    private boolean isBiometricAvailable() {
        BiometricManager bioMetricManager = BiometricManager.from(getContext());
        int checkBiometricSupportOrNot = bioMetricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK | BiometricManager.Authenticators.DEVICE_CREDENTIAL);
        if (checkBiometricSupportOrNot == BiometricManager.BIOMETRIC_SUCCESS) {
            return true;
        } else if (checkBiometricSupportOrNot == BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE) {
            return false;
        } else return checkBiometricSupportOrNot == BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED;
    }

    public static TelrarexMenuFragment newInstance() {
        TelrarexMenuFragment fragment = new TelrarexMenuFragment();
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.fragment_telrarex_menu, container, false);
        return view;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        menuGrid = view.findViewById(R.id.menu_grid);
        userNameText = view.findViewById(R.id.user_name);

        ArrayList<MenuModel> menuModels = new ArrayList<>();
        // Without customer details the name stays unset and the two connection entries are left
        // out; the rest of the menu is built either way.
        if (getCustomerDetails() != null) {
            userNameText.setText(getCustomerDetails().name);
            // Connection entries are added only when the meter type is not "LT CT", compared
            // ignoring case, so "lt ct" also leaves them out.
            if (!getCustomerDetails().metertype.equalsIgnoreCase("LT CT")) {// LT Customer
                // These casts require the host to be TelrarexDashboardActivity, which supplies the
                // two navigation methods.
                menuModels.add(new MenuModel(getStringValue(R.string.menu_title_manage_connection), R.drawable.ic_manage, v -> ((TelrarexDashboardActivity) getActivity()).showConsumerHomeFragment(getCustomerDetails().mobileno)));
                // The mobile number is read from getCustomerDetails() when the entry is tapped,
                // not when the menu is built.
                menuModels.add(new MenuModel(getStringValue(R.string.menu_title_my_connection), R.drawable.ic_connection, v -> ((TelrarexDashboardActivity) getActivity()).showMyConnectionFragment(getCustomerDetails().mobileno)));

            }

        }
        // The entries from here on are added for every user, in this order.
        menuModels.add(new MenuModel(getStringValue(R.string.menu_title_alert), R.drawable.ic_notificaiton, v -> {
                    Intent intent = new Intent(getContext(), FragmentContainerActivity.class);
                    intent.putExtra("fragment_navigation", "com.telrarex.event");
                    startActivity(intent);
                }
        ));
        menuModels.add(new MenuModel(getStringValue(R.string.menu_title_help_desk), R.drawable.ic_support, v -> {
            Intent intent = new Intent(getContext(), FragmentContainerActivity.class);
            intent.putExtra("fragment_navigation", "com.telrarex.help_desk");
            startActivity(intent);
        }));
        menuModels.add(new MenuModel(getStringValue(R.string.menu_title__bill_debt_recharge), R.drawable.ic_document, v -> {
            Intent intent = new Intent(getContext(), FragmentContainerActivity.class);
            intent.putExtra("fragment_navigation", "com.telrarex.payment");
            intent.putExtra("payment_type", "payment_type_all_guest");
            startActivity(intent);
        }));

        // Exactly one of these two entries is added, so the entry count does not depend on the
        // biometric check.
        if (isBiometricAvailable()) {
            menuModels.add(new MenuModel(getStringValue(R.string.menu_title_touchid_setting), R.drawable.ic_fingerprint, v -> {
                        Intent intent = new Intent(getContext(), FragmentContainerActivity.class);
                        intent.putExtra("fragment_navigation", "com.touch_id");
                        startActivity(intent);

                    }

            ));

        } else {
            // The action only shows a toast and opens no screen.
            menuModels.add(new MenuModel(getStringValue(R.string.menu_title_payment_location), R.drawable.ic_location_outline, v -> Toast.makeText(getContext(), "This feature will be available soon!", Toast.LENGTH_SHORT).show()));
        }

        menuModels.add(new MenuModel(getStringValue(R.string.menu_title_tariff_rates), R.drawable.ic_union, v -> {
            // The address is handed to whatever app handles the view intent.
            openURL("https://portal.example/assets/docs/new-tariff-rates.pdf");
        }));
        menuModels.add(new MenuModel(getStringValue(R.string.menu_title_faqs), R.drawable.ic_chat_bubble, v -> {
                    {
                        Intent intent = new Intent(getContext(), FragmentContainerActivity.class);
                        intent.putExtra("fragment_navigation", "com.telrarex.faqs");
                        startActivity(intent);

                    }
                }
        ));
        menuModels.add(new MenuModel(getStringValue(R.string.menu_title_change_language), R.drawable.ic_language_line, v -> {
                    {
                        Intent intent = new Intent(getContext(), FragmentContainerActivity.class);
                        intent.putExtra("fragment_navigation", "com.telrarex.change_language");
                        startActivity(intent);

                    }
                }
        ));
        menuModels.add(new MenuModel(getStringValue(R.string.menu_title_history), R.drawable.ic_history, v -> {
                    {
                        Intent intent = new Intent(getContext(), FragmentContainerActivity.class);
                        intent.putExtra("fragment_navigation", "com.telrarex.history");
                        startActivity(intent);


                    }
                }

        ));

        menuModels.add(new MenuModel(getStringValue(R.string.menu_title_Preferences), R.drawable.ic_preference, v -> {
                    {
                        Intent intent = new Intent(getContext(), FragmentContainerActivity.class);
                        intent.putExtra("fragment_navigation", "com.telrarex.preference");
                        startActivity(intent);


                    }
                }

        ));

        menuModels.add(new MenuModel(getStringValue(R.string.menu_title_terms_conditions), R.drawable.ic_document, v -> {
            openURL("https://portal.example/pages/terms-conditions");
        }));
        menuModels.add(new MenuModel(getStringValue(R.string.menu_title_privacy_policy), R.drawable.ic_policy, v -> {
            openURL("https://portal.example/pages/privacyPolicy");
        }));
        menuModels.add(new MenuModel(getStringValue(R.string.menu_title_about), R.drawable.ic_about, v -> {
                    {
                        Intent intent = new Intent(getContext(), FragmentContainerActivity.class);
                        intent.putExtra("fragment_navigation", "com.telrarex.about");
                        startActivity(intent);


                    }
                }

        ));

        // The adapter is created once per view, after the list is complete.
        FragmentMenuAdapter adapter = new FragmentMenuAdapter(getActivity(), menuModels);
        menuGrid.setAdapter(adapter);
    }


    /**
     * Builds an ACTION_VIEW intent from the parsed address, so the system picks the app that opens
     * it.
     */
    public void openURL(String url) {
        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browse);
    }

    /**
     * Single-method contract for a host that takes a string from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String string);
    }
}
