/*
 * Saves meter, token, settings and reading records through the greenDAO session from
 * SumoProgram.getInstance(), one static insert-or-update helper per table. Most helpers look for a
 * stored row by a business key, such as a token, transaction id, app registration id or meter
 * number. They then insert the incoming object, or merge chosen fields into the stored row and
 * update it. Several helpers catch every Exception and log it, and the boolean ones return false
 * on failure; InsertUpdateInstallerMeterReadInformation, InsertUpdateAppPushNotificationToken and
 * InsertUpdateMeterReadInformation let exceptions reach the caller. No state is kept between
 * calls; each call fetches the DAO session again.
 */
package com.telrarex.liberty.online.common;

import com.google.common.base.Joiner;
import com.telrarex.liberty.online.SumoProgram;
import com.telrarex.liberty.online.activity.BaseSessionActivity;
import com.telrarex.liberty.online.utils.Utils;
import com.telrarex.liberty.online.webAPI.enums.ApiEnums;
import com.telrarex.sahajdatabase.DBModel.AppSettingsTable;
import com.telrarex.sahajdatabase.DBModel.Consumer.ConsumerMultipleTokenInfoTable;
import com.telrarex.sahajdatabase.DBModel.Consumer.ConsumerQuickRechargeSettings;
import com.telrarex.sahajdatabase.DBModel.Consumer.ConsumerSettingsTable;
import com.telrarex.sahajdatabase.DBModel.Consumer.IHDMeterReadingTable;
import com.telrarex.sahajdatabase.DBModel.Consumer.IHDMeterReadingTableDao;
import com.telrarex.sahajdatabase.DBModel.Consumer.MeterEventsTable;
import com.telrarex.sahajdatabase.DBModel.Consumer.MeterEventsTableDao;
import com.telrarex.sahajdatabase.DBModel.Installer.InstallerMeterReadingTable;
import com.telrarex.sahajdatabase.DBModel.Installer.InstallerMeterReadingTableDao;
import com.telrarex.sahajdatabase.DBModel.Installer.InstallerMeterRemovalTable;
import com.telrarex.sahajdatabase.DBModel.Installer.MultiTokenInfoTable;
import com.telrarex.sahajdatabase.DBModel.MeterReadingTable;
import com.telrarex.sahajdatabase.DBModel.MeterResetTokenInfoTable;
import com.telrarex.sahajdatabase.DBModel.MeterResetTokenInfoTableDao;
import com.telrarex.sahajdatabase.DBModel.RefundTokenInfoTable;
import com.telrarex.sahajdatabase.DBModel.RefundTokenInfoTableDao;
import com.telrarex.sahajdatabase.DBModel.RetainTokenInfoTable;
import com.telrarex.sahajdatabase.DBModel.RetainTokenInfoTableDao;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;

import timber.log.Timber;

/**
 * The class has no fields, so every read and write goes straight to the DAO session and the caller
 * sees it at once.
 */
public class DBHelper {

    //#region Meter Install Removal Data Helper
    public static void InsertUpdateMeterRemovalJob(InstallerMeterRemovalTable meterRemovalRecord) {
        // A null record is skipped without writing or logging anything.
        if (meterRemovalRecord != null) {
            try {
                // insertOrReplace works on the primary key: a record whose key matches a stored
                // row replaces that row, otherwise a new row is inserted.
                SumoProgram.getInstance().getDaoSession().getInstallerMeterRemovalTableDao().insertOrReplace(meterRemovalRecord);
            } catch (Exception e) {
                // The failure is only logged; the caller gets no return value or exception to act
                // on.
                Timber.e(e, "InsertUpdateMeterRemovalJob");
            }
        }
    }
    //#endregion

