package com.ixrinia.liberty.online.common;

import com.google.common.base.Joiner;
import com.ixrinia.liberty.online.SumoProgram;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.dto.ConsumerSlave;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerMultipleTokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerQuickRechargeSettings;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerSettingsTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.IHDMeterReadingTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.IHDMeterReadingTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.MeterEventsTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.MeterEventsTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.SecondaryConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.SecondaryConsumerInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerMeterReadingTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerMeterReadingTableDao;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerMeterRemovalTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.MultiTokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.MeterReadingTable;
import com.ixrinia.sahajdatabase.DBModel.MeterResetTokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.MeterResetTokenInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.RefundTokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.RefundTokenInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.RetainTokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.RetainTokenInfoTableDao;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;

import timber.log.Timber;

public class DBHelper {

    /**
     * With isInitialSetup, the passed settings are ignored and six preset amounts are stored: 500
     * to 3000 in steps of 500 for electricity, and 100 to 600 in steps of 100 for gas. Any other
     * supply type leaves the amounts unset. Otherwise the passed object is stored under the given
     * id. Returns false on any exception.
     */
    public static boolean InsertUpdateConsumerQuickRechargeSettings(long appRegistrationID, ConsumerQuickRechargeSettings consumerQuickRechargeSettings, boolean isInitialSetup, ApiEnums.SupplyType supplyType) {
        try {
            AbstractDao quickRechargeDao = SumoProgram.getInstance().getDaoSession().getConsumerQuickRechargeSettingsDao();

            if (isInitialSetup) {
                ConsumerQuickRechargeSettings consumerQuickRechargeSet = new ConsumerQuickRechargeSettings();
                consumerQuickRechargeSet.setAppRegistrationID(appRegistrationID);
                if (supplyType == ApiEnums.SupplyType.Electricity) {
                    consumerQuickRechargeSet.setAmount1("500");
                    consumerQuickRechargeSet.setAmount2("1000");
                    consumerQuickRechargeSet.setAmount3("1500");
                    consumerQuickRechargeSet.setAmount4("2000");
                    consumerQuickRechargeSet.setAmount5("2500");
                    consumerQuickRechargeSet.setAmount6("3000");
                } else if (supplyType == ApiEnums.SupplyType.Gas) {
                    consumerQuickRechargeSet.setAmount1("100");
                    consumerQuickRechargeSet.setAmount2("200");
                    consumerQuickRechargeSet.setAmount3("300");
                    consumerQuickRechargeSet.setAmount4("400");
                    consumerQuickRechargeSet.setAmount5("500");
                    consumerQuickRechargeSet.setAmount6("600");
                }
                quickRechargeDao.insertOrReplace(consumerQuickRechargeSet);
            } else {
                consumerQuickRechargeSettings.setAppRegistrationID(appRegistrationID);
                quickRechargeDao.insertOrReplace(consumerQuickRechargeSettings);
            }

            return true;

        } catch (Exception e) {
            Timber.e(e, "InsertUpdateConsumerQuickRechargeSettings");
        }
        return false;
    }

    /**
     * Returns false and logs when the write throws.
     */
    public static boolean InsertUpdateConsumerSettings(ConsumerSettingsTable consumerSettingsTable) {
        try {
            SumoProgram.getInstance().getDaoSession().getConsumerSettingsTableDao().insertOrReplace(consumerSettingsTable);
            return true;

        } catch (Exception e) {
            Timber.e(e, "InsertUpdateConsumerSettings");
        }
        return false;
    }

    /**
     * Failures are only logged; the caller gets no result.
     */
    public static void InsertUpdateConsumerSubTokenInfo(ConsumerMultipleTokenInfoTable tokenInfoTable) {
        try {
            SumoProgram.getInstance().getDaoSession().getConsumerMultipleTokenInfoTableDao().insertOrReplace(tokenInfoTable);
        } catch (Exception e) {
            Timber.e(e, "InsertUpdateSubTokenInfo");
        }
    }

