/*
 * Shows the stored customer's details with a register or deregister button, chosen by
 * MainActivity.featureFlag. onCreate loads the customer record; onCreateView decrypts the fields,
 * hides every view, then shows only the ones needed for the current mode. When the flag is "0",
 * only the name, a registration message and a register button appear; with a network connection,
 * the button clears FIRST_RUN in preferences and ends the local session with a message. Otherwise
 * the full details are shown, and the button asks for confirmation before deregistering through
 * Common, again only when a network is available.
 */
package com.gartenix.liberty.online.Fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.gartenix.liberty.online.Activity.AppLaunchActivity;
import com.gartenix.liberty.online.Activity.MainActivity;
import com.gartenix.liberty.online.Comms.DBHelper;
import com.gartenix.liberty.online.R;
import com.gartenix.liberty.online.Shared.Common;
import com.gartenix.liberty.online.Shared.Shared;
import com.gartenix.liberty.online.Utils.Encryption;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaCustomerInfoTable;

import java.text.MessageFormat;

public class UserDetailsFragment extends Fragment {

    /**
     * Labels and value views from fragment_userdetails; each one stays hidden unless the active
     * branch makes it visible.
     */
    TextView userNameTextView,emailTextView,mobileTextView,connectionDescLabel,connectionNumberTextView;
    TextView meterNoLabel,meterNumberTextView,featureWarningTextView,userEmailTextView, userMobileTextView;
    private OnFragmentInteractionListener mListener;
    AlertDialog.Builder dialogBuilder;
    AlertDialog dialog;
    Button deregisterButton;
    /**
     * Plain-text copies of the customer fields, decrypted in onCreateView.
     */
    String userName,userEmailId,connectionNumber,meterNumber;
    String utilityName, connectionDesc;

    Common common;
    Encryption encryption;

    IxriniaCustomerInfoTable customerInfoTable;


    public UserDetailsFragment() {
        // Required empty public constructor
    }

    public static UserDetailsFragment newInstance() {

        UserDetailsFragment fragment = new UserDetailsFragment();
        return fragment;
    }