    //#region Installer Meter Reading Data Helper
    public static void InsertUpdateInstallerMeterReadInformation(InstallerMeterReadingTable installerMeterReadingObject) {
        // result holds the first stored row found by up to three lookups: ABC token, then refund
        // token, then settlement token. Each lookup is also limited to the same AppRegistrationId
        // and LocalId. A later lookup runs only if the earlier ones found nothing and its own
        // token is non-empty. The found row only fills gaps in the incoming object and is never
        // written itself.
        InstallerMeterReadingTable result = null;

        //First try to fetch the object by using ABC Token as the key
        if (!Shared.isNullOrEmpty(installerMeterReadingObject.getABCToken())) {
            List<InstallerMeterReadingTable> installerMeterReadingObjectList = SumoProgram.getInstance().getDaoSession()
                    .getInstallerMeterReadingTableDao()
                    .queryBuilder()
                    .where(InstallerMeterReadingTableDao.Properties.AppRegistrationId.eq(installerMeterReadingObject.getAppRegistrationId()),
                            InstallerMeterReadingTableDao.Properties.LocalId.eq(installerMeterReadingObject.getLocalId()),
                            InstallerMeterReadingTableDao.Properties.ABCToken.eq(installerMeterReadingObject.getABCToken()))
                    .build().list();
            // If several rows match, the first one in query order is used.
            if (installerMeterReadingObjectList != null && installerMeterReadingObjectList.size() > 0) {
                result = installerMeterReadingObjectList.get(0);
                // Sync status and reason are carried over only in this ABC-token branch, and only
                // when the stored status equals Sync ignoring case, so saving again does not
                // replace a synced status with the incoming one.
                if (!Shared.isNullOrEmpty(result.getSyncStatus()) && result.getSyncStatus().equalsIgnoreCase(Enums.SyncStatus.Sync.toString())) {
                    installerMeterReadingObject.setSyncStatus(result.getSyncStatus());
                    installerMeterReadingObject.setReason(result.getReason());
                }
                // Tokens are filled only where the incoming value is empty and the stored one is
                // not, so a token the caller supplied is never overwritten.
                if (Shared.isNullOrEmpty(installerMeterReadingObject.getSettlementToken()) && !Shared.isNullOrEmpty(result.getSettlementToken())) {
                    installerMeterReadingObject.setSettlementToken(result.getSettlementToken());
                }
                if (Shared.isNullOrEmpty(installerMeterReadingObject.getRefundToken()) && !Shared.isNullOrEmpty(result.getRefundToken())) {
                    installerMeterReadingObject.setRefundToken(result.getRefundToken());
                }
            }
        }

        //If result equals to null then continue searching the database using refund token as the key
        if (result == null && !Shared.isNullOrEmpty(installerMeterReadingObject.getRefundToken())) {
            // This runs only when the ABC lookup found nothing, so the refund token used here is
            // always the caller's own and never one copied from a row found earlier.
            List<InstallerMeterReadingTable> installerMeterReadingObjectList = SumoProgram.getInstance().getDaoSession()
                    .getInstallerMeterReadingTableDao()
                    .queryBuilder()
                    .where(InstallerMeterReadingTableDao.Properties.AppRegistrationId.eq(installerMeterReadingObject.getAppRegistrationId()),
                            InstallerMeterReadingTableDao.Properties.LocalId.eq(installerMeterReadingObject.getLocalId()),
                            InstallerMeterReadingTableDao.Properties.RefundToken.eq(installerMeterReadingObject.getRefundToken()))
                    .build().list();
            if (installerMeterReadingObjectList != null && installerMeterReadingObjectList.size() > 0) {
                result = installerMeterReadingObjectList.get(0);
                // Example: ABC token empty, refund token R1 matches a row holding settlement token
                // S1 and ABC token A1, so the incoming object gets S1 and A1 before it is saved.
                if (Shared.isNullOrEmpty(installerMeterReadingObject.getSettlementToken()) && !Shared.isNullOrEmpty(result.getSettlementToken())) {
                    installerMeterReadingObject.setSettlementToken(result.getSettlementToken());
                }
                if (Shared.isNullOrEmpty(installerMeterReadingObject.getABCToken()) && !Shared.isNullOrEmpty(result.getABCToken())) {
                    installerMeterReadingObject.setABCToken(result.getABCToken());
                }
            }
        }

        //If result equals to null then continue database search using settlement token as the key
        if (result == null && !Shared.isNullOrEmpty(installerMeterReadingObject.getSettlementToken())) {
            // Last lookup, reached only when neither the ABC token nor the refund token matched a
            // row.
            List<InstallerMeterReadingTable> installerMeterReadingObjectList = SumoProgram.getInstance().getDaoSession()
                    .getInstallerMeterReadingTableDao()
                    .queryBuilder()
                    .where(InstallerMeterReadingTableDao.Properties.AppRegistrationId.eq(installerMeterReadingObject.getAppRegistrationId()),
                            InstallerMeterReadingTableDao.Properties.LocalId.eq(installerMeterReadingObject.getLocalId()),
                            InstallerMeterReadingTableDao.Properties.SettlementToken.eq(installerMeterReadingObject.getSettlementToken()))
                    .build().list();
            if (installerMeterReadingObjectList != null && installerMeterReadingObjectList.size() > 0) {
                result = installerMeterReadingObjectList.get(0);
                if (Shared.isNullOrEmpty(installerMeterReadingObject.getRefundToken()) && !Shared.isNullOrEmpty(result.getRefundToken())) {
                    installerMeterReadingObject.setRefundToken(result.getRefundToken());
                }
                if (Shared.isNullOrEmpty(installerMeterReadingObject.getABCToken()) && !Shared.isNullOrEmpty(result.getABCToken())) {
                    installerMeterReadingObject.setABCToken(result.getABCToken());
                }
            }
        }

        // Runs whether or not a row was found; which row gets replaced depends on the incoming
        // object's primary key, not on result. There is no catch, so a database error reaches the
        // caller, and a null argument already throws at the first getABCToken call.
        SumoProgram.getInstance().getDaoSession().getInstallerMeterReadingTableDao().insertOrReplace(installerMeterReadingObject);
    }
    //#endregion

