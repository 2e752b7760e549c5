/*
 * Binds a list of ConsumerAppDTO rows into gas connection cards for a RecyclerView. Each card
 * shows either a balance layout or a connect-device layout, chosen by
 * Shared.getLastConnectedDevice for that row. The balance, low-credit colouring, days left,
 * account caption and valve messages come from the DTO and from the stored reading that
 * AppController.GetLastMeterReading returns. Clicks go to the ClickListener given through
 * setListener, and with no listener they do nothing. The get-balance and connect taps share one
 * adapter-wide flag that each accepted tap clears. Only setFlag sets it back, so the host must
 * call setFlag(true) after handling a request before either tap works again.
 */
package com.ixrinia.liberty.online.adapter.consumer;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.common.CommonEnum;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.dto.FavSessionResponse;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.DateUtil;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import java.util.List;

import timber.log.Timber;

public class ConsumerConnectionRecyclerViewAdapterGas extends RecyclerView.Adapter<ConsumerConnectionRecyclerViewAdapterGas.ConnectionViewHolder> {

    /**
     * Callbacks the host implements. Every argument is the row's appRegistrationId, and both
     * places in this adapter that call onClickEvent pass Enums.CurrentTask.Offline.
     */
    public interface ClickListener {
        void onClickEvent(long appRegistrationId, Enums.CurrentTask offline);

        void onConnectDeviceButtonClick(long appRegistrationId);

        void onGetBalanceButtonClick(long appRegistrationId);

        void onConnectionHeaderClick(long appRegistrationId);
    }

    /**
     * Holds every view of one row, looked up once per inflated layout. The three default colour
     * lists are read at construction, before any bind recolours the views. This lets a recycled
     * row that was tinted red for low credit go back to its layout colours.
     */
    static class ConnectionViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout llEstDaysLeft;
        private final TextView tvEstDaysLeft;
        private final TextView tvLastUpdatedOn;
        private final LinearLayout llLastUpdatedOn;
        private final LinearLayout llConnectionName;
        private final TextView tvConnectionName;
        private final TextView tvConnectionState;
        private final TextView tvBalance;
        private final TextView tvCurrencySymbol;
        private final ColorStateList defaultCurrencySymbolColors;
        private final ColorStateList defaultBalanceColors;
        private final TextView tvBalanceStatus;
        private final ColorStateList defaultBalanceStatusColors;
        private final TextView tvEcMessage;
        private final ImageView ivValveCloseHelpMsg;
        private final ImageView iv_details_1;
        private final LinearLayout llBalance;
        private final LinearLayout llDeviceNotConnected;
        private final LinearLayout llAdditionalConnectionInfo;
        private final TextView tvAdditionalConnectionNote;
        private final RelativeLayout rlContainer;

        private final Button btnRecharge;
        private final ImageView ivGetBalance;
        private final Button btnConnectDevice;
        private final TextView tv_connect;
        private final ImageView iv_details;

