/*
 * A BaseAdapter over ReissueVendFragment's list of reissued tokens that reuses row views through
 * convertView. getView fills each row and gives its send button a listener bound to that row's
 * position. A click looks up the paired meter at that moment. If there is one, the row goes to the
 * fragment's Common object as a Reissue task. Unlike the recharge list, no position is recorded,
 * and the currency has no fallback.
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
import com.gartenix.liberty.online.Fragment.ReissueVendFragment;
import com.gartenix.liberty.online.R;
import com.gartenix.liberty.online.Shared.Shared;
import com.ixrinia.liberty.online.common.Enums.CurrentTask;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaPairConnectInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaReissueTable;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Reissued tokens of ReissueVendFragment on the devicelistadapter layout: token, currency and
 * amount, issue time, transaction number and payment mode. The send button sends the token to
 * the paired meter as a Reissue task.
 */
@SuppressWarnings("unused")
public class ReissueVendAdapter extends BaseAdapter implements ListAdapter {
    /**
     * Overwritten on each getView, so it is the last row drawn; clicks read the list by position
     * instead.
     */
    IxriniaReissueTable reissueTable;
    /**
     * Provides the commonClassObject through which tokens are sent.
     */
    ReissueVendFragment fragment;
    /**
     * Replaced in the constructor by the caller's list object itself, so caller changes show after
     * notifyDataSetChanged.
     */
    private List<IxriniaReissueTable> reissueTableList = new ArrayList<>();
    private final Context context;

    public ReissueVendAdapter(List<IxriniaReissueTable> reissueTableList, Context context, ReissueVendFragment fragment) {
        this.reissueTableList = reissueTableList;
        this.context = context;
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        return reissueTableList.size();
    }

    @Override
    public Object getItem(int pos) {
        return reissueTableList.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled view gets every field set again below, so nothing from its previous row
        // shows.
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            // The null parent means the root layout parameters in the XML are not applied.
            view = inflater.inflate(R.layout.devicelistadapter, null);
        }
        reissueTable = reissueTableList.get(position);
        TextView mTextViewValue = view.findViewById(R.id.tv_name);
        mTextViewValue.setText(reissueTable.getReissuedToken());
        TextView mTokenAmountText = view.findViewById(R.id.tokenAmounttextView);
        // No fallback applies here: MessageFormat prints a null currency as "null". For example,
        // "INR" with 250 shows "(INR) 250".
        mTokenAmountText.setText(MessageFormat.format("({0}) {1}", reissueTable.getCurrencyDescription(), reissueTable.getAmount()));
        TextView mDateText = view.findViewById(R.id.dateTextView);
        mDateText.setText(reissueTable.getDateTime());
        TextView mTransactionNotext = view.findViewById(R.id.transactionNotext);
        mTransactionNotext.setText(context.getString(R.string.transactionNoText));
        TextView mTransactionNoText = view.findViewById(R.id.transactionNo);
        mTransactionNoText.setText(reissueTable.getTransactionId());
        TextView mStatusText = view.findViewById(R.id.statusTextView);
        // Status text always uses this fixed colour.
        mStatusText.setTextColor(Color.parseColor("#5E9A8D"));
        mStatusText.setText(reissueTable.getStatus());

        Button sendButton = view.findViewById(R.id.btn_pair);
        sendButton.setText(context.getString(R.string.send_token_button));
        sendButton.setBackgroundColor(Color.parseColor("#5e9a8e"));
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IxriniaPairConnectInfoTable pairConnectInfo = DBHelper.GetPairConnectInfoModel();
                if (pairConnectInfo != null) {
                    // The recharge argument is null and the reissue row is passed second; the
                    // Reissue ordinal tells Common which task to run.
                    fragment.commonClassObject.makeConnection(null, reissueTableList.get(position),
                            pairConnectInfo.getBluetoothDeviceAddress(), context,
                            CurrentTask.Reissue.ordinal(), context.getString(R.string.sendToken));
                } else {
                    // With no pairing stored, the user is offered the connect-device page and
                    // nothing is sent.
                    Shared.showAlertDialogWithConnectDevice(context);
                }
            }
        });
        return view;
    }
}
