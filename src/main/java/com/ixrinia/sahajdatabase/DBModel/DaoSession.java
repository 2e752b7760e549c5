/*
 * Builds one greenDAO session over a single Database and gives the app one DAO per table across
 * the consumer, installer, API/charge/consumption and Ixrinia table groups. The constructor
 * handles every table in three passes. First it copies the shared DaoConfig from the caller's map
 * and gives the copy an identity scope of the requested type. Then it builds each DAO on its copy,
 * with this session as owner. Last, it registers each DAO under its entity class. The config
 * fields are the state the DAOs and this session share, so clear() empties the same per-table
 * entity caches the DAOs fill, and each getter returns the DAO built once in the constructor.
 */
package com.ixrinia.sahajdatabase.DBModel;

import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerMultipleTokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerMultipleTokenInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerQuickRechargeSettings;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerQuickRechargeSettingsDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerSettingsTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerSettingsTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.GasMeterHistoryTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.GasMeterHistoryTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.GasMeterReadingTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.GasMeterReadingTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.IHDMeterReadingTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.IHDMeterReadingTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.MeterEventsTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.MeterEventsTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.MobileSupplierCaptionTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.MobileSupplierCaptionTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.NumericParamInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.NumericParamInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.PaymentTransactionTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.PaymentTransactionTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.SecondaryConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.SecondaryConsumerInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.TokenMonthInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.TokenMonthInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallationHistoryTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallationHistoryTableDao;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerLoadLimitConfigurationTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerLoadLimitConfigurationTableDao;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerMeterReadingTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerMeterReadingTableDao;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerMeterRemovalTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerMeterRemovalTableDao;
import com.ixrinia.sahajdatabase.DBModel.Installer.MultiTokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.MultiTokenInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.ZalbeRelDBModel.ApiAuthorizationInfo;
import com.ixrinia.sahajdatabase.DBModel.ZalbeRelDBModel.ApiAuthorizationInfoDao;
import com.ixrinia.sahajdatabase.DBModel.ZalbeRelDBModel.ApiSyncInfo;
import com.ixrinia.sahajdatabase.DBModel.ZalbeRelDBModel.ApiSyncInfoDao;
import com.ixrinia.sahajdatabase.DBModel.ZalbeRelDBModel.DailyCharge;
import com.ixrinia.sahajdatabase.DBModel.ZalbeRelDBModel.DailyChargeDao;
import com.ixrinia.sahajdatabase.DBModel.ZalbeRelDBModel.DailyConsumptionPattern;
import com.ixrinia.sahajdatabase.DBModel.ZalbeRelDBModel.DailyConsumptionPatternDao;
import com.ixrinia.sahajdatabase.DBModel.ZalbeRelDBModel.LoadProfile;
import com.ixrinia.sahajdatabase.DBModel.ZalbeRelDBModel.LoadProfileDao;
import com.ixrinia.sahajdatabase.DBModel.ZalbeRelDBModel.MonthlyConsumptionPattern;
import com.ixrinia.sahajdatabase.DBModel.ZalbeRelDBModel.MonthlyConsumptionPatternDao;
import com.ixrinia.sahajdatabase.DBModel.ZalbeRelDBModel.PaymentGateway;
import com.ixrinia.sahajdatabase.DBModel.ZalbeRelDBModel.PaymentGatewayDao;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaCustomerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaCustomerInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaMeterReadingCodeTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaMeterReadingCodeTableDao;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaPairConnectInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaPairConnectInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaRechargeInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaRechargeInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaReissueTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaReissueTableDao;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaSettingsTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaSettingsTableDao;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaTokenDateTimeTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaTokenDateTimeTableDao;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaTokenRejectionReasonTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaTokenRejectionReasonTableDao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-table configuration copies owned by this session. Each holds the table's metadata and
     * the identity scope its DAO caches loaded entities in. They are final, so Java requires each
     * one to be assigned exactly once in the constructor. A field added here without its clone
     * line there stops the class from compiling. These same objects are emptied later by clear(),
     * so a field here, its DAO field, its constructor lines and its clear line change together.
     */
    private final DaoConfig appInfoTableDaoConfig;
    private final DaoConfig appSettingsTableDaoConfig;
    private final DaoConfig consumerInfoTableDaoConfig;
    private final DaoConfig consumerMultipleTokenInfoTableDaoConfig;
    private final DaoConfig consumerQuickRechargeSettingsDaoConfig;
    private final DaoConfig consumerSettingsTableDaoConfig;
    private final DaoConfig gasMeterHistoryTableDaoConfig;
    private final DaoConfig gasMeterReadingTableDaoConfig;
    private final DaoConfig iHDMeterReadingTableDaoConfig;
    private final DaoConfig meterEventsTableDaoConfig;
    private final DaoConfig mobileSupplierCaptionTableDaoConfig;
    private final DaoConfig numericParamInfoTableDaoConfig;
    private final DaoConfig paymentTransactionTableDaoConfig;
    private final DaoConfig secondaryConsumerInfoTableDaoConfig;
    private final DaoConfig tokenMonthInfoTableDaoConfig;

    /**
     * Configs for the installer tables and for the meter, API, charge, consumption, payment,
     * notification and token tables grouped with them. Every entry follows the same
     * clone-then-scope setup as the block above and is cleared by clear() in the same order.
     */
    private final DaoConfig installationHistoryTableDaoConfig;
    private final DaoConfig installerConsumerInfoTableDaoConfig;
    private final DaoConfig installerInfoTableDaoConfig;
    private final DaoConfig installerLoadLimitConfigurationTableDaoConfig;
    private final DaoConfig installerMeterReadingTableDaoConfig;
    private final DaoConfig installerMeterRemovalTableDaoConfig;
    private final DaoConfig multiTokenInfoTableDaoConfig;
    private final DaoConfig meterConnectionInfoTableDaoConfig;
    private final DaoConfig meterReadingTableDaoConfig;
    private final DaoConfig meterResetTokenInfoTableDaoConfig;
    private final DaoConfig multiQRScanTokenTableDaoConfig;
    private final DaoConfig apiAuthorizationInfoDaoConfig;
    private final DaoConfig apiSyncInfoDaoConfig;
    private final DaoConfig dailyChargeDaoConfig;
    private final DaoConfig dailyConsumptionPatternDaoConfig;
    private final DaoConfig loadProfileDaoConfig;
    private final DaoConfig monthlyConsumptionPatternDaoConfig;
    private final DaoConfig paymentGatewayDaoConfig;
    private final DaoConfig notificationTableDaoConfig;
    private final DaoConfig rechargeInfoTableDaoConfig;
    private final DaoConfig refundTokenInfoTableDaoConfig;
    private final DaoConfig reissueTokenInfoTableDaoConfig;
    private final DaoConfig retainTokenInfoTableDaoConfig;

    /**
     * Configs for the Ixrinia-prefixed tables and for the supplier and token tables after them.
     * Like the other blocks, each needs a matching map entry when the session is built, or
     * construction fails on its clone.
     */
    private final DaoConfig ixriniaCustomerInfoTableDaoConfig;
    private final DaoConfig ixriniaMeterReadingCodeTableDaoConfig;
    private final DaoConfig ixriniaPairConnectInfoTableDaoConfig;
    private final DaoConfig ixriniaRechargeInfoTableDaoConfig;
    private final DaoConfig ixriniaReissueTableDaoConfig;
    private final DaoConfig ixriniaSettingsTableDaoConfig;
    private final DaoConfig ixriniaTokenDateTimeTableDaoConfig;
    private final DaoConfig ixriniaTokenRejectionReasonTableDaoConfig;
    private final DaoConfig supplierCurrencyModeInfoTableDaoConfig;
    private final DaoConfig supplyControlTokenInfoTableDaoConfig;
    private final DaoConfig tokenInfoTableDaoConfig;
    private final DaoConfig tokenRejectionReasonTableDaoConfig;


    /**
     * One DAO per table, built in the constructor and never replaced. Every caller that uses a
     * getter shares the same instance and therefore the same cached entity objects. Each DAO is
     * bound to the config field of the same table, which is how clear() reaches its cache.
     */
    private final AppInfoTableDao appInfoTableDao;
    private final AppSettingsTableDao appSettingsTableDao;
    private final ConsumerInfoTableDao consumerInfoTableDao;
    private final ConsumerMultipleTokenInfoTableDao consumerMultipleTokenInfoTableDao;
    private final ConsumerQuickRechargeSettingsDao consumerQuickRechargeSettingsDao;
    private final ConsumerSettingsTableDao consumerSettingsTableDao;
    private final GasMeterHistoryTableDao gasMeterHistoryTableDao;
    private final GasMeterReadingTableDao gasMeterReadingTableDao;
    private final IHDMeterReadingTableDao iHDMeterReadingTableDao;
    private final MeterEventsTableDao meterEventsTableDao;
    private final MobileSupplierCaptionTableDao mobileSupplierCaptionTableDao;
    private final NumericParamInfoTableDao numericParamInfoTableDao;
    private final PaymentTransactionTableDao paymentTransactionTableDao;
    private final SecondaryConsumerInfoTableDao secondaryConsumerInfoTableDao;
    private final TokenMonthInfoTableDao tokenMonthInfoTableDao;

    /**
     * Installer and ZalbeRelDBModel DAO types come from the packages imported above. The types in
     * this block that have no import are resolved by Java from this package.
     */
    private final InstallationHistoryTableDao installationHistoryTableDao;
    private final InstallerConsumerInfoTableDao installerConsumerInfoTableDao;
    private final InstallerInfoTableDao installerInfoTableDao;
    private final InstallerLoadLimitConfigurationTableDao installerLoadLimitConfigurationTableDao;
    private final InstallerMeterReadingTableDao installerMeterReadingTableDao;
    private final InstallerMeterRemovalTableDao installerMeterRemovalTableDao;
    private final MultiTokenInfoTableDao multiTokenInfoTableDao;
    private final MeterConnectionInfoTableDao meterConnectionInfoTableDao;
    private final MeterReadingTableDao meterReadingTableDao;
    private final MeterResetTokenInfoTableDao meterResetTokenInfoTableDao;
    private final MultiQRScanTokenTableDao multiQRScanTokenTableDao;
    private final ApiAuthorizationInfoDao apiAuthorizationInfoDao;
    private final ApiSyncInfoDao apiSyncInfoDao;
    private final DailyChargeDao dailyChargeDao;
    private final DailyConsumptionPatternDao dailyConsumptionPatternDao;
    private final LoadProfileDao loadProfileDao;
    private final MonthlyConsumptionPatternDao monthlyConsumptionPatternDao;
    private final PaymentGatewayDao paymentGatewayDao;
    private final NotificationTableDao notificationTableDao;
    private final RechargeInfoTableDao rechargeInfoTableDao;
    private final RefundTokenInfoTableDao refundTokenInfoTableDao;
    private final ReissueTokenInfoTableDao reissueTokenInfoTableDao;
    private final RetainTokenInfoTableDao retainTokenInfoTableDao;

    /**
     * The Ixrinia-prefixed DAO types come from the IxriniaDBModel package. The supplier and token
     * DAO types below them have no import, so they resolve to this package.
     */
    private final IxriniaCustomerInfoTableDao ixriniaCustomerInfoTableDao;
    private final IxriniaMeterReadingCodeTableDao ixriniaMeterReadingCodeTableDao;
    private final IxriniaPairConnectInfoTableDao ixriniaPairConnectInfoTableDao;
    private final IxriniaRechargeInfoTableDao ixriniaRechargeInfoTableDao;
    private final IxriniaReissueTableDao ixriniaReissueTableDao;
    private final IxriniaSettingsTableDao ixriniaSettingsTableDao;
    private final IxriniaTokenDateTimeTableDao ixriniaTokenDateTimeTableDao;
    private final IxriniaTokenRejectionReasonTableDao ixriniaTokenRejectionReasonTableDao;
    private final SupplierCurrencyModeInfoTableDao supplierCurrencyModeInfoTableDao;
    private final SupplyControlTokenInfoTableDao supplyControlTokenInfoTableDao;
    private final TokenInfoTableDao tokenInfoTableDao;
    private final TokenRejectionReasonTableDao tokenRejectionReasonTableDao;

    /**
     * The map is only read here: each entry used is cloned before any change, so one map can seed
     * many sessions without those sessions sharing caches. The type argument picks caching for
     * every table at once. IdentityScopeType.Session gives each table a cache keyed by row key,
     * while None leaves the DAOs without one. The map must hold a config under every DAO class
     * named below.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>,
            DaoConfig> daoConfigMap) {
        // Java requires the superclass constructor to run first. AbstractDaoSession keeps the
        // Database and sets up the entity-class-to-DAO map that the registerDao calls fill at the
        // end of this constructor.
        super(db);

        // Cloning makes initIdentityScope write into this session's own copy rather than the map's
        // shared DaoConfig. Without the clone, two sessions built from the same map would put
        // their identity scopes into one config object. If the map has no entry for the DAO class,
        // get returns null and clone throws NullPointerException, ending construction before any
        // DAO exists.
        appInfoTableDaoConfig = daoConfigMap.get(AppInfoTableDao.class).clone();
        // The scope must be set before this table's DAO is built, because the greenDAO DAO
        // constructor takes the identity scope out of its config once. A scope set afterwards
        // would never reach the DAO. For example, with IdentityScopeType.Session, loading key 7
        // twice through this DAO returns the same object both times; with None, each load builds a
        // new object.
        appInfoTableDaoConfig.initIdentityScope(type);

        appSettingsTableDaoConfig = daoConfigMap.get(AppSettingsTableDao.class).clone();
        appSettingsTableDaoConfig.initIdentityScope(type);

        consumerInfoTableDaoConfig = daoConfigMap.get(ConsumerInfoTableDao.class).clone();
        consumerInfoTableDaoConfig.initIdentityScope(type);

        // The same clone-then-scope pair repeats for each table. The order of the pairs has no
        // effect on the result, since each pair touches only its own config copy.
        consumerMultipleTokenInfoTableDaoConfig = daoConfigMap.get(ConsumerMultipleTokenInfoTableDao.class).clone();
        consumerMultipleTokenInfoTableDaoConfig.initIdentityScope(type);

        consumerQuickRechargeSettingsDaoConfig = daoConfigMap.get(ConsumerQuickRechargeSettingsDao.class).clone();
        consumerQuickRechargeSettingsDaoConfig.initIdentityScope(type);

        consumerSettingsTableDaoConfig = daoConfigMap.get(ConsumerSettingsTableDao.class).clone();
        consumerSettingsTableDaoConfig.initIdentityScope(type);

        gasMeterHistoryTableDaoConfig = daoConfigMap.get(GasMeterHistoryTableDao.class).clone();
        gasMeterHistoryTableDaoConfig.initIdentityScope(type);

        gasMeterReadingTableDaoConfig = daoConfigMap.get(GasMeterReadingTableDao.class).clone();
        gasMeterReadingTableDaoConfig.initIdentityScope(type);

        iHDMeterReadingTableDaoConfig = daoConfigMap.get(IHDMeterReadingTableDao.class).clone();
        iHDMeterReadingTableDaoConfig.initIdentityScope(type);

        meterEventsTableDaoConfig = daoConfigMap.get(MeterEventsTableDao.class).clone();
        meterEventsTableDaoConfig.initIdentityScope(type);

        mobileSupplierCaptionTableDaoConfig = daoConfigMap.get(MobileSupplierCaptionTableDao.class).clone();
        mobileSupplierCaptionTableDaoConfig.initIdentityScope(type);

        numericParamInfoTableDaoConfig = daoConfigMap.get(NumericParamInfoTableDao.class).clone();
        numericParamInfoTableDaoConfig.initIdentityScope(type);

        paymentTransactionTableDaoConfig = daoConfigMap.get(PaymentTransactionTableDao.class).clone();
        paymentTransactionTableDaoConfig.initIdentityScope(type);

        secondaryConsumerInfoTableDaoConfig = daoConfigMap.get(SecondaryConsumerInfoTableDao.class).clone();
        secondaryConsumerInfoTableDaoConfig.initIdentityScope(type);

        tokenMonthInfoTableDaoConfig = daoConfigMap.get(TokenMonthInfoTableDao.class).clone();
        tokenMonthInfoTableDaoConfig.initIdentityScope(type);

        // The installer group starts here. It is prepared exactly like the consumer group; only
        // the packages its DAO and entity classes come from differ.
        installationHistoryTableDaoConfig = daoConfigMap.get(InstallationHistoryTableDao.class).clone();
        installationHistoryTableDaoConfig.initIdentityScope(type);

        installerConsumerInfoTableDaoConfig = daoConfigMap.get(InstallerConsumerInfoTableDao.class).clone();
        installerConsumerInfoTableDaoConfig.initIdentityScope(type);

        installerInfoTableDaoConfig = daoConfigMap.get(InstallerInfoTableDao.class).clone();
        installerInfoTableDaoConfig.initIdentityScope(type);

        installerLoadLimitConfigurationTableDaoConfig = daoConfigMap.get(InstallerLoadLimitConfigurationTableDao.class).clone();
        installerLoadLimitConfigurationTableDaoConfig.initIdentityScope(type);

        installerMeterReadingTableDaoConfig = daoConfigMap.get(InstallerMeterReadingTableDao.class).clone();
        installerMeterReadingTableDaoConfig.initIdentityScope(type);

        installerMeterRemovalTableDaoConfig = daoConfigMap.get(InstallerMeterRemovalTableDao.class).clone();
        installerMeterRemovalTableDaoConfig.initIdentityScope(type);

        multiTokenInfoTableDaoConfig = daoConfigMap.get(MultiTokenInfoTableDao.class).clone();
        multiTokenInfoTableDaoConfig.initIdentityScope(type);

        meterConnectionInfoTableDaoConfig = daoConfigMap.get(MeterConnectionInfoTableDao.class).clone();
        meterConnectionInfoTableDaoConfig.initIdentityScope(type);

        meterReadingTableDaoConfig = daoConfigMap.get(MeterReadingTableDao.class).clone();
        meterReadingTableDaoConfig.initIdentityScope(type);

        meterResetTokenInfoTableDaoConfig = daoConfigMap.get(MeterResetTokenInfoTableDao.class).clone();
        meterResetTokenInfoTableDaoConfig.initIdentityScope(type);

        multiQRScanTokenTableDaoConfig = daoConfigMap.get(MultiQRScanTokenTableDao.class).clone();
        multiQRScanTokenTableDaoConfig.initIdentityScope(type);

        // The API, charge, consumption and payment gateway configs use DAO classes imported from
        // ZalbeRelDBModel. The map is keyed by the DAO Class object, so the entry must be for that
        // exact class.
        apiAuthorizationInfoDaoConfig = daoConfigMap.get(ApiAuthorizationInfoDao.class).clone();
        apiAuthorizationInfoDaoConfig.initIdentityScope(type);

        apiSyncInfoDaoConfig = daoConfigMap.get(ApiSyncInfoDao.class).clone();
        apiSyncInfoDaoConfig.initIdentityScope(type);

        dailyChargeDaoConfig = daoConfigMap.get(DailyChargeDao.class).clone();
        dailyChargeDaoConfig.initIdentityScope(type);

        dailyConsumptionPatternDaoConfig = daoConfigMap.get(DailyConsumptionPatternDao.class).clone();
        dailyConsumptionPatternDaoConfig.initIdentityScope(type);

        loadProfileDaoConfig = daoConfigMap.get(LoadProfileDao.class).clone();
        loadProfileDaoConfig.initIdentityScope(type);

        monthlyConsumptionPatternDaoConfig = daoConfigMap.get(MonthlyConsumptionPatternDao.class).clone();
        monthlyConsumptionPatternDaoConfig.initIdentityScope(type);

        paymentGatewayDaoConfig = daoConfigMap.get(PaymentGatewayDao.class).clone();
        paymentGatewayDaoConfig.initIdentityScope(type);

        notificationTableDaoConfig = daoConfigMap.get(NotificationTableDao.class).clone();
        notificationTableDaoConfig.initIdentityScope(type);

        rechargeInfoTableDaoConfig = daoConfigMap.get(RechargeInfoTableDao.class).clone();
        rechargeInfoTableDaoConfig.initIdentityScope(type);

        refundTokenInfoTableDaoConfig = daoConfigMap.get(RefundTokenInfoTableDao.class).clone();
        refundTokenInfoTableDaoConfig.initIdentityScope(type);

        reissueTokenInfoTableDaoConfig = daoConfigMap.get(ReissueTokenInfoTableDao.class).clone();
        reissueTokenInfoTableDaoConfig.initIdentityScope(type);

        retainTokenInfoTableDaoConfig = daoConfigMap.get(RetainTokenInfoTableDao.class).clone();
        retainTokenInfoTableDaoConfig.initIdentityScope(type);

        // The Ixrinia group. Every config pair runs before the first DAO is built, so a missing
        // map key anywhere in this list throws before a single DAO has been constructed, never
        // leaving a half-built set of DAOs.
        ixriniaCustomerInfoTableDaoConfig = daoConfigMap.get(IxriniaCustomerInfoTableDao.class).clone();
        ixriniaCustomerInfoTableDaoConfig.initIdentityScope(type);

        ixriniaMeterReadingCodeTableDaoConfig = daoConfigMap.get(IxriniaMeterReadingCodeTableDao.class).clone();
        ixriniaMeterReadingCodeTableDaoConfig.initIdentityScope(type);

        ixriniaPairConnectInfoTableDaoConfig = daoConfigMap.get(IxriniaPairConnectInfoTableDao.class).clone();
        ixriniaPairConnectInfoTableDaoConfig.initIdentityScope(type);

        ixriniaRechargeInfoTableDaoConfig = daoConfigMap.get(IxriniaRechargeInfoTableDao.class).clone();
        ixriniaRechargeInfoTableDaoConfig.initIdentityScope(type);

        ixriniaReissueTableDaoConfig = daoConfigMap.get(IxriniaReissueTableDao.class).clone();
        ixriniaReissueTableDaoConfig.initIdentityScope(type);

        ixriniaSettingsTableDaoConfig = daoConfigMap.get(IxriniaSettingsTableDao.class).clone();
        ixriniaSettingsTableDaoConfig.initIdentityScope(type);

        ixriniaTokenDateTimeTableDaoConfig = daoConfigMap.get(IxriniaTokenDateTimeTableDao.class).clone();
        ixriniaTokenDateTimeTableDaoConfig.initIdentityScope(type);

        ixriniaTokenRejectionReasonTableDaoConfig = daoConfigMap.get(IxriniaTokenRejectionReasonTableDao.class).clone();
        ixriniaTokenRejectionReasonTableDaoConfig.initIdentityScope(type);

        supplierCurrencyModeInfoTableDaoConfig = daoConfigMap.get(SupplierCurrencyModeInfoTableDao.class).clone();
        supplierCurrencyModeInfoTableDaoConfig.initIdentityScope(type);

        supplyControlTokenInfoTableDaoConfig = daoConfigMap.get(SupplyControlTokenInfoTableDao.class).clone();
        supplyControlTokenInfoTableDaoConfig.initIdentityScope(type);

        tokenInfoTableDaoConfig = daoConfigMap.get(TokenInfoTableDao.class).clone();
        tokenInfoTableDaoConfig.initIdentityScope(type);

        // The last config pair. After it, every config field is assigned and scoped, which the DAO
        // construction below relies on when it reads each config.
        tokenRejectionReasonTableDaoConfig = daoConfigMap.get(TokenRejectionReasonTableDao.class).clone();
        tokenRejectionReasonTableDaoConfig.initIdentityScope(type);

        // Each DAO receives its own scoped config plus this session. Passing this hands out the
        // session while the constructor is still running. For that reason, a DAO constructor must
        // not call the getters here: DAO fields for tables built later in this list are still null
        // at that point.
        appInfoTableDao = new AppInfoTableDao(appInfoTableDaoConfig, this);
        appSettingsTableDao = new AppSettingsTableDao(appSettingsTableDaoConfig, this);
        consumerInfoTableDao = new ConsumerInfoTableDao(consumerInfoTableDaoConfig, this);
        consumerMultipleTokenInfoTableDao = new ConsumerMultipleTokenInfoTableDao(consumerMultipleTokenInfoTableDaoConfig, this);
        consumerQuickRechargeSettingsDao = new ConsumerQuickRechargeSettingsDao(consumerQuickRechargeSettingsDaoConfig, this);
        consumerSettingsTableDao = new ConsumerSettingsTableDao(consumerSettingsTableDaoConfig, this);
        gasMeterHistoryTableDao = new GasMeterHistoryTableDao(gasMeterHistoryTableDaoConfig, this);
        gasMeterReadingTableDao = new GasMeterReadingTableDao(gasMeterReadingTableDaoConfig, this);
        iHDMeterReadingTableDao = new IHDMeterReadingTableDao(iHDMeterReadingTableDaoConfig, this);
        meterEventsTableDao = new MeterEventsTableDao(meterEventsTableDaoConfig, this);
        mobileSupplierCaptionTableDao = new MobileSupplierCaptionTableDao(mobileSupplierCaptionTableDaoConfig, this);
        numericParamInfoTableDao = new NumericParamInfoTableDao(numericParamInfoTableDaoConfig, this);
        paymentTransactionTableDao = new PaymentTransactionTableDao(paymentTransactionTableDaoConfig, this);
        secondaryConsumerInfoTableDao = new SecondaryConsumerInfoTableDao(secondaryConsumerInfoTableDaoConfig, this);
        tokenMonthInfoTableDao = new TokenMonthInfoTableDao(tokenMonthInfoTableDaoConfig, this);

        // Installer and remaining meter, API, charge and token DAOs, each bound to the config
        // prepared for the same table above. Mixing up two configs here would make a DAO work
        // against the wrong table's metadata and cache.
        installationHistoryTableDao = new InstallationHistoryTableDao(installationHistoryTableDaoConfig, this);
        installerConsumerInfoTableDao = new InstallerConsumerInfoTableDao(installerConsumerInfoTableDaoConfig, this);
        installerInfoTableDao = new InstallerInfoTableDao(installerInfoTableDaoConfig, this);
        installerLoadLimitConfigurationTableDao = new InstallerLoadLimitConfigurationTableDao(installerLoadLimitConfigurationTableDaoConfig, this);
        installerMeterReadingTableDao = new InstallerMeterReadingTableDao(installerMeterReadingTableDaoConfig, this);
        installerMeterRemovalTableDao = new InstallerMeterRemovalTableDao(installerMeterRemovalTableDaoConfig, this);
        multiTokenInfoTableDao = new MultiTokenInfoTableDao(multiTokenInfoTableDaoConfig, this);
        meterConnectionInfoTableDao = new MeterConnectionInfoTableDao(meterConnectionInfoTableDaoConfig, this);
        meterReadingTableDao = new MeterReadingTableDao(meterReadingTableDaoConfig, this);
        meterResetTokenInfoTableDao = new MeterResetTokenInfoTableDao(meterResetTokenInfoTableDaoConfig, this);
        multiQRScanTokenTableDao = new MultiQRScanTokenTableDao(multiQRScanTokenTableDaoConfig, this);
        apiAuthorizationInfoDao = new ApiAuthorizationInfoDao(apiAuthorizationInfoDaoConfig, this);
        apiSyncInfoDao = new ApiSyncInfoDao(apiSyncInfoDaoConfig, this);
        dailyChargeDao = new DailyChargeDao(dailyChargeDaoConfig, this);
        dailyConsumptionPatternDao = new DailyConsumptionPatternDao(dailyConsumptionPatternDaoConfig, this);
        loadProfileDao = new LoadProfileDao(loadProfileDaoConfig, this);
        monthlyConsumptionPatternDao = new MonthlyConsumptionPatternDao(monthlyConsumptionPatternDaoConfig, this);
        paymentGatewayDao = new PaymentGatewayDao(paymentGatewayDaoConfig, this);
        notificationTableDao = new NotificationTableDao(notificationTableDaoConfig, this);
        rechargeInfoTableDao = new RechargeInfoTableDao(rechargeInfoTableDaoConfig, this);
        refundTokenInfoTableDao = new RefundTokenInfoTableDao(refundTokenInfoTableDaoConfig, this);
        reissueTokenInfoTableDao = new ReissueTokenInfoTableDao(reissueTokenInfoTableDaoConfig, this);
        retainTokenInfoTableDao = new RetainTokenInfoTableDao(retainTokenInfoTableDaoConfig, this);

        // Ixrinia and supplier/token DAOs, built last. Their order matters only for the rule
        // above, that no DAO constructor may read a field assigned after it.
        ixriniaCustomerInfoTableDao = new IxriniaCustomerInfoTableDao(ixriniaCustomerInfoTableDaoConfig, this);
        ixriniaMeterReadingCodeTableDao = new IxriniaMeterReadingCodeTableDao(ixriniaMeterReadingCodeTableDaoConfig, this);
        ixriniaPairConnectInfoTableDao = new IxriniaPairConnectInfoTableDao(ixriniaPairConnectInfoTableDaoConfig, this);
        ixriniaRechargeInfoTableDao = new IxriniaRechargeInfoTableDao(ixriniaRechargeInfoTableDaoConfig, this);
        ixriniaReissueTableDao = new IxriniaReissueTableDao(ixriniaReissueTableDaoConfig, this);
        ixriniaSettingsTableDao = new IxriniaSettingsTableDao(ixriniaSettingsTableDaoConfig, this);
        ixriniaTokenDateTimeTableDao = new IxriniaTokenDateTimeTableDao(ixriniaTokenDateTimeTableDaoConfig, this);
        ixriniaTokenRejectionReasonTableDao = new IxriniaTokenRejectionReasonTableDao(ixriniaTokenRejectionReasonTableDaoConfig, this);
        supplierCurrencyModeInfoTableDao = new SupplierCurrencyModeInfoTableDao(supplierCurrencyModeInfoTableDaoConfig, this);
        supplyControlTokenInfoTableDao = new SupplyControlTokenInfoTableDao(supplyControlTokenInfoTableDaoConfig, this);
        tokenInfoTableDao = new TokenInfoTableDao(tokenInfoTableDaoConfig, this);
        tokenRejectionReasonTableDao = new TokenRejectionReasonTableDao(tokenRejectionReasonTableDaoConfig, this);

        // registerDao records each entity class against its DAO in the session's map. The
        // session's generic methods, such as insert(entity), load(Class, key) and
        // queryBuilder(Class), use that map to find the right DAO from an object or class. An
        // entity class left out here can still be used through its own getter, but the generic
        // session methods cannot find a DAO for it.
        registerDao(AppInfoTable.class, appInfoTableDao);
        registerDao(AppSettingsTable.class, appSettingsTableDao);
        registerDao(ConsumerInfoTable.class, consumerInfoTableDao);
        registerDao(ConsumerMultipleTokenInfoTable.class, consumerMultipleTokenInfoTableDao);
        registerDao(ConsumerQuickRechargeSettings.class, consumerQuickRechargeSettingsDao);
        registerDao(ConsumerSettingsTable.class, consumerSettingsTableDao);
        registerDao(GasMeterHistoryTable.class, gasMeterHistoryTableDao);
        registerDao(GasMeterReadingTable.class, gasMeterReadingTableDao);
        registerDao(IHDMeterReadingTable.class, iHDMeterReadingTableDao);
        registerDao(MeterEventsTable.class, meterEventsTableDao);
        registerDao(MobileSupplierCaptionTable.class, mobileSupplierCaptionTableDao);
        registerDao(NumericParamInfoTable.class, numericParamInfoTableDao);
        registerDao(PaymentTransactionTable.class, paymentTransactionTableDao);
        registerDao(SecondaryConsumerInfoTable.class, secondaryConsumerInfoTableDao);
        registerDao(TokenMonthInfoTable.class, tokenMonthInfoTableDao);

        // Each entity class appears once in these calls. If one were registered twice, the
        // session's map would keep only the later DAO for it.
        registerDao(InstallationHistoryTable.class, installationHistoryTableDao);
        registerDao(InstallerConsumerInfoTable.class, installerConsumerInfoTableDao);
        registerDao(InstallerInfoTable.class, installerInfoTableDao);
        registerDao(InstallerLoadLimitConfigurationTable.class, installerLoadLimitConfigurationTableDao);
        registerDao(InstallerMeterReadingTable.class, installerMeterReadingTableDao);
        registerDao(InstallerMeterRemovalTable.class, installerMeterRemovalTableDao);
        registerDao(MultiTokenInfoTable.class, multiTokenInfoTableDao);
        registerDao(MeterConnectionInfoTable.class, meterConnectionInfoTableDao);
        registerDao(MeterReadingTable.class, meterReadingTableDao);
        registerDao(MeterResetTokenInfoTable.class, meterResetTokenInfoTableDao);
        registerDao(MultiQRScanTokenTable.class, multiQRScanTokenTableDao);
        registerDao(ApiAuthorizationInfo.class, apiAuthorizationInfoDao);
        registerDao(ApiSyncInfo.class, apiSyncInfoDao);
        registerDao(DailyCharge.class, dailyChargeDao);
        registerDao(DailyConsumptionPattern.class, dailyConsumptionPatternDao);
        registerDao(LoadProfile.class, loadProfileDao);
        registerDao(MonthlyConsumptionPattern.class, monthlyConsumptionPatternDao);
        registerDao(PaymentGateway.class, paymentGatewayDao);
        registerDao(NotificationTable.class, notificationTableDao);
        registerDao(RechargeInfoTable.class, rechargeInfoTableDao);
        registerDao(RefundTokenInfoTable.class, refundTokenInfoTableDao);
        registerDao(ReissueTokenInfoTable.class, reissueTokenInfoTableDao);
        registerDao(RetainTokenInfoTable.class, retainTokenInfoTableDao);

        // Ixrinia and supplier/token entities are registered last. Registration does not touch the
        // database or the caches; it only fills the lookup map.
        registerDao(IxriniaCustomerInfoTable.class, ixriniaCustomerInfoTableDao);
        registerDao(IxriniaMeterReadingCodeTable.class, ixriniaMeterReadingCodeTableDao);
        registerDao(IxriniaPairConnectInfoTable.class, ixriniaPairConnectInfoTableDao);
        registerDao(IxriniaRechargeInfoTable.class, ixriniaRechargeInfoTableDao);
        registerDao(IxriniaReissueTable.class, ixriniaReissueTableDao);
        registerDao(IxriniaSettingsTable.class, ixriniaSettingsTableDao);
        registerDao(IxriniaTokenDateTimeTable.class, ixriniaTokenDateTimeTableDao);
        registerDao(IxriniaTokenRejectionReasonTable.class, ixriniaTokenRejectionReasonTableDao);
        registerDao(SupplierCurrencyModeInfoTable.class, supplierCurrencyModeInfoTableDao);
        registerDao(SupplyControlTokenInfoTable.class, supplyControlTokenInfoTableDao);
        registerDao(TokenInfoTable.class, tokenInfoTableDao);
        // Once this line runs, each entity class listed above resolves through the session to
        // exactly one of the DAOs built in this constructor.
        registerDao(TokenRejectionReasonTable.class, tokenRejectionReasonTableDao);
    }
    
    /**
     * Empties each table's identity scope, so later loads read rows from the database again and
     * build new objects. It does not change the database, the DAOs or the registrations. For
     * example, with Session scope, load key 5 returns object A and a second load returns A again;
     * after clear(), the next load returns a new object B, while the caller's A is no longer
     * tracked. Under IdentityScopeType.None the configs carry no scope, and greenDAO's
     * clearIdentityScope skips a missing scope, so each call does nothing.
     */
    public void clear() {
        // This list matches the config fields one for one. A table left out would keep returning
        // its cached objects after clear(), even if its rows were changed through other means.
        appInfoTableDaoConfig.clearIdentityScope();
        appSettingsTableDaoConfig.clearIdentityScope();
        consumerInfoTableDaoConfig.clearIdentityScope();
        consumerMultipleTokenInfoTableDaoConfig.clearIdentityScope();
        consumerQuickRechargeSettingsDaoConfig.clearIdentityScope();
        consumerSettingsTableDaoConfig.clearIdentityScope();
        gasMeterHistoryTableDaoConfig.clearIdentityScope();
        gasMeterReadingTableDaoConfig.clearIdentityScope();
        iHDMeterReadingTableDaoConfig.clearIdentityScope();
        meterEventsTableDaoConfig.clearIdentityScope();
        mobileSupplierCaptionTableDaoConfig.clearIdentityScope();
        numericParamInfoTableDaoConfig.clearIdentityScope();
        paymentTransactionTableDaoConfig.clearIdentityScope();
        secondaryConsumerInfoTableDaoConfig.clearIdentityScope();
        tokenMonthInfoTableDaoConfig.clearIdentityScope();
        // Installer, meter, API, charge and token scopes. Each scope is independent, so clearing
        // order does not matter.
        installationHistoryTableDaoConfig.clearIdentityScope();
        installerConsumerInfoTableDaoConfig.clearIdentityScope();
        installerInfoTableDaoConfig.clearIdentityScope();
        installerLoadLimitConfigurationTableDaoConfig.clearIdentityScope();
        installerMeterReadingTableDaoConfig.clearIdentityScope();
        installerMeterRemovalTableDaoConfig.clearIdentityScope();
        multiTokenInfoTableDaoConfig.clearIdentityScope();
        meterConnectionInfoTableDaoConfig.clearIdentityScope();
        meterReadingTableDaoConfig.clearIdentityScope();
        meterResetTokenInfoTableDaoConfig.clearIdentityScope();
        multiQRScanTokenTableDaoConfig.clearIdentityScope();
        apiAuthorizationInfoDaoConfig.clearIdentityScope();
        apiSyncInfoDaoConfig.clearIdentityScope();
        dailyChargeDaoConfig.clearIdentityScope();
        dailyConsumptionPatternDaoConfig.clearIdentityScope();
        loadProfileDaoConfig.clearIdentityScope();
        monthlyConsumptionPatternDaoConfig.clearIdentityScope();
        paymentGatewayDaoConfig.clearIdentityScope();
        notificationTableDaoConfig.clearIdentityScope();
        rechargeInfoTableDaoConfig.clearIdentityScope();
        refundTokenInfoTableDaoConfig.clearIdentityScope();
        reissueTokenInfoTableDaoConfig.clearIdentityScope();
        retainTokenInfoTableDaoConfig.clearIdentityScope();

        // Ixrinia and supplier/token scopes are cleared last. After this line, no table in this
        // session holds cached entities.
        ixriniaCustomerInfoTableDaoConfig.clearIdentityScope();
        ixriniaMeterReadingCodeTableDaoConfig.clearIdentityScope();
        ixriniaPairConnectInfoTableDaoConfig.clearIdentityScope();
        ixriniaRechargeInfoTableDaoConfig.clearIdentityScope();
        ixriniaReissueTableDaoConfig.clearIdentityScope();
        ixriniaSettingsTableDaoConfig.clearIdentityScope();
        ixriniaTokenDateTimeTableDaoConfig.clearIdentityScope();
        ixriniaTokenRejectionReasonTableDaoConfig.clearIdentityScope();
        supplierCurrencyModeInfoTableDaoConfig.clearIdentityScope();
        supplyControlTokenInfoTableDaoConfig.clearIdentityScope();
        tokenInfoTableDaoConfig.clearIdentityScope();
        // Last scope to clear. Any new table added to the session needs its own clearIdentityScope
        // line here to be included in clear().
        tokenRejectionReasonTableDaoConfig.clearIdentityScope();
    }

    /**
     * Each getter returns the DAO built in the constructor: the same instance on every call, never
     * null once construction has returned. The getters are ordered differently from the fields, so
     * look them up by name.
     */
    public ApiAuthorizationInfoDao getApiAuthorizationInfoDao() {
        return apiAuthorizationInfoDao;
    }

    public ApiSyncInfoDao getApiSyncInfoDao() {
        return apiSyncInfoDao;
    }

    /**
     * Objects this DAO loads are cached in the app info config's scope until clear() runs. Writes
     * go through the session's Database.
     */
    public AppInfoTableDao getAppInfoTableDao() {
        return appInfoTableDao;
    }

    public AppSettingsTableDao getAppSettingsTableDao() {
        return appSettingsTableDao;
    }

    public ConsumerInfoTableDao getConsumerInfoTableDao() {
        return consumerInfoTableDao;
    }

    public ConsumerMultipleTokenInfoTableDao getConsumerMultipleTokenInfoTableDao() {
        return consumerMultipleTokenInfoTableDao;
    }

    public ConsumerQuickRechargeSettingsDao getConsumerQuickRechargeSettingsDao() {
        return consumerQuickRechargeSettingsDao;
    }

    public ConsumerSettingsTableDao getConsumerSettingsTableDao() {
        return consumerSettingsTableDao;
    }

    /**
     * The daily charge and daily consumption DAOs use ZalbeRelDBModel classes. Their entities can
     * also be reached through the session's generic methods, since both classes were registered in
     * the constructor.
     */
    public DailyChargeDao getDailyChargeDao() {
        return dailyChargeDao;
    }

    public DailyConsumptionPatternDao getDailyConsumptionPatternDao() {
        return dailyConsumptionPatternDao;
    }

    public GasMeterHistoryTableDao getGasMeterHistoryTableDao() {
        return gasMeterHistoryTableDao;
    }

    public GasMeterReadingTableDao getGasMeterReadingTableDao() {
        return gasMeterReadingTableDao;
    }

    public IHDMeterReadingTableDao getIHDMeterReadingTableDao() {
        return iHDMeterReadingTableDao;
    }

    /**
     * Installer DAOs share this session and its single clear() with the consumer DAOs. One group's
     * caches cannot be emptied without the others through this class.
     */
    public InstallationHistoryTableDao getInstallationHistoryTableDao() {
        return installationHistoryTableDao;
    }

    public InstallerConsumerInfoTableDao getInstallerConsumerInfoTableDao() {
        return installerConsumerInfoTableDao;
    }

    public InstallerInfoTableDao getInstallerInfoTableDao() {
        return installerInfoTableDao;
    }

    public InstallerLoadLimitConfigurationTableDao getInstallerLoadLimitConfigurationTableDao() {
        return installerLoadLimitConfigurationTableDao;
    }

    public InstallerMeterReadingTableDao getInstallerMeterReadingTableDao() {
        return installerMeterReadingTableDao;
    }

    public InstallerMeterRemovalTableDao getInstallerMeterRemovalTableDao() {
        return installerMeterRemovalTableDao;
    }

    /**
     * The returned DAO is tied to this session's own scope. An entity loaded through another
     * DaoSession's DAO for the same row is a separate object, because each session works on cloned
     * configs with separate caches.
     */
    public LoadProfileDao getLoadProfileDao() {
        return loadProfileDao;
    }

    public MeterConnectionInfoTableDao getMeterConnectionInfoTableDao() {
        return meterConnectionInfoTableDao;
    }

    public MeterEventsTableDao getMeterEventsTableDao() {
        return meterEventsTableDao;
    }

    public MeterReadingTableDao getMeterReadingTableDao() {
        return meterReadingTableDao;
    }

    public MeterResetTokenInfoTableDao getMeterResetTokenInfoTableDao() {
        return meterResetTokenInfoTableDao;
    }

    public MobileSupplierCaptionTableDao getMobileSupplierCaptionTableDao() {
        return mobileSupplierCaptionTableDao;
    }

    /**
     * Monthly and daily consumption patterns are separate tables with separate DAOs and caches.
     * Saving through one leaves the other's cached objects unchanged.
     */
    public MonthlyConsumptionPatternDao getMonthlyConsumptionPatternDao() {
        return monthlyConsumptionPatternDao;
    }

    public MultiQRScanTokenTableDao getMultiQRScanTokenTableDao() {
        return multiQRScanTokenTableDao;
    }

    public MultiTokenInfoTableDao getMultiTokenInfoTableDao() {
        return multiTokenInfoTableDao;
    }

    public NotificationTableDao getNotificationTableDao() {
        return notificationTableDao;
    }

    public NumericParamInfoTableDao getNumericParamInfoTableDao() {
        return numericParamInfoTableDao;
    }

    /**
     * The payment gateway and payment transaction DAOs are distinct. Each caches only its own
     * entity type, keyed by its own table's row key.
     */
    public PaymentGatewayDao getPaymentGatewayDao() {
        return paymentGatewayDao;
    }

    public PaymentTransactionTableDao getPaymentTransactionTableDao() {
        return paymentTransactionTableDao;
    }

    public RechargeInfoTableDao getRechargeInfoTableDao() {
        return rechargeInfoTableDao;
    }

    public RefundTokenInfoTableDao getRefundTokenInfoTableDao() {
        return refundTokenInfoTableDao;
    }

    public ReissueTokenInfoTableDao getReissueTokenInfoTableDao() {
        return reissueTokenInfoTableDao;
    }

    public RetainTokenInfoTableDao getRetainTokenInfoTableDao() {
        return retainTokenInfoTableDao;
    }

    /**
     * The Ixrinia getters follow the Retain getter rather than sitting in name order among the
     * others.
     */
    public IxriniaCustomerInfoTableDao getIxriniaCustomerInfoTableDao() {
        return ixriniaCustomerInfoTableDao;
    }

    public IxriniaMeterReadingCodeTableDao getIxriniaMeterReadingCodeTableDao() {
        return ixriniaMeterReadingCodeTableDao;
    }

    public IxriniaPairConnectInfoTableDao getIxriniaPairConnectInfoTableDao() {
        return ixriniaPairConnectInfoTableDao;
    }

    public IxriniaRechargeInfoTableDao getIxriniaRechargeInfoTableDao() {
        return ixriniaRechargeInfoTableDao;
    }

    public IxriniaReissueTableDao getIxriniaReissueTableDao() {
        return ixriniaReissueTableDao;
    }

    public IxriniaSettingsTableDao getIxriniaSettingsTableDao() {
        return ixriniaSettingsTableDao;
    }

    public IxriniaTokenDateTimeTableDao getIxriniaTokenDateTimeTableDao() {
        return ixriniaTokenDateTimeTableDao;
    }

    public IxriniaTokenRejectionReasonTableDao getIxriniaTokenRejectionReasonTableDao() {
        return ixriniaTokenRejectionReasonTableDao;
    }

    /**
     * The secondary consumer info DAO belongs to the consumer group. It was scoped, built and
     * registered with the other consumer tables in the constructor.
     */
    public SecondaryConsumerInfoTableDao getSecondaryConsumerInfoTableDao() {
        return secondaryConsumerInfoTableDao;
    }

    public SupplierCurrencyModeInfoTableDao getSupplierCurrencyModeInfoTableDao() {
        return supplierCurrencyModeInfoTableDao;
    }

    public SupplyControlTokenInfoTableDao getSupplyControlTokenInfoTableDao() {
        return supplyControlTokenInfoTableDao;
    }

    public TokenInfoTableDao getTokenInfoTableDao() {
        return tokenInfoTableDao;
    }

    public TokenMonthInfoTableDao getTokenMonthInfoTableDao() {
        return tokenMonthInfoTableDao;
    }

    /**
     * Last getter. Adding a table means changing seven places to keep everything consistent:
     * config field, DAO field, clone-and-scope pair, DAO construction, registerDao call,
     * clearIdentityScope call, and a getter like this one.
     */
    public TokenRejectionReasonTableDao getTokenRejectionReasonTableDao() {
        return tokenRejectionReasonTableDao;
    }

}
