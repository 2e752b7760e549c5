/*
 * Writes server-supplied app data and later status changes into the local database through the DAO
 * session from SumoProgram.getInstance(). UpdateConsumer and UpdateInstaller start from the stored
 * row for a registration id and overwrite it from a MobileAppData payload, mostly as encrypted
 * strings. They stamp a check date and save with insertOrReplace followed by ResetAppUser. The
 * remaining methods look up one row by a key (registration id, transaction number or merchant
 * transaction id), change a few columns and call update. Error handling differs per method: some
 * log through Timber, some print the stack trace, and some let exceptions reach the caller.
 */
package com.telrarex.liberty.online.common;

import com.google.common.base.Joiner;
import com.google.gson.Gson;
import com.telrarex.liberty.online.SumoProgram;
import com.telrarex.liberty.online.controller.AppController;
import com.telrarex.liberty.online.utils.Utils;
import com.telrarex.liberty.online.webAPI.dto.MobileAppData;
import com.telrarex.liberty.online.webAPI.dto.NumericParameter;
import com.telrarex.liberty.online.webAPI.enums.ApiEnums;
import com.telrarex.sahajdatabase.DBModel.Consumer.ConsumerInfoTable;
import com.telrarex.sahajdatabase.DBModel.Consumer.ConsumerInfoTableDao;
import com.telrarex.sahajdatabase.DBModel.Consumer.GasMeterReadingTable;
import com.telrarex.sahajdatabase.DBModel.Consumer.NumericParamInfoTable;
import com.telrarex.sahajdatabase.DBModel.Consumer.PaymentTransactionTable;
import com.telrarex.sahajdatabase.DBModel.Consumer.PaymentTransactionTableDao;
import com.telrarex.sahajdatabase.DBModel.Installer.InstallationHistoryTable;
import com.telrarex.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;
import com.telrarex.sahajdatabase.DBModel.Installer.InstallerInfoTable;
import com.telrarex.sahajdatabase.DBModel.Installer.InstallerInfoTableDao;
import com.telrarex.sahajdatabase.DBModel.MeterConnectionInfoTable;
import com.telrarex.sahajdatabase.DBModel.RechargeInfoTable;
import com.telrarex.sahajdatabase.DBModel.TokenInfoTable;
import com.telrarex.sahajdatabase.DBModel.TokenInfoTableDao;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

/**
 * Static helper with no fields; each method reaches the tables through
 * SumoProgram.getInstance().getDaoSession() or through other helpers it calls.
 */
