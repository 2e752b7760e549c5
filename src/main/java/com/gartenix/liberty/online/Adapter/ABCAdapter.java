/*
 * Lists stored meter reading codes, one row per code, in the shared device-list layout. Each row
 * shows the formatted token, the month and a status reason coloured by status, plus a MAINS or AUX
 * tag when the customer supports DG; layout fields that are not used are hidden. The row button
 * sends the token to the backend through the owning ABCFragment's Common object after checking
 * registration, connectivity and sync status. Errors while building or clicking a row are printed
 * and swallowed.
 */
package com.gartenix.liberty.online.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.gartenix.liberty.online.Comms.DBHelper;
import com.gartenix.liberty.online.Fragment.ABCFragment;
import com.gartenix.liberty.online.R;
import com.gartenix.liberty.online.Shared.Common;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaCustomerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaMeterReadingCodeTable;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class ABCAdapter extends BaseAdapter implements ListAdapter {
    /**
     * Static and reassigned for every row built, so it holds the button of whichever row getView
     * handled last.
     */
    public static Button sendBtn;
    List<IxriniaMeterReadingCodeTable> meterReadingCodes = new ArrayList<>();
    /**
     * Scratch field reassigned per row and per click; getView sets it for the current position
     * before reading it.
     */
    IxriniaMeterReadingCodeTable meterReadingCode;
    IxriniaCustomerInfoTable customerInfo;
    ABCFragment fragment;
    private final Context context;

    public ABCAdapter(List<IxriniaMeterReadingCodeTable> lstMeterReadingCodes, Context context, ABCFragment fragment) {
        this.meterReadingCodes = lstMeterReadingCodes;
        this.context = context;
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        return meterReadingCodes.size();
    }

    @Override
    public Object getItem(int pos) {
        return meterReadingCodes.get(pos);

    }

    @Override
    public long getItemId(int pos) {
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, so every field below is set again; otherwise it would still
        // show the earlier row's text.
        View vw = convertView;
        try {
            if (vw == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                vw = inflater.inflate(R.layout.devicelistadapter, null);
            }
            meterReadingCode = meterReadingCodes.get(position);
            TextView mTextViewValue = vw.findViewById(R.id.tv_name);
            mTextViewValue.setText(Common.FormatTokenStr(meterReadingCode.getAbcToken()));
            sendBtn = vw.findViewById(R.id.btn_pair);
            sendBtn.setBackgroundColor(Color.parseColor("#5e9a8e"));

            sendBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Fetched again by the captured position because the shared field may by
                        // now point at a row built later.
                        meterReadingCode = meterReadingCodes.get(position);
                        customerInfo = DBHelper.GetDBCostumerModel();
                        fragment.hasInternetAccess = fragment.commonClassObject.isNetworkAvailable(context);
                        // Only feature flags "1" and "2" count as registered; a null customer or
                        // any other flag, including the "0" written by offline registration, gets
                        // the register-request message.
                        if (customerInfo != null && ("2".equals(customerInfo.getFeatureFlag()) || "1".equals(customerInfo.getFeatureFlag()))) {
                            if (fragment.hasInternetAccess) {
                                // Any status other than 1 sends the token with spaces removed,
                                // e.g. "1234 5678" goes as "12345678"; status 1 only shows the
                                // already-synced alert.
                                if (meterReadingCode.getStatus() != 1) {
                                    fragment.commonClassObject.sendABCToBackEnd(meterReadingCode.getAbcToken().replace(" ", ""), context, 0);
                                } else {
                                    fragment.commonClassObject.showAlertDialog(context.getString(R.string.abcAlreadySync), context);
                                }
                            } else {
                                fragment.commonClassObject.showAlertDialog(context.getString(R.string.noInternet), context);
                            }
                        } else {
                            fragment.commonClassObject.showAlertDialog(context.getString(R.string.featureRegUser) + " " + context.getString(R.string.registerRequest), context);

                        }
                        // Runs after every branch, so the list is redrawn from meterReadingCodes
                        // on each tap.
                        notifyDataSetChanged();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            TextView mAmountLabelTextVal = vw.findViewById(R.id.amountLabel);
            mAmountLabelTextVal.setVisibility(View.GONE);
            TextView mTokenAmountText = vw.findViewById(R.id.tokenAmounttextView);
            mTokenAmountText.setVisibility(View.GONE);
            TextView mDateText = vw.findViewById(R.id.dateTextView);
            mDateText.setVisibility(View.GONE);
            TextView mTransactionNotext = vw.findViewById(R.id.transactionNotext);
            mTransactionNotext.setText(Common.retriveMonthYearFromABCMonth(meterReadingCode.getMonth()));
            TextView mTransactionNoText = vw.findViewById(R.id.transactionNo);
            mTransactionNoText.setVisibility(View.GONE);

            // The customer is read again for each row; the tag shows only when DG support equals
            // 1, with code type 0 giving MAINS and any other value giving AUX.
            IxriniaCustomerInfoTable customerInfo = DBHelper.GetDBCostumerModel();
            if (customerInfo != null) {
                if (customerInfo.getIsDGSupport() == 1) {
                    if (meterReadingCode.getCodeType() == 0) {
                        mTransactionNoText.setText("[MAINS]");    // 0: Mains
                    } else {
                        mTransactionNoText.setText("[AUX]");       // 1: Auxiliary
                    }
                    mTransactionNoText.setVisibility(View.VISIBLE);
                }
            }

            TextView mStatusText = vw.findViewById(R.id.statusTextView);
            // Status 0 gives the reason text one colour and every other status the second colour.
            if (meterReadingCode.getStatus() == 0) {
                mStatusText.setTextColor(Color.parseColor("#D10429"));
            } else {
                mStatusText.setTextColor(Color.parseColor("#5E9A8D"));
            }
            mStatusText.setText(meterReadingCode.getReason());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return vw;
    }


}
