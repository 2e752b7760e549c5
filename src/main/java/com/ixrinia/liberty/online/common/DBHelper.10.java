package com.ixrinia.liberty.online.common;

import com.google.common.base.Joiner;
import com.google.gson.Gson;
import com.ixrinia.liberty.online.SumoProgram;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.dto.MobileAppData;
import com.ixrinia.liberty.online.webAPI.dto.NumericParameter;
import com.ixrinia.liberty.online.webAPI.dto.NumericRangeInfo;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.GasMeterReadingTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.NumericParamInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.PaymentTransactionTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.PaymentTransactionTableDao;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallationHistoryTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.MeterConnectionInfoTable;
import com.ixrinia.sahajdatabase.DBModel.RechargeInfoTable;
import com.ixrinia.sahajdatabase.DBModel.TokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.TokenInfoTableDao;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

/**
 * Static write helpers over the greenDAO session held by SumoProgram. Most catch and log their own
 * exceptions. UpdateConsumerInfoTable, UpdateInstallerInfoTable, UpdatePaymentTransactionHistory
 * and UpdateLastConnectedMeterInformation let exceptions reach the caller.
 */
public class DBHelper {

    public static void UpdateRechargeInfo(RechargeInfoTable rechargeInfoTable) {
        try {
            SumoProgram.getInstance().getDaoSession().getRechargeInfoTableDao().insertOrReplace(rechargeInfoTable);
            // The recharge row is stored first. Its outcome is then copied onto the token row
            // matched by transaction ID or token. If no token row matches, only the recharge row
            // is written.
            TokenInfoTable modelByTransactionNumberOrToken = GetDBTokenInfoModelByTransactionNumberOrToken(rechargeInfoTable.getTransactionID(), rechargeInfoTable.getToken());
            if (modelByTransactionNumberOrToken != null) {
                modelByTransactionNumberOrToken.setApiRejectCode(rechargeInfoTable.getApiRejectCode());
                modelByTransactionNumberOrToken.setStatus(rechargeInfoTable.getStatus());
                modelByTransactionNumberOrToken.setTransactionStatus(rechargeInfoTable.getTransactionStatus());
                if (rechargeInfoTable.getTokenSentDateTime() == null) {
                    rechargeInfoTable.setTokenSentDateTime(Utils.getDate());
                }
                // Stored as text in this pattern, e.g. "05 Mar 2024 02:07:09 PM". hh is 12-hour,
                // so the AM/PM marker is needed to tell times apart.
                modelByTransactionNumberOrToken.setTransactionDateTime(Utils.formatDateTime(rechargeInfoTable.getTokenSentDateTime(), "dd MMM yyyy hh:mm:ss a"));
                // An empty balance in the recharge result keeps the token's existing balance
                // rather than blanking it.
                if (!Shared.isNullOrEmpty(rechargeInfoTable.getUpdatedAccountBalance()))
                    modelByTransactionNumberOrToken.setUpdatedAccountBalance(rechargeInfoTable.getUpdatedAccountBalance());
                if(rechargeInfoTable.getApiRejectCode() != 0)
                    modelByTransactionNumberOrToken.setApiRejectCode(rechargeInfoTable.getApiRejectCode());

                // The token write goes through AppController rather than the local
                // UpdateTokenInfo. Any failure in this method is printed and swallowed.
                AppController.UpdateTokenInfo(modelByTransactionNumberOrToken);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * update() changes only an existing row, matched by key. The exception is printed and
     * swallowed, so the caller cannot tell whether it worked.
     */
    public static void UpdateTokenInfo(TokenInfoTable tokenInfo) {
        try {
            SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao().update(tokenInfo);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns true only when exactly one token row has this transaction number and the update
     * succeeds. More than one match makes unique() throw, which is logged here and yields false.
     */
    public static boolean UpdateIsTokenStatusSyncedToServer(long transactionID, boolean isTokenSynced) {
        boolean isSuccess = false;
        try {
            TokenInfoTable tokenInfoTable = SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao().queryBuilder()
                    .where(
                            TokenInfoTableDao.Properties.TransactionNumber.eq(transactionID)).build().unique();
            if (tokenInfoTable != null) {
                tokenInfoTable.setIsTokenStatusSyncedToServer(isTokenSynced);
                tokenInfoTable.setSyncedStatusToServerOn(Utils.getDate());
                SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao().update(tokenInfoTable);
                isSuccess = true;
            }
        } catch (Exception ex) {
            Timber.e(ex);
        }
        return isSuccess;
    }

    /**
     * Called only with the registration's existing model from GetDBConsumerModel, which is used
     * without a null check. A null model throws NullPointerException, and nothing in this method
     * catches it. A null appData leaves the database untouched.
     */
    private static void UpdateConsumer(MobileAppData appData, long appRegistrationId) {
        ConsumerInfoTable model = null;
        if (appData != null) {
            Encryption encrypt = new Encryption();
            model = GetDBConsumerModel(appRegistrationId); //step1 - get existing model
            if (appData.AppUserInfo != null) {
                model.setMenuString(encrypt.encrypt(appData.AppUserInfo.getFullRights())); // update menu rights
            }
            if (appData.ConsumerInfo != null) {
                // The name is built as "Title First Last", with each part added only if non-empty.
                // "Mr", "Jane", "Doe" gives "Mr Jane Doe". A missing last name leaves a trailing
                // space, as in "Mr Jane ".
                StringBuilder name = new StringBuilder();
                if (appData.ConsumerInfo.getTitle() != null && !appData.ConsumerInfo.getTitle().isEmpty()) {
                    name.append(appData.ConsumerInfo.getTitle()).append(" ");
                }
                if (appData.ConsumerInfo.getInstallationDate() != null) {
                    model.setInstallationDate(appData.ConsumerInfo.getInstallationDate());
                }
                if (appData.ConsumerInfo.getFirstName() != null && !appData.ConsumerInfo.getFirstName().isEmpty()) {
                    name.append(appData.ConsumerInfo.getFirstName()).append(" ");
                }
                if (appData.ConsumerInfo.getLastName() != null && !appData.ConsumerInfo.getLastName().isEmpty()) {
                    name.append(appData.ConsumerInfo.getLastName());
                }
                model.setConsumerName(encrypt.encrypt(name.toString()));
                model.setEmailID(encrypt.encrypt(appData.ConsumerInfo.getEmailId()));
                model.setMeterNo(appData.ConsumerInfo.getMeterNo());
                model.setServicePointNo(encrypt.encrypt(appData.ConsumerInfo.getServicePointNo()));
                if (appData.ConsumerInfo.getSupplyType() != null) {
                    model.setSupplyType(encrypt.encrypt(appData.ConsumerInfo.getSupplyType().toString()));
                }
                model.setLowCreditThreshold(appData.ConsumerInfo.getLowCreditAlarmThreshold());
                // Unlike the neighbouring enums, MeterProtocol is not null-checked. It must be
                // present, or the exception escapes this method.
                model.setMeterProtocol(appData.ConsumerInfo.getMeterProtocol().getValue());
                if (appData.ConsumerInfo.getBluetoothProtocol() != null) {
                    model.setBluetoothProtocol(appData.ConsumerInfo.getBluetoothProtocol().getValue());
                }
                model.setIsConsumerEnabled(appData.ConsumerInfo.getIsConsumerEnabled());
                if (appData.ConsumerInfo.getConnectionStatus() != null) {
                    model.setConnectionStatus(appData.ConsumerInfo.getConnectionStatus().getValue());
                }
                if (appData.ConsumerInfo.getConnectionMode() != null) {
                    model.setConnectionMode(appData.ConsumerInfo.getConnectionMode().getValue());
                }
                model.setTempConnectionEndDate(appData.ConsumerInfo.getTempConnectionEndDate());
                // This block has its own try so that a bad numeric parameter payload only skips
                // the NumericParamInfoTable write. The consumer fields above and below are still
                // saved.
                try {//get numericParam
                    if (appData.ConsumerInfo.getVendAmountLimits() != null) {
                        NumericParameter paramInfo = appData.ConsumerInfo.getVendAmountLimits();
                        NumericParamInfoTable infoTable = new NumericParamInfoTable();
                        infoTable.setAppRegistrationID(appRegistrationId);
                        infoTable.setIsMandatory(paramInfo.IsMandatory);
                        infoTable.setParameterName(paramInfo.ParameterName);
                        // MeterCurrencyMode and InOutCurrencyMode must be non-null. A null in
                        // either jumps to the catch and drops the whole numeric parameter record.
                        infoTable.setMeterCurrencyMode(paramInfo.MeterCurrencyMode.getValue());
                        infoTable.setMinValue(paramInfo.MinValue);
                        infoTable.setMaxValue(paramInfo.MaxValue);
                        infoTable.setResolution(paramInfo.Resolution);
                        infoTable.setIsRangeApplicable(paramInfo.IsRangeApplicable);
                        infoTable.setInOutCurrencyMode(paramInfo.InOutCurrencyMode.getValue());
                        infoTable.setDefaultValue(paramInfo.DefaultValue);
                        infoTable.setUnit(paramInfo.Unit);
                        infoTable.setMaxDecimalPlaces(paramInfo.MaxDecimalPlaces);

                        NumericRangeInfo rangeInfo = paramInfo.RangeInfo;
                        if (rangeInfo != null) {
                            infoTable.setResolutionType(rangeInfo.getResolutionType().getValue());
                            // The CSV columns are written only when at least one range exists.
                            // Ranges [10.0, 50.0] become "10.0,50.0". Resolutions are joined the
                            // same way and must be non-null here. Otherwise the exception is
                            // caught below and infoTable is not saved at all.
                            if(paramInfo.RangeInfo.getRanges() != null && paramInfo.RangeInfo.getRanges().length >= 1) {
                                List<Double> rangeValue = new ArrayList<>();
                                List<Double> resolutionValue = new ArrayList<>();

                                for (int i = 0; i < paramInfo.RangeInfo.getRanges().length; i++) {
                                    rangeValue.add(paramInfo.RangeInfo.getRanges()[i]);
                                }

                                String rangeString = Joiner.on(",").join(rangeValue);

                                for (int i = 0; i < paramInfo.RangeInfo.getResolutions().length; i++) {
                                    resolutionValue.add(paramInfo.RangeInfo.getResolutions()[i]);
                                }
                                String resolutionString = Joiner.on(",").join(resolutionValue);
                                infoTable.setRangeCsv(rangeString);
                                infoTable.setResolutionCsv(resolutionString);
                            }
                        }
                        SumoProgram.getInstance().getDaoSession().getNumericParamInfoTableDao().insertOrReplace(infoTable);
                    }
                } catch (Exception ex) {
                    Timber.e(ex);
                }
            }
            // With no gateways the field is set to a plain empty string, not an encrypted one.
            if (appData.PaymentGateways != null && appData.PaymentGateways.length > 0) {
                model.setPaymentGatewayDetails(encrypt.encrypt(new Gson().toJson(appData.PaymentGateways)));
            } else {
                model.setPaymentGatewayDetails("");
            }
            if (appData.SupplierInfo != null) {
                Gson gson = new Gson();
                model.setSupplierName(encrypt.encrypt(appData.SupplierInfo.getSupplierName()));
                model.setHighCurrencySymbol(encrypt.encrypt(appData.SupplierInfo.getHigherCurrencySymbol()));
                model.setHighCurrencyDescription(encrypt.encrypt(appData.SupplierInfo.getHigherCurrencyDesc()));
                model.setLowCurrencySymbol(encrypt.encrypt(appData.SupplierInfo.getLowerCurrencySymbol()));
                model.setLowCurrencyDescription(encrypt.encrypt(appData.SupplierInfo.getLowerCurrencyDesc()));
                if (appData.SupplierInfo.getCaptions() != null) {
                    model.setCaptions(encrypt.encrypt(gson.toJson(appData.SupplierInfo.getCaptions())));
                }

                // The connection caption comes from the supplier section that matches the
                // consumer's supply type. If there is no supply type, or no matching section, it
                // falls back to "Service point no".
                if (appData.ConsumerInfo != null && appData.ConsumerInfo.getSupplyType() != null) {
                    switch (appData.ConsumerInfo.getSupplyType()) {
                        case Gas:
                            if (appData.SupplierInfo.getGas() != null)
                                model.setConnectionDescription(encrypt.encrypt(appData.SupplierInfo.getGas().getConnectionIDCaption()));
                            else model.setConnectionDescription(encrypt.encrypt("Service point no"));
                            break;
                        case Heat:
                            if (appData.SupplierInfo.getHeat() != null)
                                model.setConnectionDescription(encrypt.encrypt(appData.SupplierInfo.getHeat().getConnectionIDCaption()));
                            else model.setConnectionDescription(encrypt.encrypt("Service point no"));
                            break;
                        case Electricity:
                            if (appData.SupplierInfo.getElectricity() != null)
                                model.setConnectionDescription(encrypt.encrypt(appData.SupplierInfo.getElectricity().getConnectionIDCaption()));
                            else model.setConnectionDescription(encrypt.encrypt("Service point no"));
                            break;
                        default:
                            model.setConnectionDescription(encrypt.encrypt("Service point no"));
                            break;
                    }
                } else {
                    model.setConnectionDescription(encrypt.encrypt("Service point no"));
                }
                // supplier logo
                model.setImageData(appData.SupplierInfo.getUtilityImageData());
                // The multiplier is overwritten only when sent, so a missing value keeps whatever
                // the stored model already had.
                if (appData.SupplierInfo.getmHighToLowCurrency() != null)
                    model.setCurrencyMultiplier(encrypt.encrypt(appData.SupplierInfo.getmHighToLowCurrency().toString()));
                model.setSupplierDateFormat(encrypt.encrypt(appData.SupplierInfo.getDateFormat()));
                model.setSupplierDateTimeFormat(encrypt.encrypt(appData.SupplierInfo.getDateTimeFormat()));

                model.setSupplierHelplineNo(encrypt.encrypt(appData.SupplierInfo.getHelpLineNo()));
                model.setSupplierSupportEmail(encrypt.encrypt(appData.SupplierInfo.getSupportEmail()));
                model.setSupplierSortCode(encrypt.encrypt(appData.SupplierInfo.getUtilityShortCode()));
                model.setRefundPaymentModeCsv(GetTransactionPaymentModeCsv(appData.SupplierInfo.getSupportedRefundPaymentMode()));
                if (appData.SupplierInfo.getMobileWebHostSecrets() != null)
                    model.setMobileWebHostSecrets(gson.toJson(appData.SupplierInfo.getMobileWebHostSecrets()));
                // store the supplier's currency modes
                InsertUpdateSupplierCurrencyInfo(appData.SupplierInfo.getCurrencyModes(), appRegistrationId);

            }
            // Stamped last, just before the single write. UpdateConsumerInfoTable also calls
            // ResetAppUser(false) after saving.
            model.setLastCheckStatusDate(new Date());
            UpdateConsumerInfoTable(model);
        }
    }

    /**
     * Same pattern as UpdateConsumer for installers. The installer model must exist, since it is
     * used without a null check.
     */
    private static void UpdateInstaller(MobileAppData currentModel, long appRegistrationId) {
        if (currentModel != null) {
            Encryption encrypt = new Encryption();
            InstallerInfoTable model = GetDBInstallerModel(appRegistrationId);

            if (currentModel.AppUserInfo != null) {
                model.setInstallerName(encrypt.encrypt(currentModel.AppUserInfo.getUserName()));
                model.setMenuString(encrypt.encrypt(currentModel.AppUserInfo.getFullRights()));
            }
            if (currentModel.SupplierInfo != null) {
                if (currentModel.SupplierInfo.getmHighToLowCurrency() != null)
                    model.setCurrencyMultiplier(encrypt.encrypt(currentModel.SupplierInfo.getmHighToLowCurrency().toString()));

                model.setSupplierName(encrypt.encrypt(currentModel.SupplierInfo.getSupplierName()));
                model.setHighCurrencySymbol(encrypt.encrypt(currentModel.SupplierInfo.getHigherCurrencySymbol()));
                model.setHighCurrencyDescription(encrypt.encrypt(currentModel.SupplierInfo.getHigherCurrencyDesc()));
                model.setLowCurrencySymbol(encrypt.encrypt(currentModel.SupplierInfo.getLowerCurrencySymbol()));
                model.setLowCurrencyDescription(encrypt.encrypt(currentModel.SupplierInfo.getLowerCurrencyDesc()));
                if (currentModel.SupplierInfo.getSupportedSupply() != null)
                    model.setSupportedSupplyType(currentModel.SupplierInfo.getSupportedSupply().getValue());
                model.setSupplierDateFormat(encrypt.encrypt(currentModel.SupplierInfo.getDateFormat()));
                model.setSupplierDateTimeFormat(encrypt.encrypt(currentModel.SupplierInfo.getDateTimeFormat()));
                model.setSupplierHelplineNo(encrypt.encrypt(currentModel.SupplierInfo.getHelpLineNo()));
                model.setSupplierSupportEmail(encrypt.encrypt(currentModel.SupplierInfo.getSupportEmail()));
                model.setSupplierSortCode(encrypt.encrypt(currentModel.SupplierInfo.getUtilityShortCode()));
                model.setRefundPaymentModeCsv(GetTransactionPaymentModeCsv(currentModel.SupplierInfo.getSupportedRefundPaymentMode()));
                // All three installer app settings are replaced together, and only when the
                // supplier sends AppSettings.
                if (currentModel.SupplierInfo.getAppSettings() != null) {// installer app settings
                    model.setAllowedForceNoWanInstallation(currentModel.SupplierInfo.getAppSettings().IsAllowedForceNoWanInstallation);
                    model.setAllowedSwitchAntenna(currentModel.SupplierInfo.getAppSettings().IsAllowedSwitchAntenna);
                    model.setNoWanReInstallationWaitPeriod(currentModel.SupplierInfo.getAppSettings().getNoWanReInstallationWaitPeriod());
                }
                if (currentModel.SupplierInfo.getCaptions() != null) {
                    Gson gson = new Gson();
                    model.setCaptions(gson.toJson(currentModel.SupplierInfo.getCaptions()));
                }
                // store the supplier's currency modes
                InsertUpdateSupplierCurrencyInfo(currentModel.SupplierInfo.getCurrencyModes(), appRegistrationId);
            }
            model.setLastCheckStatusDate(new Date());
            UpdateInstallerInfoTable(model);
        }
    }

    /**
     * Only the first row for the registration is updated. ResetAppUser is called with true here,
     * while the other writes pass false.
     */
    public static void UpdateConsumerAccountBalance(long appRegistrationId, String accountBalance, String accountBalanceUpdatedOn) {
        try {
            List<ConsumerInfoTable> consumerInfo = SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao().queryBuilder().where(
                    ConsumerInfoTableDao.Properties.AppRegistrationID.eq(appRegistrationId)).build().list();
            if (consumerInfo != null && consumerInfo.size() > 0) {
                Encryption encryption = new Encryption();
                ConsumerInfoTable model = consumerInfo.get(0);
                model.setAccountBalance(encryption.encrypt(accountBalance));
                model.setAccountBalanceUpdatedOn(encryption.encrypt(accountBalanceUpdatedOn));
                SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao().update(model);
                ResetAppUser(true);
            }
        } catch (Exception ex) {
            Timber.e(ex);
        }
    }

    /**
     * Nothing is written, and ResetAppUser is not called, when the stored flag already equals
     * isExpired.
     */
    public static void UpdateInstallerAccountExpiredStatus(long appRegistrationId, boolean isExpired) {
        try {
            InstallerInfoTable interestedUser =
                    SumoProgram.getInstance().getDaoSession().getInstallerInfoTableDao().queryBuilder().where(
                            InstallerInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId)).unique();
            if (interestedUser != null && interestedUser.getIsAccountExpired() != isExpired) {
                interestedUser.setIsAccountExpired(isExpired);
                SumoProgram.getInstance().getDaoSession().getInstallerInfoTableDao().update(interestedUser);
                ResetAppUser(false);
            }
        } catch (Exception ex) {
            Timber.e(ex);
        }
    }

    /**
     * Insert or replace by key, so this also creates a new consumer row. Exceptions are not caught
     * here.
     */
    public static void UpdateConsumerInfoTable(ConsumerInfoTable consumer) {
        SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao().insertOrReplace(consumer);
        ResetAppUser(false);
    }

    private static void UpdateInstallerInfoTable(InstallerInfoTable installer) {
        SumoProgram.getInstance().getDaoSession().getInstallerInfoTableDao().insertOrReplace(installer);
        ResetAppUser(false);
    }

    public static void UpdateGasMeterReadingCurrentSnapshotSyncStatus(GasMeterReadingTable interestedRecord) {
        try {
            SumoProgram.getInstance().getDaoSession().getGasMeterReadingTableDao().update(interestedRecord);
        } catch (Exception e) {
            Timber.e(e, "UpdateGasMeterReadingCurrentSnapshotSyncStatus");
        }
    }

    public static void UpdateInstallationJobRecord(InstallationHistoryTable record) {
        try {
            SumoProgram.getInstance().getDaoSession().getInstallationHistoryTableDao().insertOrReplace(record);
        } catch (Exception ex) {
            Timber.e(ex, "UpdateInstallationJobRecord");
        }
    }

    /**
     * No try here: a duplicate merchantTransId makes unique() throw, and null enum arguments throw
     * too. An unknown merchantTransId changes nothing.
     */
    public static void UpdatePaymentTransactionHistory(String merchantTransId, String token, ApiEnums.MobileAppVendJobState paymentTransStateCompleted, ApiEnums.TransactionPaymentMode transactionPaymentMode) {
        PaymentTransactionTable interestedRecord =
                SumoProgram.getInstance().getDaoSession().
                        getPaymentTransactionTableDao().queryBuilder().where(PaymentTransactionTableDao.Properties.MerchantTransId.eq(merchantTransId))
                        .build().unique();
        if (interestedRecord != null) {
            interestedRecord.setToken(token);
            interestedRecord.setStatus(paymentTransStateCompleted.getValue());
            interestedRecord.setLastUpdatedDate(Utils.getCurrentDate());
            interestedRecord.setPaymentMode(transactionPaymentMode.getValue());

            SumoProgram.getInstance().getDaoSession().
                    getPaymentTransactionTableDao().update(interestedRecord);
        }
    }

    /**
     * Picks one incomplete transaction for this registration, the one with the highest
     * MerchantTransId. limit(1) keeps unique() from throwing when several are incomplete.
     */
    public static void UpdateLatestIncompletePaymentTransactionHistory(long appRegistrationId, ApiEnums.ReturnCodes returnCode) {
        try {
            PaymentTransactionTable interestedRecord =
                    SumoProgram.getInstance().getDaoSession().
                            getPaymentTransactionTableDao().queryBuilder()
                            .where(
                                    PaymentTransactionTableDao.Properties.Status.eq(ApiEnums.ReturnCodes.TXN_Vend_Incomplete_Transaction_Found.getValue()),
                                    PaymentTransactionTableDao.Properties.AppRegistrationId.eq(appRegistrationId)
                            )
                            .orderDesc(PaymentTransactionTableDao.Properties.MerchantTransId)
                            .limit(1)
                            .build().unique();
            if (interestedRecord != null) {
                interestedRecord.setStatus(returnCode.getValue());
                interestedRecord.setLastUpdatedDate(Utils.getCurrentDate());
                SumoProgram.getInstance().getDaoSession().
                        getPaymentTransactionTableDao().update(interestedRecord);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns true when update() does not throw. The row must already exist.
     */
    public static boolean UpdateDBConsumerModel(ConsumerInfoTable consumer) {
        boolean isSuccess = false;
        try {
            SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao().update(consumer);
            isSuccess = true;
        } catch (Exception ex) {
            Timber.e(ex);
        }

        return isSuccess;
    }

    /**
     * A local ID of 0 or less means the record was never inserted. It returns false without
     * touching the database.
     */
    public static boolean UpdateInstallerConsumerInfo(InstallerConsumerInfoTable consumerInfo) {
        if (consumerInfo != null && consumerInfo.getLocalId() > 0) {
            try {
                SumoProgram.getInstance().getDaoSession().getInstallerConsumerInfoTableDao().update(consumerInfo);
                return true;
            } catch (Exception ex) {
                Timber.e(ex, "UpdateInstallerConsumerInfo");
            }
        }
        return false;
    }

    /**
     * Insert or replace, so the first call creates the row. Exceptions reach the caller.
     */
    public static void UpdateLastConnectedMeterInformation(MeterConnectionInfoTable lastConnectedMeterInformationInfoTable) {
        SumoProgram.getInstance().getDaoSession().getMeterConnectionInfoTableDao().insertOrReplace(lastConnectedMeterInformationInfoTable);
    }

}
