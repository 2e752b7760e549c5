/*
 * Shows the stored notifications in a vertical list and lets the user clear them all after
 * confirming in a dialog. When the view is created it reports its title to the host activity
 * through OnFragmentInteractionListener, finds its views, reads the default consumer session and
 * then fills the list. refreshRecyclerView reads the notifications from AppController on every
 * call. It then shows either the list with its delete-all button or an empty layout. The delete
 * path calls it again so the screen matches the cleared store, and the host activity has to
 * implement the listener or attaching fails.
 */
package com.ixrinia.liberty.online.fragments.consumer;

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
import com.ixrinia.liberty.online.adapter.consumer.ConsumerNotificationRecyclerViewAdapter;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.sahajdatabase.DBModel.NotificationTable;

import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link ConsumerNotificationFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link ConsumerNotificationFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ConsumerNotificationFragment extends Fragment {
    //******************************** Variables *****************************************************
    //Instance variables
    private RecyclerView notificationRecyclerView;
    private ImageButton deleteAllImageButton;
    private LinearLayout emptyLayout;
    /**
     * Host activity, set in onAttach and cleared in onDetach, so callers null-check it before
     * reporting a title.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Default consumer session, read in onCreateView before the first refresh, because
     * refreshRecyclerView takes the supplier date-time format from it.
     */
    private ConsumerAppDTO consumerAppDTO;

    //******************************** Event Listeners ************************************************

    private void deleteNotifications() {
        // Clears the store first and then re-reads it, so the list is replaced by the empty
        // layout.
        AppController.DeleteAllNotifications();
        refreshRecyclerView();
    }

    //******************************** Private Methods ************************************************

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment ConsumerNotificationFragment.
     */
    public static ConsumerNotificationFragment newInstance() {
        return new ConsumerNotificationFragment();
    }

    /**
     * Builds a new adapter from freshly read data each time instead of updating the current one. A
     * null or empty result shows only the empty layout; for example, three notifications make the
     * list and delete button visible and hide the empty layout.
     */
    private void refreshRecyclerView() {
        List<NotificationTable> notifications = AppController.GetNotifications();
        if (notifications !=null && notifications.size() > 0) {
            notificationRecyclerView.setVisibility(View.VISIBLE);
            deleteAllImageButton.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            // Each refresh sets a new adapter, replacing any earlier one, and hands it the
            // session's supplier date-time format for display.
            ConsumerNotificationRecyclerViewAdapter adapter = new ConsumerNotificationRecyclerViewAdapter(notifications, ConsumerNotificationFragment.this, consumerAppDTO.supplierDateTimeFormat);
            notificationRecyclerView.setAdapter(adapter);
        }
        else {
            notificationRecyclerView.setVisibility(View.GONE);
            deleteAllImageButton.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    //******************************** Lifecycle Callbacks ********************************************

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails here at attach time, not later when
        // the title is reported.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Forwards a title to the host and does nothing once the fragment is detached.
     */
    public void onButtonPressed(String title) {
        if (mListener != null) {
            mListener.onFragmentInteraction(title);
        }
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
        View view = inflater.inflate(R.layout.fragment_consumer_notification, container, false);
        try {
            if (mListener != null) {
                // Reports the screen title before the views are looked up.
                mListener.onFragmentInteraction(getString(R.string.title_notifications));
            }

            //Find views
            deleteAllImageButton = view.findViewById(R.id.button_delete_all);
            emptyLayout = view.findViewById(R.id.empty_layout);
            notificationRecyclerView = view.findViewById(R.id.notification_recycler_view);
            // A linear layout manager gives the vertical list; the RecyclerView needs one before
            // it can lay out any adapter items.
            notificationRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        //Set delete all click listener
        deleteAllImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Deletion runs only from the confirm Runnable, and the second action is null,
                    // so declining just closes the dialog.
                    Shared.showAlertDialog(getContext(), getString(R.string.clear_notifications), getString(R.string.yes), getString(R.string.no),
                            true, false, new Runnable() {
                        @Override
                        public void run() {
                            deleteNotifications();
                        }
                    }, null);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        //Get app user registration info
        consumerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();
        refreshRecyclerView();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference stops a detached fragment from calling into the old activity.
        mListener = null;
    }

    //******************************** Nested/Inner Types *********************************************

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the title text the fragment wants the host to display.
         */
        void onFragmentInteraction(String title);
    }

}
