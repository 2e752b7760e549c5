/*
 * Loads the current customer's saved preferences and shows them in two radio groups, one for
 * language and one for email billing. When the view is created, the groups are bound first. Then
 * getPreferenceData sends the consumer and meter numbers from getCustomerDetails to
 * AppController.getCitizenPreferences. Finally, getPreferenceDataCallBack checks the matching
 * radio buttons from the first returned record.
 */
package com.zalberel.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalberel.R;
import com.zalberel.utility.Components;
import com.zalberel.utility.TelrarexEnums;
import com.zalberel.utility.TelrarexUtils;
import com.zalberel.webAPI.AppController;
import com.zalberel.webAPI.interfaces.TelrarexAnonymousCallback;
import com.zalberel.webAPI.model.GetPreferencesRequest;
import com.zalberel.webAPI.model.GetPreferencesRequestData;
import com.zalberel.webAPI.model.GetPreferencesResponse;

/*Fragment to show User's preferences*/
public class UserPreferenceFragment extends TelrarexBaseFragment {

    RadioGroup emailRadioGroup,languageRadioGroup;
    View rootView;

    /**
     * Network is checked again on response; offline shows the noInternet dialog and changes
     * nothing, and any exception is only printed.
     */
    private final TelrarexAnonymousCallback<Void, GetPreferencesResponse> getPreferenceDataCallBack = resp ->{
        try{
            if(TelrarexUtils.isNetworkAvailable(getContext())) {
                // Null or empty data leaves both groups as the layout set them.
                if(resp.data !=null && resp.data.size()>0) {
                    // Any language id other than English selects lang_hindi, so an unknown id
                    // still checks lang_hindi.
                    if (TelrarexEnums.PreferredLanguages.English.getValue() == resp.data.get(0).defaultLangaugeId)
                        languageRadioGroup.check(R.id.lang_eng);
                    else
                        languageRadioGroup.check(R.id.lang_hindi);

                    // Likewise, any emailBill value other than No checks email_yes.
                    if(TelrarexEnums.EmailBill.No.getValue() == resp.data.get(0).emailBill)
                        emailRadioGroup.check(R.id.email_no);
                    else
                        emailRadioGroup.check(R.id.email_yes);
                }
            } else {Components.showSimpleAlertDialog(getActivity(), getString(R.string.noInternet), true);}
        } catch (Exception ex) { ex.printStackTrace(); }
        return null;
    };

    public UserPreferenceFragment() {
        // Required empty public constructor
    }

    public static UserPreferenceFragment newInstance() {
        return new UserPreferenceFragment();
    }

    /**
     * Only sends the request; the results arrive in getPreferenceDataCallBack.
     */
    public void getPreferenceData(){
        GetPreferencesRequest getPreferencesRequest = new GetPreferencesRequest();
        GetPreferencesRequestData getPreferencesRequestData = new GetPreferencesRequestData();
        getPreferencesRequestData.knumber = getCustomerDetails().consumerno;
        getPreferencesRequestData.meterSerial = getCustomerDetails().meterno;
        getPreferencesRequest.data = getPreferencesRequestData;
        AppController.getCitizenPreferences(getActivity(), getPreferencesRequest, getPreferenceDataCallBack);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_perference, container, false);
    }

    public void onButtonPressed(String uri) {
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        this.rootView = rootView;
        languageRadioGroup = rootView.findViewById(R.id.radio_lang);
        emailRadioGroup = rootView.findViewById(R.id.radio_email);
        // Must follow the two findViewById calls, because the callback checks those groups.
        getPreferenceData();
    }
}
