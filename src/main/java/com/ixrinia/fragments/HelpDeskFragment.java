/*
 * Builds a help-desk screen of contact actions. Two buttons copy support email addresses from
 * string resources to the system clipboard and confirm with a toast. A help-line number is shown
 * and opens the dialer prefilled with it, and two more buttons open web pages in an external
 * viewer. Registering and tracking complaints are offered only when customer details exist with a
 * nonzero consumer id. Both replace the host's online_container through the parent fragment
 * manager and go on the back stack, so Back returns to this screen.
 */
package com.ixrinia.fragments;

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

import com.ixrinia.R;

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
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_help_desk, container, false);

        // The clipboard service is fetched once, when the view is created, and shared by both copy
        // listeners, so getActivity() must be non-null at this point.
        ClipboardManager clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);

        // Both copy buttons share the same clip label and toast and differ only in which email
        // string they copy. Each copy replaces whatever was on the primary clip before.
        view.findViewById(R.id.email_one_copy).setOnClickListener(v -> {
            ClipData clip = ClipData.newPlainText(getString(R.string.label_email), getContext().getString(R.string.help_dask_email_one));
            clipboardManager.setPrimaryClip(clip);
            Toast.makeText(getContext(), getString(R.string.label_email_copied), Toast.LENGTH_SHORT).show();
        });

        view.findViewById(R.id.email_two_copy).setOnClickListener(v -> {
            ClipData clip = ClipData.newPlainText(getString(R.string.label_email), getContext().getString(R.string.help_dask_email_two));
            clipboardManager.setPrimaryClip(clip);
            Toast.makeText(getContext(), getString(R.string.label_email_copied), Toast.LENGTH_SHORT).show();
        });

        ((TextView) view.findViewById(R.id.help_line_number)).setText("1912");

        // ACTION_DIAL only opens the dialer with the number filled in and leaves placing the call
        // to the user. The number here must be kept in step with the text set on the same view
        // just above.
        view.findViewById(R.id.help_line_number).setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:1912"));
            startActivity(intent);
        });

        // A zero consumer id is treated like missing details, and both complaint buttons are
        // hidden. Their click listeners are still attached below, but a GONE view cannot be
        // tapped.
        if (customerDetails == null || customerDetails.consumerid == 0) {
            view.findViewById(R.id.register_complain).setVisibility(View.GONE);
            view.findViewById(R.id.track_status).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.register_complain).setVisibility(View.VISIBLE);
            view.findViewById(R.id.track_status).setVisibility(View.VISIBLE);
        }

        view.findViewById(R.id.register_complain).setOnClickListener(v -> {
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            // This replaces the content of the host's container, not this fragment's own layout,
            // under the tag HOME_FRAGMENT. addToBackStack(null) lets Back restore the help desk.
            fragmentTransaction.replace(R.id.online_container, RegisterComplaintFragment.newInstance(), "HOME_FRAGMENT");
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        });

        view.findViewById(R.id.all_services).setOnClickListener(v -> {
            // Hands the address to whichever app handles ACTION_VIEW for it; this fragment stays
            // underneath.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://meter-portal-uat.example:2443/page/suvidhainfo")));
        });

        view.findViewById(R.id.track_status).setOnClickListener((v -> {
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            // Same transaction shape as the register-complaint button, but it opens the complaint
            // list instead.
            fragmentTransaction.replace(R.id.online_container, ComplaintListFragment.newInstance(), "HOME_FRAGMENT");
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }));

        view.findViewById(R.id.request_services).setOnClickListener(v -> {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://meter-portal.example/app/suvidhainfo")));
        });
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * A callback a host can implement to receive a Uri from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
