/*
 * Wraps every table access in a static call that fetches the DAO session and runs one query,
 * insert or delete. For each consumption, charge and load-profile table there are bulk
 * transactional writers and filtered readers sorted by date. The purge methods remove rows older
 * than a cutoff computed from the current time and an AppConstants count. The sync-info,
 * authorization and payment-gateway tables get single-row lookups and writes. No state is kept
 * here; every call goes through the shared session.
 */
package com.zalberel.comms;

import android.util.Log;

import com.ixrinia.liberty.online.SumoProgram;
import com.zalberel.utility.AppConstants;
import com.zalberel.utility.TelrarexUtils;
import com.ixrinia.sahajdatabase.DBModel.ZalbeRelDBModel.ApiAuthorizationInfo;
import com.ixrinia.sahajdatabase.DBModel.ZalbeRelDBModel.ApiAuthorizationInfoDao;
import com.ixrinia.sahajdatabase.DBModel.ZalbeRelDBModel.ApiSyncInfo;
import com.ixrinia.sahajdatabase.DBModel.ZalbeRelDBModel.ApiSyncInfoDao;
import com.ixrinia.sahajdatabase.DBModel.ZalbeRelDBModel.DailyCharge;
import com.ixrinia.sahajdatabase.DBModel.ZalbeRelDBModel.DailyChargeDao;
import com.ixrinia.sahajdatabase.DBModel.ZalbeRelDBModel.DailyConsumptionPattern;
import com.ixrinia.sahajdatabase.DBModel.ZalbeRelDBModel.DailyConsumptionPatternDao;
import com.ixrinia.sahajdatabase.DBModel.ZalbeRelDBModel.LoadProfile;
import com.ixrinia.sahajdatabase.DBModel.ZalbeRelDBModel.LoadProfileDao;
import com.ixrinia.sahajdatabase.DBModel.ZalbeRelDBModel.MonthlyConsumptionPattern;
import com.ixrinia.sahajdatabase.DBModel.ZalbeRelDBModel.MonthlyConsumptionPatternDao;
import com.ixrinia.sahajdatabase.DBModel.ZalbeRelDBModel.PaymentGateway;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Static helpers over the DAO session held by the SumoProgram singleton.
 */
public class DBHelper {
    /**
     * insertOrReplaceInTx writes the whole list in one transaction, and a row whose key already
     * exists is replaced, not duplicated.
     */
    public static void insertMonthlyConsumptionPattern(List<MonthlyConsumptionPattern> monthlyConsumptionPatternList) {
        SumoProgram.getInstance().getDaoSession().getMonthlyConsumptionPatternDao().insertOrReplaceInTx(monthlyConsumptionPatternList);
    }

    /**
     * Unlike the other range readers, the lower bound is TelrarexUtils.addMonths(start_date, -1)
     * rather than start_date itself, and rows come back oldest first.
     */
    public static List<MonthlyConsumptionPattern> getMonthlyConsumptionPattern(String consumerNo, Date start_date, Date end_date) {
        Date newStartDate = TelrarexUtils.addMonths(start_date, -1);
        return SumoProgram.getInstance().getDaoSession().getMonthlyConsumptionPatternDao().
                queryBuilder().
                where(MonthlyConsumptionPatternDao.Properties.ConsumerNo.eq(consumerNo),
                        MonthlyConsumptionPatternDao.Properties.ConsumptionDate.between(newStartDate, end_date)).orderAsc(MonthlyConsumptionPatternDao.Properties.ConsumptionDate).build().list();
    }

    /**
     * Both bounds are used as given, and the newest consumption date comes first.
     */
    public static List<DailyConsumptionPattern> getDailyConsumptionPattern(String consumerNo, Date start_date, Date end_date) {
        return SumoProgram.getInstance().getDaoSession().getDailyConsumptionPatternDao().
                queryBuilder().
                where(DailyConsumptionPatternDao.Properties.ConsumerNo.eq(consumerNo),
                        DailyConsumptionPatternDao.Properties.ConsumptionDate.between(start_date, end_date)).orderDesc(DailyConsumptionPatternDao.Properties.ConsumptionDate).build().list();
    }