    //#region App Settings Data Helper
    public static void InsertUpdateAppPushNotificationToken(String pushNotificationToken) {
        // The raw AbstractDao type makes the insert and deleteAll calls unchecked.
        AbstractDao appSettingsTableDao = SumoProgram.getInstance().getDaoSession().getAppSettingsTableDao();
        // Loads every settings row, but only the first is used, so the table is treated as holding
        // a single settings record.
        List<AppSettingsTable> appSettingsTables = SumoProgram.getInstance().getDaoSession().getAppSettingsTableDao().queryBuilder().build().list();
        AppSettingsTable appSettings;
        if (appSettingsTables != null && appSettingsTables.size() > 0) {
            //Settings already exist
            appSettings = appSettingsTables.get(0);
            // Counts as unchanged when the stored token is non-null and ends with the new one.
            // Example: stored "abc123" and new "123" write nothing.
            if (appSettings.getNotificationToken() != null && appSettings.getNotificationToken().endsWith(pushNotificationToken)) {
                Timber.v("No change in app notification token");
            } else {
                //Token is different, therefore, update record
                appSettings.setNotificationToken(pushNotificationToken);
                // Any token change resets the server sync flag, so the new token is marked as not
                // yet sent.
                appSettings.setIsNotificationTokenSyncedToServer(false);
                // Deletes every settings row and then inserts the edited first row again, which
                // leaves exactly one row. Other columns of that row survive because the object
                // still holds them.
                appSettingsTableDao.deleteAll();
                Timber.v("Deleted existing app notification token");
                appSettingsTableDao.insert(appSettings);
                Timber.v("Inserted new app notification token");
            }
        } else {
            //Insert new settings
            appSettings = new AppSettingsTable();
            // First run: a fresh row gets the same two fields as the change path.
            appSettings.setNotificationToken(pushNotificationToken);
            appSettings.setIsNotificationTokenSyncedToServer(false);
            appSettingsTableDao.insert(appSettings);
            Timber.v("Inserted new app notification token");
        }
    }
    //#endregion

    //#region Consumer Settings Data Helper
    public static boolean InsertUpdateConsumerSettings(ConsumerSettingsTable consumerSettings) {
        try {
            // Returns true once insertOrReplace succeeds and false if it throws; the exception is
            // logged.
            SumoProgram.getInstance().getDaoSession().getConsumerSettingsTableDao().insertOrReplace(consumerSettings);
            return true;
        } catch (Exception e) {
            Timber.e(e, "InsertUpdateConsumerSettings");
            return false;
        }
    }

