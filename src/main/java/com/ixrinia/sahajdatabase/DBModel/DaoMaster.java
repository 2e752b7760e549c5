/*
 * Defines the greenDAO database schema and the entry points that open it. createAllTables runs
 * each DAO's table-creation statement, and the constructor registers the same DAO classes so the
 * base master can build their configurations. newSession then passes those configurations and the
 * shared database to a DaoSession, through which callers reach each DAO. The nested OpenHelper
 * binds SCHEMA_VERSION to the Android database file and creates every table when the file is new,
 * while upgrade steps belong to its subclasses. A DaoMaster needs an open Database, so a helper is
 * opened first, then the master is built and sessions are taken from it.
 */
package com.ixrinia.sahajdatabase.DBModel;

import android.content.Context;
import android.util.Log;

import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerMultipleTokenInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerQuickRechargeSettingsDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerSettingsTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.GasMeterHistoryTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.GasMeterReadingTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.IHDMeterReadingTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.MeterEventsTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.MobileSupplierCaptionTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.NumericParamInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.PaymentTransactionTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.SecondaryConsumerInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.TokenMonthInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallationHistoryTableDao;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerLoadLimitConfigurationTableDao;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerMeterReadingTableDao;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerMeterRemovalTableDao;
import com.ixrinia.sahajdatabase.DBModel.Installer.MultiTokenInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaCustomerInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaMeterReadingCodeTableDao;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaPairConnectInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaRechargeInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaReissueTableDao;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaSettingsTableDao;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaTokenDateTimeTableDao;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaTokenRejectionReasonTableDao;
import com.ixrinia.sahajdatabase.DBModel.ZalbeRelDBModel.ApiAuthorizationInfoDao;
import com.ixrinia.sahajdatabase.DBModel.ZalbeRelDBModel.ApiSyncInfoDao;
import com.ixrinia.sahajdatabase.DBModel.ZalbeRelDBModel.DailyChargeDao;
import com.ixrinia.sahajdatabase.DBModel.ZalbeRelDBModel.DailyConsumptionPatternDao;
import com.ixrinia.sahajdatabase.DBModel.ZalbeRelDBModel.LoadProfileDao;
import com.ixrinia.sahajdatabase.DBModel.ZalbeRelDBModel.MonthlyConsumptionPatternDao;
import com.ixrinia.sahajdatabase.DBModel.ZalbeRelDBModel.PaymentGatewayDao;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 15): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Raised with each new step in CommonDBOpenHelper.onUpgrade; the last step there upgrades
     * from version 14.
     */
    public static final int SCHEMA_VERSION = 15;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // With ifNotExists true, each DAO emits CREATE TABLE IF NOT EXISTS, so a second run over
        // an existing file leaves tables already present alone. With false, as onCreate passes, an
        // existing table of the same name makes the statement fail. DAOs used here without an
        // import belong to this same package.
        AppInfoTableDao.createTable(db, ifNotExists);
        AppSettingsTableDao.createTable(db, ifNotExists);
        ConsumerInfoTableDao.createTable(db, ifNotExists);
        ConsumerMultipleTokenInfoTableDao.createTable(db, ifNotExists);
        ConsumerQuickRechargeSettingsDao.createTable(db, ifNotExists);
        ConsumerSettingsTableDao.createTable(db, ifNotExists);
        GasMeterHistoryTableDao.createTable(db, ifNotExists);
        GasMeterReadingTableDao.createTable(db, ifNotExists);
        IHDMeterReadingTableDao.createTable(db, ifNotExists);
        MeterEventsTableDao.createTable(db, ifNotExists);
        MobileSupplierCaptionTableDao.createTable(db, ifNotExists);
        NumericParamInfoTableDao.createTable(db, ifNotExists);
        PaymentTransactionTableDao.createTable(db, ifNotExists);
        SecondaryConsumerInfoTableDao.createTable(db, ifNotExists);
        TokenMonthInfoTableDao.createTable(db, ifNotExists);
        InstallationHistoryTableDao.createTable(db, ifNotExists);
        InstallerConsumerInfoTableDao.createTable(db, ifNotExists);
        InstallerInfoTableDao.createTable(db, ifNotExists);
        InstallerLoadLimitConfigurationTableDao.createTable(db, ifNotExists);
        InstallerMeterReadingTableDao.createTable(db, ifNotExists);
        InstallerMeterRemovalTableDao.createTable(db, ifNotExists);
        MultiTokenInfoTableDao.createTable(db, ifNotExists);
        MeterConnectionInfoTableDao.createTable(db, ifNotExists);
        MeterReadingTableDao.createTable(db, ifNotExists);
        MeterResetTokenInfoTableDao.createTable(db, ifNotExists);
        MultiQRScanTokenTableDao.createTable(db, ifNotExists);
        ApiAuthorizationInfoDao.createTable(db, ifNotExists);
        ApiSyncInfoDao.createTable(db, ifNotExists);
        DailyChargeDao.createTable(db, ifNotExists);
        DailyConsumptionPatternDao.createTable(db, ifNotExists);
        LoadProfileDao.createTable(db, ifNotExists);
        MonthlyConsumptionPatternDao.createTable(db, ifNotExists);
        PaymentGatewayDao.createTable(db, ifNotExists);
        NotificationTableDao.createTable(db, ifNotExists);
        RechargeInfoTableDao.createTable(db, ifNotExists);
        RefundTokenInfoTableDao.createTable(db, ifNotExists);
        ReissueTokenInfoTableDao.createTable(db, ifNotExists);
        RetainTokenInfoTableDao.createTable(db, ifNotExists);
        IxriniaCustomerInfoTableDao.createTable(db, ifNotExists);
        IxriniaMeterReadingCodeTableDao.createTable(db, ifNotExists);
        IxriniaPairConnectInfoTableDao.createTable(db, ifNotExists);
        IxriniaRechargeInfoTableDao.createTable(db, ifNotExists);
        IxriniaReissueTableDao.createTable(db, ifNotExists);
        IxriniaSettingsTableDao.createTable(db, ifNotExists);
        IxriniaTokenDateTimeTableDao.createTable(db, ifNotExists);
        IxriniaTokenRejectionReasonTableDao.createTable(db, ifNotExists);
        SupplierCurrencyModeInfoTableDao.createTable(db, ifNotExists);
        SupplyControlTokenInfoTableDao.createTable(db, ifNotExists);
        TokenInfoTableDao.createTable(db, ifNotExists);
        TokenRejectionReasonTableDao.createTable(db, ifNotExists);
    }

    /**
     * Passes the open database and SCHEMA_VERSION to the base master, then builds one DAO
     * configuration per registered class into daoConfigMap, which every session created below
     * shares. The list names the same DAOs, in the same order, as createAllTables. A class added
     * to only one of the two leaves either a DAO with no table or a table with no DAO.
     */
    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(AppInfoTableDao.class);
        registerDaoClass(AppSettingsTableDao.class);
        registerDaoClass(ConsumerInfoTableDao.class);
        registerDaoClass(ConsumerMultipleTokenInfoTableDao.class);
        registerDaoClass(ConsumerQuickRechargeSettingsDao.class);
        registerDaoClass(ConsumerSettingsTableDao.class);
        registerDaoClass(GasMeterHistoryTableDao.class);
        registerDaoClass(GasMeterReadingTableDao.class);
        registerDaoClass(IHDMeterReadingTableDao.class);
        registerDaoClass(MeterEventsTableDao.class);
        registerDaoClass(MobileSupplierCaptionTableDao.class);
        registerDaoClass(NumericParamInfoTableDao.class);
        registerDaoClass(PaymentTransactionTableDao.class);
        registerDaoClass(SecondaryConsumerInfoTableDao.class);
        registerDaoClass(TokenMonthInfoTableDao.class);
        registerDaoClass(InstallationHistoryTableDao.class);
        registerDaoClass(InstallerConsumerInfoTableDao.class);
        registerDaoClass(InstallerInfoTableDao.class);
        registerDaoClass(InstallerLoadLimitConfigurationTableDao.class);
        registerDaoClass(InstallerMeterReadingTableDao.class);
        registerDaoClass(InstallerMeterRemovalTableDao.class);
        registerDaoClass(MultiTokenInfoTableDao.class);
        registerDaoClass(MeterConnectionInfoTableDao.class);
        registerDaoClass(MeterReadingTableDao.class);
        registerDaoClass(MeterResetTokenInfoTableDao.class);
        registerDaoClass(MultiQRScanTokenTableDao.class);
        registerDaoClass(ApiAuthorizationInfoDao.class);
        registerDaoClass(ApiSyncInfoDao.class);
        registerDaoClass(DailyChargeDao.class);
        registerDaoClass(DailyConsumptionPatternDao.class);
        registerDaoClass(LoadProfileDao.class);
        registerDaoClass(MonthlyConsumptionPatternDao.class);
        registerDaoClass(PaymentGatewayDao.class);
        registerDaoClass(NotificationTableDao.class);
        registerDaoClass(RechargeInfoTableDao.class);
        registerDaoClass(RefundTokenInfoTableDao.class);
        registerDaoClass(ReissueTokenInfoTableDao.class);
        registerDaoClass(RetainTokenInfoTableDao.class);
        registerDaoClass(IxriniaCustomerInfoTableDao.class);
        registerDaoClass(IxriniaMeterReadingCodeTableDao.class);
        registerDaoClass(IxriniaPairConnectInfoTableDao.class);
        registerDaoClass(IxriniaRechargeInfoTableDao.class);
        registerDaoClass(IxriniaReissueTableDao.class);
        registerDaoClass(IxriniaSettingsTableDao.class);
        registerDaoClass(IxriniaTokenDateTimeTableDao.class);
        registerDaoClass(IxriniaTokenRejectionReasonTableDao.class);
        registerDaoClass(SupplierCurrencyModeInfoTableDao.class);
        registerDaoClass(SupplyControlTokenInfoTableDao.class);
        registerDaoClass(TokenInfoTableDao.class);
        registerDaoClass(TokenRejectionReasonTableDao.class);
    }

    /**
     * Uses the Session identity scope, so loading the same key twice through one session returns
     * the same cached entity object rather than two copies.
     */
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    /**
     * Lets the caller choose the scope; IdentityScopeType.None skips the per-session cache, so
     * each load builds a fresh object.
     */
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)}.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        /**
         * Hands SCHEMA_VERSION to Android's open helper, which compares it with the version stored
         * in the file. A new file triggers onCreate, and a file stored at 14 opened with 15
         * triggers onUpgrade from 14 to 15 in the subclass.
         */
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // Logged only when the file is first created, not on later opens.
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Passes false because onCreate runs only for a database that has no tables yet.
            createAllTables(db, false);
        }
    }

}
