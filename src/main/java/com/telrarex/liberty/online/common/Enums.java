/*
 * Groups the app's named constants as nested enums. Most of them give each constant a fixed
 * numeric code and keep a static map from code back to constant. That map is filled once when the
 * enum class initializes, so getValue turns a constant into its code and the int or long overload
 * of valueOf turns a code back into a constant. valueOf returns null when no constant carries the
 * code. The other enums are plain and are known only by name or ordinal, while Event and
 * SyncStatus also carry a text that toString returns.
 */
package com.telrarex.liberty.online.common;

import androidx.annotation.NonNull;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds no state of its own; nested enums are implicitly static, so each one is used on its own
 * without an Enums instance.
 */
public class Enums {
    /**
     * CurrentTask codes run from 1 to 10 in declaration order, so no constant has code 0.
     */
    public enum CurrentTask {
        GetABC(1),
        GetAccountBalance(2),
        ConnectDevice(3),
        Offline(4),
        Online(5),
        Reissue(6),
        AppLaunch(7),
        RetryToken(8),
        Home(9),
        Alerts(10)
        ;

        /**
         * The constant's code, which getValue returns and which is also its key in map.
         */
        private int value;
        /**
         * Raw map from boxed Integer code to constant. The constructor cannot fill it, because
         * enum constants are built before the enum's other static fields are assigned, so map is
         * still null while they run. The static block below fills it after all constants exist.
         */
        private static Map map = new LinkedHashMap<>();

        CurrentTask(int value) {
            this.value = value;
        }

        static {
            // Each code must be unique, because put keeps only the last constant for a repeated
            // key and a duplicate would hide the earlier constant from valueOf.
            for (CurrentTask pageType : CurrentTask.values()) {
                map.put(pageType.value, pageType);
            }
        }

