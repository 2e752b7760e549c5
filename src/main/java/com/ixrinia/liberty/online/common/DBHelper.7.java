package com.ixrinia.liberty.online.common;

import com.google.gson.Gson;
import com.ixrinia.liberty.online.SumoProgram;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.UtrnRejectionDTO;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.dto.RegisterVendResponse;
import com.ixrinia.liberty.online.webAPI.dto.VerifyOtpResponse;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.vo.RegisterVendRequest;
import com.ixrinia.sahajdatabase.DBModel.AppSettingsTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.GasMeterHistoryTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.PaymentTransactionTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.TokenMonthInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallationHistoryTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerLoadLimitConfigurationTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerLoadLimitConfigurationTableDao;
import com.ixrinia.sahajdatabase.DBModel.MultiQRScanTokenTable;
import com.ixrinia.sahajdatabase.DBModel.MultiQRScanTokenTableDao;
import com.ixrinia.sahajdatabase.DBModel.NotificationTable;
import com.ixrinia.sahajdatabase.DBModel.RechargeInfoTable;
import com.ixrinia.sahajdatabase.DBModel.ReissueTokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.TokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.TokenInfoTableDao;
import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;

import timber.log.Timber;

// Static helpers that insert and update local database records.
public class DBHelper {

    /**
     * Stores the installer profile from an OTP verification. Nothing is written when either
     * argument is null. The row is written with insertOrReplace, so a row with the same key is
     * overwritten.
     */
    private static void InsertInstaller(AppUserDTO pUser, VerifyOtpResponse verifyResp, long pUrn) {
        if (pUser == null || verifyResp == null) {
            return;
        }
        final Encryption encryption = new Encryption();
        InstallerInfoTable dbInstallerInfo = new InstallerInfoTable();

        //General Information
        dbInstallerInfo.setAppRegistrationId(verifyResp.AppRegistrationId);
        // The request id passed in by the caller is stored as the app request id.
        dbInstallerInfo.setAppRequestId(pUrn);
        dbInstallerInfo.setApiUrl(encryption.encrypt(pUser.sumoHesUrl));
        // User name, session and rights are only set when AppUserInfo is present; otherwise those
        // columns stay unset.
        if (verifyResp.AppUserInfo != null) {
            dbInstallerInfo.setInstallerName(encryption.encrypt(verifyResp.AppUserInfo.getUserName()));
            dbInstallerInfo.setSession(encryption.encrypt(verifyResp.AppUserInfo.getSessionPassword()));
            dbInstallerInfo.setMenuString(encryption.encrypt(verifyResp.AppUserInfo.getFullRights()));
        }
        // All supplier fields, and the currency-mode rows written below, are skipped when
        // SupplierInfo is null.
        if (verifyResp.SupplierInfo != null) {
            if (verifyResp.SupplierInfo.getCaptions() != null) {
                // Captions are stored as plain JSON, not encrypted, unlike the other supplier text
                // fields.
                dbInstallerInfo.setCaptions(new Gson().toJson(verifyResp.SupplierInfo.getCaptions()));
            }

            if (verifyResp.SupplierInfo.getmHighToLowCurrency() != null) {
                dbInstallerInfo.setCurrencyMultiplier(encryption.encrypt(verifyResp.SupplierInfo.getmHighToLowCurrency().toString()));
            }
            dbInstallerInfo.setSupplierName(encryption.encrypt(verifyResp.SupplierInfo.getSupplierName()));
            dbInstallerInfo.setHighCurrencySymbol(encryption.encrypt(verifyResp.SupplierInfo.getHigherCurrencySymbol()));
            dbInstallerInfo.setHighCurrencyDescription(encryption.encrypt(verifyResp.SupplierInfo.getHigherCurrencyDesc()));
            dbInstallerInfo.setLowCurrencySymbol(encryption.encrypt(verifyResp.SupplierInfo.getLowerCurrencySymbol()));
            dbInstallerInfo.setLowCurrencyDescription(encryption.encrypt(verifyResp.SupplierInfo.getLowerCurrencyDesc()));
            if (verifyResp.SupplierInfo.getSupportedSupply() != null) {
                // The supply type is stored as the enum's raw value, not encrypted.
                dbInstallerInfo.setSupportedSupplyType((verifyResp.SupplierInfo.getSupportedSupply().getValue()));
            }
            dbInstallerInfo.setSupplierDateFormat(encryption.encrypt(verifyResp.SupplierInfo.getDateFormat()));
            dbInstallerInfo.setSupplierDateTimeFormat(encryption.encrypt(verifyResp.SupplierInfo.getDateTimeFormat()));
            dbInstallerInfo.setSupplierHelplineNo(encryption.encrypt(verifyResp.SupplierInfo.getHelpLineNo()));
            dbInstallerInfo.setSupplierSupportEmail(encryption.encrypt(verifyResp.SupplierInfo.getSupportEmail()));
            dbInstallerInfo.setSupplierSortCode(encryption.encrypt(verifyResp.SupplierInfo.getUtilityShortCode()));
            dbInstallerInfo.setRefundPaymentModeCsv(GetTransactionPaymentModeCsv(verifyResp.SupplierInfo.getSupportedRefundPaymentMode()));
            if (verifyResp.SupplierInfo.getAppSettings() != null) {
                dbInstallerInfo.setAllowedForceNoWanInstallation(verifyResp.SupplierInfo.getAppSettings().IsAllowedForceNoWanInstallation);
                dbInstallerInfo.setAllowedSwitchAntenna(verifyResp.SupplierInfo.getAppSettings().IsAllowedSwitchAntenna);
                dbInstallerInfo.setNoWanReInstallationWaitPeriod(verifyResp.SupplierInfo.getAppSettings().getNoWanReInstallationWaitPeriod());
            }
            // Currency modes go to their own records under the same registration id. This happens
            // before the installer row itself is inserted.
            InsertUpdateSupplierCurrencyInfo(verifyResp.SupplierInfo.getCurrencyModes(), verifyResp.AppRegistrationId);
        }

        //Other info
        dbInstallerInfo.setCountryCode(encryption.encrypt(pUser.countryCode));
        dbInstallerInfo.setPhoneNo(encryption.encrypt(pUser.phoneNo));
        dbInstallerInfo.setUserID(encryption.encrypt(pUser.installerUserId));

        //Account Expiry - Default
        dbInstallerInfo.setIsAccountExpired(false); //Default is always false
        // A new profile starts as not expired, with the status check dated now.
        dbInstallerInfo.setLastCheckStatusDate(new Date());

        //Insert
        SumoProgram.getInstance().getDaoSession().getInstallerInfoTableDao().insertOrReplace(dbInstallerInfo);
    }

