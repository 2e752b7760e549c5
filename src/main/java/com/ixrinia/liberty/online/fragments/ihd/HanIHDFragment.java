/*
 * Displays the HAN diagnostic section of the meter data held by DashboardIHDFragment. onCreateView
 * inflates the layout, stores each text view in a field and then calls setData, which reads the
 * static DashboardIHDFragment.getMeterDataRes() response and copies its HANDiagnosticInformation
 * values into those fields. The views have to be bound before setData runs, because setData writes
 * straight into the fields. If the response or its diagnostic block is null, nothing is written
 * and the layout's own text stays. The date format for the last-updated line comes from the
 * consumer session that matches the response's AppRegId.
 */
package com.ixrinia.liberty.online.fragments.ihd;

import android.net.Uri;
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
import com.ixrinia.liberty.online.appDTO.ihd.MeterDataHanDiagnosticInformation;
import com.ixrinia.liberty.online.utils.DateUtil;

public class HanIHDFragment extends Fragment {
    /**
     * Only onButtonPressed reads this listener, and only when it is non-null; onDetach sets it
     * back to null.
     */
    private OnFragmentInteractionListener mListener;
    private TextView tvLastUpdateOn;
    private TextView tvVersion;
    private TextView tvStackVersion;
    private TextView tvRssi;
    private TextView tvHwResetCount;
    private TextView tvSwResetCount;
    private TextView tvFaultOverCurrentCount;
    private TextView tvFaultRfRecoveryCount;
    private TextView tvFaultModuleCount;
    private TextView tvFaultFcsErrorCount;

    public HanIHDFragment() {
        // Required empty public constructor
    }

    /**
     * Takes no arguments, because every value shown is read from the dashboard's static response
     * when the view is created.
     */
    public static HanIHDFragment newInstance() {
        return new HanIHDFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_han_ihd, container, false);
        tvLastUpdateOn = view.findViewById(R.id.label_last_updated_on);
        tvVersion = view.findViewById(R.id.tv_version);
        tvStackVersion = view.findViewById(R.id.tv_stack_version);
        tvRssi = view.findViewById(R.id.tv_rssi);
        tvHwResetCount = view.findViewById(R.id.tv_reset_count_hw);
        tvSwResetCount = view.findViewById(R.id.tv_reset_count_sw);
        tvFaultOverCurrentCount = view.findViewById(R.id.tv_fault_oc_count);
        tvFaultRfRecoveryCount = view.findViewById(R.id.tv_fault_rf_count);
        tvFaultModuleCount = view.findViewById(R.id.tv_fault_module_count);

        tvFaultFcsErrorCount = view.findViewById(R.id.tv_fault_fcs_count);
        // Runs each time the view is recreated, so the screen shows whatever response the
        // dashboard holds at that moment.
        setData();

        return view;
    }

    private void setData() {
        // A null response means there is no meter data to show yet, so the views keep their layout
        // defaults.
        if (DashboardIHDFragment.getMeterDataRes() != null) {
            MeterDataHanDiagnosticInformation meterDataHanDiagnosticInformation = DashboardIHDFragment.getMeterDataRes().HANDiagnosticInformation;
            if (meterDataHanDiagnosticInformation != null) {
                // The session is looked up by the response's AppRegId, so the date format used
                // belongs to the consumer that the data came from.
                ConsumerAppDTO consumerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getSpecificConsumerSession(DashboardIHDFragment.getMeterDataRes().AppRegId);
                // DashboardIHDFragment.getRelativeTimeSpanString is not involved here; the
                // timestamp, a fixed pattern and the consumer's supplierDateTimeFormat are all
                // passed to DateUtil.getRelativeTimeSpanString to build the last-updated text.
                tvLastUpdateOn.setText(DateUtil.getRelativeTimeSpanString(meterDataHanDiagnosticInformation.timestamp,
                        "dd MMM yyyy hh:mm:ss a", consumerAppDTO.supplierDateTimeFormat));

                // Each getter's string is shown exactly as returned, with no formatting or unit
                // added here.
                tvVersion.setText(meterDataHanDiagnosticInformation.getVersion());
                tvStackVersion.setText(meterDataHanDiagnosticInformation.getHan_stack_version());
                tvRssi.setText(meterDataHanDiagnosticInformation.getConnection_rssi());
                tvHwResetCount.setText(meterDataHanDiagnosticInformation.getResetcount_hw());
                tvSwResetCount.setText(meterDataHanDiagnosticInformation.getResetcount_sw());
                tvFaultOverCurrentCount.setText(meterDataHanDiagnosticInformation.getFault_overcurrent_count());
                tvFaultRfRecoveryCount.setText(meterDataHanDiagnosticInformation.getFault_rf_recovery_count());
                tvFaultModuleCount.setText(meterDataHanDiagnosticInformation.getFault_module_count());
                tvFaultFcsErrorCount.setText(meterDataHanDiagnosticInformation.getFault_fcs_error_count());
            }
        }
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps onButtonPressed from calling a listener after the fragment
        // has left its host.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
