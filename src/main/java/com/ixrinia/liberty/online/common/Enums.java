/*
 * Groups the app's fixed vocabularies as nested enums: task and screen selectors, token, payment
 * and sync states, meter events, user types and menu codes. Most constants carry a numeric code
 * set in the constructor. For those types a static block copies every constant into a
 * LinkedHashMap keyed by that code, so valueOf(int) or valueOf(long) turns a stored or received
 * code back into a constant in one lookup. Those lookups return null for any code that has no
 * constant, so callers must check the result. Event and SyncStatus also carry a display text that
 * toString returns in place of the constant name.
 */
package com.ixrinia.liberty.online.common;

import androidx.annotation.NonNull;

import java.util.LinkedHashMap;
import java.util.Map;

public class Enums {

    /**
     * Carries no numeric code, so only name() or ordinal() identifies a status; inserting or
     * reordering constants changes every later ordinal().
     */
    public static enum TokenParseStatus {
        DuplicateToken,
        InvalidFormat,
        Success,
        Failure,
        MarkDeleted;

        private TokenParseStatus() {
        }
    }

    public static enum ProtocolType {
        DLMS,
        SMAP,
        Pact_Liberty150;

        private ProtocolType() {
        }
    }

    public static enum CommunicationErrorCodes {
        MeterNotResponding,
        InvalidUTRN,
        InvalidCommand,
        InvalidProtocol,
        InternalError,
        BLEDisconnected;

        private CommunicationErrorCodes() {
        }
    }

    public static enum IHDReadingStatus {
        Success,
        Failure,
        PartiallyRead;

        private IHDReadingStatus() {
        }
    }

    /**
     * Codes run from 1 to 11 in declaration order, so each code is its ordinal plus one. For
     * example, ConnectDevice has ordinal 2 and code 3; valueOf(3) gives ConnectDevice and
     * valueOf(0) gives null.
     */
    public static enum CurrentTask {
        GetABC(1),
        GetAccountBalance(2),
        ConnectDevice(3),
        Offline(4),
        Online(5),
        Reissue(6),
        AppLaunch(7),
        RetryToken(8),
        Home(9),
        Alerts(10),
        PushNotification(11);

        private final int value;
        /**
         * Filled in the static block below, not in the constructor. Enum constants are built
         * before any other static field is set, so map is still null while the constructors run.
         */
        private static final Map<Integer, CurrentTask> map = new LinkedHashMap<>();

        private CurrentTask(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        /**
         * Overloads the implicit valueOf(String), which looks up by constant name instead. This
         * one matches the numeric code and returns null when no constant has it.
         */
        public static CurrentTask valueOf(int value) {
            return map.get(value);
        }

        static {
            // Runs after every constant and the map field exist. A later constant with the same
            // code would replace the earlier one in the map.
            CurrentTask[] constants = values();
            int count = constants.length;

            for (int i = 0; i < count; ++i) {
                CurrentTask pageEnum = constants[i];
                map.put(pageEnum.value, pageEnum);
            }

        }
    }

    /**
     * Repeats the first eight CurrentTask names but has no codes, and adds Default and Other.
     * Ordinals agree with CurrentTask only for those eight; from position 8 Default meets Home, so
     * convert between the two by name().
     */
    public static enum FreedomTaskType {
        GetABC,
        GetAccountBalance,
        ConnectDevice,
        Offline,
        Online,
        Reissue,
        AppLaunch,
        RetryToken,
        Default,
        Other;

        private FreedomTaskType() {
        }
    }

    /**
     * Codes run from 0 to 26 without gaps. toString returns the display text, so string
     * concatenation and adapters show that text rather than the constant name.
     */
    public static enum Event {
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
        Days_Left(25, "Less number of Days Left "),
        Reserved(26, "Reserved");

        private final int value;
        private final String description;
        /**
         * Code-to-constant index, filled in the static block together with descriptionMap.
         */
        private static final Map<Integer, Event> map = new LinkedHashMap<>();
        /**
         * Keyed by the exact description text, so lookups are case- and space-sensitive.
         */
        private static final Map<String, Event> descriptionMap = new LinkedHashMap<>();

        private Event(int value, String description) {
            this.value = value;
            this.description = description;
        }

