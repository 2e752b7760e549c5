/*
 * Shows the outcome of a guest payment from a transaction record passed in as a serialized
 * fragment argument under "SPECIFICTRANS_RESPONSE". onViewCreated reads that record and hands it
 * to setPaymentDetails. setPaymentDetails fills the detail fields, sets the action bar title by
 * payment type through setTitle, and decides whether the success or the failure and refund
 * sections are shown. onViewCreated then gives the heading a tick or a cross icon by status. The
 * user leaves through the back button, which finishes the host activity with a result.
 */
package com.zalberel.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.zalberel.R;
import com.zalberel.utility.AppConstants;
import com.zalberel.utility.TelrarexEnums;
import com.zalberel.utility.TelrarexUtils;
import com.zalberel.webAPI.model.SpecificTransData;

public class TelrarexGuestPaymentResultFragment extends TelrarexBaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opts this fragment into the host's options menu callbacks.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_guest_recharge_result, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Up navigation is turned off, so the action bar offers no way back and the back button
        // below is the exit.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null && activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            activity.getSupportActionBar().setHomeButtonEnabled(false);
        }
        // The layout holds two alternative panels; only the result panel is used here.
        view.findViewById(R.id.result_layout).setVisibility(View.VISIBLE);
        view.findViewById(R.id.sumo_responsd).setVisibility(View.GONE);

        TextView title = view.findViewById(R.id.mains_heading);
        SpecificTransData specificTransData = (SpecificTransData) getArguments().getSerializable("SPECIFICTRANS_RESPONSE");
        // The details are filled before the heading is styled, and setPaymentDetails reads the
        // record's fields directly.
        setPaymentDetails(view, specificTransData);

        // Success means paymentStatusId equals the value of PaymentStatus.Sucessful; every other
        // status id takes the cross icon and the lighter error colour.
        if (specificTransData != null && specificTransData.paymentStatusId == TelrarexEnums.PaymentStatus.Sucessful.getValue()) {
            title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check, 0, 0, 0);
            title.setText(specificTransData.paymentStatus);
        } else {
            title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_cross, 0, 0, 0);
            title.setText(specificTransData.paymentStatus);
            title.setTextColor(ContextCompat.getColor(getContext(), R.color.errorColorLighter));
        }

        // The caller gets RESULT_OK with a "result" extra of true whatever the payment status was,
        // and the activity is then finished.
        view.findViewById(R.id.back_button).setOnClickListener(v -> {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("result", true);
            getActivity().setResult(Activity.RESULT_OK, returnIntent);
            getActivity().finish();
        });

        // The root view must be focusable in touch mode and hold focus, or the key listener below
        // would never receive the back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        // Swallow the hardware back key so the user leaves only through the back button
        view.setOnKeyListener((v, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
    }

    private void setPaymentDetails(View view, SpecificTransData specificTransData) {

        TextView consumerName = view.findViewById(R.id.consumer_name);
        TextView transactionId = view.findViewById(R.id.transaction_id);
        TextView transactionDate = view.findViewById(R.id.transaction_date);
        TextView paymentGatewayTxnNo = view.findViewById(R.id.payment_gateway_txn_number);
        TextView paymentModeTxt = view.findViewById(R.id.payment_mode);
        TextView purposeOfPayment = view.findViewById(R.id.purpose_of_payment);
        TextView kNumberTxt = view.findViewById(R.id.k_number);
        TextView meterNumberTxt = view.findViewById(R.id.meter_number);
        TextView amount = view.findViewById(R.id.amount);
        TextView vendCode = view.findViewById(R.id.vendCode);
        TextView bank_reference_no = view.findViewById(R.id.bank_reference_no);
        TextView payment_gateway_name = view.findViewById(R.id.payment_gateway_name);
        TextView refund_transaction_id = view.findViewById(R.id.refund_transaction_id);
        TextView payment_gateway_refund_id = view.findViewById(R.id.payment_gateway_refund_id);
        TextView status_description = view.findViewById(R.id.status_description);
        TextView failure_msg = view.findViewById(R.id.failure_msg);

        consumerName.setText(specificTransData.consumerName);
        transactionId.setText(specificTransData.transactionId);
        // The raw transaction date is converted by TelrarexUtils.convertDate using the two
        // AppConstants date formats before it is displayed.
        transactionDate.setText(TelrarexUtils.convertDate(specificTransData.transactionDate, getContext(), AppConstants.outputDateFormat, AppConstants.GRHistoryInputDateFormat));
        paymentGatewayTxnNo.setText(specificTransData.transactionRefId);
        bank_reference_no.setText(specificTransData.bankRefNo);
        paymentModeTxt.setText("Online payment");
        kNumberTxt.setText(specificTransData.kNumber);
        meterNumberTxt.setText(specificTransData.meterSerial);
        amount.setText(specificTransData.paymentStatus);
        // This value is the one the amount field shows, with a rupee sign in front: an amount of
        // 250 shows as ₹250.
        amount.setText("\u20B9" + specificTransData.amount);
        // A missing remark is shown as "NA" instead of leaving the field empty.
        if (specificTransData.remark != null) {
            status_description.setText(specificTransData.remark);
        } else {
            status_description.setText("NA");
        }

        // Payment type picks both the purpose text and the action bar title; any type that is
        // neither Recharge nor Bill is treated as a debt payment.
        if (specificTransData.paymentType == TelrarexEnums.PaymentType.Recharge.getValue()) {
            purposeOfPayment.setText("Meter recharge");
            setTitle(getString(R.string.title_recharge));
        } else if (specificTransData.paymentType == TelrarexEnums.PaymentType.Bill.getValue()) {
            purposeOfPayment.setText("Bill payment");
            setTitle(getString(R.string.title_bill));
        } else {
            purposeOfPayment.setText("Debt payment");
            setTitle(getString(R.string.title_debt));
        }

        // Only an exact match on the first gateway constant shows that gateway's name; every other
        // gateway id is labelled with the second constant's name.
        if (specificTransData.paymentGatewayId == TelrarexEnums.PaymentGatewayType.Billdesk.getValue()) {
            payment_gateway_name.setText(TelrarexEnums.PaymentGatewayType.Billdesk.getStringValue());
        } else {
            payment_gateway_name.setText(TelrarexEnums.PaymentGatewayType.CCAvenue.getStringValue());
        }

        // On success, the vend code area is shown and the refund and failure sections are hidden.
        if (specificTransData.paymentStatusId == TelrarexEnums.PaymentStatus.Sucessful.getValue()) {
            view.findViewById(R.id.vend_code_view).setVisibility(View.VISIBLE);
            view.findViewById(R.id.refund_layout).setVisibility(View.GONE);
            view.findViewById(R.id.failure_status).setVisibility(View.GONE);
            // Only recharges carry a vend code, which TelrarexUtils.formatCode reformats for
            // display; bill and debt payments hide both the code and its title.
            if (specificTransData.paymentType == TelrarexEnums.PaymentType.Recharge.getValue()) {
                vendCode.setVisibility(View.VISIBLE);
                vendCode.setText(TelrarexUtils.formatCode(specificTransData.vendCode));
            } else {
                vendCode.setVisibility(View.GONE);
                view.findViewById(R.id.title_vend_code).setVisibility(View.GONE);
            }
        } else {
            // On any non-successful status, the failure and refund sections appear and the vend
            // code area and its title are hidden.
            view.findViewById(R.id.failure_status).setVisibility(View.VISIBLE);
            view.findViewById(R.id.refund_layout).setVisibility(View.VISIBLE);
            view.findViewById(R.id.vend_code_view).setVisibility(View.GONE);
            view.findViewById(R.id.title_vend_code).setVisibility(View.GONE);
            // For the first gateway, both refund ids are shown as received. For any other gateway,
            // the gateway refund id row is hidden, and the refund transaction id row is kept only
            // when that id is non-null.
            if (specificTransData.paymentGatewayId == TelrarexEnums.PaymentGatewayType.Billdesk.getValue()) {
                refund_transaction_id.setText(specificTransData.refundTxnId);
                payment_gateway_refund_id.setText(specificTransData.pgRefundId);
            } else {
                view.findViewById(R.id.title_gateway_refund_id).setVisibility(View.GONE);
                view.findViewById(R.id.payment_gateway_refund_id).setVisibility(View.GONE);
                if (specificTransData.refundTxnId != null) {
                    refund_transaction_id.setText(specificTransData.refundTxnId);
                } else {
                    view.findViewById(R.id.tvRefund_transaction_id).setVisibility(View.GONE);
                    refund_transaction_id.setVisibility(View.GONE);
                }
            }
            // The failure message field shows the record's statusMsg for every non-successful
            // payment.
            failure_msg.setVisibility(View.VISIBLE);
            failure_msg.setText(specificTransData.statusMsg);
        }
    }

    /**
     * Changes the title only when the host is an AppCompatActivity with a support action bar;
     * otherwise the call does nothing.
     */
    private void setTitle(String title) {
        if (getActivity() instanceof AppCompatActivity) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
            if (appCompatActivity.getSupportActionBar() != null) {
                appCompatActivity.getSupportActionBar().setTitle(title);
            }
        }
    }
}
