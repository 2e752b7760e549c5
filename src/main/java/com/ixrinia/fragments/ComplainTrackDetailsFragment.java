/*
 * Shows one registered complaint, read from the "COMPLAIN" argument: its number, logged date,
 * status, message and subcategory, plus the consumer number from the shared customer details. When
 * the complaint names an image, the fragment requests that image by name. The callback then shows
 * a tappable label that opens PhotoViewActivity with the returned data. A header toggles a details
 * section open and closed, and isExpanded records which state the arrow and label show. onCreate
 * must read the argument before onCreateView uses it.
 */
package com.ixrinia.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.ixrinia.R;
import com.ixrinia.activtiy.PhotoViewActivity;
import com.ixrinia.utility.Components;
import com.ixrinia.utility.TelrarexUtils;
import com.ixrinia.webAPI.AppController;
import com.ixrinia.webAPI.interfaces.IAnonymousCallback;
import com.ixrinia.webAPI.model.ComplainImageResponse;
import com.ixrinia.webAPI.model.GetImageData;
import com.ixrinia.webAPI.model.GetImageRequest;
import com.ixrinia.webAPI.model.RegisteredComplaint;

public class ComplainTrackDetailsFragment extends TelrarexBaseFragment {
    RegisteredComplaint complaint;
    TextView complaintImage;
    RelativeLayout lessMoreLayout;
    RelativeLayout mainLayout;
    private TextView less_more_btn;
    private ImageView arrowIcon;
    private boolean isExpanded = false;

    /**
     * Handles the reply to the image lookup. The label is shown only when base64ImageFile is
     * non-null and non-empty and is hidden otherwise. When offline it shows an alert instead. Any
     * exception is printed and swallowed, and the lambda returns null for its Void result.
     */
    private final IAnonymousCallback<Void, ComplainImageResponse> fetchFAQListCallBack = response -> {
        try {
            if (TelrarexUtils.isNetworkAvailable(getContext())) {

                if (response.data != null && response.data.base64ImageFile != null && !response.data.base64ImageFile.isEmpty()) {
                    complaintImage.setVisibility(View.VISIBLE);
                    complaintImage.setText(complaint.complaintimagename);
                    complaintImage.setOnClickListener(v -> {
                        try {
                            Intent intent = new Intent(getActivity(), PhotoViewActivity.class);
                            // The whole response data object travels as an Intent extra, so its
                            // type must be Serializable or Parcelable.
                            intent.putExtra("IMAGE_COMPLAIN", response.data);
                            getActivity().startActivity(intent);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });

                } else {
                    complaintImage.setVisibility(View.GONE);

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
     * Hides the details section, points the arrow down and clears isExpanded, so the next toggle
     * expands the section again.
     */
    private void collapseContent() {

        mainLayout.setVisibility(View.GONE);
        arrowIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_arraw_down_white));
        less_more_btn.setText(R.string.btn_detailed_less);
        isExpanded = false;

    }

    /**
     * Mirrors collapseContent: it shows the section, switches to the up arrow and sets isExpanded
     * so the next toggle collapses it.
     */
    private void expandContent() {

        mainLayout.setVisibility(View.VISIBLE);
        less_more_btn.setText(R.string.btn_more_less);
        arrowIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_arraw_up_white));
        isExpanded = true;
    }


    /**
     * Sends the image name as searchText inside a GetImageRequest wrapped in GetImageData; the
     * reply arrives in fetchFAQListCallBack.
     */
    private void fetchComplaintImage(String faqName) {

        GetImageData getImageRequest = new GetImageData();
        GetImageRequest getRequest = new GetImageRequest();
        getRequest.searchText = faqName;
        getImageRequest.data = getRequest;
        AppController.getComplaintImage(getActivity(), getImageRequest, fetchFAQListCallBack);

    }

    public static ComplainTrackDetailsFragment newInstance() {
        return new ComplainTrackDetailsFragment();
    }

    /**
     * Chooses the action from isExpanded, which starts false to match the section being hidden in
     * onCreateView.
     */
    private void toggleContent() {

        if (isExpanded) {
            collapseContent();
        } else {
            expandContent();
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must return a non-null Bundle here, so arguments have to be set before
        // the fragment is created. A missing "COMPLAIN" key leaves complaint null, which
        // onCreateView tolerates.
        complaint = (RegisteredComplaint) getArguments().getSerializable("COMPLAIN");
        setHasOptionsMenu(true);
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_complain_details, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.menu_title_track_status);
        complaintImage = view.findViewById(R.id.complaint_image);
        lessMoreLayout = view.findViewById(R.id.btn_less_more);
        arrowIcon = view.findViewById(R.id.arrow_icon);
        less_more_btn = view.findViewById(R.id.less_more_btn);
        mainLayout = view.findViewById(R.id.main_layout);
        // Starts collapsed so the view matches the initial isExpanded value of false.
        mainLayout.setVisibility(View.GONE);
        TextView complaintSubCategory = view.findViewById(R.id.request_receive_details);
        if (complaint != null) {
            complaintSubCategory.setText(complaint.complaintsubcategory + " request received");
            // The image is requested only for a non-null, non-empty name, so complaints without an
            // image make no network call.
            if (complaint.complaintimagename != null && !complaint.complaintimagename.isEmpty()) {
                fetchComplaintImage(complaint.complaintimagename);
            }
            TextView txtConsumerNo = view.findViewById(R.id.consumer_no);
            if (customerDetails != null) {
                txtConsumerNo.setText(customerDetails.consumerno);
            }
            TextView complaintNumber = view.findViewById(R.id.complaint_no_value);
            complaintNumber.setText(complaint.complaintnumber);
            TextView complaintDate = view.findViewById(R.id.complaint_date_value);
            // Parses the logged-on string into a Date first and then formats it with the day and
            // short month name.
            complaintDate.setText(TelrarexUtils.getFormat_dd_MMM(TelrarexUtils.getStringToDate(complaint.complaintloggedon)));
            TextView complaintStatus = view.findViewById(R.id.complaint_status);
            complaintStatus.setText(complaint.complaintstatus);
            TextView complaintDescription = view.findViewById(R.id.complaint_description_value);
            complaintDescription.setText(complaint.complaintmessage);
        }
        // The click target is the whole less/more layout, not only the label or the arrow inside
        // it.
        lessMoreLayout.setOnClickListener(v -> toggleContent());
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }


}
