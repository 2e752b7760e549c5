/*
 * Migrates an existing greenDAO database schema step by step when the app opens it at a newer
 * schema version. onUpgrade first lets the DaoMaster helper run its own upgrade, then picks a
 * starting case from the old version alone. No case ends in break, so control falls through every
 * later case, and each step from the old version onward runs once, in order. The steps add columns
 * with ALTER TABLE and create, drop or recreate tables through the generated DAO classes.
 */
package com.telrarex.sahajdatabase.DBHelper;

import android.content.Context;

import com.telrarex.sahajdatabase.DBModel.Consumer.GasMeterReadingTableDao;
import com.telrarex.sahajdatabase.DBModel.DaoMaster;
import com.telrarex.sahajdatabase.DBModel.MeterResetTokenInfoTableDao;
import com.telrarex.sahajdatabase.DBModel.RefundTokenInfoTableDao;
import com.telrarex.sahajdatabase.DBModel.RetainTokenInfoTableDao;
import com.telrarex.sahajdatabase.DBModel.IxriniaDBModel.IxriniaCustomerInfoTableDao;
import com.telrarex.sahajdatabase.DBModel.IxriniaDBModel.IxriniaMeterReadingCodeTableDao;
import com.telrarex.sahajdatabase.DBModel.IxriniaDBModel.IxriniaPairConnectInfoTableDao;
import com.telrarex.sahajdatabase.DBModel.IxriniaDBModel.IxriniaRechargeInfoTableDao;
import com.telrarex.sahajdatabase.DBModel.IxriniaDBModel.IxriniaReissueTableDao;
import com.telrarex.sahajdatabase.DBModel.IxriniaDBModel.IxriniaSettingsTableDao;
import com.telrarex.sahajdatabase.DBModel.IxriniaDBModel.IxriniaTokenDateTimeTableDao;
import com.telrarex.sahajdatabase.DBModel.IxriniaDBModel.IxriniaTokenRejectionReasonTableDao;
import com.telrarex.sahajdatabase.DBModel.SupplierCurrencyModeInfoTableDao;
import com.telrarex.sahajdatabase.DBModel.SupplyControlTokenInfoTableDao;

import org.greenrobot.greendao.database.Database;

