/*
 * Static read-only lookups over the local database, reached through
 * SumoProgram.getInstance().getDaoSession(), that return entities, lists or an assembled installer
 * session. Most queries are scoped by an app registration ID, so rows for several registrations
 * share the same tables and must always be filtered by that ID. Some helpers catch every exception
 * and return null, while others let exceptions reach the caller, so callers must check which
 * contract applies. The private session builder decrypts stored installer rows into DTOs and marks
 * the row matching the active registration as default. None of the methods shown writes to the
 * database.
 */
package com.telrarex.liberty.online.common;
import com.telrarex.liberty.online.SumoProgram;
import com.telrarex.liberty.online.appDTO.AppUserDTO;
import com.telrarex.liberty.online.appDTO.InstallerAppDTO;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.enums.TokenTransferBitMask;
import com.telrarex.liberty.online.controller.AppController;
import com.telrarex.liberty.online.utils.Utils;
import com.telrarex.liberty.online.webAPI.enums.ApiEnums;
import com.telrarex.sahajdatabase.DBModel.Consumer.ConsumerInfoTable;
import com.telrarex.sahajdatabase.DBModel.Consumer.ConsumerInfoTableDao;
import com.telrarex.sahajdatabase.DBModel.Consumer.GasMeterHistoryTable;
import com.telrarex.sahajdatabase.DBModel.Consumer.GasMeterHistoryTableDao;
import com.telrarex.sahajdatabase.DBModel.Consumer.GasMeterReadingTable;
import com.telrarex.sahajdatabase.DBModel.Consumer.GasMeterReadingTableDao;
import com.telrarex.sahajdatabase.DBModel.Consumer.IHDMeterReadingTable;
import com.telrarex.sahajdatabase.DBModel.Consumer.IHDMeterReadingTableDao;
import com.telrarex.sahajdatabase.DBModel.Consumer.PaymentTransactionTable;
import com.telrarex.sahajdatabase.DBModel.Consumer.PaymentTransactionTableDao;
import com.telrarex.sahajdatabase.DBModel.Installer.InstallationHistoryTable;
import com.telrarex.sahajdatabase.DBModel.Installer.InstallationHistoryTableDao;
import com.telrarex.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;
import com.telrarex.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTableDao;
import com.telrarex.sahajdatabase.DBModel.Installer.InstallerInfoTable;
import com.telrarex.sahajdatabase.DBModel.Installer.InstallerInfoTableDao;
import com.telrarex.sahajdatabase.DBModel.Installer.InstallerMeterReadingTable;
import com.telrarex.sahajdatabase.DBModel.Installer.InstallerMeterReadingTableDao;
import com.telrarex.sahajdatabase.DBModel.MeterConnectionInfoTable;
import com.telrarex.sahajdatabase.DBModel.MeterConnectionInfoTableDao;
import com.telrarex.sahajdatabase.DBModel.MeterResetTokenInfoTable;
import com.telrarex.sahajdatabase.DBModel.MeterResetTokenInfoTableDao;
import com.telrarex.sahajdatabase.DBModel.RechargeInfoTable;
import com.telrarex.sahajdatabase.DBModel.RechargeInfoTableDao;
import com.telrarex.sahajdatabase.DBModel.SupplierCurrencyModeInfoTable;
import com.telrarex.sahajdatabase.DBModel.TokenInfoTable;
import com.telrarex.sahajdatabase.DBModel.TokenInfoTableDao;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import timber.log.Timber;

/**
 * Every helper shown is static and opens its query through the application singleton's session, so
 * results reflect the rows stored at call time.
 */
public class DBHelper {

