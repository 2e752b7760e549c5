/*
 * Lists Bluetooth devices supplied through setData, one row each in the shared device-list layout.
 * A row shows the device name, or "Unknown Device" in another colour when the name is null or
 * blank. Its button reads connect for bonded devices and pair otherwise. Tapping the button passes
 * only the row position to the listener set through setListener, which must map it back to its own
 * device list; all other layout fields are hidden.
 */
package com.gartenix.liberty.online.Adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.gartenix.liberty.online.R;

import java.util.List;

@SuppressWarnings("SameParameterValue")
public class AvailableDeviceListAdapter extends BaseAdapter implements ListAdapter {

    private final LayoutInflater mInflater;
    Context context;
    /**
     * Null until setData is called, and getCount reports 0 until then; the adapter keeps the
     * caller's list reference, so later edits to that list show only after the adapter is
     * notified.
     */
    private List<BluetoothDevice> mData;
    private OnPairButtonClickListener mListener;

    public AvailableDeviceListAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null for every position; rows read devices straight from mData in getView, and
        // getItemId is just the position.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // New rows get a fresh holder stored as the view's tag, and recycled rows reuse their
        // tag's holder; in both cases every field is looked up again with findViewById.
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.devicelistadapter, null);
            try {
                convertView.setTag(holder);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            try {
                holder = (ViewHolder) convertView.getTag();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        holder.nameText = convertView.findViewById(R.id.tv_name);
        final BluetoothDevice device = mData.get(position);
        String name = device.getName();
        if (name != null && !name.trim().equals("")) {
            holder.nameText.setTextColor(Color.BLACK);
        } else {
            holder.nameText.setTextColor(Color.RED);
            name = "Unknown Device";
        }
        holder.nameText.setText(name);
        holder.pairButtonText = convertView.findViewById(R.id.btn_pair);
        holder.pairButtonText.setBackgroundColor(ContextCompat.getColor(context, R.color.appBackGround));
        // BOND_BONDED shows connect; BOND_BONDING and BOND_NONE both show pair.
        holder.pairButtonText.setText(device.getBondState() == BluetoothDevice.BOND_BONDED ?
                context.getString(R.string.connect) : context.getString(R.string.pair));
        holder.pairButtonText.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            @Override
            public void onClick(View view) {
                try {
                    // With no listener set the tap is ignored; a new click listener is set on
                    // every bind, so a recycled row reports the position it currently shows.
                    if (mListener != null) {
                        mListener.onPairButtonClick(position);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        holder.amountLabelText = convertView.findViewById(R.id.amountLabel);
        holder.amountLabelText.setVisibility(View.GONE);
        holder.tokenAmountText = convertView.findViewById(R.id.tokenAmounttextView);
        holder.tokenAmountText.setVisibility(View.GONE);
        holder.dateText = convertView.findViewById(R.id.dateTextView);
        holder.dateText.setVisibility(View.GONE);
        holder.transactionNotext = convertView.findViewById(R.id.transactionNotext);
        holder.transactionNotext.setVisibility(View.GONE);
        holder.transactionNoText = convertView.findViewById(R.id.transactionNo);
        holder.transactionNoText.setVisibility(View.GONE);
        holder.statusText = convertView.findViewById(R.id.statusTextView);
        holder.statusText.setVisibility(View.GONE);
        return convertView;
    }

    public void setData(List<BluetoothDevice> list) {
        this.mData = list;
    }

    public void setListener(OnPairButtonClickListener listener) {
        mListener = listener;
    }

    static class ViewHolder {
        TextView nameText;
        TextView pairButtonText;
        TextView tokenAmountText;
        TextView dateText;
        TextView transactionNotext;
        TextView transactionNoText;
        TextView statusText;
        TextView amountLabelText;
    }

    /**
     * Called by the row button with the adapter position, which indexes the list last passed to
     * setData.
     */
    public interface OnPairButtonClickListener {
        void onPairButtonClick(int position);
    }
}
