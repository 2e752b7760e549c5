/*
 * Shows the outcome of one payment from a SpecificTransData passed serialized under
 * "SPECIFICTRANS_RESPONSE". A status of "successful" (case ignored) gets a check icon and the
 * vend-code section. Any other status, or a missing result, gets a cross icon and a blanked,
 * error-coloured heading. If data is present, it also shows the failure section with the remark
 * and a refund note. System back is swallowed, so the screen's back button is the way out, and it
 * returns RESULT_OK to the host activity.
 */
package com.ixrinia.fragments;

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

import com.ixrinia.R;
import com.ixrinia.utility.TelrarexUtils;
import com.ixrinia.webAPI.model.SpecificTransData;

public class TelrarexGuestPaymentResultFragment extends Fragment {

    /**
     * Fills the details for both outcomes and branches on paymentStatus, which must be non-null.
     * Success shows the formatted vend code. Anything else shows the remark and the refund
     * message.
     */
    private void setPaymentSuccessDetails(View view, SpecificTransData result) {
        TextView consumerName = view.findViewById(R.id.consumer_name);
        TextView transId = view.findViewById(R.id.transaction_id);
        TextView tranId = view.findViewById(R.id.transaction_date);
        TextView pgTransID = view.findViewById(R.id.pg_transaction_number);
        TextView payMode = view.findViewById(R.id.payment_mode);
        TextView purpose = view.findViewById(R.id.purpose_of_payment);
        TextView kNumber = view.findViewById(R.id.k_number);
        TextView meterNumber = view.findViewById(R.id.meter_number);
        TextView amount = view.findViewById(R.id.amount);
        TextView vendCode = view.findViewById(R.id.vendCode);
        TextView statusDescriptino = view.findViewById(R.id.status_description);
        TextView failureMsg = view.findViewById(R.id.failure_msg);
        consumerName.setText(result.consumerName);
        transId.setText(result.transactionId);
        // The raw date string is parsed to a date, then rendered in the AM/PM format of
        // TelrarexUtils.
        tranId.setText(TelrarexUtils.getDateStringFormatAM_PM(TelrarexUtils.getStringToDate(result.transactionDate)));
        pgTransID.setText(result.transactionRefId);
        payMode.setText("Online payment");
        purpose.setText("Meter recharge");
        kNumber.setText(result.kNumber);
        meterNumber.setText(result.meterSerial);
        amount.setText(result.paymentStatus);
        // Prefixes the rupee sign, so an amount of 250 shows as "₹250".
        amount.setText("₹" + (result.amount));
        if (result.paymentStatus.equalsIgnoreCase("successful")) {
            view.findViewById(R.id.vend_code_view).setVisibility(View.VISIBLE);
            view.findViewById(R.id.failure_status).setVisibility(View.GONE);
            // The vend code goes through TelrarexUtils.formatCode before display.
            vendCode.setText(TelrarexUtils.formatCode(result.vendCode));
        } else {
            view.findViewById(R.id.failure_status).setVisibility(View.VISIBLE);
            view.findViewById(R.id.vend_code_view).setVisibility(View.GONE);
            statusDescriptino.setText(result.remark);
            failureMsg.setVisibility(View.VISIBLE);
            failureMsg.setText(R.string.payment_faild_refund);
        }
    }

    public TelrarexGuestPaymentResultFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guest_recharge_result, container, false);
        view.findViewById(R.id.result_layout).setVisibility(View.VISIBLE);
        view.findViewById(R.id.sumo_responsd).setVisibility(View.GONE);
        TextView mainHeading = view.findViewById(R.id.mains_heading);
        Bundle args = getArguments();
        // Arguments must be set, or this line throws. The result itself may be null, which leads
        // to the cross-icon branch with no details filled in.
        SpecificTransData result = (SpecificTransData) args.getSerializable("SPECIFICTRANS_RESPONSE");
        args.getBoolean("PAYMENT_STATUS", false);
        if (result != null && result.paymentStatus.equalsIgnoreCase("successful")) {
            mainHeading.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check, 0, 0, 0);
            setPaymentSuccessDetails(view, result);
        } else {
            mainHeading.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_cross, 0, 0, 0);
            mainHeading.setText("");
            mainHeading.setTextColor(ContextCompat.getColor(getContext(), R.color.errorColorLighter));
            if (result != null) {
                setPaymentSuccessDetails(view, result);
            }

        }
        // Reports the outcome to the host as RESULT_OK with extra "result" set to true, then
        // closes the activity.
        view.findViewById(R.id.back_button).setOnClickListener(view1 -> {
            Intent intent = new Intent();
            intent.putExtra("result", true);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        });
        // The view must be focused to receive key events. The listener returns true for
        // KEYCODE_BACK, consuming both key down and key up, so the system back key does nothing
        // here.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener((v, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);

        return view;
    }
}
