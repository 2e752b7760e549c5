/*
 * Upgrades the app's greenDAO SQLite database in place, from the schema version stored on the
 * device to the current one. onUpgrade first calls the parent upgrade, then runs a chain of
 * separate version checks in ascending order. None of them is an else, so a database skips only
 * the steps for versions it has already passed and runs every later one, and one call can apply
 * many migrations in turn. Most steps add columns with ALTER TABLE or create tables through the
 * generated DAO classes. The version 5 step drops and recreates the gas reading table, and the
 * version 9 step rebuilds the payment transaction table. Each step assumes the tables that earlier
 * steps leave behind, so the blocks must keep this order.
 */
package com.ixrinia.sahajdatabase.DBHelper;

import android.content.Context;

import com.ixrinia.sahajdatabase.DBModel.Consumer.GasMeterReadingTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.PaymentTransactionTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.TokenMonthInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.DaoMaster;
import com.ixrinia.sahajdatabase.DBModel.MeterResetTokenInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.ZalbeRelDBModel.ApiAuthorizationInfoDao;
import com.ixrinia.sahajdatabase.DBModel.ZalbeRelDBModel.ApiSyncInfoDao;
import com.ixrinia.sahajdatabase.DBModel.ZalbeRelDBModel.DailyChargeDao;
import com.ixrinia.sahajdatabase.DBModel.ZalbeRelDBModel.DailyConsumptionPatternDao;
import com.ixrinia.sahajdatabase.DBModel.ZalbeRelDBModel.LoadProfileDao;
import com.ixrinia.sahajdatabase.DBModel.ZalbeRelDBModel.MonthlyConsumptionPatternDao;
import com.ixrinia.sahajdatabase.DBModel.ZalbeRelDBModel.PaymentGatewayDao;
import com.ixrinia.sahajdatabase.DBModel.RefundTokenInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.RetainTokenInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaCustomerInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaMeterReadingCodeTableDao;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaPairConnectInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaRechargeInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaReissueTableDao;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaSettingsTableDao;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaTokenDateTimeTableDao;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaTokenRejectionReasonTableDao;
import com.ixrinia.sahajdatabase.DBModel.SupplierCurrencyModeInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.SupplyControlTokenInfoTableDao;

import org.greenrobot.greendao.database.Database;

/**
 * Extends the generated greenDAO helper, keeping the parent's behaviour for new databases and
 * adding the stepwise migration below for existing ones.
 */
public class CommonDBOpenHelper extends DaoMaster.OpenHelper
{

    /**
     * Opens or creates the named database file. The target version is set by the parent, not here,
     * and onUpgrade later receives it as newVersion.
     */
    public CommonDBOpenHelper(Context context, String name) {
        super(context, name);
    }