    /**
     * @param appRequestId to seek
     * @param appuserType  use to narrow down search
     * @return ble key of consumer/installer, or null if none is found
     */
    public static String GetEncryptedBleKeyByAppRequestId(long appRequestId, Enums.AppUserType appuserType) {
        // A null user type skips the switch entirely, and any user type without a case below also
        // falls through, so both return null.
        if (appuserType != null) {
            switch (appuserType) {
                case RegisteredConsumer:
                case SecondaryConsumer:
                    // Registered and secondary consumers share the consumer table; if several rows
                    // carry the same request ID, only the first row's key is used.
                    List<ConsumerInfoTable> consumerList = SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao().queryBuilder()
                            .where(ConsumerInfoTableDao.Properties.AppRequestId.eq(appRequestId))
                            .build().list();
                    // The list is checked for null as well as emptiness before the first element
                    // is read.
                    if (consumerList != null && consumerList.size() > 0) {
                        return consumerList.get(0).getBleKey();
                    }
                    break;
                case Installer:
                    // The installer's key is not stored on the installer row. That row only
                    // supplies its registration ID, which then selects installer-consumer rows;
                    // for example, request 42 finds an installer row with registration 7, and the
                    // first installer-consumer row with registration 7 supplies the key.
                    List<InstallerInfoTable> installerInfoList = SumoProgram.getInstance().getDaoSession().getInstallerInfoTableDao().queryBuilder()
                            .where(InstallerInfoTableDao.Properties.AppRequestId.eq(appRequestId))
                            .build().list();
                    if (installerInfoList != null && installerInfoList.size() > 0) {
                        List<InstallerConsumerInfoTable> installerConsumerList = SumoProgram.getInstance().getDaoSession().getInstallerConsumerInfoTableDao().queryBuilder()
                                .where(InstallerConsumerInfoTableDao.Properties.AppRegistrationId.eq(installerInfoList.get(0).getAppRegistrationId()))
                                .build().list();
                        // No installer-consumer row for that registration leaves the switch and
                        // ends in the null return below.
                        if (installerConsumerList != null && installerConsumerList.size() > 0) {
                            return installerConsumerList.get(0).getBleKey();
                        }
                    }
                    break;
            }
        }

        return null;
    }

    public static List<GasMeterHistoryTable> GetGasHistoricalSnapshots(long appRegistrationId) {
        try {
            // Rows come back with the highest HistoryIndex first.
            return SumoProgram.getInstance().getDaoSession().getGasMeterHistoryTableDao()
                    .queryBuilder()
                    .where(GasMeterHistoryTableDao.Properties.AppRegistrationId.eq(appRegistrationId))
                    .orderDesc(GasMeterHistoryTableDao.Properties.HistoryIndex)
                    .list();
        } catch (Exception e) {
            // Any exception is swallowed without logging and becomes null, so callers must handle
            // null as well as an empty list.
            return null;
        }
    }

    public static List<GasMeterReadingTable> GetGasMeterUnSyncedCurrentSnapshotReadings(long appRegistrationId) {
        try {
            // Only rows whose sync flag is not true are returned, newest snapshot timestamp first.
            return SumoProgram.getInstance().getDaoSession().getGasMeterReadingTableDao()
                    .queryBuilder()
                    .where(GasMeterReadingTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                            GasMeterReadingTableDao.Properties.IsCurrentSnapshotSynced.notEq(true))
                    .orderDesc(GasMeterReadingTableDao.Properties.CurrentSnapshotTimestamp)
                    .list();
        } catch (Exception e) {
            // Failures are silent here too: no trace is printed and null is returned.
            return null;
        }
    }

    /**
     * @param appRegistrationId to seek
     * @return the IHD meter reading of the registration, or null on failure
     */
    public static IHDMeterReadingTable GetIHDMeterReadingsByAppRegistrationId(long appRegistrationId) {
        try {
            // unique() returns a single entity instead of a list, so this assumes at most one IHD
            // reading per registration.
            return SumoProgram.getInstance().getDaoSession()
                    .getIHDMeterReadingTableDao()
                    .queryBuilder()
                    .where(IHDMeterReadingTableDao.Properties.AppRegistrationId.eq(appRegistrationId))
                    .unique();
        } catch (Exception e) {
            // Any exception, including one raised by the uniqueness check, is printed and mapped
            // to null.
            e.printStackTrace();
            return null;
        }
    }

