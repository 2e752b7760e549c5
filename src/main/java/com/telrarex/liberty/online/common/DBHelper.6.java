/*
 * Static helpers that read and write local database rows through the DAO session taken from
 * SumoProgram's singleton. They query tokens still to be sent, supply control tokens, unsynced
 * meter readings and gas snapshots, and they store a verified login and gas meter history. The
 * login path runs InsertAndUpdateAppUserSession, which deletes any offline user, inserts the user
 * row for its type and then updates app info, in that order. Several readers catch exceptions, log
 * them through Timber and return null, while others let exceptions reach the caller, so callers
 * must handle null as well as an empty list.
 */
package com.telrarex.liberty.online.common;

import com.google.common.base.Joiner;
import com.google.gson.Gson;
import com.telrarex.liberty.online.SumoProgram;
import com.telrarex.liberty.online.appDTO.AppUserDTO;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.enums.TokenTransferBitMask;
import com.telrarex.liberty.online.commsLibrary.protocol.smap.dto.HistoricalSnapshot;
import com.telrarex.liberty.online.webAPI.dto.NumericParameter;
import com.telrarex.liberty.online.webAPI.dto.VerifyOtpResponse;
import com.telrarex.liberty.online.webAPI.enums.ApiEnums;
import com.telrarex.sahajdatabase.DBModel.Consumer.ConsumerInfoTable;
import com.telrarex.sahajdatabase.DBModel.Consumer.ConsumerMultipleTokenInfoTable;
import com.telrarex.sahajdatabase.DBModel.Consumer.ConsumerMultipleTokenInfoTableDao;
import com.telrarex.sahajdatabase.DBModel.Consumer.GasMeterHistoryTable;
import com.telrarex.sahajdatabase.DBModel.Consumer.GasMeterHistoryTableDao;
import com.telrarex.sahajdatabase.DBModel.Consumer.GasMeterReadingTable;
import com.telrarex.sahajdatabase.DBModel.Consumer.NumericParamInfoTable;
import com.telrarex.sahajdatabase.DBModel.Installer.InstallerMeterReadingTable;
import com.telrarex.sahajdatabase.DBModel.Installer.InstallerMeterReadingTableDao;
import com.telrarex.sahajdatabase.DBModel.MeterReadingTable;
import com.telrarex.sahajdatabase.DBModel.MeterReadingTableDao;
import com.telrarex.sahajdatabase.DBModel.SupplierCurrencyModeInfoTable;
import com.telrarex.sahajdatabase.DBModel.SupplierCurrencyModeInfoTableDao;
import com.telrarex.sahajdatabase.DBModel.SupplyControlTokenInfoTable;
import com.telrarex.sahajdatabase.DBModel.SupplyControlTokenInfoTableDao;
import com.telrarex.sahajdatabase.DBModel.TokenInfoTable;
import com.telrarex.sahajdatabase.DBModel.TokenInfoTableDao;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

/**
 * Holds no state: every member shown is static and gets the database through
 * SumoProgram.getInstance().getDaoSession() at call time, so that session must exist before any
 * call.
 */
public class DBHelper {

   /**
    * Returns the tokens of one registration and meter that still need a batch send. A token
    * qualifies when its transaction number is above zero, its status is none of the five listed
    * outcomes (two literal texts and three TokenTransferBitMask names), its token string is not
    * "--NA--", and it is neither marked for deletion nor flagged for single send. Rows come in
    * ascending transaction number, with ties broken by issue date, so earlier transactions come
    * first. There is no try block, so database errors reach the caller.
    */
   public static List<TokenInfoTable> GetSendAllTokenListForCurrentSession(long appRegistrationId, String meterSerialNo) {
    return SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao().queryBuilder()
            .where(
                    TokenInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                    TokenInfoTableDao.Properties.TransactionNumber.gt(0),
                    TokenInfoTableDao.Properties.MeterSerialNo.eq(meterSerialNo),
                    TokenInfoTableDao.Properties.Status.notIn("Token(s) accepted.", "Token(s) rejected due to duplicate token.", TokenTransferBitMask.Transaction_Successful.toString(), TokenTransferBitMask.Duplicate_Transaction_Engineering.toString(), TokenTransferBitMask.Duplicate_Transaction_Non_Engineering.toString()),
                    TokenInfoTableDao.Properties.TokenString.notEq("--NA--"),
                    TokenInfoTableDao.Properties.MarkedToBeDeleted.eq(false),
                    TokenInfoTableDao.Properties.AllowSingleSend.eq(false)
            )
            .orderAsc(TokenInfoTableDao.Properties.TransactionNumber)
            .orderAsc(TokenInfoTableDao.Properties.TokenIssueDate)
            .build().list();
}


