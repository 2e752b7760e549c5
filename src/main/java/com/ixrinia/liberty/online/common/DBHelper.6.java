package com.ixrinia.liberty.online.common;
import android.content.Context;

import com.google.common.base.Joiner;
import com.google.gson.Gson;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.SumoProgram;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.dto.HistoricalSnapshot;
import com.ixrinia.liberty.online.webAPI.dto.NumericParameter;
import com.ixrinia.liberty.online.webAPI.dto.VerifyOtpResponse;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.sahajdatabase.DBModel.AppInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerMultipleTokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerMultipleTokenInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.GasMeterHistoryTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.GasMeterHistoryTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.GasMeterReadingTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.NumericParamInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.TokenMonthInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.TokenMonthInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerMeterReadingTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerMeterReadingTableDao;
import com.ixrinia.sahajdatabase.DBModel.MeterReadingTable;
import com.ixrinia.sahajdatabase.DBModel.MeterReadingTableDao;
import com.ixrinia.sahajdatabase.DBModel.SupplierCurrencyModeInfoTable;
import com.ixrinia.sahajdatabase.DBModel.SupplierCurrencyModeInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.SupplyControlTokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.SupplyControlTokenInfoTableDao;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;

import timber.log.Timber;

/**
 * Static helpers over the greenDAO session held by SumoProgram. Most consumer text fields are
 * encrypted with Encryption before storage. Some methods catch errors and return null or do
 * nothing, while others let exceptions propagate, so callers must know which is which.
 */
public class DBHelper {

    //region Meter Readings

    public static ConsumerMultipleTokenInfoTable GetSubTokenInfo(long transactionNo, String singleToken) {
        try {
            // unique() throws when more than one row matches. That is caught, so null means no
            // match, several matches, or a query error.
            return SumoProgram.getInstance().getDaoSession().getConsumerMultipleTokenInfoTableDao().
                    queryBuilder().where(ConsumerMultipleTokenInfoTableDao.
                            Properties.TransactionNo.eq(transactionNo),
                            ConsumerMultipleTokenInfoTableDao.Properties.SingleToken.eq(singleToken)).unique();
        } catch (Exception ex) {
            Timber.e(ex, "GetSubTokenInfo");
            return null;
        }
    }

    private static SupplierCurrencyModeInfoTable GetSupplierCurrencyInfo(long appRegistrationId) {
        try {
            // Same contract as GetSubTokenInfo: null when nothing matches, several rows match, or
            // the query fails.
            return SumoProgram.getInstance().getDaoSession().
                    getSupplierCurrencyModeInfoTableDao().queryBuilder().
                    where(SupplierCurrencyModeInfoTableDao.Properties.AppRegistrationID.eq(appRegistrationId)).
                    build().unique();
        } catch (Exception ex) {
            Timber.e(ex);
            return null;
        }
    }

    public static List<SupplyControlTokenInfoTable> GetSupplyControlTokenList(long appRegistrationId, long localAppId) {
        // A localAppId of 0 or less drops the LocalId filter and returns tokens for the whole
        // registration. Rows with an empty or null token are always excluded. The newest
        // TransactionId comes first, and IssueDate breaks ties.
        if (localAppId > 0) {
            return SumoProgram.getInstance().getDaoSession().getSupplyControlTokenInfoTableDao().queryBuilder()
                    .where(SupplyControlTokenInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                            SupplyControlTokenInfoTableDao.Properties.LocalId.eq(localAppId),
                            SupplyControlTokenInfoTableDao.Properties.Token.notEq(""),
                            SupplyControlTokenInfoTableDao.Properties.Token.isNotNull())
                    .orderDesc(SupplyControlTokenInfoTableDao.Properties.TransactionId)
                    .orderDesc(SupplyControlTokenInfoTableDao.Properties.IssueDate).list();
        } else {
            return SumoProgram.getInstance().getDaoSession().getSupplyControlTokenInfoTableDao().queryBuilder()
                    .where(SupplyControlTokenInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                            SupplyControlTokenInfoTableDao.Properties.Token.notEq(""),
                            SupplyControlTokenInfoTableDao.Properties.Token.isNotNull())
                    .orderDesc(SupplyControlTokenInfoTableDao.Properties.TransactionId)
                    .orderDesc(SupplyControlTokenInfoTableDao.Properties.IssueDate).list();
        }
    }