    public static List<PaymentTransactionTable> GetIncompletePaymentTransactionHistory() {
        // The registration comes from the active ID at call time, not from a parameter, so the
        // result follows whichever registration is active.
        long appRegistrationId = DBHelper.GetActiveAppRegistrationID();
        // Every status other than Success's value counts as incomplete, failures included. Rows
        // are ordered by highest MerchantTransId first, and there is no try/catch, so query
        // exceptions propagate.
        return SumoProgram.getInstance().getDaoSession().getPaymentTransactionTableDao().queryBuilder()
                .where(PaymentTransactionTableDao.Properties.AppRegistrationId.eq(appRegistrationId), PaymentTransactionTableDao.Properties.Status.notEq(ApiEnums.ReturnCodes.Success.getValue()))
                .orderDesc(PaymentTransactionTableDao.Properties.MerchantTransId)
                .build().list();
    }

    public static List<InstallationHistoryTable> GetInstallationJobRecordByServicePointAndMeterNo(long appRegistrationId, String servicePointNo, String meterNo) {
        try {
            // All three fields must match, and rows are ordered by highest JobId first.
            return SumoProgram.getInstance().getDaoSession().getInstallationHistoryTableDao().queryBuilder()
                    .where(InstallationHistoryTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                            InstallationHistoryTableDao.Properties.ServicePointNo.eq(servicePointNo),
                            InstallationHistoryTableDao.Properties.MeterNo.eq(meterNo))
                    .orderDesc(InstallationHistoryTableDao.Properties.JobId)
                    .list();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static List<InstallationHistoryTable> GetInstallationJobRecords(long appRegistrationId, Long jobId) {
        try {
            // A null or non-positive jobId means "every job of the registration". For example,
            // jobId 0 returns the full history, while jobId 5 returns only rows of job 5.
            if (jobId != null && jobId > 0) {
                return SumoProgram.getInstance().getDaoSession().getInstallationHistoryTableDao().queryBuilder()
                        .where(InstallationHistoryTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                                InstallationHistoryTableDao.Properties.JobId.eq(jobId))
                        .orderDesc(InstallationHistoryTableDao.Properties.JobId)
                        .list();
            } else {
                return SumoProgram.getInstance().getDaoSession().getInstallationHistoryTableDao().queryBuilder()
                        .where(InstallationHistoryTableDao.Properties.AppRegistrationId.eq(appRegistrationId))
                        .orderDesc(InstallationHistoryTableDao.Properties.JobId)
                        .list();
            }
        } catch (Exception e) {
            // Exceptions from either branch are printed and turned into null.
            e.printStackTrace();
            return null;
        }
    }

    public static InstallerConsumerInfoTable GetInstallerConsumerByMeterNumber(long appRegistrationId, String meterNo) {
        // Registration and meter number together are expected to identify one row. There is no
        // try/catch, so failures from unique() reach the caller.
        return SumoProgram.getInstance().getDaoSession().getInstallerConsumerInfoTableDao().queryBuilder()
                .where(InstallerConsumerInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId), InstallerConsumerInfoTableDao.Properties.MeterNo.eq(meterNo))
                .unique();
    }

    public static List<TokenInfoTable> GetInstallerConsumerLatestReIssueVendList(long appRegistrationID, String meterNumber, ApiEnums.SupplyType supplyType) {
        // Only reissue-sourced tokens match. Sorting by transaction number and then issue date,
        // both descending, with limit(1) leaves at most the single latest reissue. Unlike
        // GetInstallerReIssueVendList, rows marked for deletion are not excluded.
        return SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao()
                .queryBuilder()
                .where(TokenInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationID), TokenInfoTableDao.Properties.MeterSerialNo.eq(meterNumber), TokenInfoTableDao.Properties.SupplyType.eq(supplyType.getValue()), TokenInfoTableDao.Properties.TokenSource.eq(Enums.TokenSource.Reissue.getValue()))
                .orderDesc(TokenInfoTableDao.Properties.TransactionNumber).orderDesc(TokenInfoTableDao.Properties.TokenIssueDate)
                .limit(1)
                .list();
    }

