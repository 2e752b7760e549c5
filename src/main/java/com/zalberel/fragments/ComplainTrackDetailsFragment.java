/*
 * Shows one registered complaint's details and its tracking history, reading the complaint from
 * the fragment arguments in onCreate. onViewCreated binds the views, fills the fixed fields from
 * that complaint, and sends up to two requests through AppController: an image lookup when the
 * complaint names an image, and a tracker lookup by complaint number. Each callback checks
 * connectivity and then updates the bound views, so both rely on onViewCreated having bound them
 * first. A header row toggles a hidden details section, and isExpanded records which state is
 * showing.
 */
package com.zalberel.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalberel.R;
import com.zalberel.activtiy.PhotoViewActivity;
import com.zalberel.adapter.TrackComplainAdapter;
import com.zalberel.utility.Components;
import com.zalberel.utility.TelrarexUtils;
import com.zalberel.webAPI.AppController;
import com.zalberel.webAPI.interfaces.TelrarexAnonymousCallback;
import com.zalberel.webAPI.model.ComplainImageRes;
import com.zalberel.webAPI.model.ComplainImageResponse;
import com.zalberel.webAPI.model.GetImageData;
import com.zalberel.webAPI.model.GetImageRequest;
import com.zalberel.webAPI.model.RegisteredComplaint;
import com.zalberel.webAPI.model.TrackComplaint;
import com.zalberel.webAPI.model.TrackComplaintData;
import com.zalberel.webAPI.model.TrackComplaintReq;
import com.zalberel.webAPI.model.TrackComplaintResponse;

import java.util.ArrayList;

public class ComplainTrackDetailsFragment extends TelrarexBaseFragment {

    /**
     * Bundle key under which the caller must place the RegisteredComplaint that onCreate reads.
     */
    private static final String ARG_COMPLAIN = "COMPLAIN";

    /**
     * Set once in onCreate from the arguments; when it is null, onViewCreated skips filling the
     * fields and no tracker request is sent.
     */
    RegisteredComplaint registeredComplaint;
    TextView complaintImageView;
    RelativeLayout mainLayout;
    RelativeLayout lessMoreButtonLayout;
    private RecyclerView recyclerView;
    private ImageView arrowIcon;
    private TextView less_more_btn;
    private TextView complaint_description_value;
    /**
     * Mirrors mainLayout's visibility: false while the section is GONE, which is how onViewCreated
     * leaves it.
     */
    private boolean isExpanded = false;


    public ComplainTrackDetailsFragment() {
    }

