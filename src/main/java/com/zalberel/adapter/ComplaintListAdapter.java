/*
 * Lists registered complaints in a RecyclerView, each row showing the number, logged date, status
 * and message. Each row's underlined "View more details" link opens ComplainTrackDetailsFragment.
 * The complaint goes in as the "COMPLAIN" argument, and the fragment replaces online_container
 * through the FragmentManager given to the constructor. The list is kept by reference, so its
 * contents at bind time decide what each row shows.
 */
package com.zalberel.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalberel.R;
import com.zalberel.fragments.ComplainTrackDetailsFragment;
import com.zalberel.utility.TelrarexUtils;
import com.zalberel.webAPI.model.RegisteredComplaint;

import java.util.ArrayList;

public class ComplaintListAdapter extends RecyclerView.Adapter<ComplaintListAdapter.ComplaintViewHolder> {

    private final ArrayList<RegisteredComplaint> eventArrayList;
    private final Context context;
    private final FragmentManager fragmentManager;

    public ComplaintListAdapter(FragmentManager fragmentManager, Context context, ArrayList<RegisteredComplaint> eventArrayList) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.eventArrayList = eventArrayList;
    }

    @Override
    public int getItemCount() {
        return eventArrayList.size();
    }


    @Override
    public void onBindViewHolder(@NonNull ComplaintViewHolder holder, int position) {
        RegisteredComplaint data = eventArrayList.get(position);
        holder.complaintNoValue.setText(data.complaintnumber);
        // Converts the logged-on string to a Date and then formats it as day and short month, the
        // same way the details screen does.
        holder.complaintDateValue.setText(TelrarexUtils.getFormat_dd_MMM(TelrarexUtils.getStringToDate(data.complaintloggedon)));
        holder.complaintStatusValue.setText(data.complaintstatus);
        holder.complaintDescriptionValue.setText(data.complaintmessage);
        SpannableString content = new SpannableString("View more details");
        // The span runs from index 0 to the full length, so the whole link text is underlined.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        holder.viewMoreDetails.setText(content);
        // The lambda captures this position's complaint, and every rebind of a recycled row sets a
        // new listener, so a tap always opens the complaint the row currently shows.
        holder.viewMoreDetails.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            // putSerializable requires the complaint to be Serializable, so RegisteredComplaint
            // has to stay Serializable.
            bundle.putSerializable("COMPLAIN", data);
            Fragment fragment = ComplainTrackDetailsFragment.newInstance();
            fragment.setArguments(bundle);
            // The details screen replaces whatever is in online_container, and the transaction is
            // not added to the back stack.
            fragmentManager.beginTransaction().replace(R.id.online_container, fragment).commit();

        });


    }

    @NonNull
    @Override
    public ComplaintViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout_complaint, parent, false);
        return new ComplaintViewHolder(itemView);
    }

    /**
     * Holds the five text views looked up once per inflated row, so that binding can skip the
     * lookups.
     */
    public static class ComplaintViewHolder extends RecyclerView.ViewHolder {
        final TextView complaintNoValue;
        final TextView complaintDateValue;
        final TextView complaintStatusValue;
        final TextView complaintDescriptionValue;
        final TextView viewMoreDetails;

        public ComplaintViewHolder(View itemView) {
            super(itemView);
            complaintNoValue = itemView.findViewById(R.id.complaint_no_value);
            complaintDateValue = itemView.findViewById(R.id.complaint_date_value);
            complaintStatusValue = itemView.findViewById(R.id.complaint_status_value);
            complaintDescriptionValue = itemView.findViewById(R.id.complaint_description_value);
            viewMoreDetails = itemView.findViewById(R.id.view_more_data);
        }
    }


}
