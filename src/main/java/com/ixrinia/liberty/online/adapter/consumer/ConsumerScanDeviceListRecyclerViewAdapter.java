/*
 * Lists scanned Bluetooth devices with name, address, device type and a button labelled Pair or
 * Connect. A tap sends the row's adapter position, device type and address to the listener through
 * a shared one-shot gate. The host must call setFlag(true) to accept the next tap.
 */
package com.ixrinia.liberty.online.adapter.consumer;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.liberty.online.R;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link BluetoothDevice}.
 */
public class ConsumerScanDeviceListRecyclerViewAdapter extends
        RecyclerView.Adapter<ConsumerScanDeviceListRecyclerViewAdapter.ScannedDeviceViewHolder> {

    private final List<BluetoothDevice> mDeviceList;

    private OnConnectButtonClickListener mListener;

    private final Context mContext;

    /**
     * Shared by every row: a connect tap clears it, so further taps are ignored until the host
     * calls setFlag(true) once the connection attempt is over.
     */
    private boolean is_connect_button_enable = true;

    public ConsumerScanDeviceListRecyclerViewAdapter(List<BluetoothDevice> items, Context context) {
        mDeviceList = items;
        mContext = context;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public int getItemCount() {
        if (mDeviceList == null)
            return 0;
        else
            return mDeviceList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final ScannedDeviceViewHolder holder, int position) {

        if (mDeviceList != null) {
            // The position is taken from the holder at bind time rather than from the position
            // argument.
            final BluetoothDevice device = mDeviceList.get(holder.getAdapterPosition());

            // A device with no reported name is shown as "Unknown device".
            holder.nameText.setText(device.getName() != null ? device.getName() : "Unknown device");
            holder.addressText.setText(device.getAddress());

            // Check if device is already paired and change text to connect
            if (device.getBondState() == BluetoothDevice.BOND_BONDED)
                holder.connectButton.setText("Connect");
            else
                holder.connectButton.setText("Pair");


            // Check Bluetooth Device Type
            switch (device.getType()) {
                // Dual and LE devices always show "Connect", overriding the bond-based label set
                // above; classic, unknown and other types keep "Pair" unless bonded.
                case BluetoothDevice.DEVICE_TYPE_DUAL:
                    holder.deviceTypeText.setText(mContext.getString(R.string.dev_type_dual));
                    holder.connectButton.setText("Connect");
                    break;
                case BluetoothDevice.DEVICE_TYPE_CLASSIC:
                    holder.deviceTypeText.setText(mContext.getString(R.string.dev_type_classic));
                    break;
                case BluetoothDevice.DEVICE_TYPE_LE:
                    holder.deviceTypeText.setText(mContext.getString(R.string.dev_type_le));
                    holder.connectButton.setText("Connect");
                    break;
                case BluetoothDevice.DEVICE_TYPE_UNKNOWN:
                    holder.deviceTypeText.setText(mContext.getString(R.string.dev_type_unknown));
                    break;
                default:
                    holder.deviceTypeText.setText(mContext.getString(R.string.dev_type_default));
                    break;
            }

            holder.connectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The gate is cleared before the listener runs, so a second tap is ignored
                        // even if the listener throws. With no listener set the gate stays open.
                        if (mListener != null && is_connect_button_enable) {
                            is_connect_button_enable = false;
                            // The position is read again at tap time and can differ from the bound
                            // one if the list has changed since binding.
                            mListener.onConnectButtonClick(holder.getAdapterPosition(), device.getType(), device.getAddress());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
            });
        }
    }

    @SuppressLint("SetTextI18n")
    @NonNull
    @Override
    public ScannedDeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_scan_meter_result_layout, parent, false);
        return new ScannedDeviceViewHolder(view);
    }

    /**
     * Only true lets the next connect tap through; passing false blocks all rows.
     */
    public void setFlag(boolean is_connect_button_enable) {
        this.is_connect_button_enable = is_connect_button_enable;
    }

    public void setListener(OnConnectButtonClickListener listener) {
        mListener = listener;
    }

    public interface OnConnectButtonClickListener {
        void onConnectButtonClick(int viewHolderPosition, int deviceType, String address);
    }

    static class ScannedDeviceViewHolder extends RecyclerView.ViewHolder {

        final TextView nameText;
        final TextView addressText;
        final TextView deviceTypeText;
        final Button connectButton;

        /**
         * Views are found once per inflated row and reused on every bind.
         */
        ScannedDeviceViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.text_name);
            addressText = itemView.findViewById(R.id.text_address);
            deviceTypeText = itemView.findViewById(R.id.text_device_type);
            connectButton = itemView.findViewById(R.id.btn_connect);
        }
    }
}
