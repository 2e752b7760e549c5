/*
 * Turns the UTRN history in DashboardIHDFragment's static meter data into a plain text list.
 * onCreateView collects each reported raw UTRN in display form, then shows either the list or the
 * no-UTRN text. The data is read again each time the view is built.
 */
package com.ixrinia.liberty.online.fragments.ihd;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.appDTO.ihd.MeterDataUtrnHistory;
import com.ixrinia.liberty.online.utils.DateUtil;
import com.ixrinia.liberty.online.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the UTRN history the meter reported, latest first, from the meter data held statically
 * by DashboardIHDFragment.
 */
public class UTRNHistoryIHDFragment extends Fragment {

    public UTRNHistoryIHDFragment() {
        // Required empty public constructor
    }

    public static UTRNHistoryIHDFragment newInstance() {
        return new UTRNHistoryIHDFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_utrn_history_ihd, container, false);
        TextView tvLastUpdateOn = view.findViewById(R.id.label_last_updated_on);
        ListView lvUtrnHistory = view.findViewById(R.id.lv_utrn_history);
        TextView tvNoUtrn = view.findViewById(R.id.tv_no_utrn);

        // Starts empty, so every case without data falls through to the no-UTRN text.
        List<String> utrnList = new ArrayList<>();
        // Without meter data or history the list stays empty and the no-data text shows.
        if (DashboardIHDFragment.getMeterDataRes() != null && DashboardIHDFragment.getMeterDataRes().UTRNHistory != null) {
            MeterDataUtrnHistory utrnHistory = DashboardIHDFragment.getMeterDataRes().UTRNHistory;
            // The session is looked up by the meter data's AppRegId, so the date format belongs to
            // that registration.
            ConsumerAppDTO selectedConsumerSession = BaseSessionActivity.getLoggedInUserInfo().getSpecificConsumerSession(DashboardIHDFragment.getMeterDataRes().AppRegId);
            // The label is set whenever a history object exists, even if none of its entries
            // produce a row.
            tvLastUpdateOn.setText(DateUtil.getRelativeTimeSpanString(utrnHistory.timestamp, "dd MMM yyyy hh:mm:ss a", selectedConsumerSession.supplierDateTimeFormat));
            if (utrnHistory.utrn_information != null) {
                for (int i = 0; i < utrnHistory.utrn_information.length; i++) {
                    // Null entries and entries without a raw UTRN are skipped, and the rest keep
                    // their array order. Example: three entries with a null middle one give two
                    // rows.
                    if (utrnHistory.utrn_information[i] != null && utrnHistory.utrn_information[i].getRawUTRN() != null) {
                        utrnList.add(Utils.getDisplayToken(utrnHistory.utrn_information[i].getRawUTRN()));
                    }
                }
            }
        }

        if (utrnList.isEmpty()) {
            tvNoUtrn.setVisibility(View.VISIBLE);
            lvUtrnHistory.setVisibility(View.GONE);
        } else {
            tvNoUtrn.setVisibility(View.GONE);
            lvUtrnHistory.setVisibility(View.VISIBLE);
            // The fragment is attached while its view is created, so requireContext returns here.
            // simple_list_item_1 shows each string on one line.
            lvUtrnHistory.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, utrnList));
        }
        return view;
    }
}
