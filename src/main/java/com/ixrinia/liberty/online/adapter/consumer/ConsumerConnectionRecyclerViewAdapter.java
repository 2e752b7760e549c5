/*
 * Binds a list of consumer meter connections into a RecyclerView, choosing a prepaid or a postpaid
 * row layout from each meter's payment mode. getItemViewType picks the type, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder fills it with balance or monthly cost, alert
 * controls, connection status, the temporary-connection note and an optional showcase tutorial.
 * Taps are forwarded to a ClickListener that must be installed with setListener; with no listener,
 * most taps do nothing. The flag is_connect_button_enable is shared by every row: it blocks
 * prepaid refresh and connect taps after the first one until setFlag re-enables it.
 */
package com.ixrinia.liberty.online.adapter.consumer;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.appDTO.ihd.AccountingMeterState;
import com.ixrinia.liberty.online.appDTO.ihd.MeterDataAccountInformation;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.DateUtil;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.sahajdatabase.DBModel.Consumer.MeterEventsTable;

import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

/**
 * The adapter is typed on the generic RecyclerView.ViewHolder because it serves two holder
 * classes, so onBindViewHolder has to branch with instanceof and cast.
 */
public class ConsumerConnectionRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list is kept by reference, so edits the caller makes to it appear on the next
     * bind. A null list gives zero rows, and binding returns early for it.
     */
    private final List<ConsumerAppDTO> consumerAppDTOList;
    private final Context context;
    /**
     * The activity is used only to host the showcase sequence. All strings, dialogs and progress
     * messages go through context.
     */
    private final Activity activity;
    /**
     * Both colours are resolved once here rather than on each bind. alternateColor tints even
     * rows, and maskColor is the showcase overlay colour.
     */
    private final int alternateColor, maskColor;
    /**
     * When true, every bound row starts its own showcase sequence.
     */
    private final boolean displayShowCase;
    /**
     * Shared by all rows, not kept per row. A prepaid refresh or connect tap sets it to false, and
     * only setFlag sets it back, so until then those taps on any row are ignored.
     */
    private boolean is_connect_button_enable = true;

    /**
     * These view-type codes are returned by getItemViewType and read back in onCreateViewHolder.
     * Any value other than PREPAID gets the postpaid layout.
     */
    private final int PREPAID = 0, POSTPAID = 1;
    /**
     * Each click handler reads this when the tap happens, not when the row is bound, so
     * setListener can be called after rows are already on screen.
     */
    private ClickListener mListener;

    /**
     * Only stores its arguments and resolves the two colours. No views are touched until the
     * RecyclerView asks for holders.
     */
    public ConsumerConnectionRecyclerViewAdapter(Context context, Activity activity, List<ConsumerAppDTO> consumerAppDTOList, boolean displayShowCase) {
        this.context = context;
        this.activity = activity;
        this.consumerAppDTOList = consumerAppDTOList;
        this.alternateColor = ContextCompat.getColor(context, R.color.ux_e_light);
        this.maskColor = Color.parseColor("#4B8EAB");
        this.displayShowCase = displayShowCase;
    }

    /**
     * Called from a row's alert switch. The stored alert setting is updated first, whichever way
     * the switch moved, and then the meter is added to or removed from the beacon service.
     */
    private void toggleBeaconService(boolean isChecked, long appRegistrationId, String meterNo, Switch toggleSwitch) {
        AppController.ToggleAlertService(isChecked, appRegistrationId);
        if (isChecked) {
            // On API 33 and above, turning alerts on needs the user to confirm in a yes/no dialog
            // before the meter is added. Below that, it is added straight away.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                Shared.showAlertDialog(context, context.getString(R.string.autoAlert), context.getString(R.string.yes), context.getString(R.string.no), true, false, new Runnable() {
                    @Override
                    public void run() {
                        Shared.addMeterToBeaconService(context, meterNo);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        // Declining unchecks the switch. Because the row's change listener is
                        // still attached, this calls toggleBeaconService again with false, which
                        // stores the setting as off and removes the meter from the beacon service.
                        toggleSwitch.setChecked(false);
                    }
                });
            } else {
                Shared.addMeterToBeaconService(context, meterNo);
            }
        } else {
            Shared.removeMeterFromBeaconService(context, meterNo);
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero items, so no bind happens for it.
        return consumerAppDTOList != null ? consumerAppDTOList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Every link in the chain is null-checked before the payment mode is compared. For
        // example, a row with no meterData, or with a null payment mode, falls through to PREPAID.
        // A non-null mode other than the prepayment value gives POSTPAID.
        if (consumerAppDTOList != null && consumerAppDTOList.get(position) != null && consumerAppDTOList.get(position).meterData != null && consumerAppDTOList.get(position).meterData.GeneralInformation != null && consumerAppDTOList.get(position).meterData.GeneralInformation.getPaymentmode() != null) {
            if (consumerAppDTOList.get(position).meterData.GeneralInformation.getPaymentmode().equals(AccountingMeterState.PrepaymentMode.getValue())) {
                return PREPAID;
            } else {
                return POSTPAID;
            }
        } else {
            // Rows with missing meter data use the prepaid layout by default.
            return PREPAID;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The holder's class, set by onCreateViewHolder from the view type, decides which branch
        // runs. Any holder that is not prepaid is cast as postpaid.
        if (holder instanceof PrepaidConnectionViewHolder) {
            // Any exception while binding, such as a balance string that fails to parse, is logged
            // by the catch at the end. The rest of this row's binding is skipped, so the row keeps
            // whatever it showed before.
            try {
                final PrepaidConnectionViewHolder prepaidViewHolder = (PrepaidConnectionViewHolder) holder;
                // Even positions get the tint and odd ones are made transparent, for example rows
                // 0 and 2 tinted and row 1 clear. Both cases are set because recycled views keep
                // their old background.
                if (position % 2 == 0) {
                    prepaidViewHolder.rlContainer.setBackgroundColor(alternateColor);
                } else {
                    prepaidViewHolder.rlContainer.setBackgroundColor(Color.TRANSPARENT);
                }
                // The background is set before this check, so a row is still striped when the list
                // is null.
                if (consumerAppDTOList == null) {
                    return;
                }
                final ConsumerAppDTO consumerAppDTO = consumerAppDTOList.get(position);


                // The connection-name header is shown for registered and secondary consumers and
                // hidden for offline ones. For any other user type its visibility is left as the
                // recycled view had it.
                if (consumerAppDTO.appUserType == Enums.AppUserType.RegisteredConsumer || consumerAppDTO.appUserType == Enums.AppUserType.SecondaryConsumer) {

                    prepaidViewHolder.llConnectionName.setVisibility(View.VISIBLE);

                    //Setting Connection Name
                    if (!Shared.isNullOrEmpty(consumerAppDTO.connectionName)) {
                        prepaidViewHolder.tvConnectionName.setText(consumerAppDTO.connectionName);
                    } else {
                        prepaidViewHolder.tvConnectionName.setText("");
                    }

                    // Tapping the header passes this row's registration id to the listener.
                    prepaidViewHolder.llConnectionName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mListener != null)
                                mListener.onConnectionHeaderClick(consumerAppDTO.appRegistrationId);
                        }
                    });

                } else if (consumerAppDTO.appUserType == Enums.AppUserType.OfflineConsumer) {
                    prepaidViewHolder.llConnectionName.setVisibility(View.GONE);
                }

                // The status line appears only for a known status other than Active. A null status
                // hides it, as Active does.
                if (consumerAppDTO.connectionStatus != null && consumerAppDTO.connectionStatus != ApiEnums.ConnectionStatus.Active) {
                    prepaidViewHolder.tvConnectionState.setText(Shared.GetConnectionStatusDescription(context, consumerAppDTO.connectionStatus));
                    prepaidViewHolder.tvConnectionState.setVisibility(View.VISIBLE);
                } else {
                    prepaidViewHolder.tvConnectionState.setVisibility(View.GONE);
                }

                //Setting Temporary Connection Expiry note
                String expiryNote = Shared.GetTempConnectionExpiryString(consumerAppDTO, context);
                // When an expiry note exists it takes the place of the status line. The status
                // line is hidden here even if the block above showed it, so this block must stay
                // after that one.
                if (Shared.isNullOrEmpty(expiryNote)) {
                    prepaidViewHolder.llAdditionalConnectionInfo.setVisibility(View.GONE);
                } else {
                    prepaidViewHolder.llAdditionalConnectionInfo.setVisibility(View.VISIBLE);
                    prepaidViewHolder.tvAdditionalConnectionNote.setText(expiryNote);
                    prepaidViewHolder.tvConnectionState.setVisibility(View.GONE);
                }

                // A fade-in animation is attached to one details icon and a fade-out to the other.
                // Both are loaded from the application context each time a row is bound.
                Animation anim_in = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.fadein);
                prepaidViewHolder.iv_details.setAnimation(anim_in);
                Animation anim_out = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.fadeout);
                prepaidViewHolder.iv_details_1.setAnimation(anim_out);

                // Whether this registration was the last connected device picks between two
                // layouts: the full balance layout, or the device-not-connected panel.
                boolean isLastConnected = Shared.getLastConnectedDevice(consumerAppDTO.appRegistrationId);
                if (isLastConnected) {

                    prepaidViewHolder.ivGetBalance.setVisibility(View.VISIBLE);
                    prepaidViewHolder.llBalance.setVisibility(View.VISIBLE);
                    prepaidViewHolder.btnRecharge.setVisibility(View.VISIBLE);
                    prepaidViewHolder.llLastUpdatedOn.setVisibility(View.VISIBLE);
                    prepaidViewHolder.llDeviceNotConnected.setVisibility(View.GONE);

                    //Show Est days Left
                    if (consumerAppDTO.bluetoothProtocol == ApiEnums.BluetoothProtocol.DLMS || consumerAppDTO.bluetoothProtocol == ApiEnums.BluetoothProtocol.SMAP) {
                        // Estimated days left and the alert controls appear only for DLMS and SMAP
                        // meters. Tapping the days-left panel opens a help dialog.
                        prepaidViewHolder.llEstDaysLeft.setVisibility(View.VISIBLE);

                        prepaidViewHolder.llEstDaysLeft.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Shared.showAlertDialog(context, context.getString(R.string.help_est_days_left));
                            }
                        });

                        // The switch and alert count also need the background IHD service in the
                        // logged-in user's menu for this registration. Without it, both panels are
                        // hidden.
                        if (BaseSessionActivity.getLoggedInUserInfo().getSpecificAppMenu(consumerAppDTO.appRegistrationId).contains(Enums.AppMenu.AppBackgroundIHDService)) {

                            //HIde ToggleAlert For V1 version
                            if (consumerAppDTO.meterData != null && consumerAppDTO.meterData.GeneralInformation != null && consumerAppDTO.meterData.GeneralInformation.version.shortValue() == 1) {
                                // Version 1 meters hide only the toggle. The alert count below is
                                // still worked out.
                                prepaidViewHolder.llToggleAlerts.setVisibility(View.GONE);
                            } else {
                                prepaidViewHolder.llToggleAlerts.setVisibility(View.VISIBLE);
                            }

                            // This is shown first and then hidden again below if there are no
                            // active events.
                            prepaidViewHolder.llCurrentAlerts.setVisibility(View.VISIBLE);

                            //Set toggle switch
                            prepaidViewHolder.toggleSwitch.setOnCheckedChangeListener(null);
                            // The listener was removed just above, so restoring the stored state
                            // here does not call toggleBeaconService for a recycled switch.
                            prepaidViewHolder.toggleSwitch.setChecked(consumerAppDTO.runAlertService);
                            prepaidViewHolder.toggleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    // A user change to the switch goes to toggleBeaconService with
                                    // this row's registration id, meter number and switch, so the
                                    // switch can be turned back off if the user declines.
                                    toggleBeaconService(isChecked, consumerAppDTO.appRegistrationId, consumerAppDTO.meterNo, prepaidViewHolder.toggleSwitch);
                                }
                            });

                            //Set Event Count
                            MeterEventsTable meterEvents = AppController.GetActiveMeterEvents(consumerAppDTO.meterNo);
                            // Active events for this meter are read as a CSV of event ids and
                            // turned into a list. The panel stays visible only when that list has
                            // at least one entry.
                            if (meterEvents != null) {
                                List<Enums.Event> eventList = Shared.getMeterEvent(meterEvents.getEventIdCsv());
                                if (eventList != null && eventList.size() > 0) {
                                    prepaidViewHolder.llCurrentAlerts.setVisibility(View.VISIBLE);
                                    // The count is written with an English locale so it always
                                    // uses ASCII digits, for example 3 events shows "3".
                                    prepaidViewHolder.tvAlertCount.setText(String.format(Locale.ENGLISH, "%d", eventList.size()));
                                } else {
                                    prepaidViewHolder.llCurrentAlerts.setVisibility(View.GONE);
                                }
                            } else {
                                prepaidViewHolder.llCurrentAlerts.setVisibility(View.GONE);
                            }

                            // Tapping the alert count asks the listener to open the Alerts task
                            // for this registration.
                            prepaidViewHolder.llCurrentAlerts.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (mListener != null)
                                        mListener.onClickEvent(consumerAppDTO.appRegistrationId, Enums.CurrentTask.Alerts);
                                }
                            });

                        } else {
                            prepaidViewHolder.llToggleAlerts.setVisibility(View.GONE);
                            prepaidViewHolder.llCurrentAlerts.setVisibility(View.GONE);
                        }
                    } else {
                        // Meters using any other protocol hide days left and both alert panels.
                        prepaidViewHolder.llEstDaysLeft.setVisibility(View.GONE);
                        prepaidViewHolder.llCurrentAlerts.setVisibility(View.GONE);
                        prepaidViewHolder.llToggleAlerts.setVisibility(View.GONE);
                    }

                    // Tapping the balance panel reports a header click for this registration.
                    prepaidViewHolder.llBalance.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mListener != null)
                                mListener.onConnectionHeaderClick(consumerAppDTO.appRegistrationId);
                        }
                    });


                    //Setting Balance
                    String Balance = consumerAppDTO.lastAccountBalance;

                    // The stored update time is parsed with the supplier's date-time format and
                    // turned into a relative span. The pattern "dd MMM yyyy hh:mm:ss a" is passed
                    // along with it.
                    String LastUpdatedOn = DateUtil.getRelativeTimeSpanString(consumerAppDTO.lastAccountBalanceUpdatedOn, "dd MMM yyyy hh:mm:ss a", consumerAppDTO.supplierDateTimeFormat);
                    // This is the per-registration threshold used below to decide whether the
                    // balance is shown as low credit.
                    Double threshold_amount = Shared.GetConsumerLowCreditThresholdAmount(consumerAppDTO.appRegistrationId);

                    // A balance that is null, empty or contains "--" counts as no reading. The
                    // currency symbol is hidden, and the balance and last-updated text are
                    // cleared. Any other value goes through Double.valueOf. A non-numeric string
                    // throws there, and the outer catch ends binding for this row.
                    if (Balance == null || Balance.isEmpty() || Balance.contains("--")) {
                        prepaidViewHolder.tvCurrencySymbol.setVisibility(View.GONE);
                        prepaidViewHolder.tvBalance.setText("");
                        prepaidViewHolder.tvLastUpdatedOn.setText("");
                    } else {
                        prepaidViewHolder.tvCurrencySymbol.setVisibility(View.VISIBLE);
                        prepaidViewHolder.tvBalance.setText(Utils.getValueForDisplay(Balance));
                        prepaidViewHolder.tvLastUpdatedOn.setText(LastUpdatedOn);
                        prepaidViewHolder.tvCurrencySymbol.setText(consumerAppDTO.getCurrencyFor(Enums.AmountType.MeterBalance));
                        // Both colours are first reset to the defaults captured when the holder
                        // was created, so a recycled row that was red for low credit goes back to
                        // normal before the check runs.
                        prepaidViewHolder.tvCurrencySymbol.setTextColor(prepaidViewHolder.defaultCurrencyColors);
                        prepaidViewHolder.tvBalance.setTextColor(prepaidViewHolder.defaultBalanceColors);
                        // The balance string is parsed to a number and compared with the
                        // threshold, taking the vend currency mode and currency multiplier into
                        // account. When it counts as low, the symbol and amount are drawn in a
                        // fixed highlight colour.
                        if (Shared.IsLowCredit(threshold_amount, Double.valueOf(Balance), consumerAppDTO.getVendCurrencyMode(), consumerAppDTO.currencyMultiplier)) {
                            prepaidViewHolder.tvCurrencySymbol.setTextColor(Color.parseColor("#D10429"));
                            prepaidViewHolder.tvBalance.setTextColor(Color.parseColor("#D10429"));
                        }
                    }


                    // The last-recharge panel is always hidden in this layout.
                    prepaidViewHolder.llLastRecharge.setVisibility(View.GONE);

                    // The recharge button asks the listener for the Offline task, the same task
                    // the connect-device button uses.
                    prepaidViewHolder.btnRecharge.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mListener != null)
                                mListener.onClickEvent(consumerAppDTO.appRegistrationId, Enums.CurrentTask.Offline);
                        }
                    });

                    // When meterData or its account information is null, this text view is left
                    // unchanged.
                    if (consumerAppDTO.meterData != null && consumerAppDTO.meterData.AccountInformation != null)
                        prepaidViewHolder.tvEstDaysLeft.setText(consumerAppDTO.meterData.AccountInformation.getEstimated_days_left());

                    prepaidViewHolder.ivGetBalance.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A tap does something only when a listener exists and the shared flag
                            // is still enabled.
                            if (mListener != null && is_connect_button_enable) {

                                // The flag is cleared before the call is posted, so a second tap
                                // in the following second is ignored. It stays cleared until
                                // setFlag is called.
                                is_connect_button_enable = false;
                                // The Handler is created on the click thread, which is the main
                                // thread. The listener is called after 1000 ms, while the progress
                                // message shows at once.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mListener.onGetBalanceButtonClick(consumerAppDTO.appRegistrationId);
                                    }
                                }, 1000);
                                Shared.showProgressMessage(context, context.getString(R.string.progress_initialize_channel));
                            }
                        }
                    });

                    // Each connected prepaid row builds its own two-step sequence: the balance
                    // panel, then the refresh icon. Any failure is caught here so it does not
                    // reach the outer catch.
                    if (displayShowCase) {
                        try {
                            ShowcaseConfig config = new ShowcaseConfig();
                            config.setDelay(100);
                            config.setMaskColor(maskColor);

                            // The sequence id is the registration id plus a fixed suffix, so each
                            // connection has a separate id.
                            MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(activity, consumerAppDTO.appRegistrationId + "CONNECTION");
                            sequence.setConfig(config);

                            sequence.addSequenceItem(prepaidViewHolder.llBalance, context.getString(R.string.show_balance), context.getString(R.string.show_ok));
                            sequence.addSequenceItem(prepaidViewHolder.ivGetBalance, context.getString(R.string.show_refresh), context.getString(R.string.show_ok));

                            sequence.start();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                } else {

                    // When the device is not the last connected one, every balance and alert panel
                    // is hidden and only the not-connected panel with its connect controls is
                    // shown.
                    prepaidViewHolder.llEstDaysLeft.setVisibility(View.GONE);
                    prepaidViewHolder.llCurrentAlerts.setVisibility(View.GONE);
                    prepaidViewHolder.llToggleAlerts.setVisibility(View.GONE);
                    prepaidViewHolder.llLastUpdatedOn.setVisibility(View.GONE);
                    prepaidViewHolder.llLastRecharge.setVisibility(View.GONE);
                    prepaidViewHolder.llBalance.setVisibility(View.GONE);
                    prepaidViewHolder.btnRecharge.setVisibility(View.GONE);
                    prepaidViewHolder.ivGetBalance.setVisibility(View.GONE);
                    prepaidViewHolder.llDeviceNotConnected.setVisibility(View.VISIBLE);

                    // The connect-device button asks the listener for the Offline task without
                    // touching the shared flag.
                    prepaidViewHolder.btnConnectDevice.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mListener != null)
                                mListener.onClickEvent(consumerAppDTO.appRegistrationId, Enums.CurrentTask.Offline);
                        }
                    });

                    // The connect text starts a device connection through the same guarded,
                    // delayed path as the refresh icon.
                    prepaidViewHolder.tv_connect.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mListener != null) {
                                if (is_connect_button_enable) {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            mListener.onConnectDeviceButtonClick(consumerAppDTO.appRegistrationId);
                                        }
                                    }, 1000);
                                    Shared.showProgressMessage(context, context.getString(R.string.progress_initialize_channel));
                                    // Here the flag is cleared after posting. Both steps run on
                                    // the main thread in the same tap, so the outcome is the same
                                    // as clearing it first.
                                    is_connect_button_enable = false;
                                }

                            }
                        }
                    });

                }
            } catch (Exception ex) {
                Timber.e(ex);
            }
        } else {
            try {
                // The postpaid branch repeats the prepaid steps for the header, status, expiry
                // note and animations, then shows the month's consumption cost instead of a
                // balance.
                final PostpaidConnectionViewHolder postpaioviewHolder = (PostpaidConnectionViewHolder) holder;
                if (position % 2 == 0) {
                    postpaioviewHolder.rlContainer_post.setBackgroundColor(alternateColor);
                } else {
                    postpaioviewHolder.rlContainer_post.setBackgroundColor(Color.TRANSPARENT);
                }
                if (consumerAppDTOList == null) {
                    return;
                }
                final ConsumerAppDTO consumerAppDTO = consumerAppDTOList.get(position);


                if (consumerAppDTO.appUserType == Enums.AppUserType.RegisteredConsumer || consumerAppDTO.appUserType == Enums.AppUserType.SecondaryConsumer) {

                    postpaioviewHolder.llConnectionName_post.setVisibility(View.VISIBLE);

                    //Setting Connection Name
                    if (!Shared.isNullOrEmpty(consumerAppDTO.connectionName)) {
                        postpaioviewHolder.tvConnectionName_post.setText(consumerAppDTO.connectionName);
                    } else {
                        postpaioviewHolder.tvConnectionName_post.setText("");
                    }

                    postpaioviewHolder.llConnectionName_post.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mListener != null)
                                mListener.onConnectionHeaderClick(consumerAppDTO.appRegistrationId);
                        }
                    });

                } else if (consumerAppDTO.appUserType == Enums.AppUserType.OfflineConsumer) {
                    postpaioviewHolder.llConnectionName_post.setVisibility(View.GONE);
                }

                if (consumerAppDTO.connectionStatus != null && consumerAppDTO.connectionStatus != ApiEnums.ConnectionStatus.Active) {
                    postpaioviewHolder.tvConnectionState_post.setText(Shared.GetConnectionStatusDescription(context, consumerAppDTO.connectionStatus));
                    postpaioviewHolder.tvConnectionState_post.setVisibility(View.VISIBLE);
                } else {
                    postpaioviewHolder.tvConnectionState_post.setVisibility(View.GONE);
                }

                //Setting Temporary Connection Expiry note
                String expiryNote = Shared.GetTempConnectionExpiryString(consumerAppDTO, context);
                if (Shared.isNullOrEmpty(expiryNote)) {
                    postpaioviewHolder.llAdditionalConnectionInfo_post.setVisibility(View.GONE);
                } else {
                    postpaioviewHolder.llAdditionalConnectionInfo_post.setVisibility(View.VISIBLE);
                    postpaioviewHolder.tvAdditionalConnectionNote_post.setText(expiryNote);
                    postpaioviewHolder.tvConnectionState_post.setVisibility(View.GONE);
                }

                Animation anim_in = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.fadein);
                postpaioviewHolder.iv_details.setAnimation(anim_in);
                Animation anim_out = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.fadeout);
                postpaioviewHolder.iv_details_1.setAnimation(anim_out);

                // Postpaid rows do not check the last connected device. The refresh icon is always
                // shown and the not-connected panel always hidden.
                postpaioviewHolder.ivGetBalance_post.setVisibility(View.VISIBLE);
                postpaioviewHolder.llDeviceNotConnected_post.setVisibility(View.GONE);

                // For DLMS and SMAP meters the alert controls follow the same menu and version
                // rules as in prepaid rows.
                if (consumerAppDTO.bluetoothProtocol == ApiEnums.BluetoothProtocol.DLMS || consumerAppDTO.bluetoothProtocol == ApiEnums.BluetoothProtocol.SMAP) {

                    postpaioviewHolder.llBalance_post.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Shared.showAlertDialog(context, context.getString(R.string.help_cost_consumption));
                        }
                    });

                    // This uses the same gate as prepaid rows: the background IHD service must be
                    // in the user's menu for this registration.
                    if (BaseSessionActivity.getLoggedInUserInfo().getSpecificAppMenu(consumerAppDTO.appRegistrationId).contains(Enums.AppMenu.AppBackgroundIHDService)) {

                        //HIde ToggleAlert For V1 version
                        if (consumerAppDTO.meterData != null && consumerAppDTO.meterData.GeneralInformation != null && consumerAppDTO.meterData.GeneralInformation.version.shortValue() == 1) {
                            postpaioviewHolder.llToggleAlerts_post.setVisibility(View.GONE);
                        } else {
                            postpaioviewHolder.llToggleAlerts_post.setVisibility(View.VISIBLE);
                        }

                        postpaioviewHolder.llCurrentAlerts_post.setVisibility(View.VISIBLE);

                        //Set toggle switch
                        postpaioviewHolder.toggleSwitch_post.setOnCheckedChangeListener(null);
                        // The listener was removed just above, so restoring the stored state does
                        // not call toggleBeaconService.
                        postpaioviewHolder.toggleSwitch_post.setChecked(consumerAppDTO.runAlertService);
                        postpaioviewHolder.toggleSwitch_post.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                toggleBeaconService(isChecked, consumerAppDTO.appRegistrationId, consumerAppDTO.meterNo, postpaioviewHolder.toggleSwitch_post);
                            }
                        });

                        //Set Event Count
                        MeterEventsTable meterEvents = AppController.GetActiveMeterEvents(consumerAppDTO.meterNo);
                        // The active events for this meter set whether the alert count is visible
                        // and what number it shows.
                        if (meterEvents != null) {
                            List<Enums.Event> eventList = Shared.getMeterEvent(meterEvents.getEventIdCsv());
                            if (eventList != null && eventList.size() > 0) {
                                postpaioviewHolder.llCurrentAlerts_post.setVisibility(View.VISIBLE);
                                postpaioviewHolder.tvAlertCount_post.setText(String.format(Locale.ENGLISH, "%d", eventList.size()));
                            } else {
                                postpaioviewHolder.llCurrentAlerts_post.setVisibility(View.GONE);
                            }
                        } else {
                            postpaioviewHolder.llCurrentAlerts_post.setVisibility(View.GONE);
                        }

                        postpaioviewHolder.llCurrentAlerts_post.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (mListener != null)
                                    mListener.onClickEvent(consumerAppDTO.appRegistrationId, Enums.CurrentTask.Alerts);
                            }
                        });

                    } else {
                        postpaioviewHolder.llToggleAlerts_post.setVisibility(View.GONE);
                        postpaioviewHolder.llCurrentAlerts_post.setVisibility(View.GONE);
                    }
                } else {
                    postpaioviewHolder.llCurrentAlerts_post.setVisibility(View.GONE);
                    postpaioviewHolder.llToggleAlerts_post.setVisibility(View.GONE);
                }


                // Tapping the cost panel reports a header click for this registration.
                postpaioviewHolder.llBalance_post.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mListener != null)
                            mListener.onConnectionHeaderClick(consumerAppDTO.appRegistrationId);
                    }
                });

                //Setting Consumption Cost
                String costDisplay;

                // This is the relative last-updated text, built the same way as for prepaid rows.
                String Last_updated_on = DateUtil.getRelativeTimeSpanString(consumerAppDTO.lastAccountBalanceUpdatedOn, "dd MMM yyyy hh:mm:ss a", consumerAppDTO.supplierDateTimeFormat);
                String currency = "";
                // The account currency from the meter data is used, except when it contains "--"
                // or the account information or meter data is missing. In those cases the
                // consumer's meter-balance currency is used instead.
                if (null != consumerAppDTO.meterData) {
                    MeterDataAccountInformation accountInfo = consumerAppDTO.meterData.AccountInformation;
                    if (accountInfo != null) {
                        currency = accountInfo.getAccount_currency();
                        if (currency.contains("--"))
                            currency = consumerAppDTO.getCurrencyFor(Enums.AmountType.MeterBalance);
                    } else {
                        currency = consumerAppDTO.getCurrencyFor(Enums.AmountType.MeterBalance);
                    }
                } else {
                    currency = consumerAppDTO.getCurrencyFor(Enums.AmountType.MeterBalance);
                }
                if (null != consumerAppDTO.meterData) {
                    if (null != consumerAppDTO.meterData.ConsumptionCost) {
                        // A cost of "--" (compared ignoring case) is shown as is, and the currency
                        // symbol and last-updated text are not set. If ConsumptionCost or
                        // meterData is null, none of the cost fields are touched.
                        if (consumerAppDTO.meterData.ConsumptionCost.getThis_Month_Cost_of_Consumption().equalsIgnoreCase("--")) {
                            costDisplay = "--";
                            postpaioviewHolder.tvCost_consumption.setText(costDisplay);

                        } else {
                            // The month's main cost and auxiliary cost are parsed and added. For
                            // example "12.50" and "3.25" give 15.75, which is turned back into the
                            // string "15.75" for formatting. A value that cannot be parsed throws,
                            // and the outer catch ends binding for this row.
                            double Balance_1 = Double.parseDouble(consumerAppDTO.meterData.ConsumptionCost.getThis_Month_Cost_of_Consumption()) + Double.parseDouble(consumerAppDTO.meterData.auxiliaryConsumptionCostInformation.getThis_Month_Auxiliary_Cost_of_Consumption());
                            // The argument is already a string, so the "{0}" pattern inserts the
                            // value from getValueForDisplay unchanged.
                            costDisplay = MessageFormat.format("{0}", Utils.getValueForDisplay(String.valueOf(Balance_1)));
                            postpaioviewHolder.tvCost_consumption.setText(costDisplay);
                            postpaioviewHolder.tvCurrencySymbol_post.setText(currency);
                            postpaioviewHolder.tvLastUpdatedOn_post.setText(Last_updated_on);
                        }

                    }
                }
                // The postpaid refresh icon calls the listener after 1000 ms and shows the
                // progress message at once. It does not read or change the shared flag.
                postpaioviewHolder.ivGetBalance_post.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mListener != null) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mListener.onGetBalanceButtonClick(consumerAppDTO.appRegistrationId);
                                }
                            }, 1000);
                            Shared.showProgressMessage(context, context.getString(R.string.progress_initialize_channel));
                        }
                    }
                });

                // This builds the same two-step showcase as prepaid rows, using the postpaid
                // balance panel and refresh icon, with the same kind of id.
                if (displayShowCase) {
                    try {
                        ShowcaseConfig config = new ShowcaseConfig();
                        config.setDelay(100);
                        config.setMaskColor(maskColor);
                        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(activity, consumerAppDTO.appRegistrationId + "CONNECTION");
                        sequence.setConfig(config);
                        sequence.addSequenceItem(postpaioviewHolder.llBalance_post, context.getString(R.string.show_balance), context.getString(R.string.show_ok));
                        sequence.addSequenceItem(postpaioviewHolder.ivGetBalance_post, context.getString(R.string.show_refresh), context.getString(R.string.show_ok));
                        sequence.start();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            } catch (Exception ex) {
                Timber.e(ex);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The code from getItemViewType picks the layout. Views are inflated with the parent for
        // layout parameters but not attached, as RecyclerView requires.
        if (viewType == PREPAID) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_consumer_connection, parent, false);
            return new PrepaidConnectionViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.post_paid_list_item_consumer_connection, parent, false);
            return new PostpaidConnectionViewHolder(view);
        }
    }

    /**
     * This is the only way the shared flag is turned back on after a prepaid refresh or connect
     * tap. The caller should call it once that action has finished, or those taps stay ignored on
     * every row.
     */
    public void setFlag(boolean is_connect_button_enable) {
        this.is_connect_button_enable = is_connect_button_enable;
    }

    /**
     * Looks up the prepaid row's views once when the holder is created, so binding only sets
     * values, visibility and listeners.
     */
    static class PrepaidConnectionViewHolder extends RecyclerView.ViewHolder {

        private final RelativeLayout rlContainer;
        private final LinearLayout llConnectionName, llToggleAlerts, llCurrentAlerts;
        private final ImageView ivGetBalance;
        private final TextView tvAlertCount, tvCurrencySymbol, tvBalance, tvLastUpdatedOn;
        private final LinearLayout llLastUpdatedOn, llBalance, llLastRecharge;
        private final LinearLayout llDeviceNotConnected, llAdditionalConnectionInfo, llEstDaysLeft;
        private final Button btnConnectDevice, btnRecharge;
        private final ImageView iv_details, iv_details_1;
        private final TextView tvConnectionName, tvAdditionalConnectionNote, tvEstDaysLeft, tv_connect;
        private final Switch toggleSwitch;
        private final TextView tvConnectionState;
        /**
         * These are the balance and currency text colours from the layout. Binding uses them to
         * undo the low-credit colour on recycled rows.
         */
        private final ColorStateList defaultBalanceColors, defaultCurrencyColors;

        PrepaidConnectionViewHolder(@NonNull View itemView) {
            super(itemView);
            rlContainer = itemView.findViewById(R.id.rl_container);
            llAdditionalConnectionInfo = itemView.findViewById(R.id.ll_temp_connection_note);
            tvAdditionalConnectionNote = itemView.findViewById(R.id.tv_temp_connection_note);
            llEstDaysLeft = itemView.findViewById(R.id.ll_est_days_left);
            llConnectionName = itemView.findViewById(R.id.ll_connection);
            tvConnectionName = itemView.findViewById(R.id.tvConnectionName);
            tvConnectionState = itemView.findViewById(R.id.tvConnectionState);
            llToggleAlerts = itemView.findViewById(R.id.ll_toggle_alert);
            llCurrentAlerts = itemView.findViewById(R.id.ll_alerts);
            toggleSwitch = itemView.findViewById(R.id.switch_alert);
            tvAlertCount = itemView.findViewById(R.id.alert_count_value);
            tvEstDaysLeft = itemView.findViewById(R.id.est_days_left_value);
            ivGetBalance = itemView.findViewById(R.id.ivGetBalance);
            tvCurrencySymbol = itemView.findViewById(R.id.tvCurrencySymbol);
            tvBalance = itemView.findViewById(R.id.tvBalance);
            // The colours are captured right after lookup, before any bind changes them, so they
            // hold the layout defaults.
            defaultBalanceColors = tvBalance.getTextColors();
            defaultCurrencyColors = tvCurrencySymbol.getTextColors();
            tvLastUpdatedOn = itemView.findViewById(R.id.tvLastUpdatedOn);
            llLastUpdatedOn = itemView.findViewById(R.id.ll_last_updated_on);
            llBalance = itemView.findViewById(R.id.ll_balance);
            llLastRecharge = itemView.findViewById(R.id.ll_last_recharge);
            llDeviceNotConnected = itemView.findViewById(R.id.ll_device_not_connected);
            btnConnectDevice = itemView.findViewById(R.id.btn_connect_device);
            btnRecharge = itemView.findViewById(R.id.btn_recharge);
            iv_details = itemView.findViewById(R.id.iv_details);
            iv_details_1 = itemView.findViewById(R.id.iv_details_1);
            tv_connect = itemView.findViewById(R.id.tv_connect);
        }
    }

    /**
     * Looks up the postpaid row's views. The postpaid layout reuses the prepaid ids for its shared
     * parts; only the container and the consumption-cost text have their own ids.
     */
    static class PostpaidConnectionViewHolder extends RecyclerView.ViewHolder {
        private final RelativeLayout rlContainer_post;
        private final TextView tvCost_consumption;
        private final TextView tvConnectionName_post;
        private final TextView tvConnectionState_post;
        private final TextView tvAdditionalConnectionNote_post;
        private final TextView tvAlertCount_post;
        private final TextView tvCurrencySymbol_post;
        private final TextView tvLastUpdatedOn_post;
        private final ImageView ivGetBalance_post;
        private final LinearLayout llAdditionalConnectionInfo_post;
        private final LinearLayout llCurrentAlerts_post;
        private final LinearLayout llToggleAlerts_post;
        private final LinearLayout llLastUpdatedOn_post;
        private final LinearLayout llBalance_post;
        private final LinearLayout llConnectionName_post;
        private final LinearLayout llDeviceNotConnected_post;
        private final Button btnConnectDevice_post;
        private final Switch toggleSwitch_post;
        private final ImageView iv_details, iv_details_1;

        PostpaidConnectionViewHolder(@NonNull View itemView) {
            super(itemView);
            rlContainer_post = itemView.findViewById(R.id.rl_post_container);
            llAdditionalConnectionInfo_post = itemView.findViewById(R.id.ll_temp_connection_note);
            tvAdditionalConnectionNote_post = itemView.findViewById(R.id.tv_temp_connection_note);
            llConnectionName_post = itemView.findViewById(R.id.ll_connection);
            tvConnectionName_post = itemView.findViewById(R.id.tvConnectionName);
            tvConnectionState_post = itemView.findViewById(R.id.tvConnectionState);
            llToggleAlerts_post = itemView.findViewById(R.id.ll_toggle_alert);
            llCurrentAlerts_post = itemView.findViewById(R.id.ll_alerts);
            toggleSwitch_post = itemView.findViewById(R.id.switch_alert);
            tvAlertCount_post = itemView.findViewById(R.id.alert_count_value);
            ivGetBalance_post = itemView.findViewById(R.id.ivGetBalance);
            tvCurrencySymbol_post = itemView.findViewById(R.id.tvCurrencySymbol);
            tvCost_consumption = itemView.findViewById(R.id.tv_cost_consumption);
            tvLastUpdatedOn_post = itemView.findViewById(R.id.tvLastUpdatedOn);
            llLastUpdatedOn_post = itemView.findViewById(R.id.ll_last_updated_on);
            llBalance_post = itemView.findViewById(R.id.ll_balance);
            llDeviceNotConnected_post = itemView.findViewById(R.id.ll_device_not_connected);
            btnConnectDevice_post = itemView.findViewById(R.id.btn_connect_device);
            iv_details = itemView.findViewById(R.id.iv_details);
            iv_details_1 = itemView.findViewById(R.id.iv_details_1);
        }
    }

    /**
     * This is the callback the host installs with setListener. Every method receives the row's
     * registration id, not its list position.
     */
    public interface ClickListener {

        /**
         * Called with Alerts from the alert-count panel, and with Offline from the recharge and
         * connect-device buttons.
         */
        void onClickEvent(long id, Enums.CurrentTask currentTask);

        /**
         * Called 1000 ms after a tap on the refresh icon. For prepaid rows this happens only if
         * the shared flag allowed the tap.
         */
        void onGetBalanceButtonClick(long id);

        /**
         * Called 1000 ms after a guarded tap on the connect text of a prepaid row whose device was
         * not the last connected one.
         */
        void onConnectDeviceButtonClick(long id);

        /**
         * Called from the connection-name header and from the balance or cost panel.
         */
        void onConnectionHeaderClick(long id);
    }

    /**
     * Setting null makes every tap handler do nothing. A call already posted through a Handler
     * reads the field again when it runs.
     */
    public void setListener(ClickListener mListener) {
        this.mListener = mListener;
    }
}
