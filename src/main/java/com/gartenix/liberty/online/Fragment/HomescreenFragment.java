/*
 * Home screen fragment that shows the signed-in customer's details and stored account balance, and
 * offers refresh and quick-recharge buttons. onCreate loads the customer, settings and pairing
 * records through DBHelper and decrypts the customer fields into string fields. onCreateView then
 * binds those strings to the views and colours the balance against the low-credit limit.
 * displayAccountBalance repeats the balance part from fresh database reads and is reached through
 * the static instance set in onCreate. Each quick-pay button stores its own label in
 * quickPayAmount and calls quickPay, which opens the online page or explains why it cannot.
 */
package com.gartenix.liberty.online.Fragment;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.gartenix.liberty.online.Activity.MainActivity;
import com.gartenix.liberty.online.Comms.DBHelper;
import com.gartenix.liberty.online.R;
import com.gartenix.liberty.online.Shared.Common;
import com.gartenix.liberty.online.Shared.DBManager;
import com.gartenix.liberty.online.Shared.Enumerators;
import com.gartenix.liberty.online.Shared.Shared;
import com.gartenix.liberty.online.Utils.Encryption;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaCustomerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaPairConnectInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaSettingsTable;

import java.text.MessageFormat;

public class HomescreenFragment extends Fragment {
    /**
     * Member variable - fields
     */
    TextView quickRechargeText,accountBalanceText, usernameText, kNumberText, meterNumberText, lastUpdateText, balanceText, connectedDeviceText, kNumberLabelText;

    Button refreshButton, quickPayButton1, quickPayButton2, quickPayButton3, quickPayButton4, quickPayButton5, quickPayButton6;

    /**
     * Label text of the quick-pay button pressed last; it is static and public, so it outlives the
     * fragment and is always written just before quickPay runs.
     */
    public static String quickPayAmount = "";
    Common commonUtils;
    Encryption encryption;
    IxriniaSettingsTable settings;
    IxriniaPairConnectInfoTable pairConnectInfo;
    IxriniaCustomerInfoTable customerInfo;
    /**
     * Set in onCreate to the fragment being created; getInstance returns null until some instance
     * has run onCreate.
     */
    static HomescreenFragment instance;


    /**
     * Decrypted display values filled in onCreate; they start as empty strings so the views show
     * blank text if loading stops early, except userName, which stays null.
     */
    String currencyDescription = "";
    String userName;
    String connectionNumber = "";
    String meterNumber = "";
    /**
     * Raw balance string from the customer record, split on '#' before use.
     */
    String accountBalance = "";
    /**
     * Low-credit threshold kept as text and parsed with Float.valueOf at each comparison.
     */
    String lowCreditLimit = "";
    String connectionDesc = "";

    public HomescreenFragment() {
        // Required empty public constructor
    }

    /**
     * Returns the most recently created instance of this fragment
     * @return instance
     */
    public static HomescreenFragment getInstance(){
        return instance;
    }

