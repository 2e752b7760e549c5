package com.ixrinia.liberty.online.common;
import com.ixrinia.liberty.online.SumoProgram;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.InstallerAppDTO;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.TokenTransferBitMask;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.GasMeterHistoryTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.GasMeterHistoryTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.GasMeterReadingTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.GasMeterReadingTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.IHDMeterReadingTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.IHDMeterReadingTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.PaymentTransactionTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.PaymentTransactionTableDao;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallationHistoryTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallationHistoryTableDao;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerMeterReadingTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerMeterReadingTableDao;
import com.ixrinia.sahajdatabase.DBModel.MeterConnectionInfoTable;
import com.ixrinia.sahajdatabase.DBModel.MeterConnectionInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.MeterResetTokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.MeterResetTokenInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.RechargeInfoTable;
import com.ixrinia.sahajdatabase.DBModel.RechargeInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.RefundTokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.RefundTokenInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.RetainTokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.RetainTokenInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.SupplierCurrencyModeInfoTable;
import com.ixrinia.sahajdatabase.DBModel.TokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.TokenInfoTableDao;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import timber.log.Timber;

public class DBHelper {

    /**
     * Returns null, not an empty string, when the type is null, no row matches, or the type is
     * neither consumer nor installer. Only the first matching row is used if several share the
     * request id.
     */
    public static String GetEncryptedBleKeyByAppRequestId(long appRequestId, Enums.AppUserType type) {
        String tempBleKey = "";
        List<InstallerInfoTable> tempInstallerInfoList = null;
        List<InstallerConsumerInfoTable> tempInstallerConsumerInfoList = null;
        List<ConsumerInfoTable> tempConsumerInfoList = null;

        if (type != null) {

            switch (type){

                case RegisteredConsumer:
                case SecondaryConsumer:

                    tempConsumerInfoList = SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao()
                                .queryBuilder()
                                .where(ConsumerInfoTableDao.Properties.AppRequestId.eq(appRequestId))
                                .build().list();

                    if(tempConsumerInfoList != null){

                        if(tempConsumerInfoList.size() > 0){

                            tempBleKey = tempConsumerInfoList.get(0).getBleKey();
                            return  tempBleKey;
                        }
                    }

                    break;

                case Installer:

                    // Installer keys come back decrypted, while the consumer branch above returns
                    // the stored value as it is, so callers get different forms depending on the
                    // user type.
                    Encryption encryption = new Encryption();

                    tempInstallerInfoList = SumoProgram.getInstance().getDaoSession()
                            .getInstallerInfoTableDao()
                            .queryBuilder().where(InstallerInfoTableDao.Properties.AppRequestId.eq(appRequestId))
                            .build().list();

                    if(tempInstallerInfoList != null){

                        if(tempInstallerInfoList.size() > 0){


                            tempInstallerConsumerInfoList = SumoProgram.getInstance().getDaoSession()
                                    .getInstallerConsumerInfoTableDao()
                                    .queryBuilder().where(InstallerConsumerInfoTableDao.Properties.AppRegistrationId.eq(tempInstallerInfoList.get(0).getAppRequestId()))
                                    .build().list();

                            if(tempInstallerConsumerInfoList != null){

                                if(tempInstallerConsumerInfoList.size() > 0) {

                                    tempBleKey = encryption.decrypt(tempInstallerConsumerInfoList.get(0).getBleKey());
                                    return tempBleKey;
                                }
                            }
                        }
                    }

                    break;
            }
        }

        return null;
    }

    /**
     * Newest history index first. A null result means the query threw; a query that finds nothing
     * gives an empty list.
     */
    public static List<GasMeterHistoryTable> GetGasHistoricalSnapshots(final long appRegistrationId){

        try {

            List<GasMeterHistoryTable> tempList;

            tempList = SumoProgram.getInstance().getDaoSession()
                    .getGasMeterHistoryTableDao()
                    .queryBuilder()
                    .where(GasMeterHistoryTableDao.Properties.AppRegistrationId.eq(appRegistrationId))
                    .orderDesc(GasMeterHistoryTableDao.Properties.HistoryIndex)
                    .list();

            if(tempList == null){

                return null;
            }

            return tempList;

        }catch (Exception e){

            return null;
        }

    }