    /**
     * Looks up the single sub-token row that matches both the transaction number and the token
     * string, and unique() yields null when nothing matches. Any exception, including the one
     * unique() raises when several rows match, is logged and turned into null, so callers cannot
     * tell a miss from a failure.
     */
    public static ConsumerMultipleTokenInfoTable GetSubTokenInfo(long transactionNo, String token) {
        try {
            return SumoProgram.getInstance().getDaoSession().getConsumerMultipleTokenInfoTableDao().queryBuilder()
                    .where(ConsumerMultipleTokenInfoTableDao.Properties.TransactionNo.eq(transactionNo)
                            , ConsumerMultipleTokenInfoTableDao.Properties.SingleToken.eq(token))
                    .unique();
        } catch (Exception e) {
            Timber.e(e, "GetSubTokenInfo");
            return null;
        }
    }

    /**
     * Reads the one supplier currency mode row for a registration. As in the lookup above, a
     * missing row and a failure both yield null.
     */
    private static SupplierCurrencyModeInfoTable GetSupplierCurrencyInfo(long appRegistrationId) {
        try {
            return SumoProgram.getInstance().getDaoSession().getSupplierCurrencyModeInfoTableDao().queryBuilder()
                    .where(SupplierCurrencyModeInfoTableDao.Properties.AppRegistrationID.eq(appRegistrationId))
                    .build().unique();
        } catch (Exception e) {
            Timber.e(e);
            return null;
        }
    }