public class DBHelper
{
    /**
     * Does nothing for a null payload. It starts from GetDBConsumerModel, so any field this
     * payload does not carry keeps its stored value. The AppUserInfo, ConsumerInfo and
     * SupplierInfo sections are each skipped when null. Payment gateway details and the check date
     * are written on every call. Apart from the vend-limit block, no exception is caught here.
     */
    private static void UpdateConsumer(MobileAppData mobileAppData,long appRegistrationID)
    {
        if(mobileAppData!=null)
        {
            Encryption encryption=new Encryption();
            ConsumerInfoTable consumerInfoTable = GetDBConsumerModel(appRegistrationID);

            if(mobileAppData.AppUserInfo!=null)
            {
                consumerInfoTable.setMenuString(encryption.encrypt(mobileAppData.AppUserInfo.getFullRights()));
            }
            if(mobileAppData.ConsumerInfo!=null)
            {
                // Joins title, first name and last name with single spaces and skips null or empty
                // parts. For example, title "Mr", a null first name and last name "Smith" give "Mr
                // Smith". A first name "Ann" alone gives "Ann " with a trailing space, because the
                // separator is appended after the first name whether or not a last name follows.
                StringBuilder sb = new StringBuilder();
                if(mobileAppData.ConsumerInfo.getTitle()!=null && !mobileAppData.ConsumerInfo.getTitle().isEmpty()){
                    sb.append(mobileAppData.ConsumerInfo.getTitle());
                    sb.append(" ");
                }
                if(mobileAppData.ConsumerInfo.getFirstName()!=null && !mobileAppData.ConsumerInfo.getFirstName().isEmpty()){
                    sb.append(mobileAppData.ConsumerInfo.getFirstName());
                    sb.append(" ");
                }
                if(mobileAppData.ConsumerInfo.getLastName()!=null && !mobileAppData.ConsumerInfo.getLastName().isEmpty()){
                    sb.append(mobileAppData.ConsumerInfo.getLastName());
                }
                consumerInfoTable.setConsumerName(encryption.encrypt(sb.toString()));
                consumerInfoTable.setEmailID(encryption.encrypt(mobileAppData.ConsumerInfo.getEmailId()));
                consumerInfoTable.setMeterNo(encryption.encrypt(mobileAppData.ConsumerInfo.getMeterNo()));
                consumerInfoTable.setServicePointNo(encryption.encrypt(mobileAppData.ConsumerInfo.getServicePointNo()));
                // The nullable enum fields (supply type, meter protocol, Bluetooth protocol,
                // connection status and mode) are written only when present, so a missing value
                // leaves the earlier stored value in place.
                if(mobileAppData.ConsumerInfo.getSupplyType()!=null)
                    consumerInfoTable.setSupplyType(encryption.encrypt(mobileAppData.ConsumerInfo.getSupplyType().toString()));
                // The threshold, the enabled flag and the temporary end date are stored as given,
                // without encryption, unlike the text fields around them.
                consumerInfoTable.setLowCreditThreshold(mobileAppData.ConsumerInfo.getLowCreditAlarmThreshold());
                if(mobileAppData.ConsumerInfo.getMeterProtocol()!=null)
                    consumerInfoTable.setMeterProtocol(mobileAppData.ConsumerInfo.getMeterProtocol().getValue());
                consumerInfoTable.setBleKey(encryption.encrypt(mobileAppData.ConsumerInfo.getBLEKey()));

                if(mobileAppData.ConsumerInfo.getBluetoothProtocol()!=null)
                    consumerInfoTable.setBluetoothProtocol(mobileAppData.ConsumerInfo.getBluetoothProtocol().getValue());

                consumerInfoTable.setIsConsumerEnabled(mobileAppData.ConsumerInfo.getIsConsumerEnabled());

                if(mobileAppData.ConsumerInfo.getConnectionStatus()!=null)
                    consumerInfoTable.setConnectionStatus(mobileAppData.ConsumerInfo.getConnectionStatus().getValue());

                if(mobileAppData.ConsumerInfo.getConnectionMode()!=null)
                    consumerInfoTable.setConnectionMode(mobileAppData.ConsumerInfo.getConnectionMode().getValue());

                consumerInfoTable.setTempConnectionEndDate(mobileAppData.ConsumerInfo.getTempConnectionEndDate());

                // Vend amount limits go into their own NumericParamInfoTable row, tagged with the
                // registration id. Any exception in this block is logged and swallowed, so the
                // consumer row is still saved. For example, a null MeterCurrencyMode or
                // InOutCurrencyMode throws here and drops the whole limits row.
                try {
                    if(mobileAppData.ConsumerInfo.getVendAmountLimits()!=null)
                    {
                        NumericParameter numericParameter = mobileAppData.ConsumerInfo.getVendAmountLimits();
                        // A fresh object is filled on each call, so columns not set below keep the
                        // entity's defaults before insertOrReplace writes it.
                        NumericParamInfoTable numericParamInfoTable = new NumericParamInfoTable();
                        numericParamInfoTable.setAppRegistrationID(appRegistrationID);
                        numericParamInfoTable.setIsMandatory(numericParameter.IsMandatory);
                        numericParamInfoTable.setParameterName(numericParameter.ParameterName);
                        numericParamInfoTable.setMeterCurrencyMode(numericParameter.MeterCurrencyMode.getValue());
                        numericParamInfoTable.setMinValue(numericParameter.MinValue);
                        numericParamInfoTable.setMaxValue(numericParameter.MaxValue);
                        numericParamInfoTable.setResolution(numericParameter.Resolution);
                        numericParamInfoTable.setIsRangeApplicable(numericParameter.IsRangeApplicable);
                        numericParamInfoTable.setInOutCurrencyMode(numericParameter.InOutCurrencyMode.getValue());
                        numericParamInfoTable.setDefaultValue(numericParameter.DefaultValue);
                        numericParamInfoTable.setUnit(numericParameter.Unit);
                        numericParamInfoTable.setMaxDecimalPlaces(numericParameter.MaxDecimalPlaces);
                        
                        // The resolution type needs RangeInfo. The two CSV columns are filled only
                        // when at least one range exists; otherwise they stay unset.
                        if(numericParameter.RangeInfo!=null)
                        {
                            numericParamInfoTable.setResolutionType(numericParameter.RangeInfo.getResolutionType().getValue());

                            if(numericParameter.RangeInfo.getRanges()!=null && numericParameter.RangeInfo.getRanges().length>=1)
                            {
                                List<Double> rangeList;
                                List<Double> resolutionList;
                                String rangeStr = "";
                                String resolutionStr = "";
                            
                                rangeList = new ArrayList<>();
                                // Copies the double array into a list so Joiner can produce
                                // comma-separated text. For example, ranges {10.0, 50.0} become
                                // "10.0,50.0".
                                for (int i=0; i< numericParameter.RangeInfo.getRanges().length; i++)
                                {
                                    rangeList.add(numericParameter.RangeInfo.getRanges()[i]);
                                }
                                rangeStr = Joiner.on(",").join(rangeList);

                                resolutionList = new ArrayList<>();
                                // The resolutions array is walked by its own length, so the range
                                // CSV and the resolution CSV can hold different counts.
                                for (int i=0; i< numericParameter.RangeInfo.getResolutions().length; i++)
                                {
                                    resolutionList.add(numericParameter.RangeInfo.getResolutions()[i]);
                                }
                                resolutionStr = Joiner.on(",").join(resolutionList);

                                numericParamInfoTable.setRangeCsv(rangeStr);
                                numericParamInfoTable.setResolutionCsv(resolutionStr);
                            }
                        }
                            
                        SumoProgram.getInstance().getDaoSession().getNumericParamInfoTableDao().insertOrReplace(numericParamInfoTable);
                    }
                } catch (Exception e) {
                    Timber.e(e);
                }
                
            }

            
            
            // A non-empty gateway array is serialized to JSON with Gson and then encrypted. A null
            // or empty array stores a plain empty string, which clears earlier details.
            if(mobileAppData.PaymentGateways!=null && mobileAppData.PaymentGateways.length>0)
                consumerInfoTable.setPaymentGatewayDetails(encryption.encrypt(new Gson().toJson(mobileAppData.PaymentGateways)));
            else
                consumerInfoTable.setPaymentGatewayDetails("");

            if(mobileAppData.SupplierInfo!=null)
            {
                consumerInfoTable.setSupplierName(encryption.encrypt(mobileAppData.SupplierInfo.getSupplierName()));
                consumerInfoTable.setHighCurrencySymbol(encryption.encrypt(mobileAppData.SupplierInfo.getHigherCurrencySymbol()));
                consumerInfoTable.setHighCurrencyDescription(encryption.encrypt(mobileAppData.SupplierInfo.getHigherCurrencyDesc()));
                consumerInfoTable.setLowCurrencySymbol(encryption.encrypt(mobileAppData.SupplierInfo.getLowerCurrencySymbol()));
                consumerInfoTable.setLowCurrencyDescription(encryption.encrypt(mobileAppData.SupplierInfo.getLowerCurrencyDesc()));

                // Caption for the connection id depends on the consumer's supply type
                String connectionIDCaption;
                // The caption comes from the supply-type section of SupplierInfo that matches the
                // consumer's supply type. It falls back to the encrypted literal "Service point
                // no" when ConsumerInfo or its supply type is missing, when that supply section is
                // null (for example, Gas with getGas() null), or for any other supply type.
                if(mobileAppData.ConsumerInfo!=null && mobileAppData.ConsumerInfo.getSupplyType()!=null)
                {
                    switch (mobileAppData.ConsumerInfo.getSupplyType()){
                        case Electricity:
                            if(mobileAppData.SupplierInfo.getElectricity()!=null)
                                connectionIDCaption = encryption.encrypt(mobileAppData.SupplierInfo.getElectricity().getConnectionIDCaption());
                            else
                                connectionIDCaption = encryption.encrypt("Service point no");
                            break;
                        case Gas:
                            if(mobileAppData.SupplierInfo.getGas()!=null)
                                connectionIDCaption = encryption.encrypt(mobileAppData.SupplierInfo.getGas().getConnectionIDCaption());
                            else
                                connectionIDCaption = encryption.encrypt("Service point no");
                            break;
                        case Heat:
                            if(mobileAppData.SupplierInfo.getHeat()!=null)
                                connectionIDCaption = encryption.encrypt(mobileAppData.SupplierInfo.getHeat().getConnectionIDCaption());
                            else
                                connectionIDCaption = encryption.encrypt("Service point no");
                            break;
                        default:
                            connectionIDCaption = encryption.encrypt("Service point no");
                            break;
                    }
                }else{
                    connectionIDCaption = encryption.encrypt("Service point no");
                }

                consumerInfoTable.setConnectionDescription(connectionIDCaption);
                // Image data is stored unencrypted. The currency multiplier is written only when
                // present, so a missing multiplier keeps the previous one.
                consumerInfoTable.setImageData(mobileAppData.SupplierInfo.getUtilityImageData());
                if(mobileAppData.SupplierInfo.getmHighToLowCurrency()!=null)
                    consumerInfoTable.setCurrencyMultiplier(encryption.encrypt(mobileAppData.SupplierInfo.getmHighToLowCurrency().toString()));
                consumerInfoTable.setSupplierDateFormat(encryption.encrypt(mobileAppData.SupplierInfo.getDateFormat()));
                consumerInfoTable.setSupplierDateTimeFormat(encryption.encrypt(mobileAppData.SupplierInfo.getDateTimeFormat()));
                consumerInfoTable.setSupplierHelplineNo(encryption.encrypt(mobileAppData.SupplierInfo.getHelpLineNo()));
                consumerInfoTable.setSupplierSupportEmail(encryption.encrypt(mobileAppData.SupplierInfo.getSupportEmail()));
                consumerInfoTable.setSupplierSortCode(encryption.encrypt(mobileAppData.SupplierInfo.getUtilityShortCode()));
                // Refund payment modes are stored as CSV text from GetTransactionPaymentModeCsv.
                // Currency modes are handed, with the registration id, to
                // InsertUpdateSupplierCurrencyInfo rather than kept on this row.
                consumerInfoTable.setRefundPaymentModeCsv(GetTransactionPaymentModeCsv(mobileAppData.SupplierInfo.getSupportedRefundPaymentMode()));
                InsertUpdateSupplierCurrencyInfo(mobileAppData.SupplierInfo.getCurrencyModes(), appRegistrationID);
            }

            // Stamped on every non-null payload, even if every section was null, and then saved
            // through UpdateConsumerInfoTable.
            consumerInfoTable.setLastCheckStatusDate(new Date());
            UpdateConsumerInfoTable(consumerInfoTable);
        }
    }