    /**
     * limit(1) keeps unique() from throwing when several rows share the key. With no ordering,
     * which of them is returned is not fixed. The result is null when none match. Exceptions are
     * not caught here.
     */
    public static TokenMonthInfoTable GetTokenMonthInfoTable(String key) {
        return SumoProgram.getInstance().getDaoSession().getTokenMonthInfoTableDao().queryBuilder()
                .where(TokenMonthInfoTableDao.Properties.Key.eq(key)).limit(1).build().unique();
    }

    /**
     * Returns null, not an empty string, for a null or empty list. Null elements are skipped.
     * Modes whose getValue is 1 and 3 give "1,3".
     */
    private static String GetTransactionPaymentModeCsv(List<ApiEnums.TransactionPaymentMode> paymentModes) {
        if (paymentModes == null)
            return null;

        if (paymentModes.size() <= 0)
            return null;

        StringBuilder stringBuilder = new StringBuilder();

        for (int index = 0; index < paymentModes.size(); index++) {
            if (paymentModes.get(index) != null) {
                if (index > 0)
                    stringBuilder.append(",");

                stringBuilder.append(paymentModes.get(index).getValue());
            }
        }

        return stringBuilder.toString();
    }

    public static List<InstallerMeterReadingTable> GetUnSyncedInstallerMeterReadings(long appRegistrationId) {
        try {
            // SyncStatus is stored as the enum's toString text, so the comparison must use the
            // same form. Newest readings come first. The result is null on error.
            return SumoProgram.getInstance().getDaoSession().getInstallerMeterReadingTableDao()
                    .queryBuilder()
                    .where(InstallerMeterReadingTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                            InstallerMeterReadingTableDao.Properties.SyncStatus.eq(Enums.SyncStatus.NotSync.toString()))
                    .orderDesc(InstallerMeterReadingTableDao.Properties.ReadingDate)
                    .build().list();
        } catch (Exception ex) {
            Timber.e(ex, "GetUnSyncedInstallerMeterReadingsByLocalId");
            return null;
        }
    }

    public static List<MeterReadingTable> GetUnSyncedMeterReadings(long appRegistrationId) {
        // Same selection and order as the installer query, but exceptions propagate to the caller
        // instead of becoming null.
        return SumoProgram.getInstance().getDaoSession().getMeterReadingTableDao().queryBuilder()
                .where(MeterReadingTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                        MeterReadingTableDao.Properties.SyncStatus.eq(Enums.SyncStatus.NotSync.toString()))
                .orderDesc(MeterReadingTableDao.Properties.ReadingDate)
                .build().list();
    }

    /**
     * Returns a list of Historical snapshots stored in the gas meter history table but which have
     * not been replicated to the server
     *
     * @return a list of {@link GasMeterHistoryTable}
     */
    public static List<GasMeterHistoryTable> GetUnsyncedGasHistoricalSnapshots() {
        try {
            // Not filtered by registration, so unsynced rows for every stored registration are
            // returned. The result is null on error and an empty list when nothing matches.
            return SumoProgram.getInstance().getDaoSession().getGasMeterHistoryTableDao().queryBuilder()
                    .where(GasMeterHistoryTableDao.Properties.SyncStatus.notEq(true)).list();
        } catch (Exception e) {
            Timber.e(e, "GetUnsyncedGasHistoricalSnapshots");
            return null;
        }
    }

    //endregion

    //region user session

