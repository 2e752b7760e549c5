/*
 * Shows metering events for the stored consumer and meter over a chosen recent range, fetched from
 * the server. onViewCreated binds the list, the empty placeholder and a two-option radio group,
 * then asks for the last 7 days. Picking a radio option asks again for 7 or 30 days. Each request
 * goes through AppController.getEvents, whose callback getEventData switches between the list and
 * the empty layout depending on the reply. The callback uses the view fields set in onViewCreated,
 * and getEvent is only called after they are bound.
 */
package com.ixrinia.liberty.online.telrarex;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalberel.adapter.EventAdapter;
import com.zalberel.fragments.TelrarexBaseFragment;
import com.zalberel.utility.Components;
import com.zalberel.utility.TelrarexSharedPreferenceHelper;
import com.zalberel.utility.TelrarexUtils;
import com.zalberel.webAPI.AppController;
import com.zalberel.webAPI.interfaces.TelrarexAnonymousCallback;
import com.zalberel.webAPI.model.EventRequest;
import com.zalberel.webAPI.model.EventRequestData;
import com.zalberel.webAPI.model.EventResponse;
import com.ixrinia.liberty.online.R;

import java.util.Date;

public class EventFragment extends TelrarexBaseFragment {
    private RadioGroup radioGroup;
    private RecyclerView notificationRecyclerView;
    private LinearLayout emptyLayout;

    /**
     * Builds one event request from TelrarexUtils.getLastDate(days) up to the current time, then
     * sends it. Each call sends a new request, so switching the range sends another one.
     */
    private void getEvent(int days) {
        EventRequest request = new EventRequest();

        EventRequestData data = new EventRequestData();
        data.toDate = TelrarexUtils.getDateStringFormat(new Date());
        data.fromDate = TelrarexUtils.getDateStringFormat(TelrarexUtils.getLastDate(days));

        // Both identifiers come from the same preference helper, keyed by name; the meter serial
        // is also read through getConsumerNumber, just with its own key.
        data.kNumber = TelrarexSharedPreferenceHelper.getInstance(getContext()).getConsumerNumber("CONSUMER_NUMBER_KEY");
        data.meterSerial = TelrarexSharedPreferenceHelper.getInstance(getContext()).getConsumerNumber("METER_NUMBER_KEY");
        data.tenantId = 1;

        request.setData(data);

        // Nothing is returned here; the reply is delivered later to getEventData.
        AppController.getEvents(getActivity(), request, getEventData);
    }

    /**
     * Runs when the events reply comes back, and checks the network at that moment. If offline, an
     * alert is shown and the views stay as they were. A null or empty data list shows the empty
     * layout and hides the list. Otherwise a new EventAdapter replaces any earlier one, so a
     * 30-day reply fully replaces a 7-day one. Any exception is only printed.
     */
    private final TelrarexAnonymousCallback<Void, EventResponse> getEventData = response -> {
        try {
            if (TelrarexUtils.isNetworkAvailable(getContext())) {
                if (response.data != null && response.data.size() > 0) {
                    EventAdapter adapter = new EventAdapter(response.data);
                    emptyLayout.setVisibility(View.GONE);
                    notificationRecyclerView.setVisibility(View.VISIBLE);
                    notificationRecyclerView.setAdapter(adapter);
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                    notificationRecyclerView.setVisibility(View.GONE);
                }
            } else {
                Components.showSimpleAlertDialog(getActivity(), getString(R.string.noInternet), true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The callback's first type parameter is Void, so null is the only value it can return.
        return null;
    };

    public EventFragment() {
        // Required empty public constructor
    }

    public static EventFragment newInstance() {
        return new EventFragment();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_event, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setActionBarTitle(view, "Event");
        notificationRecyclerView = (RecyclerView) view.findViewById(R.id.event_recycler_view);
        notificationRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        emptyLayout = view.findViewById(R.id.empty_layout);
        radioGroup = view.findViewById(R.id.radio_group);
        // The checked button's position among the group's children picks the range, so the order
        // of buttons in the layout matters. The first child gives 7 days, the second gives 30, and
        // any other position sends no request. The keyboard is hidden on every change before the
        // request goes out.
        radioGroup.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            RadioButton rb = (RadioButton) radioGroup.findViewById(checkedId);
            int index = radioGroup.indexOfChild(rb);
            Components.hideKeyBoard(getContext());
            switch (index) {
                case 0:
                    getEvent(7);
                    break;
                case 1:
                    getEvent(30);
                    break;
            }
        });
        //default last 7 days
        getEvent(7);
    }
}