    public static boolean InsertUpdateConsumerQuickRechargeSettings(long appRegistrationId, ConsumerQuickRechargeSettings consumerQuickRechargeSettings, boolean isNew, ApiEnums.SupplyType supplyType) {
        try {
            // Raw DAO type, so the insertOrReplace below is an unchecked call.
            AbstractDao dao = SumoProgram.getInstance().getDaoSession().getConsumerQuickRechargeSettingsDao();
            // When isNew is true, the passed object is thrown away and a fresh one is built, so
            // any key or amounts it carried are lost.
            if (isNew) {
                consumerQuickRechargeSettings = new ConsumerQuickRechargeSettings();
                consumerQuickRechargeSettings.setAppRegistrationID(appRegistrationId);
                // Electricity presets run from 500 to 3000 in steps of 500, and Gas presets from
                // 100 to 600 in steps of 100. Any other supply type, or null, leaves all six
                // amounts unset. The amounts are stored as strings.
                if (supplyType == ApiEnums.SupplyType.Electricity) {
                    consumerQuickRechargeSettings.setAmount1("500");
                    consumerQuickRechargeSettings.setAmount2("1000");
                    consumerQuickRechargeSettings.setAmount3("1500");
                    consumerQuickRechargeSettings.setAmount4("2000");
                    consumerQuickRechargeSettings.setAmount5("2500");
                    consumerQuickRechargeSettings.setAmount6("3000");
                } else if (supplyType == ApiEnums.SupplyType.Gas) {
                    consumerQuickRechargeSettings.setAmount1("100");
                    consumerQuickRechargeSettings.setAmount2("200");
                    consumerQuickRechargeSettings.setAmount3("300");
                    consumerQuickRechargeSettings.setAmount4("400");
                    consumerQuickRechargeSettings.setAmount5("500");
                    consumerQuickRechargeSettings.setAmount6("600");
                }
            } else {
                // For an existing object, only the app registration id is overwritten before
                // saving. A null object with isNew false throws here; the exception is caught and
                // logged, and false is returned.
                consumerQuickRechargeSettings.setAppRegistrationID(appRegistrationId);
            }

            // Writes by primary key, replacing the stored row if the key matches.
            dao.insertOrReplace(consumerQuickRechargeSettings);
            return true;

        } catch (Exception e) {
            Timber.e(e, "InsertUpdateConsumerQuickRechargeSettings");
            return false;
        }
    }

    public static void InsertUpdateConsumerSubTokenInfo(ConsumerMultipleTokenInfoTable consumerSubTokenInfoTable) {
        try {
            // Failures are logged and otherwise swallowed; the caller cannot tell whether the save
            // happened.
            SumoProgram.getInstance().getDaoSession().getConsumerMultipleTokenInfoTableDao().insertOrReplace(consumerSubTokenInfoTable);
        } catch (Exception e) {
            Timber.e(e, "InsertUpdateSubTokenInfo");
        }
    }
    //#endregion

    public static void InsertUpdateMeterReadInformation(MeterReadingTable meterData) {
        // No null check and no catch: any exception from the write reaches the caller.
        SumoProgram.getInstance().getDaoSession().getMeterReadingTableDao().insertOrReplace(meterData);
    }

