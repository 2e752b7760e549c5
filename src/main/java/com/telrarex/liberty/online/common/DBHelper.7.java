/*
 * Persists tokens, recharges, payments, installer and consumer records, QR token parts and
 * notifications through the greenDAO session held by the SumoProgram singleton. Token rows are
 * central: InsertTokenInfo and InsertManualTokenInfo create or merge them, and the two recharge
 * methods look a token up, write a RechargeInfoTable row, then push the new status back onto the
 * token through AppController.UpdateTokenInfo. Most methods catch exceptions and only log them,
 * returning false, Failure or nothing. InsertGuestUser, InsertInstaller and InsertNotification
 * have no catch, so DAO errors reach their callers.
 */
package com.telrarex.liberty.online.common;

import android.content.Context;
import com.telrarex.liberty.online.R;
import com.telrarex.liberty.online.SumoProgram;
import com.telrarex.liberty.online.appDTO.AppUserDTO;
import com.telrarex.liberty.online.appDTO.UtrnRejectionDTO;
import com.telrarex.liberty.online.controller.AppController;
import com.telrarex.liberty.online.utils.Utils;
import com.telrarex.liberty.online.webAPI.dto.RegisterVendResponse;
import com.telrarex.liberty.online.webAPI.dto.VerifyOtpResponse;
import com.telrarex.liberty.online.webAPI.enums.ApiEnums;
import com.telrarex.liberty.online.webAPI.vo.RegisterVendRequest;
import com.telrarex.sahajdatabase.DBModel.AppInfoTable;
import com.telrarex.sahajdatabase.DBModel.Consumer.ConsumerInfoTable;
import com.telrarex.sahajdatabase.DBModel.Consumer.GasMeterHistoryTable;
import com.telrarex.sahajdatabase.DBModel.Consumer.PaymentTransactionTable;
import com.telrarex.sahajdatabase.DBModel.Installer.InstallationHistoryTable;
import com.telrarex.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;
import com.telrarex.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTableDao;
import com.telrarex.sahajdatabase.DBModel.Installer.InstallerInfoTable;
import com.telrarex.sahajdatabase.DBModel.MultiQRScanTokenTable;
import com.telrarex.sahajdatabase.DBModel.MultiQRScanTokenTableDao;
import com.telrarex.sahajdatabase.DBModel.NotificationTable;
import com.telrarex.sahajdatabase.DBModel.RechargeInfoTable;
import com.telrarex.sahajdatabase.DBModel.ReissueTokenInfoTable;
import com.telrarex.sahajdatabase.DBModel.TokenInfoTable;
import com.telrarex.sahajdatabase.DBModel.TokenInfoTableDao;
import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;

import timber.log.Timber;

public class DBHelper {

