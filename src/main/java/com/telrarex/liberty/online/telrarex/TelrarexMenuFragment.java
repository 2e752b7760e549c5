/*
 * Shows the name from getUserData() and a grid of MenuModel tiles, each pairing a localized title
 * and icon with a click action, rendered through FragmentMenuAdapter. Actions take one of three
 * routes. Some call a screen method on the hosting TelrarexDashboardActivity. Some start
 * FragmentContainerActivity with a "fragment_navigation" extra naming a route. The rest open a web
 * page through openURL. The whole list is rebuilt on every onCreateView.
 */
package com.telrarex.liberty.online.telrarex;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.telrarex.adapter.FragmentMenuAdapter;
import com.telrarex.fragments.TelrarexBaseFragment;
import com.telrarex.liberty.online.R;
import com.telrarex.webAPI.model.MenuModel;

import java.util.ArrayList;

public class TelrarexMenuFragment extends TelrarexBaseFragment {

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment TelrarexMenuFragment.
     */
    public static TelrarexMenuFragment newInstance() {
        TelrarexMenuFragment fragment = new TelrarexMenuFragment();
        return fragment;
    }

    /**
     * Bound in onCreateView and null before it runs.
     */
    GridView menuGrid;
    TextView userNameText;

    public TelrarexMenuFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tells Android this fragment contributes options menu items, so the menu callbacks are
        // invoked for it.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_telrarex_menu, container, false);
        menuGrid = view.findViewById(R.id.menu_grid);
        userNameText = (TextView) view.findViewById(R.id.user_name);
        // getUserData() must return non-null by the time the view is created, or this dereference
        // throws.
        userNameText.setText(getUserData().consumerName);

        ArrayList<MenuModel> menuItems = new ArrayList<MenuModel>();
        // The cast requires the hosting activity to be TelrarexDashboardActivity; any other host
        // makes the click throw ClassCastException.
        menuItems.add(new MenuModel(getStringValue(R.string.menu_title_manage_connection), R.drawable.ic_manage, v -> ((TelrarexDashboardActivity)getActivity()).showConsumerHomeFragment()));
        menuItems.add(new MenuModel(getStringValue(R.string.menu_title_my_connection), R.drawable.ic_connection, v -> ((TelrarexDashboardActivity)getActivity()).showMyConnectionFragment()));
        menuItems.add(new MenuModel(getStringValue(R.string.menu_title_notification), R.drawable.ic_notificaiton, v -> ((TelrarexDashboardActivity)getActivity()).showNotificationFragment()));
        menuItems.add(new MenuModel(getStringValue(R.string.menu_title_help_desk), R.drawable.ic_support, v -> {
            // Same pattern as the other FragmentContainerActivity tiles (recharge, payment
            // location, FAQs, language, about), which differ only in the route string put in the
            // extra.
            Intent intent = new Intent(getContext(), FragmentContainerActivity.class);
            intent.putExtra("fragment_navigation", "com.telrarex.help_desk");
            startActivity(intent);
        }));
        menuItems.add(new MenuModel(getStringValue(R.string.menu_title_guest_recharge), R.drawable.ic_document, v -> {
            Intent intent = new Intent(getContext(), FragmentContainerActivity.class);
            intent.putExtra("fragment_navigation", "com.telrarex.recharge");
            startActivity(intent);
        }));
        menuItems.add(new MenuModel(getStringValue(R.string.menu_title_payment_location), R.drawable.ic_location_outline, v -> {
            Intent intent = new Intent(getContext(), FragmentContainerActivity.class);
            intent.putExtra("fragment_navigation", "com.telrarex.payment_location");
            startActivity(intent);
        }));
        // The terms, privacy and tariff tiles leave the app for a browser through openURL instead
        // of an in-app screen.
        menuItems.add(new MenuModel(getStringValue(R.string.menu_title_tariff_rates), R.drawable.ic_union, v -> openURL("https://portal.example/assets/docs/new-tariff-rates.pdf")));
        menuItems.add(new MenuModel(getStringValue(R.string.menu_title_faqs), R.drawable.ic_chat_bubble, v -> {
            Intent intent = new Intent(getContext(), FragmentContainerActivity.class);
            intent.putExtra("fragment_navigation", "com.telrarex.faqs");
            startActivity(intent);
        }));
        menuItems.add(new MenuModel(getStringValue(R.string.menu_title_change_language), R.drawable.ic_language_line, v -> {
            Intent intent = new Intent(getContext(), FragmentContainerActivity.class);
            intent.putExtra("fragment_navigation", "com.telrarex.change_language");
            startActivity(intent);
        }));
        menuItems.add(new MenuModel(getStringValue(R.string.menu_title_terms_conditions), R.drawable.ic_document, v -> openURL("https://portal.example/app/terms-conditions")));
        menuItems.add(new MenuModel(getStringValue(R.string.menu_title_privacy_policy), R.drawable.ic_policy, v -> openURL("https://portal.example/app/privacyPolicy")));
        menuItems.add(new MenuModel(getStringValue(R.string.menu_title_about), R.drawable.ic_about, v -> {
            Intent intent = new Intent(getContext(), FragmentContainerActivity.class);
            intent.putExtra("fragment_navigation", "com.telrarex.about");
            startActivity(intent);
        }));

        // The adapter receives the activity as context together with the built list.
        FragmentMenuAdapter adapter = new FragmentMenuAdapter(getActivity(), menuItems);
        menuGrid.setAdapter(adapter);

        return view;
    }

    /**
     * Fires an ACTION_VIEW intent for the parsed URI; if no installed app handles it,
     * startActivity throws ActivityNotFoundException.
     */
    public void openURL(String uri) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String uri);
    }
}
