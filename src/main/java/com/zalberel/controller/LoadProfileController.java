/*
 * Supplies load profile readings for one consumer over a date range. It serves them from the local
 * database and asks the server only for days the stored rows do not cover. getLoadProfile records
 * the range in fields, builds the base request, reads stored rows, and either delivers them or
 * starts a fetch. The response handler saves fetched rows, then reads the whole range back from
 * storage for the callback. The handler and handleMissingDate read selectedToDate, selectFromDate
 * and loadProfileRequestData, so getLoadProfile must run before any fetch; dates are passed
 * to-date first throughout.
 */
package com.zalberel.controller;

import android.app.Activity;
import android.util.Log;

import com.google.gson.Gson;
import com.zalberel.comms.DBHelper;
import com.zalberel.utility.TelrarexUtils;
import com.zalberel.webAPI.AppController;
import com.zalberel.webAPI.interfaces.TelrarexAnonymousCallback;
import com.zalberel.webAPI.model.LoadProfileRequest;
import com.zalberel.webAPI.model.LoadProfileRequestData;
import com.zalberel.webAPI.model.LoadProfileResponse;
import com.zalberel.webAPI.model.LoadProfileResponseData;
import com.ixrinia.sahajdatabase.DBModel.ZalbeRelDBModel.LoadProfile;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class LoadProfileController {
    private LoadProfileCallback callback;
    private Activity activity;
    private String consumerNo;
    private LoadProfileRequestData loadProfileRequestData;
    /**
     * Set by getLoadProfile; handleMissingDate later zeroes their time of day in place.
     */
    private Date selectedToDate, selectFromDate;

    /**
     * A null response or any exception while parsing, saving or reading lands in the catch, which
     * still delivers stored rows for the saved range.
     */
    private final TelrarexAnonymousCallback<Void, LoadProfileResponse> getLoadProfileCallBack = ( response -> {
        try {

            if (response.getData() != null && response.getData().size() > 0) {
                Log.d(">>>>>>", response.toString());
                Gson gson = new Gson();
                for (LoadProfileResponseData x : response.getData()) {
                    Log.d(">>", gson.toJson(x));
                }
                // A return code of 14 skips saving and delivers the stored rows unchanged.
                if(response.getDataResponse().getReturnCode() != 14) {
                    // The first fetched row's billing unit is stored on every row of the batch.
                    saveLoadProfileData(response.getData(), response.getData().get(0).getBillingunit());
                    setLoadProfileData(selectedToDate, selectFromDate);
                    // setLoadProfileData has already read and delivered the rows before
                    // deleteLoadProfileData is called.
                    DBHelper.deleteLoadProfileData();
                } else{
                    setLoadProfileData(selectedToDate, selectFromDate);
                }
            } else{
                setLoadProfileData(selectedToDate, selectFromDate);
            }
        }catch (Exception e){
            setLoadProfileData(selectedToDate, selectFromDate);
            e.printStackTrace();
        }
        return null;
    });

    /**
     * A null KNumber makes getLoadProfileData return null, so setLoadProfileData never calls the
     * callback.
     */
    public LoadProfileController(Activity activity, LoadProfileCallback callback, String KNumber) {
        this.activity = activity;
        this.callback = callback;
        consumerNo = KNumber;
    }

    /**
     * Formats each survey date with the pattern dd-MMM-yy HH:mm:ss and copies the stored consumer
     * number into the meter number field. The first row's billing unit is applied to every row,
     * and an empty list gives an empty data list.
     */
    public static LoadProfileResponse convertLoadProfileResponse(List<LoadProfile> response){
        LoadProfileResponse loadProfileResponse = new LoadProfileResponse();
        List<LoadProfileResponseData> datalist = new ArrayList<>();
        String billingUnit = null;
        DateFormat dateFormat = new SimpleDateFormat("dd-MMM-yy HH:mm:ss");
        if(response != null && response.size() > 0){
            billingUnit = response.get(0).getBillingUnit();
        }
        for (LoadProfile profile : response) {
            LoadProfileResponseData data = new LoadProfileResponseData();
            data.setSurveydate(dateFormat.format(profile.getSurveyDate()));
            data.setMeterno(profile.getConsumerNo());
            data.setSanctionedload(profile.getSanctionedLoad());
            data.setImportkwh(profile.getImportKwh());
            data.setImportkw(profile.getImportKw());
            data.setImportkvah(profile.getImportKvah());
            data.setImportkva(profile.getImportKva());
            data.setExportkwh(profile.getExportKwh());
            data.setExportkvah(profile.getExportKvah());
            data.setExportkw(profile.getExportKw());
            data.setExportkva(profile.getExportKva());
            if(billingUnit != null){
                data.setBillingunit(billingUnit);
            }
            datalist.add(data);
        }
        loadProfileResponse.setData(datalist);
        return loadProfileResponse;
    }
    private void getLoadProfileFromServer(LoadProfileRequestData data) {
        LoadProfileRequest request = new LoadProfileRequest();
        request.setData(data);
        AppController.getLoadProfile(activity, request, getLoadProfileCallBack);
    }

    /**
     * Parameters are the oldest and newest stored days. Each end of the request reaches the
     * selected bound if that bound lies outside the stored days, otherwise it stops one day short
     * of them. With day 1 to day 10 selected and days 4 to 10 stored, the request is day 1 to day
     * 3; with days 1 to 6 stored, it is day 7 to day 10.
     */
    private void handleMissingDate(Date startDate, Date endDate) {
        selectedToDate = TelrarexUtils.setTimeToZero(selectedToDate);
        selectFromDate = TelrarexUtils.setTimeToZero(selectFromDate);
        Date earlyDate = selectFromDate.before(startDate) ? selectFromDate : null;
        Date lateDate = selectedToDate.after(endDate) ? selectedToDate : null;

        if (earlyDate != null) {
            loadProfileRequestData.fromDate = TelrarexUtils.getDateStringFormat(earlyDate);
        } else {
            Calendar cal = Calendar.getInstance();
            cal.setTime(endDate);
            cal.add(Calendar.DATE, 1);
            loadProfileRequestData.fromDate = TelrarexUtils.getDateStringFormat(cal.getTime());
        }
        if (lateDate != null) {
            loadProfileRequestData.toDate = TelrarexUtils.getDateStringFormat(lateDate);
        } else {
            Calendar cal = Calendar.getInstance();
            cal.setTime(startDate);
            cal.add(Calendar.DATE, -1);
            loadProfileRequestData.toDate = TelrarexUtils.getDateStringFormat(cal.getTime());
        }

        getLoadProfileFromServer(loadProfileRequestData);
    }

    private void saveLoadProfileData(List<LoadProfileResponseData> data, String billingUnit) {
        List<LoadProfile> list = new ArrayList<>();
        for (LoadProfileResponseData item : data) {
            LoadProfile profile = new LoadProfile();
            // Joins the consumer number and the raw survey date text with an underscore, so the
            // same consumer and reading time give the same key.
            profile.setLoadProfileKey(consumerNo+"_"+item.getSurveydate());
            profile.setBillingUnit(billingUnit);
            profile.setConsumerNo(consumerNo);
            profile.setSurveyDate(TelrarexUtils.parseLoadProfileDate(item.getSurveydate()));
            profile.setSanctionedLoad(item.getSanctionedload());
            profile.setImportKwh(item.getImportkwh());
            profile.setImportKw(item.getImportkw());
            profile.setImportKvah(item.getImportkvah());
            profile.setImportKva(item.getImportkva());
            profile.setExportKwh(item.getExportkwh());
            profile.setExportKvah(item.getExportkvah());
            profile.setExportKw(item.getExportkw());
            profile.setExportKva(item.getExportkva());
            list.add(profile);
        }
        DBHelper.insertLoadProfileData(list);
    }

    private LoadProfileRequestData setFilter() {
        LoadProfileRequestData data = new LoadProfileRequestData();
        data.kNumber = consumerNo;
        data.tenantId = 1;
        // handleMissingDate may later narrow fromDate and toDate on this same object.
        data.toDate = TelrarexUtils.getDateStringFormat(selectedToDate);
        data.fromDate = TelrarexUtils.getDateStringFormat(selectFromDate);
        return data;
    }

    /**
     * Stored rows are treated as newest first: the first row's day is compared with toDate and the
     * last row's with fromDate. Stored rows are delivered without a fetch only when both ends
     * match at day precision, and a null or empty result fetches the whole range.
     */
    public void getLoadProfile(Date toDate, Date fromDate){
        selectedToDate = toDate;
        selectFromDate = fromDate;
        loadProfileRequestData = setFilter();
        List<LoadProfile> loadProfileRequest = getLoadProfileData(toDate,fromDate);
        if (loadProfileRequest != null && loadProfileRequest.size() > 0) {
            Date startDate = TelrarexUtils.setTimeToZero(loadProfileRequest.get(0).getSurveyDate());
            Date endDate = TelrarexUtils.setTimeToZero(loadProfileRequest.get(loadProfileRequest.size() - 1).getSurveyDate());
            if(!endDate.equals(TelrarexUtils.setTimeToZero(fromDate)) || !startDate.equals(TelrarexUtils.setTimeToZero(toDate)))
            {
                // Passes the last row's day as the oldest and the first row's day as the newest,
                // matching handleMissingDate's parameter order.
                handleMissingDate(endDate,startDate);
            }else{
                setLoadProfileData(toDate,fromDate);
            }
        } else{
            getLoadProfileFromServer(loadProfileRequestData);
        }
    }

    public List<LoadProfile> getLoadProfileData(Date toDate, Date fromDate) {
        // Moving the to-date to the end of its day and the from-date to midnight includes readings
        // on both boundary days.
        toDate = TelrarexUtils.setEndOfDay(toDate);
        fromDate = TelrarexUtils.setTimeToZero(fromDate);
        if (this.consumerNo == null)  return null;
        return DBHelper.getLoadProfileData( this.consumerNo, fromDate, toDate);
    }

    /**
     * A null result skips the callback; an empty list still calls it with an empty list.
     */
    public void setLoadProfileData(Date toDate, Date fromDate){
        List<LoadProfile> loadProfileRequest = getLoadProfileData(toDate,fromDate);
        if(loadProfileRequest != null){
            LoadProfileResponse loadProfileResponse = convertLoadProfileResponse(loadProfileRequest);
            callback.Success(loadProfileResponse.getData());
        }
    }

    public interface LoadProfileCallback {
        void Success(List<LoadProfileResponseData> data);
    }
}
