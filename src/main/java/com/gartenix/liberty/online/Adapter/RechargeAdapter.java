/*
 * A BaseAdapter over the fragment's list of recharge rows that reuses row views through
 * convertView. getView fills each row's texts and gives its send button a listener bound to that
 * row's position. A click records that position in the static tokenPosition and then hands the row
 * to the fragment's Common object for a Bluetooth send to the paired meter. The pairing is looked
 * up at click time, so a meter paired after the list was drawn is used. The static position is
 * what ties a finished send back to the row that RechargeFragment removes.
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
import com.gartenix.liberty.online.Fragment.RechargeFragment;
import com.gartenix.liberty.online.R;
import com.gartenix.liberty.online.Shared.Shared;
import com.ixrinia.liberty.online.common.Enums.CurrentTask;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaPairConnectInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaRechargeInfoTable;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Pending tokens of RechargeFragment on the devicelistadapter layout. The send button sends the
 * row's token to the paired meter as an Offline task; Common sends a multi-token string part by
 * part and a single token at once, and then has RechargeFragment remove the row at tokenPosition.
 */
@SuppressWarnings("unused")
public class RechargeAdapter extends BaseAdapter implements ListAdapter {
    /**
     * Static, so it holds the row whose send button was pressed last. RechargeFragment's
     * removeSentTokens removes that row.
     */
    public static int tokenPosition;
    /**
     * Overwritten by every getView call, so it holds the last row drawn, not the row clicked. The
     * click handler reads the list by position instead.
     */
    IxriniaRechargeInfoTable rechargeInfo;
    /**
     * Provides the commonClassObject that the send button uses.
     */
    RechargeFragment fragment;
    /**
     * The constructor replaces this initial list with the caller's own list object. Changes the
     * caller makes to that list appear after notifyDataSetChanged.
     */
    private List<IxriniaRechargeInfoTable> rechargeInfoList = new ArrayList<>();
    private final Context context;

    public RechargeAdapter(List<IxriniaRechargeInfoTable> rechargeInfoList, Context context, RechargeFragment fragment) {
        this.rechargeInfoList = rechargeInfoList;
        this.context = context;
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        return rechargeInfoList.size();
    }

    @Override
    public Object getItem(int pos) {
        return rechargeInfoList.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // Every row reports id 0, so the list has no stable ids.
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled view is refilled in full below, so no text from its previous row remains.
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent ignores the layout parameters of the XML root; the lint
            // warning about this is suppressed above.
            view = inflater.inflate(R.layout.devicelistadapter, null);
        }
        rechargeInfo = rechargeInfoList.get(position);
        TextView mTextViewValue = view.findViewById(R.id.tv_name);
        mTextViewValue.setText(rechargeInfo.getToken());
        TextView mTokenAmountText = view.findViewById(R.id.tokenAmounttextView);
        // A null currency falls back to RechargeFragment.currencyDesc, and a stored one is
        // trimmed. For example, " INR " with an amount of 500 shows "(INR) 500". If the amount is
        // a number, MessageFormat adds locale grouping, so 1500 shows as 1,500.
        mTokenAmountText.setText(MessageFormat.format("({0}) {1}",
                rechargeInfo.getCurrencyDescription() == null ? RechargeFragment.currencyDesc : rechargeInfo.getCurrencyDescription().trim(),
                rechargeInfo.getAmount()));
        TextView mDateText = view.findViewById(R.id.dateTextView);
        mDateText.setText(rechargeInfo.getTokenReceiveDateTime());
        TextView mTransactionNotext = view.findViewById(R.id.transactionNotext);
        mTransactionNotext.setText(context.getString(R.string.transactionNoText));
        TextView mTransactionNoText = view.findViewById(R.id.transactionNo);
        mTransactionNoText.setText(rechargeInfo.getTransactionId());
        TextView mStatusText = view.findViewById(R.id.statusTextView);
        // The status text is always drawn in this fixed colour, whatever the status says.
        mStatusText.setTextColor(Color.parseColor("#D10429"));
        mStatusText.setText(rechargeInfo.getStatus());

        Button sendButton = view.findViewById(R.id.btn_pair);
        sendButton.setText(context.getString(R.string.send_token_button));
        sendButton.setBackgroundColor(Color.parseColor("#5e9a8e"));
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the connection starts, because the later removal reads this static
                // value and not the click.
                tokenPosition = position;
                IxriniaPairConnectInfoTable pairConnectInfo = DBHelper.GetPairConnectInfoModel();
                if (pairConnectInfo != null) {
                    // The reissue argument is null because this is a recharge row. The Offline
                    // ordinal selects the task, and the last argument is the progress message.
                    fragment.commonClassObject.makeConnection(rechargeInfoList.get(position), null,
                            pairConnectInfo.getBluetoothDeviceAddress(), context,
                            CurrentTask.Offline.ordinal(), context.getString(R.string.sendToken));
                } else {
                    // Without a stored pairing nothing is sent; the dialog offers the
                    // connect-device page instead.
                    Shared.showAlertDialogWithConnectDevice(context);
                }
            }
        });
        return view;
    }
}