    /**
     * Only oldVersion chooses the steps, and newVersion is just passed to the parent. For example,
     * a database at version 10 runs the blocks for 10, 12, 13 and 14, while one at 11 starts at
     * the block for 12 because no block tests 11. Version 4 likewise starts at the block for 5,
     * and a version 1 database runs every block.
     */
    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion)
    {
        // Runs before any step below, so whatever the parent does on upgrade happens against the
        // old schema.
        super.onUpgrade(db, oldVersion, newVersion);


        // ADD COLUMN leaves every existing row NULL in the new column, and SQLite rejects adding a
        // column that already exists, so each block must run at most once per database.
        if (oldVersion <= 1)
        {
            db.execSQL("ALTER TABLE CONSUMER_INFO_TABLE ADD COLUMN 'LOW_CURRENCY_DESCRIPTION' TEXT;");
            db.execSQL("ALTER TABLE CONSUMER_INFO_TABLE ADD COLUMN 'LOW_CURRENCY_SYMBOL' TEXT;");

            db.execSQL("ALTER TABLE INSTALLER_CONSUMER_INFO_TABLE ADD COLUMN 'METER_CURRENCY' TEXT;");

            db.execSQL("ALTER TABLE INSTALLER_INFO_TABLE ADD COLUMN 'HIGH_CURRENCY_DESCRIPTION' TEXT;");
            db.execSQL("ALTER TABLE INSTALLER_INFO_TABLE ADD COLUMN 'LOW_CURRENCY_DESCRIPTION' TEXT;");
            db.execSQL("ALTER TABLE INSTALLER_INFO_TABLE ADD COLUMN 'LOW_CURRENCY_SYMBOL' TEXT;");

            //New Table - Currency Mode Info
            SupplierCurrencyModeInfoTableDao.createTable(db, false);
        }

        // createTable with false emits a plain CREATE TABLE, so if any of these three tables is
        // already present the call throws and stops the upgrade.
        if (oldVersion <= 2)
        {
            db.execSQL("ALTER TABLE CONSUMER_INFO_TABLE ADD COLUMN 'REFUND_PAYMENT_MODE_CSV' TEXT;");
            db.execSQL("ALTER TABLE CONSUMER_INFO_TABLE ADD COLUMN 'API_URL' TEXT;");
            db.execSQL("ALTER TABLE INSTALLER_INFO_TABLE ADD COLUMN 'REFUND_PAYMENT_MODE_CSV' TEXT;");
            db.execSQL("ALTER TABLE INSTALLER_INFO_TABLE ADD COLUMN 'API_URL' TEXT;");

            // SQLite has no boolean type. A BOOLEAN declaration gets numeric affinity, and the
            // flag is held as 0 or 1.
            db.execSQL("ALTER TABLE TOKEN_INFO_TABLE ADD COLUMN 'ALLOW_SINGLE_SEND' BOOLEAN;");

            db.execSQL("ALTER TABLE APP_SETTINGS_TABLE ADD COLUMN 'APP_STATUS' INT;");

            db.execSQL("ALTER TABLE REISSUE_TOKEN_INFO_TABLE ADD COLUMN 'METER_SERIAL_NO' TEXT;");

            //Refund Token Info table
            RefundTokenInfoTableDao.createTable(db, false);
            //Retain Token Info table
            RetainTokenInfoTableDao.createTable(db, false);
            //Supply Control Token Info Table
            SupplyControlTokenInfoTableDao.createTable(db, false);
        }

        // For databases at 3 or below, the two gas reading columns added here last only briefly,
        // because the next block drops that whole table.
        if (oldVersion <= 3)
        {
            db.execSQL("ALTER TABLE INSTALLER_CONSUMER_INFO_TABLE ADD COLUMN 'WAN_STATUS' INTEGER;");
            db.execSQL("ALTER TABLE GAS_METER_READING_TABLE ADD COLUMN 'IS_CURRENT_SNAPSHOT_SYNCED' BOOLEAN;");
            db.execSQL("ALTER TABLE GAS_METER_READING_TABLE ADD COLUMN 'CURRENT_SNAPSHOT_SYNC_TIMESTAMP' DATE;");
        }

        // Databases at 4 or 5 start here. Dropping and recreating discards every stored gas meter
        // reading instead of migrating it, and the new table takes whatever schema the generated
        // DAO now declares.
        if(oldVersion <= 5)
        {
            // dropTable with false emits DROP TABLE without IF EXISTS, so the table must exist
            // here or the upgrade throws.
            GasMeterReadingTableDao.dropTable(db, false);
            GasMeterReadingTableDao.createTable(db, false);
        }

        // Creates the meter reset token table for databases at 6 or below, with no IF NOT EXISTS
        // guard.
        if(oldVersion <= 6)
        {
            MeterResetTokenInfoTableDao.createTable(db,false);
        }

        if(oldVersion <= 7)
        {
            // All six new in-home display reading fields are TEXT columns, so existing rows read
            // NULL in them.
            db.execSQL("ALTER TABLE IHDMETER_READING_TABLE ADD COLUMN 'ACCOUNT_BALANCE' TEXT;");
            db.execSQL("ALTER TABLE IHDMETER_READING_TABLE ADD COLUMN 'OUTSTANDING_DEBT' TEXT;");
            db.execSQL("ALTER TABLE IHDMETER_READING_TABLE ADD COLUMN 'COUNTER_INFORMATION' TEXT;");
            db.execSQL("ALTER TABLE IHDMETER_READING_TABLE ADD COLUMN 'AUXILIARY_ACCOUNTING_ENERGY_CONSUMPTION_DATA' TEXT;");
            db.execSQL("ALTER TABLE IHDMETER_READING_TABLE ADD COLUMN 'AUXILIARY_COST_OF_CONSUMPTION_INFORMATION' TEXT;");
            db.execSQL("ALTER TABLE IHDMETER_READING_TABLE ADD COLUMN 'CONSUMER_LOAD_LIMIT_CONFIGURATION' TEXT;");
        }

        if(oldVersion <= 8)
        {
            // These creates use no IF NOT EXISTS, so each Ixrinia table must not exist before
            // version 9.
            IxriniaCustomerInfoTableDao.createTable(db,false);
            IxriniaMeterReadingCodeTableDao.createTable(db,false);
            IxriniaPairConnectInfoTableDao.createTable(db,false);
            IxriniaRechargeInfoTableDao.createTable(db,false);
            IxriniaReissueTableDao.createTable(db,false);
            IxriniaSettingsTableDao.createTable(db,false);
            IxriniaTokenDateTimeTableDao.createTable(db,false);
            IxriniaTokenRejectionReasonTableDao.createTable(db,false);
        }

        // The column adds and the table rebuild below share one try block. A failure part way
        // is rethrown, so the whole upgrade is rolled back.
        if (oldVersion <= 9)
        {
            // The payment table is rebuilt in four steps. The old table is renamed, and
            // createTable with true (IF NOT EXISTS) builds the new one, which works because the
            // name is now free. Rows are then copied, and the renamed table is dropped. The INSERT
            // matches its two column lists by position only: each old row's _id goes into
            // MerchantTransId, and the other ten values keep their own column names. Reordering
            // one list without the other would write values into the wrong columns, and the old
            // table must hold all eleven source columns or the copy fails.
            try
            {
                //Adding CAPTIONS for Installer Info table
                db.execSQL("ALTER TABLE INSTALLER_INFO_TABLE ADD COLUMN 'CAPTIONS' TEXT;");

                //Adding CAPTIONS for Consumer Info Table
                db.execSQL("ALTER TABLE CONSUMER_INFO_TABLE ADD COLUMN 'CAPTIONS' TEXT;");

                //Adding MOBILE_WEB_HOST_SECRETS for Consumer Info Table
                db.execSQL("ALTER TABLE CONSUMER_INFO_TABLE ADD COLUMN 'MOBILE_WEB_HOST_SECRETS' TEXT;");

                /*Payment Transaction Table changes**/
                //Steps: Rename the table, create a new table with updated schema & copy values from old table to new

                //Steps:
                //1. Rename the old table
                db.execSQL("ALTER TABLE PAYMENT_TRANSACTION_TABLE RENAME TO PAYMENT_TRANSACTION_TABLE_TEMP");

                //2. Create a new table
                PaymentTransactionTableDao.createTable(db, true);

                //3. Copy values from old to new table
                //Note: Future dev, do not change this Order of columns
                db.execSQL("INSERT INTO PAYMENT_TRANSACTION_TABLE ("
                        + PaymentTransactionTableDao.Properties.MerchantTransId.columnName + ", "
                        + PaymentTransactionTableDao.Properties.AppRegistrationId.columnName + ", "
                        + PaymentTransactionTableDao.Properties.VendAmount.columnName + ", "
                        + PaymentTransactionTableDao.Properties.Token.columnName + ", "
                        + PaymentTransactionTableDao.Properties.PaymentGatewayId.columnName + ", "
                        + PaymentTransactionTableDao.Properties.PaymentGatewayTransId.columnName + ", "
                        + PaymentTransactionTableDao.Properties.BankReferenceNumber.columnName + ", "
                        + PaymentTransactionTableDao.Properties.PaymentMode.columnName + ", "
                        + PaymentTransactionTableDao.Properties.Status.columnName + ", "
                        + PaymentTransactionTableDao.Properties.RequestDate.columnName + ", "
                        + PaymentTransactionTableDao.Properties.LastUpdatedDate.columnName
                        + ")" + " SELECT " + "_id" + ", "
                        + PaymentTransactionTableDao.Properties.AppRegistrationId.columnName + ", "
                        + PaymentTransactionTableDao.Properties.VendAmount.columnName + ", "
                        + PaymentTransactionTableDao.Properties.Token.columnName + ", "
                        + PaymentTransactionTableDao.Properties.PaymentGatewayId.columnName + ", "
                        + PaymentTransactionTableDao.Properties.PaymentGatewayTransId.columnName + ", "
                        + PaymentTransactionTableDao.Properties.BankReferenceNumber.columnName + ", "
                        + PaymentTransactionTableDao.Properties.PaymentMode.columnName + ", "
                        + PaymentTransactionTableDao.Properties.Status.columnName + ", "
                        + PaymentTransactionTableDao.Properties.RequestDate.columnName + ", "
                        + PaymentTransactionTableDao.Properties.LastUpdatedDate.columnName
                        + " FROM PAYMENT_TRANSACTION_TABLE_TEMP");

                //4. Drop old table
                db.execSQL("DROP TABLE \"PAYMENT_TRANSACTION_TABLE_TEMP\"");
            }

            catch (Exception e)
            {
                // A catch of Exception that only rethrows compiles without a throws clause,
                // because the try block raises only unchecked exceptions, so the method signature
                // stays unchanged.
                throw e;
            }
        }

        // Databases at 10 or below get the encryption flag, the installation history fields and
        // the installer permission columns. Existing rows read NULL in each of them.
        if (oldVersion <= 10)
        {
            db.execSQL("ALTER TABLE APP_INFO_TABLE ADD COLUMN 'IS_DATABASE_DATA_ENCRYPTED' BOOLEAN;");

            //Adding PROCESS_DATE column in INSTALLATION_HISTORY_TABLE
            db.execSQL("ALTER TABLE INSTALLATION_HISTORY_TABLE ADD COLUMN 'PROCESS_DATE' TEXT;");

            //Adding WAN_STATUS column in INSTALLATION_HISTORY_TABLE
            db.execSQL("ALTER TABLE INSTALLATION_HISTORY_TABLE ADD COLUMN 'WAN_STATUS' INTEGER;");

            //Adding IS_FORCE_NOWAN_SUCCESS column in INSTALLATION_HISTORY_TABLE
            db.execSQL("ALTER TABLE INSTALLATION_HISTORY_TABLE ADD COLUMN 'IS_FORCE_NOWAN_SUCCESS' BOOLEAN;");

            //Adding IS_ALLOWED_SWITCH_ANTENNA column in INSTALLER_INFO_TABLE
            db.execSQL("ALTER TABLE INSTALLER_INFO_TABLE ADD COLUMN 'IS_ALLOWED_SWITCH_ANTENNA' BOOLEAN;");

            //Adding IS_ALLOWED_FORCE_NO_WAN_INSTALLATION column in INSTALLER_INFO_TABLE
            db.execSQL("ALTER TABLE INSTALLER_INFO_TABLE ADD COLUMN 'IS_ALLOWED_FORCE_NO_WAN_INSTALLATION' BOOLEAN;");

            //Adding NO_WAN_RE_INSTALLATION_WAIT_PERIOD column in INSTALLER_INFO_TABLE
            db.execSQL("ALTER TABLE INSTALLER_INFO_TABLE ADD COLUMN 'NO_WAN_RE_INSTALLATION_WAIT_PERIOD' INTEGER;");

            /**Do not delete this column**/
            //Adding MERCHANT_TRANS_ID column in TOKEN_INFO_TABLE
            db.execSQL("ALTER TABLE TOKEN_INFO_TABLE ADD COLUMN 'MERCHANT_TRANS_ID' TEXT;");


        }

        // No block tests version 11, so databases at 11 and 12 both start here. They gain the API
        // sync, daily charge and payment gateway tables.
        if (oldVersion <= 12)
        {
            //New Table - ApiSyncInfo
            ApiSyncInfoDao.createTable(db, false);
            //New Table - DailyCharge
            DailyChargeDao.createTable(db, false);
            //New Table - PaymentGateway
            PaymentGatewayDao.createTable(db, false);
        }

        // Databases at 13 or below gain five new tables. Consumers also get an INSTALLATION_DATE
        // column declared DATE, which SQLite gives numeric affinity.
        if (oldVersion <= 13)
        {
            //New Table - MonthlyConsumptionPattern
            MonthlyConsumptionPatternDao.createTable(db, false);
            //New Table - DailyConsumptionPattern
            DailyConsumptionPatternDao.createTable(db, false);
            //New Table - LoadProfile
            LoadProfileDao.createTable(db, false);

            //New Table - ApiAuthorizationInfo
            ApiAuthorizationInfoDao.createTable(db, false);
            //New Table - TokenMonthInfo
            TokenMonthInfoTableDao.createTable(db, false);

            //Added new column INSTALLATION_DATE in CONSUMER_INFO_TABLE
            db.execSQL("ALTER TABLE CONSUMER_INFO_TABLE ADD COLUMN 'INSTALLATION_DATE' DATE;");
        }

        // DAILY_CHARGE must already exist here, and for older databases the block for 12 creates
        // it. A database already at 15 or above runs no block at all, so its schema is left as it
        // is.
        if (oldVersion <= 14)
        {
            //Adding SHOW_UPDATE_PROMPT column in APP_SETTINGS_TABLE
            db.execSQL("ALTER TABLE APP_SETTINGS_TABLE ADD COLUMN 'SHOW_UPDATE_PROMPT' BOOLEAN;");
            //Adding PREPAY_REBATE column in DAILY_CHARGE
            db.execSQL("ALTER TABLE DAILY_CHARGE ADD COLUMN 'PREPAY_REBATE' TEXT;");
            //Adding NOTE_MSG column in DAILY_CHARGE
            db.execSQL("ALTER TABLE DAILY_CHARGE ADD COLUMN 'NOTE_MSG' TEXT;");
        }

        /* ********************** IMPORTANT NOTE: INCREMENT DATABASE VERSION *
            whenever a new table is created or new column is added
         ************************* */
    }
}