        /**
         * Reverse of toString: fromDescription(e.toString()) returns e for every constant, since
         * all 27 descriptions differ. Several texts keep trailing spaces, and
         * Auxiliary_Over_Load_on_any_phase has two. For example, "Over load " gives
         * Over_load_on_any_phase, but "Over load" without the space gives null.
         */
        public static Event fromDescription(String description) {
            return descriptionMap.get(description);
        }

        public int getValue() {
            return this.value;
        }

        /**
         * Because this returns the description, name() is the only way to get the identifier text.
         * The implicit valueOf(String) expects that name, not this text.
         */
        @Override
        @NonNull
        public String toString() {
            return this.description;
        }

        /**
         * For example, valueOf(15) gives Cover_Open; negative codes or codes above 26 give null.
         */
        public static Event valueOf(int value) {
            return map.get(value);
        }

        static {
            Event[] constants = values();
            int count = constants.length;

            // Fills both indexes in one pass over values(), so both keep declaration order.
            for (int i = 0; i < count; ++i) {
                Event pageEnum = constants[i];
                map.put(pageEnum.value, pageEnum);
                descriptionMap.put(pageEnum.description, pageEnum);
            }

        }
    }

    /**
     * NO_RESULT holds code 0, so valueOf(0) gives NO_RESULT while an unlisted code such as 3 gives
     * null. Null and NO_RESULT are therefore distinct outcomes.
     */
    public static enum DgSupport {
        NO_RESULT(0),
        SUPPORTED(1),
        NOT_SUPPORTED(2);

        private final int value;
        private static final Map<Integer, DgSupport> map = new LinkedHashMap<>();

        private DgSupport(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        public static DgSupport valueOf(int value) {
            return map.get(value);
        }

        static {
            DgSupport[] constants = values();
            int count = constants.length;

            for (int i = 0; i < count; ++i) {
                DgSupport pageEnum = constants[i];
                map.put(pageEnum.value, pageEnum);
            }

        }
    }

    /**
     * Pending is 0 and Partially_Accepted is 4. ExternalAppEnums.TokenSendToMeterStatus uses 0 for
     * Accepted and 1 for Rejected, so a code from one type cannot be decoded with the other.
     */
    public static enum TokenTransactionStatus {
        Pending(0),
        Accepted(1),
        Rejected(2),
        Clear(3),
        Partially_Accepted(4);

        private final int value;
        private static final Map<Integer, TokenTransactionStatus> map = new LinkedHashMap<>();

        private TokenTransactionStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        public static TokenTransactionStatus valueOf(int value) {
            return map.get(value);
        }

        static {
            TokenTransactionStatus[] constants = values();
            int count = constants.length;

            for (int i = 0; i < count; ++i) {
                TokenTransactionStatus pageEnum = constants[i];
                map.put(pageEnum.value, pageEnum);
            }

        }
    }

    /**
     * Names shared with CurrentTask carry different codes here. Reissue is 0 here and 6 there, and
     * PushNotification is 4 here and 11 there, so a code must be decoded by the type that produced
     * it.
     */
    public static enum TokenSource {
        Reissue(0),
        SMS(1),
        Copy(2),
        Scan(3),
        PushNotification(4),
        Online(5);

        private final int value;
        private static final Map<Integer, TokenSource> map = new LinkedHashMap<>();

        private TokenSource(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        public static TokenSource valueOf(int value) {
            return map.get(value);
        }

        static {
            TokenSource[] constants = values();
            int count = constants.length;

            for (int i = 0; i < count; ++i) {
                TokenSource pageEnum = constants[i];
                map.put(pageEnum.value, pageEnum);
            }

        }
    }

    /**
     * Code 0 means not yet synced and 1 means synced. toString gives the sentence text, so
     * valueOf(1).toString() is "Synced with system".
     */
    public static enum SyncStatus {
        NotSync(0, "Not yet sync with system"),
        Sync(1, "Synced with system");

        private final int value;
        private final String description;
        private static final Map<Integer, SyncStatus> map = new LinkedHashMap<>();

        private SyncStatus(int value, String description) {
            this.value = value;
            this.description = description;
        }

        public int getValue() {
            return this.value;
        }