    public static HomescreenFragment newInstance() {
        return new HomescreenFragment();
    }
    /**
     * Loads the customer, settings and pairing data and prepares the progress dialog
     * @param savedInstanceState saved state bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        encryption = new Encryption();
        commonUtils = new Common();
        settings=DBHelper.GetSettingsModel();
        pairConnectInfo=DBHelper.GetPairConnectInfoModel();
        customerInfo = DBHelper.GetDBCostumerModel();
        // All reads share one try block in this order, so one failure stops the rest: if
        // decrypting the user name throws, the connection number, meter number and description
        // keep their empty defaults. The connection number is the only field checked for null
        // before decrypting.
        try {

            currencyDescription=encryption.decrypt(customerInfo.getCurrencyDescription());
            // Read between the decrypts, so a null settings record throws here and also leaves the
            // later fields unloaded.
            lowCreditLimit=settings.getLowCreditLimit();
            userName= encryption.decrypt(customerInfo.getUserName());
            if(customerInfo.getConnectionNumber()!=null) {
                connectionNumber = encryption.decrypt(customerInfo.getConnectionNumber());
            }
            meterNumber = encryption.decrypt(customerInfo.getMeterNumber());
            connectionDesc =encryption.decrypt(customerInfo.getConnectionDesc());


        }catch (Exception ex){

            ex.printStackTrace();
        }

        // Prepared once per fragment and kept on commonUtils; it is not shown here.
        commonUtils.mProgressDlg= new ProgressDialog(getActivity());
        commonUtils.mProgressDlg.setMessage(getString(R.string.fetchAccountBalance));
        commonUtils.mProgressDlg.setCancelable(false);
        // Exposed through getInstance so other code can call displayAccountBalance on the live
        // fragment.
        instance= HomescreenFragment.this;

    }

    /**
     * Method for widget instantiation
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v= inflater.inflate(R.layout.fragment_homescreen, container, false);
        usernameText=(TextView) v.findViewById(R.id.homeUsername);
        kNumberText = (TextView) v.findViewById(R.id.homeKNumber);
        meterNumberText=(TextView) v.findViewById(R.id.homeMeterNumber);
        lastUpdateText=(TextView) v.findViewById(R.id.accountBalanceText);
        accountBalanceText=(TextView) v.findViewById(R.id.accountBalance);
        refreshButton=(Button) v.findViewById(R.id.refreshbutton);
        quickPayButton1=(Button) v.findViewById(R.id.quickPayButton1);
        quickPayButton2=(Button) v.findViewById(R.id.quickPayButton2);
        quickPayButton3=(Button) v.findViewById(R.id.quickPayButton3);
        quickPayButton4=(Button) v.findViewById(R.id.quickPayButton4);
        quickPayButton5=(Button) v.findViewById(R.id.quickPayButton5);
        quickPayButton6=(Button) v.findViewById(R.id.quickPayButton6);
        balanceText=(TextView) v.findViewById(R.id.balanceText);
        quickRechargeText=(TextView) v.findViewById(R.id.quickRechargeText);
        connectedDeviceText=(TextView) v.findViewById(R.id.connectedDevice);
        kNumberLabelText=(TextView) v.findViewById(R.id.homeKNumberText);
        connectedDeviceText.setText(DBManager.getLastConnectedDevice(getActivity()));
        usernameText.setText(userName);
        kNumberText.setText(connectionNumber);
        meterNumberText.setText(meterNumber);
        // With no connection description, the label keeps the layout's own text.
        if(!connectionDesc.equals("")){
            kNumberLabelText.setText(MessageFormat.format("{0} :",connectionDesc));
        }
        // Set outside the try block, so it still appears, as "Quick recharge ()", when the
        // currency could not be decrypted.
        quickRechargeText.setText(MessageFormat.format("Quick recharge ({0})",currencyDescription));


        try
        {
            // Re-read here rather than using the onCreate copy, so the balance shown is the latest
            // one stored.
            customerInfo= DBHelper.GetDBCostumerModel();
            accountBalance=customerInfo.getAccountBalance();
            // Set before the null check, so the label appears even when no balance has been stored
            // yet.
            balanceText.setText(MessageFormat.format("Balance ({0})",currencyDescription));

            if(accountBalance!=null) {
                // Stored balance format: "<amount>#<last update>"
                String[] accountBal = accountBalance.split("#");
                // Worked case: a stored "125.5#<time>" with limit "100" gives 125.5 > 100, so the
                // first colour; a balance equal to the limit takes the second. A value that
                // doesn't parse, or a string with no '#', throws and is caught below, leaving the
                // balance views unchanged.
                if(Float.valueOf(accountBal[0])>Float.valueOf(lowCreditLimit)) {
                    balanceText.setTextColor(Color.parseColor("#5E9A8D"));

                }else{
                    balanceText.setTextColor(Color.parseColor("#D10429"));

                }

                // %1.2f rounds to two decimals in the default locale, so 125.5 shows as 125.50.
                accountBalanceText.setText(String.format("%1.2f", Float.valueOf(accountBal[0])));
                lastUpdateText.setText(MessageFormat.format("(Last update on {0})", accountBal[1]));
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        /**
         * ONCLICK LISTENER FOR BUTTONS
         */
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a pairing record there is no device address, so the user is prompted to
                // connect a device instead.
                if(pairConnectInfo!=null) {
                    // Connects to the paired device's Bluetooth address with the fetch-balance
                    // message; the first two arguments are passed as null.
                    commonUtils.makeConnection(null,null,pairConnectInfo.getBluetoothDeviceAddress(),getActivity(),1,getString(R.string.fetchAccountBalance));
                }
                else{
                    Shared.showAlertDialogWithConnectDevice(getActivity());
                }
            }
        });
        quickPayButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's own label is the amount, saved before quickPay is called; the other
                // five buttons work the same way.
                quickPayAmount = quickPayButton1.getText().toString();
                quickPay();
            }
        });

        quickPayButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quickPayAmount = quickPayButton2.getText().toString();

                quickPay();
            }
        });

        quickPayButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quickPayAmount = quickPayButton3.getText().toString();

                quickPay();
            }
        });

        quickPayButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quickPayAmount = quickPayButton4.getText().toString();
                quickPay();
            }
        });

        quickPayButton5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quickPayAmount = quickPayButton5.getText().toString();
                quickPay();
            }
        });
        quickPayButton6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quickPayAmount = quickPayButton6.getText().toString();

                quickPay();
            }
        });
        return v;
    }

    /**
     * Interface for parent class connectivity.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Forwards to the host only when a listener is set; onDetach clears it.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
// Only a reminder; the view stays usable without a pairing, and the refresh button then shows the
// connect prompt.
if(pairConnectInfo==null){
    commonUtils.toastMessage(getString(R.string.connectFreedom),getActivity());
}
    }



    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Opens the online payment page if available, otherwise shows why it cannot be used
     */
    public void quickPay() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        // The online page opens only when its page value is in the main activity's dynamic menu
        // list and the activity's feature flag is the string "2"; otherwise the customer's own
        // feature flag picks the message.
        if (MainActivity.dynamicMenuList.contains(String.valueOf(Enumerators.AppPages.Online.getValue())) && MainActivity.featureFlag.equals("2")) {
            MainActivity.getInstance().menuItemClick(getString(R.string.title_section11),fm);
        }
        else if(Integer.parseInt(customerInfo.getFeatureFlag())!= Enumerators.FeatureFlag.NonRegisteredUser.getValue()){
            commonUtils.showAlertDialog(getString(R.string.utilityDidntOpt),getActivity());
        } else{
            commonUtils.showAlertDialog(getString(R.string.featureRegUser) +" " + getString(R.string.registerRequest), getActivity());

        }

    }

    /**
     * Reloads and displays the stored account balance
     */
    public void displayAccountBalance() {
        try {
            // Both records are read again so that a balance or limit stored since the view was
            // built is shown.
            customerInfo= DBHelper.GetDBCostumerModel();
            accountBalance=customerInfo.getAccountBalance();
            currencyDescription=encryption.decrypt(customerInfo.getCurrencyDescription());
            settings=DBHelper.GetSettingsModel();

            lowCreditLimit=settings.getLowCreditLimit();


            // Unlike onCreateView, the balance and quick-recharge labels are refreshed only when a
            // balance exists.
            if(accountBalance!=null) {
                String[] accountBal = accountBalance.split("#");
                if(Float.valueOf(accountBal[0])>Float.valueOf(lowCreditLimit)) {
                    balanceText.setTextColor(Color.parseColor("#5E9A8D"));

                }else{
                    balanceText.setTextColor(Color.parseColor("#D10429"));

                }

                balanceText.setText(MessageFormat.format("Balance ({0})", currencyDescription));
                accountBalanceText.setText(String.format("%1.2f", Float.valueOf(accountBal[0])));
                lastUpdateText.setText(MessageFormat.format("(Last update on {0})", accountBal[1]));
                quickRechargeText.setText(MessageFormat.format("Quick recharge ({0})",currencyDescription));
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Callback interface for interaction with the host.
     */
    public interface OnFragmentInteractionListener {

        void onFragmentInteraction(Uri uri);
    }
}