    //#region IHD Helper
    public static void InsertUpdateIHDMeterReadings(IHDMeterReadingTable ihdMeterReadingTable) {
        try {
            // Needs a non-null record with a positive app registration id; otherwise nothing is
            // written and ResetAppUser is not called.
            if (ihdMeterReadingTable != null && ihdMeterReadingTable.getAppRegistrationId() > 0) {
                // unique() expects at most one row per app registration id. greenDAO throws if
                // more rows match, and the outer catch then logs it with nothing written.
                IHDMeterReadingTable dbRecord = SumoProgram.getInstance().getDaoSession().getIHDMeterReadingTableDao()
                        .queryBuilder()
                        .where(IHDMeterReadingTableDao.Properties.AppRegistrationId.eq(ihdMeterReadingTable.getAppRegistrationId()))
                        .unique();

                if (dbRecord == null) {
                    // No stored row: the incoming object is inserted as it is, empty sections
                    // included.
                    SumoProgram.getInstance().getDaoSession().getIHDMeterReadingTableDao().insert(ihdMeterReadingTable);
                } else {
                    // Merge rule: each section replaces the stored one only when the incoming
                    // value is non-empty, and its timestamp is copied with it so the two stay
                    // paired. Example: an incoming record with only CostInfo set changes just
                    // CostInfo and CostInfoTimestamp.
                    if (!Shared.isNullOrEmpty(ihdMeterReadingTable.getGeneralInfo())) {
                        dbRecord.setGeneralInfo(ihdMeterReadingTable.getGeneralInfo());
                        dbRecord.setGeneralInfoTimestamp(ihdMeterReadingTable.getGeneralInfoTimestamp());
                    }

                    if (!Shared.isNullOrEmpty(ihdMeterReadingTable.getAccountInfo())) {
                        dbRecord.setAccountInfo(ihdMeterReadingTable.getAccountInfo());
                        dbRecord.setAccountInfoTimestamp(ihdMeterReadingTable.getAccountInfoTimestamp());
                    }

                    if (!Shared.isNullOrEmpty(ihdMeterReadingTable.getElectricalInfo())) {
                        dbRecord.setElectricalInfo(ihdMeterReadingTable.getElectricalInfo());
                        dbRecord.setElectricalInfoTimestamp(ihdMeterReadingTable.getElectricalInfoTimestamp());
                    }

                    if (!Shared.isNullOrEmpty(ihdMeterReadingTable.getUTRNHistory())) {
                        dbRecord.setUTRNHistory(ihdMeterReadingTable.getUTRNHistory());
                        dbRecord.setUTRNHistoryTimestamp(ihdMeterReadingTable.getUTRNHistoryTimestamp());
                    }

                    if (!Shared.isNullOrEmpty(ihdMeterReadingTable.getMeterGeneratedUTRN())) {
                        dbRecord.setMeterGeneratedUTRN(ihdMeterReadingTable.getMeterGeneratedUTRN());
                        dbRecord.setMeterGeneratedUTRNTimestamp(ihdMeterReadingTable.getMeterGeneratedUTRNTimestamp());
                    }

                    if (!Shared.isNullOrEmpty(ihdMeterReadingTable.getSupplySwitchInfo())) {
                        dbRecord.setSupplySwitchInfo(ihdMeterReadingTable.getSupplySwitchInfo());
                        dbRecord.setSupplySwitchInfoTimestamp(ihdMeterReadingTable.getSupplySwitchInfoTimestamp());
                    }

                    if (!Shared.isNullOrEmpty(ihdMeterReadingTable.getHANDiagnosticInfo())) {
                        dbRecord.setHANDiagnosticInfo(ihdMeterReadingTable.getHANDiagnosticInfo());
                        dbRecord.setHANDiagnosticInfoTimestamp(ihdMeterReadingTable.getHANDiagnosticInfoTimestamp());
                    }

                    if (!Shared.isNullOrEmpty(ihdMeterReadingTable.getConsumptionInfo())) {
                        dbRecord.setConsumptionInfo(ihdMeterReadingTable.getConsumptionInfo());
                        dbRecord.setConsumptionInfoTimestamp(ihdMeterReadingTable.getConsumptionInfoTimestamp());
                    }

                    if (!Shared.isNullOrEmpty(ihdMeterReadingTable.getCostInfo())) {
                        dbRecord.setCostInfo(ihdMeterReadingTable.getCostInfo());
                        dbRecord.setCostInfoTimestamp(ihdMeterReadingTable.getCostInfoTimestamp());
                    }

                    // AccountBalance and the fields after it have no paired timestamp; they are
                    // copied alone under the same non-empty rule.
                    if (!Shared.isNullOrEmpty(ihdMeterReadingTable.getAccountBalance())) {
                        dbRecord.setAccountBalance(ihdMeterReadingTable.getAccountBalance());
                    }

                    if (!Shared.isNullOrEmpty(ihdMeterReadingTable.getOutstandingDebt())) {
                        dbRecord.setOutstandingDebt(ihdMeterReadingTable.getOutstandingDebt());
                    }
					
					if (!Shared.isNullOrEmpty(ihdMeterReadingTable.getCounterInformation())) {
                        dbRecord.setCounterInformation(ihdMeterReadingTable.getCounterInformation());
                    }
					
					if (!Shared.isNullOrEmpty(ihdMeterReadingTable.getAuxiliaryAccountingEnergyConsumptionData())) {
                        dbRecord.setAuxiliaryAccountingEnergyConsumptionData(ihdMeterReadingTable.getAuxiliaryAccountingEnergyConsumptionData());
                    }
					
					if (!Shared.isNullOrEmpty(ihdMeterReadingTable.getAuxiliaryCostOfConsumptionInformation())) {
                        dbRecord.setAuxiliaryCostOfConsumptionInformation(ihdMeterReadingTable.getAuxiliaryCostOfConsumptionInformation());
                    }
					
					if (!Shared.isNullOrEmpty(ihdMeterReadingTable.getConsumerLoadLimitConfiguration())) {
                        dbRecord.setConsumerLoadLimitConfiguration(ihdMeterReadingTable.getConsumerLoadLimitConfiguration());
                    }

                    // Writes the merged stored row, not the incoming object, so fields not copied
                    // above keep their stored values.
                    SumoProgram.getInstance().getDaoSession().getIHDMeterReadingTableDao().update(dbRecord);
                }

                // Runs after both the insert and the update path, but is skipped if either one
                // throws.
                ResetAppUser(false);
            }
        } catch (Exception e) {
            Timber.e(e, "InsertUpdateIHDMeterReadings");
        }
    }