    public static List<InstallerMeterReadingTable> GetInstallerMeterReadingsByLocalId(long appRegistrationId, long localId) {
        try {
            // This overload ignores the reading type and returns every reading of the local
            // consumer, latest ReadingDate first.
            return SumoProgram.getInstance().getDaoSession()
                    .getInstallerMeterReadingTableDao()
                    .queryBuilder()
                    .where(InstallerMeterReadingTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                            InstallerMeterReadingTableDao.Properties.LocalId.eq(localId))
                    .orderDesc(InstallerMeterReadingTableDao.Properties.ReadingDate)
                    .build()
                    .list();
        } catch (Exception e) {
            // Failures are logged through Timber under the method name, then null is returned.
            Timber.e(e, "GetInstallerMeterReadingsByLocalId");
            return null;
        }
    }

    public static List<InstallerMeterReadingTable> GetInstallerMeterReadingsByLocalId(long appRegistrationId, long localId, Enums.MeterReadingType readingType) {
        try {
            // ReadingType is matched against readingType.toString(), so stored values must equal
            // the enum constant's string form. A null readingType throws inside the try and ends
            // as logged null.
            return SumoProgram.getInstance().getDaoSession()
                    .getInstallerMeterReadingTableDao()
                    .queryBuilder()
                    .where(InstallerMeterReadingTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                            InstallerMeterReadingTableDao.Properties.LocalId.eq(localId),
                            InstallerMeterReadingTableDao.Properties.ReadingType.eq(readingType.toString()))
                    .orderDesc(InstallerMeterReadingTableDao.Properties.ReadingDate)
                    .build()
                    .list();
        } catch (Exception e) {
            Timber.e(e, "GetInstallerMeterReadingsByLocalId");
            return null;
        }
    }

