/*
 * Displays the general section of the meter data held by DashboardIHDFragment: the meter serial
 * number, meter date and time, and current tariff details. onCreateView binds six text views and
 * then calls setData, which reads the static response and its GeneralInformation block. The
 * consumer session matching the response's AppRegId supplies the date format for the last-updated
 * text. The tariff type is an enum turned into display text through Shared.getDescriptionByEnum,
 * with "--" when it is null.
 */
package com.telrarex.liberty.online.fragments.ihd;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.telrarex.liberty.online.R;
import com.telrarex.liberty.online.activity.BaseSessionActivity;
import com.telrarex.liberty.online.appDTO.ConsumerAppDTO;
import com.telrarex.liberty.online.appDTO.ihd.MeterDataGeneralInformation;
import com.telrarex.liberty.online.appDTO.ihd.TariffType;
import com.telrarex.liberty.online.common.Shared;
import com.telrarex.liberty.online.utils.DateUtil;

public class GeneralInfoIHDFragment extends Fragment {

    /**
     * Only onButtonPressed reads this listener, and onDetach clears it.
     */
    private OnFragmentInteractionListener mListener;
    private TextView tvLastUpdateOn;
    private TextView tvMeterSerialNo;
    private TextView tvMeterDateTime;
    private TextView tvCurrentTariffName;
    private TextView tvCurrentTariffIdentifier;
    private TextView tvCurrentTariffType;

    public GeneralInfoIHDFragment() {
        // Required empty public constructor
    }

    public static GeneralInfoIHDFragment newInstance() {
        return new GeneralInfoIHDFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_general_info_ihd, container, false);
        tvLastUpdateOn = view.findViewById(R.id.label_last_updated_on);
        tvMeterSerialNo = view.findViewById(R.id.tv_meter_s_no);
        tvMeterDateTime = view.findViewById(R.id.tv_meter_date_time);
        tvCurrentTariffName = view.findViewById(R.id.tv_tariff_name);
        tvCurrentTariffIdentifier = view.findViewById(R.id.tv_tariff_id);
        tvCurrentTariffType = view.findViewById(R.id.tv_tariff_type);

        // setData writes into the fields bound above, so it has to come after them.
        setData();

        return view;
    }

    private void setData() {
        if (DashboardIHDFragment.getMeterDataRes() != null) {
            // The session is looked up by the response's AppRegId before GeneralInformation is
            // checked, so the lookup runs even when that block is null.
            ConsumerAppDTO consumerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getSpecificConsumerSession(DashboardIHDFragment.getMeterDataRes().AppRegId);
            MeterDataGeneralInformation meterDataGeneralInformation = DashboardIHDFragment.getMeterDataRes().GeneralInformation;
            // A null GeneralInformation leaves every view with its layout default.
            if (meterDataGeneralInformation != null) {
                tvLastUpdateOn.setText(DateUtil.getRelativeTimeSpanString(meterDataGeneralInformation.timestamp,
                        "dd MMM yyyy hh:mm:ss a", consumerAppDTO.supplierDateTimeFormat));
                tvMeterSerialNo.setText(meterDataGeneralInformation.getMeter_sr_no());
                tvMeterDateTime.setText(meterDataGeneralInformation.getMeter_date_time());
                tvCurrentTariffName.setText(meterDataGeneralInformation.getCurrent_tariff_name());
                tvCurrentTariffIdentifier.setText(meterDataGeneralInformation.getCurrent_tariff_identifier());
                // Kept as a raw Enum so that a missing tariff type can be handled separately from
                // the description lookup.
                Enum tariffType = meterDataGeneralInformation.getTariff_type();
                if (tariffType == null) {
                    tvCurrentTariffType.setText("--");
                } else {
                    // The description is looked up by the TariffType class's simple name and the
                    // constant's toString, so the displayed text comes from that table rather than
                    // from the enum name.
                    tvCurrentTariffType.setText(Shared.getDescriptionByEnum(getContext(), TariffType.class.getSimpleName(), tariffType.toString()));
                }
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
        // Clearing the listener keeps onButtonPressed from reaching a host the fragment has left.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
