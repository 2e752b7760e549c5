/*
 * Shows the help-desk contacts. Two copy buttons put email addresses from string resources on the
 * clipboard and show a toast. The help line number is shown, and tapping it opens the dialer with
 * that number filled in. The register button swaps the activity-level fragment_view container to
 * RegisterComplainFragment, and back returns to this screen.
 */
package com.telrarex.fragments;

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
import androidx.fragment.app.FragmentTransaction;

import com.telrarex.R;

/**
 * Help desk fragment
 */
public class HelpDeskFragment extends TelrarexBaseFragment {


    public HelpDeskFragment() {
        // Required empty public constructor
    }

    public static HelpDeskFragment newInstance() {
        return new HelpDeskFragment();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_help_desk, container, false);

        // The clipboard service is fetched once and captured by both copy listeners, so the
        // activity must be attached when the view is created.
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        view.findViewById(R.id.email_one_copy).setOnClickListener(v -> {
            // The clip label is "Email" and its text is the first email string resource. The
            // second listener does the same with the second resource.
            ClipData clip = ClipData.newPlainText("Email", getContext().getString(R.string.help_dask_email_one));
            clipboard.setPrimaryClip(clip);
            Toast.makeText(getContext(), "Email copied", Toast.LENGTH_SHORT).show();
        });

        view.findViewById(R.id.email_two_copy).setOnClickListener(v -> {
            ClipData clip = ClipData.newPlainText("Email", getContext().getString(R.string.help_dask_email_two));
            clipboard.setPrimaryClip(clip);
            Toast.makeText(getContext(), "Email copied", Toast.LENGTH_SHORT).show();
        });

        ((TextView) view.findViewById(R.id.help_line_number)).setText("1912");
        // The same literal number shown in the label is used in the tel: URI. ACTION_DIAL only
        // opens the dialer and does not place the call.
        view.findViewById(R.id.help_line_number).setOnClickListener( v -> {
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            callIntent.setData(Uri.parse("tel:1912"));
            startActivity(callIntent);
        });

        view.findViewById(R.id.register_complain).setOnClickListener( v -> {
            // Uses the fragment manager this fragment belongs to, not the child manager, so it
            // replaces this screen inside fragment_view. addToBackStack(null) lets the back key
            // return here.
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_view, RegisterComplainFragment.newInstance(), "HOME_FRAGMENT");
            transaction.addToBackStack(null);
            transaction.commit();
        });


        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