        @Override
        @NonNull
        public String toString() {
            return this.description;
        }

        public static SyncStatus valueOf(int value) {
            return map.get(value);
        }

        static {
            SyncStatus[] constants = values();
            int count = constants.length;

            for (int i = 0; i < count; ++i) {
                SyncStatus pageEnum = constants[i];
                map.put(pageEnum.value, pageEnum);
            }

        }
    }

    /**
     * Has codes but no reverse index. getValue gives the code, but there is no valueOf(int) to map
     * a code back.
     */
    public static enum SumoFragmentNavigation {
        ManageConnection(0),
        MyConnection(1),
        Notifications(2);

        private final int value;

        private SumoFragmentNavigation(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * LocationRequest uses 101 and None uses 0. getFromValue never returns null, unlike the
     * map-based lookups elsewhere in this class.
     */
    public static enum UserPermissionRequestCode {
        LocationRequest(101),
        None(0);

        private final int userPermissionRequestCode;

        private UserPermissionRequestCode(int userPermissionRequestCode) {
            this.userPermissionRequestCode = userPermissionRequestCode;
        }

        // Falls back to None when no constant matches the given code
        public static UserPermissionRequestCode getFromValue(int value) {
            // Linear scan over values() instead of a map. For example, getFromValue(101) matches
            // LocationRequest on the first pass, while getFromValue(5) matches nothing and ends at
            // the fallback.
            for (UserPermissionRequestCode code : values()) {
                if (code.getRequestCode() == value) {
                    return code;
                }
            }
            return None;
        }

        /**
         * Package-private, so only code in this package reads the raw request code.
         */
        int getRequestCode() {
            return this.userPermissionRequestCode;
        }
    }

    /**
     * Single is 0 and Multiple is 1; any other code gives null from valueOf(int).
     */
    public static enum SendTokenMode {
        Single(0),
        Multiple(1);

        private final int value;
        private static final Map<Integer, SendTokenMode> map = new LinkedHashMap<>();

        private SendTokenMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        public static SendTokenMode valueOf(int value) {
            return map.get(value);
        }

        static {
            SendTokenMode[] constants = values();
            int count = constants.length;

            for (int i = 0; i < count; ++i) {
                SendTokenMode pageEnum = constants[i];
                map.put(pageEnum.value, pageEnum);
            }

        }
    }

    /**
     * Has no codes, unlike most types here, so only the name or ordinal identifies a state.
     */
    public static enum ResultState {
        TOKEN_SUCCESSFUL,
        TOKEN_NOT_SUCCESSFUL,
        TIME_OUT,
        COMMS_FAIL,
        WAIT,
        NO_RESULT,
        ACCEPTED,
        REJECTED;

        private ResultState() {
        }
    }

    /**
     * Codes are long and skip 6 to 9: Cheque is 10 and Token is 11, so valueOf(7) gives null.
     */
    public static enum PaymentMode {
        Cash(0L),
        CreditCard(1L),
        Nonpayment(2L),
        OfflineEFT(3L),
        DebtCard(4L),
        DirectDebit(5L),
        Cheque(10L),
        Token(11L);

        private final long value;
        /**
         * Keyed by Long. valueOf(long) boxes its argument, and an int argument widens to long
         * first, so valueOf(11) still finds Token.
         */
        private static final Map<Long, PaymentMode> map = new LinkedHashMap<>();

        private PaymentMode(long value) {
            this.value = value;
        }

        public long getValue() {
            return this.value;
        }

        public static PaymentMode valueOf(long value) {
            return map.get(value);
        }

        static {
            PaymentMode[] constants = values();
            int count = constants.length;

            for (int i = 0; i < count; ++i) {
                PaymentMode pageEnum = constants[i];
                map.put(pageEnum.value, pageEnum);
            }

        }
    }

    /**
     * Codes start at 1, so valueOf(0) gives null.
     */
    public static enum PaymentGatewayType {
        PayU(1),
        BillDesk(2),
        ATOM(3);

        private final int value;
        private static final Map<Integer, PaymentGatewayType> map = new LinkedHashMap<>();

        private PaymentGatewayType(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        public static PaymentGatewayType valueOf(int value) {
            return map.get(value);
        }

        static {
            PaymentGatewayType[] constants = values();
            int count = constants.length;

            for (int i = 0; i < count; ++i) {
                PaymentGatewayType pageEnum = constants[i];
                map.put(pageEnum.value, pageEnum);
            }

        }
    }

    /**
     * Codes 0 to 2 follow declaration order; Delta is 2.
     */
    public static enum MeterReadingType {
        Main(0),
        Aux(1),
        Delta(2);

        private final int value;
        private static final Map<Integer, MeterReadingType> map = new LinkedHashMap<>();

        private MeterReadingType(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        public static MeterReadingType valueOf(int value) {
            return map.get(value);
        }

        static {
            MeterReadingType[] constants = values();
            int count = constants.length;

            for (int i = 0; i < count; ++i) {
                MeterReadingType pageEnum = constants[i];
                map.put(pageEnum.value, pageEnum);
            }

        }
    }

    /**
     * Codes run from 0 to 4. ExternalAppEnums.InstallerTask numbers similar tasks differently;
     * SearchMeter is 0 here and 3 there.
     */
    public static enum InstallerSecondaryTask {
        SearchMeter(0),
        RetainRefund(1),
        SupplyControl(2),
        MeterReset(3),
        FTAManagement(4);

        private final int value;
        private static final Map<Integer, InstallerSecondaryTask> map = new LinkedHashMap<>();

        private InstallerSecondaryTask(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        public static InstallerSecondaryTask valueOf(int value) {
            return map.get(value);
        }

        static {
            InstallerSecondaryTask[] constants = values();
            int count = constants.length;

            for (int i = 0; i < count; ++i) {
                InstallerSecondaryTask pageEnum = constants[i];
                map.put(pageEnum.value, pageEnum);
            }

        }
    }

    public static enum InstallerConsumerSearchBy {
        MeterNo,
        ServicePointNumber,
        MeterNoAndServicePointNo,
        MeterNoAndSupplyType;

        private InstallerConsumerSearchBy() {
        }
    }

    public static enum InstallationStatus {
        Success,
        Failure;

        private InstallationStatus() {
        }
    }

    public static enum IHDFragmentType {
        AccountInfo,
        GeneralInfo,
        SwitchInfo,
        AlertInfo,
        MeterGeneratedUTRNInfo,
        UTRNHistoryInfo,
        HANInfo;

        private IHDFragmentType() {
        }
    }

    public static enum ConsumerHistoryTab {
        IssuedTokenHistory,
        TokenTransferHistory,
        BuyTokenHistory;

        private ConsumerHistoryTab() {
        }
    }

    /**
     * Unknown is a real constant with code 3, so valueOf(3) returns Unknown. An unlisted code such
     * as 0 returns null.
     */
    public static enum CommunicationType {
        Bluetooth(1),
        BLE(2),
        Unknown(3);

        private final int value;
        private static final Map<Integer, CommunicationType> map = new LinkedHashMap<>();

        private CommunicationType(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        public static CommunicationType valueOf(int value) {
            return map.get(value);
        }

        static {
            CommunicationType[] constants = values();
            int count = constants.length;

            for (int i = 0; i < count; ++i) {
                CommunicationType pageEnum = constants[i];
                map.put(pageEnum.value, pageEnum);
            }

        }
    }

    public static enum BuildFlavor {
        dev,
        demo,
        uat,
        production,
        productionsugam,
        mesvds,
        mestvs;

        private BuildFlavor() {
        }
    }

    /**
     * Codes 0 to 2 follow declaration order, so each code equals its ordinal.
     */
    public static enum BluetoothFragmentType {
        OnlineConsumerDashboardActivity(0),
        InstallerDashboardActivity(1),
        InstallerMeterDetailFragment(2);

        private int value;
        private static final Map<Integer, BluetoothFragmentType> map = new LinkedHashMap<>();

        private BluetoothFragmentType(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        public static BluetoothFragmentType valueOf(int value) {
            return map.get(value);
        }

        static {
            BluetoothFragmentType[] constants = values();
            int count = constants.length;

            for (int i = 0; i < count; ++i) {
                BluetoothFragmentType pageEnum = constants[i];
                map.put(pageEnum.value, pageEnum);
            }

        }
    }

    public static enum AppVersionStatus {
        UnknownOrInvalidVersion,
        ObsoleteVersion,
        NewerVersionAvailable,
        AppVersionLatest;

        private AppVersionStatus() {
        }
    }

    /**
     * Long codes run from 0 to 5, with Unknown as 0. valueOf(0) returns Unknown, while codes above
     * 5 return null.
     */
    public static enum AppUserType {
        Unknown(0L),
        OfflineConsumer(1L),
        RegisteredConsumer(2L),
        Installer(3L),
        SecondaryConsumer(4L),
        LTCTMeterLogin(5L);

        private final long value;
        private static final Map<Long, AppUserType> map = new LinkedHashMap<>();

        private AppUserType(long value) {
            this.value = value;
        }

        public long getValue() {
            return this.value;
        }

        public static AppUserType valueOf(long value) {
            return map.get(value);
        }

        static {
            AppUserType[] constants = values();
            int count = constants.length;

            for (int i = 0; i < count; ++i) {
                AppUserType pageEnum = constants[i];
                map.put(pageEnum.value, pageEnum);
            }

        }
    }

    /**
     * Only English exists, so 0 is the single code that resolves; getLanguageCode then gives "en".
     */
    public static enum AppSupportedLanguages {
        English(0, "en");

        private final int value;
        private final String languageCode;
        private static final Map<Integer, AppSupportedLanguages> map = new LinkedHashMap<>();

        private AppSupportedLanguages(int value, String languageCode) {
            this.value = value;
            this.languageCode = languageCode;
        }

        public String getLanguageCode() {
            return this.languageCode;
        }

        public int getValue() {
            return this.value;
        }

        public static AppSupportedLanguages valueOf(int value) {
            return map.get(value);
        }

        static {
            AppSupportedLanguages[] constants = values();
            int count = constants.length;

            for (int i = 0; i < count; ++i) {
                AppSupportedLanguages pageEnum = constants[i];
                map.put(pageEnum.value, pageEnum);
            }

        }
    }

    /**
     * Codes are neither contiguous nor in declaration order, ranging from 117 to 1004, so ordinal
     * and position say nothing about the code. Use getValue and valueOf(int); for example,
     * valueOf(1004) gives ProcessRefund.
     */
    public static enum AppMenu {
        ConnectDevice(901),
        OfflineRecharge(902),
        VendingOnMobileApp(707),
        AppPaymentHistory(903),
        AppNotifications(904),
        ReissueVendTokenConsumerApp(711),
        ReissueVendTokenInstallerApp(712),
        ABCCodeMobileAppTransaction(734),
        MeterRechargeHistory(909),
        AppIHDConnect(905),
        AppBackgroundIHDService(906),
        MeterInstallationOnMobileApp(404),
        ViewInstallationJobsOnMobileApp(405),
        AppManageAccount(907),
        AddConsumerSlaveUser(117),
        ViewConsumerSlaves(118),
        DeleteConsumerSlaveUser(119),
        AppDeveloperMenu(908),
        MeterReplacementOnMobileApp(406),
        MeterRemovalSettlement(736),
        AppShareLogsOnMail(910),
        SupplyControlCodeTransaction(725),
        SupplyControlTransactionHistory(730),
        RetainCreditTransactionHistory(729),
        ProcessRefund(1004),
        RefundCodeTransactionHistory(727),
        MeterResetTransaction(743),
        MeterResetTransactionHistory(742),
        FTAManagement(911),
        ReduceLoadLimit(912);

        private final int value;
        private static final Map<Integer, AppMenu> map = new LinkedHashMap<>();

        private AppMenu(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        public static AppMenu valueOf(int value) {
            return map.get(value);
        }

        static {
            // Each of the 30 codes is distinct, so every constant keeps its own entry in the
            // index.
            AppMenu[] constants = values();
            int count = constants.length;

            for (int i = 0; i < count; ++i) {
                AppMenu pageEnum = constants[i];
                map.put(pageEnum.value, pageEnum);
            }

        }
    }

    public static enum AmountType {
        VendUtrn,
        MeterBalance,
        MaxCreditLimit,
        DebtDeduction,
        FreeVendAmount,
        Default;

        private AmountType() {
        }
    }
}