    public static void InsertAndUpdateAppUserSession(AppUserDTO appUserDTO, VerifyOtpResponse verifyOtpResponse, long appRequestId) {
        // Both arguments are required. If either is null, no user session is written and no
        // cleanup is done.
        if (appUserDTO == null || verifyOtpResponse == null)
            return;

        // This runs before InsertAppUser, so whatever it removes cannot touch the rows inserted
        // next. UpdateAppInfo runs last, after the user rows exist.
        DeleteOfflineUserIfAny();
        InsertAppUser(appUserDTO, verifyOtpResponse, appRequestId);
        UpdateAppInfo(appUserDTO.appUserType, verifyOtpResponse.AppRegistrationId);
    }

    private static void InsertAppUser(AppUserDTO appUserDTO, VerifyOtpResponse verifyOtpResponse, long appRequestId) {
        if (appUserDTO == null)
            return;

        // appUserType must be non-null, because a switch on a null enum throws
        // NullPointerException. Any other user type, such as OfflineConsumer, inserts nothing
        // here.
        switch (appUserDTO.appUserType) {
            case Installer:
                InsertInstaller(appUserDTO, verifyOtpResponse, appRequestId);
                break;
            case RegisteredConsumer:
            case SecondaryConsumer:
                InsertConsumer(appUserDTO, verifyOtpResponse, appRequestId);
                break;
        }
    }