    public static void insertDailyConsumptionPattern(List<DailyConsumptionPattern> dailyConsumptionPatternList) {
        SumoProgram.getInstance().getDaoSession().getDailyConsumptionPatternDao().insertOrReplaceInTx(dailyConsumptionPatternList);
    }

    /**
     * The cutoff is now minus ConsumptionPatternMonthlyPurgeCount months, and only rows strictly
     * older are deleted. With a count of 12, a row from 13 months ago goes and one from 11 months
     * ago stays. The delete runs in SQL without detaching cached entities, so objects already
     * loaded from the session can outlive their rows.
     */
    public static void deleteOldMonthlyConsumptionFromDB() {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.MONTH, -AppConstants.ConsumptionPatternMonthlyPurgeCount);
        Date logDate = date.getTime();
        SumoProgram.getInstance().getDaoSession().getMonthlyConsumptionPatternDao().
                queryBuilder().
                where(MonthlyConsumptionPatternDao.Properties.ConsumptionDate.lt(logDate)).
                buildDelete().
                executeDeleteWithoutDetachingEntities();
    }

    /**
     * Same purge by days: Calendar.add on DAY_OF_YEAR rolls into the previous year when needed.
     * With a count of 30, a row from 31 days ago is removed.
     */
    public static void deleteOldDailyConsumptionFromDB() {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_YEAR, -AppConstants.ConsumptionPatternDailyPurgeCount);
        Date logDate = date.getTime();
        SumoProgram.getInstance().getDaoSession().getDailyConsumptionPatternDao().
                queryBuilder().
                where(DailyConsumptionPatternDao.Properties.ConsumptionDate.lt(logDate)).
                buildDelete().
                executeDeleteWithoutDetachingEntities();
    }

    /**
     * Purges load-profile rows whose SurveyDate is more than LoadProfilePurgeCount days before
     * now, using the same strictly-older rule.
     */
    public static void deleteLoadProfileData() {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_YEAR, -AppConstants.LoadProfilePurgeCount);
        Date logDate = date.getTime();
        SumoProgram.getInstance().getDaoSession().getLoadProfileDao().
                queryBuilder().
                where(LoadProfileDao.Properties.SurveyDate.lt(logDate)).
                buildDelete().
                executeDeleteWithoutDetachingEntities();
    }

    /**
     * Filters on ConnectionNo, despite the method name, and orders by meter reading date with the
     * newest first.
     */
    public static List<DailyCharge> getDailyChargeListUsingConsumerNumberAndDateRange(String connectionNo, Date start_date, Date end_date) {
        return SumoProgram.getInstance().getDaoSession().getDailyChargeDao().
                queryBuilder().
                where(DailyChargeDao.Properties.ConnectionNo.eq(connectionNo),
                        DailyChargeDao.Properties.MeterReadingDate.between(start_date, end_date)).orderDesc(DailyChargeDao.Properties.MeterReadingDate).build().list();
    }

    /**
     * Removes every daily charge for one connection, whatever its date.
     */
    public static void deleteDailyChargeBasedOnConsumerNumber(String ConnectionNo) {
        SumoProgram.getInstance().getDaoSession().getDailyChargeDao().
                queryBuilder().
                where(DailyChargeDao.Properties.ConnectionNo.eq(ConnectionNo)).
                buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public static void insertListOfDailyCharge(List<DailyCharge> dailyCharges) {
        SumoProgram.getInstance().getDaoSession().getDailyChargeDao().insertOrReplaceInTx(dailyCharges);
    }

    // methods related to ApiSyncInfo Entity
    public static ApiSyncInfo getApiSyncInfoByApiPathName(String pathName) {
        // unique() returns null when no row has this path name; more than one matching row is an
        // error, so path names must stay distinct.
        return SumoProgram.getInstance().getDaoSession().getApiSyncInfoDao().
                queryBuilder().
                where(ApiSyncInfoDao.Properties.ApiPathName.eq(pathName)).
                build().unique();
    }

    /**
     * Plain update of an existing row by key; it does not insert a missing one, so new entries go
     * through insertApiSyncInfo.
     */
    public static void updateApiSyncInfo(ApiSyncInfo apiSyncInfo) {
        SumoProgram.getInstance().getDaoSession().getApiSyncInfoDao().update(apiSyncInfo);
    }

    public static void insertApiSyncInfo(ApiSyncInfo apiSyncInfo) {
        // Overwrites any existing row with the same key instead of failing.
        SumoProgram.getInstance().getDaoSession().getApiSyncInfoDao().insertOrReplace(apiSyncInfo);
    }

    public static void deletePaymentGateway(String apiPathName) {
        // Deletes ApiSyncInfo rows, not PaymentGateway rows, whose ApiPathName equals the
        // argument.
        SumoProgram.getInstance().getDaoSession().getApiSyncInfoDao().queryBuilder().
                where(ApiSyncInfoDao.Properties.ApiPathName.eq(apiPathName))
                .buildDelete().
                executeDeleteWithoutDetachingEntities();
    }



    public static void insertAuthHeader(ApiAuthorizationInfo apiAuthorizationInfo) {
        SumoProgram.getInstance().getDaoSession().getApiAuthorizationInfoDao().insertOrReplace(apiAuthorizationInfo);
    }

    /**
     * Looks up one row by AuthorizationKey. Callers must handle null, which is returned and logged
     * when no row matches.
     */
    public static String getAuthHeaderValue(String headerKey) {
        // Query the database for the authorization info
        ApiAuthorizationInfo authInfo = SumoProgram.getInstance().getDaoSession().getApiAuthorizationInfoDao().
                queryBuilder().
                where(ApiAuthorizationInfoDao.Properties.AuthorizationKey.eq(headerKey)).
                unique();

        // Check if the authInfo was found
        if (authInfo != null) {
            return authInfo.getAuthorizationValue();
        } else {
            // Log an error and return null if not found
            Log.e("DBHelper", "Authorization info not found for key: " + headerKey);
            return null;
        }
    }

    // db methods For PaymentGateways
    public static void insertPaymentGateway(PaymentGateway paymentGatewayList) {
        // Unlike the other writers, this uses plain insert rather than insertOrReplace, so it does
        // not overwrite an existing row with the same key.
        SumoProgram.getInstance().getDaoSession().getPaymentGatewayDao().insert(paymentGatewayList);
    }

    public static void deletePaymentGateways() {
        // No where clause, so every payment gateway row is removed.
        SumoProgram.getInstance().getDaoSession().getPaymentGatewayDao().queryBuilder().
                buildDelete().
                executeDeleteWithoutDetachingEntities();
    }

    public static List<PaymentGateway> getAllPaymentGateways() {
        // Returns all rows unfiltered; no order is requested.
        return SumoProgram.getInstance().getDaoSession().getPaymentGatewayDao().loadAll();
    }

    public static void insertLoadProfileData(List<LoadProfile> loadProfiles) {
        // Transactional bulk write; existing keys are replaced.
        SumoProgram.getInstance().getDaoSession().getLoadProfileDao().insertOrReplaceInTx(loadProfiles);
    }

    public static List<LoadProfile> getLoadProfileData(String consumerNo, Date start_date, Date end_date) {
        // Both date bounds are used as given, and the newest survey date comes first.
        return SumoProgram.getInstance().getDaoSession().getLoadProfileDao().
                queryBuilder().
                where(LoadProfileDao.Properties.ConsumerNo.eq(consumerNo),LoadProfileDao.Properties.SurveyDate.between(start_date, end_date)).orderDesc(LoadProfileDao.Properties.SurveyDate).build().list();
    }
}
