/*
 * Builds a help desk screen of contact actions. Two buttons copy support email addresses to the
 * clipboard, a help line entry shows a number and opens the dialer with it, and two buttons open
 * web pages in an outside viewer. Two complaint buttons open RegisterComplaintFragment and
 * ComplaintListFragment in online_container. They are shown only when customer details with a
 * nonzero consumer id are available. Both complaint transactions go on the back stack, so Back
 * returns to this screen.
 */
package com.zalberel.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.zalberel.R;

/**
 * {@link Fragment} subclass.
 * Use the {@link HelpDeskFragment#newInstance()} factory method to
 * create an instance of this fragment.
 */
public class HelpDeskFragment extends TelrarexBaseFragment {

    public HelpDeskFragment() {
        // Required empty public constructor
    }

    public static HelpDeskFragment newInstance() {
        HelpDeskFragment fragment = new HelpDeskFragment();
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_help_desk, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A single clipboard manager is fetched from the activity and shared by both copy
        // listeners.
        ClipboardManager clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        view.findViewById(R.id.email_one_copy).setOnClickListener(view13 -> {
            // The clip carries the email label as its description and the first support address
            // from string resources; a toast then confirms the copy.
            ClipData clipData = ClipData.newPlainText(
                    getString(R.string.label_email),
                    this.getContext().getString(R.string.help_dask_email_one));
            clipboardManager.setPrimaryClip(clipData);
            Toast.makeText(getContext(), getString(R.string.label_email_copied), Toast.LENGTH_SHORT).show();
        });
        view.findViewById(R.id.email_two_copy).setOnClickListener(view12 -> {
            // Same as the first copy button, but copies the second support address.
            ClipData clipData = ClipData.newPlainText(
                    getString(R.string.label_email),
                    this.getContext().getString(R.string.help_dask_email_two));
            clipboardManager.setPrimaryClip(clipData);
            Toast.makeText(getContext(), getString(R.string.label_email_copied), Toast.LENGTH_SHORT).show();
        });
        ((TextView) view.findViewById(R.id.help_line_number)).setText("1912");
        view.findViewById(R.id.help_line_number).setOnClickListener(view1 -> {
            // ACTION_DIAL only fills the dialer with the number; the user still places the call.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:1912"));
            startActivity(intent);

        });
        // Without customer details, or with a consumerid of 0, both complaint buttons are hidden,
        // though their click listeners are still set below.
        if (getCustomerDetails() != null && getCustomerDetails().consumerid != 0) {
            view.findViewById(R.id.register_complain).setVisibility(View.VISIBLE);
            view.findViewById(R.id.track_status).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.register_complain).setVisibility(View.GONE);
            view.findViewById(R.id.track_status).setVisibility(View.GONE);
        }
        view.findViewById(R.id.register_complain).setOnClickListener(view14 -> {
            FragmentTransaction fr = getFragmentManager().beginTransaction();
            // Replaces the current content of online_container under the tag "HOME_FRAGMENT";
            // addToBackStack(null) records the step without a name so Back restores this fragment.
            fr.replace(R.id.online_container,
                    RegisterComplaintFragment.newInstance(),
                    "HOME_FRAGMENT");
            fr.addToBackStack(null);
            fr.commit();
        });
        view.findViewById(R.id.all_services).setOnClickListener(view15 -> {
            // Opens the page through ACTION_VIEW, leaving the choice of app to the system.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://portal-uat.example:2443/page/suvidhainfo")));
        });
        view.findViewById(R.id.track_status).setOnClickListener(view16 -> {
            FragmentTransaction fr = getFragmentManager().beginTransaction();
            // Same transaction as the register button, but shows the complaint list under the same
            // tag.
            fr.replace(R.id.online_container,
                    ComplaintListFragment.newInstance(),
                    "HOME_FRAGMENT");
            fr.addToBackStack(null);
            fr.commit();
        });
        view.findViewById(R.id.request_services).setOnClickListener(view17 -> {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://portal.example/pages/suvidhainfo")));
        });
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Callback a host can implement to receive a Uri from this fragment.
         */
        void onFragmentInteraction(Uri uri);
    }
}