    /**
     * Shows the details section and switches the label and arrow to their collapse form;
     * collapseContent does the exact reverse, and both must update isExpanded so toggleContent
     * picks the right branch on the next tap.
     */
    private void expandContent() {
        mainLayout.setVisibility(View.VISIBLE);
        less_more_btn.setText(R.string.btn_more_less);
        arrowIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_arraw_up_white));
        isExpanded = true;
    }

    private void collapseContent() {
        mainLayout.setVisibility(View.GONE);
        arrowIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_arraw_down_white));
        less_more_btn.setText(R.string.btn_detailed_less);
        isExpanded = false;
    }

    private void toggleContent() {
        if (isExpanded) {
            collapseContent();
        } else {
            expandContent();
        }
    }

    /**
     * Wraps the image name as searchText inside a GetImageData envelope; the response goes to
     * fetchFAQListCallBack.
     */
    private void fetchComplaintImage(String imageName) {
        GetImageData data = new GetImageData();
        GetImageRequest reques = new GetImageRequest();
        reques.searchText = imageName;
        data.data = reques;
        AppController.getComplaintImage(getActivity(), data, fetchFAQListCallBack);
    }

    /**
     * Handles the image lookup: a non-empty base64 payload makes the image label visible, sets it
     * to the complaint's image name and wires a click that opens PhotoViewActivity with the whole
     * response data as the "IMAGE_COMPLAIN" extra. A null or empty payload hides the label, and
     * with no connectivity only the no-internet dialog shows. Exceptions are printed and
     * swallowed, and null is returned because the result type is Void.
     */
    private final TelrarexAnonymousCallback<Void, ComplainImageResponse> fetchFAQListCallBack = response -> {
        try {
            if (TelrarexUtils.isNetworkAvailable(getContext())) {
                if (response.data != null && response.data.base64ImageFile != null && !response.data.base64ImageFile.isEmpty()) {
                    complaintImageView.setVisibility(View.VISIBLE);
                    complaintImageView.setText(registeredComplaint.complaintimagename);
                    complaintImageView.setOnClickListener(view -> {
                        try {
                            Intent intent = new Intent(getActivity(), PhotoViewActivity.class);
                            intent.putExtra("IMAGE_COMPLAIN", response.data);
                            getActivity().startActivity(intent);
                        } catch (Exception e) {
                            Toast.makeText(getContext(), "File size is too big", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    });

                } else {
                    complaintImageView.setVisibility(View.GONE);

                }
            } else {
                Components.showSimpleAlertDialog(getActivity(), getString(R.string.noInternet), true);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    };

    /**
     * Sends the complaint number as the tracker query; with no complaint nothing is requested and
     * the list stays empty.
     */
    private void fetchTrackDetails() {
        if (registeredComplaint != null) {
            TrackComplaintData data1 = new TrackComplaintData();
            data1.complaintNumber = registeredComplaint.complaintnumber;
            TrackComplaintReq trackComplaintReq = new TrackComplaintReq();
            trackComplaintReq.data = data1;
            AppController.getComplaintTracker(getActivity(), trackComplaintReq, fetchTrackResponse);
        }
    }

    /**
     * On a non-empty result, the first entry's assigneeRemark becomes the description text and the
     * whole list feeds TrackComplainAdapter; for example, a three-entry history shows entry 0's
     * remark above three rows. A null or empty list leaves the views unchanged.
     */
    private final TelrarexAnonymousCallback<Void, TrackComplaintResponse> fetchTrackResponse = response -> {
        try {
            if (TelrarexUtils.isNetworkAvailable(getContext())) {
                if (response.data != null && response.data.size() > 0) {
                    complaint_description_value.setText(response.data.get(0).assigneeRemark);
                    TrackComplainAdapter trackComplainAdapter = new TrackComplainAdapter(getActivity(), getContext(), response.data);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                    recyclerView.setAdapter(trackComplainAdapter);


                }
            } else {
                Components.showSimpleAlertDialog(getActivity(), getString(R.string.noInternet), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    };

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment ComplainTrackDetailsFragment.
     */
    public static ComplainTrackDetailsFragment newInstance() {
        return new ComplainTrackDetailsFragment();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    /**
     * Precondition: the arguments must exist and hold a RegisteredComplaint under ARG_COMPLAIN.
     * getArguments() returns null when none were set, and this line then throws; newInstance
     * attaches none, so the caller must call setArguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        registeredComplaint = (RegisteredComplaint) getArguments().getSerializable(ARG_COMPLAIN);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_complain_details, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Assumes the host is an AppCompatActivity with a support action bar; otherwise the cast
        // or the setTitle call fails.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.getSupportActionBar().setTitle(R.string.menu_title_track_status);
        complaintImageView = view.findViewById(R.id.complaint_image);
        lessMoreButtonLayout = view.findViewById(R.id.btn_less_more);
        complaint_description_value = view.findViewById(R.id.complaint_description_value);
        recyclerView = view.findViewById(R.id.complaint_track_recycle);
        arrowIcon = view.findViewById(R.id.arrow_icon);
        less_more_btn = view.findViewById(R.id.less_more_btn);
        mainLayout = view.findViewById(R.id.main_layout);
        // Starts collapsed to match the initial false value of isExpanded.
        mainLayout.setVisibility(View.GONE);

        if (registeredComplaint != null) {
            // The image request runs only for a non-empty image name; otherwise the image label
            // keeps the visibility set in the layout.
            if (registeredComplaint.complaintimagename != null && !registeredComplaint.complaintimagename.isEmpty()) {
                fetchComplaintImage(registeredComplaint.complaintimagename);

            }
            TextView consumer_no_value = view.findViewById(R.id.consumer_no);
            if (getCustomerDetails() != null) {
                consumer_no_value.setText(getCustomerDetails().consumerno);
            }

            TextView complaint_no_value = view.findViewById(R.id.complaint_no_value);
            complaint_no_value.setText(registeredComplaint.complaintnumber);

            TextView complaint_date_value = view.findViewById(R.id.complaint_date_value);
            // The logged-on string is parsed into a date and then reformatted in day-month form by
            // TelrarexUtils.
            complaint_date_value.setText(TelrarexUtils.getFormat_dd_MMM(TelrarexUtils.getStringToDate(registeredComplaint.complaintloggedon)));
            TextView complaint_status = view.findViewById(R.id.complaint_status);
            complaint_status.setText(registeredComplaint.complaintstatus);
        }
        lessMoreButtonLayout.setOnClickListener(view1 -> toggleContent());

        // Sent after every view is bound, since fetchTrackResponse writes to
        // complaint_description_value and recyclerView.
        fetchTrackDetails();
    }


}