        /**
         * Overloads the built-in valueOf(String), which looks up by name; this one looks up by
         * code instead. For example, valueOf(9) gives Home, while valueOf(0) or valueOf(11) gives
         * null, so callers must check the result before using it.
         */
        public static CurrentTask valueOf(int pageType) {
            return (CurrentTask)map.get(pageType);
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * PaymentMode codes are not contiguous: they run from 0 to 5 and then jump to 10 and 11, so
     * valueOf(6) through valueOf(9) return null.
     */
    public enum PaymentMode {
        Cash(0), //Cash
        CreditCard(1), //Credit Card
        Nonpayment(2), //Nonpayment
        OfflineEFT(3), //Offline EFT
        DebtCard(4), //Debt Card
        DirectDebit(5), //Direct Debit
        Cheque(10), //Cheque
        Token(11), //Token
        ;
        /**
         * Held as a long, so the map keys here are boxed Long values rather than Integer.
         */
        private long value;
        private static Map map = new LinkedHashMap<>();

        PaymentMode(long value) {
            this.value = value;
        }

        static {
            for (PaymentMode pageType : PaymentMode.values()) {
                map.put(pageType.value, pageType);
            }
        }

        /**
         * The argument is boxed to Long and matches the Long keys; an int argument widens to long
         * first, so valueOf(10) still finds Cheque.
         */
        public static PaymentMode valueOf(long pageType) {
            return (PaymentMode)map.get(pageType);
        }

        public long getValue() {
            return value;
        }
    }

    /**
     * Carries no numeric code, so only the name or ordinal identifies a constant.
     */
    public enum ResultState {
        TOKEN_SUCCESSFUL, //Token Accepted
        TOKEN_NOT_SUCCESSFUL, //Token Rejected
        TIME_OUT, //No response from meter
        COMMS_FAIL, //Communication Error with meter,
        WAIT, //Please wait,
        NO_RESULT, //No result,
        ACCEPTED,
        REJECTED
    }

    public enum ConsumerHistoryTab {
        IssuedTokenHistory,
        TokenTransferHistory,
        BuyTokenHistory
    }

    /**
     * LocationRequest uses code 101 and None uses 0.
     */
    public enum UserPermissionRequestCode {
        LocationRequest(101),
        None(0);

        private final int userPermissionRequestCode;

        UserPermissionRequestCode(int userPermissionRequestCode) {
            this.userPermissionRequestCode = userPermissionRequestCode;
        }

        /**
         * Package-private, so only code in this package can read the raw request code.
         */
        int getUserPermissionRequestCode() {
            return userPermissionRequestCode;
        }

        /**
         * Scans all constants instead of using a map, and unlike the map-based valueOf methods it
         * never returns null. A code of 101 gives LocationRequest, and any other code, including
         * 0, gives None.
         */
        public static UserPermissionRequestCode getFromValue(int userPermissionRequestCode) {
            for (UserPermissionRequestCode value : UserPermissionRequestCode.values()) {
                if (value.getUserPermissionRequestCode() == userPermissionRequestCode) {
                    return value;
                }
            }

            return None;
        }
    }

    public enum ProtocolType {
        DLMS,
        SMAP
    }

    /**
     * TokenSource codes run from 0 to 5 in declaration order, so, for example, valueOf(3) gives
     * Scan and valueOf(6) gives null.
     */
    public enum TokenSource {
        Reissue(0),//Reissue
        SMS(1),//SMS
        Copy(2),//Copied text
        Scan(3),//Scan
        PushNotification(4),//Push Notification
        Online(5),//Online
        ;

        private int value;
        private static Map map = new LinkedHashMap<>();

        TokenSource(int value) {
            this.value = value;
        }

        static {
            for (TokenSource pageType : TokenSource.values()) {
                map.put(pageType.value, pageType);
            }
        }

        public static TokenSource valueOf(int pageType) {
            return (TokenSource)map.get(pageType);
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Codes run from 0 to 4; Accepted is 1 here, while ExternalAppEnums.TokenSendToMeterStatus
     * uses 0 for Accepted, so codes from the two enums are not interchangeable.
     */
    public enum TokenTransactionStatus {
        Pending(0),//Pending Transaction
        Accepted(1),//Accepted by meter
        Rejected(2), //Rejected by meter
        Clear(3), //Transaction Clear
        Partially_Accepted(4) //Some of the tokens are accepted/rejected
        ;

        private int value;
        private static Map map = new LinkedHashMap<>();

        TokenTransactionStatus(int value) {
            this.value = value;
        }

        static {
            for (TokenTransactionStatus pageType : TokenTransactionStatus.values()) {
                map.put(pageType.value, pageType);
            }
        }

        public static TokenTransactionStatus valueOf(int pageType) {
            return (TokenTransactionStatus)map.get(pageType);
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Only codes 0 and 1 exist, and any other code decodes to null.
     */
    public enum SendTokenMode{
        Single(0),//Single issued token
        Multiple(1)//Multiple issued tokens
        ;

        private int value;
        private static Map map = new LinkedHashMap<>();

        SendTokenMode(int value) {
            this.value = value;
        }

        static {
            for (SendTokenMode pageType : SendTokenMode.values()) {
                map.put(pageType.value, pageType);
            }
        }

        public static SendTokenMode valueOf(int pageType) {
            return (SendTokenMode)map.get(pageType);
        }

        public int getValue() {
            return value;
        }
    }

    public enum TokenParseStatus {
        DuplicateToken, //Token already parsed
        InvalidFormat, //Invalid format
        Success, //Successfully parsed the token
        Failure, //Any other failure
        MarkDeleted //This is the mark deleted token so delete the old one stored in db
    }

    public enum IHDReadingStatus {
        Success,
        Failure,
        PartiallyRead
    }

    public enum IHDFragmentType {
        AccountInfo,
        GeneralInfo,
        SwitchInfo,
        AlertInfo,
        MeterGeneratedUTRNInfo,
        UTRNHistoryInfo,
        HANInfo
    }

    /**
     * SearchMeter is 0 here but 3 in ExternalAppEnums.InstallerTask, so a code from one of these
     * enums must not be decoded with the other.
     */
    public enum InstallerSecondaryTask {
        SearchMeter(0),
        RetainRefund(1),
        SupplyControl(2),
        MeterReset(3),
        FTAManagement(4)
        ;

        private int value;
        private static Map map = new LinkedHashMap<>();

        InstallerSecondaryTask(int value) {
            this.value = value;
        }

        static {
            for (InstallerSecondaryTask pageType : InstallerSecondaryTask.values()) {
                map.put(pageType.value, pageType);
            }
        }

        public static InstallerSecondaryTask valueOf(int pageType) {
            return (InstallerSecondaryTask)map.get(pageType);
        }

        public int getValue() {
            return value;
        }
    }

    public enum AmountType {
        VendUtrn,
        MeterBalance,
        MaxCreditLimit,
        DebtDeduction,
        FreeVendAmount,
        Default
    }

    /**
     * Codes run from 0 to 2; valueOf(1) gives Aux.
     */
    public enum MeterReadingType {
        Main(0),
        Aux(1),
        Delta(2)
        ;

        private int value;
        private static Map map = new LinkedHashMap<>();

        MeterReadingType(int value) {
            this.value = value;
        }

        static {
            for (MeterReadingType pageType : MeterReadingType.values()) {
                map.put(pageType.value, pageType);
            }
        }

        public static MeterReadingType valueOf(int pageType) {
            return (MeterReadingType)map.get(pageType);
        }

        public int getValue() {
            return value;
        }
    }

    public enum InstallerConsumerSearchBy{
        MeterNo,
        ServicePointNumber,
        MeterNoAndServicePointNo,
        MeterNoAndSupplyType
    }

    /**
     * Codes start at 1, so valueOf(0) returns null rather than any gateway.
     */
    public enum PaymentGatewayType {
        PayU(1), //pay U
        BillDesk(2), //Bill Desk
        ;
        private int value;
        private static Map map = new LinkedHashMap<>();

        PaymentGatewayType(int value) {
            this.value = value;
        }

        static {
            for (PaymentGatewayType pageType : PaymentGatewayType.values()) {
                map.put(pageType.value, pageType);
            }
        }

        public static PaymentGatewayType valueOf(int pageType) {
            return (PaymentGatewayType)map.get(pageType);
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * AppMenu codes follow neither declaration order nor a single range. They are scattered unique
     * ids from 117 to 1004, for example valueOf(707) gives VendingOnMobileApp and valueOf(901)
     * gives ConnectDevice. A code in between, such as 708, gives null.
     */
    public enum AppMenu {
        ConnectDevice(901), //Connect Device
        OfflineRecharge(902), //Offline Recharge
        VendingOnMobileApp(707), //Vending on Mobile App
        AppPaymentHistory(903), //Payment History
        AppNotifications(904), //Notifications
        ReissueVendTokenConsumerApp(711), //Reissue / Vend Token on Consumer App
        ReissueVendTokenInstallerApp(712), //Reissue / Vend Token on Installer App
        ABCCodeMobileAppTransaction(734), //ABC Code - Mobile App Transaction
        MeterRechargeHistory(909), //Meter Recharge History
        AppIHDConnect(905), //IHD Connect
        AppBackgroundIHDService(906), //Background IHD Service
        MeterInstallationOnMobileApp(404), //Meter Installation (On Mobile App)
        ViewInstallationJobsOnMobileApp(405), //View Installation Jobs (On Mobile App)
        AppManageAccount(907), //Manage Account
        AddConsumerSlaveUser(117), //Add Consumer Slave User
        ViewConsumerSlaves(118), //View Consumer Slaves
        DeleteConsumerSlaveUser(119), //Delete Consumer Slave User
        AppDeveloperMenu(908), //Developer Menu
        MeterReplacementOnMobileApp(406), //Meter Replacement (On Mobile App)
        MeterRemovalSettlement(736), //Meter Removal Settlement
        AppShareLogsOnMail(910), //Share Logs on Mail
        SupplyControlCodeTransaction(725), //Supply Control Code Transaction
        SupplyControlTransactionHistory(730), //Supply Control Transaction History
        RetainCreditTransactionHistory(729), //Retain Credit Transaction History
        ProcessRefund(1004), //Process Refund
        RefundCodeTransactionHistory(727), //Refund Code Transaction History
        MeterResetTransaction(743), //Meter Reset Transaction
        MeterResetTransactionHistory(742), //Meter Reset Transaction History
        FTAManagement(911)
        ;
        private int value;
        private static Map map = new LinkedHashMap<>();

        AppMenu(int value) {
            this.value = value;
        }

        static {
            for (AppMenu pageType : AppMenu.values()) {
                // All 29 codes are distinct, so every constant can be reached through valueOf.
                map.put(pageType.value, pageType);
            }
        }

        public static AppMenu valueOf(int pageType) {
            return (AppMenu)map.get(pageType);
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Unknown has code 0, but valueOf still returns null, not Unknown, for a code outside 0 to 4.
     */
    public enum AppUserType {
        Unknown(0),
        OfflineConsumer(1),
        RegisteredConsumer(2),
        Installer(3),
        SecondaryConsumer(4);

        /**
         * Held as a long like PaymentMode, so lookups box to Long.
         */
        private long value;
        private static Map map = new LinkedHashMap<>();

        AppUserType(long value) {
            this.value = value;
        }

        static {
            for (AppUserType pageType : AppUserType.values()) {
                map.put(pageType.value, pageType);
            }
        }

        public static AppUserType valueOf(long pageType) {
            return (AppUserType)map.get(pageType);
        }

        public long getValue() {
            return value;
        }
    }

    public enum InstallationStatus {
        Success, //success
        Failure, //failed
    }

    /**
     * English is the only constant, with code 0 and language code "en".
     */
    public enum AppSupportedLanguages {
        English(0, "en"),//en
        ;
        private int value;
        private String languageCode;
        private static Map map = new LinkedHashMap<>();

        AppSupportedLanguages(int value, String languageCode) {
            this.value = value;
            this.languageCode = languageCode;
        }

        static {
            for (AppSupportedLanguages pageType : AppSupportedLanguages.values()) {
                // Keyed by the numeric value only, so valueOf(0) gives English, and there is no
                // lookup by language code string.
                map.put(pageType.value, pageType);
            }
        }

        public static AppSupportedLanguages valueOf(int pageType) {
            return (AppSupportedLanguages)map.get(pageType);
        }

        public String getLanguageCode() {
            return languageCode;
        }

        public int getValue() {
            return value;
        }
    }

    public enum BuildFlavor {
        dev, demo, uat, production, mesvds
    }

    public enum AppVersionStatus {
        UnknownOrInvalidVersion,
        ObsoleteVersion,
        NewerVersionAvailable,
        AppVersionLatest
    }

    /**
     * Unknown is a real constant with code 3, yet valueOf(0) or valueOf(4) returns null rather
     * than Unknown.
     */
    public enum CommunicationType {
        Bluetooth(1), //Bluetooth
        BLE(2), //Blue Tooth Low Energy
        Unknown(3),//Unknown
        ;
        private int value;
        private static Map map = new LinkedHashMap<>();

        CommunicationType(int value) {
            this.value = value;
        }

        static {
            for (CommunicationType pageType : CommunicationType.values()) {
                map.put(pageType.value, pageType);
            }
        }

        public static CommunicationType valueOf(int pageType) {
            return (CommunicationType)map.get(pageType);
        }

        public int getValue() {
            return value;
        }
    }

    public enum CommunicationErrorCodes{
            MeterNotResponding,
            InvalidUTRN,
            InvalidCommand,
            InvalidProtocol,
            InternalError,
            BLEDisconnected
    }

    public enum FreedomTaskType {
        GetABC,
        GetAccountBalance,
        ConnectDevice,
        Offline,
        Online,
        Reissue,
        AppLaunch,
        RetryToken,
        Default,
        Other,
    }

    /**
     * NO_RESULT is code 0, so a zero code decodes to a constant, not to null.
     */
    public enum DgSupport {
        NO_RESULT(0),//No Result
        SUPPORTED(1), //Supported
        NOT_SUPPORTED(2), //Not Supported
        ;
        private int value;
        private static Map map = new LinkedHashMap<>();

        DgSupport(int value) {
            this.value = value;
        }

        static {
            for (DgSupport pageType : DgSupport.values()) {
                map.put(pageType.value, pageType);
            }
        }

        public static DgSupport valueOf(int pageType) {
            return (DgSupport)map.get(pageType);
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Event codes run contiguously from 0 to 25, and each constant also has a description used for
     * a second lookup and for toString.
     */
    public enum Event {
        Balance_Nil(0, "Nil balance"),
        Balance_Emergency(1, "Emergency balance"),
        Balance_Low(2, "Low balance"),
        Over_load_on_any_phase(3, "Over load "),
        Over_Current_on_any_phase(4, "Over current "),
        High_Load_on_any_phase(5, "High load "),
        High_Current_on_any_phase(6, "High current "),
        Earth_Load_on_any_phase(7, "Earth load "),
        Current_Reverse_on_any_phase(8, "Current reverse "),
        Neutral_Disturb_on_any_phase(9, "Neutral disturb"),
        High_Voltage__on_any_phase(10, "Over voltage "),
        Low_Voltage_on_any_phase(11, "Low voltage "),
        Voltage_Missing(12, "Voltage missing"),
        Invalid_Voltage(13, "Invalid voltage"),
        Low_Power_Factor(14, "Low power factor"),
        Cover_Open(15, "Cover open"),
        Switch_Weld(16, "Switch weld"),
        Switch_Fail(17, "Switch fail"),
        Magnet_Interference(18, "Magnet interference"),
        Abnormal_Event(19, "Abnormal event"),
        ARM(20, "ARM"),
        Reconnect(21, "Reconnect"),
        Auxiliary_Over_Load_on_any_phase(22, "DG over load  "),
        Auxiliary_High_Load(23, "DG high load"),
        Auxiliary_Supply_On(24, "DG Supply On"),
        Reserved(25, "Reserved"),
        ;
        private int value;
        private String description;
        private static Map map = new LinkedHashMap<>();
        /**
         * Keyed by the exact description string, separately from map.
         */
        private static Map descriptionMap = new LinkedHashMap<>();

        Event(int value, String description) {
            this.value = value;
            this.description = description;
        }

        static {
            for (Event pageType : Event.values()) {
                map.put(pageType.value, pageType);
                // Descriptions must also be unique, because a repeated text would keep only the
                // last constant in descriptionMap.
                descriptionMap.put(pageType.description, pageType);
            }
        }

        /**
         * Needs an exact, case-sensitive match, including trailing spaces. For example,
         * fromDescription("Over load ") gives Over_load_on_any_phase, while "Over load" gives
         * null, and "DG over load  " ends in two spaces.
         */
        public static Event fromDescription(String description) {
            return (Event)descriptionMap.get(description);
        }

        public static Event valueOf(int pageType) {
            return (Event)map.get(pageType);
        }

        public int getValue() {
            return value;
        }

        /**
         * toString returns the description rather than the constant name, so string concatenation
         * and display show the text, while name() still gives the identifier.
         */
        @NonNull
        @Override
        public String toString(){
            return this.description;
        }
    }

    public enum SyncStatus {
        /**
         * NotSync is code 0 and Sync is code 1; any other code decodes to null.
         */
        NotSync(0, "Not yet sync with system"),
        Sync(1, "Synced with system");

        private int value;
        private String description;
        private static Map map = new LinkedHashMap<>();

        SyncStatus(int value, String description) {
            this.value = value;
            this.description = description;
        }

        static {
            for (SyncStatus pageType : SyncStatus.values()) {
                map.put(pageType.value, pageType);
            }
        }

        public static SyncStatus valueOf(int pageType) {
            return (SyncStatus)map.get(pageType);
        }

        public int getValue() {
            return value;
        }

        /**
         * As with Event, toString yields the description, not the constant name.
         */
        @NonNull
        @Override
        public String toString(){
            return this.description;
        }
    }

    /**
     * Carries codes 0 to 2 but has no map or valueOf overload, so only getValue is provided and
     * there is no lookup from code back to constant.
     */
    public enum SumoFragmentNavigation {
        ManageConnection(0),
        MyConnection(1),
        Notifications(2)
        ;
        private int value;

        SumoFragmentNavigation(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
