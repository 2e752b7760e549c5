package com.ixrinia.liberty.online.common;
import com.ixrinia.liberty.online.SumoProgram;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.sahajdatabase.DBModel.Consumer.PaymentTransactionTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.PaymentTransactionTableDao;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerMeterReadingTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerMeterReadingTableDao;
import java.util.List;

import timber.log.Timber;

public class DBHelper {

    /**
     * Looks up installer consumers for one app registration, always filtering on appRegId and
     * adding the meter and/or service point filters that searchBy selects. Parameters the chosen
     * mode does not use are ignored.
     */
    public static List<InstallerConsumerInfoTable> GetInstallerSpecificConsumers(long appRegId, String meterNo, String servicePointNo, ApiEnums.SupplyType supplyType, Enums.InstallerConsumerSearchBy searchBy) {
        List<InstallerConsumerInfoTable> result = null;
        // If searchBy matches none of the cases below, null is returned rather than an empty list.
        // A null searchBy throws NullPointerException here.
        switch (searchBy) {

            case MeterNo:
                result = SumoProgram.getInstance()
                        .getDaoSession()
                        .getInstallerConsumerInfoTableDao()
                        .queryBuilder()
                        .where(InstallerConsumerInfoTableDao.Properties.AppRegistrationId.eq(appRegId),
                                InstallerConsumerInfoTableDao.Properties.MeterNo.eq(meterNo)
                        ).list();
                break;
            case ServicePointNumber:
                result = SumoProgram.getInstance()
                        .getDaoSession()
                        .getInstallerConsumerInfoTableDao()
                        .queryBuilder()
                        .where(InstallerConsumerInfoTableDao.Properties.AppRegistrationId.eq(appRegId),
                                InstallerConsumerInfoTableDao.Properties.ServicePointNumber.eq(servicePointNo)
                        ).list();
                break;
            case MeterNoAndServicePointNo:
                result = SumoProgram.getInstance()
                        .getDaoSession()
                        .getInstallerConsumerInfoTableDao()
                        .queryBuilder()
                        .where(InstallerConsumerInfoTableDao.Properties.AppRegistrationId.eq(appRegId),
                                InstallerConsumerInfoTableDao.Properties.MeterNo.eq(meterNo),
                                InstallerConsumerInfoTableDao.Properties.ServicePointNumber.eq(servicePointNo)
                        ).list();
                break;
            // Only this mode reads supplyType, so a null supplyType throws here but is harmless in
            // the other modes.
            case MeterNoAndSupplyType:
                result = SumoProgram.getInstance()
                        .getDaoSession()
                        .getInstallerConsumerInfoTableDao()
                        .queryBuilder()
                        .where(InstallerConsumerInfoTableDao.Properties.AppRegistrationId.eq(appRegId),
                                InstallerConsumerInfoTableDao.Properties.MeterNo.eq(meterNo),
                                InstallerConsumerInfoTableDao.Properties.SupplyType.eq(supplyType.getValue())
                        ).list();
                break;

        }
        return result;
    }

    /**
     * Returns this registration's readings of one type for a local id, newest ReadingDate first.
     * Returns null, not an empty list, when the query throws.
     */
    public static List<InstallerMeterReadingTable> GetInstallerMeterReadingsByLocalId(long appRegistrationId, long localId, Enums.MeterReadingType readingType) {
        List<InstallerMeterReadingTable> meterReadings = null;
        try {
            // ReadingType is matched against the enum's toString() text, so the stored column must
            // hold that same text.
            meterReadings = SumoProgram.getInstance().getDaoSession().getInstallerMeterReadingTableDao()
                    .queryBuilder().where(InstallerMeterReadingTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                            InstallerMeterReadingTableDao.Properties.LocalId.eq(localId),
                            InstallerMeterReadingTableDao.Properties.ReadingType.eq(readingType.toString()))
                    .orderDesc(InstallerMeterReadingTableDao.Properties.ReadingDate)
                    .build().list();
        } catch (Exception ex) {
            Timber.e(ex, "GetInstallerMeterReadingsByLocalId");
        }
        return meterReadings;
    }

    /**
     * Records the token and status on the payment row with this merchant reference. If no row
     * matches, nothing is written and no error is raised.
     */
    public static void UpdatePaymentTransactionHistory(String merchantRefNo, String sumoRechargeToken, int status) {
        // greenDAO's unique() throws if more than one row shares the reference. This call is
        // outside any try, so that exception reaches the caller.
        PaymentTransactionTable transactionTable = SumoProgram.getInstance().getDaoSession().getPaymentTransactionTableDao()
                .queryBuilder()
                .where(PaymentTransactionTableDao.Properties.MerchantTransId.eq(merchantRefNo))
                .build().unique();
        if (transactionTable != null) {
            transactionTable.setToken(sumoRechargeToken);
            transactionTable.setStatus(status);
            transactionTable.setLastUpdatedDate(Utils.getCurrentDate());
            SumoProgram.getInstance().getDaoSession().getPaymentTransactionTableDao().update(transactionTable);
        }
    }
}
