/*
 * Shows the meter's general details: serial number, meter clock, current tariff name, identifier
 * and type. The data comes from the meter data DashboardIHDFragment holds statically. onCreateView
 * binds the views and calls setData, which does nothing when no meter data is loaded.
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
import com.ixrinia.liberty.online.appDTO.ihd.MeterDataGeneralInformation;
import com.ixrinia.liberty.online.appDTO.ihd.TariffType;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.utils.DateUtil;

public class GeneralInfoIHDFragment extends Fragment {
    private OnFragmentInteractionListener mListener;
    private TextView tvLastUpdateOn;
    private TextView tvMeterSerialNo, tvMeterDateTime, tvCurrentTariffName,
            tvCurrentTariffIdentifier, tvCurrentTariffType;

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
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_general_info_ihd, container, false);

        tvLastUpdateOn = (TextView) view.findViewById(R.id.label_last_updated_on);
        tvMeterSerialNo = (TextView) view.findViewById(R.id.tv_meter_s_no);
        tvMeterDateTime = (TextView) view.findViewById(R.id.tv_meter_date_time);
        tvCurrentTariffName = (TextView) view.findViewById(R.id.tv_tariff_name);
        tvCurrentTariffIdentifier = (TextView) view.findViewById(R.id.tv_tariff_id);
        tvCurrentTariffType = (TextView) view.findViewById(R.id.tv_tariff_type);

        setData();

        return view;
    }


    private void setData() {

        if (DashboardIHDFragment.getMeterDataRes() != null) {
            // The session is looked up by the meter data's AppRegId rather than taking the default
            // consumer, so the timestamp uses the supplier format of the consumer the data belongs
            // to. A missing match would make the next access throw.
            ConsumerAppDTO selectedConsumerSession = BaseSessionActivity.getLoggedInUserInfo().getSpecificConsumerSession(DashboardIHDFragment.getMeterDataRes().AppRegId);
            MeterDataGeneralInformation generalInformation = DashboardIHDFragment.getMeterDataRes().GeneralInformation;
            if (generalInformation != null) {
                // The relative time is built with the fixed pattern and that supplier's date-time
                // format.
                tvLastUpdateOn.setText(DateUtil.getRelativeTimeSpanString(generalInformation.timestamp, "dd MMM yyyy hh:mm:ss a", selectedConsumerSession.supplierDateTimeFormat));
                tvMeterSerialNo.setText(generalInformation.getMeter_sr_no());
                tvMeterDateTime.setText(generalInformation.getMeter_date_time());

                tvCurrentTariffName.setText(generalInformation.getCurrent_tariff_name());
                tvCurrentTariffIdentifier.setText(generalInformation.getCurrent_tariff_identifier());

                // A null tariff type shows the "--" placeholder. Otherwise the enum name is turned
                // into display text through Shared.getDescriptionByEnum, keyed by the simple class
                // name TariffType.
                TariffType tariffType =  generalInformation.getTariff_type();
                if(tariffType == null){
                    tvCurrentTariffType.setText("--");
                }else {

                    tvCurrentTariffType.setText(Shared.getDescriptionByEnum(getContext(), TariffType.class.getSimpleName(), tariffType.toString()));
                }
            }
        }
    }

    /**
     * Forwards the URI only when a listener is set.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so no reference to the departing host is kept.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