    private static void InsertConsumer(AppUserDTO appUserDTO, VerifyOtpResponse verifyOtpResponse, long appRequestId) {
        // Nothing is stored without a registration id. Every row written below is keyed by it.
        if (appUserDTO == null || verifyOtpResponse == null || verifyOtpResponse.AppRegistrationId == null)
            return;

        Encryption encryption = new Encryption();

        ConsumerInfoTable consumerInfoTable = new ConsumerInfoTable();
        consumerInfoTable.setAppRegistrationID(verifyOtpResponse.AppRegistrationId);
        consumerInfoTable.setAppRequestId(appRequestId);
        consumerInfoTable.setApiUrl(encryption.encrypt(appUserDTO.sumoHesUrl));
        consumerInfoTable.setCountryCode(encryption.encrypt(appUserDTO.countryCode));
        consumerInfoTable.setPhoneNo(encryption.encrypt(appUserDTO.phoneNo));
        consumerInfoTable.setAppUserType(appUserDTO.appUserType.getValue());

        // Session and menu rights are set only when AppUserInfo is present. Otherwise they stay
        // unset in the stored row.
        if (verifyOtpResponse.AppUserInfo != null) {
            consumerInfoTable.setSession(encryption.encrypt(verifyOtpResponse.AppUserInfo.getSessionPassword()));
            consumerInfoTable.setMenuString(encryption.encrypt(verifyOtpResponse.AppUserInfo.getFullRights()));
        }

        if (verifyOtpResponse.ConsumerInfo != null) {
            // The name is built as "Title First Last", and each part is skipped when null or
            // empty. Title "Mr", first name "A" and no last name give "Mr A " with a trailing
            // space. All parts missing give "", which is still encrypted and stored.
            StringBuilder stringBuilder = new StringBuilder();

            if (verifyOtpResponse.ConsumerInfo.getTitle() != null && !verifyOtpResponse.ConsumerInfo.getTitle().isEmpty()) {
                stringBuilder.append(verifyOtpResponse.ConsumerInfo.getTitle());
                stringBuilder.append(" ");
            }

            if (verifyOtpResponse.ConsumerInfo.getInstallationDate() != null)
                consumerInfoTable.setInstallationDate(verifyOtpResponse.ConsumerInfo.getInstallationDate());

            if (verifyOtpResponse.ConsumerInfo.getFirstName() != null && !verifyOtpResponse.ConsumerInfo.getFirstName().isEmpty()) {
                stringBuilder.append(verifyOtpResponse.ConsumerInfo.getFirstName());
                stringBuilder.append(" ");
            }

            if (verifyOtpResponse.ConsumerInfo.getLastName() != null && !verifyOtpResponse.ConsumerInfo.getLastName().isEmpty())
                stringBuilder.append(verifyOtpResponse.ConsumerInfo.getLastName());

            consumerInfoTable.setConsumerName(encryption.encrypt(stringBuilder.toString()));
            consumerInfoTable.setEmailID(encryption.encrypt(verifyOtpResponse.ConsumerInfo.getEmailId()));

            // With the mock API flag on, a meter number supplied in the DTO overrides the
            // server's. The same choice is repeated for ConnectionName below, so the two must stay
            // in step.
            if (Constants.IS_MOCK_API && !Shared.isNullOrEmpty(appUserDTO.meterNo))
                consumerInfoTable.setMeterNo(appUserDTO.meterNo);
            else
                consumerInfoTable.setMeterNo(verifyOtpResponse.ConsumerInfo.getMeterNo());

            consumerInfoTable.setServicePointNo(encryption.encrypt(verifyOtpResponse.ConsumerInfo.getServicePointNo()));

            if (verifyOtpResponse.ConsumerInfo.getSupplyType() != null) {
                consumerInfoTable.setSupplyType(encryption.encrypt(
                        verifyOtpResponse.ConsumerInfo.getSupplyType().toString()));
            }

            consumerInfoTable.setLowCreditThreshold(verifyOtpResponse.ConsumerInfo.getLowCreditAlarmThreshold());
            consumerInfoTable.setMeterProtocol(verifyOtpResponse.ConsumerInfo.getMeterProtocol().getValue());
            consumerInfoTable.setBleKey(encryption.encrypt(verifyOtpResponse.ConsumerInfo.getBLEKey()));

            if (verifyOtpResponse.ConsumerInfo.getBluetoothProtocol() != null)
                consumerInfoTable.setBluetoothProtocol(verifyOtpResponse.ConsumerInfo.getBluetoothProtocol().getValue());

            consumerInfoTable.setIsConsumerEnabled(verifyOtpResponse.ConsumerInfo.getIsConsumerEnabled());

            if (verifyOtpResponse.ConsumerInfo.getConnectionStatus() != null)
                consumerInfoTable.setConnectionStatus(verifyOtpResponse.ConsumerInfo.getConnectionStatus().getValue());

            if (verifyOtpResponse.ConsumerInfo.getConnectionMode() != null)
                consumerInfoTable.setConnectionMode(verifyOtpResponse.ConsumerInfo.getConnectionMode().getValue());

            consumerInfoTable.setTempConnectionEndDate(verifyOtpResponse.ConsumerInfo.getTempConnectionEndDate());

            //Init consumer quick recharge settings to default
            InsertUpdateConsumerQuickRechargeSettings(verifyOtpResponse.AppRegistrationId, null, true,
                    verifyOtpResponse.ConsumerInfo.getSupplyType());

            // Failures while storing vend limits are logged and swallowed, so the consumer row is
            // still saved without them. This uses insert, not insertOrReplace, so a key clash
            // throws and ends up here.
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

                    if (numericParameter.RangeInfo != null) {
                        // ResolutionType is set whenever RangeInfo exists, even when no ranges
                        // follow. The CSV fields are written only when at least one range is
                        // present.
                        numericParamInfoTable.setResolutionType(numericParameter.RangeInfo.getResolutionType().getValue());

                        if (numericParameter.RangeInfo.getRanges() != null && numericParameter.RangeInfo.getRanges().length >= 1) {
                            List<Double> rangesTempList = new ArrayList<>();

                            for (int index = 0; index < numericParameter.RangeInfo.getRanges().length; index++) {
                                rangesTempList.add(numericParameter.RangeInfo.getRanges()[index]);
                            }

                            // Doubles are joined with Double.toString. For example, ranges {10.0,
                            // 100.0} give "10.0,100.0". The resolutions CSV is built the same way,
                            // with no check that it has as many entries as the ranges.
                            String rangeCsv = Joiner.on(",").join(rangesTempList);

                            List<Double> resolutionsTempList = new ArrayList<>();

                            for (int index = 0; index < numericParameter.RangeInfo.getResolutions().length; index++) {
                                resolutionsTempList.add(numericParameter.RangeInfo.getResolutions()[index]);
                            }

                            String resolutionCsv = Joiner.on(",").join(resolutionsTempList);

                            numericParamInfoTable.setRangeCsv(rangeCsv);
                            numericParamInfoTable.setResolutionCsv(resolutionCsv);
                        }
                    }

                    SumoProgram.getInstance().getDaoSession().
                            getNumericParamInfoTableDao().insert(numericParamInfoTable);
                }
            } catch (Exception ex) {
                Timber.e(ex);
            }