    //#endregion

    //#region Event DB helper

    public static void InsertUpdateMeterEventRecord(String meterNumber, int sequenceNumber, List<Enums.Event> eventsList, Date mostRecentTimeStamp, boolean isNewData) {
        try {
            // The app registration id comes from the logged-in user's info via the meter number;
            // if this throws, the outer catch logs it and nothing is saved.
            long appRegistrationId = BaseSessionActivity.getLoggedInUserInfo().getAppRegistrationIdByMeterNumber(meterNumber);

            //Query Database for existing Events record
            MeterEventsTable existingRecord = null;
            // The inner catch means a failed lookup, such as unique() finding several rows, only
            // leaves existingRecord null, and the method goes on as if no record existed.
            try {
                existingRecord = SumoProgram.getInstance().getDaoSession().getMeterEventsTableDao()
                        .queryBuilder()
                        .where(MeterEventsTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                                MeterEventsTableDao.Properties.MeterNo.eq(meterNumber))
                        .build().unique();
            } catch (Exception e) {
                Timber.e(e);
            }

            // A fresh object is built instead of editing existingRecord, so the saved row holds
            // only the fields set below.
            MeterEventsTable info = new MeterEventsTable();

            info.setAppRegistrationId(appRegistrationId);

            info.setMeterNo(meterNumber);

            // Sequence choice, example with stored 12 and parameter 20: isNewData false gives 12,
            // isNewData true gives 20, and no stored record gives 20.
            if (existingRecord != null && !isNewData) { //Note: The record already exists, so the old sequence number is carried over
                info.setSequenceNumber(existingRecord.getSequenceNumber());
                Timber.v("[DB]: sequence no : " + existingRecord.getSequenceNumber() + " Meter no : " + meterNumber);
            } else {
                //The 'isNewData' parameter will be used to reset the sequence number
                info.setSequenceNumber(sequenceNumber);
                Timber.v("[DB]: sequence no : " + sequenceNumber + " Meter no : " + meterNumber);
            }

            // Stored as text: day, abbreviated month and year, then a 12-hour time with an AM/PM
            // marker.
            info.setTimestamp(Utils.formatDateTime(mostRecentTimeStamp, "dd MMM yyyy hh:mm:ss a"));

            // Events are stored by their integer values, not by their enum names.
            List<Integer> events = new ArrayList<>();
            for (Enums.Event event : eventsList) {
                events.add(event.getValue());
            }

            // Example: values 3 and 7 give "3,7". An empty list gives null, not an empty string. A
            // null eventsList throws in the loop above and is caught at the end.
            String eventsIdCsv = events.size() > 0 ?
                    Joiner.on(",").join(events) :
                    null;
            info.setEventIdCsv(eventsIdCsv);

            // Writes by primary key; the lookup above only decides which sequence number is kept.
            SumoProgram.getInstance().getDaoSession().getMeterEventsTableDao().insertOrReplace(info);

        } catch (Exception e) {
            // Any failure is logged and swallowed, and the event record is then not saved.
            Timber.e(e);
        }
    }
    //#endregion