        /**
         * Forwards uri only when a listener is set; onDetach clears it.
         */
        public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The customer record is loaded here so onCreateView can read and decrypt its fields.
        super.onCreate(savedInstanceState);
        encryption = new Encryption();
        common = new Common();
        customerInfoTable = DBHelper.GetDBCostumerModel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_userdetails, container, false);
        try {
            // The name is decrypted before the branch because both modes display it.
            userName = encryption.decrypt(customerInfoTable.getUserName());
            utilityName = encryption.decrypt(customerInfoTable.getUtilityName());

            userNameTextView = (TextView) rootView.findViewById(R.id.userNameTextview);
            emailTextView = (TextView) rootView.findViewById(R.id.emailidTextview);
            mobileTextView = (TextView) rootView.findViewById(R.id.mobileNumberTextview);

            connectionDescLabel = (TextView) rootView.findViewById(R.id.kNumberText);
            connectionNumberTextView = (TextView)rootView.findViewById(R.id.kNumberTextview);
            meterNoLabel = (TextView) rootView.findViewById(R.id.meterNoText);
            meterNumberTextView = (TextView)rootView.findViewById(R.id.meterNoTextview);
            userEmailTextView = (TextView) rootView.findViewById(R.id.userEmailText);
            userMobileTextView = (TextView)rootView.findViewById(R.id.userMobileText);

            featureWarningTextView = (TextView)rootView.findViewById(R.id.featureWarning);
            deregisterButton= (Button) rootView.findViewById(R.id.deregisterButton);

            // Everything is hidden first, so each branch only has to reveal its own views and
            // anything it does not touch stays gone.
            connectionNumberTextView.setVisibility(View.GONE);
            meterNumberTextView.setVisibility(View.GONE);
            mobileTextView.setVisibility(View.GONE);
            emailTextView.setVisibility(View.GONE);
            userNameTextView.setVisibility(View.GONE);
            connectionDescLabel.setVisibility(View.GONE);
            meterNoLabel.setVisibility(View.GONE);
            userMobileTextView.setVisibility(View.GONE);
            userEmailTextView.setVisibility(View.GONE);
            featureWarningTextView.setVisibility(View.GONE);
            deregisterButton.setVisibility(View.GONE);
            // One builder per view creation; the deregister handler reuses it on every tap.
            dialogBuilder = new AlertDialog.Builder(getActivity());

            // Exactly "0" selects the limited registration view; any other value shows the full
            // details.
            if (MainActivity.featureFlag.equals("0")) {
                userNameTextView.setText(userName);
                userNameTextView.setVisibility(View.VISIBLE);
                featureWarningTextView.setText(getString(R.string.registgerMsg));
                featureWarningTextView.setVisibility(View.VISIBLE);
                deregisterButton.setText(getString(R.string.registerButton));
                deregisterButton.setVisibility(View.VISIBLE);

                deregisterButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(common.isNetworkAvailable(getActivity())) {
                            // Stores the preferences handle in AppLaunchActivity's static field,
                            // using mode 0 (private), then writes FIRST_RUN as false. apply saves
                            // it in the background before the session is closed.
                            AppLaunchActivity.settings = getActivity().getSharedPreferences("PREFS_NAME", 0);
                            SharedPreferences.Editor editor = AppLaunchActivity.settings.edit();
                            editor.putBoolean("FIRST_RUN", false);
                            editor.apply();
                            // Ends the local session and closes the app, passing the register
                            // message and true.
                            Shared.deleteLocalSessionAndCloseAppWithMessage(getContext(), getString(R.string.message_register_sumo), true);
                        } else {
                            // Without a network only an alert is shown, and no preferences are
                            // changed.
                            common.showAlertDialog(getString(R.string.noInternet), getActivity());
                        }
                    }
                });
            } else {
                // The email is used as stored, while the connection number, meter number and
                // description are decrypted.
                userEmailId = customerInfoTable.getUserEmailId();
                connectionNumber = encryption.decrypt(customerInfoTable.getConnectionNumber());
                meterNumber = encryption.decrypt(customerInfoTable.getMeterNumber());
                connectionDesc = encryption.decrypt(customerInfoTable.getConnectionDesc());

                userNameTextView.setText(userName);
                userNameTextView.setVisibility(View.VISIBLE);
                emailTextView.setText(userEmailId);
                // The mobile number comes already decrypted from MainActivity rather than from the
                // customer record.
                mobileTextView.setText(MainActivity.decryptedMobileNo);
                mobileTextView.setVisibility(View.VISIBLE);

                connectionDescLabel.setVisibility(View.VISIBLE);
                // The label is the decrypted description followed by " :".
                connectionDescLabel.setText(MessageFormat.format("{0} :", connectionDesc));
                connectionNumberTextView.setText(connectionNumber);
                connectionNumberTextView.setVisibility(View.VISIBLE);

                meterNoLabel.setVisibility(View.VISIBLE);
                meterNumberTextView.setText(meterNumber);
                meterNumberTextView.setVisibility(View.VISIBLE);
                userMobileTextView.setVisibility(View.VISIBLE);
                featureWarningTextView.setText(getString(R.string.fullfeature));
                featureWarningTextView.setVisibility(View.VISIBLE);
                deregisterButton.setText(getString(R.string.deregisterButton));
                deregisterButton.setVisibility(View.VISIBLE);

                // The message is set once; the buttons are set again on each tap, replacing the
                // previous listeners on the shared builder.
                dialogBuilder.setMessage(getString(R.string.deregisterConfirmation));

                deregisterButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                        dialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The network is checked when Yes is pressed, not when the dialog
                                // opens; deregisterApp is called with false.
                                if(common.isNetworkAvailable(getActivity())) {
                                    common.deregisterApp(getActivity(),false);
                                } else {
                                    common.showAlertDialog(getString(R.string.noInternet), getActivity());
                                }
                            }
                        });

                        // A new dialog is created on each tap and stored in the field. It is not
                        // cancelable, so only Yes or No closes it.
                        dialog = dialogBuilder.create();
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                });
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onResume() {
        // Only calls the superclass; the details are not reloaded on resume.
        super.onResume();
    }

    /**
     * Callback used by onButtonPressed to pass a Uri to the host.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