    /**
     * Merges a reading into the row for its AppRegistrationId. The first reading is inserted as
     * is. Later readings overwrite only the blocks that carry data, so a partial reading never
     * blanks fields read earlier. A null reading or a non-positive id returns without writing.
     */
    public static void InsertUpdateIHDMeterReadings(IHDMeterReadingTable newReadingInfo) {
        IHDMeterReadingTable oldReadingInfo = null;
        Encryption encryption = new Encryption();
        if (newReadingInfo == null || newReadingInfo.getAppRegistrationId() <= 0)
            return;

        try {
            // unique() throws when more than one row has this id; the catch below then logs it and
            // nothing is written.
            oldReadingInfo = SumoProgram.getInstance().getDaoSession().getIHDMeterReadingTableDao().queryBuilder()
                    .where(IHDMeterReadingTableDao.Properties.AppRegistrationId.eq(newReadingInfo.getAppRegistrationId()))
                    .unique();

            if (oldReadingInfo == null) {
                SumoProgram.getInstance().getDaoSession().getIHDMeterReadingTableDao().insert(newReadingInfo);
            } else {

                // Encrypted blocks are tested after decryption, so a block that decrypts to an
                // empty string does not replace the stored one. The value kept is the
                // still-encrypted text, not the decrypted one.
                String ghfBalanceMeterInfoDecryptedStr = encryption.decrypt(newReadingInfo.getGeneralInfo());
                if (!Shared.isNullOrEmpty(ghfBalanceMeterInfoDecryptedStr)) {
                    oldReadingInfo.setGeneralInfo(newReadingInfo.getGeneralInfo());
                    // Each block's timestamp moves only together with its data, so a block that is
                    // kept also keeps its own older timestamp.
                    oldReadingInfo.setGeneralInfoTimestamp(newReadingInfo.getGeneralInfoTimestamp());
                }

                ghfBalanceMeterInfoDecryptedStr = encryption.decrypt(newReadingInfo.getAccountInfo());
                if (!Shared.isNullOrEmpty(ghfBalanceMeterInfoDecryptedStr)) {
                    oldReadingInfo.setAccountInfo(newReadingInfo.getAccountInfo());
                    oldReadingInfo.setAccountInfoTimestamp(newReadingInfo.getAccountInfoTimestamp());
                }
                ghfBalanceMeterInfoDecryptedStr = encryption.decrypt(newReadingInfo.getElectricalInfo());
                if (!Shared.isNullOrEmpty(ghfBalanceMeterInfoDecryptedStr)) {
                    oldReadingInfo.setElectricalInfo(newReadingInfo.getElectricalInfo());
                    oldReadingInfo.setElectricalInfoTimestamp(newReadingInfo.getElectricalInfoTimestamp());
                }

                // These blocks are tested as stored, without decryption.
                if (!Shared.isNullOrEmpty(newReadingInfo.getUTRNHistory())) {
                    oldReadingInfo.setUTRNHistory(newReadingInfo.getUTRNHistory());
                    oldReadingInfo.setUTRNHistoryTimestamp(newReadingInfo.getUTRNHistoryTimestamp());
                }

                if (!Shared.isNullOrEmpty(newReadingInfo.getMeterGeneratedUTRN())) {
                    oldReadingInfo.setMeterGeneratedUTRN(newReadingInfo.getMeterGeneratedUTRN());
                    oldReadingInfo.setMeterGeneratedUTRNTimestamp(newReadingInfo.getMeterGeneratedUTRNTimestamp());
                }

                ghfBalanceMeterInfoDecryptedStr = encryption.decrypt(newReadingInfo.getSupplySwitchInfo());
                if (!Shared.isNullOrEmpty(ghfBalanceMeterInfoDecryptedStr)) {
                    oldReadingInfo.setSupplySwitchInfo(newReadingInfo.getSupplySwitchInfo());
                    oldReadingInfo.setSupplySwitchInfoTimestamp(newReadingInfo.getSupplySwitchInfoTimestamp());
                }

                if (!Shared.isNullOrEmpty(newReadingInfo.getHANDiagnosticInfo())) {
                    oldReadingInfo.setHANDiagnosticInfo(newReadingInfo.getHANDiagnosticInfo());
                    oldReadingInfo.setHANDiagnosticInfoTimestamp(newReadingInfo.getHANDiagnosticInfoTimestamp());
                }

                if (!Shared.isNullOrEmpty(newReadingInfo.getConsumptionInfo())) {
                    oldReadingInfo.setConsumptionInfo(newReadingInfo.getConsumptionInfo());
                    oldReadingInfo.setConsumptionInfoTimestamp(newReadingInfo.getConsumptionInfoTimestamp());
                }

                if (!Shared.isNullOrEmpty(newReadingInfo.getCostInfo())) {
                    oldReadingInfo.setCostInfo(newReadingInfo.getCostInfo());
                    oldReadingInfo.setCostInfoTimestamp(newReadingInfo.getCostInfoTimestamp());
                }

                // The remaining fields have no timestamp of their own.
                if (!Shared.isNullOrEmpty(newReadingInfo.getAccountBalance())) {
                    oldReadingInfo.setAccountBalance(newReadingInfo.getAccountBalance());
                }
                if (!Shared.isNullOrEmpty(newReadingInfo.getOutstandingDebt())) {
                    oldReadingInfo.setOutstandingDebt(newReadingInfo.getOutstandingDebt());
                }
                if (!Shared.isNullOrEmpty(newReadingInfo.getCounterInformation())) {
                    oldReadingInfo.setCounterInformation(newReadingInfo.getCounterInformation());
                }
                if (!Shared.isNullOrEmpty(newReadingInfo.getAuxiliaryAccountingEnergyConsumptionData())) {
                    oldReadingInfo.setAuxiliaryAccountingEnergyConsumptionData(newReadingInfo.getAuxiliaryAccountingEnergyConsumptionData());
                }
                if (!Shared.isNullOrEmpty(newReadingInfo.getAuxiliaryCostOfConsumptionInformation())) {
                    oldReadingInfo.setAuxiliaryCostOfConsumptionInformation(newReadingInfo.getAuxiliaryCostOfConsumptionInformation());
                }
                if (!Shared.isNullOrEmpty(newReadingInfo.getConsumerLoadLimitConfiguration())) {
                    oldReadingInfo.setConsumerLoadLimitConfiguration(newReadingInfo.getConsumerLoadLimitConfiguration());
                }
                SumoProgram.getInstance().getDaoSession().getIHDMeterReadingTableDao().update(oldReadingInfo);
            }
            // Runs after either the insert or the update; an exception before it skips it.
            ResetAppUser(false);
        } catch (Exception e) {
            Timber.e(e, "InsertUpdateIHDMeterReadings");
        }
    }

