/*
 * Shows the outcome of a guest recharge payment, using a SpecificTransData passed in the arguments
 * under "SPECIFICTRANS_RESPONSE". A case-insensitive "successful" status chooses a check icon.
 * Anything else chooses a cross, an empty heading and an error colour. When data is present, the
 * details are filled in, with the vend code on success and the remark plus a refund message
 * otherwise. The back key is consumed, so the back button is the way out, and it finishes the
 * activity with RESULT_OK.
 */
package com.telrarex.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.telrarex.R;
import com.telrarex.utility.Utils;
import com.telrarex.webAPI.model.SpecificTransData;

public class TelrarexGuestPaymentResultFragment extends Fragment {

    public TelrarexGuestPaymentResultFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_guest_recharge_result, container, false);


        // Shows result_layout and hides sumo_responsd before any content is filled in.
        view.findViewById(R.id.result_layout).setVisibility(View.VISIBLE);
        view.findViewById(R.id.sumo_responsd).setVisibility(View.GONE);
        TextView tv = (TextView) view.findViewById(R.id.mains_heading);

        // The arguments must be set before the view is created, because the bundle is read without
        // a null check.
        Bundle bundle = this.getArguments();
        SpecificTransData specificTransData = (SpecificTransData) bundle.getSerializable("SPECIFICTRANS_RESPONSE");
        bundle.getBoolean("PAYMENT_STATUS", false);

        // Example: a status of "SUCCESSFUL" matches and gets the check. Null data or a status such
        // as "failed" gets the cross.
        if (specificTransData != null && specificTransData.paymentStatus.equalsIgnoreCase("successful")) {
            tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check, 0, 0, 0);
        } else {
            tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_cross, 0, 0, 0);
            tv.setText("");
            tv.setTextColor(ContextCompat.getColor(getContext(), R.color.errorColorLighter));
        }

        // Reads fields of specificTransData directly, so it is only called when non-null.
        if (specificTransData != null) {
            setPaymentSuccessDetails(view, specificTransData);
        }


        //Buttons Action
        view.findViewById(R.id.back_button).setOnClickListener(v -> backToMainActivity());

        // The view must be focusable and focused to receive key events. The listener returns true
        // only for the back key, so back is consumed and other keys pass on.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener((v, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);

        return view;


    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * Fills every detail field from specificTransData. The transaction date is parsed and then
     * reformatted with AM/PM.
     */
    private void setPaymentSuccessDetails(View view, SpecificTransData specificTransData) {
        TextView consumerName = (TextView) view.findViewById(R.id.consumer_name);
        TextView transactionId = (TextView) view.findViewById(R.id.transaction_id);
        TextView transactionDate = (TextView) view.findViewById(R.id.transaction_date);
        TextView pgTransactionNumber = view.findViewById(R.id.pg_transaction_number);
        TextView paymentMode = view.findViewById(R.id.payment_mode);
        TextView purposeOfPayment = view.findViewById(R.id.purpose_of_payment);
        TextView kNumber = view.findViewById(R.id.k_number);
        TextView meterNumber = view.findViewById(R.id.meter_number);
        TextView amount = view.findViewById(R.id.amount);
        TextView vendCode = view.findViewById(R.id.vendCode);
        TextView statusDescription = view.findViewById(R.id.status_description);
        TextView failureMsg = view.findViewById(R.id.failure_msg);

        consumerName.setText(specificTransData.consumerName);
        transactionId.setText(specificTransData.transactionId);
        transactionDate.setText(Utils.getDateStringFormatAM_PM(Utils.getStringToDate(specificTransData.transactionDate)));
        pgTransactionNumber.setText(specificTransData.transactionRefId);
        // The payment mode and purpose are fixed texts, not read from the data.
        paymentMode.setText("Online payment");
        purposeOfPayment.setText("Meter recharge");
        kNumber.setText(specificTransData.kNumber);
        meterNumber.setText(specificTransData.meterSerial);
        amount.setText(specificTransData.paymentStatus);
        // The amount is shown as the amount field after a currency sign.
        amount.setText("\u20B9" + specificTransData.amount);

        // Uses the same status test as the heading icon, so the vend code view and the failure
        // view agree with the icon.
        if (specificTransData.paymentStatus.equalsIgnoreCase("successful")) {
            view.findViewById(R.id.vend_code_view).setVisibility(View.VISIBLE);
            view.findViewById(R.id.failure_status).setVisibility(View.GONE);

            // The vend code is passed through Utils.formatCode before it is shown.
            vendCode.setText(Utils.formatCode(specificTransData.vendCode));

        } else {
            view.findViewById(R.id.failure_status).setVisibility(View.VISIBLE);
            view.findViewById(R.id.vend_code_view).setVisibility(View.GONE);

            statusDescription.setText(specificTransData.remark);
            failureMsg.setVisibility(View.VISIBLE);
            // The failure message comes from a string resource and is made visible only on this
            // branch.
            failureMsg.setText(R.string.payment_faild_refund );

        }


    }


    /**
     * Sets RESULT_OK with result=true whatever the payment outcome, and then finishes the host
     * activity.
     */
    private void backToMainActivity() {
        Intent intent_result = new Intent();
        intent_result.putExtra("result", true);
        getActivity().setResult(Activity.RESULT_OK, intent_result);
        getActivity().finish();
    }
}
