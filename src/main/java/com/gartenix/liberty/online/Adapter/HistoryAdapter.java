/*
 * Shows recharge records as rows in the shared device-list layout, with the pair button hidden.
 * Each row shows the token and the amount with a currency description in front. It also shows the
 * send date, a label chosen by how the token was sent, the transaction id and a status text
 * coloured by whether it matches the accepted-token message. The currency comes from the record
 * when present, otherwise from the stored customer record after decryption.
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
import com.gartenix.liberty.online.R;
import com.gartenix.liberty.online.Utils.Encryption;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaCustomerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaRechargeInfoTable;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class HistoryAdapter extends BaseAdapter implements ListAdapter {
    /**
     * Reassigned for each row in getView and only meaningful during that call.
     */
    IxriniaRechargeInfoTable rechargeInfo;
    IxriniaCustomerInfoTable customerInfo;
    private List<IxriniaRechargeInfoTable> rechargeInfoTableDataList = new ArrayList<>();
    private final Context context;

    public HistoryAdapter(List<IxriniaRechargeInfoTable> rechargeInfoTableDataList, Context context) {
        this.rechargeInfoTableDataList = rechargeInfoTableDataList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return rechargeInfoTableDataList.size();
    }

    @Override
    public Object getItem(int pos) {
        return rechargeInfoTableDataList.get(pos);

    }

    @Override
    public long getItemId(int pos) {
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.devicelistadapter, null);

        }
        customerInfo = DBHelper.GetDBCostumerModel();
        rechargeInfo = rechargeInfoTableDataList.get(position);
        TextView mTextViewValue = view.findViewById(R.id.tv_name);
        mTextViewValue.setText(rechargeInfo.getToken());
        final Button mBtnPair = view.findViewById(R.id.btn_pair);
        mBtnPair.setVisibility(View.GONE);
        TextView mTokenAmountText = view.findViewById(R.id.tokenAmounttextView);
        Encryption objEnc = new Encryption();
        String CurrencyDesc;
        // A null, empty or whitespace-only description falls back to the customer's encrypted
        // description, which is decrypted first; this fallback reads the customer record directly,
        // so that record must exist.
        if(rechargeInfo.getCurrencyDescription()!=null && !rechargeInfo.getCurrencyDescription().trim().isEmpty()) {
            CurrencyDesc = rechargeInfo.getCurrencyDescription();
        }
        else{
            CurrencyDesc = objEnc.decrypt(DBHelper.GetDBCostumerModel().getCurrencyDescription());
        }
        // The description is trimmed before formatting, e.g. description " USD " and amount "500"
        // give "(USD) 500".
        mTokenAmountText.setText(MessageFormat.format("({0}) {1}", CurrencyDesc.trim(), rechargeInfo.getAmount()));

        TextView mDateText = view.findViewById(R.id.dateTextView);
        mDateText.setText(rechargeInfo.getTokenSentDateTime());
        TextView mTransactionNotext = view.findViewById(R.id.transactionNotext);
        // Only the exact text "Online" selects the order-number label; a null or any other mode
        // gets the transaction-number label.
        if (rechargeInfo.getModeOfSendingToken()!=null && rechargeInfo.getModeOfSendingToken().equals("Online")) {
            mTransactionNotext.setText(context.getString(R.string.orderNotext));
        }
        else
        {

            mTransactionNotext.setText(context.getString(R.string.transactionNoText));
        }
        TextView mTransactionNoText = view.findViewById(R.id.transactionNo);
        mTransactionNoText.setText(rechargeInfo.getTransactionId());
        TextView mStatusText = view.findViewById(R.id.statusTextView);
        // The status is compared with the accepted-token string for the current locale; an exact
        // match gets one colour and any other text, including a difference in case, gets the
        // other. A null status throws here.
        if(rechargeInfo.getStatus().equals(context.getString(R.string.tokenAcceptMsg))) {
            mStatusText.setTextColor(Color.parseColor("#5E9A8D"));
        }
        else {
            mStatusText.setTextColor(Color.parseColor("#D10429"));
        }
        mStatusText.setText(MessageFormat.format("{0}", rechargeInfo.getStatus()));
        return view;
    }
}
