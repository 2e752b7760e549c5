/*
 * Builds a settings screen from two list views and a card that wraps the developer list, which is
 * shown only when the user's menu contains AppDeveloperMenu. The view also shows the last
 * connected device. Each list gets a click listener that switches on the row position. The general
 * list opens yes/no dialogs through Shared.showAlertDialog, and only the third row's task calls
 * AppController. The developer rows act at once: copy the database, show the decoded installer
 * session, show the push token, or clear the database. Every lookup goes through AppController
 * with the active registration id.
 */
package com.ixrinia.liberty.online.fragments.installer;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.common.DBHelper;
import com.gartenix.liberty.online.Utils.Encryption;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.CryptoUtil;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerInfoTable;

/**
 * Settings screen with a general list and a developer list. The developer list is shown only to
 * users whose menu grants it.
 */
public class InstallerSettingsFragment extends Fragment {
    /**
     * Cleared in onDetach, so onButtonPressed does nothing after detach or while this is null.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * No arguments bundle is set, and onCreateView reads none.
     */
    public static InstallerSettingsFragment newInstance() {
        InstallerSettingsFragment fragment = new InstallerSettingsFragment();
        return fragment;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_installer_settings, container, false);

        // Both lists are looked up here. Their row order must match the case numbers in the click
        // listeners below.
        ListView listView = (ListView)view.findViewById(R.id.installerSettingsListView);
        ListView listViewDevSettings = (ListView) view.findViewById(R.id.installerDevSettingsListView);

        TextView deviceName = view.findViewById(R.id.text_last_connected_device);
        // The text is whatever Shared stores as the last connected device, and it is read once
        // each time the view is created.
        deviceName.setText(Shared.getLastConnectedDevice());

        CardView cardViewDevSettings = view.findViewById(R.id.card_view_dev_settings);
        // Expects getAppMenu() to be non-null here. Unlike the retain/refund screen, there is no
        // null check.
        cardViewDevSettings.setVisibility(BaseSessionActivity.getLoggedInUserInfo().getAppMenu().contains(Enums.AppMenu.AppDeveloperMenu) ? View.VISIBLE : View.GONE);

        // Each case only builds a title, two button labels and a task. The dialog helper is then
        // called with the same two flags and a null last argument in every case.
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String title = "";
                String positiveButton = "";
                String negativeButton = "";
                Runnable mRunnableTask;
                // Positions must follow the row order of this list. A position not handled here
                // does nothing.
                switch (i) {
                    // Both the first and second rows hand the dialog a task that shows a "not
                    // cleared" message and does no clearing.
                    case 0:
                        title = getString(R.string.confirmClearRechargeHistory);
                        positiveButton = getString(R.string.yes);
                        negativeButton = getString(R.string.no);
                        mRunnableTask = new Runnable() {
                            @Override
                            public void run() {
                                Shared.showAlertDialog(getContext(), getString(R.string.historyNotCleared));
                            }
                        };
                        Shared.showAlertDialog(getContext(), title, positiveButton, negativeButton, true, false, mRunnableTask, null);
                        break;
                    case 1:
                        title = getString(R.string.clearABC);
                        positiveButton = getString(R.string.yes);
                        negativeButton = getString(R.string.no);
                        mRunnableTask = new Runnable() {
                            @Override
                            public void run() {
                                Shared.showAlertDialog(getContext(), getString(R.string.abcNotCleared));
                            }
                        };
                        Shared.showAlertDialog(getContext(), title, positiveButton, negativeButton, true, false, mRunnableTask, null);
                        break;
                    // The only general row whose task calls into AppController.
                    case 2:
                        title = getString(R.string.clear_installation_history);
                        positiveButton = getString(R.string.yes);
                        negativeButton = getString(R.string.no);
                        mRunnableTask = new Runnable() {
                            @Override
                            public void run() {
                                // Only the installation job records of the active registration are
                                // cleared. The returned flag picks the message.
                                if(AppController.ClearInstallationJobRecords(AppController.GetActiveAppRegistrationID())) {
                                    Shared.showAlertDialog(getContext(), getString(R.string.installation_history_cleared));
                                } else {
                                    Shared.showAlertDialog(getContext(), getString(R.string.installation_history_not_cleared));
                                }
                            }
                        };
                        Shared.showAlertDialog(getContext(), title, positiveButton, negativeButton, true, false, mRunnableTask, null);
                        break;
                }
            }
        });

        // The first and third rows have no try block. The second and fourth catch any exception
        // and print it, so a failure there shows no dialog.
        listViewDevSettings.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions must follow the row order of the developer list.
                switch (i) {
                    case 0:
                        // The activity is passed as the context for the copy.
                        DBHelper.CopyDatabase(getActivity());
                        break;
                    case 1:
                        try {
                            // The installer record comes from the active registration. A null
                            // record ends this case with no dialog.
                            InstallerInfoTable installerInfoTable = AppController.GetDBInstallerModel(AppController.GetActiveAppRegistrationID());
                            if (installerInfoTable != null) {
                                // The session value is passed first to Encryption.decrypt, and a
                                // failure there is handled by the outer catch.
                                String session = installerInfoTable.getSession();
                                Encryption enc = new Encryption();
                                // The stored session is decoded in two steps: first this decrypt,
                                // then an RSA step keyed by the app request id.
                                String sess = enc.decrypt(session);
                                try {
                                    // If the RSA step throws, sess keeps the first step's output,
                                    // and that value is shown.
                                    sess = CryptoUtil.rsaDecrypt(sess, getContext(), installerInfoTable.getAppRequestId());
                                } catch (Exception ex) {
                                    // Only the RSA step is caught here, so the dialog below still
                                    // appears.
                                    ex.printStackTrace();
                                }
                                // Shows whichever decoded form of the session was reached.
                                Shared.showAlertDialog(getContext(), sess);
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        break;
                    case 2:
                        try {
                            // The token from AppController is shown unchanged, even when it is
                            // empty.
                            String token = AppController.GetAppPushNotificationToken();
                            Shared.showAlertDialog(getContext(), token);
                        } catch(Exception ex) {
                            ex.printStackTrace();
                        }
                        break;
                    case 3:
                        try {
                            // A boxed Boolean, so the check below unboxes it.
                            Boolean result = AppController.ClearDB();
                            // A null result throws on unboxing. The catch below handles it, so no
                            // dialog appears.
                            if(result) {
                                // The success text is a literal string, while the failure text
                                // comes from the resource used by the first general row.
                                Shared.showAlertDialog(getContext(), "DB cleared successfully");
                            } else {
                                Shared.showAlertDialog(getContext(), getString(R.string.historyNotCleared));
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        break;
                }
            }
        });
        // Both listeners read getContext() when clicked, not when they are created, so they use
        // whatever context the fragment has at that moment.
        return view;
    }

    /**
     * Callback for passing interactions in this fragment to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Takes a Uri, unlike the title string used by the retain/refund screen's listener.
         */
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference on detach keeps onButtonPressed from calling into an activity
        // that no longer hosts the fragment.
        mListener = null;
    }
}