    public static void InsertInstallationJobRecord(InstallationHistoryTable pInstallationHistory) {
        try {
            SumoProgram.getInstance().getDaoSession().getInstallationHistoryTableDao().insert(pInstallationHistory);
        } catch (Exception ex) {
            Timber.e(ex, "InsertInstallationJobRecord");
        }
    }

    /**
     * Inserts or refreshes the consumer record matched by registration id, meter number and supply
     * type. Returns -1 when the input is null or its registration id is zero or negative;
     * otherwise returns the local id of the row kept.
     */
    public static Long InsertInstallerConsumerInfo(InstallerConsumerInfoTable installerConsumerInfoTable, boolean forceRefresh) {
        Timber.v("InsertInstallerConsumerInfo");
        Long localID = -1L;
        if (installerConsumerInfoTable == null || installerConsumerInfoTable.getAppRegistrationId() <= 0) {
            return localID;
        }
        Timber.v("MAC ID : %s", installerConsumerInfoTable.getConnectedDeviceAddress());
        List<InstallerConsumerInfoTable> installerConsumerInfoTables = SumoProgram.getInstance().getDaoSession().getInstallerConsumerInfoTableDao()
                .queryBuilder().where(InstallerConsumerInfoTableDao.Properties.AppRegistrationId.eq(installerConsumerInfoTable.getAppRegistrationId()),
                        InstallerConsumerInfoTableDao.Properties.MeterNo.eq(installerConsumerInfoTable.getMeterNo()),
                        InstallerConsumerInfoTableDao.Properties.SupplyType.eq(installerConsumerInfoTable.getSupplyType())).list();
        // With no match, the incoming record is inserted with the fetch date stamped.
        if (installerConsumerInfoTables == null || installerConsumerInfoTables.size() == 0) {
            Timber.v("Record not found. Inserting new record");
            installerConsumerInfoTable.setDetailsFetchedOn(Utils.getCurrentDate());
            localID = SumoProgram.getInstance().getDaoSession().getInstallerConsumerInfoTableDao().insertOrReplace(installerConsumerInfoTable);
        } else {
            Timber.v("Record found.");
            // With forceRefresh, every matching row is deleted and the incoming record replaces
            // them. The local id is read back from the entity after insertOrReplace.
            if (forceRefresh) {
                for (InstallerConsumerInfoTable record : installerConsumerInfoTables) {
                    Timber.v("Deleting record.");
                    AppController.DeleteInstallerConsumerInfo(record.getAppRegistrationId(), record.getLocalId());
                }

                installerConsumerInfoTable.setDetailsFetchedOn(Utils.getCurrentDate());
                Timber.v("Update");
                SumoProgram.getInstance().getDaoSession().getInstallerConsumerInfoTableDao().insertOrReplace(installerConsumerInfoTable);
                localID = installerConsumerInfoTable.getLocalId();
            } else {
                // Without forceRefresh, only the first match is updated, and only its device name
                // and address. Each is copied only when the incoming value is non-empty; all other
                // incoming fields are ignored.
                InstallerConsumerInfoTable existingRecord = installerConsumerInfoTables.get(0);
                if (!Shared.isNullOrEmpty(installerConsumerInfoTable.getConnectedDeviceName())) {
                    existingRecord.setConnectedDeviceName(installerConsumerInfoTable.getConnectedDeviceName());
                }
                if (!Shared.isNullOrEmpty(installerConsumerInfoTable.getConnectedDeviceAddress())) {
                    existingRecord.setConnectedDeviceAddress(installerConsumerInfoTable.getConnectedDeviceAddress());
                }

                Timber.v("Updating existing record.");
                SumoProgram.getInstance().getDaoSession().getInstallerConsumerInfoTableDao().update(existingRecord);
                localID = existingRecord.getLocalId();
            }
        }
        return localID;
    }