    /**
     * Takes the first consumer row matching the registration id and does nothing when there is
     * none. Because update is used rather than insertOrReplace, the row must already exist, which
     * the size check ensures. Both values are encrypted before they are stored. This is the only
     * call here that passes true to ResetAppUser. Errors are logged, not thrown.
     */
    public static void UpdateConsumerAccountBalance(long appRegistrationID, String accountBalance, String accountBalanceUpdatedOn)
    {
       try {
           List<ConsumerInfoTable> consumerInfoTables = SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao().queryBuilder().where(ConsumerInfoTableDao.Properties.AppRegistrationID.eq(appRegistrationID)).build().list();
           if(consumerInfoTables!=null && consumerInfoTables.size()>0)
           {
               Encryption encryption=new Encryption();
               ConsumerInfoTable consumerInfoTable = consumerInfoTables.get(0);
               consumerInfoTable.setAccountBalance(encryption.encrypt(accountBalance));
               consumerInfoTable.setAccountBalanceUpdatedOn(encryption.encrypt(accountBalanceUpdatedOn));
               SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao().update(consumerInfoTable);
               ResetAppUser(true);
           }
       }catch (Exception e)
       {
           Timber.e(e);
       }
    }

    /**
     * Saves a new or existing consumer row and then calls ResetAppUser(false). There is no try, so
     * a database exception reaches the caller, including UpdateConsumer.
     */
    public static void UpdateConsumerInfoTable(ConsumerInfoTable consumerInfoTable)
    {
        SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao().insertOrReplace(consumerInfoTable);
        ResetAppUser(false);
    }

