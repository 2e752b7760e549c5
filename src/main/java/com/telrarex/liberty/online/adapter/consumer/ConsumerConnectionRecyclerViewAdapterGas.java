/*
 * Binds one gas connection per ConsumerAppDTO and switches each row between two states. If this
 * registration's device was the last one connected, the row shows balance details from the DTO and
 * from the cached meter reading that AppController returns. Otherwise it shows a connect prompt.
 * Name, status and a temporary-connection expiry note are shown in both states. Taps report the
 * row's appRegistrationId to a ClickListener. Get-balance and connect-device taps show a progress
 * message at once and fire their callback one second later. The lastAccountBalanceUpdatedOn field
 * is shared across binds and is read back within the same bind.
 */
package com.telrarex.liberty.online.adapter.consumer;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.telrarex.liberty.online.R;
import com.telrarex.liberty.online.appDTO.ConsumerAppDTO;
import com.telrarex.liberty.online.common.Enums;
import com.telrarex.liberty.online.common.Shared;
import com.telrarex.liberty.online.commsLibrary.protocol.smap.common.CommonEnum;
import com.telrarex.liberty.online.commsLibrary.protocol.smap.dto.DiagnosticFlags;
import com.telrarex.liberty.online.commsLibrary.protocol.smap.dto.FavSessionResponse;
import com.telrarex.liberty.online.controller.AppController;
import com.telrarex.liberty.online.utils.DateUtil;
import com.telrarex.liberty.online.utils.Utils;
import com.telrarex.liberty.online.webAPI.enums.ApiEnums;

import java.util.List;

import timber.log.Timber;

public class ConsumerConnectionRecyclerViewAdapterGas extends RecyclerView.Adapter<ConsumerConnectionRecyclerViewAdapterGas.ConnectionViewHolder> {

    private final Context context;
    private final int alternateColor;
    private final List<ConsumerAppDTO> consumerAppDTOList;
    private ClickListener mListener;
    /**
     * Written during each bind of a connected row and reread at the end of that bind. Because it
     * lives on the adapter, between binds it holds the value from whichever row was bound last.
     */
    private String lastAccountBalanceUpdatedOn;

    public ConsumerConnectionRecyclerViewAdapterGas(Context context, Activity activity, List<ConsumerAppDTO> consumerAppDTOList) {
        this.context = context;
        this.consumerAppDTOList = consumerAppDTOList;
        this.alternateColor = ContextCompat.getColor(context, R.color.ux_g_light);
    }