    /**
     * Records a token-send result for transaction urn in both the recharge table and the token
     * table. Nothing is written when no token has that transaction number. A null status string
     * throws on trim and is caught by the outer handler, so nothing is recorded.
     */
    public static void InsertInstallerRechargeInfo(long urn, Enums.TokenTransactionStatus transactionTokenStatus, String transactionTokenStatusString, int pRejectStatus, String pUpdatedAccountBalance, UtrnRejectionDTO pUtrnRejectionObject) {
        Encryption encryption = new Encryption();
        try {
            // A blank status string falls back to the enum's name, e.g. "Accepted".
            if (transactionTokenStatusString.trim().equals("")) {
                transactionTokenStatusString = transactionTokenStatus.toString();
            }
            try {
                TokenInfoTable tokenInfoTable = GetDBTokenInfoModelByTransactionNumber(urn);
                if (tokenInfoTable != null) {
                    RechargeInfoTable rechargeInfoTable = new RechargeInfoTable();
                    rechargeInfoTable.setToken(tokenInfoTable.getTokenString());
                    rechargeInfoTable.setMeterSerialNumber(tokenInfoTable.getMeterSerialNo());
                    rechargeInfoTable.setTransactionID(urn);
                    rechargeInfoTable.setTokenReceiveDateTime(tokenInfoTable.getTokenReceiveDateTime());
                    rechargeInfoTable.setIssueDate(tokenInfoTable.getTokenIssueDate());
                    rechargeInfoTable.setTokenSentDateTime(Utils.getDate());
                    rechargeInfoTable.setTransactionStatus(transactionTokenStatus.getValue());
                    rechargeInfoTable.setStatus(transactionTokenStatusString);
                    rechargeInfoTable.setAmount(tokenInfoTable.getAmount());
                    rechargeInfoTable.setCurrencyDescription(tokenInfoTable.getCurrencyDescription());
                    rechargeInfoTable.setAppRegistrationID(GetActiveAppRegistrationID());
                    // The recharge row takes the token's local id, so repeated results for the
                    // same token replace one recharge row.
                    rechargeInfoTable.setLocalId(tokenInfoTable.getLocalId());
                    rechargeInfoTable.setBLETokenTransStatusCode(pRejectStatus);

                    if (!Shared.isNullOrEmpty(pUpdatedAccountBalance)) {
                        rechargeInfoTable.setUpdatedAccountBalance(pUpdatedAccountBalance);
                    }
                    // The API reject code is copied onto both rows only when a rejection reason is
                    // present.
                    if ((pUtrnRejectionObject != null) && (pUtrnRejectionObject.UtrnRejectionReason != null)) {
                        rechargeInfoTable.setApiRejectCode(pUtrnRejectionObject.UtrnRejectionReason.getValue());
                        tokenInfoTable.setApiRejectCode(pUtrnRejectionObject.UtrnRejectionReason.getValue());
                    }

                    SumoProgram.getInstance().getDaoSession().getRechargeInfoTableDao().insertOrReplace(rechargeInfoTable);
                    tokenInfoTable.setStatus(transactionTokenStatusString);
                    tokenInfoTable.setTransactionStatus(transactionTokenStatus.getValue());
                    // The token's transaction time is the send time formatted with a 12-hour clock
                    // and AM/PM marker, e.g. "05 Mar 2024 02:07:09 PM".
                    tokenInfoTable.setTransactionDateTime(Utils.formatDateTime(rechargeInfoTable.getTokenSentDateTime(), "dd MMM yyyy hh:mm:ss a"));

                    if (!Shared.isNullOrEmpty(pUpdatedAccountBalance)) {
                        tokenInfoTable.setUpdatedAccountBalance(pUpdatedAccountBalance);
                    }
                    // This runs after the reject code is copied above, so an Accepted result
                    // always leaves the token with reject code 0.
                    if (transactionTokenStatus == Enums.TokenTransactionStatus.Accepted) {
                        tokenInfoTable.setApiRejectCode(0);
                    }

                    AppController.UpdateTokenInfo(tokenInfoTable);
                }
            } catch (Exception ex2) {
                ex2.printStackTrace();
                Timber.e(ex2);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Upserts the load-limit row keyed by registration id, local id and meter number. An existing
     * row only gets its general info replaced. unique() throws if more than one row matches.
     */
    public static void InsertLoadLimitConfiguration(String pMeterNo, long appRegistrationID, long LocalId, String generalInfo) {
        InstallerLoadLimitConfigurationTable dbLoadLimitConfiguration = SumoProgram.getInstance().getDaoSession().getInstallerLoadLimitConfigurationTableDao().queryBuilder().where(
                InstallerLoadLimitConfigurationTableDao.Properties.AppRegistrationId.eq(appRegistrationID),
                InstallerLoadLimitConfigurationTableDao.Properties.LocalId.eq(LocalId),
                InstallerLoadLimitConfigurationTableDao.Properties.MeterNo.eq(pMeterNo)).unique();

        if (dbLoadLimitConfiguration != null) {
            dbLoadLimitConfiguration.setGeneralInfo(generalInfo);
            SumoProgram.getInstance().getDaoSession().getInstallerLoadLimitConfigurationTableDao().update(dbLoadLimitConfiguration);
        } else {
            InstallerLoadLimitConfigurationTable dbConfiguration = new InstallerLoadLimitConfigurationTable();
            dbConfiguration.setMeterNo(pMeterNo);
            dbConfiguration.setAppRegistrationId(appRegistrationID);
            dbConfiguration.setLocalId(LocalId);
            dbConfiguration.setGeneralInfo(generalInfo);

            SumoProgram.getInstance().getDaoSession().getInstallerLoadLimitConfigurationTableDao().insert(dbConfiguration);
        }
    }

    /**
     * Adds a manually entered token unless one with the same token string exists. Returns
     * MarkDeleted when the existing one is flagged for deletion, DuplicateToken otherwise. Any
     * exception, including unique() finding several rows, leaves the result as Failure.
     */
    public static Enums.TokenParseStatus InsertManualTokenInfo(TokenInfoTable tokenInfoTable) {
        Enums.TokenParseStatus parseStatus = Enums.TokenParseStatus.Failure;
        try {
            TokenInfoTable existingToken = SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao()
                    .queryBuilder().where(TokenInfoTableDao.Properties.TokenString.eq(tokenInfoTable.getTokenString())).unique();
            if (existingToken == null) {
                SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao().insert(tokenInfoTable);
                parseStatus = Enums.TokenParseStatus.Success;
            } else if (existingToken.getMarkedToBeDeleted()) {
                parseStatus = Enums.TokenParseStatus.MarkDeleted;
            } else {
                parseStatus = Enums.TokenParseStatus.DuplicateToken;
            }
        } catch (Exception ex) {
            Timber.e(ex);
        }

        return parseStatus;
    }

    /**
     * Stores one part of a multi-part QR token. The pair of transaction number and token index
     * identifies a part, so only the first scan of each part is kept and repeats are ignored. Null
     * input is ignored.
     */
    public static void InsertMultiPartQRToken(MultiQRScanTokenTable multiQRScanTokenTable) {
        if (multiQRScanTokenTable == null) {
            return;
        }
        try {
            AbstractDao multiQRScanTokenTableDao = SumoProgram.getInstance().getDaoSession().getMultiQRScanTokenTableDao();
            List<MultiQRScanTokenTable> existingTokens = multiQRScanTokenTableDao.queryBuilder().where(
                    MultiQRScanTokenTableDao.Properties.TransactionNumber.eq(multiQRScanTokenTable.getTransactionNumber()),
                    MultiQRScanTokenTableDao.Properties.TokenIndex.eq(multiQRScanTokenTable.getTokenIndex())).list();
            if (existingTokens != null && existingTokens.size() != 0) {
                return;
            }
            multiQRScanTokenTableDao.insert(multiQRScanTokenTable);
        } catch (Exception ex) {
            Timber.e(ex);
        }
    }

    /**
     * Errors from the insert are not caught here and reach the caller.
     */
    public static void InsertNotification(NotificationTable notificationTable) {

        if (notificationTable != null) {
            SumoProgram.getInstance().getDaoSession().getNotificationTableDao().insert(notificationTable);
        }
    }

    /**
     * Skips null input and records with an empty merchant transaction id. A null merchant id
     * throws and is only logged.
     */
    public static void InsertOrReplacePaymentRequest(PaymentTransactionTable isertPaymentTransTable) {
        try {
            if (isertPaymentTransTable != null && !isertPaymentTransTable.getMerchantTransId().isEmpty()) {
                SumoProgram.getInstance().getDaoSession().getPaymentTransactionTableDao().insertOrReplace(isertPaymentTransTable);
            }
        } catch (Exception ex) {
            Timber.e(ex);
        }
    }

    /**
     * Returns false only when the write threw.
     */
    public static boolean InsertOrUpdateGasMeterHistory(GasMeterHistoryTable dbGasMeterHistoryTable) {
        boolean result = true;
        try {
            SumoProgram.getInstance().getDaoSession().getGasMeterHistoryTableDao().insertOrReplace(dbGasMeterHistoryTable);
        } catch (Exception ex) {
            result = false;
            Timber.e(ex, "InsertOrUpdateGasMeterHistory");
        }

        return result;
    }

    /**
     * Records a newly registered online payment. Nothing is written without a non-empty merchant
     * transaction id in the response. A null request throws and is only logged.
     */
    public static void InsertPaymentRequest(RegisterVendResponse response, RegisterVendRequest request) {
        if (response == null || response.getTransactionInfo() == null || response.getTransactionInfo().getMerchantTransId().isEmpty()) {
            Timber.v("[DB] Invalid request for insert payment request");
            return;
        }
        try {
            final PaymentTransactionTable dbPaymentTransaction = new PaymentTransactionTable();
            final String date = Utils.getCurrentDate();

            //Get Registration Id
            dbPaymentTransaction.setAppRegistrationId(request.getAppRegistrationID());
            // Placeholder token text until a real token is received for this payment.
            dbPaymentTransaction.setToken("--NA--");
            dbPaymentTransaction.setMerchantTransId(response.getTransactionInfo().getMerchantTransId());
            dbPaymentTransaction.setVendAmount(request.getVendAmount());
            dbPaymentTransaction.setStatus(ApiEnums.MobileAppVendJobState.PaymentRequestInitiated.getValue());
            dbPaymentTransaction.setPaymentGatewayId(request.getPaymentGatewayId());
            // The request date comes from the server's registration date; the last-updated date is
            // the local time of this insert.
            dbPaymentTransaction.setRequestDate(response.getTransactionInfo().getPaymentRegistrationDate());
            dbPaymentTransaction.setLastUpdatedDate(date);
            dbPaymentTransaction.setPaymentMode(ApiEnums.TransactionPaymentMode.Online_PaymentGateway.getValue());

            //Insert in DB
            SumoProgram.getInstance().getDaoSession().getPaymentTransactionTableDao().insert(dbPaymentTransaction);
        } catch (Exception ex) {
            Timber.e(ex, "[DB] Unable to insert payment request for merchant trans id %s", response.getTransactionInfo().getMerchantTransId());
        }
    }

    public static void InsertReIssueTokenInfo(ReissueTokenInfoTable reissueTokenInfoTable) {
        try {
            SumoProgram.getInstance().getDaoSession().getReissueTokenInfoTableDao().insertOrReplace(reissueTokenInfoTable);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Applies a recharge result to the token found by transaction number or token string, then
     * stores the recharge row. Nothing is written when no token matches.
     */
    public static void InsertRechargeInfo(RechargeInfoTable newRechargeInfoTable) {
        Encryption encryption = new Encryption();
        try {
            TokenInfoTable tokenInfoTable = GetDBTokenInfoModelByTransactionNumberOrToken(newRechargeInfoTable.getTransactionID(), newRechargeInfoTable.getToken());
            if (tokenInfoTable != null) {
                tokenInfoTable.setStatus(newRechargeInfoTable.getStatus());
                tokenInfoTable.setTransactionStatus(newRechargeInfoTable.getTransactionStatus());
                tokenInfoTable.setTransactionDateTime(Utils.formatDateTime(newRechargeInfoTable.getTokenSentDateTime(), "dd MMM yyyy hh:mm:ss a"));

                if (!Shared.isNullOrEmpty(newRechargeInfoTable.getUpdatedAccountBalance())) {
                    tokenInfoTable.setUpdatedAccountBalance(newRechargeInfoTable.getUpdatedAccountBalance());
                }

                AppController.UpdateTokenInfo(tokenInfoTable);
                // The recharge row takes the token's transaction number, so it links to the token
                // even when the match was by token string only.
                newRechargeInfoTable.setTransactionID(tokenInfoTable.getTransactionNumber());
                newRechargeInfoTable.setCurrencyDescription(tokenInfoTable.getCurrencyDescription());
                newRechargeInfoTable.setMeterSerialNumber(tokenInfoTable.getMeterSerialNo());
                newRechargeInfoTable.setAmount(tokenInfoTable.getAmount());
                newRechargeInfoTable.setAppRegistrationID(GetActiveAppRegistrationID());
                SumoProgram.getInstance().getDaoSession().getRechargeInfoTableDao().insertOrReplace(newRechargeInfoTable);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Merges the incoming token into an existing one or inserts it. Returns true on success and
     * false if any step threw.
     */
    public static boolean InsertTokenInfo(TokenInfoTable tokenInfoTable, boolean updateTokenSyncStatus) {
        try {
            List<TokenInfoTable> tokens;
            // A transaction number of 0 means none is known, so matching is by token string alone.
            // Otherwise either the string or the number may match.
            if (tokenInfoTable.getTransactionNumber() > 0) {
                tokens = SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao().queryBuilder().whereOr(
                        TokenInfoTableDao.Properties.TokenString.eq(tokenInfoTable.getTokenString()),
                        TokenInfoTableDao.Properties.TransactionNumber.eq(tokenInfoTable.getTransactionNumber())).list();
            } else {
                tokens = SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao().queryBuilder().where(
                        TokenInfoTableDao.Properties.TokenString.eq(tokenInfoTable.getTokenString())).list();
            }

            // Only the first match is updated; any further matches are left as they are.
            if (tokens != null && tokens.size() != 0) {
                //Token present
                TokenInfoTable retrievedToken = tokens.get(0);

                //Update only specific section
                if (tokenInfoTable.getTransactionNumber() > 0 && retrievedToken.getTransactionNumber() == 0) {
                    retrievedToken.setTransactionNumber(tokenInfoTable.getTransactionNumber());

                    //If amount not present
                    if (retrievedToken.getAmount() == null && tokenInfoTable.getAmount() != null) {
                        retrievedToken.setAmount(tokenInfoTable.getAmount());
                    }

                    //If currency description not present
                    if (retrievedToken.getCurrencyDescription() == null && tokenInfoTable.getCurrencyDescription() != null) {
                        retrievedToken.setCurrencyDescription(tokenInfoTable.getCurrencyDescription());
                    }

                    //Update supply type
                    retrievedToken.setSupplyType(tokenInfoTable.getSupplyType());
                }

                //If Merchant trans id not present
                if (retrievedToken.getMerchantTransId() == null && tokenInfoTable.getMerchantTransId() != null) {
                    retrievedToken.setMerchantTransId(tokenInfoTable.getMerchantTransId());
                }

                //Service Point
                if (Shared.isNullOrEmpty(retrievedToken.getServicePointNumber())) {
                    Encryption encryption = new Encryption();
                    retrievedToken.setServicePointNumber(encryption.encrypt(tokenInfoTable.getServicePointNumber()));
                    retrievedToken.setSupplyType(tokenInfoTable.getSupplyType());
                }

                if (tokenInfoTable.getTokenIssueDate() != null) {
                    retrievedToken.setTokenIssueDate(tokenInfoTable.getTokenIssueDate());
                }

                //Sync Status
                if (updateTokenSyncStatus) {
                    retrievedToken.setIsTokenStatusSyncedToServer(tokenInfoTable.getIsTokenStatusSyncedToServer());
                }

                //Transaction Status
                if (retrievedToken.getTransactionStatus() == Enums.TokenTransactionStatus.Pending.getValue() &&
                        tokenInfoTable.getTransactionStatus() != Enums.TokenTransactionStatus.Pending.getValue()) {
                    retrievedToken.setTransactionStatus(tokenInfoTable.getTransactionStatus());
                    retrievedToken.setStatus(tokenInfoTable.getStatus());
                }

                if (Shared.isNullOrEmpty(retrievedToken.getTransactionDateTime())) {
                    if (!Shared.isNullOrEmpty(tokenInfoTable.getTransactionDateTime())) {
                        retrievedToken.setTransactionDateTime(tokenInfoTable.getTransactionDateTime());
                    }
                }

                // Balance credit and debt deduction are taken only from Reissue or Online tokens.
                // The token source itself is always overwritten by the incoming one.
                if (tokenInfoTable.getTokenSource() == Enums.TokenSource.Reissue.getValue() || tokenInfoTable.getTokenSource() == Enums.TokenSource.Online.getValue()) {
                    // Update balance and debit, if online token and reissue token
                    retrievedToken.setBalanceCredit(tokenInfoTable.getBalanceCredit());
                    retrievedToken.setDebtDeduction(tokenInfoTable.getDebtDeduction());
                }
                retrievedToken.setTokenSource(tokenInfoTable.getTokenSource());

                if (tokenInfoTable.getTokenType() != null && retrievedToken.getTokenType() == null) {
                    retrievedToken.setTokenType(tokenInfoTable.getTokenType());
                }

                // This runs after the null-only fill above, so any non-empty incoming amount or
                // currency description wins.
                if (!Shared.isNullOrEmpty(tokenInfoTable.getAmount())) {
                    retrievedToken.setAmount(tokenInfoTable.getAmount());
                }

                if (!Shared.isNullOrEmpty(tokenInfoTable.getCurrencyDescription())) {
                    retrievedToken.setCurrencyDescription(tokenInfoTable.getCurrencyDescription());
                }

                if (!Shared.isNullOrEmpty(tokenInfoTable.getUpdatedAccountBalance())) {
                    retrievedToken.setUpdatedAccountBalance(tokenInfoTable.getUpdatedAccountBalance());
                }

                //Update App registration Id
                retrievedToken.setAppRegistrationId(tokenInfoTable.getAppRegistrationId());
                SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao().update(retrievedToken);
            } else {
                //Insert new token
                SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao().insert(tokenInfoTable);
            }
            return true;
        } catch (Exception ex) {
            Timber.v(ex);
            ex.printStackTrace();
            return false;
        }
    }

    public static void InsertTokenMonthInfoTable(TokenMonthInfoTable tokenYearMonthInfoTable) {
        SumoProgram.getInstance().getDaoSession().getTokenMonthInfoTableDao().insertOrReplace(tokenYearMonthInfoTable);
    }

    /**
     * Keeps a single settings row holding the push notification token. Changing the token marks it
     * as not yet synced to the server.
     */
    public static void InsertUpdateAppPushNotificationToken(String token) {
        AbstractDao appSettingsTableDao = SumoProgram.getInstance().getDaoSession().getAppSettingsTableDao();
        List<AppSettingsTable> appSettings = SumoProgram.getInstance().getDaoSession().getAppSettingsTableDao().queryBuilder().build().list();

        if (appSettings != null && appSettings.size() > 0) {
            //Update
            AppSettingsTable appSettingsTable = appSettings.get(0);
            // When the stored token ends with the given one, nothing is written and the sync flag
            // is left as it is.
            if (appSettingsTable.getNotificationToken() != null && appSettingsTable.getNotificationToken().endsWith(token)) {
                Timber.v("No change in app notification token");
            } else {
                appSettingsTable.setNotificationToken(token);
                appSettingsTable.setIsNotificationTokenSyncedToServer(false);

                //Update
                appSettingsTableDao.deleteAll();
                Timber.v("Deleted existing app notification token");
                appSettingsTableDao.insert(appSettingsTable);
                Timber.v("Inserted new app notification token");
            }
        } else {
            //Insert
            AppSettingsTable appSettingsTable = new AppSettingsTable();
            appSettingsTable.setNotificationToken(token);
            appSettingsTable.setIsNotificationTokenSyncedToServer(false);
            appSettingsTableDao.insert(appSettingsTable);
            Timber.v("Inserted new app notification token");
        }
    }
}