        ConnectionViewHolder(@NonNull View itemView) {
            super(itemView);
            rlContainer = itemView.findViewById(R.id.rl_container_gas);
            llAdditionalConnectionInfo=itemView.findViewById(R.id.ll_temp_connection_note);
            tvAdditionalConnectionNote=itemView.findViewById(R.id.tv_temp_connection_note);
            llEstDaysLeft = itemView.findViewById(R.id.ll_est_days_left_gas);
            llConnectionName = itemView.findViewById(R.id.ll_connection_gas);
            tvConnectionName = itemView.findViewById(R.id.tvConnectionNameGas);
            tvConnectionState = itemView.findViewById(R.id.tvConnectionState);
            tvEstDaysLeft = itemView.findViewById(R.id.est_days_left_value_gas);
            ivGetBalance = itemView.findViewById(R.id.ivGetBalanceGas);
            tvCurrencySymbol = itemView.findViewById(R.id.tvCurrencySymbolGas);
            tvBalance = itemView.findViewById(R.id.tvBalanceGas);
            // Read here because onBindViewHolder later overwrites these colours, and after that
            // the layout's originals could not be recovered.
            defaultCurrencySymbolColors = tvCurrencySymbol.getTextColors();
            defaultBalanceColors = tvBalance.getTextColors();
            tvLastUpdatedOn = itemView.findViewById(R.id.tvLastUpdatedOnGas);
            llLastUpdatedOn = itemView.findViewById(R.id.ll_last_updated_on_gas);
            llBalance = itemView.findViewById(R.id.ll_balance_gas);
            tvBalanceStatus = itemView.findViewById(R.id.tvCaptionBalanceGas);
            defaultBalanceStatusColors = tvBalanceStatus.getTextColors();
            tvEcMessage = itemView.findViewById(R.id.tvEcMessage);
            ivValveCloseHelpMsg = itemView.findViewById(R.id.iv_help_valve_close_msg);
            llDeviceNotConnected = itemView.findViewById(R.id.ll_device_not_connected_gas);
            btnConnectDevice = itemView.findViewById(R.id.btn_connect_device_gas);
            btnRecharge = itemView.findViewById(R.id.btn_recharge_gas);
            iv_details = itemView.findViewById(R.id.iv_details);
            iv_details_1 = itemView.findViewById(R.id.iv_details_1);
            tv_connect = itemView.findViewById(R.id.tv_connect_gas);
        }
    }

    /**
     * Keeps the caller's list object itself, so getItemCount and onBindViewHolder read whatever
     * the caller has put in it; null is treated as an empty list.
     */
    private final List<ConsumerAppDTO> consumerAppDTOList;
    private final Context context;
    /**
     * Background colour for even positions; odd positions are transparent.
     */
    private final int alternateColor;
    /**
     * Null until setListener is called; every click handler checks it before calling back.
     */
    private ClickListener mListener;
    private String lastAccountBalanceUpdatedOn;
    /**
     * One gate for the get-balance and connect taps on all rows together. An accepted tap sets it
     * to false, so while one request is pending, taps on every other row are ignored until setFlag
     * restores it.
     */
    private boolean is_connect_button_enable = true;


    public ConsumerConnectionRecyclerViewAdapterGas(Context context, Activity activity, List<ConsumerAppDTO> consumerAppDTOList) {
        this.context = context;
        this.consumerAppDTOList = consumerAppDTOList;
        // The alternate row colour is resolved once here, not on every bind.
        this.alternateColor = ContextCompat.getColor(context, R.color.ux_g_light);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so onBindViewHolder is never asked for a position.
        return consumerAppDTOList != null ? consumerAppDTOList.size() : 0;
    }

    /**
     * Re-enables the get-balance and connect taps after a tap has consumed the flag; passing false
     * blocks them.
     */
    public void setFlag(boolean flag) {
        this.is_connect_button_enable = flag;
    }

    public void setListener(ClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull ConnectionViewHolder holder, int position) {

        // The whole bind runs inside one try. An exception, such as NumberFormatException from
        // Double.valueOf on a balance string that is not numeric, is logged and the row stays
        // partly bound; the list does not crash.
        try {
            // Zebra striping: positions 0, 2 and 4 get alternateColor, while 1 and 3 are
            // transparent. Both branches set a colour, so a recycled view never keeps the other
            // stripe.
            if (position % 2 == 0) {
                holder.rlContainer.setBackgroundColor(alternateColor);
            } else {
                holder.rlContainer.setBackgroundColor(Color.TRANSPARENT);
            }

            if (consumerAppDTOList != null) {
                ConsumerAppDTO appDTO = consumerAppDTOList.get(position);

                // For any user type other than these three, llConnectionName keeps the visibility
                // left over from the row the view last showed.
                if (appDTO.appUserType == Enums.AppUserType.RegisteredConsumer
                        || appDTO.appUserType == Enums.AppUserType.SecondaryConsumer) {
                    holder.llConnectionName.setVisibility(View.VISIBLE);
                    holder.tvConnectionName.setText(appDTO.connectionName);
                    // The listener captures this row's appDTO and is replaced on every bind, so a
                    // recycled view reports the id of the row it now shows.
                    holder.llConnectionName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(mListener!=null){
                                mListener.onConnectionHeaderClick(appDTO.appRegistrationId);
                            }
                        }
                    });

                }else if(appDTO.appUserType == Enums.AppUserType.OfflineConsumer){
                    holder.llConnectionName.setVisibility(View.GONE);
                }

                // A null status and Active both hide the state label; any other status shows its
                // text description.
                if (appDTO.connectionStatus != null && appDTO.connectionStatus != ApiEnums.ConnectionStatus.Active) {
                    holder.tvConnectionState.setText(Shared.GetConnectionStatusDescription(context, appDTO.connectionStatus));
                    holder.tvConnectionState.setVisibility(View.VISIBLE);
                } else {
                    holder.tvConnectionState.setVisibility(View.GONE);
                }

                // A non-empty temporary-connection remark takes priority over the state label:
                // showing the remark hides the label that may have been made visible just above.
                String remark=Shared.GetTempConnectionExpiryString(appDTO,context);
                if(Shared.isNullOrEmpty(remark)) {
                    holder.llAdditionalConnectionInfo.setVisibility(View.GONE);
                }else {
                    holder.llAdditionalConnectionInfo.setVisibility(View.VISIBLE);
                    holder.tvAdditionalConnectionNote.setText(remark);
                    holder.tvConnectionState.setVisibility(View.GONE);
                }

                //Blinking UX for the detail icons
                Animation animation1 = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.fadein);
                // New fade-in and fade-out Animation objects are loaded on every bind, so the two
                // detail icons never share an instance with each other or with other rows.
                holder.iv_details.setAnimation(animation1);

                Animation animation2 = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.fadeout);
                holder.iv_details_1.setAnimation(animation2);
                //Device Not Connected

                boolean isLastConnectedDevice = Shared.getLastConnectedDevice(appDTO.appRegistrationId);
                // True selects the balance layout and false selects the connect-device layout.
                // Each branch sets the visibility of the views the other branch uses, so a
                // recycled view does not keep the other layout.
                if (isLastConnectedDevice) {
                    //Meter Balance
                    holder.llDeviceNotConnected.setVisibility(View.GONE);
                    holder.llBalance.setVisibility(View.VISIBLE);
                    holder.llLastUpdatedOn.setVisibility(View.VISIBLE);
                    holder.btnRecharge.setVisibility(View.VISIBLE);
                    holder.ivGetBalance.setVisibility(View.VISIBLE);
                    // The days-left block appears only for DLMS and SMAP meters, and tapping it
                    // opens a help dialog.
                    if (appDTO.bluetoothProtocol == ApiEnums.BluetoothProtocol.DLMS ||
                            appDTO.bluetoothProtocol == ApiEnums.BluetoothProtocol.SMAP) {
                        holder.llEstDaysLeft.setVisibility(View.VISIBLE);
                        holder.llEstDaysLeft.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Shared.showAlertDialog(context,context.getString(R.string.help_est_days_left));
                            }
                        });


                    } else {
                        holder.llEstDaysLeft.setVisibility(View.GONE);
                    }

                    // Tapping the balance area raises the same header callback as tapping the
                    // connection name.
                    holder.llBalance.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mListener != null) {
                                mListener.onConnectionHeaderClick(appDTO.appRegistrationId);
                            }
                        }
                    });
                    String balance = appDTO.lastAccountBalance;
                    Double LowCreditLimit = Shared.GetConsumerLowCreditThresholdAmount(appDTO.appRegistrationId);

                    // A balance counts as present only when it is non-null, non-empty and free of
                    // "--". For example, "--" or "" goes to the else branch, which hides the
                    // symbol and blanks the balance and the update time.
                    if (balance != null && !balance.isEmpty() && !balance.contains("--")) {

                        // The supplier's date format is passed along with the fixed pattern "dd
                        // MMM yyyy hh:mm:ss a" when the stored update time is turned into relative
                        // text.
                        String supplierDate = appDTO.supplierDateTimeFormat;
                        // This is stored on the adapter, not per row, and a row without a balance
                        // clears it. It is re-applied below
                        // once a meter snapshot exists.
                        lastAccountBalanceUpdatedOn = DateUtil.getRelativeTimeSpanString(appDTO.lastAccountBalanceUpdatedOn, "dd MMM yyyy hh:mm:ss a", supplierDate);
                        holder.tvLastUpdatedOn.setText(lastAccountBalanceUpdatedOn);
                        holder.tvCurrencySymbol.setVisibility(View.VISIBLE);
                        holder.tvBalance.setText(Utils.getValueForDisplay(balance));

                        // Double.valueOf parses the raw string again here. Low credit paints the
                        // symbol and amount red (#D10429), and otherwise they get the colours
                        // captured in the holder. Both branches set the colour, so a recycled row
                        // is always reset.
                        if (Shared.IsLowCredit(LowCreditLimit,
                                Double.valueOf(balance),
                                appDTO.getVendCurrencyMode(),
                                appDTO.currencyMultiplier)) {
                            holder.tvCurrencySymbol.setTextColor(Color.parseColor("#D10429"));
                            holder.tvBalance.setTextColor(Color.parseColor("#D10429"));
                        } else {
                            holder.tvCurrencySymbol.setTextColor(holder.defaultCurrencySymbolColors);
                            holder.tvBalance.setTextColor(holder.defaultBalanceColors);
                        }

                        // The symbol text is set after the colour is chosen and comes from the
                        // DTO's meter-balance currency.
                        holder.tvCurrencySymbol.setText(appDTO.getCurrencyFor(Enums.AmountType.MeterBalance));
                    } else {
                        holder.tvCurrencySymbol.setVisibility(View.GONE);
                        holder.tvBalance.setText("");
                        holder.tvLastUpdatedOn.setText("");
                        lastAccountBalanceUpdatedOn = null;
                    }


                    // Looked up once here and reused below for the account caption, days left and
                    // the valve messages.
                    FavSessionResponse favMeterReading = AppController.GetLastMeterReading(appDTO.appRegistrationId);
                    if (favMeterReading != null) {
                        if (favMeterReading.currentSnapshot != null) {
                            // Only null counts as missing here, a looser check than the one above,
                            // so an empty or "--" balance still gets the account caption.
                            if (balance != null) {
                                // Only these three account states set the caption. Any other state
                                // leaves it empty in the default colour.
                                holder.tvBalanceStatus.setText(null);
                                holder.tvBalanceStatus.setTextColor(holder.defaultBalanceStatusColors);
                                if ((favMeterReading.currentSnapshot.GetAccountStatus() == CommonEnum.AccountStatus.BalanceLow)) {
                                    holder.tvBalanceStatus.setText(R.string.text_balance_low);
                                    holder.tvBalanceStatus.setTextColor(ContextCompat.getColor(context, R.color.errorColor));
                                } else if (favMeterReading.currentSnapshot.GetAccountStatus() == CommonEnum.AccountStatus.EmergencyCreditMode) {
                                    holder.tvBalanceStatus.setText(R.string.text_emergency_credit);
                                    holder.tvBalanceStatus.setTextColor(ContextCompat.getColor(context, R.color.errorColor));
                                } else if (favMeterReading.currentSnapshot.GetAccountStatus() == CommonEnum.AccountStatus.BalanceHigh) {
                                    holder.tvBalanceStatus.setText(R.string.text_balance_high);
                                }
                            } else {
                                holder.tvCurrencySymbol.setVisibility(View.GONE);
                            }
                        }
                    }


                    // Recharge reports the Offline task, the same value the connect-device button
                    // sends.
                    holder.btnRecharge.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mListener != null) {
                                mListener.onClickEvent(appDTO.appRegistrationId, Enums.CurrentTask.Offline);
                            }
                        }
                    });

                    // Days left and the update time come only from a stored snapshot. Without one,
                    // days left keeps its earlier text.
                    if (favMeterReading != null && favMeterReading.currentSnapshot != null) {
                        String daysLeft = favMeterReading.currentSnapshot.GetDaysLeftForDisplay();
                        holder.tvEstDaysLeft.setText(daysLeft);
                        holder.tvLastUpdatedOn.setText(lastAccountBalanceUpdatedOn);
                    }

                    holder.ivGetBalance.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The flag is cleared at once, so repeat taps on this row or any other
                            // row are ignored. The progress message shows immediately, and the
                            // listener call runs 1000 ms later through a Handler on the current
                            // thread's looper.
                            if ((mListener != null) && (is_connect_button_enable)) {
                                is_connect_button_enable = false;

                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mListener.onGetBalanceButtonClick(appDTO.appRegistrationId);
                                    }
                                }, 1000);

                                Shared.showProgressMessage(context, context.getString(R.string.progress_processing));
                            }
                        }

                    });

                    //Positive Messages
                    holder.tvEcMessage.setVisibility(View.GONE);
                    holder.ivValveCloseHelpMsg.setVisibility(View.GONE);
                    // Both message views were hidden just above, so at most one message shows. The
                    // order of priority is: valve Close, then valve Ready, then emergency credit
                    // mode. With no snapshot, nothing shows. Only the Close case adds the help
                    // icon and its tooltip dialog, and the emergency case shows that same tooltip
                    // text as its message.
                    if (favMeterReading != null) {
                        if (favMeterReading.currentSnapshot != null) {
                            if (favMeterReading.currentSnapshot.GetValveStatus() == CommonEnum.ValveStatus.Close) {
                                holder.tvEcMessage.setVisibility(View.VISIBLE);
                                holder.tvEcMessage.setText(R.string.recharge_suggestion_message);
                                holder.ivValveCloseHelpMsg.setVisibility(View.VISIBLE);
                                holder.ivValveCloseHelpMsg.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Shared.showAlertDialog(context,context.getString(R.string.tooltip_help_valve_close_msg));
                                    }
                                });
                            } else if (favMeterReading.currentSnapshot.GetValveStatus() == CommonEnum.ValveStatus.Ready) {
                                holder.tvEcMessage.setVisibility(View.VISIBLE);
                                holder.tvEcMessage.setText(R.string.valve_ready_message);
                            } else if (favMeterReading.currentSnapshot.GetAccountStatus() == CommonEnum.AccountStatus.EmergencyCreditMode) {
                                holder.tvEcMessage.setVisibility(View.VISIBLE);
                                holder.tvEcMessage.setText(R.string.tooltip_help_valve_close_msg);
                            }

                        }

                    }
                } else {

                    //Device not connected
                    holder.llEstDaysLeft.setVisibility(View.GONE);
                    // Hides every balance-side view and shows the not-connected block, undoing
                    // whatever the balance branch showed when the view was bound before.
                    holder.llLastUpdatedOn.setVisibility(View.GONE);
                    holder.llBalance.setVisibility(View.GONE);
                    holder.btnRecharge.setVisibility(View.GONE);
                    holder.llDeviceNotConnected.setVisibility(View.VISIBLE);
                    holder.ivGetBalance.setVisibility(View.GONE);


                    // This button does not check or clear is_connect_button_enable, unlike
                    // tv_connect and the get-balance icon; it calls onClickEvent straight away.
                    holder.btnConnectDevice.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                if (mListener != null) {
                                    mListener.onClickEvent(appDTO.appRegistrationId, Enums.CurrentTask.Offline);
                                }
                        }
                    });


                    holder.tv_connect.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Uses the same gate as get-balance, but here the flag is cleared
                            // after the callback is scheduled. The callback fires 1000 ms later,
                            // and the channel-initialising progress message shows in the meantime.
                            if ((mListener != null) && (is_connect_button_enable)) {

                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                            mListener.onConnectDeviceButtonClick(appDTO.appRegistrationId);
                                    }
                                }, 1000);

                                Shared.showProgressMessage(context, context.getString(R.string.progress_initialize_channel));
                                is_connect_button_enable = false;
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            // The exception is only logged, and the row keeps whatever was set before the failure.
            Timber.e(e);
        }

    }

    @NonNull
    @Override
    public ConnectionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the returned view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_gas_consumer_connection, parent, false);
        return new ConnectionViewHolder(view);
    }


}
