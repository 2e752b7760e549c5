/*
 * Delivers a consumer's daily charge rows to a callback. It reads them from the local database
 * and, when a sync check says the data is due, first asks the server for the missing days and
 * stores the result. handleDailyUsageDataShow saves the callback and day count in fields, then
 * either calls InitializeView at once or calls fetchDailyChargesInfo. The asynchronous response
 * handler of that fetch stores what arrives and then calls InitializeView with those saved fields.
 * The consumer and meter numbers are read on every call from a TelrarexBaseFragment created in the
 * constructor, and two field-for-field converters move rows between the stored DailyCharge form
 * and the ChargeCalculationData form the callback receives.
 */
package com.zalberel.controller;

import android.app.Activity;

import com.zalberel.callbacks.DailyUsageDataCallback;
import com.zalberel.comms.DBHelper;
import com.zalberel.fragments.TelrarexBaseFragment;
import com.zalberel.utility.Components;
import com.zalberel.utility.TelrarexUtils;
import com.zalberel.webAPI.ApiEnums;
import com.zalberel.webAPI.AppController;
import com.zalberel.webAPI.interfaces.TelrarexAnonymousCallback;
import com.zalberel.webAPI.model.ChargeCalculationData;
import com.zalberel.webAPI.model.ChargeCalculationRequest;
import com.zalberel.webAPI.model.ChargeCalculationRequestData;
import com.zalberel.webAPI.model.ChargeCalculationResponse;
import com.ixrinia.sahajdatabase.DBModel.ZalbeRelDBModel.DailyCharge;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DailyUsageDataController {

    Activity activity;
    TelrarexBaseFragment fragment;
    /**
     * Read by the response handler rather than passed to it, so it must be set before a fetch
     * starts; handleDailyUsageDataShow does that and is the only caller of the private
     * fetchDailyChargesInfo.
     */
    DailyUsageDataCallback<Void, List<ChargeCalculationData>> callback;
    /**
     * Window size in days used when the response handler shows data; the 7 holds only until
     * handleDailyUsageDataShow overwrites it.
     */
    int days = 7;
    /**
     * Handles the server response. Fetched rows are merged with the rows stored for the last 30
     * days, the consumer's stored rows are deleted, and the merged list is inserted. A null
     * response skips storage but still shows stored data. An exception is printed and stored data
     * is still shown.
     */
    private final TelrarexAnonymousCallback<Void, ChargeCalculationResponse> fetchChargeInfoCallBack = (chargeCalculationResponse) -> {
        try{
            if (chargeCalculationResponse != null) {
                // Stays empty when no customer details exist; then stored rows are not deleted and
                // the sync record is written under the bare URL key.
                String consumerno = "";
                if(fragment.getCustomerDetails() != null){
                    consumerno = fragment.getCustomerDetails().consumerno;
                }
                // Stored rows are read before any delete, so they can be put back together with
                // the fetched rows once the consumer's rows are removed.
                List<DailyCharge> dailyChargeFromCurrent = getDailyChargeFromCurrent(30);
                List<ChargeCalculationData> data = chargeCalculationResponse.getData();
                List<DailyCharge> list = new ArrayList<>();
                for (ChargeCalculationData chargeCalculationData : data) {
                    DailyCharge dailyCharge = convertChargeCalculationToDailyCharge(chargeCalculationData);
                    // The unique id is the connection number followed directly by the reading date
                    // text from convertDateToString, with no separator; connection number 123 and
                    // date text d give 123d.
                    dailyCharge.setUniqueId(dailyCharge.getConnectionNo()+TelrarexUtils.convertDateToString(dailyCharge.getMeterReadingDate()));
                    // The response-level note is copied onto every fetched row, so InitializeView
                    // can recover it later from storage alone.
                    if(chargeCalculationResponse.getNoteMessage() != null){
                        dailyCharge.setNoteMsg(chargeCalculationResponse.getNoteMessage());
                    }
                    list.add(dailyCharge);
                }

                // Fetched rows come first and stored rows follow; rows present in both lists are
                // not filtered here, and the combined list goes to insertListOfDailyCharge as is.
                if((dailyChargeFromCurrent != null && !dailyChargeFromCurrent.isEmpty())){
                    list.addAll(dailyChargeFromCurrent);
                }

                // Deletion needs both a consumer number and at least one stored row from the
                // window, so a first fetch into an empty table inserts without deleting.
                if((!consumerno.isEmpty()) && (dailyChargeFromCurrent != null && !dailyChargeFromCurrent.isEmpty())){
                    DBHelper.deleteDailyChargeBasedOnConsumerNumber(consumerno);
                }

                if(!list.isEmpty()){
                    DBHelper.insertListOfDailyCharge(list);
                }
                // The key is the URL plus an underscore plus the consumer number, the same key
                // handleDailyUsageDataShow passes to doCallApi, so writing it marks this
                // consumer's data as synced.
                if(!consumerno.isEmpty()){
                    TelrarexUtils.UpdateApiSyncInfo(ApiEnums.ApiPathName.GET_CHARGE_CALCULATION.getUrl()+"_"+consumerno, 1);
                } else {
                    TelrarexUtils.UpdateApiSyncInfo(ApiEnums.ApiPathName.GET_CHARGE_CALCULATION.getUrl(), 1);
                }
            }
            InitializeView(callback, days);
        }catch (Exception e){
            e.printStackTrace();
            // If showing the data throws a second time, the error is only printed and the callback
            // is not called for this response.
            try {
                InitializeView(callback, days);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    };

    /**
     * Copies every field of a server row into a new DailyCharge, parsing the reading date text
     * with convertStringToDate. The unique id and note are left unset for the response handler to
     * fill in. Some names differ in case, such as getPrepayrebate feeding setPrepayRebate.
     */
    private DailyCharge convertChargeCalculationToDailyCharge(ChargeCalculationData chargeCalculationData){
        DailyCharge dailyCharge = new DailyCharge();
        dailyCharge.setBatchId(chargeCalculationData.getBatchId());
        dailyCharge.setTenantId(chargeCalculationData.getTenantId());
        dailyCharge.setNodeId(chargeCalculationData.getNodeId());
        dailyCharge.setNodeTypeId(chargeCalculationData.getNodeTypeId());
        dailyCharge.setConnectionNo(chargeCalculationData.getConnectionNo());
        dailyCharge.setMeterNo(chargeCalculationData.getMeterNo());
        dailyCharge.setInstallationNo(chargeCalculationData.getInstallationNo());
        dailyCharge.setMeterReadingDate(TelrarexUtils.convertStringToDate(chargeCalculationData.getMeterReadingDate()));
        dailyCharge.setOpeningAccBalance(chargeCalculationData.getOpeningAccBalance());
        dailyCharge.setClosingAccBalance(chargeCalculationData.getClosingAccBalance());
        dailyCharge.setTotalAmtDeducted(chargeCalculationData.getTotalAmtDeducted());
        dailyCharge.setElectricityCharges(chargeCalculationData.getElectricityCharges());
        dailyCharge.setMeterRent(chargeCalculationData.getMeterRent());
        dailyCharge.setFixedCharges(chargeCalculationData.getFixedCharges());
        dailyCharge.setCreditDebit(chargeCalculationData.getCreditDebit());
        dailyCharge.setCurrentReading(chargeCalculationData.getCurrentReading());
        dailyCharge.setPreviousReading(chargeCalculationData.getPreviousReading());
        dailyCharge.setArrears(chargeCalculationData.getArrears());
        dailyCharge.setVendAmount(chargeCalculationData.getVendAmount());
        dailyCharge.setFreeVenAmount(chargeCalculationData.getFreeVenAmount());
        dailyCharge.setDebt1Deducted(chargeCalculationData.getDebt1Deducted());
        dailyCharge.setDebt1Added(chargeCalculationData.getDebt1Added());
        dailyCharge.setDebt2Deducted(chargeCalculationData.getDebt2Deducted());
        dailyCharge.setDebt2Added(chargeCalculationData.getDebt2Added());
        dailyCharge.setDebt1Balance(chargeCalculationData.getDebt1Balance());
        dailyCharge.setDebt2Balance(chargeCalculationData.getDebt2Balance());
        dailyCharge.setCreatedOn(chargeCalculationData.getCreatedOn());
        dailyCharge.setLastModifiedBy(chargeCalculationData.getLastModifiedBy());
        dailyCharge.setLastModifiedOn(chargeCalculationData.getLastModifiedOn());
        dailyCharge.setMobileNo(chargeCalculationData.getMobileNo());
        dailyCharge.setExportkwh(chargeCalculationData.getExportkwh());
        dailyCharge.setExportkvah(chargeCalculationData.getExportkvah());
        dailyCharge.setImportkvah(chargeCalculationData.getImportkvah());
        dailyCharge.setImportkwh(chargeCalculationData.getImportkwh());
        dailyCharge.setKvaReading(chargeCalculationData.getKvaReading());
        dailyCharge.setKwReading(chargeCalculationData.getKwReading());
        dailyCharge.setPrepayRebate(chargeCalculationData.getPrepayrebate());
        return dailyCharge;
    }

    /**
     * The callback stays null until handleDailyUsageDataShow sets it; the new fragment instance is
     * used only for its getCustomerDetails lookups.
     */
    public DailyUsageDataController(Activity activity){
        this.fragment = new TelrarexBaseFragment();
        this.activity = activity;
    }

    /**
     * Requests the range from lastDate to now: first page of 50 rows, tenant 1, ordered by date
     * with order type D. The reply goes to fetchChargeInfoCallBack. Consumer and meter numbers are
     * sent empty when no customer details exist.
     */
    private void fetchDailyChargesInfo(Date lastDate){
        String serialNumber = "";
        String consumerno = "";
        if (fragment.getCustomerDetails() != null) {
            serialNumber = fragment.getCustomerDetails().meterno;
            consumerno = fragment.getCustomerDetails().consumerno;
        }
        Components.hideKeyBoard(activity);
        ChargeCalculationRequest request = new ChargeCalculationRequest();
        request.setRequestDateTime(TelrarexUtils.getDateStringFormat(new Date()));
        ChargeCalculationRequestData data = new ChargeCalculationRequestData();
        data.setPageSize(50);
        data.setCurrentPage(1);
        data.setTenantId(1);
        data.setEndNo(30);
        data.setOrderBy("DATE");
        data.setOrderType("D");
        data.setKNumber(consumerno);
        data.setMeterSerial(serialNumber);
        data.setFilterRowsCount(0);
        data.setFromDate(TelrarexUtils.getDateStringFormat(lastDate));
        data.setToDate(TelrarexUtils.getDateStringFormat(new Date()));
        request.setData(data);
        AppController.getChargeCalculation(activity, request, fetchChargeInfoCallBack);
    }

    /**
     * Reads the stored rows for the given day-count window and converts each in the order the
     * database returns them. It then passes the list and a note to the callback, which is called
     * even when nothing is stored, with an empty list and an empty note.
     */
    public void InitializeView(DailyUsageDataCallback<Void, List<ChargeCalculationData>> callback, int day){
        List<ChargeCalculationData> list = new ArrayList<>();
        List<DailyCharge> dailyChargeFromCurrent = getDailyChargeFromCurrent(day);
        String noteMsg = "";
        for(DailyCharge dailyCharge: dailyChargeFromCurrent){
            // The note is the first non-empty one in list order; notes null, empty, A, B give A.
            if(noteMsg.isEmpty()){
                if(dailyCharge.getNoteMsg() != null && !dailyCharge.getNoteMsg().isEmpty()){
                    noteMsg = dailyCharge.getNoteMsg();
                }
            }
            list.add(convertDailyChargeToChargeCalculation(dailyCharge));
        }
        callback.execute(list, noteMsg);
    }

    /**
     * Inverse of convertChargeCalculationToDailyCharge: the stored reading date becomes text again
     * through convertDateToString, and the unique id and note are not carried over.
     */
    public ChargeCalculationData convertDailyChargeToChargeCalculation(DailyCharge dailyCharge){
        ChargeCalculationData chargeCalculationData = new ChargeCalculationData();
        chargeCalculationData.setBatchId(dailyCharge.getBatchId());
        chargeCalculationData.setTenantId(dailyCharge.getTenantId());
        chargeCalculationData.setNodeId(dailyCharge.getNodeId());
        chargeCalculationData.setNodeTypeId(dailyCharge.getNodeTypeId());
        chargeCalculationData.setConnectionNo(dailyCharge.getConnectionNo());
        chargeCalculationData.setMeterNo(dailyCharge.getMeterNo());
        chargeCalculationData.setInstallationNo(dailyCharge.getInstallationNo());
        chargeCalculationData.setMeterReadingDate(TelrarexUtils.convertDateToString(dailyCharge.getMeterReadingDate()));
        chargeCalculationData.setOpeningAccBalance(dailyCharge.getOpeningAccBalance());
        chargeCalculationData.setClosingAccBalance(dailyCharge.getClosingAccBalance());
        chargeCalculationData.setTotalAmtDeducted(dailyCharge.getTotalAmtDeducted());
        chargeCalculationData.setElectricityCharges(dailyCharge.getElectricityCharges());
        chargeCalculationData.setMeterRent(dailyCharge.getMeterRent());
        chargeCalculationData.setFixedCharges(dailyCharge.getFixedCharges());
        chargeCalculationData.setCreditDebit(dailyCharge.getCreditDebit());
        chargeCalculationData.setCurrentReading(dailyCharge.getCurrentReading());
        chargeCalculationData.setPreviousReading(dailyCharge.getPreviousReading());
        chargeCalculationData.setArrears(dailyCharge.getArrears());
        chargeCalculationData.setVendAmount(dailyCharge.getVendAmount());
        chargeCalculationData.setFreeVenAmount(dailyCharge.getFreeVenAmount());
        chargeCalculationData.setDebt1Deducted(dailyCharge.getDebt1Deducted());
        chargeCalculationData.setDebt1Added(dailyCharge.getDebt1Added());
        chargeCalculationData.setDebt2Deducted(dailyCharge.getDebt2Deducted());
        chargeCalculationData.setDebt2Added(dailyCharge.getDebt2Added());
        chargeCalculationData.setDebt1Balance(dailyCharge.getDebt1Balance());
        chargeCalculationData.setDebt2Balance(dailyCharge.getDebt2Balance());
        chargeCalculationData.setCreatedOn(dailyCharge.getCreatedOn());
        chargeCalculationData.setLastModifiedBy(dailyCharge.getLastModifiedBy());
        chargeCalculationData.setLastModifiedOn(dailyCharge.getLastModifiedOn());
        chargeCalculationData.setMobileNo(dailyCharge.getMobileNo());
        chargeCalculationData.setExportkvah(dailyCharge.getExportkvah());
        chargeCalculationData.setExportkwh(dailyCharge.getExportkwh());
        chargeCalculationData.setImportkvah(dailyCharge.getImportkvah());
        chargeCalculationData.setImportkwh(dailyCharge.getImportkwh());
        chargeCalculationData.setKwReading(dailyCharge.getKwReading());
        chargeCalculationData.setKvaReading(dailyCharge.getKvaReading());
        chargeCalculationData.setPrepayrebate(dailyCharge.getPrepayRebate());

        return chargeCalculationData;
    }

    /**
     * Queries stored rows for the current consumer between two midnights, getLastDate(days) as
     * start and getLastDate(1) as end, each passed through setTimeToZero; without customer details
     * the consumer number is empty.
     */
    public List<DailyCharge> getDailyChargeFromCurrent(int days){

        String consumerno = "";
        if(fragment.getCustomerDetails() != null){
            consumerno = fragment.getCustomerDetails().consumerno;
        }
        Date endDate = TelrarexUtils.setTimeToZero(TelrarexUtils.getLastDate(1));
        Date startDate = TelrarexUtils.setTimeToZero(TelrarexUtils.getLastDate(days));
        return DBHelper.getDailyChargeListUsingConsumerNumberAndDateRange(consumerno, startDate, endDate);
    }

    /**
     * When the sync check says a call is due, this reads the 30-day window whatever day count was
     * asked for. No rows fetch from getLastDate(30), fewer than 30 fetch from just before the
     * first stored reading, and 30 or more show stored data; so 12 stored rows trigger a fetch, 30
     * do not.
     */
    public void handleDailyUsageDataShow( DailyUsageDataCallback<Void, List<ChargeCalculationData>> callback, int days){
        this.callback = callback;
        this.days = days;
        // With no customer details or consumer number the callback is never called.
        if (fragment.getCustomerDetails() == null || fragment.getCustomerDetails().consumerno == null || fragment.getCustomerDetails().consumerno.isEmpty()) {
            return;
        }
        // Key is the charge calculation URL, an underscore and the consumer number, matching what
        // the response handler updates.
        boolean callApi = TelrarexUtils.doCallApi(ApiEnums.ApiPathName.GET_CHARGE_CALCULATION.getUrl() + "_"+fragment.getCustomerDetails().consumerno);
        if (callApi) {
            List<DailyCharge> dailyChargeFromCurrent = getDailyChargeFromCurrent(30);
            if(dailyChargeFromCurrent != null && !dailyChargeFromCurrent.isEmpty()){
                if(dailyChargeFromCurrent.size() < 30){
                    // Fetch only the days missing before the oldest stored reading
                    Date lastDate = dailyChargeFromCurrent.get(0).getMeterReadingDate();
                    Date lastCallDate = TelrarexUtils.getLastDate(lastDate, -1);
                    fetchDailyChargesInfo(lastCallDate);
                } else {
                    // No sync record is written on this path, so the next call repeats the check.
                    InitializeView(callback, days);
                }
            } else {
                Date lastDate = TelrarexUtils.getLastDate(30);
                fetchDailyChargesInfo(lastDate);
            }
        } else {
            InitializeView(callback, days);
        }
    }

}