    public static List<GasMeterReadingTable> GetGasMeterUnSyncedCurrentSnapshotReadings(final long appRegistrationId){

        try {

            List<GasMeterReadingTable> currentReading = null;

            currentReading = SumoProgram.getInstance().getDaoSession().getGasMeterReadingTableDao()
                    .queryBuilder()
                    .where(GasMeterReadingTableDao.Properties.AppRegistrationId.eq(appRegistrationId),GasMeterReadingTableDao.Properties.IsCurrentSnapshotSynced.notEq(true))
                    .orderDesc(GasMeterReadingTableDao.Properties.CurrentSnapshotTimestamp)
                    .list();

            if(currentReading == null){

                return null;
            }

            return currentReading;

        }catch (Exception e){

            return null;
        }

    }

    /**
     * unique() throws when more than one row matches. That exception is caught here, so duplicates
     * come back as null, the same as no row at all.
     */
    public static IHDMeterReadingTable GetIHDMeterReadingsByAppRegistrationId(final long appRegistrationId){

        try {

            IHDMeterReadingTable meterReading = SumoProgram.getInstance().getDaoSession().getIHDMeterReadingTableDao()
                    .queryBuilder()
                    .where(IHDMeterReadingTableDao.Properties.AppRegistrationId.eq(appRegistrationId))
                    .unique();

            if(meterReading == null){

                return null;
            }

            return meterReading;

        }catch (Exception e){

            e.printStackTrace();
            return null;
        }
    }

    /**
     * Scoped to the registration returned by GetActiveAppRegistrationID. Any status other than the
     * API success code counts as incomplete, so failed and pending rows both appear. Exceptions
     * are not caught.
     */
    public static List<PaymentTransactionTable> GetIncompletePaymentTransactionHistory(){

        List<PaymentTransactionTable> historyList = null;

        final long appRegistrationId = DBHelper.GetActiveAppRegistrationID();

        historyList = SumoProgram.getInstance().getDaoSession().getPaymentTransactionTableDao()
                .queryBuilder()
                .where(PaymentTransactionTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                        PaymentTransactionTableDao.Properties.Status.notEq(ApiEnums.ReturnCodes.Success.getValue()))
                        .orderDesc(PaymentTransactionTableDao.Properties.MerchantTransId)
                        .build().list();

        return historyList;
    }

    /**
     * Unlike the reading lookup above, this unique() call is not guarded. Two incomplete rows with
     * the same merchant id throw to the caller. No match returns null.
     */
    public static PaymentTransactionTable GetIncompletePaymentTransactionHistoryByMerchantId(String merchantTransId){

        final PaymentTransactionTable incompleteTransactionDetails = SumoProgram.getInstance()
                .getDaoSession()
                .getPaymentTransactionTableDao()
                .queryBuilder()
                .where(PaymentTransactionTableDao.Properties.MerchantTransId.eq(merchantTransId),PaymentTransactionTableDao.Properties.Status.notEq(ApiEnums.ReturnCodes.Success.getValue()))
                .build().unique();

        return incompleteTransactionDetails;
    }

    /**
     * Service point and meter number must both match exactly, along with the registration. Highest
     * job id first. Null means the query failed; an empty list means no match.
     */
    public static List<InstallationHistoryTable> GetInstallationJobRecordByServicePointAndMeterNo(long appRegistrationId , String servicePoint , String meterSerialNumber){

        try {

            List<InstallationHistoryTable> installationHistoryTables =  SumoProgram.getInstance().getDaoSession()
                    .getInstallationHistoryTableDao()
                    .queryBuilder()
                    .where(InstallationHistoryTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                            InstallationHistoryTableDao.Properties.ServicePointNo.eq(servicePoint),
                    InstallationHistoryTableDao.Properties.MeterNo.eq(meterSerialNumber))
                    .orderDesc(InstallationHistoryTableDao.Properties.JobId)
                    .list();
            return installationHistoryTables;

        }catch (Exception e){

            e.printStackTrace();
            return  null;
        }
    }

