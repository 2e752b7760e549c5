/*
 * Lists the customer's notifications, shows one in a dialog when it is tapped, and sends a
 * mark-read request after a non-empty list loads. onAttach starts the list request with
 * getNotification(), before onCreateView and onViewCreated run. The list callback, however, uses
 * emptyLayout and notificationRecyclerView, which only onViewCreated assigns. Three callbacks
 * handle the three requests: the list response, the details of a tapped item, and the mark-read
 * result. Each callback checks the network when its response arrives and prints any exception
 * instead of throwing it.
 */
package com.zalberel.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalberel.R;
import com.zalberel.adapter.NotificationAdapter;
import com.zalberel.utility.Components;
import com.zalberel.utility.TelrarexUtils;
import com.zalberel.webAPI.AppController;
import com.zalberel.webAPI.interfaces.TelrarexAnonymousCallback;
import com.zalberel.webAPI.model.GetNotification;
import com.zalberel.webAPI.model.GetNotificationData;
import com.zalberel.webAPI.model.GetNotificationReq;
import com.zalberel.webAPI.model.GetNotificationRes;
import com.zalberel.webAPI.model.MarkReadNotificationRes;

public class NotificationFragment extends TelrarexBaseFragment {

    /**
     * Assigned in onViewCreated and toggled by getNotificationRes, so that exactly one of the two
     * is visible.
     */
    private LinearLayout emptyLayout;
    private RecyclerView notificationRecyclerView;

    public NotificationFragment() {
        // Required empty public constructor
    }

    /**
     * A non-null, non-empty list fills the RecyclerView and then triggers markUnread(). A null or
     * size-0 list shows the empty layout instead.
     */
    private final TelrarexAnonymousCallback<Void, GetNotificationData> getNotificationRes = data -> {
        try {
            if (TelrarexUtils.isNetworkAvailable(getContext())) {
                if (data.data != null && data.data.size() > 0) {
                    // The click handler passes the tapped GetNotificationRes to
                    // getNotificationDetails, which requests that single item by its id.
                    NotificationAdapter notificationAdapter = new NotificationAdapter(data.data, res -> getNotificationDetails(res));
                    emptyLayout.setVisibility(View.GONE);
                    notificationRecyclerView.setVisibility(View.VISIBLE);
                    notificationRecyclerView.setAdapter(notificationAdapter);
                    // This request is sent only from here, so an empty or null list never triggers
                    // it.
                    markUnread();
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                    notificationRecyclerView.setVisibility(View.GONE);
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
     * Only logs the MarkedReadNotifications value from the response. The list on screen is not
     * changed.
     */
    private final TelrarexAnonymousCallback<Void, MarkReadNotificationRes> markReadNotificationRes = res -> {
        try {
            if (TelrarexUtils.isNetworkAvailable(getContext())) {
                Log.d("Mark unread",String.valueOf(res.data.MarkedReadNotifications));
            } else {
                Components.showSimpleAlertDialog(getActivity(), getString(R.string.noInternet), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    };

    /**
     * Shows the message of the first returned element in a dialog with a "Back" button and an
     * empty second label. An empty list makes get(0) throw, and the catch below absorbs it.
     */
    private final TelrarexAnonymousCallback<Void, GetNotificationData> getNotificationDetailsReq = data -> {
        try {
            if (TelrarexUtils.isNetworkAvailable(getContext())) {
                Log.d("Mark unread",String.valueOf(data.data.get(0)));
                Components.showAlertDialog(getContext(), data.data.get(0).message,"Back","",
                        false,false, null, null);
            } else {
                Components.showSimpleAlertDialog(getActivity(), getString(R.string.noInternet), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    };

    private void getNotification() {
        GetNotification notification = new GetNotification();
        GetNotificationReq getNotificationReq = new GetNotificationReq();
        // The list request carries tenant id 1, the consumer number and the meter serial, and
        // getCustomerDetails() must be non-null for all three to be read.
        getNotificationReq.tenantID = 1;
        getNotificationReq.kNumber = getCustomerDetails().consumerno;
        getNotificationReq.meterSerial = getCustomerDetails().meterno;
        notification.data = getNotificationReq;
        AppController.getPushNotificationList(getActivity(), notification, getNotificationRes);
    }

    /**
     * This request carries only the tenant id and the notification id, and no consumer number or
     * meter serial.
     */
    private void getNotificationDetails(GetNotificationRes res) {
        GetNotification notification = new GetNotification();
        GetNotificationReq getNotificationReq = new GetNotificationReq();
        getNotificationReq.tenantID = 1;
        getNotificationReq.notificationId = res.id;
        notification.data = getNotificationReq;
        AppController.getPushNotificationDetails(getActivity(), notification, getNotificationDetailsReq);
    }

    /**
     * Sends markNotificationsAsRead with only the tenant id and the consumer number; no
     * notification id or meter serial is included.
     */
    private void markUnread() {
        GetNotification notification = new GetNotification();
        GetNotificationReq getNotificationReq = new GetNotificationReq();
        getNotificationReq.tenantID = 1;
        getNotificationReq.kNumber = getCustomerDetails().consumerno;
        notification.data = getNotificationReq;
        AppController.markNotificationsAsRead(getActivity(), notification, markReadNotificationRes);
    }

    public static NotificationFragment newInstance() {
        return new NotificationFragment();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // The list is requested again on every attach.
        getNotification();

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_view, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setActionBarTitle(view, getString(R.string.menu_title_notification));

        // From this point the list callback can safely use the list and the empty layout.
        notificationRecyclerView = view.findViewById(R.id.list_recycler_view);
        notificationRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        emptyLayout = view.findViewById(R.id.empty_layout);
    }

}
