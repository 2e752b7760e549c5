/*
 * Fills four labels from the meter-generated UTRN block of DashboardIHDFragment's static meter
 * data: the last-updated time and the billing, settlement and refund codes. The data is read each
 * time the view is built, so the screen shows whatever the dashboard held at that moment.
 */
package com.ixrinia.liberty.online.fragments.ihd;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.appDTO.ihd.MeterDataMeterGeneratedUtrn;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.utils.DateUtil;
import com.ixrinia.liberty.online.utils.Utils;

/**
 * Shows the codes the meter generated itself (authenticated billing, settlement and refund), from
 * the meter data held statically by DashboardIHDFragment. A missing code shows "--".
 */
public class MeterGeneratedUtrnIHDFragment extends Fragment {

    public MeterGeneratedUtrnIHDFragment() {
        // Required empty public constructor
    }

    public static MeterGeneratedUtrnIHDFragment newInstance() {
        return new MeterGeneratedUtrnIHDFragment();
    }

    /**
     * An empty string counts as missing, just like null. A code that is present goes through
     * Utils.getDisplayToken before it is shown.
     */
    private static String forDisplay(String utrn) {
        return Shared.isNullOrEmpty(utrn) ? "--" : Utils.getDisplayToken(utrn);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_meter_generated_utrn_ihd, container, false);
        TextView tvLastUpdateOn = view.findViewById(R.id.label_last_updated_on);
        TextView tvBillingUtrn = view.findViewById(R.id.tv_billing_utrn);
        TextView tvSettlementUtrn = view.findViewById(R.id.tv_settlement_utrn);
        TextView tvRefundUtrn = view.findViewById(R.id.tv_refund_utrn);

        // Without meter data the views keep their layout defaults.
        if (DashboardIHDFragment.getMeterDataRes() != null && DashboardIHDFragment.getMeterDataRes().MeterGeneratedUTRN != null) {
            MeterDataMeterGeneratedUtrn meterGeneratedUtrn = DashboardIHDFragment.getMeterDataRes().MeterGeneratedUTRN;
            // The session is looked up by the meter data's own AppRegId, not by the default
            // session, so the date format belongs to the registration the data came from.
            ConsumerAppDTO selectedConsumerSession = BaseSessionActivity.getLoggedInUserInfo().getSpecificConsumerSession(DashboardIHDFragment.getMeterDataRes().AppRegId);
            // The timestamp is formatted with both the fixed pattern and that registration's
            // supplier date-time format.
            tvLastUpdateOn.setText(DateUtil.getRelativeTimeSpanString(meterGeneratedUtrn.timestamp, "dd MMM yyyy hh:mm:ss a", selectedConsumerSession.supplierDateTimeFormat));
            // Each code is formatted on its own, so one missing code shows "--" while the others
            // still display.
            tvBillingUtrn.setText(forDisplay(meterGeneratedUtrn.getAuthenticated_billing_utrn()));
            tvSettlementUtrn.setText(forDisplay(meterGeneratedUtrn.getSettlement_utrn()));
            tvRefundUtrn.setText(forDisplay(meterGeneratedUtrn.getRefund_utrn()));
        }
        return view;
    }
}