    //#region Multiple Token DB Helper
    public static void InsertUpdateMultipleTokenDetail(MultiTokenInfoTable multiTokenInfo) {
        // The lookup key is meter number, transaction number and token, resolved through
        // GetMultipleTokenDetail.
        try {
            //First verify if Multiple Info object record is already saved in the table
            MultiTokenInfoTable result = GetMultipleTokenDetail(multiTokenInfo.getMeterNumber(), multiTokenInfo.getTransactionNumber(), multiTokenInfo.getToken());
            // On a match, only status, transaction date-time and transaction status are copied
            // onto the stored row; every other incoming field is ignored.
            if (result == null) {
                //Saved data doesn't exist, therefore, insert the new object
                SumoProgram.getInstance().getDaoSession().getMultiTokenInfoTableDao().insert(multiTokenInfo);

            } else {
                //Multi Token data already exist, therefore, update the table values
                result.setStatus(multiTokenInfo.getStatus());
                result.setTransactionDateTime(multiTokenInfo.getTransactionDateTime());
                result.setTransactionStatus(multiTokenInfo.getTransactionStatus());
                SumoProgram.getInstance().getDaoSession().getMultiTokenInfoTableDao().update(result);
            }
        } catch (Exception e) {
            // Errors are only printed as a stack trace; nothing is returned to the caller.
            e.printStackTrace();
        }
    }
    //#endregion

    //#region Refund Token DB Helper
    public static boolean InsertUpdateRefundTokenInfo(RefundTokenInfoTable refundTokenInfoTable) {
        // Becomes true only if the insert or update finishes without throwing.
        boolean result = false;
        try {

            RefundTokenInfoTableDao refundTokenInfoTableDao = SumoProgram.getInstance().getDaoSession().getRefundTokenInfoTableDao();
            // Whether the record exists is decided by token alone.
            List<RefundTokenInfoTable> refundTokenInfoTables = refundTokenInfoTableDao.queryBuilder()
                    .where(RefundTokenInfoTableDao.Properties.Token.eq(refundTokenInfoTable.getToken()))
                    .list();

            // The update uses the incoming object, so greenDAO matches it by that object's primary
            // key. The token query only decides between insert and update.
            if (refundTokenInfoTables == null || refundTokenInfoTables.size() <= 0) {
                //No records found, therefore insert new record
                refundTokenInfoTableDao.insert(refundTokenInfoTable);
            } else {
                //Token exists, therefore, update the record
                refundTokenInfoTableDao.update(refundTokenInfoTable);
            }
            result = true;
        } catch (Exception ex) {
            // Logged at verbose level and also printed; the method then returns false.
            Timber.v(ex);
            ex.printStackTrace();
        }
        return result;
    }
    //#endregion

    //#region Retain Token DB Helper
    public static boolean InsertUpdateRetainTokenInfo(RetainTokenInfoTable retainTokenInfoTable) {
        boolean result = false;
        try {
            RetainTokenInfoTableDao retainTokenInfoTableDao = SumoProgram.getInstance().getDaoSession().getRetainTokenInfoTableDao();

            // With a positive transaction id, a row matches on token or on transaction id;
            // otherwise on token alone. Example: token T1 with id 55 matches rows holding T1 or
            // 55, while id 0 matches only T1.
            List<RetainTokenInfoTable> existingRecords = retainTokenInfoTable.getTransactionId() > 0 ?
                    retainTokenInfoTableDao.queryBuilder().whereOr(RetainTokenInfoTableDao.Properties.Token.eq(retainTokenInfoTable.getToken()),
                            RetainTokenInfoTableDao.Properties.TransactionId.eq(retainTokenInfoTable.getTransactionId())).list() :
                    retainTokenInfoTableDao.queryBuilder().where(RetainTokenInfoTableDao.Properties.Token.eq(retainTokenInfoTable.getToken())).list();

            if (existingRecords == null || existingRecords.size() == 0) {
                //No existing records were found to update therefore insert record
                retainTokenInfoTableDao.insert(retainTokenInfoTable);
            } else {
                // Only the first match is changed; any other matching rows stay as they are.
                RetainTokenInfoTable recordToUpdate = existingRecords.get(0);

                //Only overwrite transaction status if the incoming value is an improvement over the existing one
                if (recordToUpdate.getTransactionStatus() != Enums.TokenTransactionStatus.Accepted.getValue() && retainTokenInfoTable.getTransactionStatus() != Enums.TokenTransactionStatus.Pending.getValue()) {
                    // Reached only when the stored status is not Accepted and the incoming status
                    // is not Pending. Example: stored Pending with incoming Accepted becomes
                    // Accepted, an Accepted row never changes, and an incoming Pending never
                    // overwrites.
                    recordToUpdate.setTransactionStatus(retainTokenInfoTable.getTransactionStatus());
                }

                //Only save the sentToMeterDate if the incoming value is not null
                if (retainTokenInfoTable.getSentToMeterDate() != null) {
                    // A null sent-to-meter date keeps the stored date.
                    recordToUpdate.setSentToMeterDate(retainTokenInfoTable.getSentToMeterDate());
                }
                // The retain amount and the AppRegistrationId on the next line are always
                // overwritten, even with zero or null values.
                recordToUpdate.setRetainAmount(retainTokenInfoTable.getRetainAmount());

                //Update the AppRegistrationId field
                recordToUpdate.setAppRegistrationId(retainTokenInfoTable.getAppRegistrationId());

                //Update existing record
                retainTokenInfoTableDao.update(recordToUpdate);

            }
            // Set only after the insert or update succeeds; an exception leaves it false.
            result = true;
        } catch (Exception ex) {
            Timber.v(ex);
            ex.printStackTrace();
        }
        return result;
    }
    //#endregion