    /**
     * Looks for an earlier row with the same AppRegistrationId and LocalId, matching by ABC token,
     * then refund token, then settlement token. Each lookup runs only when the earlier ones found
     * nothing. Empty tokens on the incoming record are filled from the first match. There is no
     * catch here, so database errors and a null argument reach the caller.
     */
    public static void InsertUpdateInstallerMeterReadInformation(InstallerMeterReadingTable installerReadInformation) {

        List<InstallerMeterReadingTable> lstMeterReadingTable = null;

        if (!Shared.isNullOrEmpty(installerReadInformation.getABCToken())) {

            lstMeterReadingTable = SumoProgram.getInstance().getDaoSession().getInstallerMeterReadingTableDao().queryBuilder().where(InstallerMeterReadingTableDao.Properties.AppRegistrationId.eq(installerReadInformation.getAppRegistrationId()), InstallerMeterReadingTableDao.Properties.LocalId.eq(installerReadInformation.getLocalId()),
                    InstallerMeterReadingTableDao.Properties.ABCToken.eq(installerReadInformation.getABCToken())).build().list();

            if (lstMeterReadingTable != null && lstMeterReadingTable.size() > 0) {
                // A stored Sync status wins over the incoming status and brings its Reason with
                // it. Any other stored status is replaced by the incoming one.
                if (!Shared.isNullOrEmpty(lstMeterReadingTable.get(0).getSyncStatus())) {
                    if (lstMeterReadingTable.get(0).getSyncStatus().equalsIgnoreCase(Enums.SyncStatus.Sync.toString())) {
                        installerReadInformation.setSyncStatus(lstMeterReadingTable.get(0).getSyncStatus());
                        installerReadInformation.setReason(lstMeterReadingTable.get(0).getReason());
                    }
                }
                // Tokens are filled only when the incoming one is empty; a non-empty incoming
                // token is never replaced by the stored one.
                if (Shared.isNullOrEmpty(installerReadInformation.getSettlementToken()) && !Shared.isNullOrEmpty(lstMeterReadingTable.get(0).getSettlementToken()))
                    installerReadInformation.setSettlementToken(lstMeterReadingTable.get(0).getSettlementToken());

                if (Shared.isNullOrEmpty(installerReadInformation.getRefundToken()) && !Shared.isNullOrEmpty(lstMeterReadingTable.get(0).getRefundToken()))
                    installerReadInformation.setRefundToken(lstMeterReadingTable.get(0).getRefundToken());
            }
        }

        // Reached when no ABC token was given, or when none matched.
        if ((lstMeterReadingTable == null || lstMeterReadingTable.size() == 0) && !Shared.isNullOrEmpty(installerReadInformation.getRefundToken())) {
            lstMeterReadingTable = SumoProgram.getInstance().getDaoSession().getInstallerMeterReadingTableDao().queryBuilder().where(InstallerMeterReadingTableDao.Properties.AppRegistrationId.eq(installerReadInformation.getAppRegistrationId()), InstallerMeterReadingTableDao.Properties.LocalId.eq(installerReadInformation.getLocalId()),
                    InstallerMeterReadingTableDao.Properties.RefundToken.eq(installerReadInformation.getRefundToken())).build().list();

            if (lstMeterReadingTable != null && lstMeterReadingTable.size() > 0) {
                if (Shared.isNullOrEmpty(installerReadInformation.getSettlementToken()) && !Shared.isNullOrEmpty(lstMeterReadingTable.get(0).getSettlementToken()))
                    installerReadInformation.setSettlementToken(lstMeterReadingTable.get(0).getSettlementToken());

                if (Shared.isNullOrEmpty(installerReadInformation.getABCToken()) && !Shared.isNullOrEmpty(lstMeterReadingTable.get(0).getABCToken()))
                    installerReadInformation.setABCToken(lstMeterReadingTable.get(0).getABCToken());
            }
        }

        if ((lstMeterReadingTable == null || lstMeterReadingTable.size() == 0) && !Shared.isNullOrEmpty(installerReadInformation.getSettlementToken())) {
            lstMeterReadingTable = SumoProgram.getInstance().getDaoSession().getInstallerMeterReadingTableDao().queryBuilder().where(InstallerMeterReadingTableDao.Properties.AppRegistrationId.eq(installerReadInformation.getAppRegistrationId()), InstallerMeterReadingTableDao.Properties.LocalId.eq(installerReadInformation.getLocalId()),
                    InstallerMeterReadingTableDao.Properties.SettlementToken.eq(installerReadInformation.getSettlementToken())).build().list();

            if (lstMeterReadingTable != null && lstMeterReadingTable.size() > 0) {

                if (Shared.isNullOrEmpty(installerReadInformation.getRefundToken()) && !Shared.isNullOrEmpty(lstMeterReadingTable.get(0).getRefundToken()))
                    installerReadInformation.setRefundToken(lstMeterReadingTable.get(0).getRefundToken());

                if (Shared.isNullOrEmpty(installerReadInformation.getABCToken()) && !Shared.isNullOrEmpty(lstMeterReadingTable.get(0).getABCToken()))
                    installerReadInformation.setABCToken(lstMeterReadingTable.get(0).getABCToken());
            }
        }
        // The incoming record is written under its own key; the matched row only supplied missing
        // tokens.
        SumoProgram.getInstance().getDaoSession().getInstallerMeterReadingTableDao().insertOrReplace(installerReadInformation);
    }