    /**
     * Inserts the token or merges it into the first stored match, returning true on either path
     * and false on any exception. When the transaction number is above 0, a row matches on token
     * string or on transaction number. Otherwise it matches on token string alone, so a
     * transaction number of 0 is treated as unknown.
     */
    public static boolean InsertTokenInfo(TokenInfoTable t, boolean forceUpdateToken){
        try {
            List<TokenInfoTable> existing;
            if(t.getTransactionNumber()>0) {
                existing = SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao().queryBuilder()
                        .whereOr(TokenInfoTableDao.Properties.TokenString.eq(t.getTokenString())
                                , TokenInfoTableDao.Properties.TransactionNumber.eq(t.getTransactionNumber())).list();
            }else {
                existing = SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao().queryBuilder()
                        .where(TokenInfoTableDao.Properties.TokenString.eq(t.getTokenString())).list();
            }
            // greenDAO's list() gives an empty list when nothing matches; the null check is only a
            // guard.
            if (existing == null || existing.size() == 0) {
                SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao().insert(t);
            } else {
                // Only the first match is merged. If one row holds the token string and another
                // holds the transaction number, the second row is left unchanged.
                TokenInfoTable tokenInfo = existing.get(0);
                // The transaction number is filled only when the stored row still has 0. Amount
                // and currency are copied here only when the stored value is null, but the supply
                // type is overwritten.
                if(t.getTransactionNumber()>0 && tokenInfo.getTransactionNumber()==0)
                {
                    tokenInfo.setTransactionNumber(t.getTransactionNumber());
                    if(tokenInfo.getAmount() == null && t.getAmount() != null) {
                        tokenInfo.setAmount(t.getAmount());
                    }
                    if(tokenInfo.getCurrencyDescription()==null && t.getCurrencyDescription()!=null)
                    {
                        tokenInfo.setCurrencyDescription(t.getCurrencyDescription());

                    }
                    tokenInfo.setSupplyType(t.getSupplyType());
                }
                // A stored row without a service point number takes both it and the supply type
                // from the incoming token.
                if(Shared.isNullOrEmpty(tokenInfo.getServicePointNumber()))
                {
                    tokenInfo.setServicePointNumber(t.getServicePointNumber());
                    tokenInfo.setSupplyType(t.getSupplyType());
                }
                // The issue date is overwritten whenever the incoming one is non-null, even if a
                // date is already stored.
                if(t.getTokenIssueDate() != null)
                {
                    tokenInfo.setTokenIssueDate(t.getTokenIssueDate());
                }
                // The sync flag is copied only on a forced update, so an ordinary re-insert keeps
                // the stored sync state.
                if(forceUpdateToken)
                {
                    tokenInfo.setIsTokenStatusSyncedToServer(t.getIsTokenStatusSyncedToServer());
                }
                // Status only moves out of Pending. For example, stored Pending with incoming
                // Accepted becomes Accepted with the incoming status text. Stored Accepted with
                // incoming Failed stays Accepted, and an incoming Pending never replaces anything.
                if(tokenInfo.getTransactionStatus() == Enums.TokenTransactionStatus.Pending.getValue() && t.getTransactionStatus() != Enums.TokenTransactionStatus.Pending.getValue())
                {
                    tokenInfo.setTransactionStatus(t.getTransactionStatus());
                    tokenInfo.setStatus(t.getStatus());
                }
                // The transaction time is filled only when empty, so the first recorded time is
                // kept.
                if(Shared.isNullOrEmpty(tokenInfo.getTransactionDateTime()) && !Shared.isNullOrEmpty(t.getTransactionDateTime()))
                {
                    tokenInfo.setTransactionDateTime(t.getTransactionDateTime());
                }

                // Balance and debt deduction are taken only from Reissue or Online tokens. The
                // token source itself is overwritten on the next line for every source.
                if(t.getTokenSource() == Enums.TokenSource.Reissue.getValue() || t.getTokenSource() == Enums.TokenSource.Online.getValue())
                {
                    tokenInfo.setBalanceCredit(t.getBalanceCredit());
                    tokenInfo.setDebtDeduction(t.getDebtDeduction());
                }
                tokenInfo.setTokenSource(t.getTokenSource());

                // The token type is set only once, from the first non-null value offered.
                if(t.getTokenType() != null && tokenInfo.getTokenType() == null){
                    tokenInfo.setTokenType(t.getTokenType());
                }

                // check if amount is not empty then update this field
                if(!Shared.isNullOrEmpty(t.getAmount())){
                    // This runs after the null-only copy above, so any non-empty incoming amount
                    // replaces a stored one.
                    tokenInfo.setAmount(t.getAmount());
                }

                // check if currency is not empty, update this field
                if(!Shared.isNullOrEmpty(t.getCurrencyDescription())){
                    tokenInfo.setCurrencyDescription(t.getCurrencyDescription());
                }

                // Update account balance if one is provided.
                if(!Shared.isNullOrEmpty(t.getUpdatedAccountBalance())){
                    tokenInfo.setUpdatedAccountBalance(t.getUpdatedAccountBalance());
                }

                // The registration id is overwritten unconditionally, and all merged fields are
                // then saved in a single update.
                tokenInfo.setAppRegistrationId(t.getAppRegistrationId());
                SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao().update(tokenInfo);
            }
            return true;
        }
        catch (Exception ex)
        {
            // The failure is logged at verbose level only; callers see just the false result.
            Timber.v(ex);
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Unlike InsertTokenInfo, this never merges. It returns Success after inserting a new token
     * string, MarkDeleted when the stored copy is flagged for deletion, and DuplicateToken
     * otherwise. greenDAO's unique() throws when more than one row shares the token string, which
     * ends in Failure.
     */
    public static Enums.TokenParseStatus InsertManualTokenInfo(TokenInfoTable t){
        Enums.TokenParseStatus parseStatus = Enums.TokenParseStatus.Success;
        try {

            TokenInfoTable existingTokenInDb = SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao().queryBuilder()
                    .where(TokenInfoTableDao.Properties.TokenString.eq(t.getTokenString())).unique();
            if (existingTokenInDb == null) {
                SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao().insert(t);
            } else {
               if(existingTokenInDb != null && existingTokenInDb.getMarkedToBeDeleted()) {
                    // Token exists in token table but is marked as deleted.
                    return Enums.TokenParseStatus.MarkDeleted;
                }
               else{
                   return Enums.TokenParseStatus.DuplicateToken;
               }
            }
            return parseStatus;
        }
        catch (Exception ex)
        {
            Timber.e(ex);
            return Enums.TokenParseStatus.Failure;
        }
    }


    /**
     * Creates an offline guest profile with registration id 0: an AppInfoTable row and a
     * ConsumerInfoTable row filled with sample supplier values. Both use insertOrReplace and there
     * is no catch, so DAO errors propagate to the caller.
     */
    public static void InsertGuestUser(Context context) {
        Encryption encr = new Encryption();
        AbstractDao dao = SumoProgram.getInstance().getDaoSession().getAppInfoTableDao();
        AppInfoTable info = new AppInfoTable();
        info.setUserTypeId(Enums.AppUserType.OfflineConsumer.getValue());
        info.setAppRegistrationId(0L);
        dao.insertOrReplace(info);

        AbstractDao consumerDao = SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao();
        ConsumerInfoTable consumer = new ConsumerInfoTable();
        consumer.setAppRegistrationID(0L);
        consumer.setAppUserType(Enums.AppUserType.OfflineConsumer.getValue());
        // Text fields are stored through Encryption.encrypt, so any code reading them back must
        // decrypt them.
        consumer.setConsumerName(encr.encrypt("Guest"));
        consumer.setSupplierName(encr.encrypt("Sample Supply Co."));
        // The menu string is a comma-separated list of numeric codes.
        consumer.setMenuString(encr.encrypt("901,902,909"));
        consumer.setHighCurrencyDescription(encr.encrypt("Rupees"));
        consumer.setHighCurrencySymbol(encr.encrypt("Rs."));
        consumer.setLowCurrencyDescription(encr.encrypt("Paise"));
        consumer.setLowCurrencySymbol(encr.encrypt("Paise"));
        // The multiplier is stored as the encrypted string "100", alongside the high and low
        // currency names set above.
        consumer.setCurrencyMultiplier(encr.encrypt("100"));
        consumer.setSupplyType(encr.encrypt(ApiEnums.SupplyType.Electricity.toString()));
        // The connection name is the only field skipped when context is null, and it is stored
        // without encryption, unlike the other strings.
        if(context != null)
            consumer.setConnectionName(context.getString(R.string.guest_connection_name));
        // The threshold and enabled flag are stored as plain values, not encrypted strings.
        consumer.setLowCreditThreshold(100.0);
        consumer.setIsConsumerEnabled(true);
        consumerDao.insertOrReplace(consumer);
    }

    /**
     * Returns true unless the DAO throws; insertOrReplace lets the same entity be saved
     * repeatedly.
     */
    public static boolean InsertOrUpdateGasMeterHistory(GasMeterHistoryTable gasMeterHistoryTable) {
        try {
         SumoProgram.getInstance().getDaoSession().getGasMeterHistoryTableDao().insertOrReplace(gasMeterHistoryTable);
         return true;
        } catch (Exception e) {
           Timber.e(e, "InsertOrUpdateGasMeterHistory");
            return false;
        }
    }

    /**
     * This uses plain insert, so a row whose key already exists throws. The error is only logged
     * and the caller cannot tell.
     */
    public static void InsertInstallationJobRecord(InstallationHistoryTable installationJobtable)
    {
        try {
            SumoProgram.getInstance().getDaoSession().getInstallationHistoryTableDao().insert(installationJobtable);
        } catch (Exception e) {
            Timber.e(e, "InsertInstallationJobRecord");
        }
    }

    /**
     * Builds the installer row from the user DTO and the OTP response, returning silently when
     * either is null. Supplier currency modes are written first through
     * InsertUpdateSupplierCurrencyInfo under the same registration id. If the final
     * insertOrReplace then throws, those currency rows remain stored.
     */
    private static void InsertInstaller(AppUserDTO installer, VerifyOtpResponse regResp,long appRequestId) {
        if(installer == null || regResp == null)
            return;
        Encryption encr = new Encryption();
        InstallerInfoTable instInfo = new InstallerInfoTable();
        instInfo.setAppRegistrationId(regResp.AppRegistrationId);
        instInfo.setAppRequestId(appRequestId);
        instInfo.setApiUrl(encr.encrypt(installer.sumoHesUrl));
        // Without user info, the name, session and menu fields stay unset.
        if(regResp.AppUserInfo != null) {
            instInfo.setInstallerName(encr.encrypt(regResp.AppUserInfo.getUserName()));
            instInfo.setSession(encr.encrypt(regResp.AppUserInfo.getSessionPassword()));
            instInfo.setMenuString(encr.encrypt(regResp.AppUserInfo.getFullRights()));
        }
        if(regResp.SupplierInfo != null) {

            // The multiplier is stored only when present, converted with toString before
            // encryption.
            if(regResp.SupplierInfo.getmHighToLowCurrency() != null)
                instInfo.setCurrencyMultiplier(encr.encrypt(regResp.SupplierInfo.getmHighToLowCurrency().toString()));

            instInfo.setSupplierName(encr.encrypt(regResp.SupplierInfo.getSupplierName()));
            instInfo.setHighCurrencySymbol(encr.encrypt(regResp.SupplierInfo.getHigherCurrencySymbol()));
            instInfo.setHighCurrencyDescription(encr.encrypt(regResp.SupplierInfo.getHigherCurrencyDesc()));
            instInfo.setLowCurrencySymbol(encr.encrypt(regResp.SupplierInfo.getLowerCurrencySymbol()));
            instInfo.setLowCurrencyDescription(encr.encrypt(regResp.SupplierInfo.getLowerCurrencyDesc()));

            if(regResp.SupplierInfo.getSupportedSupply() != null)
            {
                // The supported supply type and the refund payment mode CSV are stored
                // unencrypted, unlike the surrounding supplier fields.
                instInfo.setSupportedSupplyType(regResp.SupplierInfo.getSupportedSupply().getValue());
            }
            instInfo.setSupplierDateFormat(encr.encrypt(regResp.SupplierInfo.getDateFormat()));
            instInfo.setSupplierDateTimeFormat(encr.encrypt(regResp.SupplierInfo.getDateTimeFormat()));
            instInfo.setSupplierHelplineNo(encr.encrypt(regResp.SupplierInfo.getHelpLineNo()));
            instInfo.setSupplierSupportEmail(encr.encrypt(regResp.SupplierInfo.getSupportEmail()));
            instInfo.setSupplierSortCode(encr.encrypt(regResp.SupplierInfo.getUtilityShortCode()));
            String paymentModes = GetTransactionPaymentModeCsv(regResp.SupplierInfo.getSupportedRefundPaymentMode());
            instInfo.setRefundPaymentModeCsv(paymentModes);
            InsertUpdateSupplierCurrencyInfo(regResp.SupplierInfo.getCurrencyModes(), regResp.AppRegistrationId);
        }

        instInfo.setCountryCode(encr.encrypt(installer.countryCode));
        instInfo.setPhoneNo(encr.encrypt(installer.phoneNo));
        instInfo.setUserID(encr.encrypt(installer.installerUserId));
        // A freshly stored installer starts as not expired, with its last status check set to now.
        instInfo.setIsAccountExpired(false);
        instInfo.setLastCheckStatusDate(new Date());

        SumoProgram.getInstance().getDaoSession().getInstallerInfoTableDao().insertOrReplace(instInfo);
    }

    /**
     * Returns -1 for a null record or a registration id of 0 or less. Otherwise it matches on
     * registration id, meter number and supply type together, and then inserts, replaces or
     * refreshes the record depending on what is found.
     */
    public static Long InsertInstallerConsumerInfo(InstallerConsumerInfoTable consumerInfo, boolean replaceExisting) {
        Timber.v("InsertInstallerConsumerInfo");
        if(consumerInfo == null || consumerInfo.getAppRegistrationId() <= 0)
            return -1L;

        Timber.v("MAC ID : %s", consumerInfo.getConnectedDeviceAddress());
        List<InstallerConsumerInfoTable> existing = SumoProgram.getInstance().getDaoSession().getInstallerConsumerInfoTableDao().queryBuilder()
                .where(InstallerConsumerInfoTableDao.Properties.AppRegistrationId.eq(consumerInfo.getAppRegistrationId()),
                        InstallerConsumerInfoTableDao.Properties.MeterNo.eq(consumerInfo.getMeterNo()),
                        InstallerConsumerInfoTableDao.Properties.SupplyType.eq(consumerInfo.getSupplyType())).list();

        // With no match, it stamps the fetch date and returns the row id that insertOrReplace
        // reports.
        if(existing == null || existing.size() == 0) {
            Timber.v("Record not found. Inserting new record");
            consumerInfo.setDetailsFetchedOn(Utils.getCurrentDate());
            return SumoProgram.getInstance().getDaoSession().getInstallerConsumerInfoTableDao().insertOrReplace(consumerInfo);
        }

        Timber.v("Record found.");
        // When replacing, every matching record is deleted through AppController before the
        // incoming one is written, so duplicates under the same key collapse into one.
        if(replaceExisting) {
            for (InstallerConsumerInfoTable record : existing) {
                Timber.v("Deleting record.");
                AppController.DeleteInstallerConsumerInfo(record.getAppRegistrationId(), record.getLocalId());
            }
            consumerInfo.setDetailsFetchedOn(Utils.getCurrentDate());
            Timber.v("Update");
            SumoProgram.getInstance().getDaoSession().getInstallerConsumerInfoTableDao().insertOrReplace(consumerInfo);
            return consumerInfo.getLocalId();
        }

        // Keep the existing record and only refresh the connected device details.
        InstallerConsumerInfoTable record = existing.get(0);
        // When keeping the existing record, only non-empty device name and address are copied.
        // Every other incoming field is discarded and the fetch date is not restamped.
        if(!Shared.isNullOrEmpty(consumerInfo.getConnectedDeviceName())) {
            record.setConnectedDeviceName(consumerInfo.getConnectedDeviceName());
        }
        if(!Shared.isNullOrEmpty(consumerInfo.getConnectedDeviceAddress())) {
            record.setConnectedDeviceAddress(consumerInfo.getConnectedDeviceAddress());
        }
        Timber.v("Updating existing record.");
        SumoProgram.getInstance().getDaoSession().getInstallerConsumerInfoTableDao().update(record);
        return record.getLocalId();
    }

    /**
     * Records a gateway payment at its initiated stage. It skips responses with no transaction
     * info or an empty merchant transaction id.
     */
    public static void InsertPaymentRequest(RegisterVendResponse registerVendResponse, RegisterVendRequest request)
    {

        if(registerVendResponse == null ||
                registerVendResponse.getTransactionInfo() == null ||
                registerVendResponse.getTransactionInfo().getMerchantTransId().isEmpty()) {
            Timber.v("[DB] Invalid request for insert payment request");
            return;
        }

        try {
            PaymentTransactionTable paymentTransactionTable = new PaymentTransactionTable();
            String currentDateTime = Utils.getCurrentDate();
            paymentTransactionTable.setAppRegistrationId(request.getAppRegistrationID());
            // "--NA--" stands in the token column because no token exists yet at this stage.
            paymentTransactionTable.setToken("--NA--");
            // The merchant id must parse as a long; a non-numeric id throws NumberFormatException,
            // which is caught and logged below.
            paymentTransactionTable.setMerchantTransId(Long.parseLong(registerVendResponse.getTransactionInfo().getMerchantTransId()));
            paymentTransactionTable.setVendAmount(registerVendResponse.getTransactionInfo().getRequestVendAmount());
            paymentTransactionTable.setStatus(ApiEnums.MobileAppVendJobState.PaymentRequestInitiated.getValue());
            paymentTransactionTable.setPaymentGatewayId(request.getPaymentGatewayId());
            // The request date comes from the gateway response, while the last-updated date is the
            // device's current time.
            paymentTransactionTable.setRequestDate(registerVendResponse.getTransactionInfo().getPaymentRegistrationDate());
            paymentTransactionTable.setLastUpdatedDate(currentDateTime);
            paymentTransactionTable.setPaymentMode(ApiEnums.TransactionPaymentMode.Online_PaymentGateway.getValue());
            SumoProgram.getInstance().getDaoSession().getPaymentTransactionTableDao().insert(paymentTransactionTable);

        } catch (Exception ex) {
            Timber.e(ex, "[DB] Unable to insert payment request for merchant trans id %s",registerVendResponse.getTransactionInfo().getMerchantTransId());
        }

    }

    public static void InsertOrReplacePaymentRequest(PaymentTransactionTable paymentRequest)
    {

        try {

           // Requests that are null or have a merchant id of 0 or less are silently ignored.
           if(paymentRequest != null && paymentRequest.getMerchantTransId() > 0)
           {
               SumoProgram.getInstance().getDaoSession().getPaymentTransactionTableDao().insertOrReplace(paymentRequest);
           }

        } catch (Exception ex) {
            Timber.e(ex);
        }
    }

   public static void InsertReIssueTokenInfo(ReissueTokenInfoTable reIssueTableToInsert) {
        try
        {
            // inserting re issue token info
           SumoProgram.getInstance().getDaoSession().getReissueTokenInfoTableDao().insertOrReplace(reIssueTableToInsert);

        }
        catch(Exception ex){
            // Failures are only printed, not logged through Timber as elsewhere.
            ex.printStackTrace();
        }
    }

    /**
     * Stores one part of a multi-part QR token at most once per transaction number and part index.
     * For example, rescanning part 1 of transaction 55 leaves the first stored copy as it is and
     * drops the new one.
     */
    public static void InsertMultiPartQRToken(MultiQRScanTokenTable tokenToInsert) {
        if(tokenToInsert == null)
            return;
        try
        {
            MultiQRScanTokenTableDao  token;
            token = SumoProgram.getInstance().getDaoSession().getMultiQRScanTokenTableDao();


            List<MultiQRScanTokenTable> tokenInfo = token.queryBuilder().where(MultiQRScanTokenTableDao.Properties.TransactionNumber.eq(tokenToInsert.getTransactionNumber()), MultiQRScanTokenTableDao.Properties.TokenIndex.eq(tokenToInsert.getTokenIndex())).list();
            if(tokenInfo==null || tokenInfo.size()==0) {
                token.insert(tokenToInsert);
            }

        }
        catch (Exception ex)
        {
            Timber.e(ex);
        }
    }

    /**
     * Records a device delivery result for a token found by transaction number; if no token has
     * that number, nothing is written. The recharge row copies the token's fields and reuses its
     * local id. The token row then receives the same status, time and balance.
     */
    public static void InsertInstallerRechargeInfo(long transactionId , Enums.TokenTransactionStatus status, String tokenString, int bleTransUTRNStatusCode, String accountBalance, UtrnRejectionDTO UtrnRejectionReason ) {
        try {
            // A blank or whitespace-only token string is replaced by the status's toString() text,
            // so the stored status is never empty.
            if(tokenString.trim().equals(""))
                tokenString = status.toString();

            TokenInfoTable tokenInfoTable; RechargeInfoTable recToInsert=null;
            try {
                tokenInfoTable = GetDBTokenInfoModelByTransactionNumber(transactionId);
                if(tokenInfoTable != null) {
                    recToInsert = new RechargeInfoTable();
                    recToInsert.setToken(tokenInfoTable.getTokenString());
                    recToInsert.setMeterSerialNumber(tokenInfoTable.getMeterSerialNo());
                    recToInsert.setTransactionID(transactionId);
                    recToInsert.setTokenReceiveDateTime(tokenInfoTable.getTokenReceiveDateTime());
                    recToInsert.setIssueDate(tokenInfoTable.getTokenIssueDate());
                    // The sent time is set to now and later formatted into the token's transaction
                    // time as "dd MMM yyyy hh:mm:ss a", a 12-hour clock with an AM/PM marker.
                    recToInsert.setTokenSentDateTime(Utils.getDate());
                    recToInsert.setTransactionStatus(status.getValue());
                    recToInsert.setStatus(tokenString);
                    recToInsert.setAmount(tokenInfoTable.getAmount());
                    recToInsert.setCurrencyDescription(tokenInfoTable.getCurrencyDescription());
                    recToInsert.setAppRegistrationID(GetActiveAppRegistrationID());
                    recToInsert.setLocalId(tokenInfoTable.getLocalId());
                    recToInsert.setBLETokenTransStatusCode(bleTransUTRNStatusCode);
                    if(!Shared.isNullOrEmpty(accountBalance)) {
                        recToInsert.setUpdatedAccountBalance(accountBalance);
                    }

                    // A rejection reason, when given, is copied to both the recharge row and the
                    // token.
                    if(UtrnRejectionReason != null && UtrnRejectionReason.UtrnRejectionReason != null){
                        recToInsert.setApiRejectCode(UtrnRejectionReason.UtrnRejectionReason.getValue());
                         tokenInfoTable.setApiRejectCode(UtrnRejectionReason.UtrnRejectionReason.getValue());
                    }
                    SumoProgram.getInstance().getDaoSession().getRechargeInfoTableDao().insertOrReplace(recToInsert);

                    tokenInfoTable.setStatus(tokenString);
                    tokenInfoTable.setTransactionStatus(status.getValue());
                    tokenInfoTable.setTransactionDateTime( Utils.formatDateTime(recToInsert.getTokenSentDateTime(), "dd MMM yyyy hh:mm:ss a"));
                    if(!Shared.isNullOrEmpty(accountBalance)) {
                        tokenInfoTable.setUpdatedAccountBalance(accountBalance);
                    }

                    // Clearing rejection code on previous failed token.
                    if(status == Enums.TokenTransactionStatus.Accepted)
                    {
                        tokenInfoTable.setApiRejectCode(0);
                    }

                    // The token is saved through AppController rather than directly through the
                    // DAO.
                    AppController.UpdateTokenInfo(tokenInfoTable);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Timber.e(e);
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Finds the matching token by transaction number or token string; with no match, the recharge
     * record is dropped unsaved. The token is updated first, then the record's transaction id,
     * currency, meter, amount and registration id are overwritten from the token before it is
     * stored.
     */
    public static void InsertRechargeInfo(RechargeInfoTable recToInsert) {
        try {
            TokenInfoTable tokenInfoTable = GetDBTokenInfoModelByTransactionNumberOrToken(recToInsert.getTransactionID(), recToInsert.getToken());
            if(tokenInfoTable != null) {
                tokenInfoTable.setStatus(recToInsert.getStatus());
                tokenInfoTable.setTransactionStatus(recToInsert.getTransactionStatus());
                tokenInfoTable.setTransactionDateTime( Utils.formatDateTime(recToInsert.getTokenSentDateTime(), "dd MMM yyyy hh:mm:ss a"));
                if (!Shared.isNullOrEmpty(recToInsert.getUpdatedAccountBalance())) {
                    tokenInfoTable.setUpdatedAccountBalance(recToInsert.getUpdatedAccountBalance());
                }
                AppController.UpdateTokenInfo(tokenInfoTable);

                // The record takes the stored token's number. If the lookup returns a token
                // numbered 812, the record is saved with 812 whatever id it arrived with.
                recToInsert.setTransactionID(tokenInfoTable.getTransactionNumber());
                recToInsert.setCurrencyDescription(tokenInfoTable.getCurrencyDescription());
                recToInsert.setMeterSerialNumber(tokenInfoTable.getMeterSerialNo());
                recToInsert.setAmount(tokenInfoTable.getAmount());
                recToInsert.setAppRegistrationID(GetActiveAppRegistrationID());
                SumoProgram.getInstance().getDaoSession().getRechargeInfoTableDao().insertOrReplace(recToInsert);

            }
        }
        catch(Exception ex) {
            // Errors from either write are only printed, so the token update may be saved while
            // the recharge row is not.
            ex.printStackTrace();
        }

    }

    /**
     * Null is ignored. An insert failure is not caught here and propagates to the caller.
     */
    public static void InsertNotification(NotificationTable notificationTable)
    {
        if(notificationTable != null)
            SumoProgram.getInstance().getDaoSession().getNotificationTableDao().insert(notificationTable);
    }
}