    //#region Meter Reset DB Helper
    public static boolean InsertUpdateMeterResetTokenInfo(MeterResetTokenInfoTable meterResetTokenInfo) {
        boolean result = false;
        try {

            MeterResetTokenInfoTableDao meterResetTokenInfoTableDao = SumoProgram.getInstance().getDaoSession().getMeterResetTokenInfoTableDao();

            // Same matching rule as the retain helper: token or transaction id when the id is
            // positive, otherwise token alone.
            List<MeterResetTokenInfoTable> existingRecords = meterResetTokenInfo.getTransactionId() > 0 ?
                    meterResetTokenInfoTableDao.queryBuilder().whereOr(MeterResetTokenInfoTableDao.Properties.Token.eq(meterResetTokenInfo.getToken()),
                            MeterResetTokenInfoTableDao.Properties.TransactionId.eq(meterResetTokenInfo.getTransactionId())).list() :
                    meterResetTokenInfoTableDao.queryBuilder().where(MeterResetTokenInfoTableDao.Properties.Token.eq(meterResetTokenInfo.getToken())).list();

            if (existingRecords == null || existingRecords.size() == 0) {
                //No existing records were found to update therefore insert record
                meterResetTokenInfoTableDao.insert(meterResetTokenInfo);
            } else {
                // Merges into the first match, keeping the same rule: Accepted is final and an
                // incoming Pending never overwrites.
                MeterResetTokenInfoTable recordToUpdate = existingRecords.get(0);

                //Only overwrite transaction status if the incoming value is an improvement over the existing one
                if (recordToUpdate.getTransactionStatus() != Enums.TokenTransactionStatus.Accepted.getValue() && meterResetTokenInfo.getTransactionStatus() != Enums.TokenTransactionStatus.Pending.getValue()) {
                    recordToUpdate.setTransactionStatus(meterResetTokenInfo.getTransactionStatus());
                }

                //Only save the sentToMeterDate if the incoming value is not null
                if (meterResetTokenInfo.getSentToMeterDate() != null) {
                    // A null sent-to-meter date keeps the stored date.
                    recordToUpdate.setSentToMeterDate(meterResetTokenInfo.getSentToMeterDate());
                }

                //Update the AppRegistrationId field if the incoming value is set
                if (meterResetTokenInfo.getAppRegistrationId() > 0) {
                    // Only a positive id replaces the stored one, so an incoming zero keeps the
                    // stored id.
                    recordToUpdate.setAppRegistrationId(meterResetTokenInfo.getAppRegistrationId());
                }

                //Update existing record
                meterResetTokenInfoTableDao.update(recordToUpdate);

            }
            // True only once the insert or update has finished without an exception.
            result = true;
        } catch (Exception ex) {
            // Logged at verbose level and printed; result stays false.
            Timber.v(ex);
            ex.printStackTrace();
        }

        return result;
    }
    //#endregion

}