    public static void InsertUpdateMeterEventRecord(String meterNumber, int sequenceNumber, List<Enums.Event> events, Date timestamp, boolean isInstallerApp) {
        try {
            long appRegsitrationId = BaseSessionActivity.getLoggedInUserInfo().getAppRegistrationIdByMeterNumber(meterNumber);

            // Try find meter event for the meter no.
            MeterEventsTable meterEventsTable = null;
            // Any lookup failure, including more than one matching row, is logged and treated as
            // no stored row, so the passed sequence number is used.
            try {
                meterEventsTable = SumoProgram.getInstance().getDaoSession().getMeterEventsTableDao()
                        .queryBuilder()
                        .where(MeterEventsTableDao.Properties.AppRegistrationId.eq(appRegsitrationId),
                                MeterEventsTableDao.Properties.MeterNo.eq(meterNumber))
                        .build().unique();
            } catch (Exception e) {
                Timber.e(e);
            }

            // The record is built fresh on each call, so only the fields set here are written.
            MeterEventsTable eventRecord = new MeterEventsTable();
            eventRecord.setAppRegistrationId(appRegsitrationId);
            eventRecord.setMeterNo(meterNumber);

            // Keep the stored sequence number unless none exists or the installer app passes its own
            if (meterEventsTable != null && !isInstallerApp) {
                eventRecord.setSequenceNumber(meterEventsTable.getSequenceNumber());
                Timber.v("[DB]: sequence no : " + meterEventsTable.getSequenceNumber() + " Meter no : " + meterNumber);
            } else {
                eventRecord.setSequenceNumber(sequenceNumber);
                Timber.v("[DB]: sequence no : " + sequenceNumber + " Meter no : " + meterNumber);
            }

            // Stored as text on a 12-hour clock with an AM/PM marker, so this column does not sort
            // chronologically.
            eventRecord.setTimestamp(Utils.formatDateTime(timestamp, "dd MMM yyyy hh:mm:ss a"));

            List<String> eventsString = new ArrayList<>();
            for (Enums.Event e : events) {
                eventsString.add(Integer.toString(e.getValue()));
            }

            // Event values are joined by commas; for example, events with values 3 and 17 give
            // "3,17". An empty list stores null rather than an empty string.
            String eventCsv = eventsString.size() > 0 ? Joiner.on(",").join(eventsString) : null;
            eventRecord.setEventIdCsv(eventCsv);

            SumoProgram.getInstance().getDaoSession().getMeterEventsTableDao().insertOrReplace(eventRecord);
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * No catch here: database errors reach the caller.
     */
    public static void InsertUpdateMeterReadInformation(MeterReadingTable meterReadInformation)
    {
        SumoProgram.getInstance().getDaoSession().getMeterReadingTableDao().insertOrReplace(meterReadInformation);
    }

    public static void InsertUpdateMeterRemovalJob(InstallerMeterRemovalTable meterRemovalJob) {
        // A null job is ignored without logging.
        if (meterRemovalJob != null) {
            try {
                SumoProgram.getInstance().getDaoSession().getInstallerMeterRemovalTableDao().insertOrReplace(meterRemovalJob);
            } catch (Exception e) {
                Timber.e(e, "InsertUpdateMeterRemovalJob");
            }
        }
    }

    /**
     * Matches by token, and also by transaction id when that id is positive. Only the first match
     * is updated; the incoming object itself is stored only when nothing matches.
     */
    public static boolean InsertUpdateMeterResetTokenInfo(MeterResetTokenInfoTable meterResetTokenInfoTable) {

        try {
            List<MeterResetTokenInfoTable> lstMeterResetTokenInfoTable;

            if (meterResetTokenInfoTable.getTransactionId() > 0) {
                lstMeterResetTokenInfoTable = SumoProgram.getInstance().getDaoSession().getMeterResetTokenInfoTableDao().queryBuilder().whereOr(MeterResetTokenInfoTableDao.Properties.Token.eq(meterResetTokenInfoTable.getToken()),
                        MeterResetTokenInfoTableDao.Properties.TransactionId.eq(meterResetTokenInfoTable.getTransactionId())).list();
            } else {
                lstMeterResetTokenInfoTable = SumoProgram.getInstance().getDaoSession().getMeterResetTokenInfoTableDao().queryBuilder().where(MeterResetTokenInfoTableDao.Properties.Token.eq(meterResetTokenInfoTable.getToken())).list();
            }

            if (lstMeterResetTokenInfoTable == null || lstMeterResetTokenInfoTable.size() == 0) {
                SumoProgram.getInstance().getDaoSession().getMeterResetTokenInfoTableDao().insert(meterResetTokenInfoTable);
            } else {
                MeterResetTokenInfoTable existingRecords = lstMeterResetTokenInfoTable.get(0);

                // Status rule: once the stored status is Accepted it never changes, and an
                // incoming Pending never overwrites anything. For example, stored Pending with
                // incoming Accepted becomes Accepted, while stored Accepted stays Accepted
                // whatever arrives.
                if (existingRecords.getTransactionStatus() != Enums.TokenTransactionStatus.Accepted.getValue() && meterResetTokenInfoTable.getTransactionStatus() != Enums.TokenTransactionStatus.Pending.getValue())
                    existingRecords.setTransactionStatus(meterResetTokenInfoTable.getTransactionStatus());

                // A null sent date and a non-positive AppRegistrationId leave the stored values
                // unchanged.
                if (meterResetTokenInfoTable.getSentToMeterDate() != null) {
                    existingRecords.setSentToMeterDate(meterResetTokenInfoTable.getSentToMeterDate());
                }

                if (meterResetTokenInfoTable.getAppRegistrationId() > 0) {
                    existingRecords.setAppRegistrationId(meterResetTokenInfoTable.getAppRegistrationId());
                }

                SumoProgram.getInstance().getDaoSession().getMeterResetTokenInfoTableDao().update(existingRecords);
            }

            return true;
        } catch (Exception ex) {
            Timber.v(ex);
            ex.printStackTrace();
        }

        return false;
    }
    /**
     * When a row with the same meter number, transaction number and token exists, only status,
     * transaction date time and transaction status are copied onto it. Other fields of the
     * incoming record are dropped. Errors are printed, not rethrown.
     */
    public static void InsertUpdateMultipleTokenDetail(MultiTokenInfoTable multipleTokenDetail) {
        try {

            MultiTokenInfoTable prevMultipleToken = GetMultipleTokenDetail(multipleTokenDetail.getMeterNumber(), multipleTokenDetail.getTransactionNumber(),
                    multipleTokenDetail.getToken());

            if (prevMultipleToken == null)
                SumoProgram.getInstance().getDaoSession().getMultiTokenInfoTableDao().insert(multipleTokenDetail);
            else {
                prevMultipleToken.setStatus(multipleTokenDetail.getStatus());
                prevMultipleToken.setTransactionDateTime(multipleTokenDetail.getTransactionDateTime());
                prevMultipleToken.setTransactionStatus(multipleTokenDetail.getTransactionStatus());
                SumoProgram.getInstance().getDaoSession().getMultiTokenInfoTableDao().update(prevMultipleToken);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Matches by token only. On a match, the incoming object is updated under its own key rather
     * than the matched row.
     */
    public static boolean InsertUpdateRefundTokenInfo(RefundTokenInfoTable refundTokenInfoTable) {

        try {
            List<RefundTokenInfoTable> lstRefundTokenInfoTable;

            lstRefundTokenInfoTable = SumoProgram.getInstance().getDaoSession().getRefundTokenInfoTableDao().queryBuilder().where(RefundTokenInfoTableDao.Properties.Token.eq(refundTokenInfoTable.getToken())).list();

            if (lstRefundTokenInfoTable != null && lstRefundTokenInfoTable.size() > 0) {

                SumoProgram.getInstance().getDaoSession().getRefundTokenInfoTableDao().update(refundTokenInfoTable);
            } else {
                SumoProgram.getInstance().getDaoSession().getRefundTokenInfoTableDao().insert(refundTokenInfoTable);
            }
            return true;
        } catch (Exception ex) {
            Timber.v(ex);
            ex.printStackTrace();
        }

        return false;
    }

    public static boolean InsertUpdateRetainTokenInfo(RetainTokenInfoTable retainTokenInfoTable) {
        try {
            List<RetainTokenInfoTable> lstRetainTokenInfoTables;
            if (retainTokenInfoTable.getTransactionId() > 0) {
                lstRetainTokenInfoTables = SumoProgram.getInstance().getDaoSession().getRetainTokenInfoTableDao().queryBuilder().whereOr(RetainTokenInfoTableDao.Properties.Token.eq(retainTokenInfoTable.getToken()),
                        RetainTokenInfoTableDao.Properties.TransactionId.eq(retainTokenInfoTable.getTransactionId())).list();
            } else {
                lstRetainTokenInfoTables = SumoProgram.getInstance().getDaoSession().getRetainTokenInfoTableDao().queryBuilder().where(RetainTokenInfoTableDao.Properties.Token.eq(retainTokenInfoTable.getToken())).list();
            }
            if (lstRetainTokenInfoTables == null || lstRetainTokenInfoTables.size() == 0) {
                SumoProgram.getInstance().getDaoSession().getRetainTokenInfoTableDao().insert(retainTokenInfoTable);
            } else {
                RetainTokenInfoTable existingRecords = lstRetainTokenInfoTables.get(0);
                // Same status rule as for meter reset tokens: a stored Accepted is final, and an
                // incoming Pending is ignored.
                if (existingRecords.getTransactionStatus() != Enums.TokenTransactionStatus.Accepted.getValue() && retainTokenInfoTable.getTransactionStatus() != Enums.TokenTransactionStatus.Pending.getValue())
                    existingRecords.setTransactionStatus(retainTokenInfoTable.getTransactionStatus());
                if (retainTokenInfoTable.getSentToMeterDate() != null) {
                    existingRecords.setSentToMeterDate(retainTokenInfoTable.getSentToMeterDate());
                }
                // Unlike the reset-token merge, retain amount and AppRegistrationId are always
                // overwritten, even with zero or empty values.
                existingRecords.setRetainAmount(retainTokenInfoTable.getRetainAmount());
                existingRecords.setAppRegistrationId(retainTokenInfoTable.getAppRegistrationId());
                SumoProgram.getInstance().getDaoSession().getRetainTokenInfoTableDao().update(existingRecords);
            }

            return true;
        } catch (Exception ex) {
            Timber.v(ex);
            ex.printStackTrace();
        }

        return false;
    }

    /**
     * Finds the row by request id. The name is set only when the row is created, so later calls
     * keep the first name stored. The phone number and status are refreshed on every call. Any
     * exception, including more than one matching row, returns false without logging.
     */
    public static boolean InsertUpdateSecondaryConsumerRequest(long primaryAppRegId, ConsumerSlave slave, String slaveName) {

        Encryption encryption = new Encryption();

        try {

            SecondaryConsumerInfoTable secondaryConsInfotable = SumoProgram.getInstance().getDaoSession().getSecondaryConsumerInfoTableDao()
                    .queryBuilder().where(SecondaryConsumerInfoTableDao.Properties.AppRequestRegId.eq(slave.AppRequestId)).build().unique();

            if (secondaryConsInfotable == null) {
                secondaryConsInfotable = new SecondaryConsumerInfoTable();
                secondaryConsInfotable.setName(encryption.encrypt(slaveName));
            }

            secondaryConsInfotable.setPrimaryAppRegistrationID(primaryAppRegId);
            secondaryConsInfotable.setPhoneNo(encryption.encrypt(slave.SlavePhoneNo));
            secondaryConsInfotable.setAppRequestRegId(slave.AppRequestId);
            secondaryConsInfotable.setSecondaryAppRegistrationID(slave.SlaveAppRegId);
            secondaryConsInfotable.setSecondaryUserStatus(slave.Status.getValue());
            secondaryConsInfotable.setLastUpdatedOn(Utils.getCurrentDate());
            SumoProgram.getInstance().getDaoSession().getSecondaryConsumerInfoTableDao().insertOrReplace(secondaryConsInfotable);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

}
