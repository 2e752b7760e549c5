/*
 * Pushes locally stored ABC meter-reading tokens to the server for every consumer session of the
 * logged-in user. For each session it loads the readings not yet synced. It then sends one
 * AppController.SyncABC request per reading, built from the session's service point, supply type,
 * registration id and phone number plus the reading's token. call returns 1 whether or not
 * anything was found or sent.
 */
package com.ixrinia.liberty.online.services;

import android.util.Log;

import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.vo.ABCCodeMobileAppRequest;
import com.ixrinia.sahajdatabase.DBModel.MeterReadingTable;

import java.util.List;
import java.util.concurrent.Callable;

import timber.log.Timber;

public class SyncABCCode implements Callable<Integer> {

    /**
     * One try block wraps both loops, so an exception in any session or reading skips all
     * remaining sessions and readings.
     */
    private void syncABCData(List<ConsumerAppDTO> consumerAppDTOList) {
        try {
            Timber.v("SyncABCData method call.");
            Log.d("test2","SyncABCData method call.");
            //loop through all consumer session
            for (ConsumerAppDTO consumerAppDTO : consumerAppDTOList) {
                // get un-synced readings from DB
                List<MeterReadingTable> meterReadingTableList = AppController.GetUnSyncedMeterReadings(consumerAppDTO.appRegistrationId);
                if (meterReadingTableList != null && meterReadingTableList.size() > 0) {
                    Timber.v("%s un-synced ABC transaction(s) found", meterReadingTableList.size());
                    // loop through the transactions and sync each one by one
                    for (MeterReadingTable meterReadingTable : meterReadingTableList) {
                        // set the abc token request param
                        ABCCodeMobileAppRequest request = new ABCCodeMobileAppRequest();
                        request.ServicePointNo = consumerAppDTO.servicePointNumber;
                        request.SupplyType = ApiEnums.SupplyType.valueOf(consumerAppDTO.supplyType);
                        request.UtrnCode = meterReadingTable.getABCToken();
                        request.Remarks = "Auto-synced from consumer app";
                        request.setAppRegistrationID(consumerAppDTO.appRegistrationId);
                        request.setPhoneNo(consumerAppDTO.phoneNo);
                        AppController.SyncABC(BaseSessionActivity.getActivity(), consumerAppDTO.appUserType, meterReadingTable, null, request, null, null, true);
                    }
                } else {
                    Timber.v("No un-synced ABC transaction(s) found");
                }
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    @Override
    public Integer call() {
        Timber.v("SyncABCCOde call.");
        Log.d("test1","SyncABCCOde call.");
        // A null or empty session list sends nothing, and call still returns 1.
        List<ConsumerAppDTO> consumerAppDTOList = BaseSessionActivity.getLoggedInUserInfo().consumerAppDTOList;
        if (consumerAppDTOList != null && consumerAppDTOList.size() > 0) {
            Timber.v("Consumer app dto list%s",consumerAppDTOList.size());
            SyncABCCode.this.syncABCData(consumerAppDTOList);
        }
        return new Integer(1);
    }
}
