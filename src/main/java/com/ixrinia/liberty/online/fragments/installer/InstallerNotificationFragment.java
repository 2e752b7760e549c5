/*
 * Shows the notifications stored for the active installer session in a list, and lets the user
 * delete them all after confirming. onCreateView finds the views, reports the screen title to the
 * host, wires the delete-all button, reads the logged-in user's default installer session and then
 * calls refreshRecyclerView. refreshRecyclerView reloads the notifications from AppController and
 * switches between the list with its delete button and an empty-state layout. A confirmed delete
 * removes the notifications and refreshes again. The host context must implement
 * OnFragmentInteractionListener, or attaching fails.
 */
package com.ixrinia.liberty.online.fragments.installer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.adapter.installer.InstallerNotificationRecyclerViewAdapter;
import com.ixrinia.liberty.online.appDTO.InstallerAppDTO;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.sahajdatabase.DBModel.NotificationTable;

import java.util.List;

public class InstallerNotificationFragment extends Fragment {

    private OnFragmentInteractionListener mListener;
    private ImageButton deleteAllImageButton;
    private RecyclerView notificationRecyclerView;
    private LinearLayout emptyLayout;
    /**
     * Must be set before refreshRecyclerView runs, because its supplierDateTimeFormat is handed to
     * the adapter that formats each notification's time.
     */
    private InstallerAppDTO installerAppDTO;

    public InstallerNotificationFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment InstallerNotificationFragment.
     */
    public static InstallerNotificationFragment newInstance() {
        return new InstallerNotificationFragment();
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_installer_notification, container, false);
        try {
            if (mListener != null) {
                // The title is only sent while a listener is attached, which onAttach guarantees
                // for a normal attach.
                mListener.onFragmentInteraction(getString(R.string.title_notifications));
            }

            deleteAllImageButton = (ImageButton) view.findViewById(R.id.button_delete_all);
            emptyLayout=(LinearLayout)view.findViewById(R.id.empty_layout) ;
            notificationRecyclerView = (RecyclerView) view.findViewById(R.id.notification_recycler_view);
            notificationRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Nothing is deleted on tap: the dialog gets deleteNotifications as the action for the
        // "yes" button and null for the other one, so declining just closes it.
        deleteAllImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Shared.showAlertDialog(getContext(), getString(R.string.clear_notifications), getString(R.string.yes), getString(R.string.no), true, false, new Runnable() {
                        @Override
                        public void run() {
                            deleteNotifications();
                        }
                    }, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Read before refreshRecyclerView on the next line, since that method dereferences
        // installerAppDTO when there are notifications to show.
        installerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getDefaultInstallerSession();
        refreshRecyclerView();

        return view;
    }


    private void deleteNotifications() {
        // Refreshing right after the delete lets the list, now usually empty, fall into the empty
        // branch, which hides the delete button and shows the empty layout.
        AppController.DeleteNotificationsForActiveAppRegId();
        refreshRecyclerView();
    }

    private void refreshRecyclerView() {
        List<NotificationTable> notificationTables = AppController.GetNotifications();
        // A null result and an empty list are treated the same and both lead to the empty state.
        if(notificationTables !=null && notificationTables.size()>0){
            notificationRecyclerView.setVisibility(View.VISIBLE);
            deleteAllImageButton.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            // A new adapter is built on every refresh rather than updating the old one, so the
            // list always matches the current result of GetNotifications.
            InstallerNotificationRecyclerViewAdapter customerNotificationRecyclerViewAdapter = new InstallerNotificationRecyclerViewAdapter(notificationTables, this,installerAppDTO.supplierDateTimeFormat);
            notificationRecyclerView.setAdapter(customerNotificationRecyclerViewAdapter);
        }else {
            notificationRecyclerView.setVisibility(View.GONE);
            deleteAllImageButton.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    public void onButtonPressed(String uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener causes a RuntimeException here, so this
        // fragment can only be attached to hosts that receive its title callbacks.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that later title or button callbacks are not delivered to a detached host.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String uri);
    }
}