public class CommonDBOpenHelper extends DaoMaster.OpenHelper{
    public CommonDBOpenHelper(Context context, String name) {
        super(context, name);
    }
    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        super.onUpgrade(db, oldVersion, newVersion);
        // Example: oldVersion 6 enters at case 6 and creates the meter reset token table, then
        // case 7 adds the six IHD meter reading columns, then case 8 creates the eight Ixrinia
        // tables. An oldVersion of 0, or above 8, matches no case, and newVersion is never read.
        switch (oldVersion) {
            case 1:
                // ALTER TABLE ADD COLUMN fails if the column already exists, so each step relies
                // on the database really being at the version its case names. Existing rows get
                // NULL in every added column.
                db.execSQL("ALTER TABLE CONSUMER_INFO_TABLE ADD COLUMN 'LOW_CURRENCY_DESCRIPTION' TEXT;");
                db.execSQL("ALTER TABLE CONSUMER_INFO_TABLE ADD COLUMN 'LOW_CURRENCY_SYMBOL' TEXT;");
                db.execSQL("ALTER TABLE INSTALLER_CONSUMER_INFO_TABLE ADD COLUMN 'METER_CURRENCY' TEXT;");
                db.execSQL("ALTER TABLE INSTALLER_INFO_TABLE ADD COLUMN 'HIGH_CURRENCY_DESCRIPTION' TEXT;");
                db.execSQL("ALTER TABLE INSTALLER_INFO_TABLE ADD COLUMN 'LOW_CURRENCY_DESCRIPTION' TEXT;");
                db.execSQL("ALTER TABLE INSTALLER_INFO_TABLE ADD COLUMN 'LOW_CURRENCY_SYMBOL' TEXT;");
                // Passing false builds a plain CREATE TABLE without IF NOT EXISTS, so this throws
                // if the table is already there.
                SupplierCurrencyModeInfoTableDao.createTable(db, false);
            case 2:
                db.execSQL("ALTER TABLE CONSUMER_INFO_TABLE ADD COLUMN 'REFUND_PAYMENT_MODE_CSV' TEXT;");
                db.execSQL("ALTER TABLE CONSUMER_INFO_TABLE ADD COLUMN 'API_URL' TEXT;");
                db.execSQL("ALTER TABLE INSTALLER_INFO_TABLE ADD COLUMN 'REFUND_PAYMENT_MODE_CSV' TEXT;");
                db.execSQL("ALTER TABLE INSTALLER_INFO_TABLE ADD COLUMN 'API_URL' TEXT;");
                db.execSQL("ALTER TABLE TOKEN_INFO_TABLE ADD COLUMN 'ALLOW_SINGLE_SEND' BOOLEAN;");
                db.execSQL("ALTER TABLE APP_SETTINGS_TABLE ADD COLUMN 'APP_STATUS' INT;");
                db.execSQL("ALTER TABLE REISSUE_TOKEN_INFO_TABLE ADD COLUMN 'METER_SERIAL_NO' TEXT;");
                RefundTokenInfoTableDao.createTable(db, false);
                RetainTokenInfoTableDao.createTable(db, false);
                SupplyControlTokenInfoTableDao.createTable(db, false);
            case 3:
                db.execSQL("ALTER TABLE INSTALLER_CONSUMER_INFO_TABLE ADD COLUMN 'WAN_STATUS' INTEGER;");
                db.execSQL("ALTER TABLE GAS_METER_READING_TABLE ADD COLUMN 'IS_CURRENT_SNAPSHOT_SYNCED' BOOLEAN;");
                db.execSQL("ALTER TABLE GAS_METER_READING_TABLE ADD COLUMN 'CURRENT_SNAPSHOT_SYNC_TIMESTAMP' DATE;");
            // Versions 4 and 5 share one step. For a version 3 database, the two gas meter reading
            // columns added just above are discarded here, because the table is dropped and built
            // again from the current DAO definition.
            case 4:
            case 5:
                // Dropping the table deletes every stored gas meter reading; only an empty table
                // with the current columns remains.
                GasMeterReadingTableDao.dropTable(db, false);
                GasMeterReadingTableDao.createTable(db, false);
            case 6:
                MeterResetTokenInfoTableDao.createTable(db, false);
            case 7:
                db.execSQL("ALTER TABLE IHDMETER_READING_TABLE ADD COLUMN 'ACCOUNT_BALANCE' TEXT;");
                db.execSQL("ALTER TABLE IHDMETER_READING_TABLE ADD COLUMN 'OUTSTANDING_DEBT' TEXT;");
                db.execSQL("ALTER TABLE IHDMETER_READING_TABLE ADD COLUMN 'COUNTER_INFORMATION' TEXT;");
                db.execSQL("ALTER TABLE IHDMETER_READING_TABLE ADD COLUMN 'AUXILIARY_ACCOUNTING_ENERGY_CONSUMPTION_DATA' TEXT;");
                db.execSQL("ALTER TABLE IHDMETER_READING_TABLE ADD COLUMN 'AUXILIARY_COST_OF_CONSUMPTION_INFORMATION' TEXT;");
                db.execSQL("ALTER TABLE IHDMETER_READING_TABLE ADD COLUMN 'CONSUMER_LOAD_LIMIT_CONFIGURATION' TEXT;");
            case 8:
                // Any database at version 8 or lower gets all eight Ixrinia tables here, in one
                // pass.
                IxriniaCustomerInfoTableDao.createTable(db, false);
                IxriniaMeterReadingCodeTableDao.createTable(db, false);
                IxriniaPairConnectInfoTableDao.createTable(db, false);
                IxriniaRechargeInfoTableDao.createTable(db, false);
                IxriniaReissueTableDao.createTable(db, false);
                IxriniaSettingsTableDao.createTable(db, false);
                IxriniaTokenDateTimeTableDao.createTable(db, false);
                IxriniaTokenRejectionReasonTableDao.createTable(db, false);
        }
    }
}