            if (Constants.IS_MOCK_API && !Shared.isNullOrEmpty(appUserDTO.meterNo))
                consumerInfoTable.setConnectionName(encryption.encrypt(appUserDTO.meterNo));
            else
                consumerInfoTable.setConnectionName(encryption.encrypt(verifyOtpResponse.ConsumerInfo.getMeterNo()));
        }

        // Gateways are stored as encrypted JSON. A null or empty array leaves the field unset.
        if (verifyOtpResponse.PaymentGateways != null && verifyOtpResponse.PaymentGateways.length > 0)
            consumerInfoTable.setPaymentGatewayDetails(encryption.encrypt(new Gson().toJson(verifyOtpResponse.PaymentGateways)));

        if (verifyOtpResponse.SupplierInfo != null) {
            Gson gson = new Gson();

            consumerInfoTable.setCaptions(encryption.encrypt(gson.toJson(verifyOtpResponse.SupplierInfo.getCaptions())));
            consumerInfoTable.setSupplierName(encryption.encrypt(verifyOtpResponse.SupplierInfo.getSupplierName()));
            consumerInfoTable.setHighCurrencySymbol(encryption.encrypt(verifyOtpResponse.SupplierInfo.getHigherCurrencySymbol()));
            consumerInfoTable.setHighCurrencyDescription(encryption.encrypt(verifyOtpResponse.SupplierInfo.getHigherCurrencyDesc()));
            consumerInfoTable.setLowCurrencySymbol(encryption.encrypt(verifyOtpResponse.SupplierInfo.getLowerCurrencySymbol()));
            consumerInfoTable.setLowCurrencyDescription(encryption.encrypt(verifyOtpResponse.SupplierInfo.getLowerCurrencyDesc()));

            if (verifyOtpResponse.SupplierInfo.getMobileWebHostSecrets() != null)
                consumerInfoTable.setMobileWebHostSecrets(gson.toJson(verifyOtpResponse.SupplierInfo.getMobileWebHostSecrets()));

            // The caption comes from the supplier section that matches the supply type. "Service
            // point no" is used when that section is missing, when the supply type is unknown or
            // missing, or when it is any other type.
            if (verifyOtpResponse.ConsumerInfo != null && verifyOtpResponse.ConsumerInfo.getSupplyType() != null) {
                switch (verifyOtpResponse.ConsumerInfo.getSupplyType()) {
                    case Gas:
                        if (verifyOtpResponse.SupplierInfo.getGas() != null)
                            consumerInfoTable.setConnectionDescription(encryption.encrypt(verifyOtpResponse.SupplierInfo.getGas().getConnectionIDCaption()));
                        else
                            consumerInfoTable.setConnectionDescription(encryption.encrypt("Service point no"));
                        break;
                    case Electricity:
                        if (verifyOtpResponse.SupplierInfo.getElectricity() != null)
                            consumerInfoTable.setConnectionDescription(encryption.encrypt(verifyOtpResponse.SupplierInfo.getElectricity().getConnectionIDCaption()));
                        else
                            consumerInfoTable.setConnectionDescription(encryption.encrypt("Service point no"));
                        break;
                    case Heat:
                        if (verifyOtpResponse.SupplierInfo.getHeat() != null)
                            consumerInfoTable.setConnectionDescription(encryption.encrypt(verifyOtpResponse.SupplierInfo.getHeat().getConnectionIDCaption()));
                        else
                            consumerInfoTable.setConnectionDescription(encryption.encrypt("Service point no"));
                        break;
                    default:
                        consumerInfoTable.setConnectionDescription(encryption.encrypt("Service point no"));
                        break;
                }
            } else
                consumerInfoTable.setConnectionDescription(encryption.encrypt("Service point no"));


            consumerInfoTable.setImageData(verifyOtpResponse.SupplierInfo.getUtilityImageData());

            // Stored as the encrypted string form of the number, and only when the server sends
            // one.
            if (verifyOtpResponse.SupplierInfo.getmHighToLowCurrency() != null)
                consumerInfoTable.setCurrencyMultiplier(encryption.encrypt(verifyOtpResponse.SupplierInfo.getmHighToLowCurrency().toString()));

            consumerInfoTable.setSupplierDateFormat(encryption.encrypt(verifyOtpResponse.SupplierInfo.getDateFormat()));
            consumerInfoTable.setSupplierDateTimeFormat(encryption.encrypt(verifyOtpResponse.SupplierInfo.getDateTimeFormat()));
            consumerInfoTable.setSupplierHelplineNo(encryption.encrypt(verifyOtpResponse.SupplierInfo.getHelpLineNo()));
            consumerInfoTable.setSupplierSupportEmail(encryption.encrypt(verifyOtpResponse.SupplierInfo.getSupportEmail()));
            consumerInfoTable.setSupplierSortCode(encryption.encrypt(verifyOtpResponse.SupplierInfo.getUtilityShortCode()));
            consumerInfoTable.setRefundPaymentModeCsv(GetTransactionPaymentModeCsv(verifyOtpResponse.SupplierInfo.getSupportedRefundPaymentMode()));

            // Currency modes are written before the consumer row is inserted below.
            InsertUpdateSupplierCurrencyInfo(verifyOtpResponse.SupplierInfo.getCurrencyModes(),
                    verifyOtpResponse.AppRegistrationId);
        }

        consumerInfoTable.setLastCheckStatusDate(new Date());
        // insertOrReplace, so logging in again overwrites the row with the same key instead of
        // adding one.
        SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao().insertOrReplace(consumerInfoTable);
    }

    //endregion

    /**
     * Stores gas meter historical snapshots in the local history table, skipping those whose
     * history index is already stored
     *
     * @param historicalSnapshots the list of {@link HistoricalSnapshot} items
     * @param meterSerialNumber   Unique identifier of the gas meter in question
     */
    public static void InsertGasHistoricalSnapshots(List<HistoricalSnapshot> historicalSnapshots, String meterSerialNumber, long appRegistrationId) {
        // A null or empty list is a no-op.
        if (historicalSnapshots == null || historicalSnapshots.size() == 0) {
            return;
        }
        // There is no transaction. If an insert throws part way through, the rows already inserted
        // stay, the rest are dropped, and the exception is only logged.
        try {
            List<GasMeterHistoryTable> storedSnapshots = GetGasHistoricalSnapshots(appRegistrationId);
            List<HistoricalSnapshot> filteredHistoricalSnapshots = historicalSnapshots;
            // With no stored rows, the incoming list is used as is. Otherwise a new list keeps
            // only the snapshots whose historyIndex matches no stored row. For example, stored
            // {1,2} and incoming {2,3,4} insert only 3 and 4.
            if (storedSnapshots != null && storedSnapshots.size() > 0) {
                filteredHistoricalSnapshots = new ArrayList<>();
                for (int index = 0; index < historicalSnapshots.size(); index++) {
                    boolean found = false;
                    for (int i = 0; i < storedSnapshots.size(); i++) {
                        // Only history indices already stored for this registration are skipped.
                        // The same index appearing twice in the incoming list is inserted twice,
                        // because the filter never compares incoming items with each other.
                        if (storedSnapshots.get(i).getHistoryIndex() == historicalSnapshots.get(index).historyIndex) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        filteredHistoricalSnapshots.add(historicalSnapshots.get(index));
                    }
                }
            }
            Gson gson = new Gson();
            for (HistoricalSnapshot historicalSnapshot : filteredHistoricalSnapshots) {
                // Null entries are skipped instead of failing the batch.
                if (historicalSnapshot == null) {
                    continue;
                }

                GasMeterHistoryTable gasMeterHistoryTable = new GasMeterHistoryTable();
                gasMeterHistoryTable.setSnapshotTime(historicalSnapshot.billingDateTime);
                gasMeterHistoryTable.setMeterSerialNumber(meterSerialNumber);
                gasMeterHistoryTable.setHistoryIndex(historicalSnapshot.historyIndex);
                Encryption encryption = new Encryption();
                gasMeterHistoryTable.setData(encryption.encrypt(gson.toJson(historicalSnapshot)));
                gasMeterHistoryTable.setAppRegistrationId(appRegistrationId);
                // New rows always start unsynced, which is what GetUnsyncedGasHistoricalSnapshots
                // selects on.
                gasMeterHistoryTable.setSyncStatus(false);

                SumoProgram.getInstance().getDaoSession().getGasMeterHistoryTableDao().insert(gasMeterHistoryTable);
            }
        } catch (Exception ex) {
            Timber.e(ex);
        }
    }

    /**
     * Inserts a gas meter reading record to the gas meter reading local table
     *
     * @param gasMeterReadingTable the {@link GasMeterReadingTable} to store
     */
    public static void InsertGasMeterReading(GasMeterReadingTable gasMeterReadingTable) {
        if (gasMeterReadingTable == null)
            return;

        try {
            // The timestamp is only logged. The row is inserted whether or not it is set, and
            // errors are logged and swallowed.
            if (gasMeterReadingTable.getCurrentSnapshotTimestamp() != null) {
                Timber.v("Insert current snapshot data : %s", gasMeterReadingTable.getCurrentSnapshotTimestamp());
            }
            SumoProgram.getInstance().getDaoSession().getGasMeterReadingTableDao().insert(gasMeterReadingTable);
        } catch (Exception ex) {
            Timber.e(ex);
        }
    }

    /**
     * Creates offline guest user session which allows guest to view specific parts of the app
     */
    public static void InsertGuestUser(Context context) {
        Encryption encryption = new Encryption();

        // Registration id 0 marks the offline guest in both the app info and consumer tables. Both
        // writes use insertOrReplace, so calling this again overwrites the same guest rows.
        AbstractDao abstractDao = SumoProgram.getInstance().getDaoSession().getAppInfoTableDao();
        AppInfoTable appInfoTable = new AppInfoTable();
        appInfoTable.setUserTypeId(Enums.AppUserType.OfflineConsumer.getValue());
        appInfoTable.setAppRegistrationId(0L);
        abstractDao.insertOrReplace(appInfoTable);

        abstractDao = SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao();
        ConsumerInfoTable consumerInfoTable = new ConsumerInfoTable();
        consumerInfoTable.setAppRegistrationID(0L);
        consumerInfoTable.setAppUserType(Enums.AppUserType.OfflineConsumer.getValue());
        consumerInfoTable.setConsumerName(encryption.encrypt("Guest"));
        consumerInfoTable.setSupplierName(encryption.encrypt("Sample Supplier Co."));
        consumerInfoTable.setMenuString(encryption.encrypt("901,902,909"));
        consumerInfoTable.setHighCurrencyDescription(encryption.encrypt("Rupees"));
        consumerInfoTable.setHighCurrencySymbol(encryption.encrypt("Rs."));
        consumerInfoTable.setLowCurrencyDescription(encryption.encrypt("Paise"));
        consumerInfoTable.setLowCurrencySymbol(encryption.encrypt("Paise"));
        // The value is the high-to-low currency factor: 100 low units per high unit, matching the
        // paise and rupees captions above.
        consumerInfoTable.setCurrencyMultiplier(encryption.encrypt("100"));
        consumerInfoTable.setSupplyType(encryption.encrypt(ApiEnums.SupplyType.Electricity.toString()));
        // With a null context the guest row has no connection name.
        if (context != null)
            consumerInfoTable.setConnectionName(context.getString(R.string.guest_connection_name));
        consumerInfoTable.setLowCreditThreshold(100.0);
        consumerInfoTable.setIsConsumerEnabled(true);

        abstractDao.insertOrReplace(consumerInfoTable);
    }
}