    public static List<TokenInfoTable> GetInstallerPendingVendListByLocalId(long appRegistrationId, Long localId, String meterSerialNo) {
        // A token is pending when its status is none of the two literal messages or the three
        // bitmask names, its token string is not "--NA--", and it is not marked for deletion.
        // Results run oldest transaction number first, then oldest issue date, the reverse of the
        // reissue queries.
        return SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao()
                .queryBuilder()
                .where(TokenInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId), TokenInfoTableDao.Properties.MeterSerialNo.eq(meterSerialNo), TokenInfoTableDao.Properties.LocalId.eq(localId), TokenInfoTableDao.Properties.Status.notIn("Token(s) accepted.",
                                "Token(s) rejected due to duplicate token.",
                                TokenTransferBitMask.Transaction_Successful.toString(),
                                TokenTransferBitMask.Duplicate_Transaction_Engineering.toString(),
                                TokenTransferBitMask.Duplicate_Transaction_Non_Engineering.toString()), TokenInfoTableDao.Properties.TokenString.notEq("--NA--"), TokenInfoTableDao.Properties.MarkedToBeDeleted.eq(false))
                .orderAsc(TokenInfoTableDao.Properties.TransactionNumber).orderAsc(TokenInfoTableDao.Properties.TokenIssueDate)
                .list();
    }

    public static List<TokenInfoTable> GetInstallerReIssueVendList(long appRegistrationID, String meterNumber, ApiEnums.SupplyType supplyType) {
        // Despite the name, every token source matches here; only deleted-marked rows are dropped.
        // All rows are returned, newest transaction first, with no limit.
        return SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao()
                .queryBuilder()
                .where(TokenInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationID), TokenInfoTableDao.Properties.MeterSerialNo.eq(meterNumber), TokenInfoTableDao.Properties.SupplyType.eq(supplyType.getValue()), TokenInfoTableDao.Properties.MarkedToBeDeleted.eq(false))
                .orderDesc(TokenInfoTableDao.Properties.TransactionNumber).orderDesc(TokenInfoTableDao.Properties.TokenIssueDate)
                .list();
    }

    /**
     * Reads every installer row regardless of activeAppRegistrationId; the ID only decides which
     * DTO is flagged as default. Returns null when the installer table is empty.
     */
    private static AppUserDTO GetInstallerSession(long activeAppRegistrationId) {
        List<InstallerInfoTable> installerInfoList = SumoProgram.getInstance().getDaoSession().getInstallerInfoTableDao().queryBuilder().build().list();
        if (installerInfoList != null && installerInfoList.size() > 0) {
            AppUserDTO appUserDTO;
            // One Encryption instance decrypts every stored field across all rows.
            Encryption encryption = new Encryption();
            appUserDTO = new AppUserDTO();
            appUserDTO.appUserType = Enums.AppUserType.Installer;
            appUserDTO.installerAppDTOList = new ArrayList<InstallerAppDTO>();

            appUserDTO.baseUrlHashTable = new Hashtable<>();
            // The top-level phone number and country code come from the first row only, even when
            // several registrations exist.
            appUserDTO.phoneNo = encryption.decrypt(installerInfoList.get(0).getPhoneNo());
            appUserDTO.countryCode = encryption.decrypt(installerInfoList.get(0).getCountryCode());
            for (InstallerInfoTable installerInfoTable : installerInfoList) {
                InstallerAppDTO installerAppDTO = new InstallerAppDTO();
                installerAppDTO.appRegistrationId = installerInfoTable.getAppRegistrationId();
                installerAppDTO.appRequestId = installerInfoTable.getAppRequestId();
                installerAppDTO.apiUrl = encryption.decrypt(installerInfoTable.getApiUrl());
                installerAppDTO.installerName = Utils.capitalizeFirstLetterOfEachWord(encryption.decrypt(installerInfoTable.getInstallerName()));
                installerAppDTO.phoneNo = encryption.decrypt(installerInfoTable.getPhoneNo());
                // The masked display number is derived from the already decrypted phone number.
                installerAppDTO.displayPhoneNo = Utils.maskPhoneNumber(installerAppDTO.phoneNo);
                installerAppDTO.supplierName = Utils.capitalizeFirstLetterOfEachWord(encryption.decrypt(installerInfoTable.getSupplierName()));
                installerAppDTO.highCurrencySymbol = encryption.decrypt(installerInfoTable.getHighCurrencySymbol());
                installerAppDTO.highCurrencyDescription = encryption.decrypt(installerInfoTable.getHighCurrencyDescription());
                installerAppDTO.lowCurrencySymbol = encryption.decrypt(installerInfoTable.getLowCurrencySymbol());
                installerAppDTO.lowCurrencyDescription = encryption.decrypt(installerInfoTable.getLowCurrencyDescription());
                installerAppDTO.userId = encryption.decrypt(installerInfoTable.getUserID());
                installerAppDTO.crypticSessionPassword = encryption.decrypt(installerInfoTable.getSession());
                installerAppDTO.menuCsv = encryption.decrypt(installerInfoTable.getMenuString());
                // The logo bytes are taken as stored, without decryption, unlike the text fields.
                installerAppDTO.logoBytes = installerInfoTable.getImageData();
                // valueOf throws when the stored string matches no SupportedSupply constant or is
                // null. Nothing here catches that, so one bad row aborts the whole session build.
                installerAppDTO.supportedSupply = ApiEnums.SupportedSupply.valueOf(installerInfoTable.getSupportedSupplyType());
                installerAppDTO.currencyMultiplier = encryption.decrypt(installerInfoTable.getCurrencyMultiplier());

                installerAppDTO.electricityKNoCaption = encryption.decrypt(installerInfoTable.getElectricityCaption());
                installerAppDTO.gasKNoCaption = encryption.decrypt(installerInfoTable.getGasCaption());
                installerAppDTO.heatKNoCaption = encryption.decrypt(installerInfoTable.getHeatCaption());

                installerAppDTO.supplierDateFormat = encryption.decrypt(installerInfoTable.getSupplierDateFormat());
                installerAppDTO.supplierDateTimeFormat = encryption.decrypt(installerInfoTable.getSupplierDateTimeFormat());
                installerAppDTO.supplierHelpLineNo = encryption.decrypt(installerInfoTable.getSupplierHelplineNo());
                installerAppDTO.supplierSupportEmail = encryption.decrypt(installerInfoTable.getSupplierSupportEmail());

                installerAppDTO.supplierShortCode = encryption.decrypt(installerInfoTable.getSupplierSortCode());

                // Currency mode info is optional; when no row exists, supplierCurrencyInfoDTO
                // keeps its default value.
                SupplierCurrencyModeInfoTable supplierCurrencyInfoTable = DBHelper.GetSupplierCurrencyInfo(installerInfoTable.getAppRegistrationId());
                if (supplierCurrencyInfoTable != null) {
                    installerAppDTO.supplierCurrencyInfoDTO = AppController.GetSupplierCurrencyInfoDTO(supplierCurrencyInfoTable);
                }
                // Only the row whose registration equals the active ID is flagged. For example,
                // with rows for registrations 3 and 7 and active ID 7, only the second DTO gets
                // isDefault = true.
                if (installerInfoTable.getAppRegistrationId() == activeAppRegistrationId) {
                    installerAppDTO.isDefault = true;
                }
                installerAppDTO.lastStatusCheckDate = installerInfoTable.getLastCheckStatusDate();
                installerAppDTO.isAccountExpired = installerInfoTable.getIsAccountExpired();
                installerAppDTO.SupportedRefundPaymentModeCsv = installerInfoTable.getRefundPaymentModeCsv();
                appUserDTO.installerAppDTOList.add(installerAppDTO);
                // Hashtable rejects null values, so a decrypted API URL of null makes put throw
                // NullPointerException. A repeated registration ID overwrites the earlier URL.
                appUserDTO.baseUrlHashTable.put(installerAppDTO.appRegistrationId, installerAppDTO.apiUrl);
            }
            return appUserDTO;
        }
        return null;
    }

    public static InstallerConsumerInfoTable GetInstallerSpecificConsumer(long appRegistrationId, long localId) {
        // Registration plus local ID is expected to match at most one row for unique().
        return SumoProgram.getInstance().getDaoSession().getInstallerConsumerInfoTableDao().queryBuilder()
                .where(InstallerConsumerInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId), InstallerConsumerInfoTableDao.Properties.LocalId.eq(localId))
                .unique();
    }

    public static List<InstallerConsumerInfoTable> GetInstallerSpecificConsumers(long appRegistrationId) {
        // Returns every installer consumer of the registration in ascending service point order.
        return SumoProgram.getInstance().getDaoSession().getInstallerConsumerInfoTableDao().queryBuilder()
                .where(InstallerConsumerInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId))
                .orderAsc(InstallerConsumerInfoTableDao.Properties.ServicePointNumber)
                .list();
    }

    public static List<InstallerConsumerInfoTable> GetInstallerSpecificConsumers(long appRegistrationId, String meterNo, String servicePointNo, ApiEnums.SupplyType supplyType, Enums.InstallerConsumerSearchBy searchBy) {
        // searchBy chooses which arguments filter the query; arguments the chosen case does not
        // use are ignored. A null searchBy throws NullPointerException at the switch.
        switch (searchBy) {
            case MeterNoAndServicePointNo:
                return SumoProgram.getInstance().getDaoSession().getInstallerConsumerInfoTableDao().queryBuilder()
                        .where(InstallerConsumerInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId), InstallerConsumerInfoTableDao.Properties.MeterNo.eq(meterNo), InstallerConsumerInfoTableDao.Properties.ServicePointNumber.eq(servicePointNo))
                        .list();


            case MeterNo:
                return SumoProgram.getInstance().getDaoSession().getInstallerConsumerInfoTableDao().queryBuilder()
                        .where(InstallerConsumerInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId), InstallerConsumerInfoTableDao.Properties.MeterNo.eq(meterNo))
                        .list();


            // supplyType is dereferenced only in this case, so a null supplyType fails only for
            // this search mode.
            case MeterNoAndSupplyType:
                return SumoProgram.getInstance().getDaoSession().getInstallerConsumerInfoTableDao().queryBuilder()
                        .where(InstallerConsumerInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId), InstallerConsumerInfoTableDao.Properties.MeterNo.eq(meterNo), InstallerConsumerInfoTableDao.Properties.SupplyType.eq(supplyType.getValue()))
                        .list();


            case ServicePointNumber:
                return SumoProgram.getInstance().getDaoSession().getInstallerConsumerInfoTableDao().queryBuilder()
                        .where(InstallerConsumerInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId), InstallerConsumerInfoTableDao.Properties.ServicePointNumber.eq(servicePointNo))
                        .list();


        }
        // Reached only for a search mode without a case above; callers then get null rather than
        // an empty list.
        return null;
    }

    public static MeterConnectionInfoTable GetLastConnectedMeterInformation(long activeAppRegistrationId) {
        // Expects at most one connection record per registration. unique() failures are not
        // caught.
        return SumoProgram.getInstance().getDaoSession().getMeterConnectionInfoTableDao().queryBuilder()
                .where(MeterConnectionInfoTableDao.Properties.AppRegistrationId.eq(activeAppRegistrationId))
                .build()
                .unique();
    }

    public static RechargeInfoTable GetLastSuccessfulRechargeLog(long activeAppRegistrationId) {
        try {
            // Only accepted transactions match. Descending TokenSentDateTime with limit(1) makes
            // unique() see the single newest accepted recharge.
            return SumoProgram.getInstance().getDaoSession().getRechargeInfoTableDao().queryBuilder()
                    .where(RechargeInfoTableDao.Properties.AppRegistrationID.eq(activeAppRegistrationId),
                            RechargeInfoTableDao.Properties.TransactionStatus.eq(Enums.TokenTransactionStatus.Accepted.getValue()))
                    .orderDesc(RechargeInfoTableDao.Properties.TokenSentDateTime)
                    .limit(1)
                    .unique();
        } catch (Exception e) {
            // Any failure is swallowed and becomes null, indistinguishable by type from the
            // query's own result.
            return null;
        }
    }

    public static List<GasMeterReadingTable> GetLastnMeterReading(long appRegistrationId, int numberOfReadings) {
        try {
            // numberOfReadings caps the rows returned, newest snapshot first; for example, 3
            // yields the three latest readings of the registration.
            return SumoProgram.getInstance().getDaoSession().getGasMeterReadingTableDao()
                    .queryBuilder()
                    .where(GasMeterReadingTableDao.Properties.AppRegistrationId.eq(appRegistrationId))
                    .orderDesc(GasMeterReadingTableDao.Properties.CurrentSnapshotTimestamp)
                    .limit(numberOfReadings)
                    .list();
        } catch (Exception e) {
            return null;
        }
    }

    public static List<MeterResetTokenInfoTable> GetLatestMeterResetTokenList(long appRegistrationId, long localId) {
        // A positive localId narrows the search to that consumer, while zero or below searches the
        // whole registration. Both branches sort by TransactionId and then IssueDate descending
        // with limit(1), so the list holds at most one token.
        return (localId > 0) ? SumoProgram.getInstance().getDaoSession().getMeterResetTokenInfoTableDao().queryBuilder()
                .where(MeterResetTokenInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                        MeterResetTokenInfoTableDao.Properties.LocalId.eq(localId))
                .orderDesc(MeterResetTokenInfoTableDao.Properties.TransactionId)
                .orderDesc(MeterResetTokenInfoTableDao.Properties.IssueDate)
                .limit(1)
                .list()
                : SumoProgram.getInstance().getDaoSession().getMeterResetTokenInfoTableDao().queryBuilder()
                .where(MeterResetTokenInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId))
                .orderDesc(MeterResetTokenInfoTableDao.Properties.TransactionId)
                .orderDesc(MeterResetTokenInfoTableDao.Properties.IssueDate)
                .limit(1)
                .list();
    }
}
