/*
 * Delivers the list of payment gateways to a callback. When doCallApi reports the data is due, it
 * first refreshes the stored copy from the citizen info service; otherwise it reads straight from
 * the database. handleTelrarexPaymentOptions saves the callback in a field that the asynchronous
 * response handler later uses. The handler replaces all stored gateways, records the sync under
 * the bare URL key, then reads the table back for the callback. Gateways are converted between the
 * server form and the stored PaymentGateway form in both directions.
 */
package com.zalberel.controller;

import android.app.Activity;

import com.zalberel.callbacks.TelrarexPaymentOptionsCallback;
import com.zalberel.comms.DBHelper;
import com.zalberel.utility.TelrarexUtils;
import com.zalberel.webAPI.ApiEnums;
import com.zalberel.webAPI.AppController;
import com.zalberel.webAPI.interfaces.TelrarexAnonymousCallback;
import com.zalberel.webAPI.model.CitizenInfoDataRequest;
import com.zalberel.webAPI.model.CitizenInfoDataResponse;
import com.zalberel.webAPI.model.CitizenInfoRequest;
import com.zalberel.webAPI.model.CitizenInfoResponse;
import com.ixrinia.sahajdatabase.DBModel.ZalbeRelDBModel.PaymentGateway;

import java.util.ArrayList;
import java.util.List;

public class TelrarexPaymentOptionsController {

    Activity activity;
    /**
     * fetchCitizenInfo is public, but its handler hands this field to InitializeView, so
     * handleTelrarexPaymentOptions must have set it first.
     */
    TelrarexPaymentOptionsCallback<Void, List<CitizenInfoDataResponse>> callback;
    private final TelrarexAnonymousCallback<Void, CitizenInfoResponse> getPaymentGatewayList = citizenInfoResponse -> {
        try {
            // A null response leaves the table as it is and still shows the stored gateways.
            if (citizenInfoResponse != null) {
                // Every stored gateway is deleted before inserting.
                DBHelper.deletePaymentGateways();
                for (CitizenInfoDataResponse data : citizenInfoResponse.getData()) {
                    // Each gateway is inserted with its own call; if any step throws, the catch
                    // only prints, so the callback is not called for that response.
                    DBHelper.insertPaymentGateway(convertCitizenInfoDataToPaymentGateways(data));
                }
                // Same key that handleTelrarexPaymentOptions passes to doCallApi.
                TelrarexUtils.UpdateApiSyncInfo(ApiEnums.ApiPathName.GET_CITIZEN_INFO.getUrl(), 7);
            }
            InitializeView(callback);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return null;
    };

    public TelrarexPaymentOptionsController(Activity activity){
        this.activity = activity;
    }

    /**
     * Converts every stored gateway in database order and calls the callback, even with an empty
     * list.
     */
    private void InitializeView(TelrarexPaymentOptionsCallback<Void, List<CitizenInfoDataResponse>> callback){
        List<PaymentGateway> paymentGateway = DBHelper.getAllPaymentGateways();
        List<CitizenInfoDataResponse> list = new ArrayList<>();
        for(PaymentGateway gateway: paymentGateway){
            list.add(convertPaymentGatewaysToCitizenInfoData(gateway));
        }
        callback.execute(list);
    }

    /**
     * A numeric field the server leaves null is stored as 0;
     * convertPaymentGatewaysToCitizenInfoData casts them back to int.
     */
    private PaymentGateway convertCitizenInfoDataToPaymentGateways(CitizenInfoDataResponse response){
        PaymentGateway gateway = new PaymentGateway();
        gateway.setId(nullToZero(response.getId()));
        gateway.setName(response.getName());
        gateway.setDescription(response.getDescription());
        gateway.setGroupId(nullToZero(response.getGroupId()));
        gateway.setLangaugeId(nullToZero(response.getLangaugeId()));
        gateway.setOrganizationId(nullToZero(response.getOrganizationId()));
        gateway.setCreatedOn(response.getCreatedOn());
        gateway.setCreatedBy(nullToZero(response.getCreatedBy()));
        gateway.setRefGroupId(nullToZero(response.getRefGroupId()));
        gateway.setControlId(nullToZero(response.getControlId()));
        return gateway;
    }

    /**
     * Unboxes with a default: null gives 0, 5 gives 5.
     */
    private static int nullToZero(Integer value) {
        return value == null ? 0 : value;
    }

    public CitizenInfoDataResponse convertPaymentGatewaysToCitizenInfoData(PaymentGateway gateway){
        CitizenInfoDataResponse response = new CitizenInfoDataResponse();
        response.setId((int) gateway.getId());
        response.setName(gateway.getName());
        response.setDescription(gateway.getDescription());
        response.setGroupId((int) gateway.getGroupId());
        response.setLangaugeId((int) gateway.getLangaugeId());
        response.setOrganizationId((int) gateway.getOrganizationId());
        response.setCreatedOn(gateway.getCreatedOn());
        response.setCreatedBy((int) gateway.getCreatedBy());
        response.setRefGroupId((int) gateway.getRefGroupId());
        response.setControlId((int) gateway.getControlId());
        return response;
    }

    /**
     * Group id 3 and reference group id 5 are sent with every request; the reply goes to
     * getPaymentGatewayList.
     */
    public void fetchCitizenInfo(){
        CitizenInfoRequest request = new CitizenInfoRequest();
        CitizenInfoDataRequest data = new CitizenInfoDataRequest();
        data.setGroupId(3);
        data.setRefGroupId(5);
        request.setData(data);
        AppController.getCitizenInfo(activity, request, getPaymentGatewayList);
    }

    public void handleTelrarexPaymentOptions(TelrarexPaymentOptionsCallback<Void, List<CitizenInfoDataResponse>> callback){
        this.callback = callback;
        boolean callApi = TelrarexUtils.doCallApi(ApiEnums.ApiPathName.GET_CITIZEN_INFO.getUrl());
        if(callApi) {
            fetchCitizenInfo();
        } else{
            InitializeView(callback);
        }
    }
}