    /**
     * Returns true only when update completes without throwing; a failure is logged and reported
     * as false.
     */
    public static boolean UpdateDBConsumerModel(ConsumerInfoTable consumerInfoTable)
    {
        try{
            SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao().update(consumerInfoTable);
            return true;
        }catch (Exception e){
            Timber.e(e);
        }
        return false;
    }

    /**
     * Writes back a reading row that already exists; exceptions are logged under the method name
     * and not rethrown.
     */
    public static void UpdateGasMeterReadingCurrentSnapshotSyncStatus(GasMeterReadingTable gasMeterReadingTable){
        try {
            SumoProgram.getInstance().getDaoSession().getGasMeterReadingTableDao().update(gasMeterReadingTable);
        }catch (Exception e){
            Timber.e(e,"UpdateGasMeterReadingCurrentSnapshotSyncStatus");
        }
    }

    /**
     * insertOrReplace lets the same call add a new job record or overwrite one with the same key.
     */
    public static void UpdateInstallationJobRecord(InstallationHistoryTable installationJobRecord)
    {
        try{
            SumoProgram.getInstance().getDaoSession().getInstallationHistoryTableDao().insertOrReplace(installationJobRecord);
        }catch (Exception e){
            Timber.e(e,"UpdateInstallationJobRecord");
        }
    }

