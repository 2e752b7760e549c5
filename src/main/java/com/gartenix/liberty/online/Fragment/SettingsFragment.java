/*
 * Shows a settings list built from a string-array resource, with two extra entries in dev mode,
 * and reacts to each tap according to the row's position. onCreate loads the settings and customer
 * records through DBHelper and creates the helper objects; onCreateView then builds the list and
 * attaches one click listener that opens confirmation or input dialogs. Depending on the position,
 * a tap clears recharge history, clears meter reading codes month by month, edits the low credit
 * limit and saves it back with DBHelper.SaveSettings, or copies the database. The security entry
 * is matched by its text rather than its position, and the last connected device is shown under
 * the list.
 */
package com.gartenix.liberty.online.Fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.gartenix.liberty.online.Comms.DBHelper;
import com.gartenix.liberty.online.R;
import com.gartenix.liberty.online.Shared.Common;
import com.gartenix.liberty.online.Shared.Constants;
import com.gartenix.liberty.online.Shared.DBManager;
import com.gartenix.liberty.online.Shared.FileNames;
import com.gartenix.liberty.online.Shared.Shared;
import com.gartenix.liberty.online.Utils.Encryption;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaCustomerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaMeterReadingCodeTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaRechargeInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaSettingsTable;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingsFragment extends Fragment {
    /**
     * Static, so every instance of this fragment shares it. It is refreshed from settingsTable
     * each time the limit dialog opens, and it is replaced only when Ok passes the empty and "0"
     * checks.
     */
    static String lowCreditLimit = "";

    /**
     * The adapter, builder, layout and input below are rebuilt on each tap. The Ok handler reads
     * the limitInput field, so it always sees the EditText of the most recently built dialog.
     */
    ArrayAdapter settingsAdapter;
    ListView settingsListView;
    AlertDialog.Builder dialogBuilder;
    LinearLayout dialogLayout;
    EditText limitInput;

    TextView connectedDeviceText;

    Encryption encryption;
    FileNames fileNames;
    Common common;
    /**
     * Loaded once in onCreate. The limit dialog reads and writes this same object, so a saved
     * limit appears the next time the dialog opens without a reload.
     */
    IxriniaSettingsTable settingsTable;
    IxriniaRechargeInfoTable rechargeInfoTable;

    IxriniaCustomerInfoTable customerInfoTable;
    /**
     * Read only by onButtonPressed and set to null in onDetach.
     */
    private OnFragmentInteractionListener mListener;

    public SettingsFragment() {
        // Required empty public constructor
    }

    public static SettingsFragment newInstance() {
        SettingsFragment fragment = new SettingsFragment();
        return fragment;
    }

    /**
     * Passes uri on only when a listener is set, so after onDetach this does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Records load here, before onCreateView, because the click handlers and the limit dialog
        // read settingsTable and customerInfoTable.
        super.onCreate(savedInstanceState);
        settingsTable = DBHelper.GetSettingsModel();
        rechargeInfoTable = new IxriniaRechargeInfoTable();
        common = new Common();
        encryption = new Encryption();
        fileNames = new FileNames();
        customerInfoTable = DBHelper.GetDBCostumerModel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The catch below only prints the error, so this view is returned even when wiring the
        // list or the device text fails partway.
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        try {
            settingsListView = (ListView) rootView.findViewById(R.id.settingslistView);
            connectedDeviceText = (TextView) rootView.findViewById(R.id.connectedDevice);

            // Loading strings from string array.
            List<String> strings = Arrays.asList(this.getResources().getStringArray(R.array.settings_array));

            // Copied because Arrays.asList returns a fixed-size list, and the dev-mode add calls
            // would throw UnsupportedOperationException on it.
            List<String> arraylistString = new ArrayList<String>();
            arraylistString.addAll(strings);

            // Appended after the resource entries. The switch handles position 3 as the backup
            // entry, while the security entry is recognised by its text after the switch.
            if(Constants.IS_DEV_MODE){
                arraylistString.add(getString(R.string.backupdb));
                arraylistString.add(getString(R.string.mSecurityCheck)); // Android Security Settings.
            }

            // Creating array adapter which takes strings as a param.
            settingsAdapter = new ArrayAdapter(getActivity(), R.layout.navlistitem, arraylistString);
            settingsListView.setAdapter(settingsAdapter);

            settingsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> adapter, final View view, int position, long arg3) {

                    // Each row position maps to one action: 0 recharge history, 1 meter reading
                    // codes, 2 low credit limit, 3 database backup. Any other position matches no
                    // case and only reaches the text check below.
                    switch (position) {
                        case 0: {
                            try {
                                dialogBuilder = new AlertDialog.Builder(getActivity());
                                // Not cancelable, so the dialog closes only through Yes or No.
                                dialogBuilder.setCancelable(false);
                                dialogBuilder.setMessage(getString(R.string.confirm));
                                dialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Recharge history is deleted in every mode, and token
                                        // info is also deleted in dev mode. The toast follows the
                                        // deletes without checking their result.
                                        DBHelper.DeleteRechargeHistory();
                                        if(Constants.IS_DEV_MODE){
                                            DBHelper.DeleteIxriniaRechargeTokenInfo();
                                        }

                                        common.toastMessage(getString(R.string.historyCleared), getActivity());
                                    }
                                });
                                dialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });

                                AlertDialog alert11 = dialogBuilder.create();
                                alert11.show();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        break;
                        case 1: {
                            try {
                                dialogBuilder = new AlertDialog.Builder(getActivity());
                                dialogBuilder.setCancelable(false);
                                dialogBuilder.setMessage(getString(R.string.clearABC));
                                dialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        try {
                                            // Collects the month of each row returned for argument
                                            // 1 and deletes those months with the same argument.
                                            // For example, if two rows come back, both of their
                                            // month strings are passed to
                                            // DeleteMeterReadingCodeInfo_Main_AUX with 1. The same
                                            // steps are then repeated with 0.
                                            List<IxriniaMeterReadingCodeTable> ixriniaMeterReadingCodeTablesList = DBHelper.GetMeterReadingCodeDataListMonth(1);
                                            List<String> stringList = new ArrayList<>(ixriniaMeterReadingCodeTablesList.size());
                                            for (int i = 0; i < ixriniaMeterReadingCodeTablesList.size(); i++) {
                                                stringList.add(ixriniaMeterReadingCodeTablesList.get(i).getMonth());
                                            }
                                            DBHelper.DeleteMeterReadingCodeInfo_Main_AUX(stringList, 1);

                                            List<IxriniaMeterReadingCodeTable> ixriniaMeterReadingCodeTablesList0 = DBHelper.GetMeterReadingCodeDataListMonth(0);
                                            List<String> stringList0 = new ArrayList<>(ixriniaMeterReadingCodeTablesList.size());
                                            for (int i = 0; i < ixriniaMeterReadingCodeTablesList0.size(); i++) {
                                                stringList0.add(ixriniaMeterReadingCodeTablesList0.get(i).getMonth());
                                            }
                                            DBHelper.DeleteMeterReadingCodeInfo_Main_AUX(stringList0, 0);

                                            // Dev mode also calls the broader
                                            // DeleteMeterReadingCodeInfo after the per-month
                                            // deletes.
                                            if(Constants.IS_DEV_MODE) {
                                                DBHelper.DeleteMeterReadingCodeInfo();
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                        // Outside the try, so the "cleared" toast shows even if
                                        // one of the deletes above threw.
                                        common.toastMessage(getString(R.string.abcCleared), getActivity());
                                    }
                                });
                                dialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });

                                AlertDialog alert11 = dialogBuilder.create();
                                alert11.show();

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        break;

                        case 2: {
                            try {
                                // Re-read from the settings object each time so the input starts
                                // with the stored value.
                                lowCreditLimit = settingsTable.getLowCreditLimit();
                                dialogBuilder = new AlertDialog.Builder(getActivity());
                                dialogBuilder.setCancelable(false);

                                // Creating Input dialog.
                                dialogLayout = new LinearLayout(getActivity());
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                                dialogLayout.setOrientation(LinearLayout.VERTICAL);
                                dialogLayout.setLayoutParams(params);
                                dialogLayout.setGravity(Gravity.CLIP_VERTICAL);
                                dialogLayout.setPadding(2, 2, 2, 2);

                                TextView tv = new TextView(getActivity());
                                // MessageFormat "{0} ({1})" yields the heading text followed by
                                // the decrypted currency description in parentheses.
                                tv.setText(MessageFormat.format("{0} ({1})", getString(R.string.alarmDialogHeading), encryption.decrypt(customerInfoTable.getCurrencyDescription())));
                                tv.setPadding(40, 40, 40, 40);
                                tv.setGravity(Gravity.CENTER);
                                tv.setTextSize(20);
                                tv.setTextColor(Color.parseColor("#000000"));

                                limitInput = new EditText(getActivity());
                                limitInput.setText(lowCreditLimit);
                                limitInput.setTextSize(15);
                                // The number class without signed or decimal flags gives a
                                // digits-only keyboard.
                                limitInput.setInputType(InputType.TYPE_CLASS_NUMBER);

                                // The prefilled value is selected so that typing replaces it
                                // instead of appending.
                                limitInput.selectAll();

                                LinearLayout.LayoutParams editTextPams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                editTextPams.leftMargin = 14;
                                editTextPams.rightMargin = 14;
                                editTextPams.bottomMargin = 5;
                                editTextPams.topMargin = 7;

                                dialogLayout.addView(limitInput, editTextPams);
                                dialogBuilder.setView(dialogLayout);
                                dialogBuilder.setCustomTitle(tv);

                                dialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        // The text is compared as a string: an empty field and
                                        // exactly "0" are rejected with a toast, while a value
                                        // like "00" goes on to be saved. The Ok button closes the
                                        // dialog in every case, so rejected input is simply
                                        // discarded.
                                        if (limitInput.getText().toString().equals("")) {
                                            common.toastMessage(getString(R.string.nonEmptyLimit), getActivity());
                                        } else if (limitInput.getText().toString().equals("0")) {
                                            common.toastMessage(getString(R.string.notZeroLimit), getActivity());
                                        } else {
                                            // Kept as text in both the static field and the
                                            // settings object, then written to the database.
                                            lowCreditLimit = limitInput.getText().toString();
                                            settingsTable.setLowCreditLimit(lowCreditLimit);
                                            DBHelper.SaveSettings(settingsTable);
                                            common.toastMessage(getString(R.string.limitSaved), getActivity());
                                        }
                                    }
                                });

                                dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });

                                AlertDialog dialog = dialogBuilder.create();
                                // Set on the created dialog as well as on the builder, so a back
                                // press or outside touch does not dismiss it.
                                dialog.setCancelable(false);
                                dialog.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;

                        case 3: {
                            // Database backup item, only listed in dev mode.
                            DBManager.copyDatabase(getActivity());
                        }
                        break;

                    } // Case ends here.

                    // Check the text of the selected list item and call the respective class.
                    String selectedItem = ((AppCompatTextView) view).getText().toString();

                    if (selectedItem.equalsIgnoreCase(getString(R.string.mSecurityCheck))){
                        Shared.showAndroidSecurity(getActivity());
                    }
                }
            });

            // Filled once when the view is created and not refreshed while the fragment is shown.
            connectedDeviceText.setText(DBManager.getLastConnectedDevice(getActivity()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so onButtonPressed stops forwarding once the fragment leaves its activity.
        mListener = null;
    }

    /**
     * Callback used by onButtonPressed to pass a Uri to the host.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
