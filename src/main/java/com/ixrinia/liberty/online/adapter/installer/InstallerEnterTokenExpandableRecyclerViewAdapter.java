/*
 * Shows pending tokens in a two-level expandable list. Each group is one consumer, and the group's
 * title holds that consumer's numeric local id. Each child is one VendDTO token for that consumer.
 * Group rows look up the consumer record and show its service point, supply type, meter number and
 * token count. Child rows show a token's number, amount, date and status, and wire three actions:
 * sending the token through the listener from setListener, marking it for deletion after
 * confirmation, and opening its details. The installer session read once at construction supplies
 * captions, date format and currency symbol to both row types.
 */
package com.ixrinia.liberty.online.adapter.installer;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartenix.liberty.online.Utils.Encryption;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.GroupVendDTO;
import com.ixrinia.liberty.online.appDTO.InstallerAppDTO;
import com.ixrinia.liberty.online.appDTO.VendDTO;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.fragments.installer.InstallerEnterTokenFragment;
import com.ixrinia.liberty.online.utils.DateUtil;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.TokenInfoTable;
import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class InstallerEnterTokenExpandableRecyclerViewAdapter extends ExpandableRecyclerViewAdapter<InstallerEnterTokenExpandableRecyclerViewAdapter.ParentRechargeViewHolder, InstallerEnterTokenExpandableRecyclerViewAdapter.ChildRechargeViewHolder> {
    final Context mContext;
    /**
     * Read once from the logged-in user's default installer session, so later changes to that
     * session are not seen by this adapter.
     */
    private final InstallerAppDTO mInstallerAppDTO;
    /**
     * Stays null until setListener is called; while null, the send button still disables itself
     * but nothing is sent.
     */
    OnSendButtonClickListener mListener;

    public InstallerEnterTokenExpandableRecyclerViewAdapter(Context context, List<? extends ExpandableGroup> groups) {
        super(groups);
        mContext = context;
        mInstallerAppDTO=  BaseSessionActivity.getLoggedInUserInfo().getDefaultInstallerSession();
    }

    @Override
    public void onBindChildViewHolder(InstallerEnterTokenExpandableRecyclerViewAdapter.ChildRechargeViewHolder holder, int flatPosition, ExpandableGroup group, int childIndex) {
        // The cast requires every group handed to the constructor to be a GroupVendDTO; any other
        // ExpandableGroup throws ClassCastException here.
        VendDTO vend = ((GroupVendDTO) group).getItems().get(childIndex);
        // The group title is passed on so the child can parse it as the consumer's local id.
        holder.bindVend(group.getTitle(), vend);
    }

    @Override
    public void onBindGroupViewHolder(ParentRechargeViewHolder holder, int flatPosition, ExpandableGroup group) {
        holder.bindGroup(group);
    }

    @Override
    public InstallerEnterTokenExpandableRecyclerViewAdapter.ChildRechargeViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_installer_enter_vend, parent, false);
        return new InstallerEnterTokenExpandableRecyclerViewAdapter.ChildRechargeViewHolder(view);
    }

    @Override
    public ParentRechargeViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_group_installer_offline_recharge_layout, parent, false);
        return new ParentRechargeViewHolder(view);
    }

    public void setListener(OnSendButtonClickListener listener) {
        mListener = listener;
    }

    /**
     * Receives the consumer local id parsed from the group title, together with the token that row
     * shows.
     */
    public interface OnSendButtonClickListener {
        void onSendButtonClick(Long localId, VendDTO vend);
    }


    public class ParentRechargeViewHolder extends GroupViewHolder {

        private final ImageView imageView;

        private final TextView textServicePointNoCaption;

        private final TextView textServicePointNo;

        private final TextView textMeterNo;

        private final TextView textPendingTokenCount;

        private final TextView textSupplyType;

        ParentRechargeViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.btn_expand);
            textServicePointNoCaption = (TextView) itemView.findViewById(R.id.label_service_point_no);
            textServicePointNo = (TextView) itemView.findViewById(R.id.text_service_point_no);
            textSupplyType = (TextView) itemView.findViewById(R.id.text_supply_type);
            textMeterNo = (TextView) itemView.findViewById(R.id.text_meter_no);
            textPendingTokenCount = (TextView) itemView.findViewById(R.id.text_pending_token_count);
        }

        @Override
        public void expand() {
            animateExpand();
        }

        @Override
        public void collapse() {
            animateCollapse();
        }

        private void animateCollapse() {
            // Rotates the arrow about its own centre from 180 to 360 degrees over 300 ms, and
            // fillAfter keeps the final angle once the animation ends.
            RotateAnimation rotate =
                    new RotateAnimation(180, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(300);
            rotate.setFillAfter(true);
            imageView.setAnimation(rotate);
            // The icon is swapped as well, so the arrow points the right way once the animation is
            // gone.
            imageView.setImageResource(R.drawable.ic_down);
        }

        private void animateExpand() {
            RotateAnimation rotate =
                    new RotateAnimation(360, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(300);
            rotate.setFillAfter(true);
            imageView.setAnimation(rotate);
            imageView.setImageResource(R.drawable.ic_up);
        }

        void bindGroup(ExpandableGroup group) {
            // Throws NumberFormatException if the title is not a plain integer, so group titles
            // must be local ids.
            long localId = Long.parseLong(group.getTitle());
            // The lookup is scoped to the active app registration, so the same local id under
            // another registration is not found.
            InstallerConsumerInfoTable consumer = AppController.GetInstallerSpecificConsumerByLocalId(AppController.GetActiveAppRegistrationID(), localId);
            String s=  InstallerEnterTokenExpandableRecyclerViewAdapter.this.mInstallerAppDTO.getServicePointCaption(ApiEnums.SupplyType.valueOf(consumer.getSupplyType()));
            // When the session has no caption for this supply type, the caption text already in
            // the row is left as it is.
            if(!Shared.isNullOrEmpty(s))
                textServicePointNoCaption.setText(s);

            // The service point number and supply type are shown only when a service point
            // number exists.
            if(consumer.getServicePointNumber()!=null && !consumer.getServicePointNumber().isEmpty()) {
                textServicePointNo.setText(new Encryption().decrypt(consumer.getServicePointNumber()));
                textSupplyType.setText(ApiEnums.SupplyType.valueOf(consumer.getSupplyType()).toString());
            } else {
                textServicePointNo.setText("");
                textSupplyType.setText("");
            }
            textMeterNo.setText(consumer.getMeterNo());
            // Resets the arrow to the collapsed icon on every bind, so a recycled row does not
            // keep a previous group's arrow state.
            imageView.setImageResource(R.drawable.ic_down);
            // The count is the number of child tokens in the group. The English locale keeps
            // digits ASCII whatever the device language.
            textPendingTokenCount.setText(String.format(Locale.ENGLISH,"%d", group.getItemCount()));
        }
    }

    class ChildRechargeViewHolder extends ChildViewHolder {

        final TextView transactionNoText;

        final TextView amountText;

        final TextView timestampText;

        final TextView timestampLabel;

        /**
         * Captured from the inflated layout before any bind, so a row switched to the received-on
         * label can later be restored to the original caption.
         */
        final CharSequence timestampLabelDefaultText;

        final TextView statusText;

        final TextView currencyText;

        final Button sendButton;

        final LinearLayout statusLayout;

        final ImageView deleteIcon;

        final RelativeLayout vendItemLayout;

        final ImageView rechargeStatusIcon;

        ChildRechargeViewHolder(View itemView) {
            super(itemView);
            transactionNoText = (TextView) itemView.findViewById(R.id.text_transaction_no);
            currencyText = (TextView) itemView.findViewById(R.id.text_currency);
            amountText = (TextView) itemView.findViewById(R.id.text_amount);
            timestampLabel = (TextView) itemView.findViewById(R.id.label_timestamp);
            timestampLabelDefaultText = timestampLabel.getText();
            timestampText = (TextView) itemView.findViewById(R.id.text_timestamp);
            sendButton = (Button) itemView.findViewById(R.id.btn_token_send);
            rechargeStatusIcon = (ImageView) itemView.findViewById(R.id.iv_recharge_status);
            statusText = (TextView) itemView.findViewById(R.id.text_status);
            deleteIcon = (ImageView) itemView.findViewById(R.id.iv_delete);
            statusLayout = (LinearLayout) itemView.findViewById(R.id.ll_status);
            vendItemLayout = (RelativeLayout) itemView.findViewById(R.id.vend_item_layout);
        }

        void bindVend(String id, final VendDTO vend) {
            if (vend != null) {
                // Same numeric-title rule as bindGroup; the parsed id is final because the click
                // handlers below capture it.
                final Long localId = Long.parseLong( id);
                final InstallerConsumerInfoTable consumer = AppController.GetInstallerSpecificConsumerByLocalId(AppController.GetActiveAppRegistrationID(), localId);
                transactionNoText.setText(String.format(Locale.ENGLISH,"%d", vend.getTransactionNo()));
                // Three cases for the amount. A non-empty amount such as "12.50" shows the
                // currency and "12.50". An empty amount with transaction number 5 shows the
                // currency and "0". An empty amount with transaction number 0 or less leaves both
                // fields blank.
                if(!Shared.isNullOrEmpty(vend.getTransactionAmount())){
                    this.currencyText.setText(vend.getCurrency());
                    this.amountText.setText(vend.getTransactionAmount());
                }else if(vend.getTransactionNo()> 0){
                    this.currencyText.setText(vend.getCurrency());
                    this.amountText.setText("0");
                }else{
                    this.currencyText.setText("");
                    this.amountText.setText("");
                }
                try{
                    // An issue date wins over the received date. The label is set in both branches
                    // because recycled rows may carry the other caption.
                    if (vend.getTokenIssueDate() != null && !vend.getTokenIssueDate().isEmpty()) {
                        timestampLabel.setText(timestampLabelDefaultText);
                        timestampText.setText(DateUtil.getCustomDateWithSuperScriptString(Utils.getDBDateFromString(vend.getTokenIssueDate())));
                    } else {
                        timestampLabel.setText(mContext.getString(R.string.label_received_on));
                        timestampText.setText(DateUtil.getCustomDateWithSuperScriptString(Utils.getDBDateFromString(vend.getTokenReceivedDate())));
                    }
                }catch(Exception ex){
                    Timber.e(ex);
                }

                // Any one of three signals marks the token rejected: the Rejected status code, a
                // status string containing "Rejected", or a rejection reason above zero.
                if (vend.getTransactionStatus() == Enums.TokenTransactionStatus.Rejected.getValue() || (vend.getStatus() != null && vend.getStatus().contains("Rejected")) ||  vend.getUtrnRejectionReason()> 0) {
                    statusText.setText(Shared.getTokenRejectionReasonForDisplay(mContext, vend.getUtrnRejectionReason(), vend.getStatus()));
                    statusLayout.setVisibility(View.VISIBLE);
                    rechargeStatusIcon.setImageResource(R.drawable.ic_ux_error);
                } else {
                    // Partially accepted tokens show the status line with the server's status
                    // appended. Other unrejected tokens hide it, and all of them get the pending
                    // icon.
                    if (vend.getTransactionStatus() == Enums.TokenTransactionStatus.Partially_Accepted.getValue()) {
                        statusLayout.setVisibility(View.VISIBLE);
                        statusText.setText(String.format("%s. %s", mContext.getString(R.string.partially_accepted), vend.getStatus()));
                    } else {
                        statusLayout.setVisibility(View.GONE);
                        statusText.setText(mContext.getString(R.string.unsent));
                    }
                    rechargeStatusIcon.setImageResource(R.drawable.ic_ux_pending);
                }

                // Listeners are reassigned on every bind, so a recycled row always acts on the
                // token and local id it currently shows.
                sendButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try{
                            // Disabling the button for 2000 ms blocks repeated taps from sending
                            // the same token twice in quick succession.
                            sendButton.setEnabled(false);
                            Timber.v("Installer Enter Token Send click");
                            // The no-argument Handler binds to the current thread's looper, which
                            // is the main thread inside a click callback, so the re-enable runs on
                            // the UI thread.
                            final Handler h = new Handler();
                            h.postDelayed(new Runnable() {
                                public void run() {
                                    try {
                                        Timber.v("Re-enabling send button");
                                        sendButton.setEnabled(true);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }, 2000);
                            if (mListener != null) {
                                final Handler handler = new Handler();
                                // The listener runs 1000 ms later, while the progress message
                                // below is shown at once. Without a listener, no progress message
                                // appears.
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        mListener.onSendButtonClick(localId, vend);
                                    }
                                }, 1000);
                                Shared.showProgressMessage(mContext, mContext.getString(R.string.progress_initialize_channel));
                            }
                        }catch(Exception ex){
                            ex.printStackTrace();
                        }
                    }
                });

                deleteIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try{
                            // Deletion happens only after the user confirms with yes. The no
                            // button gets a null action.
                            Shared.showAlertDialog(mContext, mContext.getString(R.string.clearPendingToken),
                                    mContext.getString(R.string.yes), mContext.getString(R.string.no), true, false,
                                    new Runnable() {
                                @Override
                                public void run() {
                                    TokenInfoTable model = AppController.GetDBTokenInfoModelByTransactionNumber(vend.getTransactionNo());
                                    // The token row is flagged rather than removed, and the update
                                    // is saved before the fragment's list is refreshed to drop it.
                                    model.setMarkedToBeDeleted(true);
                                    AppController.UpdateTokenInfo(model);
                                    InstallerEnterTokenFragment.getInstance().refreshRecyclerView();
                                }
                            }, null);
                        }catch(Exception ex){ex.printStackTrace();}
                    }
                });

                vendItemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The token's full record is fetched by transaction number at click time,
                        // not at bind time, so the details shown are current.
                        TokenInfoTable dbToken = AppController.GetDBTokenInfoModelByTransactionNumber(vend.getTransactionNo());
                        // The date format and display currency symbol come from the installer
                        // session held by the adapter.
                        Shared.displayTokenDetails(mContext, dbToken, mInstallerAppDTO.supplierDateTimeFormat, ApiEnums.SupplyType.valueOf(consumer.getSupplyType()),mInstallerAppDTO.getDefaultDisplayCurrencySymbol() , vend.getCurrency());
                    }
                });

                //set color and drawable as per supply type
                try {
                    // Only Electricity and Gas are styled. Any other supply type, or a failed
                    // conversion caught below, leaves the colours and drawables the row already
                    // had.
                    switch (ApiEnums.SupplyType.valueOf(consumer.getSupplyType())){
                        case Electricity:
                            timestampText.setTextColor(Color.parseColor("#4B8EAB"));
                            sendButton.setBackground(mContext.getDrawable(R.drawable.style_rounded_button_e));
                            deleteIcon.setImageDrawable(mContext.getDrawable(R.drawable.ic_cancel));
                            break;
                        case Gas:
                            timestampText.setTextColor(Color.parseColor("#DEAE2A"));
                            sendButton.setBackground(mContext.getDrawable(R.drawable.style_rounded_button_g));
                            deleteIcon.setImageDrawable(mContext.getDrawable(R.drawable.ic_cancel_gas));
                            break;

                    }
                }catch(Exception ex){
                }


            }
        }

    }
}