    @Override
    public int getItemCount() {
        return consumerAppDTOList != null ? consumerAppDTOList.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull ConnectionViewHolder holder, int position) {
        try {
            // Even positions (0, 2, 4…) get the light gas background. Odd positions set no colour
            // in this method.
            if (position % 2 == 0)
                holder.rlContainer.setBackgroundColor(alternateColor);

            if (consumerAppDTOList != null) {
                final ConsumerAppDTO appDto = consumerAppDTOList.get(position);
                // Registered and secondary consumers see a name header that opens the connection
                // when tapped. Offline consumers have it hidden, and any other user type leaves
                // its visibility unchanged.
                if (appDto.appUserType == Enums.AppUserType.RegisteredConsumer || appDto.appUserType == Enums.AppUserType.SecondaryConsumer) {
                    holder.llConnectionName.setVisibility(View.VISIBLE);
                    holder.tvConnectionName.setText(appDto.connectionName);
                    holder.llConnectionName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mListener != null) {
                                mListener.onConnectionHeaderClick(appDto.appRegistrationId);
                            }
                        }
                    });
                } else if (appDto.appUserType == Enums.AppUserType.OfflineConsumer) {
                    holder.llConnectionName.setVisibility(View.GONE);
                }

                // A status line appears only for a non-null status other than Active. Null or
                // Active hides it.
                if (appDto.connectionStatus != null && appDto.connectionStatus != ApiEnums.ConnectionStatus.Active) {
                    holder.tvConnectionState.setText(Shared.GetConnectionStatusDescription(context, appDto.connectionStatus));
                    holder.tvConnectionState.setVisibility(View.VISIBLE);
                } else {
                    holder.tvConnectionState.setVisibility(View.GONE);
                }

                // This runs after the status step on purpose. When an expiry string exists, it
                // hides tvConnectionState even if the step above just made it visible, so the
                // expiry note takes that place.
                String expiryStr = Shared.GetTempConnectionExpiryString(appDto, context);
                if (Shared.isNullOrEmpty(expiryStr))
                    holder.llAdditionalConnectionInfo.setVisibility(View.GONE);
                else {
                    holder.llAdditionalConnectionInfo.setVisibility(View.VISIBLE);
                    holder.tvAdditionalConnectionNote.setText(expiryStr);
                    holder.tvConnectionState.setVisibility(View.GONE);
                }

                // check last connected device for current registration
                boolean isLastConnected = Shared.getLastConnectedDevice(appDto.appRegistrationId);
                // The connected branch shows the balance widgets and hides the connect prompt, and
                // the else branch does the reverse. Every bind therefore sets both groups, which
                // recycled rows need.
                if (isLastConnected) {
                    holder.llDeviceNotConnected.setVisibility(View.GONE);
                    holder.llLastUpdatedOn.setVisibility(View.VISIBLE);
                    holder.llBalance.setVisibility(View.VISIBLE);
                    holder.btnRecharge.setVisibility(View.VISIBLE);
                    holder.ivGetBalance.setVisibility(View.VISIBLE);

                    // Estimated days left is offered only for DLMS or SMAP protocols, and tapping
                    // it shows a help dialog.
                    if (appDto.bluetoothProtocol == ApiEnums.BluetoothProtocol.DLMS || appDto.bluetoothProtocol == ApiEnums.BluetoothProtocol.SMAP) {
                        holder.llEstDaysLeft.setVisibility(View.VISIBLE);

                        holder.llEstDaysLeft.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String message = context.getString(R.string.help_est_days_left);
                                Shared.showAlertDialog(context, message);
                            }
                        });

                    } else {
                        holder.llEstDaysLeft.setVisibility(View.GONE);
                    }

                    holder.llBalance.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mListener != null) {
                                mListener.onConnectionHeaderClick(appDto.appRegistrationId);
                            }
                        }
                    });

                    String balance = appDto.lastAccountBalance;
                    Double lowCreditThreshold = Shared.GetConsumerLowCreditThresholdAmount(appDto.appRegistrationId);

                    // A balance is shown only if it is non-null, non-empty and free of "--". For
                    // example, "12.50" is shown, while "--" hides the currency symbol and nulls
                    // the timestamp field.
                    if (balance != null && !balance.isEmpty() && !balance.contains("--")) {
                        // Turns the stored update time into a relative-time string. It is given a
                        // "dd MMM yyyy hh:mm:ss a" pattern and the supplier's date-time format.
                        lastAccountBalanceUpdatedOn = DateUtil.getRelativeTimeSpanString(appDto.lastAccountBalanceUpdatedOn, "dd MMM yyyy hh:mm:ss a", appDto.supplierDateTimeFormat);
                        holder.tvLastUpdatedOn.setText(lastAccountBalanceUpdatedOn);
                        holder.tvCurrencySymbol.setVisibility(View.VISIBLE);
                        holder.tvBalance.setText(Utils.getValueForDisplay(balance));
                        // Restores the XML colours captured in the holder before the low-credit
                        // check. Otherwise a recycled row that was once low would stay red.
                        holder.tvCurrencySymbol.setTextColor(holder.defaultCurrencySymbolColors);
                        holder.tvBalance.setTextColor(holder.defaultBalanceColors);
                        // Double.valueOf throws NumberFormatException for a non-numeric balance
                        // such as "abc". The outer catch logs it and the rest of this bind is
                        // skipped. When IsLowCredit returns true, the symbol and amount both turn
                        // red.
                        if (Shared.IsLowCredit(lowCreditThreshold, Double.valueOf(balance), appDto.getVendCurrencyMode(), appDto.currencyMultiplier)) {
                            holder.tvCurrencySymbol.setTextColor(Color.parseColor("#D10429"));
                            holder.tvBalance.setTextColor(Color.parseColor("#D10429"));
                        }
                        holder.tvCurrencySymbol.setText(appDto.getCurrencyFor(Enums.AmountType.MeterBalance));
                    } else {
                        lastAccountBalanceUpdatedOn = null;
                        holder.tvCurrencySymbol.setVisibility(View.GONE);
                    }


                    // The cached last reading for this registration may be null. Every step that
                    // reads the snapshot checks both dto and currentSnapshot first.
                    FavSessionResponse dto = AppController.GetLastMeterReading(appDto.appRegistrationId);
                    if (dto != null && dto.currentSnapshot != null) {
                        if (balance != null) {
                            // Only three account states set a caption. Low balance and emergency
                            // credit use the error color; high balance uses the default color.
                            holder.tvBalanceStatus.setText(null);
                            // The caption is cleared and its colour reset before the checks.
                            // Account states other than the three below therefore leave an empty
                            // caption in the default colour.
                            holder.tvBalanceStatus.setTextColor(holder.defaultBalanceStatusColors);
                            if (dto.currentSnapshot.GetAccountStatus() == CommonEnum.AccountStatus.BalanceLow) {
                                holder.tvBalanceStatus.setText(R.string.text_balance_low);
                                holder.tvBalanceStatus.setTextColor(ContextCompat.getColor(context, R.color.errorColor));
                            } else if (dto.currentSnapshot.GetAccountStatus() == CommonEnum.AccountStatus.EmergencyCreditMode) {
                                holder.tvBalanceStatus.setText(R.string.text_emergency_credit);
                                holder.tvBalanceStatus.setTextColor(ContextCompat.getColor(context, R.color.errorColor));
                            } else if (dto.currentSnapshot.GetAccountStatus() == CommonEnum.AccountStatus.BalanceHigh) {
                                holder.tvBalanceStatus.setText(R.string.text_balance_high);
                            }
                        } else {
                            holder.tvCurrencySymbol.setVisibility(View.GONE);
                        }
                    }

                    // Recharge always reports the Offline task for this registration.
                    holder.btnRecharge.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mListener != null)
                                mListener.onClickEvent(appDto.appRegistrationId, Enums.CurrentTask.Offline);
                        }
                    });

                    if (dto != null && dto.currentSnapshot != null) {
                        holder.tvEstDaysLeft.setText(dto.currentSnapshot.GetDaysLeftForDisplay());
                        // Rewrites the timestamp with the field set above. If the balance was
                        // rejected, the field is null, so this clears tvLastUpdatedOn whenever a
                        // snapshot exists.
                        holder.tvLastUpdatedOn.setText(lastAccountBalanceUpdatedOn);
                    }

                    holder.ivGetBalance.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mListener != null) {
                                // The no-argument Handler uses the current thread's Looper, here
                                // the main thread handling the click. The progress message below
                                // therefore appears at once, and the callback runs about 1000 ms
                                // later.
                                Handler mHandler = new Handler();
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mListener.onGetBalanceButtonClick(appDto.appRegistrationId);
                                    }
                                }, 1000);
                                Shared.showProgressMessage(context, context.getString(R.string.progress_processing));
                            }
                        }
                    });

                    // Both are hidden first so a recycled row starts clean. The checks then go in
                    // priority order: valve closed, valve ready, emergency credit. Only the closed
                    // valve also shows the help icon.
                    holder.tvEcMessage.setVisibility(View.GONE);
                    holder.ivValveCloseHelpMsg.setVisibility(View.GONE);
                    if (dto != null && dto.currentSnapshot != null) {
                        DiagnosticFlags flag = dto.currentSnapshot;
                        if (flag.GetValveStatus() == CommonEnum.ValveStatus.Close) {
                            holder.tvEcMessage.setVisibility(View.VISIBLE);
                            holder.tvEcMessage.setText(R.string.recharge_suggestion_message);

                            holder.ivValveCloseHelpMsg.setVisibility(View.VISIBLE);
                            holder.ivValveCloseHelpMsg.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String message = context.getString(R.string.tooltip_help_valve_close_msg);
                                    Shared.showAlertDialog(context, message);
                                }
                            });
                        } else if (flag.GetValveStatus() == CommonEnum.ValveStatus.Ready) {
                            holder.tvEcMessage.setVisibility(View.VISIBLE);
                            holder.tvEcMessage.setText(R.string.valve_ready_message);
                        } else if (flag.GetAccountStatus() == CommonEnum.AccountStatus.EmergencyCreditMode) {
                            holder.tvEcMessage.setVisibility(View.VISIBLE);
                            // Emergency credit shows the tooltip_help_valve_close_msg text here,
                            // not a string of its own.
                            holder.tvEcMessage.setText(R.string.tooltip_help_valve_close_msg);
                        }
                    }
                } else {
                    // With no last-connected device, every balance widget is hidden and only the
                    // connect prompt remains.
                    holder.llEstDaysLeft.setVisibility(View.GONE);
                    holder.llLastUpdatedOn.setVisibility(View.GONE);
                    holder.llBalance.setVisibility(View.GONE);
                    holder.btnRecharge.setVisibility(View.GONE);

                    holder.llDeviceNotConnected.setVisibility(View.VISIBLE);

                    holder.ivGetBalance.setVisibility(View.GONE);

                    // Uses the same pattern as get-balance: a channel-initialising progress
                    // message at once, then the callback after 1000 ms on the main thread.
                    holder.btnConnectDevice.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mListener != null) {
                                Handler mHandler = new Handler();
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mListener.onConnectDeviceButtonClick(appDto.appRegistrationId);
                                    }
                                }, 1000);
                                Shared.showProgressMessage(context, context.getString(R.string.progress_initialize_channel));
                            }
                        }
                    });
                }

            }
        } catch (Exception exception) {
            // Any failure in the bind is logged. Views already updated keep their new state, and
            // the rest keep the previous row's values.
            Timber.e(exception);
        }
    }

    @NonNull
    @Override
    public ConnectionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View mItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_gas_consumer_connection, parent, false);
        return new ConnectionViewHolder(mItemView);
    }

    public void setListener(ClickListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Every callback is keyed by appRegistrationId; onClickEvent also carries the task to perform.
     */
    public interface ClickListener {
        void onConnectionHeaderClick(long appRegistrationId);

        void onClickEvent(long appRegistrationId, Enums.CurrentTask currentTask);

        void onGetBalanceButtonClick(long appRegistrationId);

        void onConnectDeviceButtonClick(long appRegistrationId);
    }

    /**
     * Holder class
     */
    static class ConnectionViewHolder extends RecyclerView.ViewHolder {
        private final RelativeLayout rlContainer;
        private final LinearLayout llConnectionName;
        private final TextView tvConnectionName;
        private final LinearLayout llEstDaysLeft;
        private final TextView tvEstDaysLeft;
        private final TextView tvConnectionState;
        private final LinearLayout llAdditionalConnectionInfo;
        private final TextView tvAdditionalConnectionNote;
        private final ImageView ivGetBalance;
        private final LinearLayout llBalance;
        private final TextView tvCurrencySymbol;
        private final TextView tvBalance;
        private final LinearLayout llLastUpdatedOn;
        private final TextView tvLastUpdatedOn;
        private final TextView tvBalanceStatus;
        private final TextView tvEcMessage;
        private final ImageView ivValveCloseHelpMsg;
        private final LinearLayout llDeviceNotConnected;
        private final Button btnConnectDevice;
        private final Button btnRecharge;
        private final ColorStateList defaultCurrencySymbolColors;
        private final ColorStateList defaultBalanceColors;
        private final ColorStateList defaultBalanceStatusColors;

        ConnectionViewHolder(@NonNull View itemView) {
            super(itemView);
            rlContainer = itemView.findViewById(R.id.rl_container_gas);
            llAdditionalConnectionInfo = itemView.findViewById(R.id.ll_temp_connection_note);
            tvAdditionalConnectionNote = itemView.findViewById(R.id.tv_temp_connection_note);
            llEstDaysLeft = itemView.findViewById(R.id.ll_est_days_left_gas);
            llConnectionName = itemView.findViewById(R.id.ll_connection_gas);
            tvConnectionName = itemView.findViewById(R.id.tvConnectionNameGas);
            tvConnectionState = itemView.findViewById(R.id.tvConnectionState);
            tvEstDaysLeft = itemView.findViewById(R.id.est_days_left_value_gas);
            ivGetBalance = itemView.findViewById(R.id.ivGetBalanceGas);
            tvCurrencySymbol = itemView.findViewById(R.id.tvCurrencySymbolGas);
            tvBalance = itemView.findViewById(R.id.tvBalanceGas);
            tvLastUpdatedOn = itemView.findViewById(R.id.tvLastUpdatedOnGas);
            llLastUpdatedOn = itemView.findViewById(R.id.ll_last_updated_on_gas);
            llBalance = itemView.findViewById(R.id.ll_balance_gas);
            tvBalanceStatus = itemView.findViewById(R.id.tvCaptionBalanceGas);
            tvEcMessage = itemView.findViewById(R.id.tvEcMessage);
            ivValveCloseHelpMsg = itemView.findViewById(R.id.iv_help_valve_close_msg);
            llDeviceNotConnected = itemView.findViewById(R.id.ll_device_not_connected_gas);
            btnConnectDevice = itemView.findViewById(R.id.btn_connect_device_gas);
            btnRecharge = itemView.findViewById(R.id.btn_recharge_gas);
            // The layout's text colours are captured once, so binds can restore them after
            // painting red or the error colour.
            defaultCurrencySymbolColors = tvCurrencySymbol.getTextColors();
            defaultBalanceColors = tvBalance.getTextColors();
            defaultBalanceStatusColors = tvBalanceStatus.getTextColors();
        }
    }
}