    /**
     * Follows the same load, overwrite and save path as UpdateConsumer but for the installer row.
     * It also stores the user name and the supported supply type. It has no consumer details,
     * payment gateways, connection caption or image data. Sections are skipped when AppUserInfo or
     * SupplierInfo is null.
     */
    private static void UpdateInstaller(MobileAppData mobileAppData,long appRegistrationID)
    {
        if(mobileAppData!=null)
        {
            Encryption encryption=new Encryption();
            InstallerInfoTable installerInfoTable = GetDBInstallerModel(appRegistrationID);
            if(mobileAppData.AppUserInfo!=null)
            {

                installerInfoTable.setInstallerName(encryption.encrypt(mobileAppData.AppUserInfo.getUserName()));
                installerInfoTable.setMenuString(encryption.encrypt(mobileAppData.AppUserInfo.getFullRights()));
            }
            if(mobileAppData.SupplierInfo!=null)
            {
                // The multiplier is written only when present; the other supplier fields are
                // encrypted and written unconditionally inside this section.
                if(mobileAppData.SupplierInfo.getmHighToLowCurrency()!=null)
                installerInfoTable.setCurrencyMultiplier(encryption.encrypt(mobileAppData.SupplierInfo.getmHighToLowCurrency().toString()));
                installerInfoTable.setSupplierName(encryption.encrypt(mobileAppData.SupplierInfo.getSupplierName()));
                installerInfoTable.setHighCurrencySymbol(encryption.encrypt(mobileAppData.SupplierInfo.getHigherCurrencySymbol()));
                installerInfoTable.setHighCurrencyDescription(encryption.encrypt(mobileAppData.SupplierInfo.getHigherCurrencyDesc()));
                installerInfoTable.setLowCurrencySymbol(encryption.encrypt(mobileAppData.SupplierInfo.getLowerCurrencySymbol()));
                installerInfoTable.setLowCurrencyDescription(encryption.encrypt(mobileAppData.SupplierInfo.getLowerCurrencyDesc()));
                if(mobileAppData.SupplierInfo.getSupportedSupply()!=null)
                    installerInfoTable.setSupportedSupplyType(mobileAppData.SupplierInfo.getSupportedSupply().getValue());
                installerInfoTable.setSupplierDateFormat(encryption.encrypt(mobileAppData.SupplierInfo.getDateFormat()));
                installerInfoTable.setSupplierDateTimeFormat(encryption.encrypt(mobileAppData.SupplierInfo.getDateTimeFormat()));
                installerInfoTable.setSupplierHelplineNo(encryption.encrypt(mobileAppData.SupplierInfo.getHelpLineNo()));
                installerInfoTable.setSupplierSupportEmail(encryption.encrypt(mobileAppData.SupplierInfo.getSupportEmail()));
                installerInfoTable.setSupplierSortCode(encryption.encrypt(mobileAppData.SupplierInfo.getUtilityShortCode()));
                installerInfoTable.setRefundPaymentModeCsv(GetTransactionPaymentModeCsv(mobileAppData.SupplierInfo.getSupportedRefundPaymentMode()));
                InsertUpdateSupplierCurrencyInfo(mobileAppData.SupplierInfo.getCurrencyModes(), appRegistrationID);
            }

            installerInfoTable.setLastCheckStatusDate(new Date());
            UpdateInstallerInfoTable(installerInfoTable);
        }
    }