    public static List<InstallationHistoryTable> GetInstallationJobRecords(long appRegistrationId , Long jobId){

        try {

            List<InstallationHistoryTable> installationHistoryTables = null;

            // A null, zero or negative job id returns every job for the registration instead of
            // one job.
            if(jobId != null && jobId > 0){

                installationHistoryTables = SumoProgram.getInstance().getDaoSession()
                        .getInstallationHistoryTableDao()
                        .queryBuilder()
                        .where(InstallationHistoryTableDao.Properties.AppRegistrationId.eq(appRegistrationId),InstallationHistoryTableDao.Properties.JobId.eq(jobId))
                        .orderDesc(InstallationHistoryTableDao.Properties.JobId)
                        .list();
            }
            else {

                installationHistoryTables = SumoProgram.getInstance().getDaoSession()
                        .getInstallationHistoryTableDao()
                        .queryBuilder()
                        .where(InstallationHistoryTableDao.Properties.AppRegistrationId.eq(appRegistrationId))
                        .orderDesc(InstallationHistoryTableDao.Properties.JobId)
                        .list();
            }

            return installationHistoryTables;

        }catch (Exception e){

            e.printStackTrace();
            return  null;
        }
    }


    /**
     * Uncaught unique(): a job id shared by two rows throws, and no match gives null.
     */
    public static InstallationHistoryTable GetInstallationRecord(Long jobId){

        InstallationHistoryTable installationRecord = SumoProgram.getInstance().getDaoSession()
                .getInstallationHistoryTableDao()
                .queryBuilder()
                .where(InstallationHistoryTableDao.Properties.JobId.eq(jobId)).unique();

        if(installationRecord != null){

            return installationRecord;
        }

       return null;
    }

    public static InstallerConsumerInfoTable GetInstallerConsumerByMeterNumber(long appRegistrationId,String meterNumber) {

        InstallerConsumerInfoTable installerConsumerInfoTable = SumoProgram.getInstance().getDaoSession()
                .getInstallerConsumerInfoTableDao()
                .queryBuilder()
                .where(InstallerConsumerInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId), InstallerConsumerInfoTableDao.Properties.MeterNo.eq(meterNumber))
                .unique();

