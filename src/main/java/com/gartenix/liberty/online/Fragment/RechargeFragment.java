/*
 * Keeps a list of pending recharge tokens and adds new ones from pasted text, QR scans or
 * collected SMS messages. Each source is cut to the text between "#vend" and "vend#" and split on
 * commas. The token field is stripped of brackets and formatted with Common.FormatTokenStr, then
 * checked against the tokens already stored: a new token is filled in by getAllTokens and saved as
 * a "Pending" row, and a known one is offered for re-enabling through reEnableToken. onCreate
 * loads settings, customer data and stored receive times; onViewCreated shows a progress dialog
 * and, 500 ms later, runs backboneFunc, which saves new SMS tokens and refreshes the list through
 * setupTokenListView. The static currentInstance, tokenList and adapter fields expose the latest
 * instance and list to other classes, and currentRechargeInfo is scratch state shared by every
 * method that reads or saves rows.
 */
package com.gartenix.liberty.online.Fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.gartenix.liberty.online.Adapter.RechargeAdapter;
import com.gartenix.liberty.online.Comms.DBHelper;
import com.gartenix.liberty.online.R;
import com.gartenix.liberty.online.Shared.Common;
import com.gartenix.liberty.online.Shared.Constants;
import com.gartenix.liberty.online.Shared.DBManager;
import com.gartenix.liberty.online.Shared.FileNames;
import com.gartenix.liberty.online.Utils.Encryption;
import com.gartenix.liberty.online.Utils.FileOperation;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaCustomerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaRechargeInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaSettingsTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaTokenDateTimeTable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class RechargeFragment extends Fragment {

    /**
     * Request codes passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int READ_SMS_PERMISSION = 0;
    private static final int CAMERA_PERMISSION = 1;
    /**
     * Request code for the scan activity started from the QR button and after camera permission is
     * granted; onActivityResult hands it, with the result code and intent, to
     * IntentIntegrator.parseActivityResult.
     */
    private static final int QR_CODE_SCAN_REQUEST = 49374;
    // Markers that enclose the comma-separated token details
    private static final String ixriniaTagStart = "#vend";
    private static final String ixriniaTagEnd = "vend#";

    EditText manualEntryBox;
    /**
     * Static, so it holds the list of the most recently inflated view; each onCreateView replaces
     * it.
     */
    public static ListView tokenList;
    private OnFragmentInteractionListener mListener;

    public Common commonClassObject;
    Encryption encryption;
    FileOperation fileOperation;
    FileNames fileNames;
    /**
     * Set in onCreate to the newest instance; getInstance returns it, and the scan intent and
     * removeSentTokens go through it.
     */
    static RechargeFragment currentInstance;
    List<IxriniaRechargeInfoTable> rechargeInfoList;
    /**
     * Scratch row shared by all methods: loops reuse it while reading stored rows, and
     * getAllTokens writes into it, so a fresh object must be assigned before each new token is
     * filled in.
     */
    IxriniaRechargeInfoTable currentRechargeInfo;
    IxriniaCustomerInfoTable customerInfo;
    IxriniaSettingsTable settingsInfo;
    List<IxriniaTokenDateTimeTable> tokenDateTimeList;
    IxriniaTokenDateTimeTable currentTokenDateTime;
    /**
     * Rows shown in the list, assigned in setupTokenListView and handed to the adapter, so
     * removing an entry here changes what the adapter shows.
     */
    List<IxriniaRechargeInfoTable> pendingTokens;
    AlertDialog.Builder alertBuilder;
    List<IxriniaRechargeInfoTable> clearTokenList;

    Button addButton, clearButton;
    ImageButton qrCodeButton;
    public static RechargeAdapter adapter;
    static TextView connectedDeviceLabel;
    String manualEntryText;
    /**
     * Static values filled in onCreate from the customer row; currencyMultiplier decides how many
     * decimals getAllTokens gives an amount.
     */
    public static String btAvailable = "";
    public static String currencyDesc = "";
    public static String currencyMultiplier = "";
    public static String theme;

    @SuppressLint("SimpleDateFormat")
    SimpleDateFormat dateFormat = Constants.GENERAL_DATE_FORMATER;
    /**
     * Rebuilt from the database before each duplicate check, so it reflects rows saved by earlier
     * entries.
     */
    ArrayList<String> existingTokens = new ArrayList<>();;
    /**
     * Receive times loaded once in onCreate; backboneFunc skips any message whose receive time is
     * already listed here.
     */
    ArrayList<String> existingDateTimes = new ArrayList<>();
    boolean readSmsEnabled = false;
    /**
     * Written by the scroll and touch listeners below and read by the touch listener to decide
     * whether the parent may take the gesture.
     */
    boolean swipingUp = false, swipingDown = false, atListTop = false, atListBottom = false;
    /**
     * Returns the instance saved in onCreate, or null before any instance has been created.
     */
    public static RechargeFragment getInstance() {
        return currentInstance;
    }
    /**
     * Factory method that creates a new instance of this fragment.
     *
     * @return A new instance of fragment RechargeFragment.
     */
    public static RechargeFragment newInstance() {

        return new RechargeFragment();
    }

    public RechargeFragment() {
        // Required empty public constructor
    }

    /**
     * Does nothing while mListener is null, which it is after onDetach.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A failure at any step is logged and the later steps in the block are skipped, leaving
        // their fields unset.
        try {
            commonClassObject = new Common();
            commonClassObject.mProgressDlg = new ProgressDialog(getActivity());
            commonClassObject.mProgressDlg.setCancelable(false);
            currentInstance = this;
            encryption = new Encryption();
            fileOperation = new FileOperation(getActivity());
            fileNames = new FileNames();

            settingsInfo = DBHelper.GetSettingsModel();
            customerInfo = DBHelper.GetDBCostumerModel();
            btAvailable = customerInfo.getBluetoothFlag();
            // The description is decrypted only when the feature flag is not "0"; otherwise the
            // static field keeps its earlier value, empty at first.
            if (!customerInfo.getFeatureFlag().equals("0")) {
                currencyDesc = encryption.decrypt(customerInfo.getCurrencyDescription());
            }
            currencyMultiplier = encryption.decrypt(customerInfo.getCurrencyMultiplier());
            tokenDateTimeList = DBHelper.GetTokenDateTimeModel();
            // Collects the receive time of every stored token so backboneFunc can tell which
            // messages were already imported.
            for (int i = 0; i < tokenDateTimeList.size(); i++) {
                currentTokenDateTime = tokenDateTimeList.get(i);
                existingDateTimes.add(currentTokenDateTime.getRechargeTokenDateTime());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recharge, container, false);
        try {
            // The theme comes from the settings loaded in onCreate and is parsed as an integer
            // below; text that is not a number throws, and the catch at the end of this block then
            // skips the remaining setup in it.
            theme = settingsInfo.getTheme();
            connectedDeviceLabel = view.findViewById(R.id.connectedDevice);
            manualEntryBox = view.findViewById(R.id.manualEntry_textbox);
            tokenList = view.findViewById(R.id.token_list);
            addButton = view.findViewById(R.id.add_button);
            clearButton = view.findViewById(R.id.clearButton);
            qrCodeButton = view.findViewById(R.id.QRCode_button);
            // Default colour, which stays for any theme value outside 0 to 8.
            addButton.setBackgroundColor(Color.parseColor("#5e9a8e"));
            clearButton.setBackgroundColor(Color.parseColor("#5e9a8e"));
            if (Integer.valueOf(theme) == 0) {
                addButton.setBackgroundColor(Color.parseColor("#68184D"));
                clearButton.setBackgroundColor(Color.parseColor("#68184D"));
            } else if (Integer.valueOf(theme) == 1) {
                addButton.setBackgroundColor(Color.parseColor("#4B8EAB"));
                clearButton.setBackgroundColor(Color.parseColor("#4B8EAB"));
            } else if (Integer.valueOf(theme) == 2) {
                addButton.setBackgroundColor(Color.parseColor("#E07618"));
                clearButton.setBackgroundColor(Color.parseColor("#E07618"));
            } else if (Integer.valueOf(theme) == 3) {
                addButton.setBackgroundColor(Color.parseColor("#517087"));
                clearButton.setBackgroundColor(Color.parseColor("#517087"));
            } else if (Integer.valueOf(theme) == 4) {
                addButton.setBackgroundColor(Color.parseColor("#5E9A8D"));
                clearButton.setBackgroundColor(Color.parseColor("#5E9A8D"));
            } else if (Integer.valueOf(theme) == 5) {
                addButton.setBackgroundColor(Color.parseColor("#A7BABB"));
                clearButton.setBackgroundColor(Color.parseColor("#A7BABB"));
            } else if (Integer.valueOf(theme) == 6) {
                addButton.setBackgroundColor(Color.parseColor("#D10429"));
                clearButton.setBackgroundColor(Color.parseColor("#D10429"));
            } else if (Integer.valueOf(theme) == 7) {
                addButton.setBackgroundColor(Color.parseColor("#DEAE00"));
                clearButton.setBackgroundColor(Color.parseColor("#DEAE00"));
            } else if (Integer.valueOf(theme) == 8) {
                addButton.setBackgroundColor(Color.parseColor("#5D6C46"));
                clearButton.setBackgroundColor(Color.parseColor("#5D6C46"));
            }

            tokenList.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                                     int visibleItemCount, int totalItemCount) {
                    // track whether the list is scrolled to its top or bottom edge
                    atListBottom = atListTop = false;
                    // The list is at its top when position 0 is visible and its first child's top
                    // edge is not above the list's top.
                    if (tokenList.getChildAt(0) != null)
                        if (tokenList.getFirstVisiblePosition() == 0 && tokenList.getChildAt(0).getTop() >= 0) {
                            atListTop = true;
                            atListBottom = false;
                        }
                    if (tokenList.getAdapter() != null)
                        if (tokenList.getLastVisiblePosition() == tokenList.getAdapter().getCount() - 1 && tokenList.getChildCount() > 0) {
                            if (tokenList.getChildAt(tokenList.getChildCount() - 1).getBottom() <= tokenList.getHeight()) {
                                atListBottom = true;
                                atListTop = false;
                            }
                        }
                }
            });

            tokenList.setOnTouchListener(new View.OnTouchListener() {
                private float mInitialX;
                private float mInitialY;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            mInitialX = event.getX();
                            mInitialY = event.getY();
                            // Returns at once on a press, after storing the start point, so the
                            // parent-intercept logic below runs for later events only.
                            return true;

                        case MotionEvent.ACTION_MOVE:
                            // A positive distance means the finger has moved down since the press;
                            // zero leaves both swipe flags as they were.
                            double distanceY = event.getY() - mInitialY;
                            if (distanceY > 0) {
                                swipingDown = true;
                                swipingUp = false;
                            } else if (distanceY < 0) {
                                swipingUp = true;
                                swipingDown = false;
                            }
                            break;

                        default: break;
                    }

                    // An empty list lets the parent scroll freely. Otherwise the parent is
                    // blocked, except at an edge when moving away from it: at the top and swiping
                    // down, swipingUp is false, so the parent may intercept and scroll; swiping up
                    // there keeps it blocked so the list scrolls itself.
                    if (tokenList.getCount() == 0)
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                    else {
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        if (atListTop)
                            v.getParent().requestDisallowInterceptTouchEvent(swipingUp);
                        if (atListBottom)
                            v.getParent().requestDisallowInterceptTouchEvent(swipingDown);
                    }
                    // Returning false lets the ListView handle the event as well.
                    return false;
                }
            });

            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Asks for confirmation only when the list has pending rows; Yes runs
                    // clearPendingListFunc and No just closes the dialog.
                    if (!pendingTokens.isEmpty()) {
                        try {
                            alertBuilder = new AlertDialog.Builder(getActivity());
                            alertBuilder.setCancelable(false);
                            alertBuilder.setMessage(getString(R.string.clearPendingList));
                            alertBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    clearPendingListFunc();
                                }
                            });
                            alertBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                            alertBuilder.create().show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else commonClassObject.showAlertDialog(getString(R.string.noPendingTokenAvailable), getActivity());
                }
            });

            // Fetched once and used by the add button to hide the keyboard before parsing.
            final InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                        // An empty box shows the paste message without attempting to parse
                        // anything.
                        if (!manualEntryBox.getText().toString().equals("")) {
                            manualEntry();
                        } else commonClassObject.showAlertDialog(getString(R.string.pasteTokenMsg), getActivity());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Shows the last connected device name read through DBManager.
            connectedDeviceLabel.setText(DBManager.getLastConnectedDevice(getActivity()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Registered after the try block, so a failure earlier in it does not stop this listener
        // from being set, provided qrCodeButton was found.
        qrCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without camera permission the request is made here, and
                // onRequestPermissionsResult starts the scan once it is granted.
                if (getActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    final String[] PERMISSIONS_Camara = {Manifest.permission.CAMERA};
                    requestPermissions(PERMISSIONS_Camara, CAMERA_PERMISSION);
                } else {
                    try {
                        // Started through currentInstance so the scan result comes back to a
                        // fragment's onActivityResult with the same request code.
                        Intent integrator = new IntentIntegrator(getActivity()).createScanIntent();
                        integrator.putExtra("PROMPT_MESSAGE", getString(R.string.placeQRcode));
                        integrator.putExtra("SCAN_WIDTH", 1000);
                        integrator.putExtra("SCAN_HEIGHT", 600);
                        currentInstance.startActivityForResult(integrator, QR_CODE_SCAN_REQUEST);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

       return view;
    }
    /**
     * Loads the stored tokens, saves each new token found in the collected messages, then
     * refreshes the list and dismisses the progress dialog shown by onViewCreated or
     * onRequestPermissionsResult.
     */
    public void backboneFunc() {
        currentRechargeInfo = new IxriniaRechargeInfoTable();
        if (readSmsEnabled) {
            readSMSFromInbox();
        }
        // Rebuilt so every duplicate check below compares against the rows currently in the
        // database.
        existingTokens.clear();
        rechargeInfoList = DBHelper.GetIxriniaRechargeInfoModel();
        for (int i = 0; i < rechargeInfoList.size(); i++) {
            currentRechargeInfo = rechargeInfoList.get(i);
            existingTokens.add(currentRechargeInfo.getToken());
        }
        // Each pass calls getSMSDetails, which moves smsIndex forward one step; starting from -1,
        // message i is paired with receiveDateTimes.get(i). A message that fails to parse is
        // logged and the loop moves on to the next.
        for (int i = 0; i < smsMessages.size(); i++) {
            try {
                String[] meterDetails = getSMSDetails();
                if (meterDetails != null) {
                    String enteredToken = meterDetails[3].replace("{", "").replace("]", "").replace("[", "").replace(")", "").replace("(", "").replace("}", "").replace("\n", "").trim();
                    enteredToken = Common.FormatTokenStr(enteredToken);
                    // A row is saved only when its token is not stored yet and its receive time
                    // has not been seen; getAllTokens fills the row before the receive time is
                    // checked.
                    if (!existingTokens.contains(enteredToken)) {
                        currentRechargeInfo = new IxriniaRechargeInfoTable();
                        getAllTokens(meterDetails);
                        if (!existingDateTimes.contains(receiveDateTimes.get(i))) {
                            currentRechargeInfo.setTokenCounter(0);
                            currentRechargeInfo.setTokenReceiveDateTime(receiveDateTimes.get(i));
                            currentRechargeInfo.setMeterSerialNumber(meterDetails[2]);
                            currentRechargeInfo.setCurrencyDescription(meterDetails[5]);
                            // The row is saved first, then its receive time is recorded in its own
                            // table for later runs.
                            DBHelper.SaveIxriniaRechargeTokenInfo(currentRechargeInfo);
                            currentTokenDateTime = new IxriniaTokenDateTimeTable();
                            currentTokenDateTime.setRechargeTokenDateTime(receiveDateTimes.get(i));
                            DBHelper.SaveTokenDateTimeModel(currentTokenDateTime);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        setupTokenListView();
        commonClassObject.mProgressDlg.dismiss();
    }
    /**
     * Set by getAllTokens from currencyMultiplier on each call.
     */
    int decimalDigits = 0;
    @SuppressLint("SimpleDateFormat")
    public void manualEntry() {
        try {
            manualEntryText = manualEntryBox.getText().toString();
            // The box is emptied before parsing; the catch below puts the text back if parsing
            // fails.
            manualEntryBox.setText("");

            if (manualEntryText.contains(ixriniaTagStart)) {
                // Only the text between the first "#vend" and the next "vend#" is used, split on
                // commas. For "x#vend7,a,M9,(1234),10.5,Unitsvend#y" the fields are "7", "a",
                // "M9", "(1234)", "10.5" and "Units". Field 0 is the transaction id, 2 the meter
                // serial, 3 the token, 4 the amount and 5 the currency description. Fewer than six
                // fields throws an index exception; the catch below restores the text and shows a
                // message.
                String[] enteredDetails = manualEntryText.split(ixriniaTagStart)[1].split(ixriniaTagEnd)[0].split(",");

                existingTokens.clear();
                rechargeInfoList = DBHelper.GetIxriniaRechargeInfoModel();
                for (int i = 0; i < rechargeInfoList.size(); i++) {
                    currentRechargeInfo = rechargeInfoList.get(i);
                    existingTokens.add(currentRechargeInfo.getToken());
                }

                String enteredToken = enteredDetails[3].replace("{", "").replace("]", "").replace("[", "").replace(")", "").replace("(", "").replace("}", "").replace("\n", "").trim();
                enteredToken = Common.FormatTokenStr(enteredToken);
                // A new token is saved with counter 0 and the current time. A known token goes to
                // reEnableToken, and the duplicate message appears only when that finds no
                // matching row.
                if (!existingTokens.contains(enteredToken)) {
                    currentRechargeInfo = new IxriniaRechargeInfoTable();
                    currentRechargeInfo.setTokenCounter(0);
                    getAllTokens(enteredDetails); //Call to get token amount and desc
                    currentRechargeInfo.setTokenReceiveDateTime(Common.getDBDateString());
                    DBHelper.SaveIxriniaRechargeTokenInfo(currentRechargeInfo);
                } else if(!reEnableToken(enteredToken)) {
                    commonClassObject.showAlertDialog(getString(R.string.duplicateEntry), getActivity());
                }

                // Whether the token was new or known, its row is reloaded, its meter serial and
                // currency description are overwritten from the pasted fields and saved, and the
                // list is refreshed; the re-enable dialog may still be open at this point.
                IxriniaRechargeInfoTable rechargeInfo = DBHelper.GetIxriniaRechargeInfoModelByToken(enteredToken);
                rechargeInfo.setMeterSerialNumber(enteredDetails[2]);
                rechargeInfo.setCurrencyDescription(enteredDetails[5]);
                DBHelper.SaveIxriniaRechargeTokenInfo(rechargeInfo);
                setupTokenListView();
            } else commonClassObject.showAlertDialog(getString(R.string.pasteTokenMsg), getActivity());
        } catch (Exception e) {
            e.printStackTrace();
            manualEntryBox.setText(manualEntryText);
            commonClassObject.showAlertDialog(getString(R.string.pasteTokenMsg), getActivity());
        }
    }
    @Override
    @SuppressLint("SimpleDateFormat")
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        // Contents are null when the scan returns no code; that case is only logged.
        if(result.getContents() != null) {
            try {
                String qrCode = result.getContents();
                if (qrCode.contains(ixriniaTagStart)) {
                    // Same field layout as pasted text: 0 transaction id, 2 meter serial, 3 token,
                    // 4 amount, 5 currency description.
                    String[] qrCodeDetails = qrCode.split(ixriniaTagStart)[1].split(ixriniaTagEnd)[0].split(",");
                    existingTokens.clear();
                    rechargeInfoList = DBHelper.GetIxriniaRechargeInfoModel();
                    for (int i = 0; i < rechargeInfoList.size(); i++) {
                        currentRechargeInfo = rechargeInfoList.get(i);
                        existingTokens.add(currentRechargeInfo.getToken());
                    }

                    String rawToken = qrCodeDetails[3].replace("{", "").replace("]", "").replace("[", "").replace(")", "").replace("(", "").replace("}", "").replace("\n", "").trim();
                    String meterSerial = qrCodeDetails[2];
                    // This local variable hides the static currencyDesc, which stays unchanged.
                    String currencyDesc = qrCodeDetails[5];
                    String formattedToken = Common.FormatTokenStr(rawToken);

                    // Same flow as manualEntry: save a new token, or offer re-enabling a known
                    // one, then overwrite meter serial and description and refresh the list.
                    if (!existingTokens.contains(formattedToken)) {
                        currentRechargeInfo = new IxriniaRechargeInfoTable();
                        getAllTokens(qrCodeDetails);
                        currentRechargeInfo.setTokenCounter(0);
                        currentRechargeInfo.setTokenReceiveDateTime(Common.getDBDateString());
                        DBHelper.SaveIxriniaRechargeTokenInfo(currentRechargeInfo);
                    } else if(!reEnableToken(formattedToken)) {
                        commonClassObject.showAlertDialog(getString(R.string.duplicateEntry), getActivity());
                    }

                    IxriniaRechargeInfoTable rechargeInfo = DBHelper.GetIxriniaRechargeInfoModelByToken(formattedToken);
                    rechargeInfo.setMeterSerialNumber(meterSerial);
                    rechargeInfo.setCurrencyDescription(currencyDesc);
                    DBHelper.SaveIxriniaRechargeTokenInfo(rechargeInfo);
                    setupTokenListView();
                } else commonClassObject.showAlertDialog(getString(R.string.invalidQR), getActivity());
            } catch (Exception e) {
                // Missing fields, a bad amount or any other failure while handling the scan shows
                // the invalid-QR toast.
                commonClassObject.toastMessage(getString(R.string.invalidQR), getActivity());
            }
        }
        else {
            Log.v("BarcodeActivity", "No result");
        }
    }

    /**
     * Message texts and their receive times, kept in parallel so index i of one matches index i of
     * the other.
     */
    List<String> smsMessages = new ArrayList<>();
    List<String> receiveDateTimes = new ArrayList<>();

    public void readSMSFromInbox() {
        // SMS reading is disabled; no messages are collected
    }

    /**
     * Returns true as soon as a stored row exists and the dialog is shown, before the user
     * answers; Yes sets isClear back to 0, saves the row and refreshes the list. False means no
     * row, so the caller shows the duplicate message.
     */
    public boolean reEnableToken(final String token) {
        final IxriniaRechargeInfoTable existingInfo = DBHelper.GetIxriniaRechargeInfoTable(token);
        if (existingInfo != null) {
            alertBuilder = new AlertDialog.Builder(getActivity());
            alertBuilder.setCancelable(false);
            alertBuilder.setMessage(getString(R.string.reEnable));
            alertBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    existingInfo.setIsClear(0);
                    DBHelper.SaveIxriniaRechargeTokenInfo(existingInfo);
                    setupTokenListView();
                }
            });
            alertBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alertBuilder.create().show();
            return true;
        } else return false;
    }

    /**
     * Moves smsIndex forward and returns the comma-separated fields between the markers, or null
     * when past the last message or when the message is null. A message without "#vend" throws an
     * index exception, which backboneFunc catches for that message.
     */
    public String[] getSMSDetails() {
        smsIndex++;
        if (smsIndex < smsMessages.size()) {
            if (smsMessages.get(smsIndex) != null) {
                String extractedSMSContent = smsMessages.get(smsIndex);
                String smsContent = extractedSMSContent.split(ixriniaTagStart)[1];
                String slicedData = smsContent.split(ixriniaTagEnd)[0];
                String[] smsDetailsArray = slicedData.split(",");
                return smsDetailsArray;
            } else return null;
        } else return null;
    }
    /**
     * Starts at -1 so the first call to getSMSDetails reads index 0.
     */
    int smsIndex = -1;

    /**
     * Fills the shared currentRechargeInfo, so callers assign a fresh object first. The amount
     * gets two decimals when currencyMultiplier has two digits after the point and three
     * otherwise: "10.5" becomes "10.50" or "10.500". If the amount does not parse as a float, the
     * exception is passed on to the caller, so no incomplete row is saved.
     */
    public void getAllTokens(String[] meterDetails) {
        try {
            decimalDigits = commonClassObject.digitsAfterDecimal(currencyMultiplier);
            if (decimalDigits == 2) {
                currentRechargeInfo.setAmount(String.format("%1.2f",Float.valueOf(meterDetails[4])));
            } else {
                currentRechargeInfo.setAmount(String.format("%1.3f",Float.valueOf(meterDetails[4])));
            }
            String enteredToken = meterDetails[3];
            enteredToken = enteredToken.replace("{","").replace("]","").replace("[","").replace(")","").replace("(","").replace("}","").replace("\n","").trim();
            enteredToken = Common.FormatTokenStr(enteredToken);
            currentRechargeInfo.setToken(enteredToken);
            currentRechargeInfo.setTransactionId(meterDetails[0]);
            // New rows start as "Pending", which is how setupTokenListView's pending list finds
            // them.
            currentRechargeInfo.setStatus("Pending");
            currentRechargeInfo.setCurrencyDescription(meterDetails[5]);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Marks every stored row of each unsent token as cleared, then replaces this fragment with a
     * fresh instance so the page reloads through onViewCreated.
     */
    public void clearPendingListFunc() {
        try {
            // In its own try so a failure here is logged and does not stop the marking below.
            pendingTokens.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            pendingTokens = DBHelper.GetUnsentTokenList();
            for (int i = 0; i < pendingTokens.size(); i++) {
                currentRechargeInfo = new IxriniaRechargeInfoTable();
                currentRechargeInfo = pendingTokens.get(i);
                clearTokenList = DBHelper.GetClearTokenList(currentRechargeInfo.getToken());
                // Both branches set isClear to 1 on every row returned for the token; a token with
                // no rows is skipped.
                if (clearTokenList.size() > 1) {
                    for (int j = 0; j < clearTokenList.size(); j++) {
                        currentRechargeInfo = new IxriniaRechargeInfoTable();
                        currentRechargeInfo = clearTokenList.get(j);
                        currentRechargeInfo.setIsClear(1);
                        DBHelper.SaveIxriniaRechargeTokenInfo(currentRechargeInfo);
                    }
                } else if (clearTokenList.size() == 1) {
                    currentRechargeInfo = new IxriniaRechargeInfoTable();
                    currentRechargeInfo = clearTokenList.get(0);
                    currentRechargeInfo.setIsClear(1);
                    DBHelper.SaveIxriniaRechargeTokenInfo(currentRechargeInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The new instance replaces this one in R.id.container, and its onViewCreated fetches the
        // now shorter pending list.
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        RechargeFragment rechargeFragment = RechargeFragment.newInstance();
        fragmentTransaction.replace(R.id.container, rechargeFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Empties the old list, which the previous adapter also holds, then loads the pending rows
     * through Common.getPendingTokensModel, shows a toast when there are none and attaches a new
     * adapter built on the new list.
     */
    public void setupTokenListView() {
        if (pendingTokens != null)
            pendingTokens.clear();
        pendingTokens = commonClassObject.getPendingTokensModel(getContext());
        if (pendingTokens.isEmpty())
            commonClassObject.toastMessage(getString(R.string.nopendingTokens), getActivity());
        adapter = new RechargeAdapter(pendingTokens, getContext(), this);
        tokenList.setAdapter(adapter);
    }

    /**
     * Removes the row at RechargeAdapter.tokenPosition from the live instance's list, the same
     * list the adapter shows, then redraws it; an index out of range is logged.
     */
    public void removeSentTokens() {
        try {
            getInstance().pendingTokens.remove(RechargeAdapter.tokenPosition);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        switch (requestCode) {
            case READ_SMS_PERMISSION: {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    commonClassObject.mProgressDlg.show();
                    // The load is delayed 500 ms so the progress dialog can appear first, as in
                    // onViewCreated.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            readSmsEnabled = true;
                            backboneFunc();
                        }
                    }, 500);
                } else {
                    // With SMS permission denied the stored tokens are still loaded, with
                    // readSmsEnabled false so no messages are read.
                    commonClassObject.showAlertDialog(getString(R.string.permissionDenied),getActivity());
                    readSmsEnabled = false;
                    backboneFunc();
                }
                return;
            }
            case CAMERA_PERMISSION: {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        // Same scan intent as the QR button, started once the camera permission
                        // has just been granted.
                        Intent integrator = new IntentIntegrator(getActivity()).createScanIntent();
                        integrator.putExtra("PROMPT_MESSAGE", getString(R.string.placeQRcode));
                        integrator.putExtra("SCAN_WIDTH", 1000);
                        integrator.putExtra("SCAN_HEIGHT", 600);
                        currentInstance.startActivityForResult(integrator, QR_CODE_SCAN_REQUEST);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    commonClassObject.showAlertDialog(getString(R.string.permissionDenied), getActivity());
                }
                return;
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            commonClassObject.mProgressDlg.setMessage(getString(R.string.fetchTokens));
            commonClassObject.mProgressDlg.show();
            // The load runs on the main thread 500 ms later, which gives the progress dialog time
            // to show. backboneFunc dismisses the dialog at the end; when the user has left the
            // page within the delay, only the dialog is dismissed.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) {
                        commonClassObject.mProgressDlg.dismiss();
                        return;
                    }
                    readSmsEnabled = true;
                    backboneFunc();
                }
            }, 500);
        } catch (Exception e) {
            commonClassObject.mProgressDlg.dismiss();
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Drops the listener so onButtonPressed stops forwarding after the fragment leaves its
            // activity.
            mListener = null;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