    /**
     * A positive localId narrows the result to that local id, while zero or a negative value
     * returns every supply control token of the registration. Both branches sort newest first, by
     * transaction id descending and then by issue date descending, and neither catches exceptions.
     */
    public static List<SupplyControlTokenInfoTable> GetSupplyControlTokenList(long appRegistrationId, long localId) {
        if (localId > 0) {
            return SumoProgram.getInstance().getDaoSession().getSupplyControlTokenInfoTableDao().queryBuilder()
                    .where(
                            SupplyControlTokenInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                            SupplyControlTokenInfoTableDao.Properties.LocalId.eq(localId))
                    .orderDesc(SupplyControlTokenInfoTableDao.Properties.TransactionId)
                    .orderDesc(SupplyControlTokenInfoTableDao.Properties.IssueDate)
                    .list();
        }
        return SumoProgram.getInstance().getDaoSession().getSupplyControlTokenInfoTableDao().queryBuilder()
                .where(
                        SupplyControlTokenInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId))
                .orderDesc(SupplyControlTokenInfoTableDao.Properties.TransactionId)
                .orderDesc(SupplyControlTokenInfoTableDao.Properties.IssueDate)
                .list();
    }

    /**
     * Builds a comma separated list of each mode's getValue(), skipping null entries. A null or
     * empty list returns null rather than an empty string, but a list holding only nulls returns
     * an empty string. For example, entries whose values are 1, then a null entry, then 3 give
     * "1,3".
     */
    private static String GetTransactionPaymentModeCsv(List<ApiEnums.TransactionPaymentMode> paymentModes) {
        if (paymentModes == null) return null;
        if (paymentModes.size() <= 0) return null;

        final StringBuilder stringBuilder = new StringBuilder();

        for (int i = 0; i < paymentModes.size(); i++) {
            if (paymentModes.get(i) != null) {
                // The comma is added only once something has been written, so a skipped null or a
                // leading null leaves no empty field.
                if (stringBuilder.length() > 0)
                    stringBuilder.append(",");
                stringBuilder.append(paymentModes.get(i).getValue());
            }
        }

        return stringBuilder.toString();
    }

    /**
     * Returns installer readings of the registration whose stored sync status text equals NotSync,
     * newest reading first. A failure is logged and returns null.
     */
    public static List<InstallerMeterReadingTable> GetUnSyncedInstallerMeterReadings(long appRegistrationId) {
        try {
            return SumoProgram.getInstance().getDaoSession().getInstallerMeterReadingTableDao().queryBuilder()
                    .where(
                            InstallerMeterReadingTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                            InstallerMeterReadingTableDao.Properties.SyncStatus.eq(Enums.SyncStatus.NotSync.toString()))
                    .orderDesc(InstallerMeterReadingTableDao.Properties.ReadingDate)
                    .build().list();
        } catch (Exception e) {
            Timber.e(e, "GetUnSyncedInstallerMeterReadingsByLocalId");
            return null;
        }
    }

    /**
     * Uses the same filter and newest-first order as the installer variant, but over the general
     * meter reading table and without a catch, so errors reach the caller.
     */
    public static List<MeterReadingTable> GetUnSyncedMeterReadings(long appRegistrationId) {
        return SumoProgram.getInstance().getDaoSession().getMeterReadingTableDao().queryBuilder()
                .where(
                        MeterReadingTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                        MeterReadingTableDao.Properties.SyncStatus.eq(Enums.SyncStatus.NotSync.toString()))
                .orderDesc(MeterReadingTableDao.Properties.ReadingDate)
                .build().list();
    }

    /**
     * Selects gas snapshots whose SyncStatus is not true, with no filter by registration or meter
     * and no ordering. Errors are logged and give null.
     */
    public static List<GasMeterHistoryTable> GetUnsyncedGasHistoricalSnapshots() {
        try {

            return SumoProgram.getInstance().getDaoSession().getGasMeterHistoryTableDao().queryBuilder()
                    .where(GasMeterHistoryTableDao.Properties.SyncStatus.notEq(true))
                    .list();

        } catch (Exception e) {
            Timber.e(e, "GetUnsyncedGasHistoricalSnapshots");
            return null;
        }
    }

    /**
     * Runs after OTP verification and does nothing unless both objects are non-null. The steps run
     * in the order delete, insert, update. The last step uses the registration id carried in the
     * response, not the appRegistrationId parameter, which only reaches the insert.
     */
    public static void InsertAndUpdateAppUserSession(AppUserDTO appUserDTO, VerifyOtpResponse verifyOtpResponse, long appRegistrationId) {
        if (appUserDTO == null || verifyOtpResponse == null) return;

        DeleteOfflineUserIfAny();
        InsertAppUser(appUserDTO, verifyOtpResponse, appRegistrationId);

        UpdateAppInfo(appUserDTO.appUserType, verifyOtpResponse.AppRegistrationId);
    }

    /**
     * Dispatches on user type: both consumer kinds share InsertConsumer, Installer goes to
     * InsertInstaller, and any other type writes nothing.
     */
    private static void InsertAppUser(AppUserDTO appUserDTO, VerifyOtpResponse verifyOtpResponse, long appRegistrationId) {
        if (appUserDTO == null) return;

        switch (appUserDTO.appUserType) {
            case RegisteredConsumer:
            case SecondaryConsumer:
                InsertConsumer(appUserDTO, verifyOtpResponse, appRegistrationId);
                break;
            case Installer:
                InsertInstaller(appUserDTO, verifyOtpResponse, appRegistrationId);
                break;
        }
    }

    /**
     * Builds one ConsumerInfoTable from the login data and saves it with insertOrReplace. The
     * response's AppRegistrationId becomes AppRegistrationID and the parameter becomes
     * AppRequestId. Most text fields go through the Encryption instance before they are stored.
     * Numeric and enum values, the image data, the connection name and the refund mode CSV are
     * stored as given.
     */
    private static void InsertConsumer(AppUserDTO appUserInfo, VerifyOtpResponse verifyOtpResponse, long appRegistrationId) {
        if (appUserInfo == null) return;
        if (verifyOtpResponse == null) return;
        // Without the response's registration id nothing is written, neither the consumer row nor
        // the side tables that are all tied to that id.
        if (verifyOtpResponse.AppRegistrationId == null) return;

        Encryption e = new Encryption();

        ConsumerInfoTable consumerInfoTable = new ConsumerInfoTable();
        consumerInfoTable.setAppRegistrationID(verifyOtpResponse.AppRegistrationId);
        consumerInfoTable.setAppRequestId(appRegistrationId);

        consumerInfoTable.setApiUrl(e.encrypt(appUserInfo.sumoHesUrl));
        consumerInfoTable.setCountryCode(e.encrypt(appUserInfo.countryCode));
        consumerInfoTable.setPhoneNo(e.encrypt(appUserInfo.phoneNo));
        consumerInfoTable.setAppUserType(appUserInfo.appUserType.getValue());

        // The session password and rights string are set only when AppUserInfo is present;
        // otherwise those columns keep their defaults.
        if (verifyOtpResponse.AppUserInfo != null) {
            consumerInfoTable.setSession(e.encrypt(verifyOtpResponse.AppUserInfo.getSessionPassword()));
            consumerInfoTable.setMenuString(e.encrypt(verifyOtpResponse.AppUserInfo.getFullRights()));
        }
        if (verifyOtpResponse.ConsumerInfo != null) {
            // Joins title, first name and last name, skipping null or empty parts, with a space
            // after each of the first two. Example: title "Dr", an empty first name and last name
            // "Roe" give "Dr Roe". With no last name the trailing space stays, as in "Dr Ann ".
            StringBuilder nameBuilder = new StringBuilder();
            if (verifyOtpResponse.ConsumerInfo.getTitle() != null) {
                if (!verifyOtpResponse.ConsumerInfo.getTitle().isEmpty()) {
                    nameBuilder.append(verifyOtpResponse.ConsumerInfo.getTitle());
                    nameBuilder.append(" ");
                }
            }
            if (verifyOtpResponse.ConsumerInfo.getFirstName() != null) {
                if (!verifyOtpResponse.ConsumerInfo.getFirstName().isEmpty()) {
                    nameBuilder.append(verifyOtpResponse.ConsumerInfo.getFirstName());
                    nameBuilder.append(" ");
                }
            }
            if (verifyOtpResponse.ConsumerInfo.getLastName() != null) {
                if (!verifyOtpResponse.ConsumerInfo.getLastName().isEmpty()) {
                    nameBuilder.append(verifyOtpResponse.ConsumerInfo.getLastName());
                }
            }
            consumerInfoTable.setConsumerName(e.encrypt(nameBuilder.toString()));
            consumerInfoTable.setEmailID(e.encrypt(verifyOtpResponse.ConsumerInfo.getEmailId()));
            // When the mock API flag is on and the user entered a meter number, that number is
            // used instead of the one the server returned; otherwise the server's value is used.
            // The same choice is made again for the connection name further down.
            consumerInfoTable.setMeterNo(e.encrypt(Constants.IS_MOCK_API && !Shared.isNullOrEmpty(appUserInfo.meterNo) ? appUserInfo.meterNo : verifyOtpResponse.ConsumerInfo.getMeterNo()));
            consumerInfoTable.setServicePointNo(e.encrypt(verifyOtpResponse.ConsumerInfo.getServicePointNo()));

            if (verifyOtpResponse.ConsumerInfo.getSupplyType() != null)
                consumerInfoTable.setSupplyType(e.encrypt(verifyOtpResponse.ConsumerInfo.getSupplyType().toString()));

            consumerInfoTable.setLowCreditThreshold(verifyOtpResponse.ConsumerInfo.getLowCreditAlarmThreshold());
            consumerInfoTable.setMeterProtocol(verifyOtpResponse.ConsumerInfo.getMeterProtocol().getValue());
            consumerInfoTable.setBleKey(e.encrypt(verifyOtpResponse.ConsumerInfo.getBLEKey()));
            if (verifyOtpResponse.ConsumerInfo.getBluetoothProtocol() != null)
                consumerInfoTable.setBluetoothProtocol(verifyOtpResponse.ConsumerInfo.getBluetoothProtocol().getValue());

            consumerInfoTable.setIsConsumerEnabled(verifyOtpResponse.ConsumerInfo.getIsConsumerEnabled());
            if (verifyOtpResponse.ConsumerInfo.getConnectionStatus() != null)
                consumerInfoTable.setConnectionStatus(verifyOtpResponse.ConsumerInfo.getConnectionStatus().getValue());
            if (verifyOtpResponse.ConsumerInfo.getConnectionMode() != null)
                consumerInfoTable.setConnectionMode(verifyOtpResponse.ConsumerInfo.getConnectionMode().getValue());
            consumerInfoTable.setTempConnectionEndDate(verifyOtpResponse.ConsumerInfo.getTempConnectionEndDate());

            InsertUpdateConsumerQuickRechargeSettings(verifyOtpResponse.AppRegistrationId, null, true, verifyOtpResponse.ConsumerInfo.getSupplyType());

            // Vend amount limits sit in their own try block, so a failure there is only logged and
            // the consumer row is still saved.
            try {
                if (verifyOtpResponse.ConsumerInfo.getVendAmountLimits() != null) {
                    NumericParameter numericParameter = verifyOtpResponse.ConsumerInfo.getVendAmountLimits();

                    NumericParamInfoTable numericParamInfoTable = new NumericParamInfoTable();
                    numericParamInfoTable.setAppRegistrationID(verifyOtpResponse.AppRegistrationId);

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

                    // Range data is optional: without RangeInfo, the resolution type and both CSV
                    // columns stay unset.
                    if (numericParameter.RangeInfo != null) {
                        numericParamInfoTable.setResolutionType(numericParameter.RangeInfo.getResolutionType().getValue());
                        if (numericParameter.RangeInfo.getRanges() != null) {
                            // Range values and resolutions are each flattened with Guava's Joiner,
                            // which prints each Double through toString. For example, ranges {0.0,
                            // 50.0} give "0.0,50.0". Both CSVs are set only when at least one
                            // range exists.
                            if (numericParameter.RangeInfo.getRanges().length >= 1) {
                                List<Double> rangeMinimumList = new ArrayList<>();
                                for (int i = 0; i < numericParameter.RangeInfo.getRanges().length; i++) {
                                    rangeMinimumList.add(numericParameter.RangeInfo.getRanges()[i]);
                                }
                                String csvRangeValue = Joiner.on(",").join(rangeMinimumList);

                                List<Double> resolutionList = new ArrayList<>();
                                for (int j = 0; j < numericParameter.RangeInfo.getResolutions().length; j++) {
                                    resolutionList.add(numericParameter.RangeInfo.getResolutions()[j]);
                                }
                                String csvResolutionValue = Joiner.on(",").join(resolutionList);

                                numericParamInfoTable.setRangeCsv(csvRangeValue);
                                numericParamInfoTable.setResolutionCsv(csvResolutionValue);
                            }
                        }
                    }

                    // Stored with a plain insert, unlike the consumer row, which uses
                    // insertOrReplace.
                    SumoProgram.getInstance().getDaoSession().getNumericParamInfoTableDao().insert(numericParamInfoTable);
                }
            } catch (Exception ex) {
                Timber.e(ex);
            }

            consumerInfoTable.setConnectionName(Constants.IS_MOCK_API && !Shared.isNullOrEmpty(appUserInfo.meterNo) ? appUserInfo.meterNo : verifyOtpResponse.ConsumerInfo.getMeterNo());
        }
        // Gateways are turned into JSON with Gson and then encrypted, but only when the array is
        // non-empty; a null or empty array leaves the column unset.
        if (verifyOtpResponse.PaymentGateways != null) {
            if (verifyOtpResponse.PaymentGateways.length > 0) {
                Gson gson = new Gson();
                String paymentGatewayData = gson.toJson(verifyOtpResponse.PaymentGateways);
                consumerInfoTable.setPaymentGatewayDetails(e.encrypt(paymentGatewayData));
            }
        }
        if (verifyOtpResponse.SupplierInfo != null) {
            consumerInfoTable.setSupplierName(e.encrypt(verifyOtpResponse.SupplierInfo.getSupplierName()));
            consumerInfoTable.setHighCurrencySymbol(e.encrypt(verifyOtpResponse.SupplierInfo.getHigherCurrencySymbol()));
            consumerInfoTable.setHighCurrencyDescription(e.encrypt(verifyOtpResponse.SupplierInfo.getHigherCurrencyDesc()));
            consumerInfoTable.setLowCurrencySymbol(e.encrypt(verifyOtpResponse.SupplierInfo.getLowerCurrencySymbol()));
            consumerInfoTable.setLowCurrencyDescription(e.encrypt(verifyOtpResponse.SupplierInfo.getLowerCurrencyDesc()));

            // The caption comes from the supplier's settings for the consumer's supply type. When
            // the consumer info or supply type is null, the type is not Electricity, Gas or Heat,
            // or the matching settings are absent, the fixed text "Service point no" is used
            // instead. Example: a Gas consumer whose supplier has no gas settings gets the fixed
            // text.
            String connectionIdCaption;
            if (verifyOtpResponse.ConsumerInfo != null && verifyOtpResponse.ConsumerInfo.getSupplyType() != null) {
                switch (verifyOtpResponse.ConsumerInfo.getSupplyType()) {
                    case Electricity:
                        if (verifyOtpResponse.SupplierInfo.getElectricity() != null) {
                            connectionIdCaption = e.encrypt(verifyOtpResponse.SupplierInfo.getElectricity().getConnectionIDCaption());
                        } else {
                            connectionIdCaption = e.encrypt("Service point no");
                        }
                        break;
                    case Gas:
                        if (verifyOtpResponse.SupplierInfo.getGas() != null) {
                            connectionIdCaption = e.encrypt(verifyOtpResponse.SupplierInfo.getGas().getConnectionIDCaption());
                        } else {
                            connectionIdCaption = e.encrypt("Service point no");
                        }
                        break;
                    case Heat:
                        if (verifyOtpResponse.SupplierInfo.getHeat() != null) {
                            connectionIdCaption = e.encrypt(verifyOtpResponse.SupplierInfo.getHeat().getConnectionIDCaption());
                        } else {
                            connectionIdCaption = e.encrypt("Service point no");
                        }
                        break;
                    default:
                        connectionIdCaption = e.encrypt("Service point no");
                        break;
                }
            } else {
                connectionIdCaption = e.encrypt("Service point no");
            }

            consumerInfoTable.setConnectionDescription(connectionIdCaption);
            consumerInfoTable.setImageData(verifyOtpResponse.SupplierInfo.getUtilityImageData());
            // The multiplier is stored as the encrypted toString of the value, and only when the
            // value is non-null.
            if (verifyOtpResponse.SupplierInfo.getmHighToLowCurrency() != null) {
                consumerInfoTable.setCurrencyMultiplier(e.encrypt(verifyOtpResponse.SupplierInfo.getmHighToLowCurrency().toString()));
            }
            consumerInfoTable.setSupplierDateFormat(e.encrypt(verifyOtpResponse.SupplierInfo.getDateFormat()));
            consumerInfoTable.setSupplierDateTimeFormat(e.encrypt(verifyOtpResponse.SupplierInfo.getDateTimeFormat()));
            consumerInfoTable.setSupplierHelplineNo(e.encrypt(verifyOtpResponse.SupplierInfo.getHelpLineNo()));
            consumerInfoTable.setSupplierSupportEmail(e.encrypt(verifyOtpResponse.SupplierInfo.getSupportEmail()));
            consumerInfoTable.setSupplierSortCode(e.encrypt(verifyOtpResponse.SupplierInfo.getUtilityShortCode()));

            // Refund modes are stored as a plain CSV without encryption, and the value is null
            // when the list is null or empty.
            consumerInfoTable.setRefundPaymentModeCsv(GetTransactionPaymentModeCsv(verifyOtpResponse.SupplierInfo.getSupportedRefundPaymentMode()));

            // Currency modes are saved through a separate call keyed by the server registration
            // id, inside the SupplierInfo branch, so they are skipped when supplier info is
            // missing.
            InsertUpdateSupplierCurrencyInfo(verifyOtpResponse.SupplierInfo.getCurrencyModes(), verifyOtpResponse.AppRegistrationId);
        }
        // Stamped with the device's current time at the moment the row is built.
        consumerInfoTable.setLastCheckStatusDate(new Date());

        // insertOrReplace overwrites any existing row with the same primary key instead of failing
        // on it.
        SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao().insertOrReplace(consumerInfoTable);
    }

    /**
     * Stores gas history snapshots for a meter, skipping any whose history index is already among
     * the rows fetched for this registration. Each new snapshot gets its billing time, the given
     * serial number, its index, its full Gson JSON as Data and a sync status of false, so
     * GetUnsyncedGasHistoricalSnapshots returns it. Null elements are skipped. A failure is
     * logged, and rows inserted before it are not rolled back here.
     */
    public static void InsertGasHistoricalSnapshots(List<HistoricalSnapshot> gasHistories, String meterSerialNo, long appRegistrationId) {
        if (gasHistories == null) return;
        if (gasHistories.size() == 0) return;

        try {
            // Existing rows are loaded once and then compared in memory against each incoming
            // snapshot.
            List<GasMeterHistoryTable> gasMeterHistoryTableList = GetGasHistoricalSnapshots(appRegistrationId);

            // Keep only snapshots whose history index is not stored yet
            if (gasMeterHistoryTableList != null) {
                if (gasMeterHistoryTableList.size() > 0) {
                    List<HistoricalSnapshot> newHistoricalSnapshotList = new ArrayList<>();

                    // The nested scan compares every incoming snapshot with every stored row.
                    // Example: stored indexes {1, 2} and incoming {2, 3} leave only snapshot 3.
                    // Only stored rows are checked, so two incoming snapshots with the same index
                    // are both inserted.
                    for (int gasHistoryIndex = 0; gasHistoryIndex < gasHistories.size(); gasHistoryIndex++) {
                        boolean exists = false;
                        for (int historyTableIndex = 0; historyTableIndex < gasMeterHistoryTableList.size(); historyTableIndex++) {
                            if (gasMeterHistoryTableList.get(historyTableIndex).getHistoryIndex() == gasHistories.get(gasHistoryIndex).historyIndex) {
                                exists = true;
                                break;
                            }
                        }

                        if (!exists) {
                            newHistoricalSnapshotList.add(gasHistories.get(gasHistoryIndex));
                        }
                    }

                    // When nothing is stored yet, this filter is skipped and every incoming
                    // snapshot is inserted.
                    gasHistories = newHistoricalSnapshotList;
                }
            }

            Gson gson = new Gson();
            for (final HistoricalSnapshot historicalSnapshot : Objects.requireNonNull(gasHistories)) {
                if (historicalSnapshot != null) {
                    final GasMeterHistoryTable gasMeterHistoryTable = new GasMeterHistoryTable();
                    gasMeterHistoryTable.setSnapshotTime(historicalSnapshot.billingDateTime);
                    gasMeterHistoryTable.setMeterSerialNumber(meterSerialNo);
                    gasMeterHistoryTable.setHistoryIndex(historicalSnapshot.historyIndex);
                    gasMeterHistoryTable.setData(gson.toJson(historicalSnapshot));
                    gasMeterHistoryTable.setAppRegistrationId(appRegistrationId);
                    gasMeterHistoryTable.setSyncStatus(false);

                    SumoProgram.getInstance().getDaoSession().getGasMeterHistoryTableDao().insert(gasMeterHistoryTable);
                }
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Inserts one gas reading row as given, and a null argument does nothing. The current snapshot
     * timestamp is logged at verbose level first when present. Insert errors are logged rather
     * than thrown.
     */
    public static void InsertGasMeterReading(GasMeterReadingTable gasMeterReadingTable) {
        if (gasMeterReadingTable == null) return;
        try {
            if (gasMeterReadingTable.getCurrentSnapshotTimestamp() != null)
                Timber.v("Insert current snapshot data : %s", gasMeterReadingTable.getCurrentSnapshotTimestamp());
            SumoProgram.getInstance().getDaoSession().getGasMeterReadingTableDao().insert(gasMeterReadingTable);
        } catch (Exception e) {
            Timber.e(e);
        }
    }
}