    /**
     * unique() expects at most one installer row for the registration id; more than one makes it
     * throw, and the exception is logged. The row is written, and ResetAppUser called, only when
     * the stored flag differs from the new value, so a repeated call with the same value changes
     * nothing.
     */
    public static void UpdateInstallerAccountExpiredStatus(long appRegistrationID,boolean isAccountExpired)
    {
        try {
            InstallerInfoTable installerInfoTable = SumoProgram.getInstance().getDaoSession().getInstallerInfoTableDao().queryBuilder()
            .where(InstallerInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationID)).unique();
            if(installerInfoTable!=null && installerInfoTable.getIsAccountExpired()!=isAccountExpired)
            {
                installerInfoTable.setIsAccountExpired(isAccountExpired);
                SumoProgram.getInstance().getDaoSession().getInstallerInfoTableDao().update(installerInfoTable);
                ResetAppUser(false);
            }
        }catch (Exception e){
            Timber.e(e);
        }
    }

    /**
     * Updates only a row that has a positive local id. A null table, an id of zero or below, or a
     * failed update all return false.
     */
    public static boolean UpdateInstallerConsumerInfo(InstallerConsumerInfoTable installerConsumerInfoTable)
    {
        if(installerConsumerInfoTable!=null && installerConsumerInfoTable.getLocalId()>0)
        {
            try{
                SumoProgram.getInstance().getDaoSession().getInstallerConsumerInfoTableDao().update(installerConsumerInfoTable);
                return true;
            }catch (Exception e){
                Timber.e(e,"UpdateInstallerConsumerInfo");
            }
        }
        return false;
    }
    
    /**
     * Private counterpart of UpdateConsumerInfoTable for installers, used at the end of
     * UpdateInstaller. Exceptions are not caught.
     */
    private static void UpdateInstallerInfoTable(InstallerInfoTable installerInfoTable)
    {
        SumoProgram.getInstance().getDaoSession().getInstallerInfoTableDao().insertOrReplace(installerInfoTable);
        ResetAppUser(false);
    }

    /**
     * Finds the token by transaction number, sets the sync flag and stamps the sync time with
     * Utils.getDate(). Returns true only when a row was found and updated. A missing row or an
     * exception, including several matching rows, gives false.
     */
    public static boolean UpdateIsTokenStatusSyncedToServer(long transactionNumber,boolean isTokenStatusSyncedToServer)
    {
       try {
           TokenInfoTable tokenInfoTable = SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao().queryBuilder().where(TokenInfoTableDao.Properties.TransactionNumber.eq(transactionNumber)).build().unique();
           if(tokenInfoTable!=null)
           {
               tokenInfoTable.setIsTokenStatusSyncedToServer(isTokenStatusSyncedToServer);
               tokenInfoTable.setSyncedStatusToServerOn(Utils.getDate());
               SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao().update(tokenInfoTable);
               return true;
           }
       }catch (Exception e){
           Timber.e(e);
       }
       return  false;
    }
    
    /**
     * insertOrReplace keeps one row per key for the last connected meter; exceptions are not
     * caught.
     */
    public static void UpdateLastConnectedMeterInformation(MeterConnectionInfoTable connectionInfoTable)
    {
        SumoProgram.getInstance().getDaoSession().getMeterConnectionInfoTableDao().insertOrReplace(connectionInfoTable);
    }

    /**
     * Selects this registration's transaction whose status is the incomplete-transaction code.
     * Ordering by MerchantTransId descending with limit 1 treats the highest merchant transaction
     * id as the latest. That row is moved to the given return code with a fresh update date. When
     * no such row exists, nothing changes; errors only print a stack trace.
     */
    public static void UpdateLatestIncompletePaymentTransactionHistory(long appRegistrationId,ApiEnums.ReturnCodes returnCodes) {
        try {
            PaymentTransactionTable paymentTransactionTable = SumoProgram.getInstance()
                    .getDaoSession()
                    .getPaymentTransactionTableDao()
                    .queryBuilder()
                    .where(PaymentTransactionTableDao.Properties.Status.eq(ApiEnums.ReturnCodes.TXN_Vend_Incomplete_Transaction_Found.getValue())
                            , PaymentTransactionTableDao.Properties.AppRegistrationId.eq(appRegistrationId))
                    .orderDesc(PaymentTransactionTableDao.Properties.MerchantTransId)
                    .limit(1)
                    .build().unique();

            if (paymentTransactionTable != null) {
                paymentTransactionTable.setStatus(returnCodes.getValue());
                paymentTransactionTable.setLastUpdatedDate(Utils.getCurrentDate());
                SumoProgram.getInstance().getDaoSession().getPaymentTransactionTableDao().update(paymentTransactionTable);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Overload taking a raw int status. The token column receives transactionID. The lookup and
     * update are not wrapped, so exceptions from unique() or update propagate; an unknown merchant
     * transaction id leaves the table untouched.
     */
    public static void UpdatePaymentTransactionHistory(long mobileAppTransactionID, String transactionID, int transactionStatus)
    {
        PaymentTransactionTable paymentTransactionTable = SumoProgram.getInstance().getDaoSession().getPaymentTransactionTableDao().queryBuilder()
                .where(PaymentTransactionTableDao.Properties.MerchantTransId.eq(mobileAppTransactionID)).build().unique();
        if(paymentTransactionTable != null)
        {
            paymentTransactionTable.setToken(transactionID);
            paymentTransactionTable.setStatus(transactionStatus);
            paymentTransactionTable.setLastUpdatedDate(Utils.getCurrentDate());
            SumoProgram.getInstance().getDaoSession().getPaymentTransactionTableDao().update(paymentTransactionTable);
        }
    }

    /**
     * Enum overload that also records the payment mode. Passing a null status or payment mode
     * throws a NullPointerException at getValue(), which reaches the caller.
     */
    public static void UpdatePaymentTransactionHistory(long mobileAppTransactionID, String transactionID, ApiEnums.MobileAppVendJobState transactionStatus,ApiEnums.TransactionPaymentMode transactionPaymentMode)
    {
        PaymentTransactionTable paymentTransactionTable = SumoProgram.getInstance().getDaoSession().getPaymentTransactionTableDao().queryBuilder()
                .where(PaymentTransactionTableDao.Properties.MerchantTransId.eq(mobileAppTransactionID)).build().unique();
        if(paymentTransactionTable != null)
        {
            paymentTransactionTable.setToken(transactionID);
            paymentTransactionTable.setStatus(transactionStatus.getValue());
            paymentTransactionTable.setLastUpdatedDate(Utils.getCurrentDate());
            paymentTransactionTable.setPaymentMode(transactionPaymentMode.getValue());
            SumoProgram.getInstance().getDaoSession().getPaymentTransactionTableDao().update(paymentTransactionTable);
        }
    }

    /**
     * Saves the recharge row first, then mirrors its status onto the matching token found by
     * transaction id or token. The token is saved through AppController.UpdateTokenInfo rather
     * than this class's UpdateTokenInfo. If no token matches, only the recharge row is written.
     * Exceptions print a stack trace.
     */
    public static void UpdateRechargeInfo(RechargeInfoTable rechargeInfoTable)
    {
       try{
           SumoProgram.getInstance().getDaoSession().getRechargeInfoTableDao().insertOrReplace(rechargeInfoTable);
           TokenInfoTable tokenInfoTable = GetDBTokenInfoModelByTransactionNumberOrToken(rechargeInfoTable.getTransactionID(), rechargeInfoTable.getToken());
           if(tokenInfoTable!=null) {
               tokenInfoTable.setApiRejectCode(rechargeInfoTable.getApiRejectCode());
               tokenInfoTable.setStatus(rechargeInfoTable.getStatus());
               tokenInfoTable.setTransactionStatus(rechargeInfoTable.getTransactionStatus());
               // A missing sent time is filled with the current time. This happens after the
               // insert above and is not written back to the recharge table here. The token gets
               // the time formatted as, for example, "05 Mar 2020 02:15:09 PM", using a 12-hour
               // clock with an AM/PM marker.
               if(rechargeInfoTable.getTokenSentDateTime()==null)
                   rechargeInfoTable.setTokenSentDateTime(Utils.getDate());
               tokenInfoTable.setTransactionDateTime(Utils.formatDateTime(rechargeInfoTable.getTokenSentDateTime(), "dd MMM yyyy hh:mm:ss a"));
               // The balance is copied only when non-empty, so a recharge without a balance keeps
               // the token's earlier value.
               if(!Shared.isNullOrEmpty(rechargeInfoTable.getUpdatedAccountBalance()))
               {
                   tokenInfoTable.setUpdatedAccountBalance(rechargeInfoTable.getUpdatedAccountBalance());
               }
               if(rechargeInfoTable.getApiRejectCode()!=0){
                   tokenInfoTable.setApiRejectCode(rechargeInfoTable.getApiRejectCode());
               }
               AppController.UpdateTokenInfo(tokenInfoTable);
           }
       }catch (Exception e){
           e.printStackTrace();
       }
    }
    
    /**
     * Plain update of an existing token row; failures print a stack trace and are not reported to
     * the caller.
     */
    public static void UpdateTokenInfo(TokenInfoTable tokenInfoTable)
    {
       try{
           SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao().update(tokenInfoTable);
       }catch (Exception e){
           e.printStackTrace();
       }
    }
}