        return installerConsumerInfoTable;
    }

    /**
     * Returns a list of zero or one element: the reissued token with the highest transaction
     * number, and the latest issue date on a tie. Rows marked for deletion are not filtered out
     * here.
     */
    public static List<TokenInfoTable> GetInstallerConsumerLatestReIssueVendList(long appRegistrationId, String meterSerialNumber, ApiEnums.SupplyType supplyType){

        List<TokenInfoTable> tokenInfoTableList = SumoProgram.getInstance().getDaoSession()
                .getTokenInfoTableDao()
                .queryBuilder()
                .where(TokenInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                        TokenInfoTableDao.Properties.MeterSerialNo.eq(meterSerialNumber),
                        TokenInfoTableDao.Properties.SupplyType.eq(supplyType.getValue()) ,TokenInfoTableDao.Properties.TokenSource.eq(Enums.TokenSource.Reissue.getValue()))
                .orderDesc(TokenInfoTableDao.Properties.TransactionNumber)
                .orderDesc(TokenInfoTableDao.Properties.TokenIssueDate)
                .limit(1)
                .list();

        return tokenInfoTableList;
    }



    /**
     * Newest reading date first. Failures are logged and return null rather than an empty list.
     */
    public static List<InstallerMeterReadingTable> GetInstallerMeterReadingsByLocalId(long appRegistrationId, long localId) {

        List<InstallerMeterReadingTable> installerMeterReadingTables = null;

        try {

           installerMeterReadingTables = SumoProgram.getInstance().getDaoSession()
                    .getInstallerMeterReadingTableDao()
                    .queryBuilder()
                    .where(InstallerMeterReadingTableDao.Properties.AppRegistrationId.eq(appRegistrationId), InstallerMeterReadingTableDao.Properties.LocalId.eq(localId))
                    .orderDesc(InstallerMeterReadingTableDao.Properties.ReadingDate)
                    .build().list();

            return installerMeterReadingTables;

        } catch (Exception e) {

            Timber.e(e,"GetInstallerMeterReadingsByLocalId");
            return null;
        }
    }

    /**
     * The readingId argument is matched against the LocalId column. Results run oldest transaction
     * number first, with ties broken by the earlier issue date.
     */
    public static List<TokenInfoTable> GetInstallerPendingVendListByLocalId(long appRegistrationId, Long readingId, String meterSerialNumber){

        List<TokenInfoTable> tokenInfoTableList = null;

            tokenInfoTableList = SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao()
                    .queryBuilder()
                    .where(TokenInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                            TokenInfoTableDao.Properties.MeterSerialNo.eq(meterSerialNumber),
                            TokenInfoTableDao.Properties.LocalId.eq(readingId),
                            TokenInfoTableDao.Properties.Status.notIn("Token(s) accepted.","Token(s) rejected due to duplicate token.",
                                    TokenTransferBitMask.Transaction_Successful.toString(),
                                    TokenTransferBitMask.Duplicate_Transaction_Engineering.toString(),
                                    TokenTransferBitMask.Duplicate_Transaction_Non_Engineering.toString()),
                            TokenInfoTableDao.Properties.TokenString.notEq("--NA--"),
                            TokenInfoTableDao.Properties.MarkedToBeDeleted.eq(false))
                    .orderAsc(TokenInfoTableDao.Properties.TransactionNumber)
                    .orderAsc(TokenInfoTableDao.Properties.TokenIssueDate)
                    .list();


        return tokenInfoTableList;
    }


    /**
     * Unlike the latest-reissue query, every token source is included and deleted-marked rows are
     * excluded. Ordering matches: highest transaction number first.
     */
    public static List<TokenInfoTable> GetInstallerReIssueVendList(long appRegistrationId, String meterSerialNumber , ApiEnums.SupplyType supplyType){

        List<TokenInfoTable> tokenInfoTableList = SumoProgram.getInstance().getDaoSession()
                .getTokenInfoTableDao()
                .queryBuilder()
                .where(TokenInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                        TokenInfoTableDao.Properties.MeterSerialNo.eq(meterSerialNumber),
                        TokenInfoTableDao.Properties.SupplyType.eq(supplyType.getValue()),TokenInfoTableDao.Properties.MarkedToBeDeleted.eq(false))
                        .orderDesc(TokenInfoTableDao.Properties.TransactionNumber)
                .orderDesc(TokenInfoTableDao.Properties.TokenIssueDate).list();

        return tokenInfoTableList;

    }

    /**
     * Reads every installer row with no filter, one per registration, and returns null when the
     * table is empty. The shared phone number and country code come from the first row only.
     */
    private static AppUserDTO GetInstallerSession(long currentAppRegistrationId){

        AppUserDTO appUserDTO = null;
        List<InstallerInfoTable> installerInfoTable = SumoProgram.getInstance()
                .getDaoSession().getInstallerInfoTableDao()
                .queryBuilder().build().list();

        if (installerInfoTable != null) {

            if (installerInfoTable.size() > 0) {

                Encryption encryption = new Encryption();
                appUserDTO = new AppUserDTO();
                appUserDTO.appUserType = Enums.AppUserType.Installer;
                appUserDTO.installerAppDTOList = new ArrayList<>();
                // Hashtable rejects null keys and values, so a row whose API URL decrypts to null
                // makes the put below throw. That aborts the whole session build.
                appUserDTO.baseUrlHashTable = new Hashtable<Long, String>();
                appUserDTO.phoneNo = encryption.decrypt(installerInfoTable.get(0).getPhoneNo());
                appUserDTO.countryCode = encryption.decrypt(installerInfoTable.get(0).getCountryCode());

                for(InstallerInfoTable installerInfo : installerInfoTable){

                    InstallerAppDTO installerAppDTO = new InstallerAppDTO();
                    installerAppDTO.appRegistrationId = installerInfo.getAppRegistrationId();
                    installerAppDTO.appRequestId = installerInfo.getAppRequestId();
                    installerAppDTO.apiUrl = encryption.decrypt(installerInfo.getApiUrl());
                    installerAppDTO.installerName = Utils.capitalizeFirstLetterOfEachWord(encryption.decrypt(installerInfo.getInstallerName())) ;
                    installerAppDTO.phoneNo = encryption.decrypt(installerInfo.getPhoneNo());
                    installerAppDTO.displayPhoneNo = Utils.maskPhoneNumber(installerAppDTO.phoneNo);
                    installerAppDTO.supplierName = Utils.capitalizeFirstLetterOfEachWord(encryption.decrypt(installerInfo.getSupplierName()));
                    installerAppDTO.highCurrencySymbol = encryption.decrypt(installerInfo.getHighCurrencySymbol());
                    installerAppDTO.highCurrencyDescription = encryption.decrypt(installerInfo.getHighCurrencyDescription());
                    installerAppDTO.lowCurrencySymbol = encryption.decrypt(installerInfo.getLowCurrencySymbol());
                    installerAppDTO.lowCurrencyDescription = encryption.decrypt(installerInfo.getLowCurrencyDescription());
                    installerAppDTO.userId = encryption.decrypt(installerInfo.getUserID());
                    installerAppDTO.crypticSessionPassword = encryption.decrypt(installerInfo.getSession());
                    installerAppDTO.menuCsv = encryption.decrypt(installerInfo.getMenuString());
                    installerAppDTO.logoBytes = installerInfo.getImageData();
                    // Enum.valueOf throws if the stored text is null or is not exactly a constant
                    // name. Nothing here catches it, so one bad row fails the whole session.
                    installerAppDTO.supportedSupply = ApiEnums.SupportedSupply.valueOf(installerInfo.getSupportedSupplyType());
                    installerAppDTO.currencyMultiplier = encryption.decrypt(installerInfo.getCurrencyMultiplier());
                    installerAppDTO.electricityKNoCaption = encryption.decrypt(installerInfo.getElectricityCaption());
                    installerAppDTO.gasKNoCaption = encryption.decrypt(installerInfo.getGasCaption());
                    installerAppDTO.heatKNoCaption = encryption.decrypt(installerInfo.getHeatCaption());
                    installerAppDTO.supplierDateFormat = encryption.decrypt(installerInfo.getSupplierDateFormat());
                    installerAppDTO.supplierDateTimeFormat = encryption.decrypt(installerInfo.getSupplierDateTimeFormat());
                    installerAppDTO.supplierHelpLineNo = encryption.decrypt(installerInfo.getSupplierHelplineNo());
                    installerAppDTO.supplierSupportEmail = encryption.decrypt(installerInfo.getSupplierSupportEmail());
                    installerAppDTO.supplierShortCode = encryption.decrypt(installerInfo.getSupplierSortCode());
                    // The currency DTO stays unset when the registration has no supplier currency
                    // row.
                    SupplierCurrencyModeInfoTable supplierCurrencyModeInfoTable = GetSupplierCurrencyInfo(installerInfo.getAppRegistrationId());
                    if(supplierCurrencyModeInfoTable != null){

                        installerAppDTO.supplierCurrencyInfoDTO = AppController.GetSupplierCurrencyInfoDTO(supplierCurrencyModeInfoTable);
                    }

                    // Rows that don't match keep the DTO's default flag, so at most the current
                    // registration is marked default. If no row matches the given id, none is.
                    if(installerInfo.getAppRegistrationId() == currentAppRegistrationId){
                        installerAppDTO.isDefault = true;
                    }

                    installerAppDTO.lastStatusCheckDate = installerInfo.getLastCheckStatusDate();
                    installerAppDTO.isAccountExpired = installerInfo.getIsAccountExpired();
                    installerAppDTO.SupportedRefundPaymentModeCsv = installerInfo.getRefundPaymentModeCsv();
                    appUserDTO.installerAppDTOList.add(installerAppDTO);
                    appUserDTO.baseUrlHashTable.put(installerAppDTO.appRegistrationId, installerAppDTO.apiUrl);
                }
            }
        }

        return appUserDTO;

    }




    /**
     * Local ids are expected to be unique within a registration. A duplicate makes unique() throw,
     * which is not caught here.
     */
    public static InstallerConsumerInfoTable GetInstallerSpecificConsumer(long appRegistrationId,long localId) {

        InstallerConsumerInfoTable installerConsumerInfoTable = SumoProgram.getInstance().getDaoSession()
                .getInstallerConsumerInfoTableDao()
                .queryBuilder()
                .where(InstallerConsumerInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId), InstallerConsumerInfoTableDao.Properties.LocalId.eq(localId))
                .unique();

        return installerConsumerInfoTable;
    }

    /**
     * Sorted by service point number ascending for display order. Returns an empty list when the
     * registration has no consumers.
     */
    public static List<InstallerConsumerInfoTable> GetInstallerSpecificConsumers(long appRegistrationId) {

        List<InstallerConsumerInfoTable> installerConsumerInfoTableList;
        installerConsumerInfoTableList = SumoProgram.getInstance().getDaoSession()
                .getInstallerConsumerInfoTableDao()
                .queryBuilder()
                .where(InstallerConsumerInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId))
                .orderAsc(InstallerConsumerInfoTableDao.Properties.ServicePointNumber)
                .list();

        return installerConsumerInfoTableList;
    }

    /**
     * Expects at most one connection row per registration. A second row makes unique() throw to
     * the caller.
     */
    public static MeterConnectionInfoTable GetLastConnectedMeterInformation(final long appRegistrationId) {

        MeterConnectionInfoTable meterConnectionInfoTable = SumoProgram.getInstance().getDaoSession()
                .getMeterConnectionInfoTableDao().queryBuilder()
                .where(MeterConnectionInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId))
                .build().unique();

        return meterConnectionInfoTable;

    }

    public static RechargeInfoTable GetLastSuccessfulRechargeLog(final long appServerRegistrationId) {

        RechargeInfoTable rechargeInfoTable = null;

        try {

            // With limit(1) at most one row reaches unique(), so duplicates cannot make it throw.
            // Only the newest accepted recharge by sent time is returned.
            rechargeInfoTable = SumoProgram.getInstance().getDaoSession().getRechargeInfoTableDao()
                    .queryBuilder()
                    .where(RechargeInfoTableDao.Properties.AppRegistrationID.eq(appServerRegistrationId), RechargeInfoTableDao.Properties.TransactionStatus.eq(Enums.TokenTransactionStatus.Accepted.getValue()))
                    .orderDesc(RechargeInfoTableDao.Properties.TokenSentDateTime)
                    .limit(1)
                    .unique();

            return rechargeInfoTable;

        } catch (Exception e) {

            return null;
        }
    }


    public static List<TokenInfoTable> GetLastSuccessfulTokenSentLog(final long appRegistrationId, String meterSerialNumber) {

        // Only the literal text status counts as accepted here, not the bitmask success value.
        // Zero-amount rows are skipped as well. All matches are returned, newest issue date first.
        List<TokenInfoTable> listTemp = SumoProgram.getInstance().getDaoSession()
                .getTokenInfoTableDao().queryBuilder()
                .where(TokenInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                        TokenInfoTableDao.Properties.MeterSerialNo.eq(meterSerialNumber),
                        TokenInfoTableDao.Properties.Status.eq("Token(s) accepted."),
                        TokenInfoTableDao.Properties.TokenString.notEq("--NA--"),TokenInfoTableDao.Properties.Amount.notEq(0))
                .orderDesc(TokenInfoTableDao.Properties.TokenIssueDate)
                .list();

        return listTemp;
    }

    /**
     * count caps the number of rows, newest snapshot first. Any exception is swallowed and gives
     * null.
     */
    public static List<GasMeterReadingTable> GetLastnMeterReading(final long appRegistrationId , int count){

        try {

            List<GasMeterReadingTable> currentReading = null;

            currentReading = SumoProgram.getInstance().getDaoSession().getGasMeterReadingTableDao()
                    .queryBuilder()
                    .where(GasMeterReadingTableDao.Properties.AppRegistrationId.eq(appRegistrationId))
                    .orderDesc(GasMeterReadingTableDao.Properties.CurrentSnapshotTimestamp)
                    .limit(count)
                    .list();

            if(currentReading == null){

                return null;
            }

            return currentReading;

        }catch (Exception e){

            return null;
        }

    }

    public static List<MeterResetTokenInfoTable> GetLatestMeterResetTokenList(long appRegistrationId, long selectedLocalId){

        List<MeterResetTokenInfoTable> meterResetTokenInfoTables = null;

        // A local id of zero or below drops the consumer filter and picks the latest reset token
        // across the whole registration.
        if(selectedLocalId > 0){

            meterResetTokenInfoTables =   SumoProgram.getInstance().getDaoSession()
                    .getMeterResetTokenInfoTableDao()
                    .queryBuilder()
                    .where(MeterResetTokenInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId),MeterResetTokenInfoTableDao.Properties.LocalId.eq(selectedLocalId))
                    .orderDesc(MeterResetTokenInfoTableDao.Properties.TransactionId)
                    .orderDesc(MeterResetTokenInfoTableDao.Properties.IssueDate)
                    .limit(1)
                    .list();
        }
        else {

            meterResetTokenInfoTables =   SumoProgram.getInstance().getDaoSession()
                    .getMeterResetTokenInfoTableDao()
                    .queryBuilder()
                    .where(MeterResetTokenInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId))
                    .orderDesc(MeterResetTokenInfoTableDao.Properties.TransactionId)
                    .orderDesc(MeterResetTokenInfoTableDao.Properties.IssueDate)
                    .limit(1)
                    .list();
        }


        return meterResetTokenInfoTables;
    }



    /**
     * Zero or one element, chosen by highest transaction id, then by latest refund issue date.
     */
    public static List<RefundTokenInfoTable> GetLatestRefundTokenList(long appRegistrationId, String meterSerialNo, ApiEnums.SupplyType supplyType){

        List<RefundTokenInfoTable> refundTokenInfoTables =   SumoProgram.getInstance().getDaoSession()
                .getRefundTokenInfoTableDao()
                .queryBuilder()
                .where(RefundTokenInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId),RefundTokenInfoTableDao.Properties.MeterNo.eq(meterSerialNo),RefundTokenInfoTableDao.Properties.SupplyType.eq(supplyType.getValue()))
                .orderDesc(RefundTokenInfoTableDao.Properties.TransactionId)
                .orderDesc(RefundTokenInfoTableDao.Properties.RefundIssueDate)
                .limit(1)
                .list();

        return refundTokenInfoTables;
    }

    /**
     * Zero or one element, chosen by highest transaction id, then by latest issue date. supplyType
     * must be non-null.
     */
    public static List<RetainTokenInfoTable> GetLatestRetainVendList(long currentAppRegistrationId,String meterSerialNumber, ApiEnums.SupplyType supplyType) {

        List<RetainTokenInfoTable> retainTokenInfoTableList = SumoProgram.getInstance().getDaoSession()
                .getRetainTokenInfoTableDao()
                .queryBuilder()
                .where(RetainTokenInfoTableDao.Properties.AppRegistrationId.eq(currentAppRegistrationId),
                        RetainTokenInfoTableDao.Properties.MeterNo.eq(meterSerialNumber),
                        RetainTokenInfoTableDao.Properties.SupplyType.eq(supplyType.getValue()))
                .orderDesc(RetainTokenInfoTableDao.Properties.TransactionId)
                .orderDesc(RetainTokenInfoTableDao.Properties.IssueDate)
                .limit(1)
                .list();



        return retainTokenInfoTableList;
    }


}
